/*
 * Shows the about screen: a title, a version line built from the app name plus the installed
 * version name, and the support phone text taken from the application config. Tapping the back
 * area finishes the activity, and tapping the phone row opens the dialer. A touch listener on the
 * app image counts touch events, and two counted within one second open a dialog that leads to the
 * student or teacher settings screens. onCreate has to read apptel before calling initView,
 * because initView copies that field into the phone text view.
 */
package com.zalmeren.eClass.ui.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.DeviceInfoUtil;
import com.zalmeren.eClass.util.StringUtils;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mBackLeftLl;
    private TextView mActionbarTitleTv;
    private TextView mPhoneTv;
    private RelativeLayout mPhoneRl;
    private String apptel;
    /**
     * Touch state for the image gesture: mCount counts events since the last reset, mFirstTime
     * holds the first event's time and mClickTime the second's.
     */
    private long mClickTime = 0;
    private long mFirstTime = 0;
    private int mCount = 0;

    private void initView() {
        mBackLeftLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mActionbarTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTv.setText(R.string.about_us);
        mBackLeftLl.setOnClickListener(this);
        mPhoneTv = (TextView) findViewById(R.id.tv_call_me);
        // Shows the whole configured phone text; dialing uses only the part picked out by
        // StringUtils.getFirstTel.
        mPhoneTv.setText(apptel);
        mPhoneRl = (RelativeLayout) findViewById(R.id.rl_call_me);
        mPhoneRl.setOnClickListener(this);
    }

    private void showDialog() {
        String[] items = {"学生端", "教师端"};

        new AlertDialog.Builder(this).setTitle("请选择要修改的配置").setSingleChoiceItems(items, 0, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 opens the student settings screen and any other index opens the
                        // teacher one; the dialog is then cancelled so it does not stay open
                        // behind the new screen.
                        if (which == 0) {
                            startActivity(new Intent(AboutActivity.this, SettingStudentExceptionValue.class));
                        } else {
                            startActivity(new Intent(AboutActivity.this, SettingTeacherExceptionValue.class));
                        }
                        dialog.cancel();
                    }
                }).create().show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.rl_call_me:
                // ACTION_DIAL only fills in the dialer with the number and leaves the user to
                // place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + StringUtils.getFirstTel(apptel));
                intent.setData(data);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        apptel = MyApplication.getInstance().getConfig().telephone;
        initView();
        TextView versionTv = (TextView) findViewById(R.id.version_tv);
        versionTv.setText(getString(R.string.app_name) + " " + DeviceInfoUtil.getVersionName(mContext));
        ImageView imageView = (ImageView) findViewById(R.id.iv_app);
        imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every MotionEvent is counted, so a press and its release are two events. For
                // example, a down at t=0 and an up at t=300 ms give a gap of 300 < 1000 and open
                // the dialog. After the second event all three fields are reset, whether or not
                // the dialog opened.
                mCount++;
                if (mCount == 1) {
                    mFirstTime = System.currentTimeMillis();
                } else if (mCount == 2) {
                    mClickTime = System.currentTimeMillis();
                    if (mClickTime - mFirstTime < 1000) {
                        showDialog();
                    }
                    mCount = 0;
                    mFirstTime = 0;
                    mClickTime = 0;
                }
                // Returning false leaves the touch unconsumed, so the image's other touch handling
                // still runs.
                return false;
            }
        });
    }
}
