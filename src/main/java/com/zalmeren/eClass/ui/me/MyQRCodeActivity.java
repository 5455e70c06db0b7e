/*
 * Shows the signed-in user's QR code. The image is fetched from a remote QR-generation address
 * whose t parameter carries a scan link containing the user id, and it is displayed through
 * Universal Image Loader. Both the on-screen back layout and the system back button close the
 * screen.
 */
package com.zalmeren.eClass.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MyQRCodeActivity extends BaseActivity {
    private LinearLayout mBackLayout;
    private TextView mActionBarTitleTv;
    private ImageView mMyQRCodeIv;

    private void initView() {
        mMyQRCodeIv = (ImageView) findViewById(R.id.my_qrcode);

        mActionBarTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionBarTitleTv.setText(R.string.my_qrcode);

        mBackLayout = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        // The back layout is made visible explicitly before its click handler is attached.
        mBackLayout.setVisibility(View.VISIBLE);
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The scan link is built by string concatenation with the user id and placed after t=,
     * followed by a fixed s parameter. ImageLoader then downloads the image and sets it on the
     * view asynchronously.
     */
    private void showQRCode() {
        StringBuilder url = new StringBuilder("http://www.gbtags.com/gb/qrcode?t=");
        url.append("http://www.eclass.example/web/scanQRcode?num=" + mLoginUser.getUserId());
        url.append("&s=168");
        ImageLoader.getInstance().displayImage(url.toString(), mMyQRCodeIv);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);
        initView();
        showQRCode();
    }
}
