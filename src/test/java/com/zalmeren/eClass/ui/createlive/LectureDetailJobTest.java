/*
 * Exercises the author's lecture detail opened with a lectureId and flags from the intent. The
 * lecture is fetched through lecture/returnLecture from a seeded lectures table and rendered, and
 * its buttons start the publish, edit, record or live screens according to publishFlag,
 * lectureType and state. Lecture 7 has a courseware and liveId 70, lecture 8 is a recording draft,
 * and lecture 9 has userId 2002, which is not the logged-in 1001, although its creatorId is. Every
 * test waits for loaded text before clicking, because the fetch answers asynchronously.
 */
package com.zalmeren.eClass.ui.createlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The author's lecture detail, as the lecture list and the create screen open it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LectureDetailJobTest extends AppTest {

    @Before
    public void data() throws Exception {
        loginAs("1001", "13800138000", "王老师");
        // The lectureId request parameter is matched against each row's id, and access_token is
        // left out of the match.
        route("lecture/returnLecture", "{\"table\":\"lectures\",\"op\":\"one\",\"match\":{\"lectureId\":\"id\"},\"ignore\":[\"access_token\"]}");
        table("lectures", "[{\"id\":7,\"name\":\"一次函数\",\"description\":\"图像与性质\",\"classifyname\":\"代数\",\"tagname\":\"初中,函数\","
                + "\"userId\":1001,\"creatorId\":1001,\"username\":\"王明\",\"jobname\":\"教师\",\"workname\":\"一中\",\"liveId\":70,\"state\":3,"
                + "\"sourceList\":[{\"id\":31,\"name\":\"一次函数\",\"postfix\":\"pptx\",\"sourceurl\":\"a/b.pptx\"}]},"
                + "{\"id\":8,\"name\":\"录课\",\"userId\":1001,\"creatorId\":1001,\"state\":0,\"sourceList\":[{\"id\":32,\"name\":\"讲义\",\"postfix\":\"pdf\"}]},"
                + "{\"id\":9,\"name\":\"别人主讲\",\"userId\":2002,\"creatorId\":1001,\"state\":3,\"liveId\":90}]");
    }

    /** A new lecture of a phone live: the detail shows it, and "publish" opens the publish screen with it. */
    @Test
    public void showsTheLectureAndPublishes() throws Exception {
        // The circleId, circleMsg, publishFlag 0 and lectureType 1 extras are what the publish
        // screen is later expected to receive.
        final LectureDetailActivity a = launch(LectureDetailActivity.class, new Intent().putExtra("lectureId", 7)
                .putExtra("circleId", 5).putExtra("circleMsg", "数学组").putExtra("publishFlag", 0).putExtra("lectureType", 1));
        // The description only appears once the fetch has answered, so this wait guards all the
        // assertions below.
        idleUntil(() -> shown(a).contains("图像与性质"));
        String shown = shown(a);
        assertTrue(shown.contains("一次函数"));
        assertTrue(shown.contains("代数"));
        assertTrue(shown.contains("王明"));
        assertTrue(shown.contains(a.getString(R.string.publish_live)));
        snapshot(a, "lecture-detail");
        // the courseware row shows below the lecture
        assertRoom(a.findViewById(R.id.lv_lecture_courseware), "一次函数");

        // The publish intent carries liveId as the string "70", although the row holds it as a
        // number, while lectureId, circleId and lectureType stay ints.
        a.findViewById(R.id.tv_publish_or_record).performClick();
        Intent publish = shadowOf(a).getNextStartedActivity();
        assertEquals(PublishDetailActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(7, publish.getIntExtra("lectureId", 0));
        assertEquals("70", publish.getStringExtra("liveId"));
        assertEquals(5, publish.getIntExtra("circleId", 0));
        assertEquals(1, publish.getIntExtra("lectureType", 0));

        // The right-hand icon reopens the lecture in the create screen for editing, keyed by the
        // same lectureId 7.
        a.findViewById(R.id.lv_img_share_right).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(CreateLiveActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(7, edit.getIntExtra("lectureId", 0));
    }

    /** A recorded lecture (type 3) goes to the recorder. */
    @Test
    public void recordedTypeOpensTheRecorder() throws Exception {
        // Lecture 8 with lectureType 3 labels the same button as record_lecture instead of
        // publish.
        final LectureDetailActivity a = launch(LectureDetailActivity.class, new Intent().putExtra("lectureId", 8)
                .putExtra("publishFlag", 0).putExtra("lectureType", 3));
        idleUntil(() -> shown(a).contains(a.getString(R.string.record_lecture)));
        idleUntilAnswered();
        // The record intent carries the lecture's name, which is taken from the fetched row.
        a.findViewById(R.id.tv_publish_or_record).performClick();
        Intent rec = shadowOf(a).getNextStartedActivity();
        assertEquals("com.zalmeren.eClass.ui.recording.RecordLectureActivity", rec.getComponent().getClassName());
        assertEquals("录课", rec.getStringExtra("lectureName"));
    }

    /** A published notice (state 3): its lecturer starts the live; the creator who isn't the lecturer is told so. */
    @Test
    public void startLiveOnlyForTheLecturer() throws Exception {
        // In this flow creatorId comes in as a string extra together with state 3 and publishFlag
        // 1, and tv_live_start is the button used.
        final LectureDetailActivity own = launch(LectureDetailActivity.class, new Intent().putExtra("lectureId", 7)
                .putExtra("state", 3).putExtra("publishFlag", 1).putExtra("creatorId", "1001"));
        idleUntil(() -> shown(own).contains("图像与性质"));
        // Lecture 7's userId equals the logged-in user, so the live room opens with liveId "70".
        own.findViewById(R.id.tv_live_start).performClick();
        Intent live = shadowOf(own).getNextStartedActivity();
        assertEquals("com.zalmeren.eClass.ui.home.LecturerLiveRoomActivity", live.getComponent().getClassName());
        assertEquals("70", live.getStringExtra("liveId"));

        final LectureDetailActivity other = launch(LectureDetailActivity.class, new Intent().putExtra("lectureId", 9)
                .putExtra("state", 3).putExtra("publishFlag", 1).putExtra("creatorId", "1001"));
        idleUntil(() -> shown(other).contains("别人主讲"));
        // Lecture 9's userId 2002 differs from the logged-in 1001, so the click only shows the
        // toast and starts no activity.
        other.findViewById(R.id.tv_live_start).performClick();
        assertEquals("您是该讲座创建者而不是主讲人，无法进行直播！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(other).getNextStartedActivity());
    }

    /** Back from editing the lecture: the attachments shown are those the lecture has now. */
    @Test
    public void showsTheAttachmentsAsEdited() throws Exception {
        // The table holds one attachment, 41, before the detail opens.
        table("lectures", "[{\"id\":7,\"name\":\"一次函数\",\"userId\":1001,\"creatorId\":1001,\"state\":0,"
                + "\"extendSourceList\":[{\"id\":41,\"name\":\"练习一\",\"postfix\":\"pdf\"}]}]");
        // The activity is built through a controller rather than launch so that the test can pause
        // and resume it later.
        org.robolectric.android.controller.ActivityController<LectureDetailActivity> detail = org.robolectric.Robolectric.buildActivity(
                LectureDetailActivity.class, new Intent(app, LectureDetailActivity.class).putExtra("lectureId", 7)
                        .putExtra("publishFlag", 0).putExtra("lectureType", 1)).setup();
        final android.widget.ListView attachments = detail.get().findViewById(R.id.mlv_lecture_enclosure);
        idleUntil(() -> attachments.getAdapter() != null && rows(attachments).contains("练习一"));
        // The table now holds attachment 42 in place of 41, as if the lecture had been edited
        // elsewhere.
        table("lectures", "[{\"id\":7,\"name\":\"一次函数\",\"userId\":1001,\"creatorId\":1001,\"state\":0,"
                + "\"extendSourceList\":[{\"id\":42,\"name\":\"练习二\",\"postfix\":\"pdf\"}]}]");
        // Pausing and resuming must refetch the lecture. The list must then show 42 and drop 41,
        // so the rows are replaced rather than appended.
        detail.pause().resume();
        idleUntil(() -> rows(attachments).contains("练习二"));
        assertTrue(rows(attachments), !rows(attachments).contains("练习一"));
    }
}
