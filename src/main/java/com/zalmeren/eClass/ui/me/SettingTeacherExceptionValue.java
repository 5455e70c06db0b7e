/*
 * Edits the stored thresholds R, T1, T2, C1 and C2 and an on/off switch for the teacher side of
 * the live-status check, all kept through the teacher setters of LiveStatusCheckParamsSp. onCreate
 * inflates the layout, initView binds views and listeners, and setData loads storage into them,
 * passing the public static defaults declared here to each getter. The switch is stored as soon as
 * it is tapped. The five numbers are stored only when submit() finds every one non-empty and a
 * valid int.
 */
package com.zalmeren.eClass.ui.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.sp.LiveStatusCheckParamsSp;
import com.zalmeren.eClass.ui.base.BaseActivity;

/**
 * Every click is routed through onClick by view id; a new clickable view needs both a listener in
 * initView and a case there.
 */
public class SettingTeacherExceptionValue extends BaseActivity implements
        View.OnClickListener {

    private Button mSubmitBtn;
    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private ImageButton mOpenBtn;
    private EditText mREt;
    private EditText mT1Et;
    private EditText mT2Et;
    private EditText mC1Et;
    private EditText mC2Et;
    /**
     * Defaults written by reset() and passed to every teacher getter in setData; they are public
     * and not final, so any code that assigns them changes what reset() stores and what setData
     * passes on.
     */
    public static int MAXIMUM_TEACHER_CRITICAL_VALUE_R = 64;
    public static int MAXIMUM_TEACHER_CRITICAL_VALUE_T1 = 35;
    public static int MAXIMUM_TEACHER_CRITICAL_VALUE_T2 = 65;
    public static int MAXIMUM_TEACHER_CRITICAL_VALUE_C1 = 4;
    public static int MAXIMUM_TEACHER_CRITICAL_VALUE_C2 = 4;
    /**
     * Default switch state, false, shared the same way as the numeric defaults.
     */
    public static boolean mTeacherEnableAudioQueueCheck = false;

    private Button mResetBtn;
    private boolean isOpen;

    /**
     * Must run after setContentView; there is no T stepper here, so only the back area, save
     * button, switch and reset button get listeners.
     */
    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLl.setVisibility(View.VISIBLE);
        mBackLl.setOnClickListener(this);

        mSubmitBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mSubmitBtn.setVisibility(View.VISIBLE);
        mSubmitBtn.setText(R.string.save);
        mSubmitBtn.setOnClickListener(this);

        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.setting_teacher_title);

        mOpenBtn = (ImageButton) findViewById(R.id.imageBtn_open);
        mREt = (EditText) findViewById(R.id.et_R);
        mT1Et = (EditText) findViewById(R.id.et_T1);
        mT2Et = (EditText) findViewById(R.id.et_T2);
        mC1Et = (EditText) findViewById(R.id.et_C1);
        mC2Et = (EditText) findViewById(R.id.et_C2);
        mResetBtn = (Button) findViewById(R.id.btn_reset_default);
        mOpenBtn.setOnClickListener(this);
        mResetBtn.setOnClickListener(this);
    }

    /**
     * Writes the defaults for the switch, R, T1, T2, C1 and C2 straight to storage, then reloads
     * every field from storage.
     */
    private void reset() {
        LiveStatusCheckParamsSp.getInstance(this).setTeacherOpen(mTeacherEnableAudioQueueCheck);
        LiveStatusCheckParamsSp.getInstance(this).setTeacherR(MAXIMUM_TEACHER_CRITICAL_VALUE_R);
        LiveStatusCheckParamsSp.getInstance(this).setTeacherT1(MAXIMUM_TEACHER_CRITICAL_VALUE_T1);
        LiveStatusCheckParamsSp.getInstance(this).setTeacherT2(MAXIMUM_TEACHER_CRITICAL_VALUE_T2);
        LiveStatusCheckParamsSp.getInstance(this).setTeacherC1(MAXIMUM_TEACHER_CRITICAL_VALUE_C1);
        LiveStatusCheckParamsSp.getInstance(this).setTeacherC2(MAXIMUM_TEACHER_CRITICAL_VALUE_C2);
        setData();
    }

    private void setData() {
        // isOpen is loaded from storage so the first tap in onClick flips the stored state rather
        // than a stale one.
        isOpen = LiveStatusCheckParamsSp.getInstance(this).getTeacherOpen(mTeacherEnableAudioQueueCheck);

        if (isOpen) {
            mOpenBtn.setImageResource(R.drawable.open);
        } else {
            mOpenBtn.setImageResource(R.drawable.close);
        }
        // Concatenating with "" gives the plain decimal text shown in each field.
        mREt.setText("" + LiveStatusCheckParamsSp.getInstance(this).getTeacherR(MAXIMUM_TEACHER_CRITICAL_VALUE_R));
        mT1Et.setText("" + LiveStatusCheckParamsSp.getInstance(this).getTeacherT1(MAXIMUM_TEACHER_CRITICAL_VALUE_T1));
        mT2Et.setText("" + LiveStatusCheckParamsSp.getInstance(this).getTeacherT2(MAXIMUM_TEACHER_CRITICAL_VALUE_T2));
        mC1Et.setText("" + LiveStatusCheckParamsSp.getInstance(this).getTeacherC1(MAXIMUM_TEACHER_CRITICAL_VALUE_C1));
        mC2Et.setText("" + LiveStatusCheckParamsSp.getInstance(this).getTeacherC2(MAXIMUM_TEACHER_CRITICAL_VALUE_C2));
    }

    /**
     * Checks the five fields in screen order and stops at the first blank one with a toast naming
     * it; trim() makes whitespace-only input count as blank.
     */
    private void submit() {
        String r = mREt.getText().toString().trim();
        if (TextUtils.isEmpty(r)) {
            Toast.makeText(this, "R不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        String t1 = mT1Et.getText().toString().trim();
        if (TextUtils.isEmpty(t1)) {
            Toast.makeText(this, "T1不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        String t2 = mT2Et.getText().toString().trim();
        if (TextUtils.isEmpty(t2)) {
            Toast.makeText(this, "T2不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        String c1 = mC1Et.getText().toString().trim();
        if (TextUtils.isEmpty(c1)) {
            Toast.makeText(this, "C1不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        String c2 = mC2Et.getText().toString().trim();
        if (TextUtils.isEmpty(c2)) {
            Toast.makeText(this, "C2不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // All five are parsed before any write, so a non-integer such as "6.5" or an out-of-range
        // number aborts with a single toast and leaves storage as it was.
        int rValue, t1Value, t2Value, c1Value, c2Value;
        try {
            rValue = Integer.parseInt(r);
            t1Value = Integer.parseInt(t1);
            t2Value = Integer.parseInt(t2);
            c1Value = Integer.parseInt(c1);
            c2Value = Integer.parseInt(c2);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入整数", Toast.LENGTH_SHORT).show();
            return;
        }

        // The switch is not written here, since onClick stores it on each tap.
        LiveStatusCheckParamsSp.getInstance(this).setTeacherR(rValue);
        LiveStatusCheckParamsSp.getInstance(this).setTeacherT1(t1Value);
        LiveStatusCheckParamsSp.getInstance(this).setTeacherT2(t2Value);
        LiveStatusCheckParamsSp.getInstance(this).setTeacherC1(c1Value);
        LiveStatusCheckParamsSp.getInstance(this).setTeacherC2(c2Value);
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_actionbar_right:
                submit();
                break;
            case R.id.btn_reset_default:
                reset();
                break;
            // Flips isOpen first and stores the flipped value, so storage and icon agree; leaving
            // without saving keeps this change.
            case R.id.imageBtn_open:
                if (isOpen) {
                    isOpen = false;
                    mOpenBtn.setImageResource(R.drawable.close);
                    LiveStatusCheckParamsSp.getInstance(this).setTeacherOpen(isOpen);
                } else {
                    isOpen = true;
                    mOpenBtn.setImageResource(R.drawable.open);
                    LiveStatusCheckParamsSp.getInstance(this).setTeacherOpen(isOpen);
                }
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView needs the layout and setData needs the views it binds, so this order is fixed.
        this.setContentView(R.layout.setting_ntes_teacher_value);
        initView();
        setData();
    }
}
