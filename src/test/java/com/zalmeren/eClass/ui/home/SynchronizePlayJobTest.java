/*
 * Drives a lecturer's live room through its page buttons and checks, from the requests the test
 * server records, which source and page the room reports for each page shown. Each test opens the
 * room with openAndStart, which by the counts here has already reported one page, then presses
 * next or previous. The helper turn waits until the number of reported pages reaches an expected
 * total, so each assertion runs after the room's request has arrived. The last test also plants an
 * unplayable video file and waits for the player's error to reach the room's log.
 */
package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.SynchronizePlay;
import com.zalmeren.eClass.util.AppDirsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SynchronizePlay turning the pages of the lecturer's live: each page shown goes to the server as
 * the current source and page.
 */
public class SynchronizePlayJobTest extends LecturerRoomTest {

    /**
     * Walks the recorded requests in order and keeps only page updates, each written as
     * soureId/page. The result is therefore the sequence of pages shown, in the order the room
     * sent them.
     */
    private List<String> pagesSent() {
        List<String> out = new ArrayList<>();
        for (JSONObject r : server.requests()) {
            if ("lecture/updateDynamicLecture".equals(r.getString("path"))) {
                out.add(r.getJSONObject("params").getString("soureId") + "/" + r.getJSONObject("params").getString("page"));
            }
        }
        return out;
    }

    /**
     * The expected total counts every page update so far, including the one sent when the room
     * started. Waiting on that count, rather than idling for a fixed time, makes sure the click's
     * request has landed before the next step. For that reason turn is only used for clicks that
     * do send a page.
     */
    private void turn(LecturerLiveRoomActivity room, int button, int expected) throws Exception {
        room.findViewById(button).performClick();
        idleUntil(() -> pagesSent().size() == expected);
    }

    @Test
    public void turnsThePagesAndReturnsToTheLastPageSeen() throws Exception {
        LecturerLiveRoomActivity room = openAndStart();
        turn(room, R.id.btn_next_page, 2);
        turn(room, R.id.btn_next_page, 3);
        // back from the next courseware: the page last seen of the first one, not its first page
        turn(room, R.id.btn_last_page, 4);
        // Trace: the start reports 51/1, the first next 51/2, the second next moves to source 52
        // at page 1, and previous goes back to 51 at page 2.
        assertEquals("[51/1, 51/2, 52/1, 51/2]", pagesSent().toString());
    }

    @Test
    public void thereIsNoPageBeforeTheFirstNorAfterTheLast() throws Exception {
        LecturerLiveRoomActivity room = openAndStart();
        // No wait is needed here: at the first page the button only raises a toast, and the final
        // count proves it sent nothing.
        room.findViewById(R.id.btn_last_page).performClick();
        assertEquals(room.getString(R.string.has_first_page), ShadowToast.getTextOfLatestToast());
        turn(room, R.id.btn_next_page, 2);
        turn(room, R.id.btn_next_page, 3);
        room.findViewById(R.id.btn_next_page).performClick();
        assertEquals(room.getString(R.string.has_last_page), ShadowToast.getTextOfLatestToast());
        // Three updates: the start and the two turns. The refused presses at either end added
        // none.
        assertEquals(3, pagesSent().size());
    }

    @Test
    public void aVideoThePlayerCannotOpenIsReportedToTheRoom() throws Exception {
        // Sets the room's sources to two paged documents (type 3) followed by a video, id 53, of
        // type 2 with one page.
        table("sources", "[{\"lectureId\":\"21\",\"id\":51,\"type\":3,\"page\":2,\"name\":\"讲义\",\"size\":10,\"sourceurl\":\"src/21/a.pptx\",\"publishurl\":\"src/21/a.png\",\"userId\":5},"
                + "{\"lectureId\":\"21\",\"id\":52,\"type\":3,\"page\":1,\"name\":\"习题\",\"size\":10,\"sourceurl\":\"src/21/b.pdf\",\"publishurl\":\"src/21/b/b.png\",\"userId\":5},"
                + "{\"lectureId\":\"21\",\"id\":53,\"type\":2,\"page\":1,\"name\":\"实验\",\"size\":10,\"sourceurl\":\"src/21/v.mp4\",\"publishurl\":\"src/21/v/v.mp4\",\"userId\":5}]");
        // a copy of the video left empty on the device: the player cannot open it
        File video = new File(AppDirsUtil.getDownloadsDir(), "source/31/53/v.mp4");
        // The directory chain has to exist before the empty file can be created inside it.
        video.getParentFile().mkdirs();
        video.createNewFile();
        LecturerLiveRoomActivity room = openAndStart();
        turn(room, R.id.btn_next_page, 2);
        turn(room, R.id.btn_next_page, 3);
        turn(room, R.id.btn_next_page, 4);
        // The fourth update, at index 3, is the video: 51/1 at the start, then 51/2, 52/1 and
        // 53/1.
        assertEquals("53/1", pagesSent().get(3));
        // the player's error reaches SynchronizePlay, which hands the room its play error
        idleUntil(() -> ShadowLog.getLogsForTag("aaa").stream()
                .anyMatch(log -> ("what:" + SynchronizePlay.MESSAGE_PLAY_ERROR).equals(log.msg)));
    }
}
