/*
 * Shows one uploading file as a list row: the constructor picks an icon from the file type, shows
 * the file name without its extension, and starts with an uploading label and a visible progress
 * bar. The upload code then reports through setDocumentProgress. State 3 at 100 percent marks
 * success once, and state 4 marks failure. Both tell the optional listener and delete the file's
 * local record through CloudDocumentDao, keyed by userId and filePath. setDocumentSuccOrFail only
 * sets the final label and hides the bar, with no listener call and no database work.
 */
package com.zalmeren.eClass.ui.createlive.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.db.dao.CloudDocumentDao;

public class DocumentLayout extends LinearLayout {
    private Context mContext;
    private LinearLayout mFolderLL;
    private ImageView mFolderIv;
    private TextView mFolderNameTv;
    private TextView mUploadTimeTv;
    
    private LinearLayout mUnfoldLl;
    private ImageView mUnfoldIv;
    private LinearLayout mOperateLl;
    private TextView mShareTv;
    private TextView mDeleteTv;
    private TextView mRenametv;
    private TextView mMoveTv;
    
    public interface OnDocumentLayoutListener {
        void onHandlerSuccess();
        void onHandlerFail();
    }

    
    private ProgressBar mUploadPb;
    private String mCoursewareName;
    /**
     * Lets the success branch run only once even if the uploader reports 100 with state 3 several
     * times. The failure branch has no such guard.
     */
    private boolean isFirst = true;

    private OnDocumentLayoutListener mListener;

    private String userId;
    private String filePath;
    private String fileType;

    /**
     * The fields are assigned before init because init reads fileType and filePath at once.
     */
    public DocumentLayout(Context context, String userId, String filePath, String fileType){
        super(context);
        this.userId = userId;
        this.filePath = filePath;
        this.fileType = fileType;
        init(context);
    }

    /**
     * The empty path and type let init's equals and lastIndexOf calls run. The row then gets the
     * cloud_other icon and an empty name, userId stays null, and the database step is skipped
     * later.
     */
    public DocumentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.filePath = "";
        this.fileType = "";
        init(context);
    }

    private void init(Context context){
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.create_live_document, this);
        mFolderLL = findViewById(R.id.ll_folder_content);
        mFolderIv = findViewById(R.id.iv_folder_state);
        mFolderNameTv = findViewById(R.id.tv_folder_name);
        mUploadTimeTv = findViewById(R.id.tv_upload_time);

        mUnfoldLl = findViewById(R.id.ll_is_unfold);
        // Starts hidden, and no method in this class shows it again.
        mUnfoldLl.setVisibility(GONE);
        mUnfoldIv = findViewById(R.id.iv_is_unfold);
        mUploadPb = findViewById(R.id.pb_upload);
        mUploadPb.setVisibility(VISIBLE);
        mOperateLl = findViewById(R.id.ll_folder_operate);
        mShareTv = findViewById(R.id.tv_cloud_share);
        mDeleteTv = findViewById(R.id.tv_cloud_delete);
        mRenametv = findViewById(R.id.tv_cloud_rename);
        mMoveTv = findViewById(R.id.tv_cloud_move);

        // The match is exact and case-sensitive, so "JPG" or "Pdf" fall through to cloud_other.
        if(fileType.equals("jpg") || fileType.equals("png") || fileType.equals("jpeg")){
            mFolderIv.setImageResource(R.drawable.cloud_jpg);
        }else if(fileType.equals("mp4") || fileType.equals("3gp")){
            mFolderIv.setImageResource(R.drawable.cloud_mp4);
        }else if(fileType.equals("ppt") || fileType.equals("pptx") || fileType.equals("pptm")){
            mFolderIv.setImageResource(R.drawable.cloud_ppt);
        }else if(fileType.equals("doc") || fileType.equals("docx")){
            mFolderIv.setImageResource(R.drawable.cloud_doc);
        }else if(fileType.equals("pdf")){
            mFolderIv.setImageResource(R.drawable.cloud_pdf);
        }else if(fileType.equals("mp3")){
            mFolderIv.setImageResource(R.drawable.cloud_mp3);
        }else if(fileType.equals("zip") || fileType.equals("rar")){
            mFolderIv.setImageResource(R.drawable.cloud_zip);
        }else{
            mFolderIv.setImageResource(R.drawable.cloud_other);
        }
        mUploadTimeTv.setText("上传中...");
        // The extension is stripped only when the last dot comes after the last slash and is not
        // the first character of the file name. "/a/notes.v2.pdf" gives "notes.v2", "/a.b/file" gives "file", and ".cfg"
        // stays ".cfg".
        if(filePath.lastIndexOf(".") > 0 && filePath.lastIndexOf(".") > filePath.lastIndexOf("/") + 1) {
            mCoursewareName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
        }else {
            mCoursewareName = filePath.substring(filePath.lastIndexOf("/") + 1);
        }
        mFolderNameTv.setText(mCoursewareName);
    }

    public String getDocumentPath() {
        return filePath;
    }

    public void setDocumentAdapterListener(OnDocumentLayoutListener listener){
        mListener = listener;
    }

    /**
     * p is the bar value and state is the upload state. For example, (40, 2) or (40, 3) only move
     * the bar, (100, 3) reports success, and (0, 4) reports failure at any progress.
     */
    public void setDocumentProgress(int p, int state) {
        mUploadPb.setProgress(p);
        // Requires both 100 and state 3, so 100 alone does not count as done.
        if(p == 100 && state == 3) {
            if(!isFirst){
                return;
            }
            isFirst = false;
            mUploadTimeTv.setText(mContext.getString(R.string.upload_success));
            mUploadPb.setVisibility(View.GONE);

            if(mListener != null){
                mListener.onHandlerSuccess();
            }

            // True for rows made from XML, which have no record to remove.
            if(TextUtils.isEmpty(filePath)){
                return;
            }
            // 删除本地记录
            CloudDocumentDao.getInstance().deleteByPath(userId, filePath);
        }else if(state == 4){
            mUploadTimeTv.setText(mContext.getString(R.string.upload_failed));
            mUploadPb.setVisibility(View.GONE);
            if(mListener != null){
                mListener.onHandlerFail();
            }

            if(TextUtils.isEmpty(filePath)){
                return;
            }
            // 删除本地记录
            CloudDocumentDao.getInstance().deleteByPath(userId, filePath);
        }
    }

    /**
     * Leaves isFirst unchanged, so a later setDocumentProgress(100, 3) still runs the full success
     * path.
     */
    public void setDocumentSuccOrFail(boolean result) {
        if(result){
            mUploadTimeTv.setText(mContext.getString(R.string.upload_success));
            mUploadPb.setVisibility(View.GONE);
        }else{
            mUploadTimeTv.setText(mContext.getString(R.string.upload_failed));
            mUploadPb.setVisibility(View.GONE);
        }

    }
}
