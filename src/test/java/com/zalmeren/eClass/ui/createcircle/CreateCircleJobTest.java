/*
 * Tests creating, editing, deleting and linking learning circles against the fake server from
 * CircleTestBase. The introduction lives in a WebView editor: on save the app first checks the
 * name with the server, then asks the page for getContent(), and only sends editCircle once that
 * callback answers, so the tests answer the callback themselves. A new circle then moves on to
 * linking under a parent circle and to the success page, passing the new id along in the started
 * intents.
 */
package com.zalmeren.eClass.ui.createcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.learningcircle.CircleTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Create, edit, delete or publish a circle: the create screen, linking to a parent circle, the success page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CreateCircleJobTest extends CircleTestBase {

    /**
     * Shared server setup: two default covers; a name check that answers data 0 for any name not
     * in circleNames and 1 for "数字素养学习圈"; and editCircle inserting into myCircles, which gives the
     * new circle its id.
     */
    private void data() throws Exception {
        loginAs(USER, "13800138000", "林晓雨");
        listRoute("image/getDefaultImage", "defaultCovers");
        table("defaultCovers", "[{\"type\":\"1\",\"url\":\"cover/1.png\"},{\"type\":\"1\",\"url\":\"cover/2.png\"}]");
        route("circle/getNameIsRepeat", "{\"table\":\"circleNames\",\"op\":\"one\",\"data\":\"repeat\",\"ignore\":[\"access_token\",\"circleId\"],"
                + "\"notFound\":{\"resultCode\":1,\"resultMsg\":\"\",\"data\":0}}");
        table("circleNames", "[{\"name\":\"数字素养学习圈\",\"repeat\":1}]");
        route("circle/editCircle", "{\"table\":\"myCircles\",\"op\":\"insert\",\"key\":\"id\",\"ignore\":[\"access_token\"]}");
    }

    /** The introduction editor page answers getContent() with TEXT, as a JSON string. */
    private static void editorAnswers(Activity a, String text) {
        // The editor must have been asked for getContent() last; its callback is then given the
        // text as a JSON string. null is sent as "" so the app sees an empty introduction.
        WebView editor = a.findViewById(R.id.wv_content);
        assertEquals("javascript:getContent()", shadowOf(editor).getLastEvaluatedJavascript());
        shadowOf(editor).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.toJSONString(text == null ? "" : text));
    }

    @Test
    public void createsACircleAndLinksItUnderAParent() throws Exception {
        data();
        listRoute("circle/getCircleByName", "circleNamesFound");
        table("circleNamesFound", "[{\"id\":301,\"name\":\"示范学院\",\"isGoods\":0}]");
        fixed("circle/associateCircle", "1");

        // "创建" of the circle tree opens the create screen with no extras
        final CreateCircleActivity create = launch(CreateCircleActivity.class, null);
        // Waits for the default covers to be requested and answered, so that the first cover,
        // cover/1.png, is the one sent as the background.
        idleUntil(() -> lastRequest("image/getDefaultImage") != null);
        idleUntilAnswered();
        // a new circle offers neither delete nor update
        assertTrue(!create.findViewById(R.id.btn_actionbar_right).isShown() && !create.findViewById(R.id.tv_update).isShown());
        ((EditText) create.findViewById(R.id.et_circle_name)).setText("数据科学一班");
        snapshot(create, "create-circle");
        // Publishing sends the name check first; the editor is asked for its content only after
        // that check answers.
        create.findViewById(R.id.tv_publish).performClick();
        assertEquals("数据科学一班", sent("circle/getNameIsRepeat").getString("name"));
        idleUntil(() -> shadowOf((WebView) create.findViewById(R.id.wv_content)).getLastEvaluatedJavascriptCallback() != null);
        editorAnswers(create, "<p>本圈面向数据科学一班</p>");
        JSONObject made = sent("circle/editCircle");
        assertEquals("数据科学一班", made.getString("name"));
        assertEquals("<p>本圈面向数据科学一班</p>", made.getString("introduce"));
        assertEquals("cover/1.png", made.getString("background"));
        // The create screen sends isPublish "0" here even though it was reached through the
        // publish button.
        assertEquals("0", made.getString("isPublish"));
        // A one-slot array lets the waiting lambda store the intent it finds.
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = started(create)) != null);
        assertEquals(RelevanceCircleActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(create.isFinishing());
        // The id comes from the row the insert route added, so it must be positive.
        final int newId = next[0].getIntExtra("circleId", 0);
        assertTrue(newId > 0);

        // link it under a parent circle found by name
        final RelevanceCircleActivity link = launch(RelevanceCircleActivity.class, next[0]);
        assertTrue(shown(link), shown(link).contains("数据科学一班"));
        assertRoom(link.findViewById(R.id.iv_first_class));
        assertRoom(link.findViewById(R.id.iv_son_class));
        // Choosing "son class" shows the parent-name field; typing in it sends the search with the
        // typed text as the keyword.
        link.findViewById(R.id.iv_son_class).performClick();
        ((EditText) link.findViewById(R.id.et_father_name)).setText("示范");
        assertEquals("示范", sent("circle/getCircleByName").getString("keyword"));
        final ListView found = link.findViewById(R.id.lv_father_name);
        idleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // Picking by position with a null view, so the item click listener must work without the
        // row's view.
        found.performItemClick(null, 0, 0);
        link.findViewById(R.id.tv_publish).performClick();
        JSONObject linked = sent("circle/associateCircle");
        assertEquals("示范学院", linked.getString("name"));
        // mine_id carries the new circle's id from the create step to the link request.
        assertEquals(String.valueOf(newId), linked.getString("mine_id"));
        idleUntil(() -> (next[0] = started(link)) != null);
        assertEquals(CreateCircleSuccessActivity.class.getName(), next[0].getComponent().getClassName());

        final CreateCircleSuccessActivity done = launch(CreateCircleSuccessActivity.class, next[0]);
        assertTrue(shown(done), shown(done).contains("数据科学一班") && shown(done).contains("示范学院"));
        snapshot(done, "create-circle-success");
    }

    @Test
    public void checksTheNameAndTheIntroductionFirst() throws Exception {
        data();
        final CreateCircleActivity create = launch(CreateCircleActivity.class, null);
        create.findViewById(R.id.tv_save).performClick();
        assertEquals("请先输入学习圈名称！", toast());
        // The empty name is caught before any request is made.
        assertNull(lastRequest("circle/getNameIsRepeat"));

        // a name in use: nothing is sent
        ((EditText) create.findViewById(R.id.et_circle_name)).setText("数字素养学习圈");
        create.findViewById(R.id.tv_save).performClick();
        idleUntil(() -> lastRequest("circle/getNameIsRepeat") != null);
        // Half a second of real time lets any late step run, so the null callback below shows the
        // repeated name stopped the save before the editor was asked.
        long t = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > t);
        assertNull(shadowOf((WebView) create.findViewById(R.id.wv_content)).getLastEvaluatedJavascriptCallback());

        // a new name but no introduction
        ((EditText) create.findViewById(R.id.et_circle_name)).setText("新圈子");
        create.findViewById(R.id.tv_save).performClick();
        idleUntil(() -> shadowOf((WebView) create.findViewById(R.id.wv_content)).getLastEvaluatedJavascriptCallback() != null);
        // The empty answer makes the app show the introduction toast and send nothing.
        editorAnswers(create, null);
        assertEquals("请先输入学习圈简介！", toast());
        assertNull(lastRequest("circle/editCircle"));
    }

    @Test
    public void editsOrDeletesAnOwnCircle() throws Exception {
        data();
        // Replaces the insert route, so editCircle now updates row 401 of ownCircles.
        route("circle/editCircle", "{\"table\":\"ownCircles\",\"op\":\"update\",\"key\":\"id\",\"ignore\":[\"access_token\"]}");
        table("ownCircles", "[{\"id\":\"401\",\"name\":\"数据科学一班\",\"icon\":\"logo/401.png\"}]");
        fixed("circle/deleteCircleById", "1");
        // as the circle's info screen opens it
        Intent edit = new Intent().putExtra("isEdit", true).putExtra("circleId", 401).putExtra("circleName", "数据科学一班")
                .putExtra("circleCover", "cover/401.png").putExtra("circleIcon", "logo/401.png")
                .putExtra("circleDes", "<p>旧简介</p>").putExtra("isPublish", 1);
        final CreateCircleActivity a = launch(CreateCircleActivity.class, edit);
        final EditText name = a.findViewById(R.id.et_circle_name);
        // The name is filled from the extras asynchronously, so the test waits for it before
        // changing it.
        idleUntil(() -> "数据科学一班".equals(name.getText().toString()));
        name.setText("数据科学一班（2025）");
        a.findViewById(R.id.tv_update).performClick();
        // In edit mode the name check also carries the circle's own id.
        assertEquals("401", sent("circle/getNameIsRepeat").getString("circleId"));
        idleUntil(() -> shadowOf((WebView) a.findViewById(R.id.wv_content)).getLastEvaluatedJavascriptCallback() != null);
        editorAnswers(a, "<p>新简介</p>");
        JSONObject saved = sent("circle/editCircle");
        assertEquals("401", saved.getString("id"));
        assertEquals("数据科学一班（2025）", saved.getString("name"));
        assertEquals("cover/401.png", saved.getString("background"));
        // isPublish, like the cover, comes from the extras the info screen passed in.
        assertEquals("1", saved.getString("isPublish"));
        idleUntil(a::isFinishing);
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("refreshFlag", false));

        // A second screen opened with the same extras checks delete, which is confirmed through
        // the dialog.
        final CreateCircleActivity b = launch(CreateCircleActivity.class, edit);
        b.findViewById(R.id.btn_actionbar_right).performClick();
        assertTrue(dialogShown(), dialogShown().contains("确定要删除该学习圈吗?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_sure).performClick();
        assertEquals("401", sent("circle/deleteCircleById").getString("circleId"));
        idleUntil(b::isFinishing);
        assertEquals("学习圈删除成功！", toast());
    }

    /** An introduction with an apostrophe, quotes, a line break and a backslash reaches the editor and comes back as it was. */
    @Test
    public void editingKeepsTheIntroductionAsWritten() throws Exception {
        data();
        route("circle/editCircle", "{\"table\":\"ownCircles\",\"op\":\"update\",\"key\":\"id\",\"ignore\":[\"access_token\"]}");
        table("ownCircles", "[{\"id\":\"401\",\"name\":\"数据科学一班\"}]");
        // Holds an apostrophe, double quotes, a line break and a backslash, all of which must
        // survive being written into a script.
        String des = "<p>Tom's \"R\" 课</p>\n<p>路径 C:\\data</p>";
        final CreateCircleActivity a = launch(CreateCircleActivity.class, new Intent().putExtra("isEdit", true)
                .putExtra("circleId", 401).putExtra("circleName", "数据科学一班").putExtra("circleCover", "cover/401.png")
                .putExtra("circleDes", des).putExtra("isPublish", 1));
        final WebView editor = a.findViewById(R.id.wv_content);
        // The page load is finished by hand; the app then writes the stored introduction into the
        // editor with setContent.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, shadowOf(editor).getLastLoadedUrl());
        String script = shadowOf(editor).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:setContent(") && script.endsWith(")"));
        // The script's argument is parsed as JSON, and it must give back exactly the stored text.
        assertEquals(des, JSONObject.parse(script.substring("javascript:setContent(".length(), script.length() - 1)));

        a.findViewById(R.id.tv_update).performClick();
        // Waits until the save has asked the editor for its content before answering.
        idleUntil(() -> "javascript:getContent()".equals(shadowOf(editor).getLastEvaluatedJavascript()));
        editorAnswers(a, des);
        assertEquals(des, sent("circle/editCircle").getString("introduce"));
    }

    /** The parent suggestions follow the typed name: none left for a name that finds nothing. */
    @Test
    public void parentSuggestionsFollowTheTypedName() throws Exception {
        data();
        listRoute("circle/getCircleByName", "circleNamesFound");
        table("circleNamesFound", "[{\"id\":301,\"name\":\"示范学院\",\"keyword\":\"示范\"}]");
        final RelevanceCircleActivity link = launch(RelevanceCircleActivity.class,
                new Intent().putExtra("circleId", 401).putExtra("circleName", "数据科学一班"));
        link.findViewById(R.id.iv_son_class).performClick();
        EditText name = link.findViewById(R.id.et_father_name);
        final ListView found = link.findViewById(R.id.lv_father_name);
        name.setText("示范");
        idleUntil(() -> found.getChildCount() == 1);
        name.setText("示范班");
        // Waits for the second search, then for its answer, after which the list must be empty,
        // since no row matches "示范班".
        idleUntil(() -> "示范班".equals(lastRequest("circle/getCircleByName").getJSONObject("params").getString("keyword")));
        idleUntilAnswered();
        idleUntil(() -> found.getChildCount() == 0);
    }

    /** Two names typed before either search answers: only the last name's circles are listed, once. */
    @Test
    public void parentSuggestionsAreThoseOfTheLastName() throws Exception {
        data();
        listRoute("circle/getCircleByName", "circleNamesFound");
        table("circleNamesFound", "[{\"id\":301,\"name\":\"示范学院\",\"keyword\":\"示范\"},"
                + "{\"id\":302,\"name\":\"示例学校\",\"keyword\":\"示\"}]");
        final RelevanceCircleActivity link = launch(RelevanceCircleActivity.class,
                new Intent().putExtra("circleId", 401).putExtra("circleName", "数据科学一班"));
        link.findViewById(R.id.iv_son_class).performClick();
        EditText name = link.findViewById(R.id.et_father_name);
        // Both names are typed before either search is answered, so the answers may come back in
        // either order.
        name.setText("示");
        name.setText("示范");
        idleUntilAnswered();
        ListView found = link.findViewById(R.id.lv_father_name);
        // Only "示范学院" may remain: neither the circle found for the earlier keyword "示" nor a
        // second copy of the row.
        assertEquals("示范学院", rows(found));
    }
}
