/*
 * Backs a grid of checkable entries, where each CommonDataInfo shows its "name". A tap on the row
 * or on its checkbox toggles that position in map_number and adds or removes the entry's "id" in
 * listStore. At most three entries can be selected at once, and the picked ids are read back
 * through getlistStore.
 */
package com.gardetra.common.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetra.club.coach.R;
import com.gardetra.data.CommonDataInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridAdapter extends BaseAdapter {

	Context context;
	/**
	 * Always one more than the number of selected entries: 1 with none selected, 4 with three.
	 */
	int number = 1;
	List<CommonDataInfo> list = new ArrayList<CommonDataInfo>();
	Map<Integer, Boolean> map_number = new HashMap<Integer, Boolean>();
	private List<String> listStore = new ArrayList<String>();

	public GridAdapter(Context context) {
		this.context = context;
	}

	public List<String> getlistStore() {
		return listStore;
	}

	/**
	 * Marks positions 0 to size−1 unselected before copying the items. A null list only clears the
	 * items and skips the redraw notice.
	 */
	public void updateAdapter(List<CommonDataInfo> list) {
		this.list.clear();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				map_number.put(i, false);
			}
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the CommonDataInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.select_venues_item, null);
			holder.checkbox_venues = (CheckBox) convertView.findViewById(R.id.checkbox_venues);
			holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
			holder.layout_item = (LinearLayout) convertView.findViewById(R.id.layout_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.text_name.setText(this.list.get(position).getString("name"));

		// Set on every bind because a recycled row may now show another position. The click
		// handler reads it back as p.
		holder.layout_item.setTag(position);
		holder.layout_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = Integer.parseInt(v.getTag().toString());
				if (map_number.get(position)) {
					map_number.put(position, false);
					// remove by value drops the first equal id string.
					listStore.remove(list.get(p).getString("id"));
					number--;
				} else {
					// Refuses a fourth pick: after three picks number is 4, and 4 > 3 returns with
					// nothing changed.
					if (number > 3) {
						return;
					}
					map_number.put(position, true);

					listStore.add(list.get(p).getString("id"));
					number++;
				}

				// Redraws the rows so each checkbox background follows map_number.
				notifyDataSetChanged();
			}
		});

		holder.checkbox_venues.setTag(position);
		// Same toggle as on the row, so either target changes the selection.
		holder.checkbox_venues.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = Integer.parseInt(v.getTag().toString());
				if (map_number.get(position)) {
					map_number.put(position, false);
					listStore.remove(list.get(p).getString("id"));
					number--;
				} else {
					if (number > 3) {
						return;
					}
					map_number.put(position, true);
					listStore.add(list.get(p).getString("id"));
					number++;
				}
				notifyDataSetChanged();
			}
		});

		// An exception here, such as unboxing a position missing from map_number, leaves the
		// recycled row's look unchanged.
		try {
			if (map_number.get(position)) {
				// Clicks keep number at 4 or below, so a selected row always gets the "on" look
				// here.
				if (number <= 4) {
					holder.checkbox_venues.setBackgroundResource(R.drawable.checkbox_on);
					holder.text_name.setTextColor(context.getResources().getColor(R.color.dangtian));
				}
			} else {
				holder.checkbox_venues.setBackgroundResource(R.drawable.checkbox_off);
				holder.text_name.setTextColor(context.getResources().getColor(R.color.color_deep_grey));
			}
		} catch (Exception e) {
		}
		return convertView;
	}

	class ViewHolder {
		CheckBox checkbox_venues;
		TextView text_name;
		LinearLayout layout_item;
	}
}
