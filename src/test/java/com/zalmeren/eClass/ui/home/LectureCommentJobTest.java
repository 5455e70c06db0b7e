package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.util.Md5Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

/** The comments tab of the live room: the comment page's links open the app's comment dialogs. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LectureCommentJobTest extends RoomTest {
    private LiveRoomActivity room;
    private WebView page;

    @Before
    public void openTheCommentsTab() throws Exception {
        loginAs("7", "13800000007", "小林");
        bindable(DownloadSourceService.class);
        route("lecture/joinLiveEX", "{\"table\":\"liveInfo\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        // State 3 in the live info matches the state extra that the intent passes below.
        table("liveInfo", "[{\"liveId\":\"31\",\"teacherExist\":true,\"example\":{\"liveId\":31,\"state\":3,\"userId\":5,"
                + "\"joinFlag\":1,\"praisepoint\":2},\"lectureforLive\":{\"username\":\"王老师\"}}]");
        route("comment/addComment", "{\"table\":\"comments\",\"op\":\"insert\",\"key\":\"id\",\"data\":\"id\",\"ignore\":[\"access_token\"]}");
        route("comment/deleteComment", "{\"table\":\"comments\",\"op\":\"delete\",\"key\":\"id\",\"data\":\"id\"}");
        table("comments", "[{\"id\":\"41\",\"liveId\":\"31\",\"content\":\"讲得好\"}]");
        Intent intent = new Intent();
        intent.putExtra("lectureId", "21");
        intent.putExtra("liveId", "31");
        intent.putExtra("state", 3);
        room = openScreen(LiveRoomActivity.class, intent);
        sent("lecture/joinLiveEX");
        ((ViewPager) room.findViewById(R.id.live_room_view_pager)).setCurrentItem(3);
        // The condition is always true and serves only to let queued work run, so the comment
        // fragment and its WebView exist before they are looked up.
        idleUntil(() -> true);
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (f instanceof LectureCommentFragment) page = f.getView().findViewById(R.id.wv_comment);
        }
        // The page URL carries the live id and user id 7, the id given to loginAs.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("liveId=31&userId=7"));
    }

    /**
     * Calls shouldOverrideUrlLoading directly, so a test sees what the client does with a link
     * without loading any page.
     */
    private void link(String url) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    @Test
    public void addsAGradedComment() throws Exception {
        link("sn://addComment?parentId=0&liveId=31&groupId=0");
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.iv_star_one, R.id.iv_star_two, R.id.iv_star_three, R.id.iv_star_four, R.id.iv_star_five}) assertRoom(dialog.findViewById(id));
        // The fourth star yields grade "4" in the request below.
        dialog.findViewById(R.id.iv_star_four).performClick();
        ((EditText) dialog.findViewById(R.id.et_comment_into)).setText("讲得清楚");
        dialog.findViewById(R.id.tv_sure).performClick();
        JSONObject c = sent("comment/addComment");
        assertEquals("4", c.getString("grade"));
        // The content travels URL-encoded, so it is decoded before the comparison.
        assertEquals("讲得清楚", URLDecoder.decode(c.getString("content"), "UTF-8"));
        assertEquals("31", c.getString("liveId"));
        // verify is the MD5 of the live id, the fixed text, the token string and the path written
        // as comment_addcomment, concatenated in that order.
        assertEquals(Md5Util.toMD5("31ZALMEREN" + "token-7" + "comment_addcomment"), c.getString("verify"));
        idleUntil(() -> ShadowToast.showedToast("评价成功"));
        // Success is also reported back to the page by loading a javascript: URL that calls
        // BackAddComment.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:BackAddComment("));
    }

    @Test
    public void aTopLevelCommentWithAnEmptyParentIsSent() throws Exception {
        // An empty parentId reaches the request as an empty string; it is neither dropped nor
        // replaced by 0.
        link("sn://addComment?parentId=&liveId=31&groupId=0");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment_into)).setText("讲得清楚");
        dialog.findViewById(R.id.tv_sure).performClick();
        JSONObject c = sent("comment/addComment");
        assertEquals("", c.getString("parentId"));
        assertEquals("31", c.getString("liveId"));
    }

    @Test
    public void theCommentDialogWantsAText() {
        link("sn://addComment?parentId=0&liveId=31&groupId=0");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment_into)).setText("  ");
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals("请评价后再提交", ShadowToast.getTextOfLatestToast());
        assertNull(lastRequest("comment/addComment"));
    }

    @Test
    public void ownCommentCanBeDeletedAndMyCommentOpens() {
        // destUser 7 is the logged-in user, so the comment is the user's own and the reply dialog
        // offers deletion.
        link("sn://replyComment?parentId=41&liveId=31&destUser=7&groupId=41&id=41");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_delete_comment).performClick();
        assertEquals("41", sent("comment/deleteComment").getString("id"));

        // The Commentid and liveId query values become the commentId and liveId extras of the
        // started activity.
        link("sn://MyComment?Commentid=41&liveId=31");
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(MyCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("41", next.getStringExtra("commentId"));
        assertEquals("31", next.getStringExtra("liveId"));
    }
}
