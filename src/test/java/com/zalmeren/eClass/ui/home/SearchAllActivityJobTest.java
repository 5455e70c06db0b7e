/*
 * Exercises search on a 360×640 dp screen. searchData stubs hot keywords, history and one
 * all-kinds result for "护理" with four lectures, one circle and one theme. The first test taps a
 * hot tag, searches, checks the three-per-kind request, then follows the lectures' "more" link
 * into SearchMoreResultActivity and checks its paged request and list. The second test makes the
 * search fail with a server message and checks when the button cancels instead of searching. tag
 * finds a tag view by its text.
 */
package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.view.xListView.XListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Search from the discover home: SearchAllActivity, then SearchMoreResultActivity for one kind. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchAllActivityJobTest extends AppTest {

    private void searchData() throws Exception {
        loginAs("10001", "13800138000", "林晓雨");
        route("keyword/getHot", "{\"table\":\"hotKeywords\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        table("hotKeywords", "[{\"keyword\":\"护理\"},{\"keyword\":\"心电图\"}]");
        route("keyword/getHistory", "{\"table\":\"myKeywords\",\"op\":\"list\",\"data\":\"keyword\",\"ignore\":[\"access_token\"]}");
        table("myKeywords", "[{\"keyword\":\"高血压\"}]");
        route("lecture/getSearchAll", "{\"table\":\"searchResults\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        // Four lectures against one circle let the test see one kind's "more" link shown and the
        // other's hidden.
        table("searchResults", "[{\"keyword\":\"护理\",\"type\":1,\"lectureList\":["
                + "{\"id\":511,\"liveId\":611,\"name\":\"护理讲座一\",\"state\":1,\"circleNum\":1,\"circleId\":101},"
                + "{\"id\":512,\"liveId\":612,\"name\":\"护理讲座二\",\"state\":1,\"circleNum\":1,\"circleId\":101},"
                + "{\"id\":513,\"liveId\":613,\"name\":\"护理讲座三\",\"state\":1,\"circleNum\":1,\"circleId\":101},"
                + "{\"id\":514,\"liveId\":614,\"name\":\"护理讲座四\",\"state\":1,\"circleNum\":1,\"circleId\":101}],"
                + "\"circleList\":[{\"circleId\":101,\"name\":\"护理学习圈\"}],"
                + "\"themeList\":[{\"id\":31,\"title\":\"护理基础专题\",\"themeType\":0}]}]");
    }

    @Test
    public void searchesAllKindsAndListsMoreOfOneKind() throws Exception {
        searchData();
        final SearchAllActivity activity = launch(SearchAllActivity.class, new Intent());
        // Waits for a hot keyword and the history keyword, so both lists have loaded before the
        // snapshot.
        idleUntil(() -> shown(activity).contains("心电图") && shown(activity).contains("高血压"));
        snapshot(activity, "search-all-tags");
        // A hot tag fills the field; the button turns to "search".
        tag(activity, R.id.fl_hot_search, "护理").performClick();
        assertEquals("护理", ((EditText) activity.findViewById(R.id.et_search)).getText().toString());
        TextView button = activity.findViewById(R.id.tv_cancel);
        assertEquals(activity.getString(R.string.search), button.getText().toString());
        button.performClick();
        JSONObject params = sent("lecture/getSearchAll");
        assertEquals("护理", params.getString("keyword"));
        // The all-kinds search asks for three items per kind.
        assertEquals("3", params.getString("rows"));
        idleUntil(() -> shown(activity).contains("护理讲座一"));
        snapshot(activity, "search-all-results");
        String shown = shown(activity);
        assertTrue(shown, shown.contains("护理学习圈"));
        assertTrue(shown, shown.contains("护理基础专题"));
        // Three or more lectures: "more" opens the list of that kind.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_search_more_lecture).getVisibility());
        // The single circle leaves its "more" link hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_search_more_circle).getVisibility());
        activity.findViewById(R.id.tv_search_more_lecture).performClick();
        Intent more = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(SearchMoreResultActivity.class.getName(), more.getComponent().getClassName());
        // Kind 1 is lectures, handed on to the list screen.
        assertEquals(1, more.getIntExtra("searchType", 0));

        final SearchMoreResultActivity list = launch(SearchMoreResultActivity.class, more);
        // lastRequest may still be the all-kinds search, which has no type; waiting for a type key
        // picks out the list screen's own request.
        idleUntil(() -> lastRequest("lecture/getSearchAll").getJSONObject("params").containsKey("type"));
        JSONObject page = lastRequest("lecture/getSearchAll").getJSONObject("params");
        assertEquals("1", page.getString("type"));
        // The list screen asks for pages of twelve.
        assertEquals("12", page.getString("rows"));
        final XListView lv = list.findViewById(R.id.lv_learning_circle);
        // Rows.of reads rows the list has not laid out, so the fourth lecture counts even off
        // screen.
        idleUntil(() -> Rows.of(lv).contains("护理讲座四"));
        snapshot(list, "search-more");
        assertTrue(shown(list).contains("搜索结果"));
    }

    @Test
    public void anEmptyFieldCancelsAndAFailedSearchShowsNoResults() throws Exception {
        searchData();
        // Same table, but a missing row now answers resultCode 0 with a message, which the screen
        // is expected to show as a toast.
        route("lecture/getSearchAll", "{\"table\":\"searchResults\",\"op\":\"one\",\"ignore\":[\"access_token\"],"
                + "\"notFound\":{\"resultCode\":0,\"resultMsg\":\"没有找到相关内容\"}}");
        final SearchAllActivity activity = launch(SearchAllActivity.class, new Intent());
        EditText field = activity.findViewById(R.id.et_search);
        // Blank text counts as empty, so the button stays as cancel.
        field.setText("   ");
        TextView button = activity.findViewById(R.id.tv_cancel);
        assertEquals(activity.getString(R.string.cancel), button.getText().toString());
        field.setText("不存在的词");
        button.performClick();
        // Only checks that the search went out; its params are not looked at.
        sent("lecture/getSearchAll");
        idleUntil(() -> "没有找到相关内容".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // With no result the lectures section stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_search_lectures).getVisibility());
        field.setText("");
        button.performClick();
        // An empty field makes the button cancel, which closes the screen.
        assertTrue(activity.isFinishing());
    }

    /**
     * Looks only at direct children of the flow layout and matches the whole text; a missing tag
     * fails the test with its name.
     */
    static View tag(android.app.Activity activity, int flowId, String text) {
        ViewGroup flow = activity.findViewById(flowId);
        for (int i = 0; i < flow.getChildCount(); i++) {
            View v = flow.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        }
        throw new AssertionError("no tag " + text);
    }
}
