/*
 * Follows a lecture search from the search screen to its results, and a circle search made
 * directly on the result screen. The first test serves hot and history keywords and taps a history
 * tag. It then hands the intent the search screen starts to a new SearchResultActivity, checking
 * that the circle id travels with it. The second test launches the result screen with searchType 2
 * and taps a circle to reach its detail.
 */
package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.view.xListView.XListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Search of a circle's lectures or of circles: ChairSearchActivity, then SearchResultActivity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChairSearchActivityJobTest extends AppTest {

    @Test
    public void searchesTheCircleLecturesFromAHistoryTag() throws Exception {
        loginAs("10001", "13800138000", "林晓雨");
        route("keyword/getHot", "{\"table\":\"hotKeywords\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        table("hotKeywords", "[{\"keyword\":\"护理\"}]");
        route("keyword/getHistory", "{\"table\":\"myKeywords\",\"op\":\"list\",\"data\":\"keyword\",\"ignore\":[\"access_token\"]}");
        table("myKeywords", "[{\"keyword\":\"高血压\"}]");
        route("lecture/getLectureListEX", "{\"table\":\"lectureLists\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        // The single row matches circle 101 and keyword 高血压, which is exactly what the search
        // below sends, so 高血压的用药 comes back.
        table("lectureLists", "[{\"circleId\":101,\"keyword\":\"高血压\",\"lectureList\":["
                + "{\"id\":521,\"liveId\":621,\"name\":\"高血压的用药\",\"state\":2,\"userId\":20001}]}]");
        // As the circle's lecture list opens it.
        final ChairSearchActivity search = launch(ChairSearchActivity.class, new Intent().putExtra("circleId", 101).putExtra("searchType", 1));
        idleUntil(() -> shown(search).contains("高血压") && shown(search).contains("护理"));
        snapshot(search, "chair-search");
        // The tag lookup is shared with the whole-app search tests.
        SearchAllActivityJobTest.tag(search, R.id.fl_history_search, "高血压").performClick();
        assertEquals("高血压", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        // With text in the box, tv_cancel is the button that starts the search.
        search.findViewById(R.id.tv_cancel).performClick();
        Intent next = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("circleId", 0));

        // The intent the search screen started is launched as is, so the result screen sees
        // exactly the extras it was given.
        final SearchResultActivity result = launch(SearchResultActivity.class, next);
        JSONObject params = sent("lecture/getLectureListEX");
        assertEquals("高血压", params.getString("keyword"));
        assertEquals("101", params.getString("circleId"));
        final XListView list = result.findViewById(R.id.lv_learning_circle);
        idleUntil(() -> Rows.of(list).contains("高血压的用药"));
        snapshot(result, "search-result");
    }

    @Test
    public void searchesCirclesByKeyword() throws Exception {
        loginAs("10001", "13800138000", "林晓雨");
        route("circle/getCircleList", "{\"table\":\"circles\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        table("circles", "[{\"keyword\":\"内科\",\"circleId\":101,\"circleName\":\"内科学习圈\",\"name\":\"内科学习圈\"}]");
        // As the circle list opens it: searchType 2 is circles.
        final SearchResultActivity result = launch(SearchResultActivity.class,
                new Intent().putExtra("keyword", "内科").putExtra("searchType", 2));
        JSONObject params = sent("circle/getCircleList");
        assertEquals("0", params.getString("my"));
        final XListView list = result.findViewById(R.id.lv_learning_circle);
        idleUntil(() -> Rows.of(list).contains("内科学习圈"));
        // Position 1 is the first circle row, and its circleId goes into the detail screen's
        // intent.
        list.performItemClick(list, 1, 1);
        Intent detail = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(101, detail.getIntExtra("circleId", 0));
    }
}
