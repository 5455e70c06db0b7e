package com.zalmeren.eClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

public class OperatePPTActivity extends BaseActivity implements View.OnClickListener {
    private Button mCancleBtn;
    private Button mSureBtn;
    private ImageView mSelectIv;
    private String mImgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operate_ppt);
        mImgUrl = getIntent().getStringExtra("pictureImg");
        initView();
    }

    private void initView() {
        mCancleBtn = (Button) findViewById(R.id.btn_cancle_select);
        mSureBtn = (Button) findViewById(R.id.btn_sure_select);
        mSelectIv = (ImageView) findViewById(R.id.iv_select_img);
        // An empty or missing path leaves the image view as laid out, but confirm still returns
        // the extra unchanged.
        if (!TextUtils.isEmpty(mImgUrl)) {
            ImageLoader.getInstance().displayImage("file://" + mImgUrl, mSelectIv);
        }
        mCancleBtn.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
    }
    private void goBack(){
        Intent intent = new Intent();
        intent.putExtra("pictureImg",mImgUrl);
        // -1 is Activity.RESULT_OK; the cancel branch calls finish without setResult, so the
        // caller then sees RESULT_CANCELED and no data.
        setResult(-1,intent);
        finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle_select:
                finish();
                break;
            case R.id.btn_sure_select:
                goBack();
                break;
        }
    }
}
