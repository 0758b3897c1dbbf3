/*
 * Covers the login form's validation, the server's answers for a wrong password or an unreachable
 * server, and the accounts not yet approved. It also checks both orders in which the two logins
 * that complete a sign-in can finish: the app's token request and the chat login. Each case drives
 * LoginActivity directly, typing into fields and calling focus listeners by hand. It then checks
 * toasts, field errors, the wait dialog and the next started activity.
 */
package com.gardetra.club.coach;

import android.app.Activity;
import android.widget.EditText;

import com.gardetra.AppTest;
import com.gardetra.decode.GardetraPreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in with phone and password, by the account's status. */
public class LoginTest extends AppTest {

    @Test
    public void theButtonNeedsAnElevenDigitPhoneAndASixCharacterPassword() {
        Activity login = start(LoginActivity.class);
        EditText password = login.findViewById(R.id.password);
        type(login, R.id.text_user, "1380000000");
        type(login, R.id.password, "12345");
        // The password error is set only when the field loses focus, so the test calls the focus
        // listener directly.
        password.getOnFocusChangeListener().onFocusChange(password, false);
        assertEquals("手机号不能少于11位", ((EditText) login.findViewById(R.id.text_user)).getError().toString());
        assertEquals("密码不能少于6位", password.getError().toString());
        // A ten-digit phone and a five-character password leave the button disabled, and fixing
        // the phone alone is not enough; both lengths are needed.
        assertFalse(login.findViewById(R.id.login).isEnabled());
        type(login, R.id.text_user, "13800000000");
        assertFalse(login.findViewById(R.id.login).isEnabled());
        type(login, R.id.password, "123456");
        password.getOnFocusChangeListener().onFocusChange(password, false);
        assertNull(password.getError());
        assertTrue(login.findViewById(R.id.login).isEnabled());
    }

    @Test
    public void aWrongPasswordOrNoServerShowsWhy() throws Exception {
        Activity login = start(LoginActivity.class);
        type(login, R.id.text_user, "13800000000");
        type(login, R.id.password, "654321");
        click(login, R.id.login);
        waitFor(() -> "账号或密码错误".equals(toast()));
        // The wait dialog is dismissed after a failed login.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Stopping the server turns the same click into a connection failure.
        server.stop();
        click(login, R.id.login);
        waitFor(() -> "服务器连接失败,请重试".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Neither failure opened another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void accountsNotYetApprovedAreToldTheirStatus() throws Exception {
        // Each phone gets its own status toast; only the numbers ending in 1 and 3 are sent on to
        // RegisterSuccessActivity, and the others stay on login.
        String[][] cases = {
                {"13800000001", "亲，您是待审核状态，可以继续修改信息哦~"},
                {"13800000003", "亲，您的申请没通过，可以继续修改信息再申请哦~"},
                {"13800000002", "亲，正在审核中，请耐心等待..."},
                {"13800000004", "亲，您的账号已被暂停使用!"}};
        for (String[] c : cases) {
            Activity login = start(LoginActivity.class);
            type(login, R.id.text_user, c[0]);
            type(login, R.id.password, "123456");
            click(login, R.id.login);
            waitFor(() -> c[1].equals(toast()));
            assertFalse("the wait dialog closes", ShadowDialog.getLatestDialog().isShowing());
            android.content.Intent opened = shadowOf(login).getNextStartedActivity();
            // The assertion message is the toast text, so a failure names its case.
            assertEquals(c[1], c[0].endsWith("1") || c[0].endsWith("3") ? RegisterSuccessActivity.class.getName() : null,
                    opened == null ? null : opened.getComponent().getClassName());
        }
    }

    @Test
    public void homeOpensWithTheTokenSavedWhenTheChatLoginAnswersLastOrFails() throws Exception {
        // The chat server answers after the token: a password of "" is one the chat stand-in refuses.
        for (String chatPassword : new String[] {"1", ""}) {
            LoginActivity login = start(LoginActivity.class);
            // Requests the token first, with an empty first argument and the saved device id, then
            // waits for the isToken flag.
            login.getToken("", GardetraPreferenceManager.getDeviceID());
            waitFor(() -> login.isToken);
            // With the token already present, a chat login that succeeds or one that fails both
            // open home.
            login.huanxinLogin("c1", chatPassword);
            assertEquals(HomePageActivity.class.getName(), nextIntent(login).getComponent().getClassName());
            assertFalse("the token is saved", GardetraPreferenceManager.getToken().isEmpty());
            // Clears the token so the next round starts without one.
            GardetraPreferenceManager.setToken("");
        }
        // The chat login fails before the token arrives.
        LoginActivity login = start(LoginActivity.class);
        // In the reverse order the chat login fails first and shows its toast, and home opens only
        // once the token arrives.
        login.huanxinLogin("c1", "");
        assertEquals("聊天登录失败,聊天功能暂不可用", toast());
        login.getToken("", GardetraPreferenceManager.getDeviceID());
        assertEquals(HomePageActivity.class.getName(), nextIntent(login).getComponent().getClassName());
    }
}
