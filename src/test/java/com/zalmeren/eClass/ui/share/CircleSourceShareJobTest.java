package com.zalmeren.eClass.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A circle's shared sources, as the circle's page opens them: by type, searched, in detail, commented. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleSourceShareJobTest extends AppTest {
    /**
     * Two rows of circle 3: id 9 under typeId 1 with full detail fields, and id 10 under typeId 2
     * with only list fields. The content route matches sourceId to id, so the detail page for 9
     * gets the first row.
     */
    private static final String SOURCES = "[{\"id\":9,\"circleId\":3,\"typeId\":1,\"name\":\"函数讲义\",\"postfix\":\"pdf\",\"type\":5,"
            + "\"typeName\":\"课件\",\"userName\":\"王老师\",\"sharTime\":1767225600000,\"visitNum\":12,\"sourceExplain\":\"函数的定义域\",\"tagName\":\"函数,高一\"},"
            + "{\"id\":10,\"circleId\":3,\"typeId\":2,\"name\":\"导数微课\",\"postfix\":\"mp4\",\"type\":2,\"typeName\":\"视频\",\"userName\":\"李老师\"}]";

    @Before
    public void data() throws Exception {
        loginAs("7", "13800000007", "小林");
        route("sourceShar/getSourceType", "{\"table\":\"types\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        table("types", "[{\"circleId\":3,\"id\":1,\"typeName\":\"课件\"},{\"circleId\":3,\"id\":2,\"typeName\":\"视频\"}]");
        route("sourceShar/getSourceShar", "{\"table\":\"sources\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        // The search route ignores "name", so the rows returned do not depend on the query; the
        // tests read the sent name instead.
        route("sourceShar/getSearchSourceShar", "{\"table\":\"sources\",\"op\":\"list\",\"ignore\":[\"access_token\",\"name\"]}");
        route("sourceShar/getSourceContent", "{\"table\":\"sources\",\"op\":\"one\",\"ignore\":[\"access_token\"],\"match\":{\"sourceId\":\"id\"}}");
        table("sources", SOURCES);
        route("sourceShar/updateVisitNum", "{\"table\":\"visits\",\"op\":\"insert\",\"key\":\"n\",\"data\":\"n\",\"ignore\":[\"access_token\"]}");
        route("sourceShar/insertComment", "{\"table\":\"comments\",\"op\":\"insert\",\"key\":\"id\",\"data\":\"id\",\"ignore\":[\"access_token\"]}");
        // The delete route has no ignore list, unlike the others.
        route("sourceShar/deleteComment", "{\"table\":\"comments\",\"op\":\"delete\",\"key\":\"id\",\"data\":\"id\"}");
    }

    private CircleSourceShareActivtity open() {
        // circleId 3 matches the circleId of every seeded type and source.
        return launch(CircleSourceShareActivtity.class, new Intent().putExtra("circleId", 3));
    }

    /**
     * Returns the list of the i-th fragment the support manager holds, or null while that fragment
     * is not added or has no view yet, so the test can poll it with idleUntil. The casts require
     * share to be a FragmentActivity.
     */
    private ListView tab(Activity share, int i) {
        if (((android.support.v4.app.FragmentActivity) share).getSupportFragmentManager().getFragments().size() <= i) return null;
        Fragment f = ((android.support.v4.app.FragmentActivity) share).getSupportFragmentManager().getFragments().get(i);
        return f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lv_sharing_source);
    }

    @Test
    public void aSourceOpensInDetailAndIsCommented() throws Exception {
        final CircleSourceShareActivtity share = open();
        idleUntil(() -> tab(share, 0) != null && rows(tab(share, 0)).contains("函数讲义"));
        // each type's tab asks for its own type
        assertTrue(!rows(tab(share, 0)).contains("导数微课"));
        snapshot(share, "circle-source-share");
        // Position 1 is the row the detail then proves to be source 9 (王老师, 课件).
        tab(share, 0).performItemClick(null, 1, 1);
        final Activity detail = startNext(share);
        assertTrue(detail instanceof ShareSourceDetailActivity);
        // The visit-count call is sent as the detail opens, so the wait covers it as well as the
        // content.
        idleUntil(() -> shown(detail).contains("王老师") && lastRequest("sourceShar/updateVisitNum") != null);
        assertTrue(shown(detail).contains("课件"));
        assertTrue(shown(detail).contains("摘要：函数的定义域"));
        snapshot(detail, "share-source-detail");

        WebView comments = detail.findViewById(R.id.wv_source_comment);
        // The comment page URL carries sourceId 9 and the logged-in userId 7.
        assertTrue(shadowOf(comments).getLastLoadedUrl().endsWith("medu/SourceDiscuss?sourceId=9&userId=7&appId=1"));
        // The URL the page's add link would load is handed to the client; its query fields go into
        // the comment dialog.
        shadowOf(comments).getWebViewClient().shouldOverrideUrlLoading(comments,
                "sn://addComment?parentId=0&sourceId=9&destUser=9&groupId=0");
        Dialog add = ShadowDialog.getLatestDialog();
        // Submitting with no star picked is refused with a toast, before anything is sent.
        add.findViewById(R.id.tv_sure).performClick();
        assertEquals("请评价后再提交", ShadowToast.getTextOfLatestToast());
        // The fourth star gives grade "4" in the request below.
        add.findViewById(R.id.iv_star_four).performClick();
        ((EditText) add.findViewById(R.id.et_comment_into)).setText("讲义很清楚");
        add.findViewById(R.id.tv_sure).performClick();
        JSONObject comment = sent("sourceShar/insertComment");
        assertEquals("4", comment.getString("grade"));
        // the app encodes the text itself before it sends it
        assertEquals("讲义很清楚", java.net.URLDecoder.decode(comment.getString("content"), "UTF-8"));
        assertEquals("9", comment.getString("sourceId"));
        idleUntil(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
        // After success the page is told through a javascript: URL rather than being reloaded.
        assertEquals("javascript:BackAddComment(1)", shadowOf(comments).getLastLoadedUrl());

        // my own comment opens on its own page, where it is deleted
        shadowOf(comments).getWebViewClient().shouldOverrideUrlLoading(comments, "sn://MyComment?Commentid=1&sourceId=9");
        // The MyComment link opens the own-comment screen with Commentid 1 and sourceId 9.
        final Activity mine = startNext(detail);
        assertTrue(mine instanceof MySourceCommentActivity);
        assertTrue(shadowOf((WebView) mine.findViewById(R.id.wv_comment)).getLastLoadedUrl().contains("medu/MySourcediscuss?CommentId=1&sourceId=9&userId=7"));
        mine.findViewById(R.id.btn_actionbar_right).performClick();
        assertEquals("1", sent("sourceShar/deleteComment").getString("id"));
        // Deleting finishes the screen, and the success toast follows.
        idleUntil(mine::isFinishing);
        assertEquals("评论删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentLinksWithAnEmptyValueAreRead() throws Exception {
        final ShareSourceDetailActivity detail = launch(ShareSourceDetailActivity.class, new Intent().putExtra("sourceId", 9));
        WebView comments = detail.findViewById(R.id.wv_source_comment);
        shadowOf(comments).getWebViewClient().shouldOverrideUrlLoading(comments,
                "sn://addComment?parentId=&sourceId=9&destUser=9&groupId=0");
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.iv_star_four).performClick();
        ((EditText) add.findViewById(R.id.et_comment_into)).setText("讲义很清楚");
        add.findViewById(R.id.tv_sure).performClick();
        // An empty parentId in the link is sent as an empty string, not dropped or replaced.
        assertEquals("", sent("sourceShar/insertComment").getString("parentId"));

        final MySourceCommentActivity mine = launch(MySourceCommentActivity.class, new Intent().putExtra("commentId", "1").putExtra("sourceId", "9"));
        WebView page = mine.findViewById(R.id.wv_comment);
        // A reply link whose destUsers is empty still opens the reply dialog.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sn://replyComment?parentId=1&sourceId=9&destUser=8&groupId=1&destUsers=&id=2");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCommentLinkWithoutAQueryIsPassedOver() throws Exception {
        final ShareSourceDetailActivity detail = launch(ShareSourceDetailActivity.class, new Intent().putExtra("sourceId", 9));
        WebView comments = detail.findViewById(R.id.wv_source_comment);
        // Returning true keeps the WebView from loading the URL itself, even though the link has
        // no query to act on.
        assertTrue(shadowOf(comments).getWebViewClient().shouldOverrideUrlLoading(comments, baseUrl + "medu/SourceDiscuss"));
    }

    @Test
    public void theSearchSendsTheTrimmedName() throws Exception {
        final CircleSourceShareActivtity share = open();
        share.findViewById(R.id.ll_actionbar_find_circle).performClick();
        final SearchSourceActivity search = (SearchSourceActivity) startNext(share);
        EditText box = search.findViewById(R.id.et_search_source);
        // The spaces around the name are meant to be trimmed before it is sent.
        box.setText(" 函数 ");
        // With text in the box, tv_cancel starts a search instead of closing.
        search.findViewById(R.id.tv_cancel).performClick();
        assertEquals("函数", sent("sourceShar/getSearchSourceShar").getString("name"));
        final ListView found = search.findViewById(R.id.lv_search_result);
        idleUntil(() -> rows(found).contains("函数讲义"));
        snapshot(search, "search-source");
        // Position 0 of the results is source 9, passed on as the int extra sourceId.
        found.performItemClick(null, 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(9, detail.getIntExtra("sourceId", 0));
        // with an empty box the same button closes the screen without a search
        box.setText("  ");
        search.findViewById(R.id.tv_cancel).performClick();
        assertTrue(search.isFinishing());
        // the sources screen's own loads may still be on their way, so only the searches are looked at
        idleUntilAnswered();
        assertEquals("函数", lastRequest("sourceShar/getSearchSourceShar").getJSONObject("params").getString("name"));
    }
}
