/*
 * Registers a coach from the login screen. The code is captured from what the server prints to
 * standard output and delivered back as an incoming SMS broadcast, which must fill the code field;
 * the request also starts a 60-second countdown on the button. requestCode and sms are shared with
 * password recovery. The second test checks the password character rule, the terms box gating the
 * button, a wrong code and an unreachable server.
 */
package com.gardetra.club.coach;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.gardetra.AppTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Registering a new coach: the SMS code, the password rule, the terms box, then the automatic login. */
public class RegisterTest extends AppTest {

    @Test
    public void aNewCoachRegistersWithTheTextedCodeAndIsLoggedIn() throws Exception {
        Activity login = start(LoginActivity.class);
        click(login, R.id.text_regist);
        Activity regist = next(login);
        type(regist, R.id.edit_phonenumber, "13900000000");
        String code = requestCode(regist);
        // Right after the request, the button shows the countdown and is disabled.
        assertEquals("60s", text(regist.getWindow().getDecorView(), R.id.getcode));
        assertFalse(regist.findViewById(R.id.getcode).isEnabled());
        sms(regist, "【健身】您的验证码是" + code + "，10分钟内有效");
        assertEquals(code, text(regist.getWindow().getDecorView(), R.id.edit_verification_code));
        type(regist, R.id.edit_password, "abc123");
        click(regist, R.id.register);
        assertEquals(RegisterSuccessActivity.class, next(regist).getClass());
    }

    @Test
    public void registeringChecksThePasswordTheTermsAndTheCode() throws Exception {
        Activity regist = start(RegistActivity.class);
        type(regist, R.id.edit_phonenumber, "13900000000");
        type(regist, R.id.edit_verification_code, "123456");
        type(regist, R.id.edit_password, "abc_12");
        assertEquals("密码只能是数字、字母", toast());
        assertFalse(regist.findViewById(R.id.register).isEnabled());
        type(regist, R.id.edit_password, "abc123");
        assertTrue(regist.findViewById(R.id.register).isEnabled());
        // Unchecking the terms box disables the button; tapping the accept text before register
        // lets the click reach the code check.
        click(regist, R.id.checkbox);
        assertFalse("the terms must be accepted", regist.findViewById(R.id.register).isEnabled());
        click(regist, R.id.text_accept);
        click(regist, R.id.register);
        waitFor(() -> "验证码错误".equals(toast()));
        server.stop();
        click(regist, R.id.getcode);
        waitFor(() -> "服务器连接失败,请重试".equals(toast()));
    }

    /** Taps 获取验证码; gives the code the backend stand-in "texts" (it prints each one it sends). */
    static String requestCode(Activity activity) throws Exception {
        // System.out is swapped for a buffer while the request runs. It is restored in finally
        // even if the wait fails, so later tests print normally.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        // The matcher is reset against the whole buffer on each poll, and the first "code"
        // followed by digits wins. group(1) is read only after find has succeeded.
        Matcher m = Pattern.compile("code (\\d+)").matcher("");
        try {
            click(activity, R.id.getcode);
            waitFor(() -> m.reset(log.toString("UTF-8")).find());
        } finally {
            System.setOut(out);
        }
        return m.group(1);
    }

    /** Delivers an SMS with the text to the app, as the phone's radio would. */
    static void sms(Activity activity, String body) {
        // Builds a PDU carrying the body from the sender number shown, with no service centre
        // address.
        SmsMessage.SubmitPdu pdu = SmsMessage.getSubmitPdu(null, "10690000", body, false);
        byte[] raw = new byte[pdu.encodedMessage.length + 1]; // no service centre: a zero length first
        System.arraycopy(pdu.encodedMessage, 0, raw, 1, pdu.encodedMessage.length);
        // The broadcast carries the raw PDU array and the 3gpp format, the extras an SMS receiver
        // reads.
        activity.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {raw}).putExtra("format", "3gpp"));
        // Runs the main looper, so the receiver has handled the SMS before this returns.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
