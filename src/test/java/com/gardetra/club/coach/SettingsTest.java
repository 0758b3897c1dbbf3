/*
 * Checks the password change and the logout reached from settings, for the server's seed coach.
 * settings() signs in, opens settings from the 我 tab and keeps that screen in the settings field.
 * changePassword() builds on it by opening the change screen and filling in the old and new
 * passwords, leaving the confirmation to each test. logIn() is package-visible and returns the
 * screen that follows login, so a right and a wrong password differ by the class returned.
 */
package com.gardetra.club.coach;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.gardetra.AppTest;
import com.gardetra.decode.GardetraPreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings' account jobs: change the password, log out. */
public class SettingsTest extends AppTest {

    @Test
    public void theNewPasswordLogsIn() throws Exception {
        Activity change = changePassword("abc789");
        type(change, R.id.text_confirm_new_password, "abc789");
        click(change, R.id.save);
        // The screen closes once the save is done, so waiting for it ensures the new password is
        // stored before logging in with it.
        waitFor(change::isFinishing);
        assertEquals(HomePageActivity.class, logIn("abc789").getClass());
    }

    @Test
    public void changingThePasswordChecksTheOldOneAndTheNewRule() throws Exception {
        Activity change = changePassword("abc_12");
        // The underscore is refused with a toast as soon as it is typed, and save stays disabled.
        assertEquals("密码只能是数字、字母", toast());
        assertFalse(change.findViewById(R.id.save).isEnabled());
        type(change, R.id.text_new_password, "abc789");
        type(change, R.id.text_confirm_new_password, "abc78");
        // A confirmation one character short keeps save disabled.
        assertFalse(change.findViewById(R.id.save).isEnabled());
        type(change, R.id.text_confirm_new_password, "abc789");
        // A wrong old password passes every check on the screen, so save enables and the rejection
        // has to come from the server.
        type(change, R.id.text_befour_password, "654321");
        assertTrue(change.findViewById(R.id.save).isEnabled());
        click(change, R.id.save);
        waitFor(() -> "原密码错误".equals(toast()));
        // After the server's refusal the screen stays open for another try.
        assertFalse(change.isFinishing());
    }

    @Test
    public void loggingOutForgetsTheCoach() throws Exception {
        click(settings(), R.id.quit);
        assertEquals("你确定要退出登录吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_text).performClick();
        // Confirming the dialog sends the settings screen to login.
        assertEquals(LoginActivity.class, next(settings).getClass());
        // With the guide flag set, a fresh start from IndexActivity opens the login screen,
        // showing that logout cleared the signed-in coach.
        GardetraPreferenceManager.setGuideFlag(true);
        assertEquals("the next start asks to log in", LoginActivity.class, next(start(IndexActivity.class)).getClass());
    }

    /**
     * The settings screen the last settings() call opened, used to catch the activity started from
     * it.
     */
    private Activity settings;

    /** Signs the seed coach in and opens the settings from the gear of the 我 tab. */
    private Activity settings() throws Exception {
        FragmentActivity home = (FragmentActivity) signIn();
        click(home, R.id.five);
        home.getSupportFragmentManager().findFragmentByTag("fives").getView().findViewById(R.id.right_image).performClick();
        return settings = next(home);
    }

    /** Opens 修改密码 from the settings and types the old password and the new one. */
    private Activity changePassword(String password) throws Exception {
        click(settings(), R.id.two);
        Activity change = next(settings);
        type(change, R.id.text_befour_password, "123456");
        type(change, R.id.text_new_password, password);
        return change;
    }

    /** Logs the seed coach in with the password; gives the next screen. */
    static Activity logIn(String password) throws Exception {
        Activity login = start(LoginActivity.class);
        type(login, R.id.text_user, "13800000000");
        type(login, R.id.password, password);
        click(login, R.id.login);
        return next(login);
    }
}
