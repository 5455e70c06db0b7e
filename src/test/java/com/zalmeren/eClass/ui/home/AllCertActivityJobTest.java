/*
 * Checks the certificate list of a circle and one certificate's page. The list comes from
 * cert/getAllCertList for the circleId extra, and tapping a row starts OneCertActivity. That
 * activity loads a page built from the exam system URL held in the app's config together with the
 * row's fields. A second test seeds no certificates and expects the empty message.
 */
package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalmeren.eClass.AppConfig;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Certificates of a circle, as the personal centre opens them, then one certificate's page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AllCertActivityJobTest extends AppTest {

    @Test
    public void listsTheCertificatesAndOpensOne() throws Exception {
        loginAs("10001", "13800138000", "林晓雨");
        // The exam system URL is committed to preferences and the config is rebuilt, so the
        // certificate URL starts from baseUrl + "exam/", as asserted below.
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putString("examSystemUrl", baseUrl + "exam/").commit();
        MyApplication.getInstance().setConfig(AppConfig.initConfig(app, null));
        route("cert/getAllCertList", "{\"table\":\"certs\",\"op\":\"list\",\"ignore\":[\"access_token\",\"certTemplate\"]}");
        table("certs", "[{\"circleId\":101,\"examTitle\":\"护理操作考核\",\"themeId\":31,\"certTemplate\":2}]");
        final AllCertActivity activity = launch(AllCertActivity.class, new Intent().putExtra("circleId", 101L));
        // The long extra 101 is sent to the server as the string "101".
        assertEquals("101", sent("cert/getAllCertList").getString("circleId"));
        final ListView list = activity.findViewById(R.id.lv_all_cert);
        idleUntil(() -> Rows.of(list).contains("护理操作考核"));
        snapshot(activity, "all-cert");
        assertTrue(shown(activity).contains(activity.getString(R.string.cert_list)));
        assertFalse(shown(activity).contains(activity.getString(R.string.all_cert_no_cert)));
        list.performItemClick(list, 0, 0);
        // The start is read from the application's shadow rather than the activity's.
        Intent one = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(OneCertActivity.class.getName(), one.getComponent().getClassName());

        OneCertActivity cert = launch(OneCertActivity.class, one);
        String url = shadowOf(webView(cert.findViewById(R.id.wv_exam_content))).getLastLoadedUrl();
        // The query carries the user id and the row's circleId, themeId and certTemplate.
        // certTemplate is left out of the route's match but still appears in the URL.
        assertTrue(url, url.startsWith(baseUrl + "exam/ExamSystem/certificate?userId=10001&circleId=101&themeId=31&certTemplate=2"));
    }

    @Test
    public void noCertificateSaysSo() throws Exception {
        loginAs("10001", "13800138000", "林晓雨");
        // No certs table is seeded, so the list comes back empty.
        route("cert/getAllCertList", "{\"table\":\"certs\",\"op\":\"list\",\"ignore\":[\"access_token\",\"certTemplate\"]}");
        final AllCertActivity activity = launch(AllCertActivity.class, new Intent().putExtra("circleId", 101L));
        // The returned request is not checked, only awaited, before polling for the empty message.
        sent("cert/getAllCertList");
        idleUntil(() -> shown(activity).contains(activity.getString(R.string.all_cert_no_cert)));
    }

    /**
     * Searches depth first and returns the view itself if it is a WebView, else the first WebView
     * among its descendants, or null if there is none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
