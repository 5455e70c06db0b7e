/*
 * Shows a publish-success screen whose left action-bar control simply closes it.
 */
package com.zalmeren.eClass.ui.createlive;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;

public class PublishSuccessActivity extends BaseActivity {

    private LinearLayout mReturnLl;
    private TextView mTitle;

    private void initView() {
        mReturnLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes without setResult, so a caller that started it for a result gets
                // RESULT_CANCELED.
                finish();
            }
        });

        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(getResources().getString(R.string.publish_lecture));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_success);

        initView();
    }

}
