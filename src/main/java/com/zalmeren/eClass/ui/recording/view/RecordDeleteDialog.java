package com.zalmeren.eClass.ui.recording.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.dataType.ResourceType;
import com.zalmeren.eClass.ui.recording.RecordLectureActivity;

import java.io.File;

import com.nostra13.universalimageloader.core.ImageLoader;

public class RecordDeleteDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private ImageView mCancleIv;
    private RecordDeleteDialogListener mRecordDeleteDialogListener;
    private RecordLectureActivity.SourceInfo mSourceInfo;
    private ImageView mSourceFirstIv;
    private TextView mSourceNameTv;
    private TextView mSureDeleteTv;
    private TextView mCancleTv;
    private String mSavePath;
    /**
     * Local path of the previewed file, set in initView according to the resource type.
     */
    private String resSavePath;

    /**
     * Constructor
     *
     * @param context
     */
    public RecordDeleteDialog(Context context, RecordLectureActivity.SourceInfo sourceInfo, String savePath) {
        // savePath is joined directly to the source id with no separator added, so it is expected
        // to end with one.
        super(context, R.style.ReplyDialog);
        mContext = context;
        mSourceInfo = sourceInfo;
        mSavePath = savePath;
    }

    private void initView() {

        mCancleIv = (ImageView) findViewById(R.id.iv_cancle_delete);
        mSourceFirstIv = (ImageView) findViewById(R.id.iv_source_first);
        mSourceNameTv = (TextView) findViewById(R.id.tv_source_name);
        mSureDeleteTv = (TextView) findViewById(R.id.tv_sure_delete);
        mCancleTv = (TextView) findViewById(R.id.tv_cancel);
        mSureDeleteTv.setOnClickListener(this);
        mCancleIv.setOnClickListener(this);
        mCancleTv.setOnClickListener(this);

        if (mSourceInfo.getType() == ResourceType.VIDEO) {
            // Video path: save directory + source id + separator + last segment of the publish
            // URL, e.g. URL .../a/clip.mp4 with id 7 gives <savePath>7/clip.mp4.
            resSavePath = mSavePath + mSourceInfo.getSourceId() + File.separator + mSourceInfo.getPublishurl().substring(mSourceInfo.getPublishurl().lastIndexOf("/") + 1);

            // The frame is read on the calling thread while the dialog is created; release sits in
            // finally so the retriever is freed even when setDataSource throws.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(resSavePath);
                Bitmap bitmap = retriever.getFrameAtTime();
                mSourceFirstIv.setImageBitmap(bitmap);
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (mSourceInfo.getType() == ResourceType.IMAGE) {
            // Images use the same path rule as videos: the file keeps the publish URL's last path
            // segment.
            resSavePath = mSavePath + mSourceInfo.getSourceId() + File.separator + mSourceInfo.getPublishurl().substring(mSourceInfo.getPublishurl().lastIndexOf("/") + 1);
            ImageLoader.getInstance().displayImage("file://" + resSavePath, mSourceFirstIv);
        } else {
            // Other types use a file named 1 plus the publish URL's extension from its last dot,
            // e.g. .../doc.pdf with id 7 gives <savePath>7/1.pdf.
            resSavePath = mSavePath + mSourceInfo.getSourceId() + File.separator + "1" + mSourceInfo.getPublishurl().substring(mSourceInfo.getPublishurl().lastIndexOf("."));
            ImageLoader.getInstance().displayImage("file://" + resSavePath, mSourceFirstIv);

        }


        // The prompt resource is a format pattern that gets the source name.
        mSourceNameTv.setText(String.format(mContext.getString(R.string.delete_source_sure), mSourceInfo.getName()));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancle_delete:
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure_delete:
                // Confirm passes the source id, not a list position, and does not dismiss; the
                // listener decides when to close.
                if (mRecordDeleteDialogListener != null) {
                    mRecordDeleteDialogListener.onDeleteSoucreClick(mSourceInfo.getSourceId());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record_delete);
        setCanceledOnTouchOutside(false);
        initView();
    }

    public void setRecordDeleteDialogListener(RecordDeleteDialogListener listener) {
        mRecordDeleteDialogListener = listener;
    }

    public interface RecordDeleteDialogListener {
        /**
         * Receives SourceInfo.getSourceId() from the confirm button.
         */
        void onDeleteSoucreClick(int position);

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
}
