package com.zalmeren.eClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.MainActivity;
import com.zalmeren.eClass.ui.createcircle.CreateCircleSuccessActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.File;

/**
 * Share sheet and circle QR card, as a new circle's success screen opens them ("邀请加入"): the
 * WeChat SDK, the Weibo stand-in, and the QR card with its save to the gallery.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WxShareWindowJobTest extends AppTest {

    /** The Weibo stand-in, noting what it is handed. */
    private static class NotingWeibo extends a6.a_2 {
        volatile WeiboMultiMessage message;

        @Override
        public void b(Context context, WeiboMultiMessage message, boolean clientOnly) {
            this.message = message;
        }
    }

    private final NotingWeibo weibo = new NotingWeibo();

    @Before
    public void asTheProgramLeavesIt() throws Exception {
        loginAs("10001", "13800138000", "林晓雨");
        // After the privacy agreement the app registers with WeChat; the main screen sets up Weibo.
        MyApplication.getInstance().registerToWX();
        MainActivity.mWBAPI = weibo;
        Bitmap icon = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.rgb(43, 179, 138));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        File f = new File(data, "files/icon/circle.png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(png.toByteArray());
        }
    }

    private CreateCircleSuccessActivity openSheet() {
        CreateCircleSuccessActivity success = launch(CreateCircleSuccessActivity.class, new Intent()
                .putExtra("type", 1).putExtra("circleId", 101).putExtra("circleName", "内科学习圈").putExtra("icon", "icon/circle.png"));
        success.findViewById(R.id.tv_invite_join).performClick();
        idleUntil(() -> sheet() != null && sheet().isShowing());
        return success;
    }

    @Test
    public void sharesTheInvitationToWeChatAndWeiboAndShowsTheQrCard() throws Exception {
        CreateCircleSuccessActivity success = openSheet();
        assertEquals(View.VISIBLE, sheet().getContentView().findViewById(R.id.share_to_code).getVisibility());
        // WeChat: the circle's logo is fetched for the thumbnail, then the request goes to the SDK.
        // (The screen's own fetch of the logo, on a loader thread, is counted once it is in.)
        idleUntil(() -> fetches("files/icon/circle.png") > 0);
        final int logoFetches = fetches("files/icon/circle.png");
        sheet().getContentView().findViewById(R.id.share_to_wx_chat).performClick();
        idleUntil(() -> fetches("files/icon/circle.png") > logoFetches);
        idleUntil(() -> !sheet().isShowing());

        // Weibo: the invitation's QR picture is fetched and handed to the Weibo SDK.
        success.findViewById(R.id.tv_invite_join).performClick();
        idleUntil(() -> sheet().isShowing());
        sheet().getContentView().findViewById(R.id.share_to_weibo).performClick();
        JSONObject qr = sent("QRcode/inviteJoinCircleQR");
        assertEquals("101", qr.getString("circleId"));
        idleUntil(() -> weibo.message != null);
        assertTrue(weibo.message.b.g, weibo.message.b.g.startsWith("“内科学习圈”邀请您加入"));
        assertTrue(weibo.message.b.g, weibo.message.b.g.contains("circleId=101"));

        // The QR card.
        success.findViewById(R.id.tv_invite_join).performClick();
        idleUntil(() -> sheet().isShowing());
        sheet().getContentView().findViewById(R.id.share_to_code).performClick();
        Intent card = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(CircleShareQRCodeActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("101", card.getStringExtra("circleId"));
        assertEquals(2, card.getIntExtra("shareType", 0));

        int before = server.requests().size();
        final CircleShareQRCodeActivity qrCard = launch(CircleShareQRCodeActivity.class, card);
        idleUntil(() -> server.requests().size() > before && "12".equals(lastRequest("QRcode/inviteJoinCircleQR").getJSONObject("params").getString("version")));
        snapshot(qrCard, "circle-qr-card");
        String shown = shown(qrCard);
        assertTrue(shown, shown.contains("邀请你加入"));
        assertTrue(shown, shown.contains("内科学习圈"));
        assertTrue(shown, shown.contains("二维码有效期："));
        // The gallery: the first picture inserted into the media store.
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        qrCard.findViewById(R.id.tv_code_save).performClick();
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        assertEquals((byte) 0xFF, gallery.toByteArray()[0]);
        assertEquals((byte) 0xD8, gallery.toByteArray()[1]);
        assertTrue(qrCard.isFinishing());
    }

    /** Back before the network time answers: the invitation sheet is not put on the screen that was left. */
    @Test
    public void noSheetOnceTheSuccessScreenIsLeft() {
        CreateCircleSuccessActivity success = launch(CreateCircleSuccessActivity.class, new Intent()
                .putExtra("type", 1).putExtra("circleId", 101).putExtra("circleName", "内科学习圈").putExtra("icon", "icon/circle.png"));
        final int timeAsked = fetches("");
        success.findViewById(R.id.tv_invite_join).performClick();
        success.findViewById(R.id.lv_img_btn_left).performClick();
        idleUntil(() -> fetches("") > timeAsked);
        long t = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > t);
        assertNull(sheet());
    }

    private int fetches(String path) {
        int n = 0;
        for (JSONObject r : server.requests()) if (path.equals(r.getString("path"))) n++;
        return n;
    }

    private PopupWindow sheet() {
        return shadowOf((Application) app).getLatestPopupWindow();
    }
}
