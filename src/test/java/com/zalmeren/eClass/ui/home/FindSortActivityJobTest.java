/*
 * Opens FindSortActivity the way the discover home's more links do, with a type and for lectures a
 * category id and name, and checks what its pager tabs and list show. openCategory logs in and
 * serves getGoodLecture from a three-row table in which two lectures are in category 7 and one is
 * in category 8. That way a change of category shows up as different lectures. Other tests route
 * getClassify for the category popup in the title, or launch with other types to list topics and
 * famous circles. latestPopup reads the newest PopupWindow from the application shadow.
 */
package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.view.xListView.XListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Browse by category or type: FindSortActivity as the discover home's "更多" links open it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FindSortActivityJobTest extends AppTest {

    /**
     * The table has two rows in category 7, one free (type 1) and one not (type 0), plus one row
     * in category 8. The launch extras pick category 7 under the name 为你推荐.
     */
    private FindSortActivity openCategory() throws Exception {
        loginAs("10001", "13800138000", "林晓雨");
        route("lecture/getGoodLecture", "{\"table\":\"goodLectures\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        table("goodLectures", "[{\"classifyID\":7,\"type\":0,\"id\":501,\"liveId\":601,\"name\":\"心电图入门\",\"state\":1,\"circleNum\":1,\"circleId\":101},"
                + "{\"classifyID\":7,\"type\":1,\"id\":502,\"liveId\":602,\"name\":\"免费的护理课\",\"state\":1,\"circleNum\":1,\"circleId\":101},"
                + "{\"classifyID\":8,\"type\":0,\"id\":503,\"liveId\":603,\"name\":\"儿童发热处理\",\"state\":1,\"circleNum\":1,\"circleId\":101}]");
        return launch(FindSortActivity.class, new Intent().putExtra("type", HomeFragment.LECTURE_RECOMMEND)
                .putExtra("classifyID", 7).putExtra("classifyName", "为你推荐"));
    }

    @Test
    public void listsTheCategoryLecturesInItsTabs() throws Exception {
        final FindSortActivity activity = openCategory();
        // The first lecture request must name the category from the intent, 7.
        JSONObject params = sent("lecture/getGoodLecture");
        assertEquals("7", params.getString("classifyID"));
        final ViewPager pager = activity.findViewById(R.id.vp_topic_sort);
        idleUntil(() -> shown(activity).contains("心电图入门"));
        snapshot(activity, "find-sort");
        String shown = shown(activity);
        assertTrue(shown, shown.contains("为你推荐"));
        assertTrue(shown, shown.contains("免费"));
        // The free tab asks with its own type.
        pager.setCurrentItem(FindSortActivity.CLASSIFY_FREE);
        idleUntil(() -> shown(activity).contains("免费的护理课"));
    }

    @Test
    public void anotherCategoryFromTheTitleReloadsTheTabs() throws Exception {
        // index and rows are in the ignore list, so every category request gets the whole
        // classifies table: two categories, 7 and 8.
        route("lecture/getClassify", "{\"table\":\"classifies\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        table("classifies", "[{\"id\":7,\"name\":\"为你推荐\"},{\"id\":8,\"name\":\"儿科学\"}]");
        final FindSortActivity activity = openCategory();
        idleUntil(() -> shown(activity).contains("心电图入门"));
        activity.findViewById(R.id.tv_new_actionbar_title).performClick();
        sent("lecture/getClassify");
        // The popup opens only after the categories come back, so the test waits for it to be
        // showing rather than checking at once.
        idleUntil(() -> latestPopup() != null && latestPopup().isShowing());
        ListView classes = latestPopup().getContentView().findViewById(R.id.popwin_supplier_list_lv);
        idleUntil(() -> classes.getAdapter().getCount() == 2);
        // The view for position 1, category 8, is built from the adapter instead of taken from the
        // list's children, which need not exist before the popup's list is laid out.
        classes.performItemClick(classes.getAdapter().getView(1, null, classes), 1, 1);
        idleUntil(() -> shown(activity).contains("儿童发热处理"));
        String shown = shown(activity);
        assertTrue(shown, shown.contains("儿科学"));
        // Category 8 has only 儿童发热处理, so after the switch the category-7 lecture must be gone from
        // the screen.
        assertFalse(shown, shown.contains("心电图入门"));
    }

    @Test
    public void theTitleOpensTheCategoriesAgainAfterAFailedRequest() throws Exception {
        final FindSortActivity activity = openCategory();
        idleUntil(() -> shown(activity).contains("心电图入门"));
        // no route yet: the server answers 404
        activity.findViewById(R.id.tv_new_actionbar_title).performClick();
        sent("lecture/getClassify");
        idleUntilAnswered();
        route("lecture/getClassify", "{\"table\":\"classifies\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        table("classifies", "[{\"id\":7,\"name\":\"为你推荐\"},{\"id\":8,\"name\":\"儿科学\"}]");
        activity.findViewById(R.id.tv_new_actionbar_title).performClick();
        idleUntil(() -> latestPopup() != null && latestPopup().isShowing());
    }

    @Test
    public void topicsAndFamousCirclesAreBrowsedByType() throws Exception {
        loginAs("10001", "13800138000", "林晓雨");
        route("theme/getFindThemeList", "{\"table\":\"themes\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        table("themes", "[{\"type\":0,\"id\":31,\"title\":\"护理基础专题\",\"lectureNum\":5,\"themeType\":0}]");
        route("circle/getFamousCircle", "{\"table\":\"famousCircles\",\"op\":\"list\",\"ignore\":[\"access_token\"]}");
        table("famousCircles", "[{\"type\":0,\"id\":101,\"name\":\"名师内科圈\"}]");
        // CIRCLE_RECOMMEND lists the themes table, and the title text 专题 is checked as well.
        final FindSortActivity topics = launch(FindSortActivity.class, new Intent().putExtra("type", HomeFragment.CIRCLE_RECOMMEND));
        idleUntil(() -> shown(topics).contains("护理基础专题"));
        assertTrue(shown(topics).contains("专题"));

        // A launch with type 3 lists the famousCircles rows under the 名师学习圈 title. Its right
        // action-bar button opens AllLearningCircleActivity.
        final FindSortActivity circles = launch(FindSortActivity.class, new Intent().putExtra("type", 3));
        idleUntil(() -> shown(circles).contains("名师内科圈"));
        assertTrue(shown(circles).contains("名师学习圈"));
        assertRoom(circles.findViewById(R.id.ll_whole_item));
        circles.findViewById(R.id.fl_actionbar_right).performClick();
        assertEquals("com.zalmeren.eClass.ui.learningcircle.AllLearningCircleActivity",
                shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
    }

    private PopupWindow latestPopup() {
        return shadowOf((Application) app).getLatestPopupWindow();
    }
}
