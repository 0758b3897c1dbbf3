/*
 * Drives a new coach's registration through the real screens against the server, one test per
 * step: first the personal details with talent, introduction and avatar, then the bank account,
 * then the stores and course types. Each test signs in through logIn and walks the screens with
 * the shared click, type and next helpers, checking each refusal toast on the way. It then logs in
 * again so the profile held by UserDataManager shows what the server stored. The tests don't
 * chain: steps two and three start their own activity directly for a seeded coach.
 */
package com.gardetra.club.coach;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.gardetra.AppTest;
import com.gardetra.data.UserDataInfo;
import com.gardetra.decode.UserDataManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three registration steps a new coach fills in after signing in, until the account waits for review. */
public class RegistrationStepsTest extends AppTest {

    @Test
    public void stepOneSendsThePersonalInformationAndTheAvatar() throws Exception {
        // Only the profile from the final login is checked; this first login just opens the
        // session the screens use.
        logIn("13800000001");
        Activity welcome = start(RegisterSuccessActivity.class);
        click(welcome, R.id.i_know);
        Activity info = next(welcome);
        click(info, R.id.layout_talent);
        Activity talent = next(info);
        click(talent, R.id.title_right_text);
        // Saving an empty talent is refused with a toast and the screen stays open; the later save
        // is then told apart by waiting for isFinishing.
        assertEquals("内容不能为空", toast());
        type(talent, R.id.edit_self_talent, "拳击");
        click(talent, R.id.title_right_text);
        // Waiting for the talent screen to finish lets its result reach the info screen before the
        // next field is opened.
        waitFor(talent::isFinishing);
        click(info, R.id.layout_introduce);
        Activity introduce = next(info);
        type(introduce, R.id.edit_self_evacation, "国家二级运动员");
        click(introduce, R.id.title_right_text);
        waitFor(introduce::isFinishing);

        click(info, R.id.next);
        // The name message comes first even though avatar, sex, birthday and height are also still
        // empty at this point.
        assertEquals("请输入真实姓名", toast());
        click(info, R.id.layout_header);
        // Choosing the album starts a picker activity whose intent is taken and answered below.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_from_album).performClick();
        File photo = File.createTempFile("photo", ".png");
        // The Uri has to point at a real file, so the bundled coach picture is copied over the
        // empty file createTempFile made.
        try (InputStream in = getClass().getResourceAsStream("/server/pics/coach1.png")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Hands the picked image back as RESULT_OK for the very intent the info screen started, as
        // the picker would.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        type(info, R.id.edit_chnname, "陈新");
        click(info, R.id.radio_man);
        click(info, R.id.text_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 4 is May and the saved birthday reads 1990-05-01 in
        // the final check.
        date.updateDate(1990, 4, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button queued on the main looper, so the chosen date is in place
        // before next is tapped.
        ShadowLooper.idleMainLooper();
        type(info, R.id.edit_height, "178");
        click(info, R.id.next);
        assertEquals(IncomeAccountActivity.class, next(info).getClass());

        // A fresh login reloads the profile from the server, so the fields below show what was
        // uploaded rather than local state.
        UserDataInfo coach = logIn("13800000001");
        // Joining the fields into one string makes a single failure show every field that differs.
        assertEquals("陈新 男 1990-05-01 178 拳击 国家二级运动员", coach.getChnname() + " " + coach.getSex() + " "
                + coach.getBirthday() + " " + coach.getHeight() + " " + coach.getForte() + " " + coach.getHonor());
        assertTrue("the avatar is the coach's picture", coach.getPic().contains("/uploads/"));
        // The avatar goes into pic only; the picture list stays empty.
        assertEquals(0, coach.getPics().size());
    }

    @Test
    public void stepTwoChecksAndSendsTheBankAccount() throws Exception {
        logIn("13800000003");
        Activity bank = start(IncomeAccountActivity.class);
        type(bank, R.id.edit_bank_code, "622202020011223");
        // Fifteen digits fail the card check; the sixteen typed next pass.
        assertNextSays(bank, "银行卡号输入有误");
        type(bank, R.id.edit_bank_code, "6222020200112233");
        // The field shows the number in groups of four, while the saved bankcard in the final
        // check holds the plain digits.
        assertEquals("6222 0202 0011 2233", text(bank.getWindow().getDecorView(), R.id.edit_bank_code));
        type(bank, R.id.edit_bank_again_code, "6222020200112234");
        assertNextSays(bank, "两次银行卡号输入不一致");
        type(bank, R.id.edit_bank_again_code, "6222020200112233");
        assertNextSays(bank, "请选择开户银行");
        click(bank, R.id.text_belong_bank);
        // Confirming the bank dialog without moving its selection takes the default entry, which
        // the final check expects as the saved bank.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_confirm_dialog).performClick();
        type(bank, R.id.edit_band_phonenumber, "1390000000");
        // Ten digits fail the phone check; the eleven typed next pass.
        assertNextSays(bank, "手机号输入有误");
        type(bank, R.id.edit_band_phonenumber, "13900000003");
        click(bank, R.id.next);
        assertEquals(SelectVenuesActivity.class, next(bank).getClass());
        UserDataInfo coach = logIn("13800000003");
        assertEquals("广发银行 6222020200112233 13900000003", coach.getBank() + " " + coach.getBankcard() + " " + coach.getBankmobile());
    }

    @Test
    public void stepThreeTakesStoresAndCourseTypesThenTheAccountWaitsForReview() throws Exception {
        logIn("13800000001");
        Activity venues = start(SelectVenuesActivity.class);
        GridView stores = venues.findViewById(R.id.gridview_store), courses = venues.findViewById(R.id.gridview_course);
        // Both grids fill asynchronously from the server, so the test waits for all three stores
        // and both course types before clicking.
        waitFor(() -> stores.getAdapter().getCount() == 3 && courses.getAdapter().getCount() == 2);
        click(venues, R.id.next);
        // With nothing chosen the store rule fires first; picking positions 0 and 2 meets the 1 to
        // 3 range and leaves the course rule.
        assertEquals("请选择1-3家门店", toast());
        tap(stores, 0);
        tap(stores, 2);
        click(venues, R.id.next);
        assertEquals("请至少选择一门课程", toast());
        tap(courses, 1);
        click(venues, R.id.next);
        // The screen that follows ends the registration; its next button leads back to login.
        Activity end = next(venues);
        click(end, R.id.next);
        assertEquals(LoginActivity.class, next(end).getClass());
        UserDataInfo coach = logIn("13800000001");
        // Logging in as the now fully registered coach answers with the under-review toast.
        assertEquals("亲，正在审核中，请耐心等待...", toast());
        // The profile lists the two chosen stores and the single chosen course type.
        assertEquals("天河店 海珠店 动感单车", coach.getStoreList().get(0).getStore() + " " + coach.getStoreList().get(1).getStore()
                + " " + coach.getCoursetypeList().get(0).getTypename());
    }

    /** Logs the coach in (the seed password); gives the profile the login reply brought. */
    private static UserDataInfo logIn(String phone) throws Exception {
        // Clearing old toasts makes the wait below end on this login's own reply, not on a toast
        // left from earlier steps.
        ShadowToast.reset();
        Activity login = start(LoginActivity.class);
        type(login, R.id.text_user, phone);
        type(login, R.id.password, "123456");
        click(login, R.id.login);
        waitFor(() -> toast() != null);
        // getNextStartedActivity removes each intent it returns, so this drains every activity the
        // login started and later next calls see only new ones.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // RegisterSuccessActivity, for the coaches not yet approved
        }
        // The profile is read from the user singleton the login reply filled, not from the screen.
        return UserDataManager.getUserInstance().getUserDataInfo();
    }

    private static void assertNextSays(Activity activity, String message) {
        // Taps next and expects the given refusal toast.
        click(activity, R.id.next);
        assertEquals(message, toast());
    }

    private static void tap(GridView grid, int position) {
        // Clicks the item's inner layout view rather than the grid cell, then idles the main
        // looper so the selection is applied before the next check.
        grid.getChildAt(position).findViewById(R.id.layout_item).performClick();
        ShadowLooper.idleMainLooper();
    }
}
