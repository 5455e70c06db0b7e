/*
 * Exercises the help screens, the push-message list and the favourites list from the "me" tab
 * against a stub server whose recorded requests the tests inspect. The help test follows each
 * entry to the screen it starts and checks that a blank suggestion is refused before any request.
 * The message tests load paged system messages, draw rows with JSON or plain content, delete in
 * bulk, and tap a lecture message whose live state is missing. The favourite tests open a lecture
 * according to its state, remove one, and check that refresh and load-more leave the list matching
 * the page served last.
 */
package com.zalmeren.eClass.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Help and feedback (HelpActivity and the screens it opens), push messages and favourite lectures, as the "me" tab opens them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpAndMessagesJobTest extends MeTestBase {

    @Before
    public void data() throws Exception {
        user(0, 0);
    }

    @Test
    public void helpShowsQuestionsContactsAndTakesASuggestion() throws Exception {
        route("comment/addSuggest", "{\"table\":\"suggestions\",\"op\":\"insert\",\"set\":{\"ok\":true},\"data\":\"ok\"}");
        HelpActivity help = launch(HelpActivity.class, null);
        snapshot(help, "help");
        click(help, R.id.rl_question);
        Activity questions = startNext(help);
        // The questions page is a WebView, and its last loaded URL must end with the help path and
        // the access token.
        String url = shadowOf((WebView) questions.findViewById(R.id.wv_questions)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("medu/questionHelp?access_token=token-7"));
        click(help, R.id.rl_contact);
        Activity contact = startNext(help);
        assertTrue(shown(contact).contains(app.getString(R.string.contact_the_service)));
        snapshot(contact, "contact-us");
        click(help, R.id.rl_user_agreement);
        // The user agreement is checked only as the next started activity, not opened.
        assertEquals(com.zalmeren.eClass.ui.account.RegisterProtocolActivity.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());

        click(help, R.id.rl_suggestion);
        Activity suggestion = startNext(help);
        snapshot(suggestion, "suggestion");
        ((EditText) suggestion.findViewById(R.id.et_suggestion)).setText("   ");
        click(suggestion, R.id.btn_actionbar_right);
        assertEquals("请填写意见再提交！", toast());
        assertNull(lastRequest("comment/addSuggest"));
        ((EditText) suggestion.findViewById(R.id.et_suggestion)).setText("希望课程能下载到本地");
        click(suggestion, R.id.btn_actionbar_right);
        assertEquals("希望课程能下载到本地", sent("comment/addSuggest").getString("content"));
        // Success shows both a toast and a dialog containing submit_success.
        idleUntil(() -> "提交成功！".equals(toast()));
        assertTrue(dialogText().contains(app.getString(R.string.submit_success)));
    }

    @Test
    public void pushMessagesAreFetchedListedAndDeleted() throws Exception {
        // Messages are paged by index and rows starting at 1, which the first request's index
        // confirms.
        route("message/getSystemMsg", "{\"table\":\"messages\",\"op\":\"list\",\"ignore\":[\"access_token\",\"groupId\"],"
                + "\"page\":{\"index\":\"index\",\"size\":\"rows\",\"first\":1}}");
        table("messages", "[{\"messageId\":501,\"type\":1004,\"fromUserName\":\"王老师\",\"userId\":\"7\",\"content\":\"{}\",\"timeSend\":1767225600000},"
                + "{\"messageId\":502,\"type\":1004,\"fromUserName\":\"李同学\",\"userId\":\"7\",\"content\":\"{}\",\"timeSend\":1767229200000}]");
        route("message/readMessage", "{\"table\":\"reads\",\"op\":\"insert\",\"set\":{\"ok\":true},\"data\":\"ok\"}");
        PushMessageActivity push = launch(PushMessageActivity.class, null);
        ListView list = push.findViewById(R.id.xlv_my_push_messages);
        assertEquals("1", sent("message/getSystemMsg").getString("index"));
        idleUntil(() -> rows(list).contains("王老师"));
        snapshot(push, "push-messages");
        assertTrue(rows(list).contains("李同学"));

        // The action-bar button reveals the delete-all bar. Deleting with nothing selected only
        // shows the not_select_msg toast; selecting all and then deleting removes both rows.
        click(push, R.id.tv_delete);
        click(push, R.id.ll_actionbar_find_circle);
        assertEquals(View.VISIBLE, push.findViewById(R.id.ll_delete_all).getVisibility());
        click(push, R.id.tv_delete);
        assertEquals(app.getString(R.string.not_select_msg), toast());
        click(push, R.id.tv_select_all);
        click(push, R.id.tv_delete);
        idleUntil(() -> !rows(list).contains("王老师"));
        // The deleted messages are reported to the server, both in one request.
        idleUntil(() -> {
            for (com.alibaba.fastjson.JSONObject r : server.requests()) {
                // Reads messageIdList only from readMessage requests and uses an empty string for
                // all others, so the loop ends only when a single request lists both 501 and 502.
                String ids = "message/readMessage".equals(r.getString("path")) ? r.getJSONObject("params").getString("messageIdList") : "";
                if (ids.contains("501") && ids.contains("502")) return true;
            }
            return false;
        });
        // The local copies of user 7's messages must be gone as well.
        idleUntil(() -> PushMessageDao.getInstance().queryCountByToUserId("7") == 0);
    }

    /** A message whose content is no JSON shows that content, not the names of the message drawn before it. */
    @Test
    public void aPlainTextMessageShowsItsOwnText() throws Exception {
        route("message/getSystemMsg", "{\"table\":\"messages\",\"op\":\"list\",\"ignore\":[\"access_token\",\"groupId\"],"
                + "\"page\":{\"index\":\"index\",\"size\":\"rows\",\"first\":1}}");
        // Row 512 carries JSON with lecture and circle names, while row 511's content is plain
        // text and must appear exactly as written.
        table("messages", "[{\"messageId\":512,\"type\":1023,\"userId\":\"7\",\"timeSend\":1767225600000,"
                + "\"content\":\"{\\\"lectureName\\\":\\\"导数入门\\\",\\\"circleName\\\":\\\"数学组\\\"}\"},"
                + "{\"messageId\":511,\"type\":1023,\"userId\":\"7\",\"timeSend\":1767222000000,\"content\":\"课程已发布到你的圈子\"}]");
        PushMessageActivity push = launch(PushMessageActivity.class, null);
        ListView list = push.findViewById(R.id.xlv_my_push_messages);
        idleUntil(() -> rows(list).contains("导数入门"));
        assertTrue(rows(list), rows(list).contains("课程已发布到你的圈子"));
    }

    /** Tapping a lecture's message whose live state comes back without data leaves the list as it is. */
    @Test
    public void aLiveStateWithoutDataOpensNothing() throws Exception {
        route("message/getSystemMsg", "{\"table\":\"messages\",\"op\":\"list\",\"ignore\":[\"access_token\",\"groupId\"],"
                + "\"page\":{\"index\":\"index\",\"size\":\"rows\",\"first\":1}}");
        table("messages", "[{\"messageId\":521,\"type\":1032,\"fromUserId\":\"5\",\"userId\":\"7\",\"timeSend\":1767225600000,"
                + "\"content\":\"{\\\"lectureId\\\":\\\"601\\\",\\\"liveId\\\":\\\"601\\\",\\\"lectureName\\\":\\\"心电图入门\\\","
                + "\\\"circleName\\\":\\\"数学组\\\",\\\"username\\\":\\\"王老师\\\",\\\"userId\\\":\\\"20001\\\",\\\"startTime\\\":1767225600000}\"}]");
        // The trade check says no payment is needed, so the tap goes on to ask for the live state.
        // The liveStates table is empty, so that answer is resultCode 1 with no data.
        route("trade/userIsTrade", "{\"table\":\"trades\",\"op\":\"one\",\"data\":\"needPay\",\"ignore\":[\"access_token\",\"itemType\",\"circleId\"]}");
        table("trades", "[{\"itemId\":\"601\",\"needPay\":false}]");
        route("live/getLiveState", "{\"table\":\"liveStates\",\"op\":\"one\",\"ignore\":[\"access_token\"],\"notFound\":{\"resultCode\":1}}");
        table("liveStates", "[]");
        PushMessageActivity push = launch(PushMessageActivity.class, null);
        ListView list = push.findViewById(R.id.xlv_my_push_messages);
        idleUntil(() -> rows(list).contains("心电图入门"));
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_show_content).performClick();
        assertEquals("601", sent("live/getLiveState").getString("liveId"));
        // Waits for the live-state answer, then drains the main looper so any reaction to it has
        // run before the test checks that the screen is still open.
        idleUntilAnswered();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(push.isFinishing());
    }

    @Test
    public void aFavouriteLectureOpensOrIsRemoved() throws Exception {
        route("favorite/getFavorites", "{\"table\":\"favorites\",\"op\":\"list\",\"ignore\":[\"access_token\"],"
                + "\"page\":{\"index\":\"index\",\"size\":\"rows\",\"first\":1}}");
        // Favourite 501 has state 1 and a circleId; 502 has state 2 and none. The checks below tie
        // state 1 to SelfLearningActivity with circleId 5, and state 2 to LiveRoomActivity.
        table("favorites", "[{\"id\":501,\"liveId\":601,\"name\":\"心电图入门\",\"state\":1,\"userId\":20001,\"circleId\":5},"
                + "{\"id\":502,\"liveId\":602,\"name\":\"高血压的用药\",\"state\":2,\"userId\":20001}]");
        route("trade/userIsTrade", "{\"table\":\"trades\",\"op\":\"one\",\"data\":\"needPay\",\"ignore\":[\"access_token\",\"itemType\"]}");
        table("trades", "[{\"itemId\":\"501\",\"needPay\":false},{\"itemId\":\"502\",\"needPay\":false}]");
        route("favorite/deleteFavorite", "{\"table\":\"favoriteDeletes\",\"op\":\"insert\",\"set\":{\"ok\":true},\"data\":\"ok\"}");
        FavoriteLectureActivity fav = launch(FavoriteLectureActivity.class, null);
        ListView list = fav.findViewById(R.id.lv_favorite_lecture);
        idleUntil(() -> rows(list).contains("高血压的用药"));
        snapshot(fav, "favorites");

        list.getAdapter().getView(1, null, list).findViewById(R.id.ll_left).performClick();
        // The trade check uses the favourite's id 501, while the started screen gets the live id
        // 601.
        assertEquals("501", sent("trade/userIsTrade").getString("itemId"));
        Intent open = started(SelfLearningActivity.class);
        assertEquals("601", open.getStringExtra("liveId"));
        assertEquals(5, open.getIntExtra("circleId", 0));
        list.getAdapter().getView(2, null, list).findViewById(R.id.ll_left).performClick();
        // Waits for the second trade check, for 502, before looking for the live room it leads to.
        idleUntil(() -> lastRequest("trade/userIsTrade").getJSONObject("params").getString("itemId").equals("502"));
        assertEquals("602", started(LiveRoomActivity.class).getStringExtra("liveId"));

        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_delete_item).performClick();
        // Removal sends the live id 601 in liveIds, not the favourite id 501. The other favourite
        // stays listed and the screen stays open.
        assertEquals("601", sent("favorite/deleteFavorite").getString("liveIds"));
        idleUntil(() -> !rows(list).contains("心电图入门"));
        assertTrue(rows(list).contains("高血压的用药"));
        assertFalse(fav.isFinishing());
    }

    @Test
    public void aRefreshAfterEveryFavouriteWasRemovedEmptiesTheList() throws Exception {
        FavoriteLectureActivity fav = oneFavourite();
        ListView list = fav.findViewById(R.id.lv_favorite_lecture);

        // Empties the served table, so the refresh's first page comes back with no rows and the
        // stale row must be dropped rather than kept.
        table("favorites", "[]");
        fav.onRefresh();
        // Advances the main looper's clock one second so delayed refresh work runs, then waits for
        // the stub's answer.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        idleUntilAnswered();
        assertFalse(rows(list), rows(list).contains("心电图入门"));
    }

    @Test
    public void aRefreshDuringALoadMoreWaitsForItAndShowsTheFirstPage() throws Exception {
        FavoriteLectureActivity fav = oneFavourite();
        ListView list = fav.findViewById(R.id.lv_favorite_lecture);

        // Both favourites are served now, so the first page differs from what is currently listed.
        table("favorites", "[{\"id\":501,\"liveId\":601,\"name\":\"心电图入门\",\"state\":1,\"userId\":20001,\"circleId\":5},"
                + "{\"id\":502,\"liveId\":602,\"name\":\"高血压的用药\",\"state\":2,\"userId\":20001}]");
        // The refresh is called at once, while the load-more is still in flight. Whatever page 2
        // returns, the list must end with the first page's rows, 502 included.
        fav.onLoadMore();
        fav.onRefresh();
        // page 2 is asked for; the refresh waits until it has come
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        idleUntilAnswered();
        // A second clock step after the answers lets the waiting refresh send its own request and
        // draw its page.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        idleUntil(() -> rows(list).contains("高血压的用药"));
    }

    /** The favourites screen with its one favourite listed and nothing more in flight. */
    private FavoriteLectureActivity oneFavourite() throws Exception {
        route("favorite/getFavorites", "{\"table\":\"favorites\",\"op\":\"list\",\"ignore\":[\"access_token\"],"
                + "\"page\":{\"index\":\"index\",\"size\":\"rows\",\"first\":1}}");
        table("favorites", "[{\"id\":501,\"liveId\":601,\"name\":\"心电图入门\",\"state\":1,\"userId\":20001,\"circleId\":5}]");
        FavoriteLectureActivity fav = launch(FavoriteLectureActivity.class, null);
        // Waits for the row and then for every answer, so later refresh or load-more calls start
        // from a settled list.
        idleUntil(() -> rows((ListView) fav.findViewById(R.id.lv_favorite_lecture)).contains("心电图入门"));
        idleUntilAnswered();
        return fav;
    }
}
