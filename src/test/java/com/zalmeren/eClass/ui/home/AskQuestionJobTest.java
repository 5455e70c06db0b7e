/*
 * Exercises the question form the live room opens. The @Before step logs in as user 7 and launches
 * the form with liveId 31, and type() fills the title and body. The tests submit through
 * do_question_ask and check the addQuestion parameters, the refusal of blank fields, and the retry
 * state after a server error. They also cover photos: picked images are uploaded to the object
 * store with keys served by oss/getStsToken, and the question is then sent with their addresses in
 * imgurl. Photos reach the screen by answering the picker intent it starts for a result.
 */
package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Asking a question, as the questions tab of the live room opens it (liveId). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AskQuestionJobTest extends AppTest {
    /**
     * The screen under test, launched again before each test so no state carries over between
     * tests.
     */
    private AskQuestionActivity ask;

    @Before
    public void open() {
        loginAs("7", "13800000007", "小林");
        Intent intent = new Intent();
        // liveId is put in as a string, and it comes back as 31 in the request.
        intent.putExtra("liveId", "31");
        ask = launch(AskQuestionActivity.class, intent);
    }

    private void type(String title, String content) {
        ((EditText) ask.findViewById(R.id.question_title)).setText(title);
        ((EditText) ask.findViewById(R.id.question_content)).setText(content);
    }

    @Test
    public void sendsTheQuestionAndReturnsSuccess() throws Exception {
        // The insert route stores each new question in the questions table, keyed by questionId.
        route("question/addQuestion", "{\"table\":\"questions\",\"op\":\"insert\",\"key\":\"questionId\",\"ignore\":[\"access_token\"]}");
        table("questions", "[]");
        type("怎样求导", "复合函数怎样求导？");
        snapshot(ask, "ask-question");
        assertEquals("提交", ((android.widget.TextView) ask.findViewById(R.id.do_question_ask)).getText().toString());
        ask.findViewById(R.id.do_question_ask).performClick();
        JSONObject q = sent("question/addQuestion");
        assertEquals("31", q.getString("liveId"));
        assertEquals("7", q.getString("userId"));
        assertEquals("怎样求导", q.getString("title"));
        assertEquals("复合函数怎样求导？", q.getString("content"));
        // With no photo picked, imgurl is sent as an empty list, [].
        assertEquals("[]", q.getString("imgurl"));
        idleUntil(() -> ShadowToast.showedToast(ask.getString(R.string.question_add_succ)));
        // The finish is checked only after the main looper has run one more second past the
        // success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ask.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
        // The result intent carries success as the string "true", read with getStringExtra.
        assertEquals("true", shadowOf(ask).getResultIntent().getStringExtra("success"));
    }

    @Test
    public void anEmptyTitleOrTextIsRefused() {
        // A title of one space is refused like an empty one, so whitespace-only text counts as
        // empty.
        type(" ", "复合函数怎样求导？");
        ask.findViewById(R.id.do_question_ask).performClick();
        assertEquals(ask.getString(R.string.question_title_empty), ShadowToast.getTextOfLatestToast());
        type("怎样求导", "");
        ask.findViewById(R.id.do_question_ask).performClick();
        assertEquals(ask.getString(R.string.question_content_empty), ShadowToast.getTextOfLatestToast());
        // Neither refusal reaches the server.
        assertNull(lastRequest("question/addQuestion"));
    }

    @Test
    public void aFailedRequestLetsTheUserSendAgain() {
        // no route: the server answers 404
        type("怎样求导", "复合函数怎样求导？");
        ask.findViewById(R.id.do_question_ask).performClick();
        idleUntil(() -> ShadowToast.showedToast(ask.getString(R.string.question_add_failed)));
        // The submit button is enabled again after the failure, so the user can resend.
        assertTrue(ask.findViewById(R.id.do_question_ask).isEnabled());
        assertTrue(!ask.isFinishing());
    }

    @Test
    public void aPhotoGoesToTheObjectStoreAndItsAddressWithTheQuestion() throws Exception {
        route("question/addQuestion", "{\"table\":\"questions\",\"op\":\"insert\",\"key\":\"questionId\",\"ignore\":[\"access_token\"]}");
        table("questions", "[]");
        // the API server hands out the object store's short-lived keys
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        // The credentials expire far in the future, so they stay valid throughout the test.
        table("sts", "[{\"AccessKeyId\":\"k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        java.io.File photo = new java.io.File(app.getFilesDir(), "board.jpg");
        // Three known bytes let the test compare the stored object byte for byte.
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});

        ask.findViewById(R.id.question_img_add).performClick();
        android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.take_picture).performClick();
        // The chooser's take_picture entry starts an activity for a result. Answering it with
        // RESULT_OK and the file's URI hands the photo to the screen.
        Intent pick = shadowOf(ask).getNextStartedActivityForResult().intent;
        shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        // the photo takes the first slot; the other slots stay empty and hidden
        assertTrue(ask.findViewById(R.id.question_image_layout_1).isShown());
        assertTrue(!ask.findViewById(R.id.question_image_layout_2).isShown());
        type("黑板上这题", "第二步怎么来的？");
        ask.findViewById(R.id.do_question_ask).performClick();
        JSONObject q = sent("question/addQuestion");
        String key = null;
        // The upload is found as a PUT request. The bucket prefix zg-source/ is cut off to leave
        // the object key, and if several PUTs were seen the last one wins.
        for (JSONObject r : server.requests()) {
            if ("PUT".equals(r.getString("method"))) key = r.getString("path").substring("zg-source/".length());
        }
        // the photo itself reached the store, in the bucket the code names, under its object key
        assertTrue(key.endsWith(".jpg"));
        assertTrue(java.util.Arrays.equals(new byte[]{1, 2, 3},
                java.nio.file.Files.readAllBytes(new java.io.File(data, "files/zg-source/" + key).toPath())));
        // imgurl is a bracketed list whose last entry ends with the object key.
        assertTrue(q.getString("imgurl").startsWith("[") && q.getString("imgurl").endsWith(key + "]"));
        assertEquals("黑板上这题", q.getString("title"));
    }

    @Test
    public void aCancelledPhotoIsNotSentButThePhotoStillShownIs() throws Exception {
        route("question/addQuestion", "{\"table\":\"questions\",\"op\":\"insert\",\"key\":\"questionId\",\"ignore\":[\"access_token\"]}");
        table("questions", "[]");
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        table("sts", "[{\"AccessKeyId\":\"k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        // Three photos, each a single byte holding its number (1, 2, 3), fill the first three
        // slots in turn.
        for (int n = 1; n <= 3; n++) {
            java.io.File photo = new java.io.File(app.getFilesDir(), "photo" + n + ".jpg");
            java.nio.file.Files.write(photo.toPath(), new byte[]{(byte) n});
            ask.findViewById(R.id.question_img_add).performClick();
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.take_picture).performClick();
            Intent pick = shadowOf(ask).getNextStartedActivityForResult().intent;
            shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        }
        // the first two photos are taken away again; the third one stays in its slot
        ask.findViewById(R.id.question_img_cancel_1).performClick();
        ask.findViewById(R.id.question_img_cancel_2).performClick();
        assertTrue(ask.findViewById(R.id.question_image_layout_3).isShown());
        type("黑板上这题", "第二步怎么来的？");
        ask.findViewById(R.id.do_question_ask).performClick();
        sent("question/addQuestion");
        java.util.List<byte[]> stored = new java.util.ArrayList<>();
        for (JSONObject r : server.requests()) {
            if ("PUT".equals(r.getString("method"))) {
                // Here the full path, bucket included, is used, since the stored file sits under
                // files/ followed by bucket and key.
                stored.add(java.nio.file.Files.readAllBytes(new java.io.File(data, "files/" + r.getString("path")).toPath()));
            }
        }
        // Only one PUT is sent and it holds byte 3, so the two removed photos are not uploaded.
        assertEquals(1, stored.size());
        assertTrue(java.util.Arrays.equals(new byte[]{3}, stored.get(0)));
    }
}
