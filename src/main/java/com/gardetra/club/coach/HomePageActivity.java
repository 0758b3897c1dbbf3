/*
 * Runs the main screen: five tab fragments shown and hidden in one container, a bottom bar of
 * icons, an unread-message badge, plus chat-connection, location and login handling. onCreate
 * either goes straight to login when the restored state carries a removed-account or conflict
 * flag, or builds the layout, registers a chat connection listener and starts location updates. A
 * tab tag is turned into a type number 1 to 5 by the tab listener, and swichFragment uses that
 * number to show one fragment and hide the rest. Chat events and connection callbacks are posted
 * to the UI thread before they touch views, and network replies come back through onConectOver,
 * keyed by request type.
 */
package com.gardetra.club.coach;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.DummyTabContent;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.data.UserDataInfo;
import com.gardetra.decode.GardetraPreferenceManager;
import com.gardetra.decode.MyLocationManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.ProgressDialogManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.fragment.HomePageFragment;
import com.gardetra.fragment.MessageFragment;
import com.gardetra.fragment.MineFragment;
import com.gardetra.fragment.ScheduleFragment;
import com.gardetra.fragment.SpaceListFragment;
import com.gardetra.net.GardetraDefine;
import com.gardetra.service.UpdateService;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.util.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements EMEventListener so onEvent gets chat events while registered between onResume and
 * onStop, and the location listener so onLocationChanged gets fixes from MyLocationManager.
 */
public class HomePageActivity extends SuperFragmentActivity implements EMEventListener, MyLocationManager.OnLocationSucessListener {
	/**
	 * Fragments in tab order: index 0 home, 1 schedule, 2 message, 3 space, 4 mine; swichFragment
	 * relies on each index being its case number minus one.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	private FragmentManager fm;
	/**
	 * Holds the transaction for the current tab switch; a new one is begun for every switch
	 * because a committed transaction cannot be reused.
	 */
	protected FragmentTransaction ft;

	private HomePageFragment homePageFragment;
	private ScheduleFragment scheduleFragment;
	private MessageFragment messageFragment;
	private SpaceListFragment spaceListFragment;
	private MineFragment mineFragment;
	/**
	 * Tab number 1 to 5 last chosen; an unknown tag reaching the tab listener leaves it at its
	 * previous value.
	 */
	private int type = 0;

	public static UserDataInfo userDataInfo;
	private ImageView image_one, image_two, image_three, image_four,
			image_five;
	/**
	 * Icons in the same order as list and both drawable arrays, so one index selects the fragment,
	 * the icon view and its drawables.
	 */
	private List<ImageView> list_image = new ArrayList<ImageView>();
	/** 主页，日程，信息，空间，个人中心 正常的图标 **/
	int[] image_array_nomal = {
			R.drawable.home_page_icon_nomal,
			R.drawable.schedul_icon_namal,
			R.drawable.message_press_icon,
			R.drawable.space_icon_nomal,
			R.drawable.mine_icon_nomal
	};
	/** 主页，日程，信息，空间，个人中心 按下的图标 **/
	int[] image_array_press = {
			R.drawable.home_page_icon_press,
			R.drawable.schedul_icon_press,
			R.drawable.message_icon,
			R.drawable.space_icon_press,
			R.drawable.mine_icon_press,
	};

	/**
	 * Time of the last back press in milliseconds; starting at 0 means the first press always
	 * falls outside the five-second window.
	 */
	long back_time = 0;

	private double geoLat;
	private double geoLng;// 经度
	private String result;

	private TabHost tabHost;
	private TabHost.OnTabChangeListener tabChangeListener;

