/*
 * Shows a full-screen guide of two pages in a ViewPager. The first page holds a positioned menu
 * image and a next button, and the second holds a close button. init builds both pages and the
 * adapter once. setListener attaches the button handlers: next moves to the second page, and close
 * dismisses the dialog and rewinds to the first page so a later showDialog starts from the
 * beginning. The page change listener does nothing.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.LeadDialogAdapter;
import com.zalmeren.eClass.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordLeadDialog {
    private Activity mActivity;
    private Dialog dialog;
    private ImageView mLeadMenuIv;
    private ImageView mLeadContentIv;
    private ImageView mLeadNextIv;
    private ImageView mLeadCloseIv;
    private RecordLeadDialog.OnClickListener mListener;
    private ViewPager viewPager;
    private LeadDialogAdapter mAdapter;

    public RecordLeadDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.record_lead_dialog);

        Window dialogWindow = dialog.getWindow();
        // Removing the decor padding and setting both window dimensions to MATCH_PARENT makes the
        // guide cover the whole screen.
        View view = dialogWindow.getDecorView();
        view.setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        viewPager = dialog.findViewById(R.id.vp_lead);

        // Inflated without a parent because the adapter, not this code, places the page in the
        // pager.
        View leadFirstView = LayoutInflater.from(mActivity).inflate(R.layout.record_lead_first_dialog, null);
        mLeadMenuIv = leadFirstView.findViewById(R.id.iv_lead_menu);
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels, used below to position the menu image.
        int width = wm.getDefaultDisplay().getWidth();
        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = DisplayUtil.dip2px(mActivity, 168);
        // The top margin is 168dp plus the height of a 16:9 area at full screen width. For
        // example, width 1080 gives 1080*9/16 = 607 (integer division); at a density of 3, 168dp
        // is 504px, so the margin is 1111px. Multiplying before dividing keeps the integer result
        // close.
        llp.setMargins(0, margin + width * 9 / 16, 0, 0);
        mLeadMenuIv.setLayoutParams(llp);
        mLeadNextIv = leadFirstView.findViewById(R.id.iv_lead_next);

        View leadSecondView = LayoutInflater.from(mActivity).inflate(R.layout.record_lead_second_dialog, null);
        mLeadCloseIv = leadSecondView.findViewById(R.id.iv_lead_close);

        List<View> viewLists = new ArrayList<>();
        viewLists.add(leadFirstView);
        viewLists.add(leadSecondView);
        mAdapter = new LeadDialogAdapter(mActivity);
        // The list order sets the page indices: index 0 is the first page and index 1 the second,
        // matching the setCurrentItem calls in setListener.
        mAdapter.setViews(viewLists);
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * The next and close images get handlers only here, so they do nothing until this is called;
     * returns this for chaining.
     */
    public RecordLeadDialog setListener(OnClickListener listener) {
        this.mListener = listener;
        mLeadNextIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 1 is the second page, the one that holds the close button.
                viewPager.setCurrentItem(1);
                mListener.onNextClick();
            }
        });
        mLeadCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Rewinding after dismiss means the next showDialog opens on the first page again.
                viewPager.setCurrentItem(0);
                mListener.onCloseClick();
            }
        });
        return this;
    }

    public void showDialog() {
        dialog.show();
    }

    public interface OnClickListener {
        void onNextClick();

        void onCloseClick();
    }
}
