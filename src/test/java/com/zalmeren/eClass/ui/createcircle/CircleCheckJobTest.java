/*
 * Tests the screen for reviewing requests to link a circle under one the user manages, against the
 * fake server set up by CircleTestBase. The server lists the rows of the linkRequests table and,
 * when a request is handled, deletes the row marked as handled, so the pending list shrinks as the
 * app reloads it. The test agrees to the first pending request, checks what was sent, then
 * switches to the reviewed tab and checks the list request it makes.
 */
package com.zalmeren.eClass.ui.createcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.learningcircle.CircleTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Review sub-circle link requests: the requests to link a circle under one the user manages. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleCheckJobTest extends CircleTestBase {

    @Test
    public void agreesToARequestAndListsTheReviewedOnes() throws Exception {
        loginAs(USER, "13800138000", "林晓雨");
        listRoute("circle/getCheckCircle", "linkRequests");
        // Rows with isCheck 0 are the pending requests and the row with isCheck 1 is an already
        // reviewed one; both rows marked handled are removed together when any request is handled.
        table("linkRequests", "["
                + "{\"requestId\":51,\"isCheck\":0,\"result\":0,\"handled\":true,\"name\":\"数据科学一班\",\"replyName\":\"示范学院\",\"requestTime\":1765022400000},"
                + "{\"requestId\":52,\"isCheck\":0,\"result\":0,\"handled\":true,\"name\":\"人工智能兴趣组\",\"replyName\":\"示范学院\",\"requestTime\":1765022400000},"
                + "{\"requestId\":41,\"isCheck\":1,\"result\":2,\"name\":\"旧的申请圈\",\"replyName\":\"示范学院\",\"requestTime\":1764022400000}]");
        // a handled request leaves the pending list
        route("circle/handleCircleRequest", "{\"table\":\"linkRequests\",\"op\":\"delete\",\"key\":\"requestId\",\"data\":\"handled\",\"ignore\":[\"access_token\"]}");

        // "我的" opens the review of link requests
        final CircleCheckActivity a = launch(CircleCheckActivity.class, null);
        idleUntil(() -> shown(a).contains("人工智能兴趣组"));
        assertTrue(shown(a), shown(a).contains("申请关联到：示范学院"));
        snapshot(a, "circle-check");
        ListView pending = a.findViewById(R.id.xlv_join_circle_members_reviewing);
        // getChildAt counts the header views too, so adding the header count picks the first
        // request row, here request 51.
        pending.getChildAt(pending.getHeaderViewsCount()).findViewById(R.id.btn_join_circle_ok).performClick();
        JSONObject handled = sent("circle/handleCircleRequest");
        assertEquals("51", handled.getString("requestId"));
        // cancelFlag "0" is what agreeing to a request sends.
        assertEquals("0", handled.getString("cancelFlag"));
        idleUntil(() -> !shown(a).contains("数据科学一班"));

        // the reviewed tab
        a.findViewById(R.id.tv_reviewed).performClick();
        idleUntil(() -> shown(a).contains("旧的申请圈") && shown(a).contains("已拒绝"));
        assertEquals("1", lastRequestOf("circle/getCheckCircle", "1").getString("isCheck"));
    }

    /**
     * Goes through every recorded request and keeps the params of the last one that matches both
     * the path and the isCheck value; it returns null when none matches.
     */
    private JSONObject lastRequestOf(String path, String isCheck) {
        JSONObject found = null;
        for (JSONObject r : server.requests()) {
            if (path.equals(r.getString("path")) && isCheck.equals(r.getJSONObject("params").getString("isCheck"))) {
                found = r.getJSONObject("params");
            }
        }
        return found;
    }
}
