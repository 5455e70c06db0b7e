/*
 * Shows one of two guide layouts chosen by the "type" argument. PHONE_GUIDE shows the phone block
 * and hides the PC block, and PC_GUIDE does the reverse.
 */
package com.zalmeren.eClass.ui.createlive;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.EasyFragment;

public class UploadGuideFragment extends EasyFragment {
    public static final int PHONE_GUIDE = 1;
    public static final int PC_GUIDE = 2;
    private LinearLayout mGuidePhoneLl;
    private LinearLayout mGuidePcLl;
    private int mType;

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_upload_guide;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isFirstCreate) {
        // The views are set up only on first creation; later calls leave them as they are.
        if (isFirstCreate) {
            // A missing type falls back to PHONE_GUIDE; any value other than the two constants
            // leaves both blocks as inflated.
            mType = getArguments().getInt("type", PHONE_GUIDE);
            initView();
        }
    }

    private void initView() {
        mGuidePhoneLl = (LinearLayout) findViewById(R.id.ll_guide_phone);
        mGuidePcLl = (LinearLayout) findViewById(R.id.ll_guide_pc);
        if (mType == PHONE_GUIDE) {
            mGuidePhoneLl.setVisibility(View.VISIBLE);
            mGuidePcLl.setVisibility(View.GONE);
        } else if (mType == PC_GUIDE) {
            mGuidePhoneLl.setVisibility(View.GONE);
            mGuidePcLl.setVisibility(View.VISIBLE);
        }
    }
}
