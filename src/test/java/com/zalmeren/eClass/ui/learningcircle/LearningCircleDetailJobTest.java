/*
 * Covers a circle's detail screen, LearningCircleDetailActivity, fed by the test server's tables.
 * open launches the screen with an int circleId, and waitLoaded waits for the exam and topic names
 * and more than two items in the lecture list before letting every pending request be answered.
 * Tests vary one table at a time, such as circles, naires, trades, circleLectures or coupons, and
 * then check what the screen shows or which screen it starts. Most controls sit in the lecture
 * list's header, so header() finds them there. The coupon tests open ExclusiveCouponDialog through
 * a real touch on the coupon strip, then hold or release the request queue to test answers that
 * arrive late.
 */
package com.zalmeren.eClass.ui.learningcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.dialog.ExclusiveCouponDialog;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.eClass.ui.topic.TopicDetailActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Circle home: a circle's own screen, as the hot circles, the circle tree and the search open it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LearningCircleDetailJobTest extends CircleTestBase {

    private LearningCircleDetailActivity open(int circleId) {
        return launch(LearningCircleDetailActivity.class, new Intent().putExtra("circleId", circleId));
    }

    /** A view of the circle's header (the lecture list's header view). */
    private static View header(LearningCircleDetailActivity a, int id) {
        return a.findViewById(R.id.lv_related_lecture).findViewById(id);
    }

    private void waitLoaded(final LearningCircleDetailActivity a) {
        idleUntil(() -> shown(a).contains("期中测验") && shown(a).contains("数据思维专题")
                && ((ListView) a.findViewById(R.id.lv_related_lecture)).getAdapter().getCount() > 2);
        // All requests must be answered before the test acts, so later sent() checks see only the
        // requests that its own taps caused.
        idleUntilAnswered();
    }

    @Test
    public void showsTheCircleWithItsLecturesTopicsExamsAndCoupons() throws Exception {
        joinedCircle();
        final LearningCircleDetailActivity a = open(101);
        // The intent carried 101 as an int, but the request sends it as text.
        assertEquals("101", sent("circle/getOneCircle").getString("circleId"));
        waitLoaded(a);
        String shown = shown(a);
        for (String s : new String[]{"数字素养学习圈", "12个成员", "5 个讲座", "学习需求问卷", "期中测验", "考试用时：1小时2分5秒",
                "综合题库", "已生成", "数据思维专题", "￥20"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        ListView lectures = a.findViewById(R.id.lv_related_lecture);
        // Position 1 is the first lecture because position 0 is the header.
        assertEquals("信息检索入门", ((NewChairs.LectureListEntity) lectures.getItemAtPosition(1)).getName());
        // A member gets no apply-to-join button.
        assertFalse(shown, shown.contains(a.getString(R.string.apply_to_join_circle))); // a member
        snapshot(a, "circle-detail");
    }

    @Test
    public void gatesContentOnTheStudyNumberAndARequiredQuestionnaire() throws Exception {
        joinedCircle();
        // With infoEx 1, the exam stays closed until the profile has a study number.
        table("circles", "[" + circle(101, "数字素养学习圈", 1, ",\"infoEx\":1") + "]");
        LearningCircleDetailActivity a = open(101);
        waitLoaded(a);
        header(a, R.id.item_exam_ll).performClick();
        assertTrue(dialogShown(), dialogShown().contains(a.getString(R.string.must_education_info)));
        assertNull(started(a));

        // with a study number, a required questionnaire not yet submitted still stops the exam
        profile("2024001", "林晓雨", "示范学院", "教务处", "讲师");
        // A questionnaire with infoEx true and submitFlag 0 still blocks the exam, even after a
        // study number is set.
        table("naires", "[{\"examId\":901,\"circleId\":101,\"paperId\":902,\"examName\":\"学习需求问卷\",\"infoEx\":true,"
                + "\"submitFlag\":0,\"endTime\":4102444800000}]");
        a = open(101);
        waitLoaded(a);
        header(a, R.id.item_exam_ll).performClick();
        assertTrue(dialogShown(), dialogShown().contains(a.getString(R.string.must_write_questionaire)));
        assertNull(started(a));

        // the questionnaire submitted: the exam opens
        table("naires", "[{\"examId\":901,\"circleId\":101,\"paperId\":902,\"examName\":\"学习需求问卷\",\"infoEx\":true,"
                + "\"submitFlag\":1,\"endTime\":4102444800000}]");
        a = open(101);
        waitLoaded(a);
        header(a, R.id.item_exam_ll).performClick();
        Intent exam = started(a);
        assertEquals(OneExamActivity.class.getName(), exam.getComponent().getClassName());
        // With the questionnaire submitted, the exam of the joined-circle data, id 701, is opened.
        assertEquals(701, exam.getIntExtra("examId", 0));
    }

    @Test
    public void asksForAFullProfileWhereTheCircleNeedsIt() throws Exception {
        joinedCircle();
        // With infoEx 2, the screen asks for a full profile; an empty office counts as missing.
        table("circles", "[" + circle(101, "数字素养学习圈", 1, ",\"infoEx\":2") + "]");
        profile(null, "林晓雨", "示范学院", "", "讲师"); // no office
        LearningCircleDetailActivity a = open(101);
        waitLoaded(a);
        assertTrue(dialogShown(), dialogShown().contains(a.getString(R.string.circle_perfect_info)));

        // The old dialog is dismissed so that the check after the reload is not made against it.
        ShadowDialog.getLatestDialog().dismiss();
        profile(null, "林晓雨", "示范学院", "教务处", "讲师");
        a = open(101);
        waitLoaded(a);
        assertFalse(dialogShown(), dialogShown().contains(a.getString(R.string.circle_perfect_info)));
    }

    @Test
    public void opensALectureOrTopicAfterATradeCheck() throws Exception {
        joinedCircle();
        // A one-row lookup keyed on the request's params, which answers with the record's toBuy
        // field.
        route("trade/userIsTrade", "{\"table\":\"trades\",\"op\":\"one\",\"data\":\"toBuy\",\"ignore\":[\"access_token\"]}");
        // Lecture 501 and topic 601 need no purchase, while lecture 502 is still to be bought.
        table("trades", "[{\"itemId\":\"501\",\"toBuy\":false},{\"itemId\":\"601\",\"toBuy\":false},{\"itemId\":\"502\",\"toBuy\":true}]");
        table("circleLectures", "[{\"circleId\":101,\"lectureList\":["
                + "{\"id\":501,\"liveId\":5011,\"name\":\"信息检索入门\",\"circleId\":101,\"state\":2,\"userId\":20001},"
                + "{\"id\":502,\"liveId\":5021,\"name\":\"数据可视化\",\"circleId\":101,\"state\":2,\"userId\":20001,\"goodsId\":88}]}]");
        LearningCircleDetailActivity a = open(101);
        waitLoaded(a);

        ListView lectures = a.findViewById(R.id.lv_related_lecture);
        lectures.performItemClick(null, 1, 0);
        JSONObject check = sent("trade/userIsTrade");
        assertEquals("501", check.getString("itemId"));
        // For a lecture, the trade check sends itemType "1" and puts the circle id in typeId.
        assertEquals("1", check.getString("itemType"));
        assertEquals("101", check.getString("typeId"));
        // A one-slot array lets the lambda store the intent it finds.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = started(a)) != null);
        assertEquals(LiveRoomActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("501", next[0].getStringExtra("lectureId"));

        // a topic of the circle, not bought: its page
        GridView topics = (GridView) header(a, R.id.gv_pay_topics);
        topics.getChildAt(0).findViewById(R.id.ll_item_whole).performClick();
        // Waiting until the latest trade check is for topic 601 keeps the lecture's earlier intent
        // from being taken for the topic's.
        idleUntil(() -> "601".equals(lastRequest("trade/userIsTrade").getJSONObject("params").getString("itemId")));
        idleUntil(() -> (next[0] = started(a)) != null);
        assertEquals(TopicDetailActivity.class.getName(), next[0].getComponent().getClassName());

        // a lecture still to be bought: its pay page
        lectures.performItemClick(null, 2, 0);
        idleUntil(() -> (next[0] = started(a)) != null);
        assertEquals(PayLiveLectureActivity.class.getName(), next[0].getComponent().getClassName());
        // Lecture 502 has toBuy true, so the pay page gets its goodsId 88 as a long extra.
        assertEquals(88, next[0].getLongExtra("goodsId", 0));
    }

    @Test
    public void strikesThroughTheOldPriceOfAPaidCircle() throws Exception {
        joinedCircle();
        // Price 9.9 and old price 1999 are shown with two decimals as ¥1999.00 and ¥9.90.
        table("circles", "[" + circle(101, "数字素养学习圈", 0, ",\"goodsId\":66,\"price\":9.9,\"oldPrice\":1999") + "]");
        LearningCircleDetailActivity a = open(101);
        final TextView buy = a.findViewById(R.id.tv_buy_money);
        idleUntil(() -> buy.getText().toString().contains("9.90"));
        Spanned text = (Spanned) buy.getText();
        assertEquals(a.getString(R.string.join_immediately) + " \u00a51999.00  \u00a59.90", text.toString());
        // Only the old price is struck through, and only the new price is coloured.
        StrikethroughSpan strike = text.getSpans(0, text.length(), StrikethroughSpan.class)[0];
        assertEquals("\u00a51999.00", text.subSequence(text.getSpanStart(strike), text.getSpanEnd(strike)).toString().trim());
        ForegroundColorSpan red = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals("\u00a59.90", text.subSequence(text.getSpanStart(red), text.getSpanEnd(red)).toString().trim());
        // not a member: nothing to renew
        idleUntil(() -> header(a, R.id.ll_renew_info) != null);
        // Someone outside the circle sees no renewal info.
        assertFalse(header(a, R.id.ll_renew_info).isShown());
        snapshot(a, "circle-detail-paid");
    }

    /** Circle 101 loaded, then a tap on its coupon strip's coupon: the coupons dialog. */
    private ExclusiveCouponDialog couponsOfTheLoadedCircle() {
        LearningCircleDetailActivity a = open(101);
        waitLoaded(a);
        // The first child of the horizontal coupon strip is the coupon that gets tapped.
        View coupon = ((ViewGroup) header(a, R.id.hlv_coupons)).getChildAt(0);
        int[] at = new int[2];
        coupon.getLocationOnScreen(at);
        // The centre of the coupon in screen coordinates, where the touch lands.
        float x = at[0] + coupon.getWidth() / 2f, y = at[1] + coupon.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A real down and up, 50 ms apart, are sent to the strip so that its own touch handling
        // picks the item.
        header(a, R.id.hlv_coupons).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        header(a, R.id.hlv_coupons).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Half a second of main-looper time lets the dialog come up before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (ExclusiveCouponDialog) ShadowDialog.getLatestDialog();
    }

    /** The first coupon, claimed and scrolled out of sight before the answer comes, shows it claimed on the way back. */
    @Test
    public void aClaimAnsweredWhileTheCouponIsOutOfSightShowsOnReturn() throws Exception {
        joinedCircle();
        StringBuilder many = new StringBuilder("[");
        for (int i = 1; i <= 9; i++) {
            // Nine coupons, c1 to c9 with templetIds 31 to 39, so the dialog's list is long enough
            // to scroll the first one out of sight.
            many.append(i > 1 ? "," : "").append("{\"couponId\":\"c").append(i).append("\",\"circleId\":101,\"templetId\":").append(30 + i)
                    .append(",\"templetName\":\"新人优惠券\",\"couponType\":1,\"discount\":20,\"maxNum\":50,\"nowNum\":3}");
        }
        table("coupons", many.append("]").toString());
        // A claim inserts a row into "accepted" and answers with its id.
        route("circleSale/acceptCoupon", "{\"table\":\"accepted\",\"op\":\"insert\",\"key\":\"id\",\"data\":\"id\",\"ignore\":[\"access_token\"]}");
        ExclusiveCouponDialog coupons = couponsOfTheLoadedCircle();
        final ListView list = coupons.findViewById(R.id.xlv_circle_coupon);
        idleUntil(() -> list.getChildCount() > 1);
        // With the queue stopped, the claim stays pending while the list is scrolled.
        requestQueue().stop();
        // Child 1 is the first coupon's row.
        list.getChildAt(1).findViewById(R.id.ll_common_immediate_use).performClick();
        // Scrolling to the end moves the first coupon's row out of view before its answer arrives.
        list.setSelection(list.getCount() - 1);
        idleUntil(() -> list.getFirstVisiblePosition() > 1);
        requestQueue().start();
        idleUntil(() -> "领取成功！".equals(toast()));
        list.setSelection(0);
        idleUntil(() -> list.getFirstVisiblePosition() == 0);
        // Back at the top, the row shows the immediate_use label, so the answer reached the coupon
        // and not just a reused view.
        assertEquals(coupons.getContext().getString(R.string.immediate_use),
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_common_immediate_use)).getText().toString());
    }

    /** A pull to refresh the coupons while a further page is still loading: page 1 is asked for once that page has come. */
    @Test
    public void aRefreshOfTheCouponsWaitsForThePageStillLoading() throws Exception {
        joinedCircle();
        ExclusiveCouponDialog coupons = couponsOfTheLoadedCircle();
        // A load-more and a refresh are sent back to back, so the refresh comes while page 2 is
        // still loading.
        coupons.onLoadMore();
        coupons.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At this point the latest request is still for page 2; the refresh has not been sent.
        assertEquals("2", sent("circleSale/listCircleCoupon").getString("index"));
        idleUntilAnswered();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only once page 2 has been answered is page 1 asked for.
        idleUntil(() -> "1".equals(sent("circleSale/listCircleCoupon").getString("index")));
    }

    @Test
    public void aCircleTheServerRefusesLeavesTheScreenUp() throws Exception {
        joinedCircle();
        // An empty circles table leaves the server with no circle 101 to return.
        table("circles", "[]");
        LearningCircleDetailActivity a = open(101);
        assertEquals("101", sent("circle/getOneCircle").getString("circleId"));
        idleUntilAnswered();
        assertFalse(a.isFinishing());
        // The screen stays open, and the credit state, which needs the circle's data, stays
        // hidden.
        assertEquals(View.GONE, header(a, R.id.tv_credit_state).getVisibility());
    }

    @Test
    public void anUnreadPushOfTheCircleIsReportedRead() throws Exception {
        joinedCircle();
        unreadPushOfTheCircle();
        open(101);
        // The unread push's message id is sent, as "7", to be marked read as soon as the screen
        // opens.
        assertEquals("7", sent("message/readMessage").getString("messageIdList"));
    }

    @Test
    public void aTopicListWithoutDataShowsNoTopics() throws Exception {
        joinedCircle();
        // The topic route answers with the body "null".
        fixed("theme/getThemeList", "null");
        final LearningCircleDetailActivity a = open(101);
        idleUntil(() -> shown(a).contains("期中测验") && lastRequest("theme/getThemeList") != null);
        idleUntilAnswered();
        assertFalse(shown(a), shown(a).contains("数据思维专题"));
    }

    @Test
    public void aLecturePageWithoutItsListShowsNoLectures() throws Exception {
        joinedCircle();
        // The lecture page record has no lectureList field.
        table("circleLectures", "[{\"circleId\":101}]");
        final LearningCircleDetailActivity a = open(101);
        idleUntil(() -> shown(a).contains("数据思维专题") && lastRequest("lecture/getCircleLecture") != null);
        idleUntilAnswered();
        assertFalse(shown(a), shown(a).contains("信息检索入门"));
    }
}
