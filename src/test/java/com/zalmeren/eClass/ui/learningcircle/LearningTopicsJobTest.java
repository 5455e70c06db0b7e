/*
 * Drives the screen listing a circle's topics, LearningTopicsActivity, in its two roles: browsing
 * topics, and picking a topic to quote when isForumChoose is set. data signs in and routes the
 * topic list, the circle's groups, a group's topics and the trade check to tables holding topics
 * 41 and 42 of circle 3. A tap on a browsed topic runs the trade check, and the answer decides
 * between the payment screen and the detail. A tap in the picker returns the topic as the
 * activity's result and sends no check. The group tab shows a group's own topic grid, and the
 * all-topics tab hides it again.
 */
package com.zalmeren.eClass.ui.learningcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** A circle's topics, as the circle's page opens them; and the same screen as the forum's quote picker. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LearningTopicsJobTest extends AppTest {

    @Before
    public void data() throws Exception {
        loginAs("7", "13800000007", "小林");
        // The app's activity list is emptied so that each test starts from a known state.
        MyApplication.getInstance().getActivityJA().clear();
        // Paging parameters are ignored, so every request for the theme list gets both topics.
        route("theme/getThemeList", "{\"table\":\"themes\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        table("themes", "[{\"id\":41,\"circleId\":3,\"title\":\"高考数学冲刺\",\"price\":199,\"themeType\":0,\"lectureNum\":12},"
                + "{\"id\":42,\"circleId\":3,\"title\":\"函数专题\",\"themeType\":1,\"lectureNum\":3}]");
        route("theme/getCircleThemeGroup", "{\"table\":\"groups\",\"op\":\"one\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        table("groups", "[{\"circleId\":3,\"typeList\":[{\"id\":5,\"name\":\"代数\"}]}]");
        // circleId is also ignored here, so the group's topics are found by groupId alone.
        route("theme/getGroupsThemes", "{\"table\":\"groupThemes\",\"op\":\"one\",\"ignore\":[\"access_token\",\"index\",\"rows\",\"circleId\"]}");
        table("groupThemes", "[{\"groupId\":5,\"themeList\":[{\"id\":42,\"title\":\"函数专题\"}]}]");
        route("trade/userIsTrade", "{\"table\":\"trades\",\"op\":\"one\",\"data\":\"pay\",\"ignore\":[\"access_token\"]}");
        // The trade check answers with the pay field. Topic 41 has true and opens the payment
        // screen; topic 42 has false and opens the detail.
        table("trades", "[{\"itemId\":41,\"pay\":true},{\"itemId\":42,\"pay\":false}]");
    }

    private LearningTopicsActivity open(boolean quote) {
        // Every launch carries circle 3, exitFlag 1 and hideCircle, and only the picker adds
        // isForumChoose.
        Intent intent = new Intent().putExtra("circleId", 3).putExtra("exitFlag", 1).putExtra("hideCircle", true);
        if (quote) intent.putExtra("isForumChoose", true);
        return launch(LearningTopicsActivity.class, intent);
    }

    private static void tapTopic(GridView grid, int i) {
        // The cell is built straight from the adapter, so the tap works without the grid being
        // laid out.
        grid.getAdapter().getView(i, null, grid).findViewById(R.id.ll_item_whole).performClick();
    }

    @Test
    public void aPaidTopicOpensItsPaymentAndAFreeOneItsDetail() throws Exception {
        final LearningTopicsActivity topics = open(false);
        final GridView grid = topics.findViewById(R.id.gridview_topic);
        idleUntil(() -> rows(grid).contains("高考数学冲刺"));
        snapshot(topics, "learning-topics");
        tapTopic(grid, 0);
        assertEquals("41", sent("trade/userIsTrade").getString("itemId"));
        // peek waits until the screen is started, and get then takes that intent off the queue.
        idleUntil(() -> shadowOf(topics).peekNextStartedActivity() != null);
        Intent pay = shadowOf(topics).getNextStartedActivity();
        assertEquals("com.zalmeren.eClass.ui.pay.PayThemeActivity", pay.getComponent().getClassName());
        assertEquals("41", pay.getStringExtra("topicId"));
        // circleId is passed on as an int, 3.
        assertEquals(3, pay.getIntExtra("circleId", 0));

        // by group: the group's topics, and a free topic of theme type 1 opens the HTML detail
        topics.findViewById(R.id.tv_classification_topic).performClick();
        final ListView groups = topics.findViewById(R.id.lv_type_name);
        idleUntil(() -> rows(groups).contains("代数"));
        groups.performItemClick(null, 0, 0);
        assertEquals("5", sent("theme/getGroupsThemes").getString("groupId"));
        final GridView byGroup = topics.findViewById(R.id.lv_classification_circle_topic);
        idleUntil(() -> rows(byGroup).contains("函数专题"));
        // The activity list is emptied again before the second tap on the main grid.
        MyApplication.getInstance().getActivityJA().clear();
        tapTopic(grid, 1);
        idleUntil(() -> shadowOf(topics).peekNextStartedActivity() != null);
        Intent detail = shadowOf(topics).getNextStartedActivity();
        assertEquals("com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity", detail.getComponent().getClassName());
        // Topic 42 has themeType 1 and pay false, so it opens the default topic detail with its id
        // as text.
        assertEquals("42", detail.getStringExtra("topicId"));
    }

    @Test
    public void asTheQuotePickerATopicIsHandedBack() throws Exception {
        final LearningTopicsActivity topics = open(true);
        final GridView grid = topics.findViewById(R.id.gridview_topic);
        idleUntil(() -> rows(grid).contains("高考数学冲刺"));
        tapTopic(grid, 0);
        // In the picker, the tap finishes the screen at once with the topic as the result.
        assertTrue(topics.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(topics).getResultCode());
        assertEquals(41, shadowOf(topics).getResultIntent().getIntExtra("quoteId", 0));
        assertEquals("高考数学冲刺", shadowOf(topics).getResultIntent().getStringExtra("quoteName"));
        // No trade check is sent for a quote.
        assertTrue(lastRequest("trade/userIsTrade") == null);
    }

    @Test
    public void theAllTopicsTabHidesAGroupsTopics() throws Exception {
        final LearningTopicsActivity topics = open(false);
        topics.findViewById(R.id.tv_classification_topic).performClick();
        final ListView groups = topics.findViewById(R.id.lv_type_name);
        idleUntil(() -> rows(groups).contains("代数"));
        groups.performItemClick(null, 0, 0);
        final GridView byGroup = topics.findViewById(R.id.lv_classification_circle_topic);
        idleUntil(() -> rows(byGroup).contains("函数专题"));
        topics.findViewById(R.id.tv_all_topic).performClick();
        // Switching back to all topics hides the group grid and shows the main grid again.
        assertEquals(View.GONE, byGroup.getVisibility());
        assertEquals(View.VISIBLE, topics.findViewById(R.id.gridview_topic).getVisibility());
    }
}
