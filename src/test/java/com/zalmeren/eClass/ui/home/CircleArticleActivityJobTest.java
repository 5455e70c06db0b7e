/*
 * Follows circle articles from the type and article lists into a single article. articles() logs
 * in and serves article types, article pages, single articles and the completion call. Each test
 * launches either the list screen for circle 101 or the article screen directly. Article behaviour
 * depends on the single-article rows: limitTime sets how long reading must last before finish is
 * accepted, sign 1 opens a signature dialog, type 2 and type 4 articles both offer a download, and
 * an id with no row makes the load fail. Completion is judged by whether
 * lecture/completeOneArticle was requested.
 */
package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.view.xListView.XListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Circle articles, as the circle screens open them (circleId), then one article. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleArticleActivityJobTest extends AppTest {

    private void articles() throws Exception {
        loginAs("10001", "13800138000", "林晓雨");
        route("lecture/getCircleArticleType", "{\"table\":\"articleTypes\",\"op\":\"one\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        // Circle 101 has two article types, listed in this order, so row 0 is 护理规范 with id 5.
        table("articleTypes", "[{\"circleId\":101,\"typeList\":[{\"id\":5,\"name\":\"护理规范\"},{\"id\":6,\"name\":\"科室制度\"}]}]");
        route("lecture/getCircleArticle", "{\"table\":\"articlePages\",\"op\":\"one\",\"ignore\":[\"access_token\",\"rows\",\"available\"]}");
        // All articles (asked without a type), then those of type 5.
        table("articlePages", "[{\"circleId\":101,\"index\":1,\"typeId\":null,\"articleList\":[{\"id\":71,\"name\":\"静脉输液规范\",\"viewTime\":0},"
                + "{\"id\":72,\"name\":\"交接班制度\",\"viewTime\":1765000000000}]},"
                + "{\"circleId\":101,\"index\":1,\"typeId\":5,\"articleList\":[{\"id\":71,\"name\":\"静脉输液规范\",\"viewTime\":0}]}]");
        route("lecture/getOneArticle", "{\"table\":\"oneArticles\",\"op\":\"one\",\"ignore\":[\"access_token\",\"circleId\"]}");
        // Article 71 must be read for 3 seconds and has 3 pages. Articles 72 and 74 have no
        // reading time, 73 needs a signature, and 74 is type 4 instead of 2. sourceurl is the file
        // offered for download, and id 79 has no row.
        table("oneArticles", "[{\"artId\":71,\"id\":71,\"name\":\"静脉输液规范\",\"type\":2,\"page\":3,\"publishurl\":\"art/71/doc.png\","
                + "\"sourceurl\":\"art/71/静脉输液规范.pdf\",\"limitTime\":3,\"sign\":0},"
                + "{\"artId\":72,\"id\":72,\"name\":\"交接班制度\",\"type\":2,\"page\":1,\"publishurl\":\"art/72/doc.png\",\"sourceurl\":\"art/72/a.pdf\",\"limitTime\":0,\"sign\":0},"
                + "{\"artId\":73,\"id\":73,\"name\":\"知情同意书\",\"type\":2,\"page\":1,\"publishurl\":\"art/73/doc.png\",\"sourceurl\":\"art/73/a.pdf\",\"limitTime\":0,\"sign\":1},"
                + "{\"artId\":74,\"id\":74,\"name\":\"护理文书模板\",\"type\":4,\"page\":1,\"publishurl\":\"art/74/doc.png\",\"sourceurl\":\"art/74/a.pdf\",\"limitTime\":0,\"sign\":0}]");
        // Completion is recorded as an insert of artId. The tests only check whether this request
        // was made.
        route("lecture/completeOneArticle", "{\"table\":\"completed\",\"op\":\"insert\",\"data\":\"artId\",\"ignore\":[\"access_token\"]}");
    }

    @Test
    public void readsAnArticleToTheEndOfItsTimeAndFinishesIt() throws Exception {
        articles();
        final CircleArticleActivity list = launch(CircleArticleActivity.class, new Intent().putExtra("circleId", 101));
        final ListView types = list.findViewById(R.id.lv_type_name);
        idleUntil(() -> Rows.of(types).contains("科室制度"));
        snapshot(list, "circle-article-types");
        // A type's articles.
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        assertEquals("5", awaitSent("lecture/getCircleArticle", "typeId", "5").getString("typeId"));
        final XListView typed = list.findViewById(R.id.lv_classification_circle_article);
        idleUntil(() -> Rows.of(typed).contains("静脉输液规范"));
        // All articles.
        list.findViewById(R.id.tv_all_article).performClick();
        final XListView all = list.findViewById(R.id.lv_circle_article);
        idleUntil(() -> Rows.of(all).contains("交接班制度"));
        snapshot(list, "circle-article-all");
        // Position 1 is the first article row, 71.
        all.performItemClick(all, 1, 1);
        Intent open = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(OneArticleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(71, open.getIntExtra("artId", 0));

        final OneArticleActivity article = launch(OneArticleActivity.class, open);
        assertEquals("71", sent("lecture/getOneArticle").getString("artId"));
        final XListView pages = article.findViewById(R.id.lv_show_picture);
        // Article 71 has page 3, so the adapter holds three page rows plus the list's header and
        // footer views.
        idleUntil(() -> pages.getAdapter().getCount() == 3 + pages.getHeaderViewsCount() + pages.getFooterViewsCount());
        final TextView finish = article.findViewById(R.id.tv_finish_read);
        // While reading time remains, the label is 完成 followed by a bracketed suffix.
        idleUntil(() -> finish.getText().toString().startsWith("完成("));
        snapshot(article, "one-article");
        // Before the time is up, "finish" does nothing.
        finish.performClick();
        assertNull(lastRequest("lecture/completeOneArticle"));
        // Four seconds passes the 3-second limitTime. After that the label is plain 完成 and a tap
        // is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("完成", finish.getText().toString());
        finish.performClick();
        assertEquals("71", sent("lecture/completeOneArticle").getString("artId"));
        // The label turns to 已完成 once the completion answer is handled.
        idleUntil(() -> "已完成".equals(finish.getText().toString()));
    }

    @Test
    public void eitherTabHidesTheArticlesOfTheTypeShownBefore() throws Exception {
        articles();
        final CircleArticleActivity list = launch(CircleArticleActivity.class, new Intent().putExtra("circleId", 101));
        final ListView types = list.findViewById(R.id.lv_type_name);
        idleUntil(() -> Rows.of(types).contains("护理规范"));
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        final XListView typed = list.findViewById(R.id.lv_classification_circle_article);
        idleUntil(() -> Rows.of(typed).contains("静脉输液规范"));
        list.findViewById(R.id.tv_all_article).performClick();
        // The All tab shows its own list and hides the typed list left over from the type tap.
        assertTrue(list.findViewById(R.id.lv_circle_article).isShown());
        assertFalse(typed.isShown());
    }

    @Test
    public void aReadArticleIsDoneAlreadyAndASignedOneAsksForTheSignature() throws Exception {
        articles();
        final CircleArticleActivity list = launch(CircleArticleActivity.class, new Intent().putExtra("circleId", 101));
        list.findViewById(R.id.tv_all_article).performClick();
        final XListView all = list.findViewById(R.id.lv_circle_article);
        idleUntil(() -> Rows.of(all).contains("交接班制度"));
        // Position 2 is article 72, the row with a nonzero viewTime.
        all.performItemClick(all, 2, 2);
        final OneArticleActivity read = launch(OneArticleActivity.class, shadowOf((Application) app).getNextStartedActivity());
        final TextView done = read.findViewById(R.id.tv_finish_read);
        // Article 72 shows 已完成 on load, and tapping it sends no completion.
        idleUntil(() -> "已完成".equals(done.getText().toString()));
        done.performClick();
        assertNull(lastRequest("lecture/completeOneArticle"));

        final OneArticleActivity signed = launch(OneArticleActivity.class,
                new Intent().putExtra("circleId", 101).putExtra("artId", 73).putExtra("name", "知情同意书"));
        final TextView finish = signed.findViewById(R.id.tv_finish_read);
        // Waiting for the right action bar button gives the article time to load before finish is
        // tapped.
        idleUntil(() -> signed.findViewById(R.id.btn_actionbar_right).getVisibility() == android.view.View.VISIBLE);
        // Article 73 has no reading time but has sign 1, so finish opens a dialog and does not
        // complete the article.
        finish.performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // One more idle lets the dialog settle before its submit and cancel buttons are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertRoom(ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit_sign));
        assertRoom(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel_sign));
        assertNull(lastRequest("lecture/completeOneArticle"));
    }

    @Test
    public void downloadsTheArticleFileAndOpensIt() throws Exception {
        articles();
        // The download is served from files/ plus the article's sourceurl, art/72/a.pdf.
        write("files/art/72/a.pdf", "%PDF-1.4 test");
        final OneArticleActivity article = launch(OneArticleActivity.class,
                new Intent().putExtra("circleId", 101).putExtra("artId", 72).putExtra("name", "交接班制度"));
        idleUntil(() -> article.findViewById(R.id.btn_actionbar_right).getVisibility() == android.view.View.VISIBLE);
        article.findViewById(R.id.btn_actionbar_right).performClick();
        sent("files/art/72/a.pdf");
        idleUntil(() -> article.getString(R.string.download_finish_open).equals(ShadowToast.getTextOfLatestToast()));
        Intent[] view = new Intent[1];
        // The viewer intent is started only after the download finishes, so the one-element array
        // captures it from inside the wait.
        idleUntil(() -> (view[0] = shadowOf((Application) app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
    }

    @Test
    public void backFromTheFullScreenPagesStaysOnTheArticle() throws Exception {
        articles();
        final OneArticleActivity article = launch(OneArticleActivity.class,
                new Intent().putExtra("circleId", 101).putExtra("artId", 72).putExtra("name", "交接班制度"));
        final XListView pages = article.findViewById(R.id.lv_show_picture);
        idleUntil(() -> pages.getAdapter().getCount() == 1 + pages.getHeaderViewsCount() + pages.getFooterViewsCount());
        // Tapping the single page row, position 1, opens the full-screen page view rl_show_info.
        pages.performItemClick(pages, 1, 1);
        assertEquals(android.view.View.VISIBLE, article.findViewById(R.id.rl_show_info).getVisibility());
        // Back first closes the full-screen view, and the activity stays open.
        article.onBackPressed();
        assertEquals(android.view.View.GONE, article.findViewById(R.id.rl_show_info).getVisibility());
        assertFalse(article.isFinishing());
    }

    @Test
    public void finishTappedWhenTheArticleFailedToLoadDoesNothing() throws Exception {
        articles();
        // an article no longer there: its request fails
        final OneArticleActivity article = launch(OneArticleActivity.class,
                new Intent().putExtra("circleId", 101).putExtra("artId", 79).putExtra("name", "已删除的文章"));
        // The failed answer is handled before finish is tapped, so the tap meets the failed state,
        // not a pending load.
        sent("lecture/getOneArticle");
        idleUntilAnswered();
        article.findViewById(R.id.tv_finish_read).performClick();
        assertNull(lastRequest("lecture/completeOneArticle"));
    }

    @Test
    public void downloadsAFileArticleOfType4() throws Exception {
        articles();
        // Type 4 article 74 downloads from its sourceurl, just as the type 2 article does.
        write("files/art/74/a.pdf", "%PDF-1.4 test");
        final OneArticleActivity article = launch(OneArticleActivity.class,
                new Intent().putExtra("circleId", 101).putExtra("artId", 74).putExtra("name", "护理文书模板"));
        idleUntil(() -> article.findViewById(R.id.btn_actionbar_right).getVisibility() == android.view.View.VISIBLE);
        article.findViewById(R.id.btn_actionbar_right).performClick();
        sent("files/art/74/a.pdf");
    }

    private JSONObject awaitSent(final String path, final String key, final String value) {
        // As in the lecture list test, the array lets the lambda keep the params of the last
        // matching request.
        final JSONObject[] found = new JSONObject[1];
        idleUntil(() -> {
            for (JSONObject r : server.requests()) {
                if (path.equals(r.getString("path")) && value.equals(r.getJSONObject("params").getString(key))) {
                    found[0] = r.getJSONObject("params");
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
