package com.zalmeren.eClass.ui.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.learningcircle.LearningTopicsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A circle's forum, as the circle's page opens it, and a new post with a quoted topic. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleForumJobTest extends AppTest {

    @Before
    public void data() throws Exception {
        loginAs("7", "13800000007", "小林");
        // Empties the application's activity list from getActivityJA, so activities from an
        // earlier test are not counted.
        MyApplication.getInstance().getActivityJA().clear();
        route("theme/getThemeList", "{\"table\":\"themes\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        table("themes", "[{\"id\":41,\"circleId\":3,\"title\":\"高考数学冲刺\",\"themeType\":0}]");
        // The groups table is never seeded here, so this route answers with no row.
        route("theme/getCircleThemeGroup", "{\"table\":\"groups\",\"op\":\"one\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        route("trade/getThemeAndLecture", "{\"table\":\"learn\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        table("learn", "[{\"itemId\":41,\"itemType\":2,\"name\":\"高考数学冲刺\",\"circleId\":3,\"exitFlag\":1,\"themeType\":0}]");
        // Answers with only the pay field of the trades row, which is false for item 41.
        route("trade/userIsTrade", "{\"table\":\"trades\",\"op\":\"one\",\"data\":\"pay\",\"ignore\":[\"access_token\"]}");
        table("trades", "[{\"itemId\":41,\"pay\":false}]");
    }

    /**
     * Gives the last URL the WebView loaded, including javascript: calls, which is how every test
     * reads what the native side told the page.
     */
    private static String loaded(Activity a, int id) {
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    @Test
    public void aNewPostQuotesATopicAndTheForumReloads() throws Exception {
        final CircleForumActivity forum = launch(CircleForumActivity.class,
                new Intent().putExtra("circleId", 3).putExtra("circleName", "数学研习圈"));
        String discuss = loaded(forum, R.id.wv_show_forum);
        // The URL carries the circle id, its name and the token of user 7. The message argument
        // prints the actual URL if the check fails.
        assertTrue(discuss, discuss.contains("forum/discuss?blockId=3&blockName=数学研习圈&accessToken=token-7"));
        snapshot(forum, "circle-forum");

        forum.findViewById(R.id.btn_actionbar_right).performClick();
        final PublishForumActivity publish = (PublishForumActivity) startNext(forum);
        assertTrue(loaded(publish, R.id.wv_publish_forum).contains("forum/publish?blockId=3&accessToken=token-7"));
        snapshot(publish, "publish-forum");
        publish.findViewById(R.id.ll_add_quote).performClick();
        // The quote button opens a choice dialog, and picking its topic entry starts the topic
        // picker.
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.tv_forum_choose_theme).performClick();
        final LearningTopicsActivity picker = (LearningTopicsActivity) startNext(publish);
        // The picker is opened in forum-choose mode, so tapping a topic returns it instead of
        // opening it.
        assertTrue(picker.getIntent().getBooleanExtra("isForumChoose", false));
        final GridView grid = picker.findViewById(R.id.gridview_topic);
        idleUntil(() -> rows(grid).contains("高考数学冲刺"));
        // Builds the first cell from the adapter and clicks it directly, so the grid need not be
        // laid out.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ll_item_whole).performClick();
        answer(publish, picker);
        // The chosen topic comes back as a quote call carrying its id 41, its title and "2".
        assertEquals("javascript:add_quote(\"41\",\"高考数学冲刺\",\"2\")", loaded(publish, R.id.wv_publish_forum));

        publish.findViewById(R.id.btn_actionbar_right).performClick();
        // Sending asks the page to submit the post. The page, not the native side, posts it.
        assertEquals("javascript:submit_event()", loaded(publish, R.id.wv_publish_forum));
        // the page tells that the post is published
        WebView page = publish.findViewById(R.id.wv_publish_forum);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sn://superforum_published");
        answer(forum, publish);
        // After the post, the forum shows the same discussion URL it loaded at launch.
        assertEquals(discuss, loaded(forum, R.id.wv_show_forum));
    }

    @Test
    public void aQuotedTopicInAPostOpensAfterTheTradeCheck() throws Exception {
        final CircleForumActivity forum = launch(CircleForumActivity.class,
                new Intent().putExtra("circleId", 3).putExtra("circleName", "数学研习圈"));
        WebView page = forum.findViewById(R.id.wv_show_forum);
        // Opening a quote first asks getThemeAndLecture about item 41 of type 2, then checks
        // through userIsTrade whether it was bought. Only after both answers does the topic screen
        // start, hence the wait.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sn://superforum_openquote?quoteId=41&type=2");
        assertEquals("2", sent("trade/getThemeAndLecture").getString("itemType"));
        assertEquals("41", sent("trade/userIsTrade").getString("itemId"));
        idleUntil(() -> shadowOf(forum).peekNextStartedActivity() != null);
        Intent topic = shadowOf(forum).getNextStartedActivity();
        assertEquals("com.zalmeren.eClass.ui.topic.TopicDetailActivity", topic.getComponent().getClassName());
        assertEquals("41", topic.getStringExtra("topicId"));
    }

    /** One picture of a batch does not go up (it is gone from the phone): the others still go into the page. */
    @Test
    public void aPictureThatFailsLeavesTheOthersInThePage() throws Exception {
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        table("sts", "[{\"AccessKeyId\":\"k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        final PublishForumActivity publish = launch(PublishForumActivity.class, new Intent().putExtra("circleId", 3));
        final WebView page = publish.findViewById(R.id.wv_publish_forum);
        // gone.jpg is never written, so its upload fails while board.jpg exists.
        java.io.File gone = new java.io.File(app.getFilesDir(), "gone.jpg");
        java.io.File photo = new java.io.File(app.getFilesDir(), "board.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        pickPictures(publish, gone, photo);
        // String.valueOf turns a null URL into "null", so polling cannot throw before the page has
        // loaded anything.
        idleUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:addPic("));
        // Only the existing picture is PUT to the store, and the failed one does not stop it
        // reaching the page.
        assertEquals(1, puts().size());
        String picture = puts().get(0);
        // The page receives the object key without its zg-source-forum/ prefix.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains(picture.substring("zg-source-forum/".length())));
    }

    /** A hold on the voice button whose gesture is cancelled (the page takes it over) ends the recording and closes its dialog. */
    @Test
    public void aCancelledHoldClosesTheRecordingDialog() throws Exception {
        final PublishForumActivity publish = launch(PublishForumActivity.class, new Intent().putExtra("circleId", 3));
        View voice = publish.findViewById(R.id.ll_add_video);
        // The arguments of obtain are down time, event time, action, x, y and meta state. Pressing
        // down opens the recording dialog.
        voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        Dialog recording = ShadowDialog.getLatestDialog();
        assertTrue(recording.isShowing());
        // A cancel 10 ms later, in place of a release, must close the dialog too.
        voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertFalse(recording.isShowing());
    }

    /** A post with no text: the page's share link carries an empty content, and the share sheet opens. */
    @Test
    public void aPostWithNoTextOpensTheShareSheet() throws Exception {
        final CircleForumActivity forum = launch(CircleForumActivity.class,
                new Intent().putExtra("circleId", 3).putExtra("circleName", "数学研习圈"));
        WebView page = forum.findViewById(R.id.wv_show_forum);
        // content is empty, yet the share sheet must still open.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sn://superforum_sharebbs?bbsId=12&shareId=34&content="
                + "&firstImg=&headUrl=&time=2024-05-01&posterName=小林&blockName=数学研习圈");
        // The share sheet is a PopupWindow, found through the application's shadow.
        android.widget.PopupWindow share = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share != null && share.isShowing());
    }

    /** Taps "add picture" and hands back FILES as the picture picker does. */
    private static void pickPictures(PublishForumActivity publish, java.io.File... files) {
        publish.findViewById(R.id.ll_add_picture).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        java.util.ArrayList<com.luck.picture.lib.entity.LocalMedia> chosen = new java.util.ArrayList<>();
        for (java.io.File file : files) {
            // Each file becomes an image LocalMedia, and the list comes back under
            // EXTRA_RESULT_SELECTION as the real picker's result would.
            chosen.add(new com.luck.picture.lib.entity.LocalMedia(file.getPath(), null, com.luck.picture.lib.config.PictureMimeType.ofImage()));
        }
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(com.luck.picture.lib.config.PictureConfig.EXTRA_RESULT_SELECTION, chosen));
    }

    /**
     * Collects the paths of the PUT requests in the order the fake server recorded them, so index
     * 0 is the first upload.
     */
    private java.util.List<String> puts() {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (com.alibaba.fastjson.JSONObject r : server.requests()) {
            if ("PUT".equals(r.getString("method"))) out.add(r.getString("path"));
        }
        return out;
    }

    @Test
    public void aPostsPictureAndVoiceGoToTheObjectStoreAndIntoThePage() throws Exception {
        // the API server hands out the object store's short-lived keys
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        table("sts", "[{\"AccessKeyId\":\"k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        final PublishForumActivity publish = launch(PublishForumActivity.class, new Intent().putExtra("circleId", 3));
        final WebView page = publish.findViewById(R.id.wv_publish_forum);

        java.io.File photo = new java.io.File(app.getFilesDir(), "board.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        pickPictures(publish, photo);
        idleUntil(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:addPic("));
        String picture = puts().get(0);
        assertTrue(picture, picture.startsWith("zg-source-forum/") && picture.endsWith(".jpg"));
        // The fake store keeps each object under files/ plus its key in data, and the stored bytes
        // must match the file.
        assertTrue(java.util.Arrays.equals(new byte[]{1, 2, 3},
                java.nio.file.Files.readAllBytes(new java.io.File(data, "files/" + picture).toPath())));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains(picture.substring("zg-source-forum/".length())));

        // hold to record, release to send: the recording goes up with its length in its name
        View voice = publish.findViewById(R.id.ll_add_video);
        voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A release 10 ms after the press makes a recording of 0 seconds, so its name ends in
        // @0@.mp3 and the page call ends with ,0).
        voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        idleUntil(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:save_record_app("));
        // Index 1 is the recording, because the picture's PUT came first.
        String record = puts().get(1);
        assertTrue(record, record.endsWith("@0@.mp3"));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith(",0)"));
    }
}
