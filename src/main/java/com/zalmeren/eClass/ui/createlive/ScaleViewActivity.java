/*
 * Shows one image in a zoomable ScaleView, titled from the intent. When opened for replacement, it
 * offers a button that returns the current page position to the caller. It refuses to return if
 * the same source is already in use on that page of the passed record-source list.
 */
package com.zalmeren.eClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.RecordSource;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.ScaleView;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ScaleViewActivity extends BaseActivity implements View.OnClickListener {

    private String mUrl;
    private String mTitle;
    private TextView mTitleTv;
    private ScaleView mScaleSv;
    private TextView mRightTv;
    private boolean isReplaceSource;
    private int mSourcleId;
    private int position;
    private List<RecordSource> mRecordSources;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scale_view);
        // The fallback is the field's initial 0, so a missing extra means the first page.
        position=getIntent().getIntExtra("position",position);
        mUrl = getIntent().getStringExtra("url");
        mTitle = getIntent().getStringExtra("title");
        isReplaceSource = getIntent().getBooleanExtra("isReplaceSource", false);
        mSourcleId = getIntent().getIntExtra("sourceId", 0);
        // The list is optional; when it is null or empty, the duplicate check in onClick is
        // skipped.
        mRecordSources= (List<RecordSource>) getIntent().getSerializableExtra("recordSource");
        initView();
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(mTitle);
        mRightTv = (TextView) findViewById(R.id.tv_submit_apply);
        mRightTv.setOnClickListener(this);
        mRightTv.setText("替换");
        // The replace button is made visible only for replacement mode; otherwise it keeps its
        // layout visibility.
        if (isReplaceSource) {
            mRightTv.setVisibility(View.VISIBLE);
        }
        mScaleSv = (ScaleView) findViewById(R.id.sv_picture_source);
        // A null or empty URL leaves the view without an image; otherwise the path is passed
        // through StringUtils.getFullUrl before loading.
        if (!TextUtils.isEmpty(mUrl)) {
            ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(mUrl), mScaleSv);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_submit_apply:
                if(mRecordSources!=null && mRecordSources.size()>0){
                    for(int i=0;i<mRecordSources.size();i++) {
                        // Pages are 1-based while position is 0-based, so position 2 is compared
                        // with page 3. A match on sourceId and page with useFlag 1 shows a toast
                        // and keeps the screen open.
                        if(mSourcleId==mRecordSources.get(i).getSourceId()&&mRecordSources.get(i).getPage()==position+1&&mRecordSources.get(i).getUseFlag()==1){
                            ToastUtil.showToast(this,"该课件已存在，不可重复选择替换！");
                            return;
                        }
                    }
                }
                // The result carries only the position; the caller must already know which source
                // was shown.
                Intent intent=new Intent();
                intent.putExtra("position",position);
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }
}
