package com.zalmeren.eClass.ui.learningcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Circle home: a circle's own screen, as the hot circles, the circle tree and the search open it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LearningCircleDetailJobTest extends CircleTestBase {

    private LearningCircleDetailActivity open(int circleId) {
        return launch(LearningCircleDetailActivity.class, new Intent().putExtra("circleId", circleId));
    }

    @Test
    public void showsTheCircle() throws Exception {
        joinedCircle();
        final LearningCircleDetailActivity a = open(101);
        long t = System.currentTimeMillis() + 3000;
        idleUntil(() -> System.currentTimeMillis() > t);
        for (JSONObject r : server.requests()) System.out.println("REQ " + r);
        snapshot(a, "circle-detail");
        System.out.println("SHOWN " + shown(a));
    }
}
