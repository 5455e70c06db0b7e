package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * SynchronizePlay turning the pages of the lecturer's live: each page shown goes to the server as
 * the current source and page.
 */
public class SynchronizePlayJobTest extends LecturerRoomTest {

    private List<String> pagesSent() {
        List<String> out = new ArrayList<>();
        for (JSONObject r : server.requests()) {
            if ("lecture/updateDynamicLecture".equals(r.getString("path"))) {
                out.add(r.getJSONObject("params").getString("soureId") + "/" + r.getJSONObject("params").getString("page"));
            }
        }
        return out;
    }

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
        assertEquals("[51/1, 51/2, 52/1, 51/2]", pagesSent().toString());
    }

    @Test
    public void thereIsNoPageBeforeTheFirstNorAfterTheLast() throws Exception {
        LecturerLiveRoomActivity room = openAndStart();
        room.findViewById(R.id.btn_last_page).performClick();
        assertEquals(room.getString(R.string.has_first_page), ShadowToast.getTextOfLatestToast());
        turn(room, R.id.btn_next_page, 2);
        turn(room, R.id.btn_next_page, 3);
        room.findViewById(R.id.btn_next_page).performClick();
        assertEquals(room.getString(R.string.has_last_page), ShadowToast.getTextOfLatestToast());
        assertEquals(3, pagesSent().size());
    }
}