	private String deviceId;
	private String userId;
	/**
	 * Kept so onDestroy removes the same instance that onCreate registered.
	 */
	private MyConnectionListener connectionListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the saved-state checks, so the static field is set even when the activity
		// finishes at once.
		userDataInfo = UserDataManager.getUserInstance().getUserDataInfo();
		// account_removed is written by onSaveInstanceState; when it is restored as true, the app
		// logs out and opens login instead of building the UI.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("account_removed", false)) {
			MyApplication.getInstance().logout(null);
			finish();
			Intent intent = new Intent(HomePageActivity.this,
					LoginActivity.class);
			intent.putExtra("userFlag", true);
			startActivity(intent);
		} else if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			// A restored conflict flag also leads to login, but without the logout call made on
			// the removed-account branch.
			finish();
			Intent intent = new Intent(HomePageActivity.this,
					LoginActivity.class);
			intent.putExtra("userFlag", true);
			startActivity(intent);
		} else {
			setContentView(R.layout.home_page);
			MyApplication.addActivity(this);
			MobclickAgent.updateOnlineConfig(this);
			// The launching intent can ask for either dialog; the shown flags stop a dialog from
			// being raised twice, and conflict wins when both extras are set.
			if (getIntent().getBooleanExtra("conflict", false)
					&& !isConflictDialogShow)

				showConflictDialog();
			else if (getIntent().getBooleanExtra("account_removed", false)
					&& !isAccountRemovedDialogShow)
				showAccountRemovedDialog();
			// 注册连接状态监听
			connectionListener = new MyConnectionListener();
			EMChatManager.getInstance().addConnectionListener(
					connectionListener);
			EMChat.getInstance().setAppInited();
			deviceId = GardetraPreferenceManager.getDeviceID();
			userId = UserDataManager.getUserInstance().getUserId();

			// Starts UpdateService through the preference manager helper; the matching stopService
			// calls are in onBackPressed and in both dialog buttons.
			GardetraPreferenceManager
					.serviceRun(HomePageActivity.this, UpdateService.class);

			// 获取到检测位置的类并激活
			MyLocationManager.getInstance().activate();
			// 设置需处理的监听器
			MyLocationManager.getInstance().setOnLocationSucessListener(this);
		}

	}

	@Override
	public void onBackPressed() {
		// Two presses within five seconds exit. The first only records the time and shows a toast:
		// presses at 0 s and 3 s exit, while at 0 s and 6 s the second press just restarts the
		// window.
		if (System.currentTimeMillis() - back_time > 5 * 1000) {
			back_time = System.currentTimeMillis();
			ToastUtils.showShortToast("再次点击退出程序");
		} else {
			// Exit path: the task goes to the background, the service is stopped and the
			// application's exit helper runs before the default back handling.
			moveTaskToBack(false);
			GardetraPreferenceManager.stopService(HomePageActivity.this);
			MyApplication.exit();
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the listener added in onCreate so the chat manager no longer calls into this
		// activity after it is destroyed.
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		super.onDestroy();
	}

	@Override
	public void initTitle() {

	}

	@Override
	public void back(View view) {
		super.back(view);

	}

	/**
	 * Shows the fragment for tab type 1 to 5 and hides the others in the given transaction, then
	 * commits it and updates the icons. A fragment not yet added is placed in realtabcontent under
	 * its tag; for types 2 to 5 the other fragments are hidden first. Example: type 3 finds
	 * messageFragment already added by initView and runs the loop that shows index 2. Any other
	 * type commits nothing.
	 */
	public void swichFragment(int type, FragmentTransaction ft) {
		switch (type) {
		case 1:
			// When home is first added, the other fragments are left untouched; on the first call
			// from initView only messageFragment is present, and it was committed hidden.
			if (!homePageFragment.isAdded()) {
				ft.add(R.id.realtabcontent, homePageFragment, "ones");
				ft.show(homePageFragment);
			} else {
				for (int i = 0; i < list.size(); i++) {
					if (i == 0) {
						ft.show(list.get(i));
					} else {
						ft.hide(list.get(i));
					}
				}
			}
			ft.commit();
			break;
		case 2:
			if (!scheduleFragment.isAdded()) {
				for (int i = 0; i < list.size(); i++) {
					if (i != 1) {
						ft.hide(list.get(i));
					}
				}
				ft.add(R.id.realtabcontent, scheduleFragment, "twos");
				ft.show(scheduleFragment);
			} else {
				for (int i = 0; i < list.size(); i++) {
					if (i == 1) {
						ft.show(list.get(i));
					} else {
						ft.hide(list.get(i));
					}
				}
			}

			ft.commit();

			break;
		case 3:
			if (!messageFragment.isAdded()) {
				for (int i = 0; i < list.size(); i++) {
					if (i != 2) {
						ft.hide(list.get(i));
					}
				}
				ft.add(R.id.realtabcontent, messageFragment, "threes");
				ft.show(messageFragment);
			} else {
				for (int i = 0; i < list.size(); i++) {
					if (i == 2) {
						ft.show(list.get(i));
					} else {
						ft.hide(list.get(i));
					}
				}
			}
			ft.commit();
			break;
		case 4:
			if (!spaceListFragment.isAdded()) {
				for (int i = 0; i < list.size(); i++) {
					if (i != 3) {
						ft.hide(list.get(i));
					}
				}
				ft.add(R.id.realtabcontent, spaceListFragment, "fours");
				ft.show(spaceListFragment);
			} else {
				for (int i = 0; i < list.size(); i++) {
					if (i == 3) {
						ft.show(list.get(i));
					} else {
						ft.hide(list.get(i));
					}
				}
			}

			ft.commit();
			break;
		case 5:
			if (!mineFragment.isAdded()) {
				for (int i = 0; i < list.size(); i++) {
					if (i != 4) {
						ft.hide(list.get(i));
					}
				}
				ft.add(R.id.realtabcontent, mineFragment, "fives");
				ft.show(mineFragment);
			} else {
				for (int i = 0; i < list.size(); i++) {
					if (i == 4) {
						ft.show(list.get(i));
					} else {
						ft.hide(list.get(i));
					}
				}
			}

			ft.commit();
			break;
		default:
			break;
		}

		// Tab types start at 1 and icon indexes at 0; for type 0 the index is -1, which matches no
		// icon.
		switchImage(type - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.one:
			tabChangeListener.onTabChanged("ones");
			// Tapping home also asks the home fragment to update. It is looked up by the "ones"
			// tag that swichFragment gave it, so its add transaction must already have run.
			HomePageFragment homeTabFragment = (HomePageFragment) getSupportFragmentManager().findFragmentByTag("ones");
			homeTabFragment.update();
			break;
		case R.id.two:
			tabChangeListener.onTabChanged("twos");
			break;
		case R.id.three:
			tabChangeListener.onTabChanged("threes");
			break;
		case R.id.four:
			tabChangeListener.onTabChanged("fours");
			break;
		case R.id.five:
			tabChangeListener.onTabChanged("fives");
			break;
		}
	}

	@Override
	public void initView() {
		findViewById(R.id.one).setOnClickListener(this);

		findViewById(R.id.two).setOnClickListener(this);
		findViewById(R.id.three).setOnClickListener(this);
		findViewById(R.id.four).setOnClickListener(this);
		findViewById(R.id.five).setOnClickListener(this);

		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);

		image_one = (ImageView) findViewById(R.id.image_one);
		image_two = (ImageView) findViewById(R.id.image_two);
		image_three = (ImageView) findViewById(R.id.image_three);
		image_four = (ImageView) findViewById(R.id.image_four);
		image_five = (ImageView) findViewById(R.id.image_five);
		list_image.add(image_one);
		list_image.add(image_two);
		list_image.add(image_three);
		list_image.add(image_four);

		list_image.add(image_five);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is required before tabs are added when a TabHost is found by id rather than
		// hosted by a TabActivity.
		tabHost.setup();

		homePageFragment = new HomePageFragment();
		scheduleFragment = new ScheduleFragment();
		messageFragment = new MessageFragment();
		spaceListFragment = new SpaceListFragment();
		mineFragment = new MineFragment();

		// Insertion order fixes the indexes that swichFragment shows and hides.
		list.add(homePageFragment);
		list.add(scheduleFragment);
		list.add(messageFragment);
		list.add(spaceListFragment);
		list.add(mineFragment);

		fm = getSupportFragmentManager();

		LayoutInflater inflate = LayoutInflater.from(this);

		View view_one = inflate.inflate(R.layout.one_view, null);
		View view_two = inflate.inflate(R.layout.two_view, null);
		View view_three = inflate.inflate(R.layout.three_view, null);
		View view_four = inflate.inflate(R.layout.four_view, null);
		View view_five = inflate.inflate(R.layout.five_view, null);
		// messageFragment is added and hidden in one transaction, so it is attached before its tab
		// is opened, and case 3 of swichFragment takes the already-added branch.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.realtabcontent, messageFragment, "threes")
				.show(messageFragment).hide(messageFragment).commit();

		// Maps each tab tag to a type 1 to 5, ignoring case, then opens a fresh transaction and
		// hands both to swichFragment. An unknown tag keeps the previous type, so the last tab is
		// shown again.
		tabChangeListener = new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				ft = fm.beginTransaction();
				if (tabId.equalsIgnoreCase("ones")) {
					type = 1;
				} else if (tabId.equalsIgnoreCase("twos")) {
					type = 2;
				} else if (tabId.equalsIgnoreCase("threes")) {
					type = 3;
				} else if (tabId.equalsIgnoreCase("fours")) {
					type = 4;
				} else if (tabId.equalsIgnoreCase("fives")) {
					type = 5;
				}
				swichFragment(type, ft);

			}
		};

		// Each TabSpec tag equals the fragment tag used in swichFragment and onClick. The TabHost
		// content comes from DummyTabContent, while swichFragment places the visible fragments in
		// realtabcontent.
		TabHost.TabSpec oneTab = tabHost.newTabSpec("ones").setIndicator(view_one)
				.setContent(new DummyTabContent(this));
		tabHost.addTab(oneTab);
		TabHost.TabSpec twoTab = tabHost.newTabSpec("twos").setIndicator(view_two)
				.setContent(new DummyTabContent(this));
		tabHost.addTab(twoTab);
		TabHost.TabSpec threeTab = tabHost.newTabSpec("threes").setIndicator(view_three)
				.setContent(new DummyTabContent(this));
		tabHost.addTab(threeTab);
		TabHost.TabSpec fourTab = tabHost.newTabSpec("fours").setIndicator(view_four)
				.setContent(new DummyTabContent(this));
		tabHost.addTab(fourTab);
		TabHost.TabSpec fiveTab = tabHost.newTabSpec("fives").setIndicator(view_five)
				.setContent(new DummyTabContent(this));
		tabHost.addTab(fiveTab);

		// The listener is set only after every tab is added, so adding tabs does not trigger it;
		// the explicit call below then shows the home tab.
		tabHost.setOnTabChangedListener(tabChangeListener);

		tabChangeListener.onTabChanged("ones");

	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}

	ActivityResultListener myListener;
	ActivityResultListenerFour myListenerFour;

	/**
	 * Implemented by fragments that take results passed on from this activity; the schedule
	 * fragment is cast to it, and onNewIntent assigns homePageFragment to it.
	 */
	public interface ActivityResultListener {
		void onFragmentActivityResult(int requestCode, int resultCode,
				Intent data);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment scheduleTabFragment = getSupportFragmentManager().findFragmentByTag("twos");
		Fragment spaceTabFragment = getSupportFragmentManager().findFragmentByTag("fours");
		if (requestCode == SpaceListFragment.TAKE_PICTURE_FG
				|| requestCode == 200
				|| requestCode == 1000 && resultCode == 200
				|| requestCode == SpaceListFragment.evalucation_requestcode && resultCode == 600) {
			myListenerFour = (ActivityResultListenerFour) spaceTabFragment;
			myListenerFour.onFragmentActivityResult(requestCode, resultCode,
					data);
		} else {
			if (requestCode == ScheduleFragment.ANIMITIONREQUESTCODE) {
				myListener = (ActivityResultListener) scheduleTabFragment;
				myListener.onFragmentActivityResult(requestCode, resultCode,
						data);
			} else if (requestCode == 1215 && resultCode == 200) {
				myListener = (ActivityResultListener) scheduleTabFragment;
				myListener.onFragmentActivityResult(requestCode, resultCode,
						data);
			}
		}

	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both flags are set only once the matching dialog has been shown; until then the badge is
		// refreshed and the chat manager is told the activity resumed.
		if (!isConflict && !isCurrentAccountRemoved) {
			updateUnreadLabel();
			EMChatManager.getInstance().activityResumed();
		}

		// unregister this event listener when this activity enters the
		// background
		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper
				.getInstance();
		// Pairs with popActivity in onStop.
		sdkHelper.pushActivity(this);

		// This registration pairs with the unregister in onStop, so new-message and offline-message
		// events only arrive between the two.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage });
	}

	@Override
	protected void onStop() {
		// Unregisters first, so no chat event reaches onEvent once the activity is stopping.
		EMChatManager.getInstance().unregisterEventListener(this);
		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper
				.getInstance();
		sdkHelper.popActivity(this);

		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// onCreate reads these two flags back when the activity is recreated and then goes
		// straight to login.
		outState.putBoolean("isConflict", isConflict);
		outState.putBoolean("account_removed", isCurrentAccountRemoved);
		super.onSaveInstanceState(outState);
	}

	// 手动切换图片
	public void switchImage(int tabIndex) {

		// The chosen index gets its image_array_nomal drawable and every other index its
		// image_array_press drawable; an index outside 0 to 4 leaves every icon on its press
		// drawable.
		for (int i = 0; i < list_image.size(); i++) {
			if (tabIndex == i) {
				list_image.get(tabIndex).setBackgroundResource(
						image_array_nomal[tabIndex]);
			} else {
				list_image.get(i).setBackgroundResource(image_array_press[i]);
			}
		}
	}

	private TextView unreadLabel;

	/**
	 * 新消息回调方法
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		// EventNewMessage passes the message to the helper's notifier before refreshing;
		// EventOfflineMessage only refreshes. Only these two events are registered in onResume,
		// and default ignores any other.
		switch (event.getEvent()) {
		case EventNewMessage: {

			EMMessage message = (EMMessage) event.getData();
			// 提示新消息
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);

			refreshUI();
			break;
		}

		case EventOfflineMessage: {
			refreshUI();
			break;
		}

		default:
			break;
		}
	}

	private void refreshUI() {
		// Posted to the UI thread because it touches the badge and the message list. The list
		// refresh also needs currentTabIndex to be 0 and messageFragment to be non-null.
		runOnUiThread(new Runnable() {
			public void run() {
				// 刷新bottom bar消息未读数
				updateUnreadLabel();
				if (currentTabIndex == 0) {
					if (messageFragment != null) {
						messageFragment.refresh();
					}
				}
			}
		});
	}

	private AlertDialog.Builder conflictBuilder;
	private AlertDialog.Builder accountRemovedBuilder;
	private boolean isConflictDialogShow;
	private boolean isAccountRemovedDialogShow;
	public boolean isConflict = false;

	private int currentTabIndex;

	private boolean isCurrentAccountRemoved = false;

	/**
	 * 更新未读消息数
	 */
	public void updateUnreadLabel() {
		int count = getUnreadMsgCountTotal();
		// A count of 0 or less hides the badge with INVISIBLE, which keeps its layout space; a
		// positive count is shown as plain text, e.g. 12 shows "12".
		if (count > 0) {
			unreadLabel.setText(String.valueOf(count));
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			unreadLabel.setVisibility(View.INVISIBLE);
		}
		System.out.println("count:" + count);
	}

	/**
	 * 获取未读消息数
	 */
	public int getUnreadMsgCountTotal() {
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	/**
	 * 连接监听listener
	 * 
	 */
	private class MyConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					messageFragment.errorItem.setVisibility(View.GONE);
				}
			});
		}

		@Override
		public void onDisconnected(final int error) {
			System.out.println("error:" + error);
			System.out.println("EMError.USER_REMOVED:-1023");
			System.out.println("EMError.CONNECTION_CONFLICT:-1014");
			// Both texts are looked up here and captured as final locals for the Runnable.
			final String serverUnreachableText = getResources().getString(
					R.string.Less_than_chat_server_connection);
			final String noNetworkText = getResources().getString(
					R.string.the_current_network);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// -1023 shows the account-removed dialog and -1014 the conflict dialog,
					// matching the labels printed above. Any other code shows the error row, ends
					// the load progress and picks its text by whether a network is available.
					if (error == -1023) {
						// 显示帐号已经被移除
						showAccountRemovedDialog();
					} else if (error == -1014) {
						// 显示帐号在其他设备登陆dialog
						showConflictDialog();
					} else {
						messageFragment.errorItem.setVisibility(View.VISIBLE);
						messageFragment.loadProgressManager.end();
						if (NetUtils.hasNetwork(HomePageActivity.this)) {
							messageFragment.errorText.setText(serverUnreachableText);
						} else {
							messageFragment.errorText.setText(noNetworkText);

						}
					}
				}
			});
		}
	}

	private void showConflictDialog() {
		// The shown flag is set before the isFinishing check, so a call made while finishing still
		// blocks later calls from onCreate or onNewIntent. The builder is kept and reused; an
		// exception from building or showing is swallowed, and isConflict is set only after show()
		// returns.
		isConflictDialogShow = true;
		String title = getResources().getString(R.string.Logoff_notification);

		if (!isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(
							HomePageActivity.this);
				conflictBuilder.setTitle(title);
				conflictBuilder.setMessage(R.string.connect_conflict);

				conflictBuilder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The dialog is not cancelable, so this button is its only way
								// out. It stops the service, clears stored user info, opens login
								// with userFlag set, starts the chat logout and exits.
								GardetraPreferenceManager
										.stopService(HomePageActivity.this);
								UserDataManager.getUserInstance()
										.removeInfo();
								Intent intentLogin = new Intent(
										HomePageActivity.this,
										LoginActivity.class);
								intentLogin.putExtra("userFlag", true);
								startActivity(intentLogin);

								logout();
								MyApplication.exit();

							}
						});
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				isConflict = true;
			} catch (Exception e) {
			}
		}

	}

	private void showAccountRemovedDialog() {
		isAccountRemovedDialogShow = true;
		// Logs out before the dialog appears, whereas the conflict path logs out only when its
		// button is pressed; the flag handling otherwise mirrors showConflictDialog.
		MyApplication.getInstance().logout(null);
		String title = getResources().getString(
				R.string.Remove_the_notification);
		if (!isFinishing()) {
			try {
				if (accountRemovedBuilder == null)
					accountRemovedBuilder = new AlertDialog.Builder(
							HomePageActivity.this);
				accountRemovedBuilder.setTitle(title);
				accountRemovedBuilder.setMessage(R.string.em_user_remove);
				accountRemovedBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Same cleanup as the conflict button, except for the logout,
								// which already ran when this dialog was raised.
								dialog.dismiss();
								GardetraPreferenceManager
										.stopService(HomePageActivity.this);
								UserDataManager.getUserInstance()
										.removeInfo();
								Intent intentLogin = new Intent(
										HomePageActivity.this,
										LoginActivity.class);
								intentLogin.putExtra("userFlag", true);
								startActivity(intentLogin);
								MyApplication.exit();

							}
						});
				accountRemovedBuilder.setCancelable(false);
				accountRemovedBuilder.create().show();
				isCurrentAccountRemoved = true;
			} catch (Exception e) {
			}
		}

	}

	@Override
	public void onNewIntent(Intent intent) {
		// Handles intents delivered to this existing instance: the conflict and removal extras
		// raise their dialogs as in onCreate. Otherwise, if loginIntent is set, it shows the home
		// tab, calls homePageFragment's result hook with zeros and null, and clears the flag so
		// later intents do not repeat this.
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("conflict", false)
				&& !isConflictDialogShow) {
			showConflictDialog();
		} else if (intent.getBooleanExtra("account_removed", false)
				&& !isAccountRemovedDialogShow) {
			showAccountRemovedDialog();

		} else if (loginIntent) {
			ft = fm.beginTransaction();
			type = 1;
			swichFragment(type, ft);
			myListener = homePageFragment;
			myListener.onFragmentActivityResult(0, 0, null);
			loginIntent = false;
		}
	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {
		// 登录
		if (type == GardetraDefine.login) {
			ProgressDialogManager.cancelWaiteDialog();
			if (decode.isLoadOk()) {
				Intent intentLogin;
				CommonDataInfo data_info = decode.getDataInfo();
				String result = data_info.getString("result");
				String info = data_info.getString("info");
				if (result != null) {
					ToastUtils.showShortToast(info);
					intentLogin = new Intent(this, LoginActivity.class);
					intentLogin.putExtra("userFlag", true);
					startActivity(intentLogin);
					MyApplication.exit();
				} else {
					intentLogin = new Intent(HomePageActivity.this,
							HomePageActivity.class);
					startActivity(intentLogin);
					loginIntent = true;
					// 初始化用户信息
					UserDataManager.getUserInstance().initUserData(data_info);
					// 保存用户信息到缓存
					UserDataManager.getUserInstance().saveUserData();
				}
			} else {
				ToastUtils.showShortToast(decode.getMessage());
				Intent intentLogin = new Intent(this, LoginActivity.class);
				intentLogin.putExtra("userFlag", true);
				startActivity(intentLogin);
				MyApplication.exit();
			}
		}
		// 上传用户的地理位置
		else if (type == GardetraDefine.location) {
			if (decode.isLoadOk()) {
				String result = decode.getDataInfo().getString("result");
				if (result != null && result.equals("0")) {
					// 如果上传地理位置成功那么销毁激活的地理位置定位类
					MyLocationManager.getInstance().deactivate();
				}
			}
		}

	}

	/**
	 * Set by a login reply with no result field; consumed once by onNewIntent.
	 */
	boolean loginIntent = false;

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates stop on every pause; they are activated only in onCreate, so onResume
		// does not restart them.
		MyLocationManager.getInstance().deactivate();
	}

	/**
	 * 登陆环信
	 */
	public void huanxinLogin(final String currentUsername,
			final String currentPassword) {
		// On success the credentials are stored in the application, groups and conversations are
		// loaded (failures are only printed), and the nickname is set from
		// MyApplication.currentUserNick after trimming. On error only a toast is shown, posted to
		// the UI thread.
		EMChatManager.getInstance().login(currentUsername, currentPassword,
				new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						MyApplication.getInstance().setUserName(
								currentUsername);
						MyApplication.getInstance().setPassword(
								currentPassword);
						try {
							// 加载所有群组和会话
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance()
									.loadAllConversations();
						} catch (Exception e) {
							e.printStackTrace();
						}

						EMChatManager.getInstance().updateCurrentUserNick(
								MyApplication.currentUserNick.trim());

					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, final String message) {

						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtils.showShortToast("聊天登录失败,聊天功能暂不可用");
							}
						});
					}

				});
	}

	public void login() {
		// Posts the stored phone number and password with an empty weixin field; the wait dialog
		// shown here is closed in the login branch of onConectOver.
		ProgressDialogManager.showWaiteDialog(HomePageActivity.this, "正在登录请稍后...");
		String url = GardetraDefine.getUrl(GardetraDefine.login);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("coach", GardetraPreferenceManager.getPhoneNumber());
		dataMap.put("pwd", GardetraPreferenceManager.getPassword());
		dataMap.put("weixin", "");

		NetDataDecode.loadDataPost(url, dataMap,
				GardetraDefine.login, this);
	}

	public void getTToken(String userId, String deviceId) {
		// Posts userId as account and deviceId as unionstr under the get_token request type.
		String url = GardetraDefine.getUrl(GardetraDefine.get_token);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("account", userId);
		dataMap.put("unionstr", deviceId);
		NetDataDecode.loadDataPost(url, dataMap,
				GardetraDefine.get_token, this);

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only a non-null fix with error code 0 is used. Each such fix is uploaded until a
		// successful upload deactivates the manager in onConectOver.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			// 定位成功回调信息，设置相关消息
			geoLat = amapLocation.getLatitude();// 获取纬度
			geoLng = amapLocation.getLongitude();// 获取经度
			String address = amapLocation.getAddress();// 位置
			System.out.println("addredd:" + address);

			// 知道经纬度后发送给服务器
			locationData(geoLat, geoLng);
		}
	}

	/**
	 * 发送地理位置给服务器
	 */
	public void locationData(Double geoLat, Double geoLng) {
		// Latitude goes in locatex and longitude in locatey, with the user id as coach; the
		// primitive doubles are autoboxed at the call.
		String url = GardetraDefine.getUrl(GardetraDefine.location);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
		dataMap.put("locatex", geoLat);
		dataMap.put("locatey", geoLng);

		NetDataDecode.loadDataPost(url, dataMap,
				GardetraDefine.location, this);
	}

	/**
	 * Same signature as ActivityResultListener but a separate type; onActivityResult casts the
	 * space fragment to it.
	 */
	public interface ActivityResultListenerFour {
		void onFragmentActivityResult(int requestCode, int resultCode,
				Intent data);
	}

	void logout() {

		MyApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {

				HomePageActivity.this.runOnUiThread(new Runnable() {
					public void run() {

					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {

			}
		});
	}

	/**
	 * True once the account-removed dialog has been shown without an exception.
	 */
	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}
}
