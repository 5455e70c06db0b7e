package com.zalmeren.eClass.ui.tool;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;

/**
 * Shows one picture (the "image_uri" extra) on a black screen; a tap closes it. With the "max"
 * extra the picture fills the screen's width, otherwise it keeps its own size.
 */
public class SingleImagePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_image_preview);

        String imageUri = getIntent().getStringExtra("image_uri");
        boolean max = getIntent().getBooleanExtra("max", false);

        ImageView imageView = (ImageView) findViewById(R.id.iv_preview_image);
        imageView.setScaleType(max ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_INSIDE);
        ImageLoader.getInstance().displayImage(imageUri, imageView, MyApplication.mCircleDefaultLogoOptions);

        findViewById(R.id.fl_preview_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }
}
