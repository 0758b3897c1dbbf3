/*
 * Runs chat scenarios on top of the shared sign-in: opening a chat from a student profile and from
 * a lesson, refusing chat without a chat session, unread counts in the tab, badge and
 * notifications, the connection error bar, and the dialogs shown when the session ends elsewhere
 * or the account is removed. Messages are injected through receive, which hands a built message to
 * the chat manager and drains the main looper so listeners update views before any assertion. Rows
 * are read by building a fresh view from each adapter, so checks do not depend on the list having
 * laid out its children.
 */
package com.gardetra.club.coach;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.db.UserInfoDao;
import com.easemob.chatuidemo.db.UserInfoData;
import com.gardetra.AppTest;
import com.gardetra.decode.UserDataManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Chat with a student, the message tab, new messages and the chat connection state. */
public class ChatTest extends AppTest {

    @Before
    public void freshChat() throws Exception {
        // Starts every test with no chat session, so one test's login cannot carry into the next.
        EMChatManager.getInstance().logout();
        // Earlier tests' screens are never stopped: drop the event listeners they left on the static stand-in.
        Field listeners = EMChatManager.class.getDeclaredField("eventListeners");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(EMChatManager.getInstance())).keySet().removeIf(l -> l instanceof Activity);
    }

    @Test
    public void chatWithAStudentFromTheProfileAndFromALesson() throws Exception {
        signIn();
        Activity profile = start(StudentInforActivity.class, new Intent().putExtra("id", "m1"));
        waitFor(() -> text(profile, R.id.text_name).equals("李娜"));
        click(profile, R.id.image_chat);
        Activity chat = next(profile);
        assertEquals("李娜", text(chat, R.id.title_left_text));
        // Sending with an empty box adds no row, so the count stays 0.
        click(chat, R.id.btn_send);
        assertEquals(0, list(chat, R.id.chat_list).getCount());
        type(chat, R.id.edit_message, "明天九点上课");
        click(chat, R.id.btn_send);
        assertEquals("明天九点上课", text(row(list(chat, R.id.chat_list), 0), R.id.text_send));
        // A sent message also clears the input box.
        assertEquals("", text(chat, R.id.edit_message));

        // Reaching the same student from a lesson shows the message sent above, so both routes
        // open one conversation.
        Activity again = next(lessonWith("m1"));
        assertEquals("李娜", text(again, R.id.title_left_text));
        assertEquals(1, list(again, R.id.chat_list).getCount());
    }

    @Test
    public void chatNeedsTheChatLogin() throws Exception {
        signIn();
        // Signed in to the app but not to chat: the lesson screen must show the toast and open
        // nothing.
        EMChatManager.getInstance().logout();
        Activity lesson = lessonWith("m1");
        assertEquals("聊天登录失败，重新登录后才可以聊天", toast());
        assertNull(shadowOf(lesson).getNextStartedActivity());
    }

    @Test
    public void newMessagesShowInTheTabAndTheBadgeUntilRead() throws Exception {
        ActivityController<HomePageActivity> home = signInHome();
        // Stores a display name for m1 so the conversation row can show the name.
        new UserInfoDao(home.get()).saveUserInfo(new UserInfoData("李娜", null, null, "m1"));
        assertEquals(View.INVISIBLE, home.get().findViewById(R.id.unread_msg_number).getVisibility());
        click(home.get(), R.id.three);
        receive("m1", "教练好");
        receive("m1", "明天几点上课");
        // The badge counts both messages, while the notifications number only one.
        assertEquals("2", text(home.get(), R.id.unread_msg_number));
        NotificationManager manager = (NotificationManager) home.get().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        assertEquals(1, notifications.size());
        ListView conversations = (ListView) messageTab(home.get()).findViewById(R.id.list);
        View row = row(conversations, 0);
        assertEquals("李娜 明天几点上课 2", text(row, R.id.text_name) + " "
                + text(row, R.id.text_message) + " " + text(row, R.id.text_unread));

        // Tapping the row opens the chat; the home screen is then stopped, so the next messages
        // arrive with it in the background.
        conversations.performItemClick(row, 0, 0);
        Activity chat = next(home.get());
        home.pause().stop();
        // Clears the earlier notification so the counts below refer only to the next two messages.
        manager.cancelAll();
        receive("m1", "好的");
        // Row 2, because the chat already holds the two earlier messages; a message for the open
        // chat posts no notification, while one from another sender does.
        assertEquals("好的", text(row(list(chat, R.id.chat_list), 2), R.id.text_receive));
        assertEquals(0, notifications.size());
        receive("m2", "教练在吗");
        assertEquals(1, notifications.size());
        chat.finish();
        home.restart().resume();
        // After the chat closes, the badge shows only m2's message, so reading the chat cleared
        // m1's count.
        assertEquals("1", text(home.get(), R.id.unread_msg_number));
    }

    @Test
    public void aLostConnectionShowsTheErrorBarUntilItIsBack() throws Exception {
        Activity home = signIn();
        click(home, R.id.three);
        View tab = messageTab(home);
        EMChatManager.getInstance().notifyDisconnected(-1);
        assertEquals("连接不到聊天服务器", text(tab, R.id.error_text));
        // With no active network the same disconnect code gives the network text instead of the
        // server text.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        EMChatManager.getInstance().notifyDisconnected(-1);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.error_item).getVisibility());
        assertEquals("当前网络不可用，请检查网络设置", text(tab, R.id.error_text));
        // Reconnecting hides the whole bar.
        EMChatManager.getInstance().notifyConnected();
        assertEquals(View.GONE, tab.findViewById(R.id.error_item).getVisibility());
    }

    @Test
    public void loggedInElsewhereOrRemovedSendsTheCoachToTheFilledLogin() throws Exception {
        // Each code gets a fresh sign-in; the test pairs -1014 with the other-device message and
        // the negative button, and -1023 with the removal message and the positive button.
        for (int code : new int[] { -1014, -1023 }) {
            Activity home = signIn();
            EMChatManager.getInstance().notifyDisconnected(code);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(code == -1014 ? "同一账号已在其他设备登录" : "此账号已被移除",
                    shadowOf(dialog).getMessage().toString());
            dialog.getButton(code == -1014 ? DialogInterface.BUTTON_NEGATIVE
                    : DialogInterface.BUTTON_POSITIVE).performClick();
            Activity login = next(home);
            assertEquals(LoginActivity.class, login.getClass());
            // The login screen comes back with the credentials filled in, while the stored user id
            // is emptied.
            assertEquals("13800000000 123456", text(login, R.id.text_user) + " " + text(login, R.id.password));
            assertEquals("", UserDataManager.getUserInstance().getUserId());
        }
    }

    @Test
    public void aConflictOrRemovalSentToTheRunningHomeScreenShowsItsDialog() throws Exception {
        for (String flag : new String[] { "conflict", "account_removed" }) {
            ActivityController<HomePageActivity> home = signInHome();
            // Delivers the flag through onNewIntent to the home screen already running, rather
            // than starting a new one.
            home.newIntent(new Intent().putExtra(flag, true));
            assertEquals(flag.equals("conflict") ? "同一账号已在其他设备登录" : "此账号已被移除",
                    shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        }
    }

    @Test
    public void aDestroyedHomeScreenNoLongerListensToTheConnection() throws Exception {
        Field field = EMChatManager.class.getDeclaredField("connectionListeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(EMChatManager.getInstance());
        ActivityController<HomePageActivity> home = signInHome();
        // Counted after setup, so the screen's own listener is included; destroying it must remove
        // exactly one.
        int listening = listeners.size();
        home.pause().stop().destroy();
        assertEquals(listening - 1, listeners.size());
    }

    /** Signs in as AppTest.signIn does, keeping the home screen's lifecycle in hand. */
    private static ActivityController<HomePageActivity> signInHome() throws Exception {
        Activity login = start(LoginActivity.class);
        type(login, R.id.text_user, "13800000000");
        type(login, R.id.password, "123456");
        click(login, R.id.login);
        // Builds the home screen from the intent the login screen started, keeping the controller
        // to drive pause, stop and restart.
        return Robolectric.buildActivity(HomePageActivity.class, nextIntent(login)).setup();
    }

    /** The lesson screen as the schedule opens it for a past one-to-one lesson, after a chat tap. */
    private static Activity lessonWith(String member) {
        Activity lesson = start(MineStudentCrouseActivity.class, new Intent().putExtra("id", "L1")
                .putExtra("memberid", member).putExtra("username", "李娜").putExtra("time", "09:00")
                .putExtra("longtime", "60").putExtra("flag", false).putExtra("consflag", true));
        // The chat button is tapped at once, so callers see either the chat intent or the toast.
        click(lesson, R.id.image_chat);
        return lesson;
    }

    private static void receive(String from, String text) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        message.addBody(new TextMessageBody(text));
        EMChatManager.getInstance().receiveMessage(message);
        // Idles the main looper so listeners posted there update views and counts before the
        // caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static View messageTab(Activity home) {
        return ((HomePageActivity) home).getSupportFragmentManager().findFragmentByTag("threes").getView();
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    private static View row(ListView list, int position) {
        // Passing null makes the adapter build a new row from current data; the position is the
        // adapter's, with list headers not counted.
        return list.getAdapter().getView(position, null, list);
    }
}
