/*
 * Drives the circle lecture list screen against a scripted server. open() logs in, fills the
 * lecture and trade tables, and launches the screen for circle 101 with hideCircle and isInvalid
 * set. Each test reads back the parameters the screen sent, waits on the main looper until the
 * expected rows appear, and taps rows or popup entries to check the next request or the next
 * screen started. awaitSent, latestPopup and clickRow serve the filter and category tests.
 * awaitSent scans every request recorded so far, so it also finds requests sent before it was
 * called.
 */
package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.view.xListView.XListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Lecture list of a circle, as the circle's detail screen opens it (circleId, hideCircle, isInvalid). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AllLectureAcitivityJobTest extends AppTest {

    /**
     * The first test reads the first page request right after launch, so every route the screen
     * uses on start must be set before launching. The trade route is only used later, on a row
     * tap.
     */
    private AllLectureAcitivity open() throws Exception {
        loginAs("10001", "13800138000", "林晓雨");
        route("lecture/getLectureListEX", "{\"table\":\"lectureLists\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        StringBuilder all = new StringBuilder();
        // Builds twelve lectures. For i = 1 the row is id 501, liveId 601, goodsId 901 and state
        // 2, the only row with that state. For i = 2 to 12 the ids run 502 to 512 with state 1.
        for (int i = 1; i <= 12; i++) {
            if (i > 1) all.append(',');
            all.append("{\"id\":").append(500 + i).append(",\"liveId\":").append(600 + i)
                    .append(",\"name\":\"内科讲座").append(i).append("\",\"state\":").append(i == 1 ? 2 : 1)
                    .append(",\"userId\":20001,\"goodsId\":").append(900 + i).append('}');
        }
        // The three rows differ only in live and classifyId. The default request (live 0,
        // classifyId 0) gets the twelve lectures, the self-study filter (live 2) gets lecture 502,
        // and category 33 gets lecture 503.
        table("lectureLists", "[{\"circleId\":101,\"live\":0,\"classifyId\":0,\"lectureList\":[" + all + "]},"
                + "{\"circleId\":101,\"live\":2,\"classifyId\":0,\"lectureList\":[{\"id\":502,\"liveId\":602,\"name\":\"自学：心电图\",\"state\":1,\"userId\":20001}]},"
                + "{\"circleId\":101,\"live\":0,\"classifyId\":33,\"lectureList\":[{\"id\":503,\"liveId\":603,\"name\":\"儿科：发热\",\"state\":1,\"userId\":20001}]}]");
        route("trade/userIsTrade", "{\"table\":\"trades\",\"op\":\"one\",\"data\":\"needPay\",\"ignore\":[\"access_token\"]}");
        // Lecture 501 still needs paying and 502 does not, which decides whether a tap leads to
        // the pay screen or straight into the lecture.
        table("trades", "[{\"itemId\":\"501\",\"needPay\":true},{\"itemId\":\"502\",\"needPay\":false}]");
        return launch(AllLectureAcitivity.class, new Intent().putExtra("circleId", 101)
                .putExtra("hideCircle", true).putExtra("isInvalid", true));
    }

    @Test
    public void listsTheCircleLecturesAndATapOpensThePayScreen() throws Exception {
        final AllLectureAcitivity activity = open();
        JSONObject params = sent("lecture/getLectureListEX");
        assertEquals("101", params.getString("circleId"));
        assertEquals("0", params.getString("live"));
        assertEquals("50", params.getString("rows"));
        final XListView list = activity.findViewById(R.id.lv_show_lecture);
        // Waiting for the last name, 内科讲座12, ensures all twelve rows are bound before the snapshot
        // and the footer check.
        idleUntil(() -> Rows.of(list).contains("内科讲座12"));
        snapshot(activity, "all-lecture");
        assertTrue(shown(activity).contains(activity.getString(R.string.circle_lectures)));
        // 12 rows of the 50 asked for: the last page.
        assertTrue(Rows.of(list).contains(activity.getString(R.string.xlistview_footer_no_data)));

        // A live lecture not bought yet: its trade check leads to the pay screen.
        list.performItemClick(list, 1, 1);
        // Position 1 maps to lecture 501, the first data row, which the trades table marks as
        // needing payment. The pay screen then gets that row's goodsId, 901.
        JSONObject trade = sent("trade/userIsTrade");
        assertEquals("501", trade.getString("itemId"));
        assertEquals("3", trade.getString("type"));
        Intent pay = nextStarted("com.zalmeren.eClass.ui.pay.PayLiveLectureActivity");
        assertEquals(901L, pay.getLongExtra("goodsId", 0));
    }

    @Test
    public void filtersBySelfStudyAndCategoryAndKeepsUnfinishedApartFromBestRated() throws Exception {
        final AllLectureAcitivity activity = open();
        final XListView list = activity.findViewById(R.id.lv_show_lecture);
        idleUntil(() -> Rows.of(list).contains("内科讲座1"));

        // Filter: self-study only.
        activity.findViewById(R.id.ll_lecture_screen).performClick();
        // Row 2 of the screen popup is the self-study entry, as the live=2 request it causes
        // shows.
        clickRow(latestPopup().getContentView().findViewById(R.id.popwin_screen_list_lv), 2);
        awaitSent("lecture/getLectureListEX", "live", "2");
        // Both checks are needed. The new row must appear and the twelve default lectures must be
        // gone, so the list was replaced rather than appended to.
        idleUntil(() -> Rows.of(list).contains("自学：心电图") && !Rows.of(list).contains("内科讲座1"));
        assertTrue(shown(activity).contains("自主学习"));

        // A self-study lecture already bought opens straight away.
        list.performItemClick(list, 1, 1);
        // Position 1 now maps to lecture 502, which the trades table marks as not needing payment.
        Intent self = nextStarted(SelfLearningActivity.class.getName());
        assertEquals("502", self.getStringExtra("lectureId"));

        // Only unfinished: sent as onlyUnpass=1; then "best rated" is refused with its message.
        activity.findViewById(R.id.tv_only_unpass).performClick();
        awaitSent("lecture/getLectureListEX", "onlyUnpass", "1");
        // Counting all requests before the refused sort proves the refusal sends nothing at all,
        // not just no list request.
        int before = server.requests().size();
        activity.findViewById(R.id.ll_lecture_sort).performClick();
        clickRow(latestPopup().getContentView().findViewById(R.id.popwin_supplier_list_lv), 3);
        assertEquals("最受好评不可仅显示未完成讲座!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requests().size());
        // Turned off again, "newest" is sent as order 1 without onlyUnpass.
        activity.findViewById(R.id.tv_only_unpass).performClick();
        activity.findViewById(R.id.ll_lecture_sort).performClick();
        // Row 1 of the sort popup is the newest order. Once onlyUnpass is turned off the request
        // must not carry it at all, so getString gives null.
        clickRow(latestPopup().getContentView().findViewById(R.id.popwin_supplier_list_lv), 1);
        assertNull(awaitSent("lecture/getLectureListEX", "order", "1").getString("onlyUnpass"));
    }

    @Test
    public void aCategoryPickedInTheTwoLevelMenuFiltersTheList() throws Exception {
        // The children of the category named by "id".
        route("lecture/getLectureClassify", "{\"table\":\"classifies\",\"op\":\"one\",\"data\":\"children\",\"ignore\":[\"access_token\",\"type\"]}");
        // There are two levels. Category 0 lists 全部 and 临床医学 (id 3), and category 3 lists 儿科 (id
        // 33), which matches the third lectureLists row.
        table("classifies", "[{\"id\":0,\"children\":[{\"id\":0,\"name\":\"全部\"},{\"id\":3,\"name\":\"临床医学\"}]},"
                + "{\"id\":3,\"children\":[{\"id\":33,\"name\":\"儿科\"}]}]");
        final AllLectureAcitivity activity = open();
        final XListView list = activity.findViewById(R.id.lv_show_lecture);
        idleUntil(() -> Rows.of(list).contains("内科讲座1"));
        activity.findViewById(R.id.ll_all_lecture_classify).performClick();
        // Opening the menu asks for the top level first, with id 0.
        assertEquals("0", sent("lecture/getLectureClassify").getString("id"));
        idleUntil(() -> latestPopup() != null && latestPopup().isShowing());
        ListView left = latestPopup().getContentView().findViewById(R.id.lv_cla_area);
        idleUntil(() -> left.getAdapter().getCount() == 2);
        // Row 1 of the left list is 临床医学, so its children are asked for with id 3 and fill the
        // right list.
        clickRow(left, 1);
        awaitSent("lecture/getLectureClassify", "id", "3");
        final ListView right = latestPopup().getContentView().findViewById(R.id.lv_cla_area_next);
        idleUntil(() -> right.getAdapter().getCount() == 1);
        // The only child, 儿科, sends classifyId 33, and its name is then shown somewhere on the
        // screen.
        clickRow(right, 0);
        awaitSent("lecture/getLectureListEX", "classifyId", "33");
        idleUntil(() -> Rows.of(list).contains("儿科：发热"));
        assertTrue(shown(activity).contains("儿科"));
    }

    /** Waits for a request to PATH whose KEY was VALUE and gives its params. */
    private JSONObject awaitSent(final String path, final String key, final String value) {
        // A one-element array holds the match because the lambda can only capture effectively
        // final locals. Each pass rescans all recorded requests and keeps the last match in
        // server.requests() order, so with several matching requests that one's params are
        // returned.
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

    private PopupWindow latestPopup() {
        // Robolectric keeps the most recently shown PopupWindow, so each call returns the menu
        // opened by the latest click.
        return shadowOf((Application) app).getLatestPopupWindow();
    }

    private static void clickRow(ListView list, int position) {
        // A fresh row view is built from the adapter with a null convertView. It is passed with
        // the position used as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
