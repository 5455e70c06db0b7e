/*
 * Bottom dialog that lists the lecture's courseware sources through CourSewareAdapter and forwards
 * user actions to RecordEditDialogListener. A delete on a row passes the adapter's position
 * through unchanged. The add button calls onAddSourceClick without dismissing, so only the close
 * icon closes the dialog. Move-up and move-down callbacks from the adapter are accepted but do
 * nothing, and setSourceInfos refreshes the list after the caller changes the sources.
 */
package com.zalmeren.eClass.ui.recording.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CourSewareAdapter;
import com.zalmeren.eClass.bean.RecordSource;
import com.zalmeren.eClass.ui.recording.RecordLectureActivity;

import java.util.List;

public class RecordEditDialog extends Dialog implements CourSewareAdapter.CourSewareAdapterListener {
    private Context mContext;
    private RecordEditDialogListener mRecordEditDialogListener;
    private List<RecordLectureActivity.SourceInfo> mSourceInfos;
    private CourSewareAdapter mCourSewareAdapter;
    private ListView mSourceLv;
    private ImageView mCancleIv;
    private TextView mAddSourceTv;
    private List<RecordSource> mRecordSources;

    /**
     * Constructor
     *
     * @param context
     */
    public RecordEditDialog(Context context, List<RecordLectureActivity.SourceInfo> sourceInfos, List<RecordSource> recordSources) {
        // Only stores the arguments; views and the adapter are built later in initView, called
        // from onCreate.
        super(context, R.style.ReplyDialog);
        mContext = context;
        mRecordSources = recordSources;
        mSourceInfos = sourceInfos;
    }

    private void initView() {

        mSourceLv = (ListView) findViewById(R.id.lv_source);
        mCancleIv = (ImageView) findViewById(R.id.iv_cancle);
        mAddSourceTv = (TextView) findViewById(R.id.tv_add_source);
        // The adapter is created here, so setSourceInfos cannot be called before onCreate has run.
        mCourSewareAdapter = new CourSewareAdapter(mContext, mSourceInfos);
        mSourceLv.setAdapter(mCourSewareAdapter);
        mCourSewareAdapter.setCourSewareAdapterListener(this);
        mCancleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mAddSourceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open; the listener decides whether to close it after adding a
                // source.
                if (mRecordEditDialogListener != null) {
                    mRecordEditDialogListener.onAddSourceClick();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record_edit);
        // Touches outside the dialog do not close it, so the close icon is the only control here
        // that calls dismiss.
        setCanceledOnTouchOutside(false);
        initView();
    }

    public void setRecordEditDialogListener(RecordEditDialogListener listener) {
        mRecordEditDialogListener = listener;
    }

    public interface RecordEditDialogListener {
        void onDeleteSoucreClick(int position);

        void onAddSourceClick();

    }

    @Override
    public void onUpCourSeware(int position) {

    }

    @Override
    public void onDownCourSeware(int position) {

    }

    /**
     * Forwards the adapter's row index, which refers to the list handed to the adapter.
     */
    @Override
    public void onDeleteCourSeware(int position) {
        if (mRecordEditDialogListener != null) {
            mRecordEditDialogListener.onDeleteSoucreClick(position);
        }
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setAttributes(lp);
    }

    /**
     * Replaces the stored list and asks the adapter to redraw; the adapter is null until initView
     * has run.
     */
    public void setSourceInfos(List<RecordLectureActivity.SourceInfo> sourceInfos) {
        mSourceInfos = sourceInfos;
        mCourSewareAdapter.notifyDataSetChanged();
    }
}
