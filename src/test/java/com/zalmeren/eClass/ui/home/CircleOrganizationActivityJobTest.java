package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Circle structure tree, as the circle's detail screen opens it (circleId, structureName). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleOrganizationActivityJobTest extends AppTest {

    @Test
    public void showsTheTreeOpenAtTheCircleAndGoesUpToTheTop() throws Exception {
        final CircleOrganizationActivity activity = openTheTree();
        assertEquals("102", sent("circle/listCircleTreeForApp").getString("circleId"));
        idleUntil(() -> shown(activity).contains("消化内科"));
        snapshot(activity, "circle-organization");
        String shown = shown(activity);
        assertTrue(shown, shown.contains("医院架构"));
        assertTrue(shown, shown.contains("第一人民医院"));
        assertTrue(shown, shown.contains("外科"));
        // The circle sits below the top: its name opens the top circle.
        activity.findViewById(R.id.tv_first_class_name).performClick();
        Intent top = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(100, top.getIntExtra("circleId", 0));
    }

    /** The circle's own third-level row, once its view went to another row, still turns gray on a click. */
    @Test
    public void anotherThirdLevelRowTakesTheChoiceAfterTheRowsSwappedViews() throws Exception {
        final CircleOrganizationActivity activity = openTheTree();
        idleUntil(() -> shown(activity).contains("消化内科"));
        ListView third = activity.findViewById(R.id.lv_third_class);
        View first = third.getChildAt(0), second = third.getChildAt(1);
        // scrolling hands each row's view to the other row
        third.getAdapter().getView(1, first, third);
        third.getAdapter().getView(0, second, third);
        first.findViewById(R.id.rl_item_group).performClick();
        int gray = activity.getResources().getColor(R.color.gray_text_color_43);
        assertEquals("心内科", ((TextView) second.findViewById(R.id.tv_circle_name)).getText().toString());
        assertEquals(gray, ((TextView) second.findViewById(R.id.tv_circle_name)).getCurrentTextColor());
        assertEquals(104, shadowOf((Application) app).getNextStartedActivity().getIntExtra("circleId", 0));
    }

    /** The tree of circle 102 (心内科), in 内科 of 第一人民医院, as the circle's detail screen opens it. */
    private CircleOrganizationActivity openTheTree() throws Exception {
        loginAs("10001", "13800138000", "林晓雨");
        route("circle/listCircleTreeForApp", "{\"table\":\"trees\",\"op\":\"one\",\"ignore\":[\"access_token\"]}");
        table("trees", "[{\"circleId\":102,\"id\":100,\"name\":\"第一人民医院\",\"secondLevelCircles\":["
                + "{\"id\":101,\"name\":\"内科\",\"childrenList\":[{\"id\":102,\"name\":\"心内科\"},{\"id\":104,\"name\":\"消化内科\"}]},"
                + "{\"id\":103,\"name\":\"外科\",\"childrenList\":[]}]}]");
        return launch(CircleOrganizationActivity.class,
                new Intent().putExtra("circleId", 102).putExtra("structureName", "医院架构"));
    }
}
