/*
 * Covers the space tab that HomePageActivity shows under the fragment tag "fours": the coach
 * header, the diary feed and its paging, deleting, publishing with camera or album photos, and
 * replying. Media is registered under MediaStore.AUTHORITY before each test and serves album rows
 * from its static photos array. Server data is changed either through HomePageTest.coach or by
 * post, which sends forms over HTTP with a token of its own. giveBack delivers the results of
 * closed screens, and Bimp's static fields show the photos picked for publishing.
 */
package com.gardetra.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardetra.AppTest;
import com.gardetra.club.coach.BigImageActivity;
import com.gardetra.club.coach.PublishDiaryActivity;
import com.gardetra.club.coach.R;
import com.gardetra.common.utils.MyImageViewRect;
import com.tellerel.utils.AlbumActivity;
import com.tellerel.utils.Bimp;
import com.tellerel.utils.PhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;

import me.maxwin.view.SpaceXListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.gardetra.club.coach.HomePageTest.coach;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The space tab: the coach's header and diaries, paging, publishing with photos, deleting and
 * replying.
 */
public class SpaceTest extends AppTest {

    /**
     * Set by openSpace; the helpers below reach the feed through space.
     */
    private Activity home;
    private SpaceListFragment space;

    /** The device's media store: the album's photos, and the scan a file handed to the camera goes through. */
    public static class Media extends ContentProvider {
        /**
         * Static so a test can choose the album before the provider is queried; it is reset to
         * empty before each test.
         */
        static String[] photos = {};

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor takes the caller's column names, and each row fills three of them with
            // the index, the path and "DCIM". A query asking for a different number of columns
            // makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < photos.length; i++) {
                cursor.addRow(new Object[]{i, photos[i], "DCIM"});
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // Returns a file URI of the path under Intent.EXTRA_STREAM, whatever method name is
            // asked for.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void media() {
        Media.photos = new String[0];
        // Registered after the reset, so each test starts with an empty album unless it fills
        // photos itself.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** Signs in and opens the space tab, waiting for the feed to hold that many diaries. */
    private void openSpace(int diaries) throws Exception {
        home = signIn();
        click(home, R.id.four);
        space = (SpaceListFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("fours");
        awaitFeed(diaries);
    }

    private void awaitFeed(int diaries) throws Exception {
        // The size alone is not enough: the wait also requires isLoading to be false.
        waitFor(() -> !space.isLoading && space.listCommonDataInfo.size() == diaries);
    }

    private ListView list() {
        return (ListView) space.getView().findViewById(R.id.listview);
    }

    private View row(int i) {
        // Unwrapping the header adapter makes index 0 the first feed row rather than the list
        // header.
        return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter().getView(i, null, list());
    }

    /** The "1/N" label drawn on a diary's first picture, once the picture has loaded. */
    private String pictureLabel(int i) throws Exception {
        // The row is built first so that mapMyImageViewRect holds the picture view for index i.
        row(i);
        Field text = MyImageViewRect.class.getDeclaredField("textString");
        text.setAccessible(true);
        // "1/8" is the label before the picture loads, so the wait ends when the label changes.
        waitFor(() -> !"1/8".equals(text.get(space.mapMyImageViewRect.get(i))));
        return (String) text.get(space.mapMyImageViewRect.get(i));
    }

    /** Hands a closed screen's result to the screen that opened it, as Android does. */
    private static void giveBack(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** A small photo file, as the camera or the album would leave it. */
    private static String photo(String path) throws Exception {
        // Creates any missing parent folders, then writes a 40 by 30 JPEG at quality 90 and
        // returns the same path.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    /** Posts a form straight to the server as the coach's other device would. */
    private static String post(String path, String form) throws Exception {
        // Each call first fetches a fresh token for account c1, then sends the form with it.
        String token = new JSONObject(send("/oauth/token", "account=c1", "")).getString("access_token");
        return send(path, form, token);
    }

    private static String send(String path, String form, String token) throws Exception {
        // The base URL comes from the gardetra.server system property. setDoOutput makes the
        // request a POST, and the whole reply is read as UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("gardetra.server") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", token);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void spaceTabShowsTheHeaderAndTheDiaries() throws Exception {
        openSpace(3);
        SpaceXListView header = (SpaceXListView) list();
        waitFor(() -> !header.text_age.getText().toString().isEmpty());
        // The expected age is worked out from the birth date at run time, so it holds on any day.
        // Period.between counts whole years only.
        int age = Period.between(LocalDate.of(1990, 3, 15), LocalDate.now()).getYears();
        assertEquals("张伟 阿伟 " + age + "岁", header.text_name.getText() + " " + header.text_coach_type.getText() + " " + header.text_age.getText());
        // 4.5 stars: four full, the fifth half.
        assertEquals(R.drawable.big_full_star, shadowOf(((ImageView) header.layout_star.getChildAt(3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.big_ban_star, shadowOf(((ImageView) header.layout_star.getChildAt(4)).getDrawable()).getCreatedFromResId());
        View first = row(0);
        assertEquals("今天带学员完成了第一次大重量硬拉，进步很大！", text(first, R.id.text_contexts));
        // Only the clock part is fixed; the date part may be any day.
        assertTrue(text(first, R.id.text_time).matches("\\d{4}-\\d\\d-\\d\\d 20:15:00"));
        // The like count and the comment count are checked in one string.
        assertEquals("3 查看全部评论(2)", text(first, R.id.text_good) + " " + text(first, R.id.look_evalucation_button));
        assertEquals("1/2", pictureLabel(0));
        space.mapMyImageViewRect.get(0).performClick();
        Activity big = next(home);
        assertEquals(BigImageActivity.class, big.getClass());
        // The big image screen gets both of the diary's pictures in its list extra.
        assertEquals(2, ((List<?>) big.getIntent().getSerializableExtra("list")).size());
    }

    @Test
    public void loadMoreStopsAtAShortPageAndAFailedLoadSaysSo() throws Exception {
        for (int i = 0; i < 8; i++) {
            // Eight extra diaries on top of the three seeded ones make eleven, and the first page
            // shows ten.
            post("/coach/dynamicinfo/append", "coach=c1&content=diary" + i);
        }
        openSpace(10);
        ListView list = list();
        // The last adapter item is the load-more footer, and its first child is the text to tap.
        TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        awaitFeed(11);
        // The second page brings one diary, fewer than a full page of ten, so the footer hides.
        assertEquals(View.GONE, more.getVisibility());
        server.stop();
        // With the server stopped, the refresh fails and shows the failure toast.
        space.onRefresh();
        waitFor(() -> "获取动态数据失败".equals(toast()));
    }

    @Test
    public void deletingADiaryAsksThenReloadsWithoutIt() throws Exception {
        openSpace(3);
        row(0).findViewById(R.id.imageview_cancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("你确定要删除吗？", text(dialog.getWindow().getDecorView(), R.id.dialog_message));
        // Confirming sends the delete, and the feed reloads with two diaries, the second seeded
        // one now first.
        dialog.findViewById(R.id.sure_text).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        awaitFeed(2);
        assertEquals("周末瑜伽团课名额还有几个，欢迎报名。", text(row(0), R.id.text_contexts));
    }

    @Test
    public void anEmptyFeedPublishesTextAndACameraPhoto() throws Exception {
        for (String id : new String[]{"p1", "p2", "p3"}) {
            // Removing the three seeded diaries through the server leaves the feed empty.
            post("/coach/dynamicinfo/remove", "coach=c1&id=" + id);
        }
        openSpace(0);
        // With no diaries, row 0 is the publish row, with its top layout visible.
        View publisher = row(0);
        assertEquals(View.VISIBLE, publisher.findViewById(R.id.layout_top).getVisibility());
        publisher.findViewById(R.id.publish).performClick();
        // Empty text is refused with a toast.
        assertEquals("不能发表空内容", toast());

        AdapterView<?> grid = (AdapterView<?>) publisher.findViewById(R.id.noScrollgridview);
        // Grid position 0 opens the photo source dialog. Its camera entry starts an intent whose
        // EXTRA_OUTPUT names the file to write.
        grid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.select_from_photo).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        photo(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A JPEG is written where the camera was told to save, and RESULT_OK comes back with null
        // data; Bimp.max reaching 1 shows the photo was taken up.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> Bimp.max == 1);

        ((TextView) publisher.findViewById(R.id.edit_content)).setText("新的训练日记");
        publisher.findViewById(R.id.publish).performClick();
        waitFor(() -> "空间状态已生成".equals(toast()));
        awaitFeed(1);
        // Publishing empties the list of picked photos.
        assertEquals(0, Bimp.drr.size());
        assertEquals("新的训练日记", text(row(0), R.id.text_contexts));
        assertEquals("1/1", pictureLabel(0));
    }

    @Test
    public void aCoachWithoutDiariesOrRatingGetsEmptyStarsAndAListThatSettles() throws Exception {
        for (String id : new String[]{"p1", "p2", "p3"}) {
            post("/coach/dynamicinfo/remove", "coach=c1&id=" + id);
        }
        coach(server).put("evaluation", "暂无");
        openSpace(0);
        SpaceXListView header = (SpaceXListView) list();
        waitFor(() -> !header.text_age.getText().toString().isEmpty());
        assertEquals(R.drawable.big_null_star, shadowOf(((ImageView) header.layout_star.getChildAt(0)).getDrawable()).getCreatedFromResId());
        boolean[] changed = {false};
        ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The flag lives in an array because the anonymous class cannot assign a captured
                // local.
                changed[0] = true;
            }
        });
        // Binding row 0 alone must not notify the adapter's observers.
        row(0);
        assertFalse("binding the publish row announces a change and lays the list out again", changed[0]);
    }

    @Test
    public void publishDiaryScreenPostsAlbumPhotosKeptAfterThePreview() throws Exception {
        String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/DCIM/";
        // Two album photos are written under the app cache's DCIM folder and served through Media.
        Media.photos = new String[]{photo(dir + "a.jpg"), photo(dir + "b.jpg")};
        openSpace(3);
        space.getView().findViewById(R.id.right_image).performClick();
        Activity publish = next(home);
        assertEquals(PublishDiaryActivity.class, publish.getClass());

        AdapterView<?> grid = (AdapterView<?>) publish.findViewById(R.id.noScrollgridview);
        // Position 0 opens the source dialog again, this time choosing the album screen.
        grid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.select_from_album).performClick();
        Activity album = next(publish);
        assertEquals(AlbumActivity.class, album.getClass());
        AdapterView<?> albums = (AdapterView<?>) album.findViewById(R.id.album_grid);
        albums.performItemClick(null, 0, 0);
        albums.performItemClick(null, 0, 0);
        // Photo 0 is tapped twice and photo 1 once. Confirming and handing the result back must
        // leave Bimp.max at 2.
        albums.performItemClick(null, 1, 0);
        click(album, R.id.title_right_text);
        giveBack(album, publish);
        waitFor(() -> Bimp.max == 2);

        // Grid item 1 opens the preview screen, and its title action leaves one photo in Bimp.drr.
        grid.performItemClick(null, 1, 1);
        Activity preview = next(publish);
        assertEquals(PhotoActivity.class, preview.getClass());
        click(preview, R.id.title_right_text);
        giveBack(preview, publish);
        assertEquals(1, Bimp.drr.size());

        type(publish, R.id.edit_content, "相册里的照片");
        click(publish, R.id.title_right_text);
        waitFor(() -> "空间状态已生成".equals(toast()));
        // Once the publish screen's result reaches home, the feed reloads with four diaries, the
        // new one first.
        giveBack(publish, home);
        awaitFeed(4);
        assertEquals("相册里的照片", text(row(0), R.id.text_contexts));
        assertEquals("1/1", pictureLabel(0));
    }

    @Test
    public void replyingToADiaryAndToACommentCountsTheNewComments() throws Exception {
        openSpace(3);
        row(0).findViewById(R.id.text_reply).performClick();
        Activity reply = next(home);
        // The publish button stays disabled until text is typed.
        assertFalse(reply.findViewById(R.id.text_publish).isEnabled());
        type(reply, R.id.edit_context, "谢谢大家");
        click(reply, R.id.text_publish);
        waitFor(() -> "回复成功".equals(toast()));
        giveBack(reply, home);
        awaitFeed(3);
        // After the reload, the comment count goes from two to three.
        assertEquals("查看全部评论(3)", text(row(0), R.id.look_evalucation_button));

        row(0).findViewById(R.id.look_evalucation_button).performClick();
        Activity comments = next(home);
        ListView list = (ListView) comments.findViewById(R.id.xlistview);
        // Replying to the comment at position 1 sets a hint naming its author. The new comment,
        // shown at position 4, is prefixed with that hint.
        list.getAdapter().getView(1, null, list).findViewById(R.id.text_reply).performClick();
        assertEquals("回复 李娜:", ((TextView) comments.findViewById(R.id.edit_context)).getHint().toString());
        type(comments, R.id.edit_context, "下次加重");
        click(comments, R.id.text_publish);
        waitFor(() -> "回复成功".equals(toast()));
        assertEquals("回复 李娜:下次加重", text(list.getAdapter().getView(4, null, list), R.id.text_context));
        // Back is pressed through onKeyDown so the comments screen sets its result before giveBack
        // passes it to home.
        comments.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        giveBack(comments, home);
        awaitFeed(3);
        assertEquals("查看全部评论(4)", text(row(0), R.id.look_evalucation_button));
    }
}
