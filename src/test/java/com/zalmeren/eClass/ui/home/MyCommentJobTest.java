/*
 * Drives MyCommentActivity as it is opened with commentId and liveId extras, on a logged-in user.
 * One test checks the address the web view loads, then deletes the comment from the action bar and
 * expects a toast and a finishing screen; the other hands the page's web client a reply link and
 * expects a dialog.
 */
package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** My comment, as the comments tab opens it (commentId, liveId). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCommentJobTest extends AppTest {

    @Test
    public void showsMyCommentAndDeletesIt() throws Exception {
        loginAs("7", "13800000007", "小林");
        route("comment/deleteComment", "{\"table\":\"comments\",\"op\":\"delete\",\"key\":\"id\",\"data\":\"id\"}");
        table("comments", "[{\"id\":\"41\",\"liveId\":\"31\",\"content\":\"讲得好\"}]");
        Intent intent = new Intent();
        intent.putExtra("commentId", "41");
        intent.putExtra("liveId", "31");
        final MyCommentActivity mine = launch(MyCommentActivity.class, intent);
        WebView page = mine.findViewById(R.id.wv_comment);
        // The userId in the address is the logged-in user's id, 7, joined to the intent's comment
        // 41 and live 31.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("?CommentId=41&liveId=31&userId=7"));
        snapshot(mine, "my-comment");

        mine.findViewById(R.id.btn_actionbar_right).performClick();
        // The delete request carries the intent's commentId, 41.
        assertEquals("41", sent("comment/deleteComment").getString("id"));
        idleUntil(() -> ShadowToast.showedToast("评论删除成功"));
        assertTrue(mine.isFinishing());
    }

    @Test
    public void aReplyLinkWithAnEmptyValueOpensTheReply() {
        loginAs("7", "13800000007", "小林");
        final MyCommentActivity mine = launch(MyCommentActivity.class, new Intent().putExtra("commentId", "41").putExtra("liveId", "31"));
        WebView page = mine.findViewById(R.id.wv_comment);
        // destUsers is present but empty; that must not stop the reply dialog from opening.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sn://replyComment?parentId=41&liveId=31&destUser=8&groupId=41&destUsers=&id=42");
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
