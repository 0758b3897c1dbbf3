package com.gardetra.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the verification code out of an incoming SMS. When a message holds a code, the code is
 * kept for getCode and message 1 is sent to the handler.
 */
public class SmsBroadcast extends BroadcastReceiver {
	/** A run of 4 to 8 digits that is not part of a longer number. */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

	private final Handler handler;
	private String code;

	public SmsBroadcast(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null) {
			return;
		}
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			if (message != null && message.getMessageBody() != null) {
				body.append(message.getMessageBody());
			}
		}
		Matcher m = CODE.matcher(body);
		if (m.find()) {
			code = m.group();
			handler.sendEmptyMessage(1);
		}
	}

	public String getCode() {
		return code;
	}
}
