/*
 * Shows the signed-in coach's profile page (avatar, star rating, name, gender icon and course
 * types) and links to related screens. onCreateView inflates the layout and posts a coach_infos
 * request. SuperFragment.onActivityCreated then calls initView to set up the title bar and
 * initData to bind the views, which initData pre-fills from HomePageActivity.userDataInfo when
 * that is present. When the response arrives, onConectOver overwrites the same views with server
 * data, so it relies on initData having bound them. onClick routes taps to other activities and
 * passes the avatar address stored in headerpic to the personal center page.
 */
package com.gardetra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardetra.club.coach.CollectionStudentActivity;
import com.gardetra.club.coach.CourseCountActivity;
import com.gardetra.club.coach.HomePageActivity;
import com.gardetra.club.coach.IncomeStatisticsActivity;
import com.gardetra.club.coach.PersonCenterActivity;
import com.gardetra.club.coach.R;
import com.gardetra.club.coach.SetActivity;
import com.gardetra.club.coach.TodayActivity;
import com.gardetra.common.utils.CircularImage;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.data.CourseTypeDataInfo;
import com.gardetra.data.UserDataInfo;
import com.gardetra.decode.ImageLoaderManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineFragment extends SuperFragment {

	// 布局view
	private View view;

	private CircularImage imageView_header;// 头像

	private TextView text_nickname;// 昵称
	private ImageView imageview_female;// 性别
	private TextView text_coach_type;// 教练类型

	private ViewGroup layout_star;// 星星的layout

	/**
	 * Avatar address from the last successful response. It stays null until a response arrives and
	 * is then handed to PersonCenterActivity.
	 */
	String headerpic;

	/*
	 * 标题
	 */
	private TitleManager titleManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mine_fragment, container, false);
		// The request starts every time the view is created, and its result comes back
		// asynchronously through onConectOver.
		getData();
		return view;
	}

	/**
	 * Posts the current user's id under the key coach to the coach_infos address. The same
	 * constant tags the request, and this fragment is registered as the listener.
	 */
	public void getData() {
		String url = GardetraDefine.getUrl(GardetraDefine.coach_infos);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("coach", UserDataManager.getUserInstance()
				.getUserId());
		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.coach_infos, this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// super.onActivityCreated has already run initView and initData, so the views are bound
		// whether or not the saved state carries the isConflict flag written by
		// onSaveInstanceState.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			return;
		}
	}

	/*
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Each case opens one activity. Only the two case adds an extra (MineFragmentFlag), and
		// the person center case passes headerpic, which is still null if no response has arrived.
		switch (v.getId()) {

		case R.id.one: {
			Intent intent = new Intent(getActivity(),
					CollectionStudentActivity.class);
			getActivity().startActivity(intent);
			break;
		}

		case R.id.two: {
			Intent intent = new Intent(getActivity(), TodayActivity.class);
			intent.putExtra("MineFragmentFlag", true);
			getActivity().startActivity(intent);
			break;
		}

		case R.id.three: {
			Intent intent = new Intent(getActivity(),
					IncomeStatisticsActivity.class);
			getActivity().startActivity(intent);
			break;
		}

		case R.id.four: {
			Intent intent = new Intent(getActivity(), CourseCountActivity.class);
			getActivity().startActivity(intent);
			break;
		}

		// right_image is the title bar's right image, which initView turns into the settings
		// button.
		case R.id.right_image: {
			Intent intent = new Intent(getActivity(), SetActivity.class);
			getActivity().startActivity(intent);
			break;
		}

		case R.id.image_person_center: {
			// 个人资料页面
			Intent intent = new Intent(getActivity(),
					PersonCenterActivity.class);
			intent.putExtra("headerpic", headerpic);
			getActivity().startActivity(intent);
			break;
		}

		}

	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {
		// A failed load or missing data leaves the values that initData filled in.
		if (decode.isLoadOk()) {
			CommonDataInfo info = decode.getDataInfo();
			if (info == null) {
				return;
			}

			String evaluation = info.getString("evaluation");
			headerpic = info.getString("pic");
			ImageLoaderManager.getInstance().displayImage(headerpic,
					imageView_header, 0, 0);
			if (evaluation != null) {
				// Text that is not a number counts as no rating, so all stars stay empty.
				double evaluationValue = 0;
				try {
					evaluationValue = Double.parseDouble(evaluation);
				} catch (Exception e) {
				}
				// 将小数乘以10后转成整数
				int scaledScore = (int) Math.floor(evaluationValue * 10);

				// The floor keeps one decimal without rounding up: 4.7 becomes 47 and 2.99 becomes
				// 29, which puts a half star at index 2.
				int starScore1 = -1;
				int starScore2 = -1;
				int starScore3 = -1;
				int starScore4 = -1;
				int starScore5 = -1;
				int halfStarIndex = -1;

				// These are thresholds on the ×10 scale. Exactly 10, 20, 30, 40 or 50 gives that
				// many full stars, and a value strictly between two thresholds gives a half star.
				// Anything below 10 or above 50, for example 0.8 or 5.3, lights no star.
				starScore1 = 10;
				starScore2 = 20;
				starScore3 = 30;
				starScore4 = 40;
				starScore5 = 50;

				int fullStarCount = 0;
				if (scaledScore == starScore1) {
					fullStarCount = 1;
				} else if (scaledScore == starScore2) {
					fullStarCount = 2;
				} else if (scaledScore == starScore3) {
					fullStarCount = 3;
				} else if (scaledScore == starScore4) {
					fullStarCount = 4;
				} else if (scaledScore == starScore5) {
					fullStarCount = 5;
				}
				// 半星所在的位置
				if (scaledScore > starScore1 && scaledScore < starScore2) {
					halfStarIndex = 1;
				} else if (scaledScore > starScore2
						&& scaledScore < starScore3) {
					halfStarIndex = 2;
				} else if (scaledScore > starScore3
						&& scaledScore < starScore4) {
					halfStarIndex = 3;
				} else if (scaledScore > starScore4
						&& scaledScore < starScore5) {
					halfStarIndex = 4;
				}

				ImageView imageview = null;
				// All five stars are reset to empty first so a repeat response never keeps stars
				// from an earlier one. This loop needs layout_star to have at least five ImageView
				// children.
				for (int i = 0; i < 5; i++) {
					imageview = (ImageView) layout_star.getChildAt(i);
					imageview.setImageResource(R.drawable.big_null_star);
				}
				// This loop only runs for whole scores. The catch stops filling if a child is
				// missing (null) or is not an ImageView.
				for (int i = 0; i < fullStarCount; i++) {
					try {
						imageview = (ImageView) layout_star.getChildAt(i);
						imageview.setImageResource(R.drawable.big_full_star);
					} catch (Exception e) {
						break;
					}
				}
				// halfStarIndex of -1 skips this loop. Otherwise the stars before index halfStarIndex are
				// full and that one is half: 3.5 gives 35, halfStarIndex 3, three full and half on the
				// fourth.
				for (int i = 0; i < halfStarIndex + 1; i++) {
					try {
						imageview = (ImageView) layout_star.getChildAt(i);
						if (i == halfStarIndex) {
							imageview.setImageResource(R.drawable.big_ban_star);
						} else {
							imageview.setImageResource(R.drawable.big_full_star);
						}
					} catch (Exception e) {
						break;
					}
				}
			}

			try {
				// Course type names are joined with a trailing space after each, so two entries
				// give "A B ". An empty array shows the not-filled placeholder, and any exception
				// while reading leaves the text as it was.
				JSONArray courseTypes = info.getJSONArray("coursetype");
				if (courseTypes != null && courseTypes.length() > 0) {

					StringBuilder sb = new StringBuilder();
					for (int ii = 0; ii < courseTypes.length(); ii++) {
						JSONObject courseType = courseTypes.getJSONObject(ii);
						String typeName = courseType.getString("typename");
						sb.append(typeName + " ");
					}
					text_coach_type.setText(sb.toString());
				} else {
					text_coach_type.setText("未填写该信息");
				}
			} catch (Exception e) {
			}

			String chnname = info.getString("chnname");

			if (chnname != null) {
				text_nickname.setText(chnname);
			} else {
				text_nickname.setText("未填写该信息");
			}
			// Only a trimmed value of 男 picks the men icon. Any other non-null value picks the
			// female icon, and a null value sets resource 0 instead of either.
			String sexinfo = info.getString("sex");
			if (sexinfo != null) {
				String sex = sexinfo.trim();
				if (sex.equals("男")) {
					imageview_female.setImageResource(R.drawable.men);
				} else {
					imageview_female.setImageResource(R.drawable.female);
				}
			} else {
				try {
					imageview_female.setImageResource(0);
				} catch (Exception e) {
				}
			}
		}

	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void initView() {
		// The title reads 我. The left image is hidden, and the right image becomes the settings
		// button handled by onClick.
		titleManager = new TitleManager(view, "我", this);
		titleManager.HideImageView(TitleManager.LEFT_INDEX);
		titleManager.showRightImageView(TitleManager.RIGHT_INDEX);
		titleManager.changeRightImageRes(R.drawable.set_button);
	}

	@Override
	public void initData() {
		// Views are looked up here rather than in onCreateView, so onConectOver depends on this
		// method having run.
		view.findViewById(R.id.one).setOnClickListener(this);
		view.findViewById(R.id.two).setOnClickListener(this);
		view.findViewById(R.id.three).setOnClickListener(this);
		view.findViewById(R.id.four).setOnClickListener(this);
		view.findViewById(R.id.image_person_center).setOnClickListener(this);

		layout_star = (ViewGroup) view.findViewById(R.id.layout_star);
		text_coach_type = (TextView) view.findViewById(R.id.text_coach_type);

		imageView_header = (CircularImage) view
				.findViewById(R.id.imageView_header);

		text_nickname = (TextView) view.findViewById(R.id.text_nickname);
		imageview_female = (ImageView) view.findViewById(R.id.imageview_female);

		// Pre-fills the page from the user data held by HomePageActivity, using the same
		// formatting as onConectOver, so data shows before the request returns. The response later
		// overwrites these values.
		if (HomePageActivity.userDataInfo != null) {
			UserDataInfo info = HomePageActivity.userDataInfo;
			String pic = info.getPic();
			if (pic != null && !pic.equals("")) {

			}

			List<CourseTypeDataInfo> courseList = info.getCoursetypeList();
			if (courseList != null && courseList.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < courseList.size(); j++) {
					sb.append(courseList.get(j).getTypename() + " ");
				}
				text_coach_type.setText(sb.toString());
			} else {
				text_coach_type.setText("未填写该信息");
			}

			String chnname = info.getChnname();

			if (chnname != null) {
				text_nickname.setText(chnname);
			} else {
				text_nickname.setText("未填写该信息");
			}
			String sexinfo = info.getSex();
			if (sexinfo != null) {
				String sex = sexinfo.trim();
				if (sex.equals("男")) {
					imageview_female.setImageResource(R.drawable.men);
				} else {
					imageview_female.setImageResource(R.drawable.female);
				}
			} else {
				try {
					imageview_female.setImageResource(0);
				} catch (Exception e) {
				}
			}

		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The host must be a HomePageActivity or this cast throws. A conflict is recorded in
		// preference to a removed account, so the two flags are never both set.
		if (((HomePageActivity) getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((HomePageActivity) getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}
	}

}
