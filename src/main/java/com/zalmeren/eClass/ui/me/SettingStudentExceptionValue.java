/*
 * Edits the stored thresholds for a live-status check: eight integer fields C1, C1a, C2, C3, C3a,
 * T1, T2 and T3, a T value stepped by 500, and an on/off switch, all kept in
 * LiveStatusCheckParamsSp. onCreate inflates the layout, initView binds views and listeners, and
 * setData fills them from storage. The switch is written to storage the moment it is tapped, while
 * the T value and the eight fields reach storage only through submit(). reset() stores the
 * LiveRoomActivity defaults for everything and then reruns setData, so the screen shows what was
 * just stored.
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
import com.zalmeren.eClass.ui.home.LiveRoomActivity;

/**
 * Every click goes through onClick by view id, so a new clickable view needs both a listener in
 * initView and a matching case there.
 */
public class SettingStudentExceptionValue extends BaseActivity implements View.OnClickListener {

    private Button mSubmitBtn;
    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private ImageButton mOpenBtn;
    private EditText mC1Et;
    private EditText mC1aEt;
    private EditText mC2Et;
    private EditText mC3Et;
    private EditText mC3aEt;
    private EditText mT1Et;
    private EditText mT2Et;
    private EditText mT3Et;
    private Button mResetBtn;
    /**
     * T value being edited: loaded by setData, changed in steps of 500 by the two step labels and
     * persisted only by submit(), so leaving without saving drops any steps.
     */
    private int mTNumber = 0;
    private TextView mCutDefaultTv;
    private TextView mDefaultNumberTv;
    private TextView mAddDefualtTV;
    /**
     * Mirrors the stored switch; onClick flips it and writes the new state at once, apart from the
     * save button.
     */
    private boolean isOpen;

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; the back area
     * and save button are made visible here whatever the layout sets.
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
        mTitleTv.setText(R.string.setting_student_title);

        mOpenBtn = (ImageButton) findViewById(R.id.imageBtn_open);
        mOpenBtn.setOnClickListener(this);

        mCutDefaultTv = (TextView) findViewById(R.id.tv_cut_default);
        mCutDefaultTv.setOnClickListener(this);

        // Only displays mTNumber and has no listener; the two labels beside it do the stepping.
        mDefaultNumberTv = (TextView) findViewById(R.id.tv_default_number);

        mAddDefualtTV = (TextView) findViewById(R.id.tv_add_defualt);
        mAddDefualtTV.setOnClickListener(this);

