/*
 * Drives InterestActivity under Robolectric against routed fake-server tables. Tags come either
 * from the lecture/getALLFavorite list or from a "tags" Serializable extra. Clicks in the grid
 * toggle them, and the sure button posts the chosen ids to lecture/addUsersFavorite. The first
 * test also listens for the INTEREST_CHOOSE broadcast, so it checks that the activity both saves
 * and tells its caller before finishing. The second checks that handed-over tags skip the list
 * request and that an empty choice omits the id list.
 */
package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.InterestTag;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.Serializable;
import java.util.ArrayList;

/** Interest tags: as the discover home's "兴趣" button opens it, and as its prompt does with the tags. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InterestActivityJobTest extends AppTest {

    @Test
    public void savesTheChosenTagsAndTellsTheHome() throws Exception {
        loginAs("10001", "13800138000", "林晓雨");
        route("lecture/getALLFavorite", "{\"table\":\"interestTags\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        // Only the first tag starts chosen, so the expected id list begins with 1.
        table("interestTags", "[{\"id\":1,\"name\":\"内科\",\"isChoose\":true},{\"id\":2,\"name\":\"护理\",\"isChoose\":false},"
                + "{\"id\":3,\"name\":\"儿科\",\"isChoose\":false}]");
        route("lecture/addUsersFavorite", "{\"table\":\"favorites\",\"op\":\"insert\",\"data\":\"classifyIdList\",\"ignore\":[\"access_token\"]}");
        // A one-element array lets the anonymous receiver set a flag that the test reads
        // afterwards; a plain local boolean could not be assigned from inside it.
        final boolean[] told = new boolean[1];
        // Registered before launch, so a broadcast sent while the activity finishes is not missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter(InterestActivity.INTEREST_CHOOSE));
        final InterestActivity activity = launch(InterestActivity.class, new Intent());
        sent("lecture/getALLFavorite");
        final GridView grid = activity.findViewById(R.id.gv_tag);
        // Waits for both the adapter count and the laid-out children, because tag() searches only
        // child views that already exist.
        idleUntil(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3);
        snapshot(activity, "interest");
        // 护理 chosen, then changed back; 儿科 chosen.
        tag(grid, "护理").performClick();
        // The second click on the same tag returns it to unchosen, so id 2 is dropped; the kept
        // ids are 1 (preset) and 3, sent as "1,3".
        tag(grid, "护理").performClick();
        tag(grid, "儿科").performClick();
        activity.findViewById(R.id.tv_sure).performClick();
        assertEquals("1,3", sent("lecture/addUsersFavorite").getString("classifyIdList"));
        idleUntil(() -> activity.isFinishing());
        assertTrue(told[0]);
    }

    @Test
    public void theTagsHandedOverAreShownWithoutAskingAndNothingChosenSendsNoList() throws Exception {
        loginAs("10001", "13800138000", "林晓雨");
        route("lecture/addUsersFavorite", "{\"table\":\"favorites\",\"op\":\"insert\",\"ignore\":[\"access_token\"]}");
        ArrayList<InterestTag> tags = new ArrayList<>(JSON.parseArray(
                "[{\"id\":1,\"name\":\"内科\",\"choose\":false},{\"id\":2,\"name\":\"护理\",\"choose\":false}]", InterestTag.class));
        final InterestActivity activity = launch(InterestActivity.class, new Intent().putExtra("tags", (Serializable) tags));
        final GridView grid = activity.findViewById(R.id.gv_tag);
        idleUntil(() -> grid.getChildCount() == 2);
        activity.findViewById(R.id.tv_sure).performClick();
        // With nothing chosen the request still goes out, but it carries no classifyIdList key.
        assertTrue(!sent("lecture/addUsersFavorite").containsKey("classifyIdList"));
        // No list request at all shows that the extra replaced the server fetch.
        assertEquals(null, lastRequest("lecture/getALLFavorite"));
    }

    /**
     * Finds a tag's button by its text among the grid's current children, and throws
     * AssertionError with the name so a missing tag fails the test clearly.
     */
    private static View tag(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View b = grid.getChildAt(i).findViewById(R.id.btn_tag);
            if (b instanceof TextView && name.equals(((TextView) b).getText().toString())) return b;
        }
        throw new AssertionError("no tag " + name);
    }
}
