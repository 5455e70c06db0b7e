/*
 * Exercises the teacher's lecture list. It is filled from lecture/myLectureEX, and its copy,
 * delete and publish-cancel requests are answered from the same lectures table, so each change
 * shows up when the list reloads. Rows open different screens depending on publishFlag and state.
 * The "+" button offers lecture types, and an empty list also offers a locally saved draft. The
 * @Before setup clears the local draft store and installs the four routes; tests that need more
 * routes, or rows, add them before launching the activity.
 */
package com.zalmeren.eClass.ui.createlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.TeachLecture;
import com.zalmeren.eClass.db.dao.LectureInfoDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The teacher's lecture list ("我要讲课"), as the "me" page opens it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyTeachLectureJobTest extends AppTest {

    /**
     * Clearing LectureInfoDao keeps a draft saved by one test from producing the resume dialog in
     * another.
     */
    @Before
    public void data() throws Exception {
        loginAs("1001", "13800138000", "王老师");
        LectureInfoDao.getInstance().clearAll();
        // The list route leaves access_token, index and rows out of the match, so every page
        // request gets the whole table.
        route("lecture/myLectureEX", "{\"table\":\"lectures\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        // Copy inserts a row with a new id, ignoring the source lectureId; delete removes the row
        // whose lectureId is sent; the return route updates the row with that lectureId.
        route("lecture/copyLecture", "{\"table\":\"lectures\",\"op\":\"insert\",\"key\":\"id\",\"ignore\":[\"access_token\",\"lectureId\"],\"data\":\"id\"}");
        route("lecture/deleteLecture", "{\"table\":\"lectures\",\"op\":\"delete\",\"key\":\"lectureId\",\"ignore\":[\"access_token\"],\"data\":\"id\"}");
        route("lecture/returnLectureRequest", "{\"table\":\"lectures\",\"op\":\"update\",\"key\":\"lectureId\",\"ignore\":[\"access_token\",\"lectureId\"],\"data\":\"id\"}");
    }

    /**
     * Walks one list through the row menu, copy, delete, publishing cancel and the "+" type
     * choice, in an order where each step relies on the reload left by the previous one.
     */
    @Test
    public void listsCopiesDeletesAndCancelsPublishing() throws Exception {
        // Row 0 is published (publishFlag 1) and row 1 is unpublished; later calls address them by
        // these positions.
        table("lectures", "[{\"id\":1,\"lectureId\":1,\"name\":\"函数入门\",\"state\":1,\"publishFlag\":1,\"creatorId\":1001},"
                + "{\"id\":2,\"lectureId\":2,\"name\":\"几何初步\",\"state\":0,\"publishFlag\":0,\"creatorId\":1001}]");
        final MyTeachLectureActivity a = launch(MyTeachLectureActivity.class, null);
        idleUntil(() -> shown(a).contains("几何初步"));
        assertTrue(shown(a).contains("我要讲课"));
        assertTrue(shown(a).contains("函数入门"));
        snapshot(a, "my-teach-lecture");
        // a row's menu: 关闭 has room below the actions
        android.view.ViewGroup list = a.findViewById(R.id.lv_show_lecture);
        // Finds the visible row for 几何初步 and opens its more-actions menu. The main looper is idled
        // so the dialog is laid out before its dismiss button's room is measured.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("几何初步")) list.getChildAt(i).findViewById(R.id.tv_more_action).performClick();
        }
        Dialog menu = ShadowDialog.getLatestDialog();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertRoom(menu.findViewById(R.id.tv_action_dismiss));
        menu.findViewById(R.id.tv_action_dismiss).performClick();
        assertFalse(menu.isShowing());

        // Copying index 1 sends that row's lectureId "2" with the name typed into the dialog. The
        // new row is expected to show after the reload, with the 复制成功 toast.
        a.onCopyClick(1);
        Dialog copy = ShadowDialog.getLatestDialog();
        ((EditText) copy.findViewById(R.id.et_content)).setText("几何初步（二）");
        copy.findViewById(R.id.tv_ok).performClick();
        JSONObject p = sent("lecture/copyLecture");
        assertEquals("2", p.getString("lectureId"));
        assertEquals("几何初步（二）", p.getString("name"));
        idleUntil(() -> shown(a).contains("几何初步（二）"));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // Deleting index 1 sends lectureId "2". The wait looks for "几何初步" followed by a newline,
        // so the copy 几何初步（二）, which stays listed, does not satisfy it.
        a.onDeleteClick(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_sure).performClick();
        assertEquals("2", sent("lecture/deleteLecture").getString("lectureId"));
        idleUntil(() -> !shown(a).contains("几何初步\n"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // Cancelling publishing on index 0, the published 函数入门, sends its lectureId "1" through
        // the return route.
        a.onCancleClick(0);
        assertEquals("1", sent("lecture/returnLectureRequest").getString("lectureId"));
        idleUntil(() -> a.getString(R.string.delete_publish_success).equals(ShadowToast.getTextOfLatestToast()));

        // "+" shows the lecture type dialog, and choosing record opens the create screen with
        // lectureType 3.
        a.findViewById(R.id.tv_add_lecture).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        assertTrue(types.isShowing());
        types.findViewById(R.id.tv_lecture_type_record).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CreateLiveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("lectureType", 0));
    }

    /**
     * "+" and a PC live: a photo from the album becomes the cover (put to the object store as it
     * is, binary), the lecture is created with it and its detail opens.
     */
    @Test
    public void newLectureWithAnAlbumCoverOpensItsDetail() throws Exception {
        // Fills in the logged-in user's name, sfzh and faceState and saves them before the create
        // screen reads the user.
        com.zalmeren.eClass.bean.User user = loginAs("1001", "13800138000", "王老师");
        user.setName("王明");
        user.setSfzh("110101198001010011");
        user.setFaceState(1);
        com.zalmeren.eClass.db.dao.UserDao.getInstance().saveUserLogin(user);
        // The sts table answers the token request with credentials whose expiration lies far
        // ahead, which the cover put to the object store uses.
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        table("sts", "[{\"AccessKeyId\":\"k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        route("lecture/createLecture", "{\"table\":\"lectures\",\"op\":\"insert\",\"key\":\"id\",\"ignore\":[\"access_token\"],\"data\":\"id\"}");
        route("lecture/returnLecture", "{\"table\":\"lectures\",\"op\":\"one\",\"match\":{\"lectureId\":\"id\"},\"ignore\":[\"access_token\"]}");
        table("lectures", "[{\"id\":1,\"lectureId\":1,\"name\":\"函数入门\",\"state\":1,\"publishFlag\":1,\"creatorId\":1001}]");
        final MyTeachLectureActivity a = launch(MyTeachLectureActivity.class, null);
        idleUntil(() -> shown(a).contains("函数入门"));
        a.findViewById(R.id.tv_add_lecture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_lecture_type_pc).performClick();
        // Choosing the PC type on the type dialog starts the create screen, which is taken here so
        // its cover pager can be measured.
        final CreateLiveActivity create = (CreateLiveActivity) startNext(a);
        ((EditText) create.findViewById(R.id.et_lecture_name)).setText("电脑直播课");
        final android.support.v4.view.ViewPager covers = create.findViewById(R.id.vp_lecture_cover);
        // The cover count before the upload; the wait below requires exactly one more cover.
        final int before = covers.getAdapter().getCount();

        create.findViewById(R.id.tv_more_cover).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_album).performClick();
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        java.io.File picked = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/photo.jpg");
        picked.getParentFile().mkdirs();
        java.nio.file.Files.write(picked.toPath(), new byte[]{1});
        shadowOf(create).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        Intent crop = shadowOf(create).getNextStartedActivityForResult().intent;
        android.net.Uri out = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Writes a 320 by 180 JPEG at quality 90 to the crop output, each pixel a random opaque
        // colour. The fixed seed 7 makes the file the same on every run.
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(320, 180, android.graphics.Bitmap.Config.ARGB_8888);
        java.util.Random noise = new java.util.Random(7);
        for (int x = 0; x < 320; x++) for (int y = 0; y < 180; y++) photo.setPixel(x, y, 0xff000000 | noise.nextInt(0x1000000));
        try (java.io.FileOutputStream jpeg = new java.io.FileOutputStream(out.getPath())) {
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        }
        shadowOf(create).receiveResult(crop, android.app.Activity.RESULT_OK, null);
        idleUntil(() -> covers.getAdapter().getCount() == before + 1);
        assertEquals(create.getString(R.string.cover_upload_success), ShadowToast.getTextOfLatestToast());

        while (shadowOf(create).getNextStartedActivity() != null) ; // the picker and the crop (the list is shared)
        // The picker and crop launches were drained above, so the next started activity seen is
        // the one that follows creation.
        create.findViewById(R.id.tv_create_live).performClick();
        JSONObject p = sent("lecture/createLecture");
        assertEquals("电脑直播课", p.getString("name"));
        // The create request carries the typed name and coverTemp "0".
        assertEquals("0", p.getString("coverTemp"));
        idleUntil(() -> shadowOf(create).peekNextStartedActivity() != null);
        // The insert route assigns the next id after the existing row 1, so the detail opens with
        // lectureId 2.
        final LectureDetailActivity detail = (LectureDetailActivity) startNext(create);
        assertEquals(2, detail.getIntent().getIntExtra("lectureId", 0));
        idleUntil(() -> shown(detail).contains("电脑直播课"));
    }

    /** An empty first page offers the lecture types at once; a local draft is offered for resuming. */
    @Test
    public void emptyListOffersTypesAndDraftResumes() throws Exception {
        // An empty table plus a saved draft for user 1001 and a stored type of 2 should raise both
        // the resume dialog and the type dialog at once.
        table("lectures", "[]");
        TeachLecture draft = new TeachLecture();
        draft.setUserId(1001);
        draft.setName("未完成的讲座");
        LectureInfoDao.getInstance().save(draft);
        com.zalmeren.eClass.sp.SPUtils.put("save_lecture_info_type", 2);
        final MyTeachLectureActivity a = launch(MyTeachLectureActivity.class, null);
        idleUntil(() -> a.findViewById(R.id.iv_no_lecture).isShown());
        Dialog resume = null, types = null;
        // The two dialogs are told apart by the buttons they contain, since both are shown
        // together and their order is not fixed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.btn_immediately_renew) != null) resume = d;
            if (d.findViewById(R.id.tv_lecture_type_record) != null) types = d;
        }
        assertTrue(resume.isShowing());
        assertTrue(types.isShowing());

        // Resuming opens the create screen with lectureType 2 read back from the stored
        // preference, and without circleId because the list was launched without one.
        resume.findViewById(R.id.btn_immediately_renew).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CreateLiveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("lectureType", 0));
        assertFalse(next.hasExtra("circleId"));
    }

    /** Opening a row goes by publish flag and state: generating and failed lectures only say so. */
    @Test
    public void openGoesByFlagAndState() throws Exception {
        // State 4 counts as generating and state 7 as failed. The row with state 5 and publishFlag
        // 0 goes to review, and the published row with liveStyle 2 opens the detail.
        table("lectures", "[{\"id\":1,\"name\":\"生成中\",\"state\":4,\"publishFlag\":1},"
                + "{\"id\":2,\"name\":\"失败\",\"state\":7,\"publishFlag\":1},"
                + "{\"id\":3,\"name\":\"待审\",\"state\":5,\"publishFlag\":0},"
                + "{\"id\":4,\"name\":\"已发布\",\"state\":1,\"publishFlag\":1,\"creatorId\":1001,\"liveStyle\":2}]");
        final MyTeachLectureActivity a = launch(MyTeachLectureActivity.class, new Intent().putExtra("circleId", 9));
        idleUntil(() -> shown(a).contains("待审"));
        // The list was launched with circleId 9, and the request sends it as the string "9".
        assertEquals("9", lastRequest("lecture/myLectureEX").getJSONObject("params").getString("circleId"));

        // Rows 0 and 1 only toast and start nothing, which the null check after the second toast
        // confirms.
        a.onOpenClick(0);
        assertEquals("讲座正在生成中", ShadowToast.getTextOfLatestToast());
        a.onOpenClick(1);
        assertEquals(a.getString(R.string.lecture_create_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        a.onOpenClick(2);
        assertEquals("com.zalmeren.eClass.ui.review.LiveCheckActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The detail receives publishFlag 1, liveStyle 2 as lectureType and creatorId as the
        // string "1001".
        a.onOpenClick(3);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(LectureDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("publishFlag", 0));
        assertEquals(2, detail.getIntExtra("lectureType", 0));
        assertEquals("1001", detail.getStringExtra("creatorId"));
    }

    /** The list reloads while the delete question is open: the lecture that the user chose is deleted. */
    @Test
    public void deleteConfirmedAfterAReloadDeletesTheChosenLecture() throws Exception {
        // Three rows, so that after row 0 is deleted the position asked about, 1, holds a
        // different lecture.
        table("lectures", "[{\"id\":1,\"lectureId\":1,\"name\":\"函数入门\",\"state\":0,\"publishFlag\":0},"
                + "{\"id\":2,\"lectureId\":2,\"name\":\"几何初步\",\"state\":0,\"publishFlag\":0},"
                + "{\"id\":3,\"lectureId\":3,\"name\":\"概率统计\",\"state\":0,\"publishFlag\":0}]");
        final MyTeachLectureActivity a = launch(MyTeachLectureActivity.class, null);
        idleUntil(() -> shown(a).contains("概率统计"));
        a.onDeleteClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_sure).performClick();
        // asked about the second row before the first delete's answer reloads the list
        a.onDeleteClick(1);
        Dialog ask = ShadowDialog.getLatestDialog();
        idleUntil(() -> !shown(a).contains("函数入门"));
        // After the reload, row 1 is 概率统计 (id 3). The confirm must still send lectureId "2", the
        // lecture chosen when the question was asked.
        ask.findViewById(R.id.tv_exit_sure).performClick();
        idleUntil(() -> deletes() == 2);
        assertEquals("2", sent("lecture/deleteLecture").getString("lectureId"));
    }

    /**
     * Counts the delete requests recorded so far by their path field, which lets the test wait for
     * the second delete.
     */
    private int deletes() {
        int n = 0;
        for (JSONObject r : server.requests()) if ("lecture/deleteLecture".equals(r.getString("path"))) n++;
        return n;
    }

    /** A failed list request says the network failed. */
    @Test
    public void failedListSaysNetworkError() throws Exception {
        // With the list's canned answer file removed, the request fails and the activity must show
        // the net_exception toast.
        new java.io.File(data, "api/lecture/myLectureEX.json").delete();
        final MyTeachLectureActivity a = launch(MyTeachLectureActivity.class, null);
        idleUntil(() -> a.getString(R.string.net_exception).equals(ShadowToast.getTextOfLatestToast()));
    }
}
