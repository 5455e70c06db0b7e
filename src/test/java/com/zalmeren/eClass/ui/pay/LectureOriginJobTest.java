/*
 * Covers choosing which circle to enter a lecture through. The lecture is passed in as a bean, and
 * the screen lists the circles that hold it. Tapping a circle asks the server whether the user has
 * traded for the lecture in that circle, and only then starts a screen. Circle 3 charges 30, while
 * circle 5 is free and public. The test expects the first to lead to the paid-lecture checkout and
 * the second straight to the live room.
 */
package com.zalmeren.eClass.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Find;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Choosing the circle of a lecture that sits in several, as the discover list opens it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LectureOriginJobTest extends AppTest {

    @Before
    public void data() throws Exception {
        loginAs("7", "13800000007", "小林");
        route("lecture/circlesByLecture", "{\"table\":\"lectureCircles\",\"op\":\"list\",\"ignore\":[\"access_token\",\"type\"]}");
        table("lectureCircles", "[{\"lectureId\":21,\"circleId\":3,\"circleName\":\"数学研习圈\",\"price\":30},"
                + "{\"lectureId\":21,\"circleId\":5,\"circleName\":\"高考冲刺圈\",\"price\":0,\"ispublic\":true}]");
        route("trade/userIsTrade", "{\"table\":\"trades\",\"op\":\"one\",\"data\":\"pay\",\"ignore\":[\"access_token\"]}");
        // Trade answers are kept per circle: paid for circle 3, not paid for circle 5.
        table("trades", "[{\"itemId\":21,\"typeId\":3,\"pay\":true},{\"itemId\":21,\"typeId\":5,\"pay\":false}]");
    }

    @Test
    public void theChosenCircleDecidesThePaidOrFreeRoom() throws Exception {
        Find.Lecture.ClassifyListBean lecture = new Find.Lecture.ClassifyListBean();
        lecture.setId(21);
        lecture.setLiveId(31);
        lecture.setName("函数与导数");
        lecture.setState(2);
        lecture.setUserId(9);
        // The bean says the lecture sits in two circles, matching the two rows the server returns.
        lecture.setCircleNum(2);
        final LectureOriginActivity origin = launch(LectureOriginActivity.class,
                new Intent().putExtra("lectureSort", lecture).putExtra("classify", 1));
        final ListView list = origin.findViewById(R.id.lv_lecture_origin);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        // The list request must carry type "1".
        assertEquals("1", sent("lecture/circlesByLecture").getString("type"));
        assertTrue(rows(list).contains("高考冲刺圈"));
        snapshot(origin, "lecture-origin");

        // This list has no header row, so positions 0 and 1 are the two circles in the server's
        // order.
        list.performItemClick(null, 0, 0);
        JSONObject trade = sent("trade/userIsTrade");
        assertEquals("21", trade.getString("itemId"));
        assertEquals("3", trade.getString("typeId"));
        // The next screen starts only after the trade answer arrives, so the test waits before
        // taking it.
        idleUntil(() -> shadowOf(origin).peekNextStartedActivity() != null);
        Intent paid = shadowOf(origin).getNextStartedActivity();
        assertEquals(PayLiveLectureActivity.class.getName(), paid.getComponent().getClassName());
        assertEquals(3, paid.getIntExtra("circleId", 0));
        // The live id travels as a string while the circle id is an int.
        assertEquals("31", paid.getStringExtra("liveId"));

        list.performItemClick(null, 1, 1);
        idleUntil(() -> shadowOf(origin).peekNextStartedActivity() != null);
        Intent free = shadowOf(origin).getNextStartedActivity();
        assertEquals("com.zalmeren.eClass.ui.home.LiveRoomActivity", free.getComponent().getClassName());
        assertEquals(5, free.getIntExtra("circleId", 0));
    }
}
