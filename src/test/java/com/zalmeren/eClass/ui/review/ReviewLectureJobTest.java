/*
 * Robolectric tests of lecture review: ReviewLectureActivity with its pending and reviewed lists,
 * and LiveCheckActivity showing one lecture. data() seeds the list route, lecture 7's details and
 * the checkLecture route; tests either open the list and pick a row through openPending, or launch
 * LiveCheckActivity directly with the extras its callers give. Outcomes are checked through sent
 * requests, toasts, dialogs and the intents the activities start. count() tallies server requests
 * by path, which tests use to wait for list reloads and script downloads.
 */
package com.zalmeren.eClass.ui.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Approving lecture publications, as the "me" page opens it: the pending list, then one lecture to pass or refuse. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReviewLectureJobTest extends AppTest {

    @Before
    public void data() throws Exception {
        loginAs("1001", "13800138000", "管理员");
        route("lecture/findLectureByAdminEX", "{\"table\":\"reviews\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        // Lecture 7 is the pending row the tests open; its circleId 5 is what checkLecture must
        // send. Row 8 is the one the reviewed tab shows.
        table("reviews", "[{\"type\":1,\"id\":7,\"name\":\"一次函数\",\"username\":\"王明\",\"jobname\":\"教师\",\"circleName\":\"数学组\",\"circleId\":5,\"state\":3},"
                + "{\"type\":0,\"id\":8,\"name\":\"已审的讲座\",\"username\":\"赵老师\",\"circleName\":\"数学组\",\"circleId\":5,\"state\":3}]");
        // Returns the lectures row whose id equals the requested lectureId, here 7.
        route("lecture/returnLecture", "{\"table\":\"lectures\",\"op\":\"one\",\"match\":{\"lectureId\":\"id\"},\"ignore\":[\"access_token\",\"circleId\"]}");
        // userId 2002 is not the signed-in 1001, so this is another user's lecture seen by a
        // reviewer; the author tests overwrite it with userId 1001 and state 5.
        table("lectures", "[{\"id\":7,\"name\":\"一次函数\",\"description\":\"图像与性质\",\"userId\":2002,\"username\":\"王明\",\"state\":3,\"liveId\":70}]");
        route("lecture/checkLecture", "{\"table\":\"checks\",\"op\":\"insert\",\"ignore\":[\"access_token\"],\"data\":\"lectureId\"}");
    }

    /**
     * Waits for the list to load; item position 1 is lecture 7's row, as the refusal's lectureId 7
     * confirms.
     */
    private Activity openPending(final ReviewLectureActivity a) {
        idleUntil(() -> shown(a).contains("一次函数"));
        ((ListView) a.findViewById(R.id.xlv_lecture_reviewing)).performItemClick(null, 1, 0);
        return startNext(a);
    }

    /** A refusal needs a reason; it is sent with the reason and the pending list reloads. */
    @Test
    public void refusesWithAReasonAndReloads() throws Exception {
        final ReviewLectureActivity a = launch(ReviewLectureActivity.class, null);
        final Activity check = openPending(a);
        assertEquals(LiveCheckActivity.class, check.getClass());
        idleUntil(() -> shown(check).contains("图像与性质"));
        snapshot(a, "review-lecture");
        snapshot(check, "live-check");
        // Refusing opens a reason dialog; sending with an empty reason only shows a toast.
        check.findViewById(R.id.tv_refuse).performClick();
        Dialog refuse = ShadowDialog.getLatestDialog();
        refuse.findViewById(R.id.tv_send_reason).performClick();
        assertEquals("请填写拒绝理由！", ShadowToast.getTextOfLatestToast());
        ((EditText) refuse.findViewById(R.id.et_refuse_reason)).setText("课件不完整");
        refuse.findViewById(R.id.tv_send_reason).performClick();
        JSONObject p = sent("lecture/checkLecture");
        assertEquals("7", p.getString("lectureId"));
        // Flag 2 marks a refusal, sent with the row's circle and the typed reason.
        assertEquals("2", p.getString("checkFlag"));
        assertEquals("5", p.getString("circleId"));
        assertEquals("课件不完整", p.getString("remark"));
        // The detail screen closes after the request succeeds and toasts success.
        idleUntil(check::isFinishing);
        assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
        // Handing the result back to the list must trigger a new list request.
        int before = count("lecture/findLectureByAdminEX");
        answer(a, check);
        idleUntil(() -> count("lecture/findLectureByAdminEX") > before);
    }

    /** A pending self-study lecture whose details can't be had says so and stays open. */
    @Test
    public void aSelfStudyLectureWhoseDetailsFailStaysOpen() throws Exception {
        // Details fail when their response file is gone; the screen is launched directly as a
        // pending self-study lecture.
        new java.io.File(data, "api/lecture/returnLecture.json").delete();
        bindable(com.zalmeren.eClass.Service.DownloadSourceService.class);
        final LiveCheckActivity check = launch(LiveCheckActivity.class, new android.content.Intent().putExtra("lectureId", 7)
                .putExtra("state", 1).putExtra("type", ReviewLectureActivity.NO_PASS_LECTYR_TYPE).putExtra("circleId", 5));
        // The failure is reported as the net_exception text, and the screen stays open.
        idleUntil(() -> check.getString(R.string.net_exception).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!check.isFinishing());
    }

    /** Passing asks first, then sends flag 1 without a reason. */
    @Test
    public void passesAfterConfirming() throws Exception {
        final ReviewLectureActivity a = launch(ReviewLectureActivity.class, null);
        final Activity check = openPending(a);
        idleUntil(() -> shown(check).contains("图像与性质"));
        check.findViewById(R.id.tv_pass).performClick();
        // Passing needs the confirm dialog's OK; flag 1 is then sent and no remark.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_sure).performClick();
        JSONObject p = sent("lecture/checkLecture");
        assertEquals("1", p.getString("checkFlag"));
        assertEquals(null, p.getString("remark"));
    }

    /**
     * The reviewed tab lists what was decided, and a decided lecture's push is reported read there;
     * it opens for watching again, without a result.
     */
    @Test
    public void reviewedTabOpensForReplay() throws Exception {
        // The read report for a push is recorded so its messageId can be checked.
        route("message/readMessage", "{\"table\":\"readMessages\",\"op\":\"insert\",\"ignore\":[\"access_token\"]}");
        final ReviewLectureActivity a = launch(ReviewLectureActivity.class, null);
        idleUntil(() -> shown(a).contains("一次函数"));
        // the push of the decided lecture, as the push service hands it on: the pending list reloads
        android.os.Message push = new android.os.Message();
        push.what = 0;
        push.obj = "{\"type\":1021,\"messageId\":9101,\"timeSend\":1765200000000,\"fromUserId\":\"2002\","
                + "\"toUserId\":\"1001\",\"content\":\"{\\\"lectureId\\\":8}\"}";
        // the reviewed list's request, sent with the pending one's at the start, may not have reached the server yet
        idleUntilAnswered();
        // The count is taken after all start-up requests are answered, so only the reload can
        // raise it.
        int before = count("lecture/findLectureByAdminEX");
        com.zalmeren.eClass.MyApplication.getHandlerMessafeUtil().sendMessage(push);
        idleUntil(() -> count("lecture/findLectureByAdminEX") > before);
        a.findViewById(R.id.tv_reviewed).performClick();
        idleUntil(() -> shown(a).contains("已审的讲座"));
        // Opening the reviewed tab reports the push's messageId as read.
        assertEquals("9101", sent("message/readMessage").getString("messageIdList"));
        ((ListView) a.findViewById(R.id.xlv_lecture_reviewed)).performItemClick(null, 1, 0);
        android.content.Intent replay = shadowOf(a).getNextStartedActivity();
        assertEquals(LiveCheckActivity.class.getName(), replay.getComponent().getClassName());
        // A decided lecture opens with PASS_LECTURE_TYPE, for watching again.
        assertEquals(ReviewLectureActivity.PASS_LECTURE_TYPE, replay.getIntExtra("type", -1));
        assertEquals(8, replay.getIntExtra("lectureId", 0));
    }

    /** The author's own recorded lecture (state 5, from the lecture list): re-record, edit and status go to their screens. */
    @Test
    public void authorReRecordsEditsAndSeesStatus() throws Exception {
        // userId 1001 matches the signed-in user and state 5 marks a recorded lecture, so the
        // author's buttons show.
        table("lectures", "[{\"id\":7,\"name\":\"一次函数\",\"description\":\"图像与性质\",\"userId\":1001,\"state\":5,\"liveId\":70}]");
        bindable(com.zalmeren.eClass.Service.DownloadSourceService.class);
        final LiveCheckActivity check = launch(LiveCheckActivity.class, new android.content.Intent().putExtra("lectureId", 7)
                .putExtra("circleId", 0).putExtra("type", 1).putExtra("state", 5).putExtra("circleMsg", "数学组"));
        idleUntil(() -> shown(check).contains("图像与性质"));
        check.findViewById(R.id.tv_edit_record).performClick();
        // Re-recording opens the recorder with the lecture's id, name and state.
        android.content.Intent record = shadowOf(check).getNextStartedActivity();
        assertEquals("com.zalmeren.eClass.ui.recording.RecordLectureActivity", record.getComponent().getClassName());
        assertEquals(7, record.getIntExtra("lectureId", 0));
        assertEquals("一次函数", record.getStringExtra("lectureName"));
        assertEquals(5, record.getIntExtra("state", 0));
        check.findViewById(R.id.lv_img_share_right).performClick();
        assertEquals("com.zalmeren.eClass.ui.createlive.CreateLiveActivity", shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        check.findViewById(R.id.rl_check_state).performClick();
        android.content.Intent status = shadowOf(check).getNextStartedActivity();
        assertEquals("com.zalmeren.eClass.ui.createlive.ReviewStatusActivity", status.getComponent().getClassName());
        // The status screen gets the liveId as a string, not an int.
        assertEquals("70", status.getStringExtra("liveId"));
    }

    /**
     * The author's "publish" of a recorded lecture waits for its self-study script: once read, it
     * opens PublishDetailActivity with the lecture; a script naming a courseware the lecture no
     * longer has offers to re-record; a script that can't be fetched says the lecture isn't ready.
     */
    @Test
    public void authorPublishesOnceTheScriptIsRead() throws Exception {
        table("lectures", "[{\"id\":7,\"name\":\"一次函数\",\"description\":\"图像与性质\",\"userId\":1001,\"state\":5,\"liveId\":70,\"coverurl\":\"img/cover.jpg\"}]");
        // The lecture has one courseware, 31, with one page, which script 70 names as "31@1".
        route("source/getLectureSource", "{\"table\":\"sources\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        table("sources", "[{\"lectureId\":7,\"id\":31,\"name\":\"讲义\",\"postfix\":\"pdf\",\"type\":5,\"page\":1,\"sourceurl\":\"src/31/a.pdf\",\"publishurl\":\"pdf/31/1.jpg\",\"order\":1}]");
        route("live/joinSelfstudy", "{\"table\":\"selfstudy\",\"op\":\"one\",\"ignore\":[\"access_token\",\"quizFlag\"]}");
        table("selfstudy", "[{\"liveId\":70,\"volume\":50,\"script\":\"script/70.txt\"}]");
        write("files/script/70.txt", "{\"ver\":\"2.0\",\"script\":[{\"time\":0,\"content\":\"31@1\"}]}");
        // Script 71 names courseware 99, which the lecture doesn't have.
        write("files/script/71.txt", "{\"ver\":\"2.0\",\"script\":[{\"time\":0,\"content\":\"99@1\"}]}");
        bindable(com.zalmeren.eClass.Service.DownloadSourceService.class);

        // With script 70 read, "publish" opens the publish screen with the lecture's id, name,
        // cover and liveId, as publishType 1.
        LiveCheckActivity check = author();
        readScript(check, "files/script/70.txt");
        check.findViewById(R.id.tv_publish_lecture).performClick();
        android.content.Intent publish = shadowOf(check).getNextStartedActivity();
        assertEquals("com.zalmeren.eClass.ui.createlive.PublishDetailActivity", publish.getComponent().getClassName());
        assertEquals(7, publish.getIntExtra("lectureId", 0));
        assertEquals("一次函数", publish.getStringExtra("lecturename"));
        assertEquals("img/cover.jpg", publish.getStringExtra("coverurl"));
        assertEquals("70", publish.getStringExtra("liveId"));
        assertEquals(1, publish.getIntExtra("publishType", 0));

        // With script 71, nothing starts and a dialog offers to re-record.
        table("selfstudy", "[{\"liveId\":70,\"volume\":50,\"script\":\"script/71.txt\"}]");
        check = author();
        readScript(check, "files/script/71.txt");
        check.findViewById(R.id.tv_publish_lecture).performClick();
        assertEquals(null, shadowOf(check).getNextStartedActivity());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该讲座已损坏，是否前往录制界面编辑?"));

        // No file is written for none.txt, so the script fetch fails; the test waits for that
        // request, runs pending tasks, and "publish" then only shows a toast.
        table("selfstudy", "[{\"liveId\":70,\"volume\":50,\"script\":\"script/none.txt\"}]");
        check = author();
        idleUntil(() -> count("files/script/none.txt") == 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        check.findViewById(R.id.tv_publish_lecture).performClick();
        assertEquals(null, shadowOf(check).getNextStartedActivity());
        assertEquals("自主学习相关资源未就绪，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Launches the author's view of lecture 7 with the extras the lecture list passes, and waits
     * until its description shows.
     */
    private LiveCheckActivity author() {
        final LiveCheckActivity check = launch(LiveCheckActivity.class, new android.content.Intent().putExtra("lectureId", 7)
                .putExtra("circleId", 0).putExtra("type", 1).putExtra("state", 5).putExtra("circleMsg", "数学组"));
        idleUntil(() -> shown(check).contains("图像与性质"));
        return check;
    }

    /** Waits for the script's download; the start button shows once it is read. */
    private void readScript(final LiveCheckActivity check, final String path) throws Exception {
        // One request for the script and a visible start button mean the script was fetched and
        // read.
        idleUntil(() -> count(path) == 1
                && check.findViewById(R.id.start_selflearning).getVisibility() == android.view.View.VISIBLE);
    }

    /**
     * Counts server requests whose path matches exactly, API routes and files alike.
     */
    private int count(String path) {
        int n = 0;
        for (JSONObject r : server.requests()) if (path.equals(r.getString("path"))) n++;
        return n;
    }
}
