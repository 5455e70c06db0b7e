/*
 * Tests the share screen that sends a courseware to circles, through a dialog that first picks a
 * circle, then one of that circle's items loaded from getSourceType. Each chosen pair joins a
 * list, and the share request sends the circles, items and check types as comma-joined lists in
 * the same order. The review screen lists earlier shares and can reopen the share screen with the
 * circles already used, so a pair shared before is refused. A last test covers an empty circle
 * list.
 */
package com.zalmeren.eClass.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.view.OptionPickerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing my courseware to circles, as the cloud courseware list opens it, and the status of its shares. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareOperateJobTest extends AppTest {

    @Before
    public void data() throws Exception {
        loginAs("7", "13800000007", "小林");
        route("sourceShar/getCircleList", "{\"table\":\"myCircles\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        // Circle 3 has checkType 1 and circle 5 has checkType 0; picking them in that order gives
        // checkType "1,0".
        table("myCircles", "[{\"id\":3,\"name\":\"数学研习圈\",\"checkType\":1},{\"id\":5,\"name\":\"高考冲刺圈\",\"checkType\":0}]");
        route("sourceShar/getSourceType", "{\"table\":\"items\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        // Circle 3 has one item (id 1) and circle 5 has two (7 and 8), so picks (0,0) and (1,1)
        // give typeList "1,8".
        table("items", "[{\"circleId\":3,\"id\":1,\"typeName\":\"课件\"},{\"circleId\":5,\"id\":7,\"typeName\":\"真题\"},{\"circleId\":5,\"id\":8,\"typeName\":\"视频\"}]");
        route("sourceShar/insertSourceShar", "{\"table\":\"shares\",\"op\":\"insert\",\"key\":\"n\",\"data\":\"n\",\"ignore\":[\"access_token\"]}");
        route("sourceShar/selectSourceRequest", "{\"table\":\"requests\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        // Source 88 is already shared to circle 3 under type 1, which the review screen shows and
        // the reopened share screen refuses.
        table("requests", "[{\"sourceId\":88,\"circleId\":3,\"typeId\":1,\"learningName\":\"数学研习圈\",\"typeName\":\"课件\",\"checkState\":0}]");
    }

    private static Intent courseware() {
        // coursewareId 88 and coursewareName are what the share request sends as sourceId and
        // sourceName.
        return new Intent().putExtra("coursewareId", 88).putExtra("coursewareName", "函数讲义")
                .putExtra("sourceExplain", "函数的定义域").putExtra("tagName", "函数");
    }

    /** Picks a circle and one of its items in the share dialog, as the user turns the two pickers. */
    private void choose(ShareOperateActivity share, int circle, int item) {
        // Opens the dialog; the circle list must already be loaded, or the picker has nothing to
        // select.
        share.findViewById(R.id.fl_share_learning_circle).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((OptionPickerView) dialog.findViewById(R.id.opv_my_circles)).setmCurrentSelected(circle);
        final int before = server.requests().size();
        dialog.findViewById(R.id.tv_next_item).performClick();
        // The first click loads the chosen circle's items; the wait ends only after that request
        // and once the button label is no longer the next_item text, which shows the dialog has
        // reached the item step.
        idleUntil(() -> server.requests().size() > before
                && !dialog.getContext().getString(R.string.next_item).equals(
                ((android.widget.TextView) dialog.findViewById(R.id.tv_next_item)).getText().toString()));
        ((OptionPickerView) dialog.findViewById(R.id.opv_my_items)).setmCurrentSelected(item);
        // The second click confirms the circle and item pair.
        dialog.findViewById(R.id.tv_next_item).performClick();
    }

    @Test
    public void aSourceIsSharedToTwoCirclesEachInItsOwnColumn() throws Exception {
        final ShareOperateActivity share = launch(ShareOperateActivity.class, courseware());
        idleUntil(() -> lastRequest("sourceShar/getCircleList") != null);
        // The circle list must be answered, not just requested, before the dialog is used.
        idleUntilAnswered();
        share.findViewById(R.id.btn_do_share).performClick();
        // Sharing before any circle is chosen is refused with a toast.
        assertEquals(share.getString(R.string.no_select_circle), ShadowToast.getTextOfLatestToast());
        choose(share, 0, 0);
        // Trace: (0,0) gives circle 3 with item 1; (1,1) gives circle 5 with item 8.
        choose(share, 1, 1);
        ListView chosen = share.findViewById(R.id.mlv_share_learning_circles);
        assertTrue(rows(chosen).contains("高考冲刺圈"));
        snapshot(share, "share-operate");
        share.findViewById(R.id.btn_do_share).performClick();
        JSONObject sent = sent("sourceShar/insertSourceShar");
        assertEquals("88", sent.getString("sourceId"));
        assertEquals("函数讲义", sent.getString("sourceName"));
        assertEquals("3,5", sent.getString("circleList"));
        // each circle keeps the column chosen in it
        assertEquals("1,8", sent.getString("typeList"));
        assertEquals("1,0", sent.getString("checkType"));
        idleUntil(share::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // The result carries isNeedRefresh so the caller can tell that something was shared.
        assertTrue(shadowOf(share).getResultIntent().getBooleanExtra("isNeedRefresh", false));
    }

    @Test
    public void aNamelessShareIsRefused() throws Exception {
        final ShareOperateActivity share = launch(ShareOperateActivity.class, courseware());
        idleUntil(() -> lastRequest("sourceShar/getCircleList") != null);
        idleUntilAnswered();
        // the item step's 上一个 leads back to the circles
        share.findViewById(R.id.fl_share_learning_circle).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // With nothing selected, next still moves the dialog on to the item step.
        dialog.findViewById(R.id.tv_next_item).performClick();
        idleUntil(() -> dialog.findViewById(R.id.tv_last_item).getVisibility() == android.view.View.VISIBLE);
        dialog.findViewById(R.id.tv_last_item).performClick();
        // Going back restores the circle step's two labels.
        assertEquals("[选择圈子, 下一个]", texts(dialog.getWindow().getDecorView()).toString());
        choose(share, 0, 0);
        ((EditText) share.findViewById(R.id.et_share_source_name)).setText("  ");
        share.findViewById(R.id.btn_do_share).performClick();
        assertEquals("请输入资源名称", ShadowToast.getTextOfLatestToast());
        assertNull(lastRequest("sourceShar/insertSourceShar"));
    }

    @Test
    public void theStatusOfMySharesLeadsToSharingAgain() throws Exception {
        final ShareSourceReviewActivity review = launch(ShareSourceReviewActivity.class, courseware());
        final ListView status = review.findViewById(R.id.lv_publish_status);
        idleUntil(() -> rows(status).contains("数学研习圈"));
        snapshot(review, "share-source-review");
        // Tapping the check state opens the share screen with the circles of the listed shares,
        // here "3".
        review.findViewById(R.id.rl_check_state).performClick();
        final ShareOperateActivity again = (ShareOperateActivity) startNext(review);
        assertEquals("3", again.getIntent().getStringArrayListExtra("circleList").get(0));
        idleUntil(() -> lastRequest("sourceShar/getCircleList") != null);
        idleUntilAnswered();
        choose(again, 0, 0);
        // The pair (3,1) matches the seeded request, so it is refused with this toast.
        assertEquals("您的这个资源已经在该学习圈的该栏目分享过", ShadowToast.getTextOfLatestToast());
        // the column it is already shared in is not taken again
        assertEquals("", rows((ListView) again.findViewById(R.id.mlv_share_learning_circles)));
        choose(again, 1, 1);
        again.findViewById(R.id.btn_do_share).performClick();
        // Only circle 5 is sent, since the refused pair never joined the list.
        assertEquals("5", sent("sourceShar/insertSourceShar").getString("circleList"));
        idleUntil(again::isFinishing);
        int before = server.requests().size();
        // Passes the finished share's result back to the review screen, which must then send a new
        // request.
        answer(review, again);
        idleUntil(() -> server.requests().size() > before);
        review.onBackPressed();
        // Going back reports isNeedRefresh to the review screen's own caller.
        assertTrue(shadowOf(review).getResultIntent().getBooleanExtra("isNeedRefresh", false));
    }

    /** With no circle to share to, the share dialog says so each time it opens, and shows no circle picker. */
    @Test
    public void withoutCirclesTheDialogShowsNoPicker() throws Exception {
        // The table is emptied before launch, so the first circle load returns no rows.
        table("myCircles", "[]");
        final ShareOperateActivity share = launch(ShareOperateActivity.class, courseware());
        idleUntil(() -> lastRequest("sourceShar/getCircleList") != null);
        idleUntilAnswered();
        // Opening twice checks that the empty message comes back each time, not only on the first
        // opening.
        for (int open = 0; open < 2; open++) {
            share.findViewById(R.id.fl_share_learning_circle).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.tv_no_circle).getVisibility());
            assertEquals(android.view.View.GONE, dialog.findViewById(R.id.opv_my_circles).getVisibility());
            dialog.dismiss();
        }
    }
}
