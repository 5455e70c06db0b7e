/*
 * Bottom-sheet dialog for applying to join a circle from a lecture. It shows the selected circle's
 * icon, name and a reason box, and can open a dropdown of the other circles to switch to. The
 * constructor picks the first circle and keeps the full list only when there are two or more.
 * onCreate binds the views and then replays that state through setData. Picking from the dropdown
 * calls setData again, and the apply button dismisses the dialog and passes the selected circle
 * and typed reason to the listener set with setListener.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.JoinCircleAdapter;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 讲座申请加入圈子对话框
 */
public class LectureJoinCircleDialog extends Dialog {
    /**
     * Reason text length limit, enforced by the TextWatcher added in setListener().
     */
    private static final int MAX_NUM = 48;
    private TextView mApplyTv, mTipTv;
    private EditText mApplyReasonEt;
    private ListView mCirclesLv;
    private OnClickListener mListener;
    private Activity mActivity;
    private CircleImageView mSelectCircleCiv;
    private TextView mSelectCircleNameTv;
    private ImageView mArrowIv;
    private RecordInfoResult.CircleListBean mSelectCircle;
    /**
     * Every circle offered. When it is empty, showCircles ignores taps, so the dropdown never
     * opens.
     */
    private List<RecordInfoResult.CircleListBean> mAllCircleList = new ArrayList<>();
    /**
     * Circles other than the selected one, built in setData. This is the adapter's data, so item
     * positions index into it, not into mAllCircleList.
     */
    private List<RecordInfoResult.CircleListBean> mOtherCircleList;
    private JoinCircleAdapter<RecordInfoResult.CircleListBean> mAdapter;


