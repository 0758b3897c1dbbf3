/*
 * Fills the conversation list from EMChatManager on each refresh, sorted by last-message time with
 * the newest first. Names and pictures come from a map that UserInfoDao rebuilds on every refresh,
 * and getName falls back to the raw user id. Refresh runs from initData, from onResume while the
 * fragment is visible, when it is shown again, and on a tap of refresh_image, and then either
 * shows an empty placeholder or ends the progress view. The adapter and the click listener both
 * read the same list, so a row position always matches the conversation at that index.
 */
package com.gardetra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.UserInfoDao;
import com.easemob.chatuidemo.db.UserInfoData;
import com.gardetra.club.coach.R;
import com.gardetra.decode.ImageLoaderManager;
import com.gardetra.decode.LoadProgressManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.TitleManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 信息: the chat conversations, newest first, with the peer's name and picture from UserInfoDao,
 * the last message and the unread count. A tap opens ChatActivity. HomePageActivity shows the
 * connection errors in errorItem/errorText and calls refresh() on new messages.
 */
public class MessageFragment extends SuperFragment {
	private View view;
	public View errorItem;
	public TextView errorText;
	public LoadProgressManager loadProgressManager;
	private ListView listview;
	private MyAdapter adapter;
	/**
	 * Final and shared with the adapter; refresh clears and refills it in place, so the adapter
	 * keeps reading the same object.
	 */
	private final List<EMConversation> list = new ArrayList<EMConversation>();
	private Map<String, UserInfoData> users = new HashMap<String, UserInfoData>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.message_fragment, container, false);
		return view;
	}

	@Override
	public void initView() {
		TitleManager titleManager = new TitleManager(view, "信息", this);
		titleManager.HideImageView(TitleManager.LEFT_INDEX);
		titleManager.HideImageView(TitleManager.RIGHT_INDEX);
		errorItem = view.findViewById(R.id.error_item);
		errorText = (TextView) view.findViewById(R.id.error_text);
		loadProgressManager = new LoadProgressManager(view, this);
		listview = (ListView) view.findViewById(R.id.list);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String userId = list.get(position).getUserName();
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("userId", userId);
				// The same name lookup as the row label, so the chat screen shows the name the
				// user tapped.
				intent.putExtra("userName", getName(userId));
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		refresh();
	}

	/** Reloads the conversations from the chat manager and the peers from UserInfoDao. */
	public void refresh() {
		// refresh can be reached before initView has made the adapter or after the fragment has
		// left its activity; with nothing to fill or no context for UserInfoDao, it returns.
		if (adapter == null || getActivity() == null) {
			return;
		}
		users = new UserInfoDao(getActivity()).getUserData();
		list.clear();
		list.addAll(EMChatManager.getInstance().getAllConversations().values());
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				// Compares b with a, so the later message comes first: times 200 and 100 order as
				// 200, 100. Long.compare avoids the overflow a subtraction cast to int could give.
				return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
			}
		});
		adapter.notifyDataSetChanged();
		// The empty check runs after the adapter update, so the placeholder appears only when no
		// conversation exists.
		if (list.isEmpty()) {
			loadProgressManager.showEmpty("暂无消息");
		} else {
			loadProgressManager.end();
		}
	}

	private String getName(String userId) {
		UserInfoData info = users.get(userId);
		// A missing record or an empty name both fall back to the user id, so a row is never left
		// without a label.
		return info != null && !TextUtils.isEmpty(info.userName) ? info.userName : userId;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			refresh();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	class MyAdapter extends BaseAdapter {
		/**
		 * Created once per adapter; it gives month, day and time with no year, such as "03-07
		 * 14:05".
		 */
		private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when the list offers no recycled row; the child views are looked up
			// again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.message_list_item, parent, false);
			}
			EMConversation conversation = list.get(position);
			ImageView imageView_header = (ImageView) convertView.findViewById(R.id.imageView_header);
			TextView text_name = (TextView) convertView.findViewById(R.id.text_name);
			TextView text_message = (TextView) convertView.findViewById(R.id.text_message);
			TextView text_time = (TextView) convertView.findViewById(R.id.text_time);
			TextView text_unread = (TextView) convertView.findViewById(R.id.text_unread);

			String userId = conversation.getUserName();
			text_name.setText(getName(userId));
			UserInfoData info = users.get(userId);
			if (info != null && !TextUtils.isEmpty(info.userPic)) {
				ImageLoaderManager.getInstance().displayImage(info.userPic, imageView_header, R.drawable.default_avatar);
			} else {
				// Recycled rows may still show a previous peer's picture, so the default avatar is
				// set explicitly when there is no picture.
				imageView_header.setImageResource(R.drawable.default_avatar);
			}
			EMMessage message = conversation.getLastMessage();
			// Non-text messages show an empty string, which also clears any text left over from a
			// recycled row.
			text_message.setText(message.getBody() instanceof TextMessageBody
					? ((TextMessageBody) message.getBody()).getMessage() : "");
			text_time.setText(format.format(new Date(message.getMsgTime())));
			int unread = conversation.getUnreadMsgCount();
			text_unread.setText(String.valueOf(unread));
			// INVISIBLE keeps the badge's space, so rows with and without unread messages line up
			// the same; a count of 0 hides it.
			text_unread.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.refresh_image) {
			refresh();
		}
	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {

	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}
}
