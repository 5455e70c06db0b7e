/*
 * Shows a list of a lecture's coursewares and lets the user delete one after a confirmation
 * prompt, whose wording depends on whether that courseware already has finished recordings.
 * CourSewareAdapter renders the SourceInfo list and calls back into this class. onDeleteCourSeware
 * refuses when one or fewer items remain, checks the RecordSource list through isCanDeleteSource,
 * and on confirmation passes the source id to the DeleteSourceDialogListener. This class never
 * removes the item from either list; that is left to the listener.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CourSewareAdapter;
import com.zalmeren.eClass.bean.RecordSource;
import com.zalmeren.eClass.ui.recording.RecordLectureActivity;
import com.zalmeren.eClass.util.ToastUtil;

import java.util.List;

public class DeleteSourceDialog implements CourSewareAdapter.CourSewareAdapterListener {
    private Dialog dialog;
    private ListView mSourceLv;
    private TextView mCancleTv;
    private Activity mActivity;
    private CourSewareAdapter mCourSewareAdapter;
    /**
     * This is the same list the adapter displays, so a position reported by the adapter indexes it
     * directly.
     */
    private List<RecordLectureActivity.SourceInfo> mSourceInfos;
    private List<RecordSource> mRecordSources;
    private DeleteSourceDialogListener mListener;

    public DeleteSourceDialog(Activity activity, List<RecordLectureActivity.SourceInfo> sourceInfos, List<RecordSource> recordSources) {
        mActivity = activity;
        mRecordSources = recordSources;
        mSourceInfos = sourceInfos;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_delete_source);
        mSourceLv = (ListView) dialog.findViewById(R.id.lv_source);
        mCancleTv = (TextView) dialog.findViewById(R.id.tv_delete_cancle);
        mCourSewareAdapter = new CourSewareAdapter(mActivity, mSourceInfos);
        mSourceLv.setAdapter(mCourSewareAdapter);
        mCourSewareAdapter.setCourSewareAdapterListener(this);
        mCancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns false as soon as a record with this id is finished, and true when no record matches
     * or every matching record is unfinished; a null record list also gives false. Example:
     * records {3 finished, 5 unfinished} give false for 3 and true for 5 or 7.
     */
    private boolean isCanDeleteSource(int sourceId) {
        if(mRecordSources==null){
            return false;
        }else {
            for(int i=0;i<mRecordSources.size();i++){
                if(sourceId==mRecordSources.get(i).getSourceId()){
                    if(mRecordSources.get(i).isFinish()){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public void dimissDialog() {
        dialog.dismiss();
    }

    @Override
    public void onDeleteCourSeware(int postion) {
        // This is checked before indexing, so an empty list also stops here with the warning toast
        // instead of reaching get.
        if (mSourceInfos.size() <= 1) {
            ToastUtil.showToast(mActivity, "讲座至少需要有一个课件，不可删除！");
            return;
        }
        RecordLectureActivity.SourceInfo sourceInfo = mSourceInfos.get(postion);
        Log.i("aaa", "sourceId:" + sourceInfo.getSourceId());
        // True leads to a plain confirmation. False leads to a prompt warning that the recorded
        // audio will be deleted as well, shown left-aligned with the hint view.
        if (isCanDeleteSource(sourceInfo.getSourceId())) {
            final PointDialog pointDialog = new PointDialog(mActivity);
            pointDialog.setContent("确定删除该资源课件？");
            pointDialog.setListener(new PointDialog.OnClickListener() {
                @Override
                public void onOkClick() {
                    // The listener is optional; without one, confirming reports nothing.
                    if (mListener != null) {
                        mListener.onDeleteSuccess(sourceInfo.getSourceId());
                    }
                }

                @Override
                public void onCancelClick() {
                }
            });
            pointDialog.showDialog();
        } else {
            final PointDialog pointDialog = new PointDialog(mActivity);
            pointDialog.setContent("该课件已有录制的内容，是否确认一并删除音频？");
            pointDialog.setContentGravity(Gravity.LEFT);
            pointDialog.showHintView();
            pointDialog.showDialog();
            pointDialog.setListener(new PointDialog.OnClickListener() {
                @Override
                public void onOkClick() {
                    if (mListener != null) {
                        mListener.onDeleteSuccess(sourceInfo.getSourceId());
                    }
                }

                @Override
                public void onCancelClick() {
                }
            });
        }

    }

    @Override
    public void onUpCourSeware(int postion) {
    }

    @Override
    public void onDownCourSeware(int postion) {
    }

    public interface OnClickListener {
        void onDeleteClick();
    }

    public void setDeleteSourceDialogListener(DeleteSourceDialogListener listener) {
        mListener = listener;
    }

    public interface DeleteSourceDialogListener {
        void onDeleteSuccess(int sourceId);
    }

    public void showDialog() {
        dialog.show();
    }
}
