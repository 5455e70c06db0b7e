/*
 * Shows the share link and QR code for a questionnaire paper. The paper id from the intent, or 0
 * if it is missing, goes into the share link shown in an editable field. It also goes into a
 * paper-pool address that ImageLoader loads as the QR image. Tapping copy puts the trimmed field
 * text on the clipboard, and a long press on the image saves the displayed bitmap to the gallery.
 */
package com.zalmeren.eClass.ui.homework;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.CircleShareQRCodeActivity;
import com.zalmeren.eClass.util.BitmapUtil;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

public class QuestionnaireShareActivity extends BaseActivity implements View.OnClickListener {

    private EditText mShareUrlEt;
    private TextView mShareCopyTv;
    private ImageView mQrCodeIv;

    private int mPaperId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_share);

        mPaperId = getIntent().getIntExtra("paperId",0);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.share);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        mShareUrlEt = findViewById(R.id.et_share_url);
        mShareCopyTv = findViewById(R.id.tv_share_copy);
        mShareCopyTv.setOnClickListener(this);

        mQrCodeIv = findViewById(R.id.iv_naire_qrcode);

        // The field can be edited, and copy uses whatever text it holds at that moment, not this
        // initial link.
        mShareUrlEt.setText(MyApplication.getInstance().getConfig().NAIRE_SHARE+"?paperId="+mPaperId);
        // Example: paperId 12 gives "...?paperIdList=12&version=8&paperType=5".
        String qrUrl = MyApplication.getInstance().getConfig().GET_PAPER_POOL+"?paperIdList="+ mPaperId
                +"&version=8&paperType=5";
        // Loads the QR code image from the paper pool URL
        ImageLoader.getInstance().displayImage(qrUrl, mQrCodeIv);

        mQrCodeIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The toast appears only when saving succeeds. Returning false leaves the long
                // press unconsumed.
                if (CircleShareQRCodeActivity.saveImageToGallery(mContext, BitmapUtil.getBitmap(mContext, mQrCodeIv))) {
                    ToastUtil.showToast(mContext, "保存成功!");
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_share_copy:
                String url = mShareUrlEt.getText().toString().trim();
                // Text that is empty after trimming shows a prompt and nothing is copied.
                if (TextUtils.isEmpty(url)){
                    ToastUtil.showToast(mContext,"请输入分享链接！");
                    return;
                }
                SystemUtil.copyText(mContext, url);
                ToastUtil.showToast(mContext,"复制成功！");
                break;
            default:
                break;
        }
    }
}
