package com.zalmeren.eClass.ui.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** My forum topics, as the "me" page opens them: the ones I started and the ones I joined. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyForumJobTest extends AppTest {
    private MyForumActivity forum;

    @Before
    public void data() throws Exception {
        loginAs("7", "13800000007", "小林");
        MyApplication.getInstance().getActivityJA().clear();
        route("trade/getThemeAndLecture", "{\"table\":\"learn\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        table("learn", "[{\"itemId\":21,\"itemType\":1,\"name\":\"函数与导数\",\"circleId\":3,\"liveId\":31,\"state\":2,\"goodsId\":501}]");
        route("trade/userIsTrade", "{\"table\":\"trades\",\"op\":\"one\",\"data\":\"pay\",\"ignore\":[\"access_token\"]}");
        // Item 21 is marked as paid.
        table("trades", "[{\"itemId\":21,\"pay\":true}]");
        forum = launch(MyForumActivity.class, null);
    }

    /**
     * Finds a tab's WebView by its fragment's position in the fragment manager's list, so the tabs
     * must be added in this order.
     */
    private WebView page(int tab) {
        Fragment f = forum.getSupportFragmentManager().getFragments().get(tab);
        return f.getView().findViewById(R.id.wv_topic_forum);
    }

    @Test
    public void bothListsOpenAndAQuotedLectureLeadsToItsPayment() throws Exception {
        assertTrue(shadowOf(page(0)).getLastLoadedUrl().endsWith("forum/createdBBS?accessToken=token-7"));
        assertTrue(shadowOf(page(1)).getLastLoadedUrl().endsWith("forum/JoinedBBs?accessToken=token-7"));
        snapshot(forum, "my-forum");
        shadowOf(page(0)).getWebViewClient().shouldOverrideUrlLoading(page(0), "sn://superforum_openquote?quoteId=21&type=1");
        // The trade check sends the quote's circleId 3 from the learn row as typeId.
        assertEquals("3", sent("trade/userIsTrade").getString("typeId"));
        idleUntil(() -> shadowOf(forum).peekNextStartedActivity() != null);
        Intent pay = shadowOf(forum).getNextStartedActivity();
        // With the learn row above, opening the quoted lecture starts the payment screen with that
        // row's liveId 31.
        assertEquals("com.zalmeren.eClass.ui.pay.PayLiveLectureActivity", pay.getComponent().getClassName());
        assertEquals("31", pay.getStringExtra("liveId"));
    }

    /** A topic with no text: the page's share link carries an empty content, and the share sheet opens. */
    @Test
    public void aTopicWithNoTextOpensTheShareSheet() throws Exception {
        shadowOf(page(1)).getWebViewClient().shouldOverrideUrlLoading(page(1), "sn://superforum_sharebbs?bbsId=12&shareId=34&content="
                + "&firstImg=&headUrl=&time=2024-05-01&posterName=小林&blockName=数学研习圈");
        android.widget.PopupWindow share = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share != null && share.isShowing());
    }

    @Test
    public void backClosesAnOpenCommentFirst() throws Exception {
        // Once the page has reported an open comment, the first back press must close it in the
        // page and leave the screen open. Only the second back press finishes the screen.
        shadowOf(page(1)).getWebViewClient().shouldOverrideUrlLoading(page(1), "sn://superforum_showComment");
        forum.findViewById(R.id.lv_img_btn_left).performClick();
        assertEquals("javascript:closeComment()", shadowOf(page(1)).getLastLoadedUrl());
        assertFalse(forum.isFinishing());
        forum.findViewById(R.id.lv_img_btn_left).performClick();
        assertTrue(forum.isFinishing());
    }
}
