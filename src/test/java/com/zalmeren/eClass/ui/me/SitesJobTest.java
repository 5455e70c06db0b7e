/*
 * Robolectric tests of the teaching-site list. @Before routes the site list and site updates to
 * one sites table and seeds a single site with sign-in off. It then launches SiteListActivity and
 * waits until the list shows that site's name. Tests press buttons on the adapter's row views and
 * check the requests sent. They also follow the chain of screens the buttons start: the sign-in QR
 * page, the members who signed in, and the times of each member's sign-ins.
 */
package com.zalmeren.eClass.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.sp.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Teaching sites (SiteListActivity, "站点列表" of the "me" tab): sign-in on or off, its QR code, who signed in and when. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SitesJobTest extends MeTestBase {
    private SiteListActivity sites;
    /**
     * The site list inside SiteListActivity, read by rows and by the row helper below.
     */
    private ListView list;

    @Before
    public void data() throws Exception {
        user(1, 1);
        route("site/getSiteList", "{\"table\":\"sites\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        table("sites", "[{\"id\":8,\"circleId\":5,\"name\":\"三楼报告厅\",\"siteNumber\":4,\"siteState\":0,\"createTime\":1764547200000}]");
        // Updates write to the same sites table, keyed by id, so the list can show the new state
        // when it reloads.
        route("site/updateSite", "{\"table\":\"sites\",\"op\":\"update\",\"key\":\"id\",\"data\":\"name\",\"ignore\":[\"access_token\"]}");
        // The stored update time is what each row shows after its last-update label.
        SPUtils.put("my_lecture_update_time", "2026-12-03 10:00");
        sites = launch(SiteListActivity.class, null);
        list = sites.findViewById(R.id.lv_person_center);
        // The list fills from the server reply, so setup waits until the site's name appears.
        idleUntil(() -> rows(list).contains("三楼报告厅"));
    }

    /**
     * Builds a fresh view for the seeded site at adapter position 1, bound to the current data, so
     * buttons are pressed on a view that reflects the latest state.
     */
    private View row() {
        return list.getAdapter().getView(1, null, list);
    }

    @Test
    public void signInIsStartedAndItsCodeShown() throws Exception {
        snapshot(sites, "site-list");
        assertRoom(list.getChildAt(1).findViewById(R.id.tv_qr_code));
        assertTrue(rows(list).contains("签到次数：4次"));
        assertTrue(rows(list).contains("最近更新：2026-12-03 10:00"));
        // While siteState is 0, the QR button is refused with a toast asking to start sign-in
        // first.
        row().findViewById(R.id.tv_qr_code).performClick();
        assertEquals("请先开启签到！", toast());

        // Starting sign-in sends siteState 1 together with the site's circleId of 5.
        row().findViewById(R.id.btn_site_state).performClick();
        JSONObject update = sent("site/updateSite");
        assertEquals("1", update.getString("siteState"));
        assertEquals("5", update.getString("circleId"));
        // The button text turns to close_site once the list has reloaded the new state.
        idleUntil(() -> rows(list).contains(app.getString(R.string.close_site)));

        row().findViewById(R.id.tv_qr_code).performClick();
        Activity qr = startNext(sites);
        WebView page = (WebView) ((ViewGroup) qr.findViewById(R.id.wv_exam_content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        // The QR page URL carries the token, circle 5, site 8 and site number 4 from the seeded
        // row, with the device name.
        assertTrue(url, url.endsWith("backstage/sign/signQr?access_token=token-7&circleId=5&id=8&siteNumber=4&device=Android"));
    }

    @Test
    public void aSitesSignInsAreListedPerMemberAndTime() throws Exception {
        route("site/getSignInListEx", "{\"table\":\"signIns\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\"]}");
        // One member with two sign-ins under site 8.
        table("signIns", "[{\"siteId\":8,\"username\":\"赵同学\",\"signIn\":[{\"username\":\"赵同学\",\"checkTime\":1764633600000},"
                + "{\"username\":\"赵同学\",\"checkTime\":1764720000000}]}]");
        row().findViewById(R.id.btn_site_info).performClick();
        Activity info = startNext(sites);
        // The member list is asked for by the id of the pressed site.
        assertEquals("8", sent("site/getSignInListEx").getString("siteId"));
        ListView members = info.findViewById(R.id.lv_person_center);
        idleUntil(() -> rows(members).contains("赵同学"));
        snapshot(info, "site-info");
        // The count of 2 is the number of entries in the member's signIn array.
        assertTrue(rows(members).contains("已签到：2次"));
        assertTrue(rows(members).contains("最近更新：2026-12-03 10:00"));

        // Position 1 of the member list holds the one member.
        members.getAdapter().getView(1, null, members).findViewById(R.id.btn_site_info).performClick();
        Activity times = startNext(info);
        snapshot(times, "site-num-info");
        String shown = rows((ListView) times.findViewById(R.id.lv_site_num_info));
        // Each sign-in gets its own numbered line, the first and the second here.
        assertTrue(shown, shown.contains("第1次签到"));
        assertTrue(shown, shown.contains("第2次签到"));
    }
}
