/*
 * Shows a bottom-style chooser dialog whose rows offer album, camera, video, other file and cloud
 * sources, and forwards each tap to a caller-supplied listener. The constructor inflates the
 * layout and looks up every view at once, so the hide and title setters work straight after
 * construction. Taps do nothing until setListener wires the buttons. Each source button closes the
 * dialog before calling its listener method, and the cancel button only closes it. A typical call
 * order is construct, optionally hide rows or set the title, setListener, then showDialog.
 */
package com.zalmeren.eClass.ui.createlive.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalmeren.eClass.R;

public class ChooseTypeDialog {
    /**
     * Built once in init and reused, so showDialog can be called again after a dismiss.
     */
    private Dialog dialog;
    private Activity mActivity;
    private Button mTitleBtn;
    /**
     * Row containers, hidden as whole rows by the set...Gone methods; the matching buttons below
     * are what take the taps.
     */
    private LinearLayout mChooseAlbumLl;
    private LinearLayout mTakePhotoLl;
    private LinearLayout mChooseVideoLl;
    private LinearLayout mOtherFileLl;
    private LinearLayout mChooseCloudLl;


    private Button mChooseAlbumBtn;
    private Button mTakePhotoBtn;
    private Button mChooseVideoBtn;
    private Button mOtherFileBtn;
    private Button mChooseCloudBtn;
    private Button mCancelBtn;

    public ChooseTypeDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    /**
     * Stays null until setListener; the click handlers read it when tapped, not when they are
     * created.
     */
    private OnClickListener mListener;

    /**
     * Only the five source callbacks are called by this class; the cancel button dismisses without
     * using this interface.
     */
    public interface OnClickListener {
        void onChooseAlbumClick();
        void onTakePhotoClick();
        void onChooseVideoClick();
        void onOtherFileClick();
        void onChooseCloudClick();
        void onCancelClick();
    }

    private void init() {
        dialog = new Dialog(mActivity,R.style.MyDialog);
        // A tap outside the content closes the dialog without any listener call.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_choose_type);

        // The title is a Button in this layout, so setDialogTitle calls setText on it.
        mTitleBtn = dialog.findViewById(R.id.btn_title);
        mChooseAlbumLl = dialog.findViewById(R.id.ll_choose_album);
        mTakePhotoLl = dialog.findViewById(R.id.ll_take_photo);
        mChooseVideoLl = dialog.findViewById(R.id.ll_video_file);
        mOtherFileLl = dialog.findViewById(R.id.ll_other_file);
        mChooseCloudLl = dialog.findViewById(R.id.ll_choose_cloud);

        mChooseAlbumBtn = dialog.findViewById(R.id.btn_choose_album);
        mTakePhotoBtn = dialog.findViewById(R.id.btn_take_photo);
        mChooseVideoBtn = dialog.findViewById(R.id.btn_video_file);
        mOtherFileBtn = dialog.findViewById(R.id.btn_other_file);
        mCancelBtn = dialog.findViewById(R.id.btn_cancel_finish);
        mChooseCloudBtn = dialog.findViewById(R.id.btn_choose_cloud);
    }

    /**
     * Takes effect whether it is called before or after showDialog, because the view already
     * exists.
     */
    public void setDialogTitle(String title){
        mTitleBtn.setText(title);
    }

    /**
     * GONE rather than INVISIBLE, so the remaining rows close up with no gap.
     */
    public void setChooseVideoViewGone(){
        mChooseVideoLl.setVisibility(View.GONE);
    }

    public void setChooseCloudViewGone(){
        mChooseCloudLl.setVisibility(View.GONE);
    }

    public void setOtherFileViewGone(){
        mOtherFileLl.setVisibility(View.GONE);
    }

    /**
     * Returns this so it can be chained, as in new
     * ChooseTypeDialog(a).setListener(l).showDialog().
     */
    public ChooseTypeDialog setListener(OnClickListener listener){
        mListener = listener;
        mChooseAlbumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closing when the callback runs, for
                // example when it opens a picker.
                dialog.dismiss();
                mListener.onChooseAlbumClick();
            }
        });
        mTakePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onTakePhotoClick();
            }
        });
        mChooseVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onChooseVideoClick();
            }
        });
        mOtherFileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onOtherFileClick();
            }
        });
        mChooseCloudBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onChooseCloudClick();
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return this;
    }

    public void showDialog(){
        dialog.show();
    }
}
