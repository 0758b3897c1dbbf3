/*
 * Shows the conversation with userId in a ListView and reloads it from the chat SDK's stored
 * messages when opened, on each message from that peer and after each successful send. While
 * resumed, the screen is on DemoHXSDKHelper's foreground list and is its own new-message listener,
 * so onEvent passes messages from anyone else to the notifier. If getConversation throws, the
 * screen shows a toast and closes, and conversation stays null, which onEvent and the send button
 * both check.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.db.UserInfoDao;
import com.easemob.chatuidemo.db.UserInfoData;
import com.gardetra.app.MyApplication;
import com.gardetra.club.coach.R;
import com.gardetra.club.coach.SuperActivity;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.TitleManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Chat with one student: extras "userId" (the peer's chat id) and "userName". The peer is saved
 * with UserInfoDao so that the message tab can name it.
 */
public class ChatActivity extends SuperActivity implements EMEventListener {

	private String userId;
	private String userName;
	private EMConversation conversation;
	private ListView chat_list;
	private EditText edit_message;
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_layout);
		MyApplication.addActivity(this);
	}

	@Override
	public void initTitle() {
		TitleManager titleManager = new TitleManager(this, "", this);
		titleManager.HideImageView(TitleManager.RIGHT_INDEX);
		// Falls back to the chat id when no name was passed or it is empty.
		titleManager.changeText(TitleManager.LEFT_INDEX, userName != null && userName.length() > 0 ? userName : userId);
	}

	@Override
	public void initView() {
		chat_list = (ListView) findViewById(R.id.chat_list);
		edit_message = (EditText) findViewById(R.id.edit_message);
		findViewById(R.id.btn_send).setOnClickListener(this);
		adapter = new MessageAdapter();
		chat_list.setAdapter(adapter);
		try {
			conversation = EMChatManager.getInstance().getConversation(userId);
		} catch (Exception e) {
			ToastUtils.showShortToast("聊天登录失败，重新登录后才可以聊天");
			finish();
			// Returning skips savePeer and refresh, which need the conversation.
			return;
		}
		savePeer();
		refresh();
	}

	/** Keeps the peer's name, so the conversation list can show it. */
	private void savePeer() {
		UserInfoDao dao = new UserInfoDao(this);
		// Adds a row when the peer is new. An existing row is changed only by a non-empty,
		// different name, so an empty extra never overwrites a stored name.
		UserInfoData info = dao.getUserInfo(userId);
		if (info == null) {
			dao.saveUserInfo(new UserInfoData(userName, null, null, userId));
		} else if (userName != null && userName.length() > 0 && !userName.equals(info.userName)) {
			info.userName = userName;
			dao.updateUserInfo(info);
		}
	}

	private void refresh() {
		// Marks every message read, copies all of them into the adapter and scrolls to the last
		// one.
		conversation.resetUnreadMsgCount();
		adapter.update(conversation.getAllMessages());
		chat_list.setSelection(adapter.getCount() - 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In the foreground the chat shows its peer's messages, so the helper does not notify them.
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).pushActivity(this);
		// While resumed, both this listener and the helper's receive new messages; the helper
		// stays silent because this screen is on its list.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
	}

	@Override
	protected void onPause() {
		super.onPause();
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).popActivity(this);
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		EMMessage message = (EMMessage) event.getData();
		// The peer's messages reload the list on the UI thread, because the views may only be
		// touched there; every other message becomes a notification.
		if (conversation != null && userId.equals(message.getFrom())) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		} else {
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
		}
	}

	private void sendText() {
		// Whitespace is trimmed, and a blank message is not sent.
		String text = edit_message.getText().toString().trim();
		if (text.isEmpty()) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(userId);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The sent message appears after the SDK reports success. On failure a toast is
				// shown, while the input was already cleared below.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showShortToast("发送失败");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		edit_message.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_text:
			finish();
			break;
		case R.id.btn_send:
			if (conversation != null) {
				sendText();
			}
			break;
		default:
			break;
		}
	}

	class MessageAdapter extends BaseAdapter {
		/**
		 * Holds its own copy of the messages, replaced as a whole by update.
		 */
		private final List<EMMessage> list = new ArrayList<EMMessage>();
		private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

		void update(List<EMMessage> messages) {
			list.clear();
			list.addAll(messages);
			notifyDataSetChanged();
		}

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
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_list_item, parent, false);
			}
			EMMessage message = list.get(position);
			TextView text_time = (TextView) convertView.findViewById(R.id.text_time);
			TextView text_receive = (TextView) convertView.findViewById(R.id.text_receive);
			TextView text_send = (TextView) convertView.findViewById(R.id.text_send);
			text_time.setText(format.format(new Date(message.getMsgTime())));
			String text = message.getBody() instanceof TextMessageBody
					? ((TextMessageBody) message.getBody()).getMessage() : "";
			// Both text views have their visibility set because rows are recycled; a sent message
			// uses text_send and a received one uses text_receive.
			boolean send = message.direct == EMMessage.Direct.SEND;
			text_send.setVisibility(send ? View.VISIBLE : View.GONE);
			text_receive.setVisibility(send ? View.GONE : View.VISIBLE);
			(send ? text_send : text_receive).setText(text);
			return convertView;
		}
	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {

	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}
}
