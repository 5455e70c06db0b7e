/*
 * Opens topic 42 and checks that its HTML introduction is loaded into a WebView. It then opens the
 * lecture tab and clicks a lecture whose trade check answers pay false, which must start the live
 * room with the lecture's liveId and the circle. A second test deletes the topic's stored answer
 * so the load fails, then checks that sharing to a circle opens no WxShareWindow.
 */
package com.zalmeren.eClass.ui.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.home.WxShareWindow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A topic with an HTML introduction, as a circle's topic list opens it; a free lecture opens its live room. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefaultTopicDetailJobTest extends AppTest {

    @Before
    public void data() throws Exception {
        loginAs("7", "13800000007", "小林");
        // Each test starts with the list getActivityJA returns empty.
        MyApplication.getInstance().getActivityJA().clear();
        route("theme/getOneTheme", "{\"table\":\"themes\",\"op\":\"one\",\"ignore\":[\"access_token\"],\"match\":{\"themeId\":\"id\"}}");
        table("themes", "[{\"id\":42,\"title\":\"函数专题\",\"themeType\":1,\"introduce\":\"<h3>本专题讲函数</h3>\"}]");
        route("lecture/getThemeLecture", "{\"table\":\"themeLectures\",\"op\":\"one\",\"ignore\":[\"access_token\",\"index\",\"rows\",\"circleId\",\"sortType\"]}");
        // Lecture 22 carries liveId 32; the route ignores paging, circleId and sortType, so this
        // one row answers.
        table("themeLectures", "[{\"themeId\":42,\"lectureList\":[{\"id\":22,\"liveId\":32,\"name\":\"函数的单调性\",\"state\":2,\"userId\":9}]}]");
        route("trade/userIsTrade", "{\"table\":\"trades\",\"op\":\"one\",\"data\":\"pay\",\"ignore\":[\"access_token\"]}");
        // pay false for item 22 is the answer under which the click leads straight to the room.
        table("trades", "[{\"itemId\":22,\"pay\":false}]");
    }

    @Test
    public void theIntroductionShowsAndAFreeLectureOpensItsRoom() throws Exception {
        final DefaultTopicDetailActivity topic = launch(DefaultTopicDetailActivity.class, new Intent()
                .putExtra("circleId", 3).putExtra("topicId", "42").putExtra("exitFlag", 1).putExtra("searchFlag", 2));
        idleUntil(() -> shown(topic).contains("函数专题") && lastRequest("lecture/getThemeLecture") != null);
        WebView about = topic.findViewById(R.id.wv_show_topic_about);
        // The introduction is loaded asynchronously with loadDataWithBaseURL, so the test waits
        // for that call.
        idleUntil(() -> shadowOf(about).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(about).getLastLoadDataWithBaseURL().data.contains("本专题讲函数"));
        snapshot(topic, "default-topic-detail");

        topic.findViewById(R.id.tv_topic_lecture).performClick();
        final ListView lectures = topic.findViewById(R.id.lv_topic_lecture);
        idleUntil(() -> rows(lectures).contains("函数的单调性"));
        assertRoom(topic.findViewById(R.id.iv_sequence_type));
        lectures.performItemClick(null, 0, 0);
        // The trade check sends the topic id 42 as typeId, not the lecture id.
        assertEquals("42", sent("trade/userIsTrade").getString("typeId"));
        idleUntil(() -> shadowOf(topic).peekNextStartedActivity() != null);
        Intent room = shadowOf(topic).getNextStartedActivity();
        // The class is compared by name, since only its component name is read here.
        assertEquals("com.zalmeren.eClass.ui.home.LiveRoomActivity", room.getComponent().getClassName());
        assertEquals("32", room.getStringExtra("liveId"));
        // the live room reads "position" (default 0); a topic's lecture is no circle position
        assertEquals(-1, room.getIntExtra("position", 0));
        // The circleId extra 3 from the topic screen is passed on to the room.
        assertEquals(3, room.getIntExtra("circleId", 0));
    }

    @Test
    public void sharingATopicThatFailedToLoadDoesNothing() throws Exception {
        // Deletes the stored answer for getOneTheme under data, so the topic fails to load.
        new java.io.File(data, "api/theme/getOneTheme.json").delete();
        DefaultTopicDetailActivity topic = launch(DefaultTopicDetailActivity.class, new Intent()
                .putExtra("circleId", 3).putExtra("topicId", "42").putExtra("searchFlag", 2));
        idleUntil(() -> lastRequest("theme/getOneTheme") != null);
        idleUntilAnswered();
        topic.findViewById(R.id.fl_bar_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_share_circle).performClick();
        // Choosing to share to a circle must not have opened a WxShareWindow as the latest popup.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof WxShareWindow);
    }
}
