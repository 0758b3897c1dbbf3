/*
 * Runs password recovery from the login screen's link. A code is requested and captured from the
 * server's printed output, then delivered as an incoming SMS so the screen fills it in; a new
 * password is set and used to log in again. The second test drives the refusals: an unregistered
 * phone, a password with a character that is neither digit nor letter, a mismatched confirmation,
 * and a wrong code.
 */
package com.gardetra.club.coach;

import android.app.Activity;

import com.gardetra.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recovering a forgotten password with a texted code. */
public class FindPasswordTest extends AppTest {

    @Test
    public void aForgottenPasswordIsResetWithTheTextedCode() throws Exception {
        Activity login = start(LoginActivity.class);
        click(login, R.id.text_findpass);
        Activity find = next(login);
        type(find, R.id.edit_phoneNumber, "13800000000");
        String code = RegisterTest.requestCode(find);
        RegisterTest.sms(find, "验证码：" + code);
        // The SMS receiver, not typing, put the code into this field.
        assertEquals(code, text(find.getWindow().getDecorView(), R.id.edit_qrcode));
        type(find, R.id.edit_password, "newpw88");
        type(find, R.id.edit_confirm_password, "newpw88");
        click(find, R.id.confirm);
        waitFor(() -> "修改密码成功".equals(toast()) && find.isFinishing());
        assertEquals(HomePageActivity.class, SettingsTest.logIn("newpw88").getClass());
    }

    @Test
    public void recoveryRefusesAnUnknownPhoneABadPasswordAndAWrongCode() throws Exception {
        Activity find = start(FindPasswordActivity.class);
        type(find, R.id.edit_phoneNumber, "13900000009");
        click(find, R.id.getcode);
        waitFor(() -> "亲，你还没注册过哦！".equals(toast()));
        type(find, R.id.edit_phoneNumber, "13800000000");
        type(find, R.id.edit_qrcode, "000000");
        type(find, R.id.edit_password, "abc_12");
        // The character check fires while typing, before any submit.
        assertEquals("密码只能是数字、字母", toast());
        type(find, R.id.edit_password, "abc123");
        type(find, R.id.edit_confirm_password, "abc124");
        // The confirm button stays disabled until both password fields match.
        assertFalse(find.findViewById(R.id.confirm).isEnabled());
        type(find, R.id.edit_confirm_password, "abc123");
        assertTrue(find.findViewById(R.id.confirm).isEnabled());
        click(find, R.id.confirm);
        waitFor(() -> "验证码错误".equals(toast()));
    }
}