        // The eight fields are only bound here; setData fills them and submit() is the only method
        // that reads them back.
        mC1Et = (EditText) findViewById(R.id.et_C1);
        mC1aEt = (EditText) findViewById(R.id.et_C1a);
        mC2Et = (EditText) findViewById(R.id.et_C2);
        mC3Et = (EditText) findViewById(R.id.et_C3);
        mC3aEt = (EditText) findViewById(R.id.et_C3a);
        mT1Et = (EditText) findViewById(R.id.et_T1);
        mT2Et = (EditText) findViewById(R.id.et_T2);
        mT3Et = (EditText) findViewById(R.id.et_T3);
        mResetBtn = (Button) findViewById(R.id.btn_reset_default);
        mResetBtn.setOnClickListener(this);
    }

    /**
     * Writes every default, switch included, straight to storage and then reloads the views, so
     * unsaved edits and unsaved T steps are lost.
     */
    private void reset() {
        LiveStatusCheckParamsSp.getInstance(this).setOpen(LiveRoomActivity.mEnableAudioQueueCheck);
        LiveStatusCheckParamsSp.getInstance(this).setT(LiveRoomActivity.SAMPLING_PERIOD_T);
        LiveStatusCheckParamsSp.getInstance(this).setC1(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_C1);
        LiveStatusCheckParamsSp.getInstance(this).setC1a(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_C1a);
        LiveStatusCheckParamsSp.getInstance(this).setC2(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_C2);
        LiveStatusCheckParamsSp.getInstance(this).setC3(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_C3);
        LiveStatusCheckParamsSp.getInstance(this).setC3a(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_C3a);
        LiveStatusCheckParamsSp.getInstance(this).setT1(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_T1);
        LiveStatusCheckParamsSp.getInstance(this).setT2(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_T2);
        LiveStatusCheckParamsSp.getInstance(this).setT3(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_T3);
        setData();
    }

    /**
     * Loads mTNumber and isOpen before painting, since onClick relies on both; each getter is
     * passed the same LiveRoomActivity constant that reset() stores.
     */
    private void setData() {
        mTNumber = LiveStatusCheckParamsSp.getInstance(this).getT(LiveRoomActivity.SAMPLING_PERIOD_T);
        isOpen = LiveStatusCheckParamsSp.getInstance(this).getOpen(LiveRoomActivity.mEnableAudioQueueCheck);
        if (isOpen) {
            mOpenBtn.setImageResource(R.drawable.open);
        } else {
            mOpenBtn.setImageResource(R.drawable.close);
        }
        // String concatenation turns the int into its decimal text, so 1500 shows as "1500".
        mDefaultNumberTv.setText("" + mTNumber);
        mC1Et.setText("" + LiveStatusCheckParamsSp.getInstance(this).getC1(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_C1));
        mC1aEt.setText("" + LiveStatusCheckParamsSp.getInstance(this).getC1a(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_C1a));
        mC2Et.setText("" + LiveStatusCheckParamsSp.getInstance(this).getC2(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_C2));
        mC3Et.setText("" + LiveStatusCheckParamsSp.getInstance(this).getC3(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_C3));
        mC3aEt.setText("" + LiveStatusCheckParamsSp.getInstance(this).getC3a(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_C3a));
        mT1Et.setText("" + LiveStatusCheckParamsSp.getInstance(this).getT1(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_T1));
        mT2Et.setText("" + LiveStatusCheckParamsSp.getInstance(this).getT2(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_T2));
        mT3Et.setText("" + LiveStatusCheckParamsSp.getInstance(this).getT3(LiveRoomActivity.MAXIMUM_CRITICAL_VALUE_T3));
    }

    /**
     * Validates, then saves: the empty checks stop at the first blank field in screen order with a
     * toast naming it, then all eight are parsed before anything is written, so one bad value
     * leaves storage untouched.
     */
    private void submit() {
        // trim() makes a field holding only spaces count as empty.
        String c1 = mC1Et.getText().toString().trim();
        if (TextUtils.isEmpty(c1)) {
            Toast.makeText(this, "C1不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        String c1a = mC1aEt.getText().toString().trim();
        if (TextUtils.isEmpty(c1a)) {
            Toast.makeText(this, "C1a不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        String c2 = mC2Et.getText().toString().trim();
        if (TextUtils.isEmpty(c2)) {
            Toast.makeText(this, "C2不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        String c3 = mC3Et.getText().toString().trim();
        if (TextUtils.isEmpty(c3)) {
            Toast.makeText(this, "C3不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        String c3a = mC3aEt.getText().toString().trim();
        if (TextUtils.isEmpty(c3a)) {
            Toast.makeText(this, "C3a不能为空", Toast.LENGTH_SHORT).show();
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

        String t3 = mT3Et.getText().toString().trim();
        if (TextUtils.isEmpty(t3)) {
            Toast.makeText(this, "T3不能为空", Toast.LENGTH_SHORT).show();
            return;
        }


        // Integer.parseInt takes an optional sign and digits only; "12.5", "abc" or 3000000000
        // (beyond the int range) throw NumberFormatException, which aborts the save with one
        // shared toast.
        int c1Value, c1aValue, c2Value, c3Value, c3aValue, t1Value, t2Value, t3Value;
        try {
            c1Value = Integer.parseInt(c1);
            c1aValue = Integer.parseInt(c1a);
            c2Value = Integer.parseInt(c2);
            c3Value = Integer.parseInt(c3);
            c3aValue = Integer.parseInt(c3a);
            t1Value = Integer.parseInt(t1);
            t2Value = Integer.parseInt(t2);
            t3Value = Integer.parseInt(t3);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入整数", Toast.LENGTH_SHORT).show();
            return;
        }

        // mTNumber is saved alongside the fields, but the switch is not, because onClick already
        // stored it.
        LiveStatusCheckParamsSp.getInstance(this).setT(mTNumber);
        LiveStatusCheckParamsSp.getInstance(this).setC1(c1Value);
        LiveStatusCheckParamsSp.getInstance(this).setC1a(c1aValue);
        LiveStatusCheckParamsSp.getInstance(this).setC2(c2Value);
        LiveStatusCheckParamsSp.getInstance(this).setC3(c3Value);
        LiveStatusCheckParamsSp.getInstance(this).setC3a(c3aValue);
        LiveStatusCheckParamsSp.getInstance(this).setT1(t1Value);
        LiveStatusCheckParamsSp.getInstance(this).setT2(t2Value);
        LiveStatusCheckParamsSp.getInstance(this).setT3(t3Value);
        // Reached only when all eight values parsed; the screen stays open after saving.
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
            case R.id.imageBtn_open:
                // Flips the flag, swaps the icon and stores the new state immediately, so it
                // sticks even if the user then leaves without saving.
                if (isOpen) {
                    isOpen = false;
                    mOpenBtn.setImageResource(R.drawable.close);
                    LiveStatusCheckParamsSp.getInstance(this).setOpen(false);
                } else {
                    isOpen = true;
                    mOpenBtn.setImageResource(R.drawable.open);
                    LiveStatusCheckParamsSp.getInstance(this).setOpen(true);
                }
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;

            // Steps down only while the value is above zero: from 1000 it goes to 500, then 0, and
            // further taps do nothing. Only the label changes; storage waits for submit().
            case R.id.tv_cut_default:
                if (mTNumber > 0) {
                    mTNumber = mTNumber - 500;
                    mDefaultNumberTv.setText("" + mTNumber);
                }
                break;

            case R.id.tv_add_defualt:
                // No upper bound is applied; each tap adds 500 to the pending value.
                mTNumber = mTNumber + 500;

                mDefaultNumberTv.setText("" + mTNumber);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView looks up views, and initView must precede
        // setData, which writes into those views.
        this.setContentView(R.layout.setting_ntes_value);
        initView();
        setData();
    }
}