    public LectureJoinCircleDialog(Activity context, List<RecordInfoResult.CircleListBean> circles) {
        super(context, R.style.ReplyDialog);
        mActivity = context;
        // Null or empty input leaves mSelectCircle null, so onCreate skips setData and the header
        // stays unfilled.
        if (circles != null && circles.size() > 0) {
            // With a single circle there is nothing to switch to, so the list stays empty and
            // setData later hides the tip and the arrow.
            if (circles.size() == 1) {
                mSelectCircle = circles.get(0);
            } else {
                mSelectCircle = circles.get(0);
                mAllCircleList.addAll(circles);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_join_circle_dialog);
        this.setCanceledOnTouchOutside(true);
        // initView must run before setListener and setData, because both use the views it looks up
        // and the adapter list it creates.
        initView();
        setListener();
        if (mSelectCircle != null) {
            // Passes the dialog's own list, so inside setData mAllCircleList is reassigned to
            // itself and mOtherCircleList is filled from it.
            setData(mSelectCircle, mAllCircleList);
        }

    }

    private void setListener() {
        findViewById(R.id.ll_join_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A header tap toggles the dropdown; showCircles swaps the visibility of the list
                // and the reason box.
                if (mCirclesLv.getVisibility() == View.VISIBLE) {
                    showCircles(false);
                } else {
                    showCircles(true);
                }
            }
        });
        mCirclesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mOtherCircleList, the adapter's data, which excludes the
                // current selection.
                RecordInfoResult.CircleListBean bean = mOtherCircleList.get(position);
                // Making the tapped circle current also rebuilds mOtherCircleList, so the previous
                // selection reappears in the dropdown.
                setData(bean, mAllCircleList);
                showCircles(false);
            }
        });
        mApplyReasonEt.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            private long lastToast = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the cursor before trimming, so the character just typed at the cursor can
                // be removed.
                selectionStart = mApplyReasonEt.getSelectionStart();
                selectionEnd = mApplyReasonEt.getSelectionEnd();
                // Example: with 48 characters and the cursor at the end, typing a 49th gives
                // length 49 > 48, and delete(48, 49) removes it, leaving 48.
                if (temp.length() > MAX_NUM) {
                    long curTime = System.currentTimeMillis();
                    // The warning toast is throttled to once per 3000 ms, so holding a key does
                    // not stack toasts.
                    if (curTime - lastToast > 3 * 1000) {
                        ToastUtil.showToast(mActivity, "字数不能超过" + MAX_NUM + "!");
                        lastToast = curTime;
                    }
                    s.delete(selectionStart - 1, selectionEnd);
                    int editableStart = selectionStart;
                    mApplyReasonEt.setText(s);
                    mApplyReasonEt.setSelection(editableStart);
                }
            }
        });
        mApplyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs; the callback receives the
                // selection and the reason text read after the dismiss.
                LectureJoinCircleDialog.this.dismiss();
                mListener.onApplyToJoinCircle(mSelectCircle, mApplyReasonEt.getText().toString());
            }
        });
    }

    private void initView() {
        mSelectCircleCiv = (CircleImageView) findViewById(R.id.civ_join_circle_icon);
        mSelectCircleNameTv = (TextView) findViewById(R.id.tv_join_circle_name);
        mCirclesLv = (ListView) findViewById(R.id.lv_join_circle_list);
        mOtherCircleList = new ArrayList<>();
        mAdapter = new JoinCircleAdapter<>(mActivity, mOtherCircleList);
        mCirclesLv.setAdapter(mAdapter);
        mArrowIv = (ImageView) findViewById(R.id.iv_arrow_down_up);
        mTipTv = (TextView) findViewById(R.id.tv_please_join_circle);
        mApplyReasonEt = (EditText) findViewById(R.id.et_apply_reason);
        mApplyTv = (TextView) findViewById(R.id.tv_apply_to_join);
    }

    private void showCircles(boolean needShow) {
        // With no list (one circle or none), a header tap does nothing.
        if (mAllCircleList == null || mAllCircleList.size() == 0) {
            return;
        }
        // The reason box is hidden while the list is open, so the list takes its place in the
        // sheet.
        if (needShow) {
            mArrowIv.setImageResource(R.drawable.arrow_up_black);
            mApplyReasonEt.setVisibility(View.GONE);
            mCirclesLv.setVisibility(View.VISIBLE);
        } else {
            mArrowIv.setImageResource(R.drawable.arrow_down_black);
            mApplyReasonEt.setVisibility(View.VISIBLE);
            mCirclesLv.setVisibility(View.GONE);
        }
    }

    public interface OnClickListener {
        void onApplyToJoinCircle(RecordInfoResult.CircleListBean selectCircle, String applyReason);
    }

    @Override
    public void show() {
        // Window attributes are applied on every show: full width, height wrapping the content,
        // anchored to the bottom, with decor padding cleared so the sheet spans edge to edge.
        super.show();
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        int gravity = Gravity.BOTTOM;
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.width = width;
        p.height = height;
        p.gravity = gravity;
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setAttributes(p);
    }

    /**
     * Updates the selection and the list. It can be called before the dialog is created; in that
     * case only the list is stored, and onCreate fills the views later.
     */
    public void setData(RecordInfoResult.CircleListBean selectCircle, List<RecordInfoResult.CircleListBean> circles) {
        if (selectCircle != null) {
            mSelectCircle = selectCircle;
        }
        // mApplyReasonEt stays null until initView runs, which signals that the views do not exist
        // yet.
        if (mApplyReasonEt == null) {
            if (circles != null) {
                // An empty stored list is filled by copying. Otherwise the caller's list object
                // replaces it and is shared from then on.
                if (mAllCircleList.size() == 0) {
                    mAllCircleList.addAll(circles);
                } else {
                    mAllCircleList = circles;
                }
            }
            return;
        }
        if (selectCircle != null) {
            ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE,
                    selectCircle.getIcon(), true)), mSelectCircleCiv, MyApplication.getInstance()
                    .mCircleDefaultLogoOptions);
            mSelectCircleNameTv.setText(selectCircle.getName());
            //若申请加入时传入了提示语 则作为默认值传入
            if (TextUtils.isEmpty(selectCircle.getJoinCirclePrompt())) {
                mApplyReasonEt.setHint(mActivity.getString(R.string.input_apply_reason));
            } else {
                mApplyReasonEt.setHint(selectCircle.getJoinCirclePrompt());
            }
        }
        if (circles != null && circles.size() > 0) {
            mTipTv.setVisibility(View.VISIBLE);
            mArrowIv.setVisibility(View.VISIBLE);
            mAllCircleList = circles;
            mOtherCircleList.clear();
            // Filters by id, so every circle that shares the selected id is left out of the
            // dropdown.
            for (int i = 0; i < circles.size(); i++) {
                if (circles.get(i).getId() != selectCircle.getId()) {
                    mOtherCircleList.add(circles.get(i));
                }
            }
            mAdapter.notifyDataSetChanged();
            // The dropdown is closed after each data change with a non-empty list.
            mCirclesLv.setVisibility(View.GONE);
        } else {
            mTipTv.setVisibility(View.GONE);
            mArrowIv.setVisibility(View.GONE);
            mCirclesLv.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before the apply button is tapped, because its handler calls mListener
     * directly.
     */
    public void setListener(LectureJoinCircleDialog.OnClickListener listener) {
        mListener = listener;
    }

}
