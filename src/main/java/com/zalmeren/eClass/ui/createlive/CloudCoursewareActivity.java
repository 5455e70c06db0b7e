/*
 * Shows one folder of the user's cloud courseware list from the server, lets the user create
 * folders and rename, delete, move and share items, and uploads local files into that folder.
 * Uploads are started one at a time from the mUpLoadPaths queue, gated by isUpLoading: upLoadView
 * checks a file, adds a DocumentLayout progress row and saves a CloudDocument record, then
 * upLoadFile sends it to OSS, whose callbacks post to mHandler, or as a multipart HTTP upload.
 * Each finished upload registers the file through addSource, reloads the list and starts the next
 * queued path. Opening a folder starts a nested instance of this activity, and in cover-selection,
 * operate, replace or add-audio mode the picked item is passed back up the chain through setResult
 * and finish. Pictures picked in cover or operate mode are downloaded to a temp file, renamed,
 * then cropped or handed to OperatePPTActivity.
 */
package com.zalmeren.eClass.ui.createlive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.DocumentAdapter;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.bean.CloudCourseware;
import com.zalmeren.eClass.bean.CloudDocument;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.bean.RecordSource;
import com.zalmeren.eClass.bean.UploadFileResult;
import com.zalmeren.eClass.db.dao.CloudDocumentDao;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.MyInputDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.UploadCloudDialog;
import com.zalmeren.eClass.myokhttp.MyOkHttp;
import com.zalmeren.eClass.myokhttp.response.DownloadResponseHandler;
import com.zalmeren.eClass.myokhttp.response.GsonResponseHandler;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.createlive.view.ChooseTypeDialog;
import com.zalmeren.eClass.ui.createlive.view.DocumentLayout;
import com.zalmeren.eClass.ui.home.WxShareWindow;
import com.zalmeren.eClass.ui.share.ShareOperateActivity;
import com.zalmeren.eClass.ui.share.ShareSourceReviewActivity;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.CameraUtil;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.FileSizeUtil;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives row actions from DocumentAdapter and upload-handling callbacks from each DocumentLayout
 * it creates, as well as its own click events.
 */
public class CloudCoursewareActivity extends BaseActivity implements
		View.OnClickListener,
		DocumentAdapter.DocumentAdapterListener,
		DocumentLayout.OnDocumentLayoutListener {

	/**
	 * Item type codes compared with CloudCourseware.getType(); FOLDER_TYPE_FILE is the one the
	 * code treats as a folder, opening it as a nested list and refusing to share it or to delete
	 * it while it is not empty.
	 */
	public static final int FOLDER_TYPE_JPG = 1;

	public static final int FOLDER_TYPE_MP4 = 2;

	public static final int FOLDER_TYPE_PPT = 3;

	public static final int FOLDER_TYPE_DOC = 4;

	public static final int FOLDER_TYPE_PDF = 5;

	public static final int FOLDER_TYPE_MP3 = 6;

	public static final int FOLDER_TYPE_ZIP = 7;

	public static final int FOLDER_TYPE_FILE = 8;

	public static final int FOLDER_OTHER = 9;

	/** 当前文件夹的资源 */
	private List<CloudCourseware> mDocumentList;

	/**
	 * Used only for the new-folder name; its OK handler rejects names that are blank after
	 * trimming.
	 */
	private MyInputDialog mInputDialog; // 输入文件夹名称

	private MyInputDialog mRenameDialog; // 重命名课件

	/**
	 * Shared confirmation dialog for single deletes; the id to delete is parked in
	 * mDelCoursewareId until OK is pressed.
	 */
	private PointDialog mPromptDialog; // 删除课件时的提示

	private ChooseTypeDialog mChooseDialog; // 选择文件和拍摄时的对话框

	private UploadCloudDialog mUploadCloudDialog;

	/**
	 * Used as the title, and falls back to a default name when the caller passes none.
	 */
	private String mParentFolderName; // 上一级文件夹名称

	/**
	 * Server folder id shown by this instance; 0 when the caller passes none. Sent as folderId or
	 * parentId in every list, create, upload-register and move request.
	 */
	private int mParentFolderId; // 上一级文件夹id

	/**
	 * Ids held between opening a dialog and confirming it; 0 means nothing is pending, and
	 * doFileRename and deleteCourseware ignore 0.
	 */
	private int mRenameCoursewareId = 0;

	private int mDelCoursewareId = 0;

	private DocumentAdapter mDocumentAdapter;

	private Button mRightBtn;

	private TextView mTitleTv;

	private ListView mDocumentLv;

	private LinearLayout mBackLl;

	private LinearLayout mBufferLl;

	private LinearLayout mWholeLl;

	private LinearLayout mUploadLl;

	private LinearLayout mNewFolderLl;

	private LinearLayout mChooseFooterLl; // 选择时底部布局

	/**
	 * Footer shown in normal mode; it is swapped with mChooseFooterLl when multi-select is entered
	 * or left.
	 */
	private LinearLayout mUploadFooter; // 上传时底部布局

	/**
	 * List header that holds one DocumentLayout row per queued upload; rows are removed from the
	 * view when their upload is handled, but they are kept in documentLayouts.
	 */
	private LinearLayout mFooterUploadLl;  //上传中文件布局

	/**
	 * Next upload number. It grows together with documentLayouts, so an upload's number is also
	 * its row's index in that list, and rows are never removed from the list, which keeps the
	 * indexes valid.
	 */
	private int mDocumentNum = 0; //文件编号

	private List<DocumentLayout> documentLayouts;  //保存上传中view

	/**
	 * Count of listed non-folder items whose page is still 0 after the last reload; at 3 or more,
	 * both the upload button and the filePath prompt are refused.
	 */
	private int mDealNum; //正在处理的文件数

	/**
	 * Template record reused by upLoadView: its path and number are overwritten and it is saved
	 * once per accepted file.
	 */
	private CloudDocument cloudDocument;  //用于保存上传中文件所有信息

	/**
	 * FIFO of paths waiting to upload; the head is the one currently uploading or being tracked,
	 * and every completion or failure handler removes index 0.
	 */
	private List<String> mUpLoadPaths;

	/**
	 * True while an upload started by upLoadFile is in flight; each finish handler clears it
	 * before starting the next queued path.
	 */
	private boolean isUpLoading;

	private boolean mIsRegister = false;

	/**
	 * File path passed in by the caller; once the first list load is done, the user is asked
	 * whether to upload it, and it is cleared after either answer.
	 */
	private String filePath;

	/**
	 * Fold state per folder id, reported by the adapter through onIsFold and reapplied after every
	 * reload; cleared when multi-select is entered.
	 */
	private Map<Integer,Boolean> mFold;

	/**
	 * Launch modes: cover selection crops a picked picture to 16:9, and operate mode hands it to
	 * OperatePPTActivity; both change how onOpenCourseware treats non-folder items.
	 */
	private boolean mIsSelectCover = false;

	private boolean mIsOperate = false;

	private int mScreenwidth = 0;

	/**
	 * Crop output and downloaded picture locations, set in onOpenCourseware for the picture being
	 * fetched; mTempPath is where the download lands before being renamed to mOriPhotoUri.
	 */
	private Uri mNewPhotoUri;

	private Uri mOriPhotoUri;

	private String mTempPath;

	/**
	 * False while a restored upload that was already in progress is being polled; new uploads
	 * added in the meantime wait until onHandlerSuccess or onHandlerFail sets it back to true.
	 */
	private boolean isHandlerFinish = true;

	private String mDownloadDir;

	/**
	 * Handler message codes for picture downloads; the upload codes below share mHandler, so all
	 * codes must stay distinct.
	 */
	private static final int DOWNLOAD_FAILED = 2002;

	private static final int DOWNLOAD_SUCCESS = 2001;

	private List<RecordSource> mRecordSources;

	private boolean isChooseView;

	private boolean isReplaceSource;    //是否是替换资源

	private boolean isAddAudio;     //是否是添加音频文档

	private static final int UPLOAD_FAILED = 1002;

	private static final int UPLOAD_PROGRESS = 1003;

	private static final int UPLOAD_SUCCESS = 1001;

	private static final int MESSAGE_CHECK_DOCUMENT_PROGRESS = 1000;

	private static final int REQUEST_CODE_CROP_PHOTO = 7;

	private static final int REQUEST_CODE_CROP_PPT = 8;

	private static final int REQUEST_CODE_ALTER_PPT = 9;

	private static final int REQUEST_CODE_NEED_REFRESH = 10;

	private static final int REQUEST_CODE_OPEN_FILE = 11;

	/**
	 * Request codes for nested pickers whose result carries a courseware, position and this
	 * activity's selectIndex back to the caller.
	 */
	private static final int REQUEST_CODE_FILE_REPLACE = 1001;

	private static final int RESULT_CODE_REPLACE_SOURCE = 1002;

	private static final int MSG_LOAD_FINISH = 1111;

	private int selectIndex;

	/**
	 * Stops the once-a-second progress polling started by sendDcoumentProgressCheckMsg.
	 */
	private void clearDcoumentProgressCheckMsg() {
		if (mHandler.hasMessages(MESSAGE_CHECK_DOCUMENT_PROGRESS)) {
			mHandler.removeMessages(MESSAGE_CHECK_DOCUMENT_PROGRESS);
		}
	}

	/**
	 * Downloads a picture over HTTP into mDownloadDir under tempName, then continues the same way
	 * as the DOWNLOAD_SUCCESS handler. It relies on mTempPath, mOriPhotoUri and mNewPhotoUri,
	 * which onOpenCourseware sets before calling it.
	 */
	private void downloadPicture(String url, final String fileName, String tempName) {
		// A temp file left from an earlier attempt is deleted and the picture is downloaded again.
		String fileUrl = mDownloadDir + "/" + fileName;
		if (new File(fileUrl).exists() || url != null) {
			mBufferLl.setVisibility(View.VISIBLE);
			if(new File(mTempPath).exists() && !new File(mTempPath).delete()){
				mBufferLl.setVisibility(View.GONE);
				ToastUtil.showToast(CloudCoursewareActivity.this,
						getString(R.string.picture_download_fail));
				return;
			}
			MyOkHttp.get().download(url, mDownloadDir,
					tempName, new DownloadResponseHandler() {
						// Set by onFailure, so that onFinish reports the failure instead of trying
						// to rename a temp file.
						boolean isFailure = false;

						@Override
						public void onFailure(String error) {
							isFailure=true;
							mBufferLl.setVisibility(View.GONE);
							ToastUtil.showToast(CloudCoursewareActivity.this,
									getString(R.string.picture_download_fail));
						}

						@Override
						public void onFinish(File download) {
							if(isFailure){
								mBufferLl.setVisibility(View.GONE);
								ToastUtil.showToast(CloudCoursewareActivity.this,
										getString(R.string.picture_download_fail));
							}else {
								// If the temp file is missing, nothing else happens and the
								// buffering view stays as it is.
								if (new File(mTempPath).exists()) {
									Boolean isSuccess = new File(
											mTempPath)
											.renameTo(new File(mOriPhotoUri
													.getPath()));
									// Continues only when the rename worked and the target is
									// present. In neither cover nor operate mode, only the
									// buffering view is hidden.
									if (isSuccess && new File(mOriPhotoUri.getPath()).exists()) {
										mBufferLl.setVisibility(View.GONE);
										if (mIsSelectCover) {
											// The cropper gets a content Uri built from
											// CameraUtil.replaceFilePath's result; the crop asks
											// for a 16:9 aspect and an output of screen width by
											// width*9/16, for example 1080 by 607.
											String tempPath = CameraUtil.replaceFilePath(mOriPhotoUri.getPath());
											mOriPhotoUri = CameraUtil.getContentUri(CloudCoursewareActivity.this,
													new File(tempPath));
											CameraUtil.cropImage(CloudCoursewareActivity.this,
													mOriPhotoUri, mNewPhotoUri,
													REQUEST_CODE_CROP_PHOTO, 16, 9,
													mScreenwidth, mScreenwidth * 9 / 16);
										} else if (mIsOperate) {
											startActivityForResult(
													new Intent(CloudCoursewareActivity.this,
															OperatePPTActivity.class).putExtra(
															"pictureImg", mOriPhotoUri.getPath()),
													REQUEST_CODE_ALTER_PPT);
										}
									} else if(!isSuccess){
										mBufferLl.setVisibility(View.GONE);
										new File(mTempPath).delete();
										ToastUtil.showToast(CloudCoursewareActivity.this,
												getString(R.string.picture_download_fail));
									} else {
										new File(mTempPath).delete();
									}
									// Any crop output left from an earlier attempt is deleted
									// after each handled download, as onOpenCourseware also does
									// before starting one.
									if (new File(mNewPhotoUri.getPath()).exists()) {
										new File(mNewPhotoUri.getPath()).delete();
									}
								}
							}
						}

						@Override
						public void onProgress(long totalSize, long downloadSize) {

						}
					});
		}
	}

	/**
	 * Reloads the items of a folder into mDocumentList. When the activity was opened to add audio,
	 * only mp3 items are requested. Network errors only show a toast and leave the current list
	 * unchanged.
	 */
	private void getSourceByFolder(int parentId) {
		Map<String, String> map = new HashMap<>();
		map.put("access_token", mAccessToken);
		map.put("folderId", String.valueOf(parentId));
		if (isAddAudio) {
			map.put("postfix", "mp3");
		}
		StringJsonArrayRequest request = new StringJsonArrayRequest<>(
				MyApplication.getInstance().getConfig().SOURCE_BY_FOLDER,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonArrayRequest.Listener<CloudCourseware>() {
					@Override
					public void onResponse(ArrayResult<CloudCourseware> response) {
						// The list is replaced only when the response parses and has data;
						// otherwise the old list and mDealNum stay unchanged.
						if (Result.defaultParser(mContext, response,
								true)
								&& response.getData() != null) {
							mDocumentList.clear();
							mDocumentList.addAll(response.getData());
							// Fold state is lost when the list is replaced, so each saved entry is
							// matched to its item by folder id. Ids no longer in the list are
							// simply ignored.
							if (CloudCoursewareActivity.this.mFold.size() > 0) {
								for (Map.Entry entry : mFold.entrySet()) {
									for (int i = 0; i < CloudCoursewareActivity.this.mDocumentList.size(); ++i) {
										if (((Integer) entry.getKey()) == CloudCoursewareActivity.this.mDocumentList
												.get(i).getFolderId()) {
											CloudCoursewareActivity.this.mDocumentList
													.get(i)
													.setIsFold((Boolean) entry
															.getValue());
										}
									}
								}
							}
							// Counts non-folder items whose page is 0; onOpenCourseware treats
							// page 0 as still processing. For example, two such items give
							// mDealNum 2, so uploading is still allowed.
							int dealNum = 0;
							for (int i = 0; i < mDocumentList.size(); i++) {
								if (mDocumentList.get(i).getType() != FOLDER_TYPE_FILE
										&& mDocumentList.get(i).getPage()==0) {
									dealNum++;
								}
							}
							mDealNum = dealNum;
							mDocumentAdapter.clearMapValue();
							mDocumentAdapter.notifyDataSetChanged();
							// Multi-select is offered only for a non-empty list in plain browsing
							// mode, not while picking a replacement or an audio file.
							if (mDocumentList.size() != 0 && !isReplaceSource && !isAddAudio) {
								mRightBtn.setVisibility(View.VISIBLE);
							} else {
								mRightBtn.setVisibility(View.GONE);
							}
							// Signals the handler so that the optional filePath prompt appears
							// only after the list has loaded.
							mHandler.sendEmptyMessage(MSG_LOAD_FINISH);
						}
					}
				}, CloudCourseware.class, map);
		addDefaultRequest(request);
	}

	/**
	 * Always returns RESULT_OK with an empty intent, so a parent instance that was waiting for it
	 * can react to the child closing.
	 */
	private void goBack() {
		setResult(RESULT_OK, new Intent());
		finish();
	}

	/**
	 * Must run after initView, because the upload dialog listeners open LocalFileSortActivity,
	 * whose result is handled in onActivityResult.
	 */
	private void initDialog() {
		mChooseDialog = new ChooseTypeDialog(this);
		mChooseDialog.setChooseCloudViewGone();
		mChooseDialog
				.setListener(new ChooseTypeDialog.OnClickListener() {
					@Override
					public void onCancelClick() {

					}

					@Override
					public void onChooseAlbumClick() {
						// Picker results come back as PictureConfig.CHOOSE_REQUEST; up to 50
						// images or 3 videos can be picked, but onActivityResult uploads only the
						// first of them.
						PictureSelector.create(CloudCoursewareActivity.this)
								.openGallery(PictureMimeType.ofImage())
								.maxSelectNum(50)
								.forResult(PictureConfig.CHOOSE_REQUEST);

					}

					@Override
					public void onChooseCloudClick() {

					}

					@Override
					public void onChooseVideoClick() {
						PictureSelector.create(CloudCoursewareActivity.this)
								.openGallery(PictureMimeType.ofVideo())
								.maxSelectNum(3)
								.forResult(PictureConfig.CHOOSE_REQUEST);
					}

					@Override
					public void onOtherFileClick() {
						showFileChooser();
					}

					@Override
					public void onTakePhotoClick() {
						PictureSelector.create(CloudCoursewareActivity.this)
								.openCamera(PictureMimeType.ofImage())
								.forResult(PictureConfig.CHOOSE_REQUEST);
					}
				});

		mUploadCloudDialog = new UploadCloudDialog(this);
		// Both buttons of the upload notice lead to the same local file picker.
		mUploadCloudDialog.setListener(new UploadCloudDialog.OnClickListener() {
			@Override
			public void onKnowClick() {
				startActivityForResult(new Intent(CloudCoursewareActivity.this,
						LocalFileSortActivity.class), Constants.REQUEST_LOCAL_FILE_PATH);
			}

			@Override
			public void onNotRemindClick() {
				startActivityForResult(new Intent(CloudCoursewareActivity.this,
						LocalFileSortActivity.class), Constants.REQUEST_LOCAL_FILE_PATH);
			}
		});
	}

	/**
	 * Creates the list, the adapter and the collections the rest of the class uses, so it has to
	 * run before getSourceByFolder or upLoadView.
	 */
	private void initView() {
		mWholeLl = (LinearLayout) findViewById(R.id.ll_whole);

		mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
		mBackLl.setOnClickListener(this);

		mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);

		// When no folder name is passed, the default title also replaces mParentFolderName.
		if (mParentFolderName != null && !mParentFolderName.isEmpty()) {
			mTitleTv.setText(mParentFolderName);
		} else {
			if (AppIds.isApp3()) {
				mParentFolderName = getString(R.string.my_source);
				mTitleTv.setText(getString(R.string.my_source));
			} else {
				mParentFolderName = "云端课件";
				mTitleTv.setText("云端课件");
			}
		}

		mRightBtn = (Button) findViewById(R.id.btn_actionbar_right);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText(R.string.select_multi_documents);

		mDocumentLv = (ListView) findViewById(R.id.lv_document_file);

		mDocumentList = new ArrayList<>();
		mDocumentAdapter = new DocumentAdapter<>(this,
				mDocumentList);
		mDocumentAdapter.setDocumentAdapterListener(this);
		// The upload rows live in a vertical header view added before setAdapter, so they scroll
		// along with the list.
		mFooterUploadLl = new LinearLayout(this);
		mFooterUploadLl.setOrientation(LinearLayout.VERTICAL);
		mDocumentLv.addHeaderView(mFooterUploadLl);
		mDocumentLv.setAdapter(mDocumentAdapter);

		mBufferLl = (LinearLayout) findViewById(R.id.ll_buffering_prompt);
		mBufferLl.setVisibility(View.GONE);
		mUploadLl = (LinearLayout) findViewById(R.id.ll_upload_courseware);
		TextView uploadTextView = (TextView) findViewById(R.id.tv_upload_courseware);
		if (AppIds.isApp3()) {
			uploadTextView.setText("上传资源");
		}
		mNewFolderLl = (LinearLayout) findViewById(R.id.ll_new_folder);
		mUploadLl.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mNewFolderLl.setOnClickListener(this);

		mUploadFooter = (LinearLayout) findViewById(R.id.ll_upload_footer);
		mChooseFooterLl = (LinearLayout) findViewById(R.id.ll_choose_footer);
		findViewById(R.id.ll_share_documents).setOnClickListener(this);
		findViewById(R.id.ll_delete_documents).setOnClickListener(this);
		findViewById(R.id.ll_move_documents).setOnClickListener(this);

		documentLayouts = new ArrayList<>();
		mUpLoadPaths = new ArrayList<>();
		mFold = new HashMap<>();

		mInputDialog = new MyInputDialog(this, getResources().getString(
				R.string.new_folder));
		mInputDialog.setListener(new MyInputDialog.onClickListener() {
			@Override
			public void onCancelClick() {
				mInputDialog.hideDialog();
			}

			@Override
			public void onOkClick(String folderName) {
				if (folderName.trim().isEmpty()) {
					ToastUtil.showToast(mContext, R.string.invalid_name);
				} else {
					createNewFolder(folderName);
				}
			}
		});

		mRenameDialog = new MyInputDialog(this, getResources().getString(
				R.string.rename));
		mRenameDialog.setListener(new MyInputDialog.onClickListener() {
			@Override
			public void onCancelClick() {
				mRenameDialog.hideDialog();
			}

			@Override
			public void onOkClick(String name) {
				if (name.trim().isEmpty()) {
					ToastUtil.showToast(mContext, R.string.invalid_name);
				} else {
					// The pending id is reset right after sending, even though the request has not
					// yet finished.
					doFileRename(mRenameCoursewareId, name);
					mRenameCoursewareId = 0;
				}
			}
		});

		mPromptDialog = new PointDialog(this);
		mPromptDialog.setListener(new PointDialog.OnClickListener() {
			@Override
			public void onCancelClick() {

			}

			@Override
			public void onOkClick() {
				deleteCourseware(mDelCoursewareId);
				mDelCoursewareId = 0;
			}
		});
	}

	/**
	 * Size is measured in MB by FileSizeUtil. mp4 and 3gp files over 800 are rejected, as are ppt,
	 * pptx and pptm files over 200; every other type passes. For example, an 850 MB clip.mp4 shows
	 * the video limit dialog and returns false.
	 */
	private boolean isCanUpload(String path) {
		final long size = FileSizeUtil.getFileOrFilesSizeLong(path,
				FileSizeUtil.SIZETYPE_MB);
		Log.i("ddd","size:"+size);
		// The extension is whatever follows the last dot, lower-cased: "/x/Talk.PPTX" gives
		// "pptx". Callers must ensure there is a dot, because without one the whole path would be
		// compared.
		String postfix = path.substring(path.lastIndexOf(".") + 1,
				path.length()).toLowerCase();
		if (postfix.equals("mp4") || postfix.equals("3gp")) {
			if (size > 800) {
				showLiveFailedDialog('\"'+path.substring(path.lastIndexOf("/") + 1)+'\"'+getResources().getString(R.string.limit_upload_mp4));
				return false;
			}
		} else {
			if ((postfix.equals("ppt") || postfix.equals("pptx") || postfix
					.equals("pptm")) && size > 200) {
				showLiveFailedDialog('\"'+path.substring(path.lastIndexOf("/") + 1)+'\"'+getResources().getString(R.string.limit_upload_ppt));
				return false;
			}
		}
		return true;
	}

	private boolean isDoc(String path) {
		String postfix = path.substring(path.lastIndexOf(".") + 1,
				path.length()).toLowerCase();
		return postfix.equals("doc") || postfix.equals("docx");
	}

	/**
	 * True for everything except ppt, pptx, pptm, pdf, doc and docx. Those office types go through
	 * the HTTP upload unless convert is 1, and addSource uses the same test on the returned URL.
	 */
	private boolean isNeedOssUpload(String path) {
		String postfix = path.substring(path.lastIndexOf(".") + 1,
				path.length()).toLowerCase();
		return !(postfix.equals("ppt") || postfix.equals("pptx") || postfix.equals("pptm") || postfix
				.equals("pdf") || isDoc(path));
	}

	/**
	 * Uploads one file to OSS under a key built from the path and the user id. Results are not
	 * handled here: they are posted to mHandler as UPLOAD_SUCCESS, UPLOAD_FAILED or
	 * UPLOAD_PROGRESS, with the number and the document in the bundle, and are processed on the
	 * main thread.
	 */
	private void ossUploadFile(final String path, final int number, final CloudDocument document) {
		String key = StringUtils.getUploadObjectKey(path, mLoginUser.getUserId());
		OssService.asyncPutFile(MyApplication.getInstance().getPutOss(), "demo-bucket", key, path, new OssService.OssUploadListener() {
			@Override
			public void onUploadSuccess(String objectKey, String objectETag, long totalBytes) {
				Message message = mHandler.obtainMessage(UPLOAD_SUCCESS);
				Bundle bundle = new Bundle();
				bundle.putString("path", path);
				bundle.putInt("number", number);
				bundle.putString("objectKey", objectKey);
				bundle.putLong("totalSize", totalBytes);
				bundle.putSerializable("document", document);
				message.setData(bundle);
				mHandler.sendMessage(message);
			}

			@Override
			public void onUploadFailed(String objectKey) {
				Message message = mHandler.obtainMessage(UPLOAD_FAILED);
				Bundle bundle = new Bundle();
				bundle.putInt("number", number);
				bundle.putSerializable("document", document);
				message.setData(bundle);
				mHandler.sendMessage(message);
			}

			@Override
			public void onUploadProgress(String objectKey, int howMuch) {
				// Progress is throttled: a message is queued for one second later only when none
				// is pending, so later percentages are dropped until it is delivered.
				if(!mHandler.hasMessages(UPLOAD_PROGRESS)){
					Message message = mHandler.obtainMessage(UPLOAD_PROGRESS);
					Bundle bundle = new Bundle();
					bundle.putInt("number", number);
					bundle.putInt("progress", howMuch);
					bundle.putSerializable("document",document);
					message.setData(bundle);
					mHandler.sendMessageDelayed(message,1000);
				}
			}
		});
	}

	/**
	 * Schedules one progress poll one second ahead; the handler re-arms it for as long as a record
	 * for the first row's path exists.
	 */
	private void sendDcoumentProgressCheckMsg() {
		Message message = mHandler.obtainMessage(MESSAGE_CHECK_DOCUMENT_PROGRESS);
		mHandler.sendMessageDelayed(message, 1000);
	}

	private void showFileChooser() {
		startActivityForResult(new Intent(this, LocalFileSortActivity.class),
				Constants.REQUEST_LOCAL_FILE_PATH);
	}

	/**
	 * One-button notice used for the size-limit messages; OK just dismisses it.
	 */
	private void showLiveFailedDialog(String message) {
		final InfoDialog dialog = new InfoDialog(this, message,
				"确定");
		dialog.setListener(new InfoDialog.OnClickListener() {

			@Override
			public void onCancelClick() {

			}

			@Override
			public void onOkClick() {
				dialog.dismissDialog();
			}
		});
		dialog.showDialog();
	}

	/**
	 * Starts the upload for one queued file. When convert is 1, every file goes to OSS; otherwise
	 * office files are sent as multipart to UPLOAD_URL, with the file name as the part key, and
	 * the other types go to OSS. The caller must set isUpLoading first, because each outcome
	 * clears it and pulls the next queued path.
	 */
	private void upLoadFile(final String path, final int number,final CloudDocument document) {
		if(mConfig.convert == 1){
			ossUploadFile(path,number,document);
			return;
		}
		if(isNeedOssUpload(path)){
			ossUploadFile(path,number,document);
			return;
		}
		String name = path.substring(path.lastIndexOf("/") + 1);
		Map<String, String> params = new HashMap<>();
		params.put("access_token", mAccessToken);
		params.put("userId", mLoginUser.getUserId());
		Map<String, File> files = new HashMap<>();
		files.put(name, new File(path));
		MyOkHttp.get().upload(mContext,
				MyApplication.getInstance().getConfig().UPLOAD_URL,
				params, files, new GsonResponseHandler<UploadFileResult>() {

					@Override
					public void onFailure(int statusCode, String error_msg) {
						Log.i("aaa", "onFailure:" + error_msg);
						// States written to the record by this class: 1 when it is first saved, 2
						// while uploading, 3 when done and 4 on failure.
						document.setState(4);
						CloudDocumentDao.getInstance().save(document);
						// The head of the queue is dropped even on failure, so one failed file
						// does not block the rest; the next head is looked up by path in the DAO
						// to recover its number and record.
						if (mUpLoadPaths.size() > 0) {
							mUpLoadPaths.remove(0);
						}
						isUpLoading = false;
						documentLayouts.get(number).setDocumentSuccOrFail(false);
						if (!isUpLoading && mUpLoadPaths.size() > 0) {
							List<CloudDocument> temps = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(),mUpLoadPaths.get(0));
							if (temps != null && temps.size() > 0) {
								isUpLoading = true;
								upLoadFile(temps.get(0).getPath(), temps.get(0).getNumber(),temps.get(0));
							}
						}
					}

					@Override
					public void onProgress(long currentBytes, long totalBytes) {
						super.onProgress(currentBytes, totalBytes);
						// Example: 512 of 2048 bytes gives 25. The record is saved on every
						// progress callback, so the polling in MESSAGE_CHECK_DOCUMENT_PROGRESS
						// reads the latest value.
						int progress = (int) ((1.0 * currentBytes / totalBytes) * 100);
						document.setState(2);
						document.setProgress(progress);
						CloudDocumentDao.getInstance().save(document);
						Log.e("aaa", "progress:" + progress);
						documentLayouts.get(number).setDocumentProgress(progress,2);
					}

					@Override
					public void onSuccess(int statusCode, UploadFileResult response) {
						// The server can answer with a success status but a failure flag; that
						// case is handled the same way as onFailure.
						if(response.getFailure()==1){
							document.setState(4);
							CloudDocumentDao.getInstance().save(document);
							mUpLoadPaths.remove(0);
							isUpLoading = false;
							documentLayouts.get(number).setDocumentSuccOrFail(false);
							if (!isUpLoading && mUpLoadPaths.size() > 0) {
								List<CloudDocument> temps = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(),mUpLoadPaths.get(0));
								if (temps != null && temps.size() > 0) {
									isUpLoading = true;
									upLoadFile(temps.get(0).getPath(), temps.get(0).getNumber(),temps.get(0));
								}
							}
							return;
						}
						mUpLoadPaths.remove(0);
						isUpLoading = false;

						String url = "";
						long totalSize = 0;
						Log.i("aaa", "size:"+response.getData().getVideos().size()+",imageSize:"+
								response.getData().getImages().size()+",othersSize:"+response.getData().getImages().size());
						// Takes the first returned URL in the order videos, images, audios,
						// others. If all are empty, url stays empty and addSource is skipped,
						// while the row is still marked as succeeded.
						if (response.getData().getVideos().size() > 0) {
							url = response.getData().getVideos().get(0).getoUrl();
							totalSize = response.getData().getVideos().get(0).getFileSize();
						} else if (response.getData().getImages().size() > 0) {
							url = response.getData().getImages().get(0).getoUrl();
							totalSize = response.getData().getImages().get(0).getFileSize();
						} else if (response.getData().getAudios().size() > 0) {
							url = response.getData().getAudios().get(0).getoUrl();
							totalSize = response.getData().getAudios().get(0).getFileSize();
						} else if (response.getData().getOthers().size() > 0) {
							url = response.getData().getOthers().get(0).getoUrl();
							totalSize = response.getData().getOthers().get(0).getFileSize();
						}
						Log.i("aaa", "url:"+url);
						document.setState(3);
						document.setProgress(100);
						document.setSize(totalSize);
						CloudDocumentDao.getInstance().save(document);
						documentLayouts.get(number).setDocumentSuccOrFail(true);
						if(!TextUtils.isEmpty(url)) {
							String name;
							// Example: "/sdcard/x/clip.mp4" gives "clip"; "/sdcard/x/.notes" stays ".notes".
							if(path.lastIndexOf(".") > path.lastIndexOf("/") + 1){
								name = path.substring(path.lastIndexOf("/") + 1,path.lastIndexOf("."));
							} else {
								name = path.substring(path.lastIndexOf("/") + 1);
							}
							addSource(url,name,number,totalSize);
						}
						// Starts the next queued upload; addSource for this file runs in parallel
						// on its own thread.
						if (!isUpLoading && mUpLoadPaths.size() > 0) {
							List<CloudDocument> temps = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(),mUpLoadPaths.get(0));
							if (temps != null && temps.size() > 0) {
								isUpLoading = true;
								upLoadFile(temps.get(0).getPath(), temps.get(0).getNumber(),temps.get(0));
							}
						}
					}
				});
	}

	/**
	 * Checks one local file, adds its progress row and record, and queues it. With isFirstLoading,
	 * used for a restored upload already in state 2, only progress polling starts and later
	 * uploads are held back. Otherwise the upload starts at once when nothing is in flight and no
	 * restored upload is being polled.
	 */
	private void upLoadView(final String path,boolean isFirstLoading) {
		Log.i("aaa","path:"+path);
		if (TextUtils.isEmpty(path)) {
			ToastUtil.showToast(this, R.string.select_failed);
			return;
		} else {
			File file = new File(path);
			if (!file.exists()) {
				ToastUtil.showToast(this, R.string.select_failed);
				return;
			}
		}

		// A file without a dot in its path is refused before the size check, which needs an
		// extension.
		if (path.lastIndexOf(".") == -1) {
			ToastUtil.showToast(this, R.string.can_not_upload);
			return;
		}

		if(!isCanUpload(path)){
			return;
		}

		String postfix = path.substring(path.lastIndexOf(".") + 1,
				path.length());
		// A path ending in a dot has an empty extension and is refused.
		if (TextUtils.isEmpty(postfix)) {
			ToastUtil.showToast(this, R.string.select_failed);
			return;
		}

		String name = path.substring(path.lastIndexOf("/") + 1);
		// Names are measured including their extension; 129 characters or more are refused.
		if(name.length()>128){
			ToastUtil.showToast(mContext, getString(R.string.file_name_too_long));
			return;
		}
		DocumentLayout documentLayout = new DocumentLayout(this, mLoginUser.getUserId(), path,postfix.toLowerCase());
		// The record and the row get the same number, which later indexes documentLayouts;
		// mDocumentNum is incremented only after both have been added.
		cloudDocument.setPath(path);
		cloudDocument.setNumber(mDocumentNum);
		CloudDocumentDao.getInstance().save(cloudDocument);
		mDocumentNum++;
		documentLayouts.add(documentLayout);
		mUpLoadPaths.add(path);
		documentLayout.setDocumentAdapterListener(this);
		mFooterUploadLl.addView(documentLayout);
		if(isFirstLoading){
			isHandlerFinish = false;
			sendDcoumentProgressCheckMsg();
		}else {
			// Only the head of the queue is started; if something else is already running, this
			// path waits in mUpLoadPaths until a finish handler reaches it.
			if (isHandlerFinish && !isUpLoading && mUpLoadPaths.size() > 0) {
				List<CloudDocument> documents = CloudDocumentDao.getInstance()
						.queryByPath(mLoginUser.getUserId(), mUpLoadPaths.get(0));
				if(documents != null && documents.size()>0){
					isUpLoading = true;
					upLoadFile(documents.get(0).getPath(), documents.get(0).getNumber(),documents.get(0));
				}
			}
		}
	}

	/**
	 * Registers an uploaded file with the server as a source in the current folder, then reloads
	 * the list and removes the row at position. The bucket and officeSign parameters depend on
	 * convert and on the extension of the URL, not on the local file: with convert 0, only
	 * non-office URLs get a bucket; with convert 1, every URL gets one and office URLs also get
	 * officeSign.
	 */
	public void addSource(String url,String name,final int position,long totalSize) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("access_token", mAccessToken);
		map.put("url", url);
		map.put("name", name);
		map.put("parentId", String.valueOf(mParentFolderId));
		map.put("oriSize", String.valueOf(totalSize));
		if(mConfig.convert == 0) {
			if (isNeedOssUpload(url)) {
				map.put("bucket", "demo-bucket.example");
			}
		}else if(mConfig.convert==1) {
			map.put("bucket", "demo-bucket.example");
			if(!isNeedOssUpload(url)) {
				map.put("officeSign", "1");
			}
		}
		// For example, ".../clip.mp4" gives "mp4", which selects the duration lookup below.
		String postfix = url.substring(url.lastIndexOf(".") + 1,
				url.length()).toLowerCase();
		// The player reads the remote video to find its length, so the measuring and the request
		// that carries it run on a thread of their own; the request is queued on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (postfix.equals("mp4") || postfix.equals("3gp")) {
					// prepare() reads the remote video on the calling thread to find its duration. If it
					// throws, no duration is sent.
					MediaPlayer mediaPlayer = new MediaPlayer();
					try {
						String fullUrl = StringUtils.getCdnPath(url);
						mediaPlayer.reset();// 重置
						mediaPlayer.setDataSource(fullUrl);
						mediaPlayer.prepare();
						int totalTime = mediaPlayer.getDuration(); // 总时间
						map.put("totalTime", String.valueOf(totalTime));
						Log.i("aaa", "totalTime:"+totalTime);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						mediaPlayer.release();
					}
				}
				// The request reads the map only after the optional totalTime entry has been
				// added, which is why it is built on the worker thread after measuring.
				final StringJsonObjectRequest request = new StringJsonObjectRequest<>(
						MyApplication.getInstance().getConfig().ADD_SOURCE,
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								ToastUtil.showErrorNet(mContext);
							}
						}, new StringJsonObjectRequest.Listener<Integer>() {
							@Override
							public void onResponse(ObjectResult<Integer> response) {
								if (Result.defaultParser(mContext,
										response, true)
										&& response.getData() != null) {
									Log.i("aaa","upload_success");
									ToastUtil.showToast(mContext,
											R.string.upload_success);
									// The row is removed by the position passed in, which is the
									// upload number and therefore a valid index into
									// documentLayouts.
									getSourceByFolder(mParentFolderId);
									if(documentLayouts.get(position) != null) {
										mFooterUploadLl.removeView(documentLayouts.get(position));
									}
								}
							}
						}, Integer.class, map);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addShortRequest(request);
					}
				});
			}
		}).start();
	}

	/**
	 * Creates a folder under the current one; the dialog stays open if the request fails, so the
	 * user can retry.
	 */
	public void createNewFolder(String name) {
		Map<String, String> map = new HashMap<>();
		map.put("access_token", mAccessToken);
		map.put("parentId", String.valueOf(mParentFolderId));
		map.put("folderName", name);
		StringJsonObjectRequest request = new StringJsonObjectRequest<>(
				MyApplication.getInstance().getConfig()
						.CREATE_SOURCE_BY_FOLDER, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonObjectRequest.Listener<Integer>() {
					@Override
					public void onResponse(ObjectResult<Integer> response) {
						if (Result.defaultParser(mContext,
								response, true)
								&& response.getData() != null) {
							ToastUtil.showToast(mContext,
									R.string.create_succ);
							mInputDialog.hideDialog();
							// 重新加载列表
							getSourceByFolder(mParentFolderId);
						}
					}
				}, Integer.class, map);
		addDefaultRequest(request);
	}

	public void deleteCourseware(final int coursewareId) {
		// 0 means no delete is pending, for example when the dialog was confirmed twice.
		if (coursewareId == 0) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("access_token", mAccessToken);
		map.put("folderIdList", String.valueOf(coursewareId));
		StringJsonObjectRequest request = new StringJsonObjectRequest<>(
				MyApplication.getInstance().getConfig().DELETE_SOURCE,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonObjectRequest.Listener<Integer>() {
					@Override
					public void onResponse(ObjectResult<Integer> response) {
						if (Result.defaultParser(mContext,
								response, true)
								&& response.getData() != null) {
							ToastUtil.showToast(mContext,
									R.string.delete_success);
							// 重新加载列表
							getSourceByFolder(mParentFolderId);
						}
					}
				}, Integer.class, map);
		addDefaultRequest(request);
	}

	/**
	 * Deletes every selected item in one request. If any selected folder still holds sources, or
	 * any selected item is linked elsewhere, nothing is deleted and a toast is shown.
	 */
	public void deleteSelectedDocuments() {
		for (int i = 0; i < mDocumentList.size(); i++) {
			CloudCourseware courseware = mDocumentList.get(i);
			if (courseware.isSelected()) {
				if (courseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_FILE
						&& courseware.getSourceNum() > 0) {
					ToastUtil.showToast(this,
							"非空文件夹不可删除，请重新选择");
					return;
				}
				if (courseware.getLinkNum() > 0) {
					ToastUtil.showToast(this,
							"已被引用的课件不可删除，请重新选择");
					return;
				}
			}
		}

		// Ids are joined with commas in list order; selected items 12 and 15 give "12,15".
		String deleteIds = "";
		for (int i = 0; i < mDocumentList.size(); i++) {
			CloudCourseware courseware = mDocumentList.get(i);
			if (courseware.isSelected()) {
				if (!deleteIds.isEmpty()) {
					deleteIds += ",";
				}
				deleteIds += courseware.getFolderId();
			}
		}

		if (deleteIds.isEmpty()) {
			ToastUtil.showToast(this, "请选择课件后再删除！");
			return;
		}

		Map<String, String> map = new HashMap<>();
		map.put("access_token", mAccessToken);
		map.put("folderIdList", deleteIds);
		StringJsonObjectRequest request = new StringJsonObjectRequest<>(
				MyApplication.getInstance().getConfig().DELETE_SOURCE,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonObjectRequest.Listener<Integer>() {
					@Override
					public void onResponse(ObjectResult<Integer> response) {
						if (Result.defaultParser(mContext,
								response, true)
								&& response.getData() != null) {
							ToastUtil.showToast(mContext,
									R.string.delete_success);
							// 重新加载列表
							getSourceByFolder(mParentFolderId);
						}
					}
				}, Integer.class, map);
		addDefaultRequest(request);
	}

	/**
	 * Renames on the server, then updates the name in the current list without reloading it.
	 */
	public void doFileRename(final int coursewareId, final String name) {
		if (coursewareId == 0) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("access_token", mAccessToken);
		map.put("folderId", String.valueOf(coursewareId));
		map.put("name", name);
		StringJsonObjectRequest request = new StringJsonObjectRequest<>(
				MyApplication.getInstance().getConfig()
						.RENAME_SOURCE, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonObjectRequest.Listener<Integer>() {
					@Override
					public void onResponse(ObjectResult<Integer> response) {
						if (Result.defaultParser(mContext,
								response, true)
								&& response.getData() != null) {
							ToastUtil.showToast(mContext,
									R.string.modify_succ);
							mRenameDialog.hideDialog();
							// 更新列表中的名称
							refreshCoursewareList(coursewareId, name);
						}
					}
				}, Integer.class, map);
		addDefaultRequest(request);
	}

	/**
	 * Sends the selected ids, comma joined, to MoveCoursewareActivity; result code 13 is handled
	 * in onActivityResult, which reloads when move_result is true.
	 */
	public void moveDocuments() {
		String selectedDocuments = "";
		for (int i = 0; i < mDocumentList.size(); i++) {
			CloudCourseware courseware = mDocumentList.get(i);
			if (courseware.isSelected()) {
				if (!selectedDocuments.isEmpty()) {
					selectedDocuments += ",";
				}
				selectedDocuments += courseware.getFolderId();
			}
		}

		if (selectedDocuments.isEmpty()) {
			ToastUtil.showToast(this, "请选择课件后再移动！");
			return;
		}

		Intent intent = new Intent(mContext,MoveCoursewareActivity.class);
		intent.putExtra("targetFolderId", 0);
		intent.putExtra("targetFolderName", "云端课件");
		intent.putExtra("parentFolderId", mParentFolderId);
		intent.putExtra("moveCoursewareIds", selectedDocuments);
		startActivityForResult(intent, 13);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored. Several branches read data without a null
		// check, so these children must return an intent.
		if (resultCode == RESULT_OK) {
			if (requestCode == PictureConfig.CHOOSE_REQUEST) {
				Log.i("aaa", "CHOOSE_REQUEST");
				if (data != null) {
					// Only the first picked item is uploaded, and its path is also shown as a
					// toast.
					List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
					if(images!=null&&images.size()>0) {
						Log.d("aaa", "path:" + images.get(0).getPath());
						ToastUtil.showToast(mContext,images.get(0).getPath());
						upLoadView(images.get(0).getPath(), false);
					}
				}
			} else if (requestCode == REQUEST_CODE_CROP_PHOTO) {
				// The crop wrote to mNewPhotoUri, so its path is returned to the caller as
				// coverUrl and this screen closes.
				if (mNewPhotoUri != null) {
					Intent intent = new Intent();
					intent.putExtra("coverUrl", mNewPhotoUri.getPath());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					ToastUtil.showToast(this, R.string.c_crop_failed);
				}
			} else if (requestCode == REQUEST_CODE_CROP_PPT) {
				// A nested instance or the preview in cover mode returned a cover; it is passed up
				// unchanged, so a chain of nested folders unwinds one level at a time.
				String url = data.getStringExtra("coverUrl");
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent();
					intent.putExtra("coverUrl", url);
					setResult(RESULT_OK, intent);
					finish();
				}
			} else if (requestCode == 13) {
				boolean isMoved = data.getBooleanExtra("move_result", false);
				if (isMoved) {
					// 重新刷新数据
					getSourceByFolder(mParentFolderId);
				}
			} else if (requestCode == REQUEST_CODE_ALTER_PPT) {
				String pictureImg = data.getStringExtra("pictureImg");
				if (!TextUtils.isEmpty(pictureImg)) {
					Intent intent = new Intent();
					intent.putExtra("pictureImg", pictureImg);
					setResult(RESULT_OK, intent);
					finish();
				}
			} else if (requestCode == REQUEST_CODE_NEED_REFRESH) {
				boolean isNeedRefresh = data.getBooleanExtra("isNeedRefresh",
						false);
				if (isNeedRefresh) {
					getSourceByFolder(mParentFolderId);
				}
			} else if (requestCode == REQUEST_CODE_OPEN_FILE) {
				getSourceByFolder(mParentFolderId);
			} else if (requestCode == REQUEST_CODE_FILE_REPLACE) {
				// Replacement picks from nested folders or the preview are forwarded up with this
				// instance's selectIndex; position defaults to -1 when it is missing.
				Bundle bundle = data.getExtras();
				if (bundle == null)
					return;
				CloudCourseware courseware = (CloudCourseware) bundle
						.getSerializable("courseware");
				int position = bundle.getInt("position", -1);
				if(courseware!=null){
					Intent intent = new Intent();
					Bundle extra = new Bundle();
					extra.putSerializable("courseware",courseware);
					extra.putInt("position",position);
					extra.putInt("selectIndex",selectIndex);
					intent.putExtras(extra);
					setResult(RESULT_OK,intent);
					finish();
				}
			} else if (requestCode == RESULT_CODE_REPLACE_SOURCE) {
				Bundle bundle = data.getExtras();
				if (bundle == null)
					return;
				CloudCourseware courseware = (CloudCourseware) bundle
						.getSerializable("courseware");
				int position = bundle.getInt("position", -1);
				if(courseware!=null){
					Intent intent = new Intent();
					Bundle extra = new Bundle();
					extra.putSerializable("courseware",courseware);
					extra.putInt("position",position);
					extra.putInt("selectIndex",selectIndex);
					intent.putExtras(extra);
					setResult(RESULT_OK,intent);
					finish();
				}
			} else if (requestCode == Constants.REQUEST_LOCAL_FILE_PATH) {
				// The local picker may return a list, a single media item or a plain path, tried
				// in that order; compressed media upload their compressed copy.
				List<LocalMedia> mediaList = (List<LocalMedia>) data
						.getSerializableExtra("mediaList");
				LocalMedia media = (LocalMedia) data
						.getSerializableExtra("media");
				String path = data.getStringExtra("path");
				if (mediaList != null) {
					for (int i = 0; i < mediaList.size(); i++) {
						if (mediaList.get(i).isCompressed()) {
							upLoadView(mediaList.get(i).getCompressPath(), false);
						} else {
							upLoadView(mediaList.get(i).getPath(), false);
						}
					}
				} else if (media != null) {
					if (media.isCompressed()) {
						upLoadView(media.getCompressPath(), false);
					} else {
						upLoadView(media.getPath(), false);
					}
				} else if(!TextUtils.isEmpty(path)){
					upLoadView(path, false);
				} else {
					Log.e(TAG,"file path Error");
				}
			} else if (data != null) {
				// Any other result with data is treated as a picked file Uri and turned into a
				// path before queuing.
				upLoadView(UriUtils.getPath(this, data.getData()), false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_img_btn_left:
			// The back button first leaves multi-select and clears all selections; it closes the
			// screen only when multi-select is not active.
			if (isChooseView) {
				isChooseView = false;
				mRightBtn.setText(getString(R.string.select_multi_documents));
				mUploadFooter.setVisibility(View.VISIBLE);
				mChooseFooterLl.setVisibility(View.GONE);
				mDocumentAdapter.isNeedshowChooseBox(false);
				mDocumentAdapter.notifyDataSetChanged();
				for (int i = 0; i < mDocumentList.size(); i++) {
					mDocumentList.get(i).setIsSelected(false);
				}
			} else {
				goBack();
			}
			break;
		case R.id.btn_actionbar_right:
			// In multi-select this button means select all; otherwise it enters multi-select,
			// collapsing every folder and forgetting the saved folds.
			if (isChooseView) {
				selectAll();
			} else {
				for (int i = 0; i < mDocumentList.size(); i++) {
					mDocumentList.get(i).setIsFold(false);
				}
				mFold.clear();
				isChooseView = true;
				mRightBtn.setText(getString(R.string.select_all));
				mUploadFooter.setVisibility(View.GONE);
				mChooseFooterLl.setVisibility(View.VISIBLE);
				mDocumentAdapter.isNeedshowChooseBox(true);
				mDocumentAdapter.clearMapValue();
				mDocumentAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.ll_upload_courseware:
			// Uploading is refused while 3 or more listed items are still being processed.
			if(mDealNum>=3){
				ToastUtil.showLongPeriodToast(mContext,"目前有多个正在处理文件，请稍后重试！");
				return;
			}
			// The notice dialog is shown until the preference stored under the user id followed by
			// "&1" is true; after that the picker opens directly.
			if (!SPUtils.get(mLoginUser.getUserId()+"&1",false)) {
				mUploadCloudDialog.showDialog();
			} else {
				startActivityForResult(new Intent(this,
						LocalFileSortActivity.class), Constants.REQUEST_LOCAL_FILE_PATH);
			}
			break;
		case R.id.ll_new_folder:
			mInputDialog.showDialog();
			break;
		case R.id.ll_share_documents:
			// Sharing several items at once only shows a toast.
			ToastUtil.showToast(this, getString(R.string.coming_soon));
			break;
		case R.id.ll_delete_documents:
			deleteSelectedDocuments();
			break;
		case R.id.ll_move_documents:
			moveDocuments();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Which layout is used depends on the app variant; both must provide every view id looked
		// up in initView.
		if (AppIds.isApp4()) {
			setContentView(R.layout.fragment_cloud_courseware);
		} else {
			setContentView(R.layout.activity_cloud_courseware);
		}
		mParentFolderId = getIntent().getIntExtra("parentFolderId",
				0);
		mParentFolderName = getIntent().getStringExtra("parentFolderName");
		filePath = getIntent().getStringExtra("filePath");
		mIsSelectCover = getIntent().getBooleanExtra("isSelectCover", false);
		mIsOperate = getIntent().getBooleanExtra("isOperate", false);
		mRecordSources = (List<RecordSource>) getIntent().getSerializableExtra("recordSource");
		isReplaceSource = getIntent().getBooleanExtra("isReplaceSource",false);
		isAddAudio = getIntent().getBooleanExtra("isAddAudio",false);
		selectIndex = getIntent().getIntExtra("selectIndex",0);
		mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();
		// Registered here and unregistered in onDestroy only when mIsRegister is set.
		registerReceiver(mUpdateReceiver, HandlerMessafeUtil
			.getUiUpdateActionFilter());
		mIsRegister = true;
		// The template is tied to this folder and user, starts in state 1, and must exist before
		// upLoadView runs below.
		cloudDocument = new CloudDocument();
		cloudDocument.setParentFolderId(mParentFolderId);
		cloudDocument.setUserId(mLoginUser.getUserId());
		cloudDocument.setState(1);
		initView();
		initDialog();
		getSourceByFolder(mParentFolderId);
		// Restores this user's saved upload records for this folder. A record in state 2 is
		// treated as already in progress and only polled; the others are queued again as new
		// uploads.
		List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().
				queryByUserIdAndParentId(mLoginUser.getUserId(), mParentFolderId);
		if(cloudDocuments!=null&&cloudDocuments.size()>0){
			for(int i=0;i<cloudDocuments.size();i++){
				if(cloudDocuments.get(i).getState() == 2){
					upLoadView(cloudDocuments.get(i).getPath(),true);
				}else {
					upLoadView(cloudDocuments.get(i).getPath(),false);
				}
			}
		}
	}

	/**
	 * Reloads the list when a push reports a transcoding result with operation 1, which can change
	 * items still marked as processing. The number and messageId extras are read but not used.
	 */
	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final int type = intent.getIntExtra("type", 0);
			final int operation = intent.getIntExtra("operation", 0);
			intent.getIntExtra("number", 0);
			intent.getLongExtra("messageId", -1L);

			// 资源上传处理成功后刷新列表
			if (intent.getAction().equals("action.ui.my.message.update")
					&& operation == 1 && type == PushType.TYPE_TRANSCODING_RESULT) {
				getSourceByFolder(mParentFolderId);
			}
		}
	};

	/**
	 * Runs the same checks as the bulk delete for one row, and asks for confirmation, with a
	 * stronger message in app variant 3 when the item has been shared.
	 */
	@Override
	public void onDeleteCourseware(int coursewareId,int position) {
		CloudCourseware courseware = mDocumentList.get(position);
		if (courseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_FILE
				&& courseware.getSourceNum() > 0) {
			ToastUtil.showToast(this,"非空文件夹不可删除");
			return;
		}
		if (courseware.getLinkNum() > 0) {
			ToastUtil.showToast(this,R.string.can_not_delete);
		} else {
			if (AppIds.isApp3()
					&& mDocumentList.get(position).getShareTimes() > 0) {
				mPromptDialog.setContent(getResources().getString(
						R.string.delete_no_share));
			} else {
				mPromptDialog.setContent(getResources().getString(
						R.string.delete_confirm_msg));
			}
			mDelCoursewareId = coursewareId;
			mPromptDialog.showDialog();
		}
	}

	/**
	 * Pending handler messages are dropped and the DAO is asked to delete this user's finished and
	 * failed records, so onCreate restores only unfinished ones.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloudDocumentDao.getInstance().deleteByStateFailOrSuccess(mLoginUser.getUserId());
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}

		if (mIsRegister) {
			unregisterReceiver(mUpdateReceiver);
			mIsRegister = false;
		}
	}

	/**
	 * Called through the listener set on each DocumentLayout when handling of a restored upload
	 * fails. It ends polling, drops the queue head and its first row, and lets queued uploads
	 * start again.
	 */
	@Override
	public void onHandlerFail() {
		clearDcoumentProgressCheckMsg();
		mUpLoadPaths.remove(0);
		isHandlerFinish = true;
		// Always removes row 0, the row that MESSAGE_CHECK_DOCUMENT_PROGRESS polls.
		if(documentLayouts.size()>0&&documentLayouts.get(0)!=null) {
			mFooterUploadLl.removeView(documentLayouts.get(0));
		}
		if (!isUpLoading && mUpLoadPaths.size() > 0) {
			List<CloudDocument> documents = CloudDocumentDao.getInstance()
					.queryByPath(mLoginUser.getUserId(), mUpLoadPaths.get(0));
			if(documents != null && documents.size()>0){
				isUpLoading = true;
				upLoadFile(documents.get(0).getPath(), documents.get(0).getNumber(),documents.get(0));
			}
		}
	}

	/**
	 * Same as onHandlerFail, but it also reports success and reloads the list.
	 */
	@Override
	public void onHandlerSuccess() {
		Log.e("aaa","onHandlerSuceess");
		ToastUtil.showToast(mContext, R.string.upload_success);
		clearDcoumentProgressCheckMsg();
		mUpLoadPaths.remove(0);
		isHandlerFinish = true;
		if(documentLayouts.size()>0&&documentLayouts.get(0)!=null) {
			mFooterUploadLl.removeView(documentLayouts.get(0));
		}
		getSourceByFolder(mParentFolderId);
		if (!isUpLoading && mUpLoadPaths.size() > 0) {
			List<CloudDocument> documents = CloudDocumentDao.getInstance()
					.queryByPath(mLoginUser.getUserId(), mUpLoadPaths.get(0));
			if(documents != null && documents.size()>0){
				isUpLoading = true;
				upLoadFile(documents.get(0).getPath(), documents.get(0).getNumber(),documents.get(0));
			}
		}
	}

	/**
	 * Records fold state so that getSourceByFolder can restore it after the list is replaced.
	 */
	@Override
	public void onIsFold(int folderId, boolean isFold) {
		mFold.put(folderId, isFold);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (isChooseView) {
					isChooseView = false;
					mRightBtn.setText(getString(R.string.select_multi_documents));
					mUploadFooter.setVisibility(View.VISIBLE);
					mChooseFooterLl.setVisibility(View.GONE);
					mDocumentAdapter.isNeedshowChooseBox(false);
					mDocumentAdapter.notifyDataSetChanged();
					for (int i = 0; i < mDocumentList.size(); i++) {
						mDocumentList.get(i).setIsSelected(false);
					}
				} else {
					goBack();
				}
				// Returning false after handling back keeps the default back action from also
				// running.
				return false;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Moves one item; the result is handled like the bulk move under request code 13.
	 */
	@Override
	public void onMoveCourseware(int sourceId) {
		Intent intent = new Intent(mContext,MoveCoursewareActivity.class);
		intent.putExtra("targetFolderId", 0);
		intent.putExtra("targetFolderName", "云端课件");
		intent.putExtra("parentFolderId", mParentFolderId);
		intent.putExtra("moveCoursewareIds", String.valueOf(sourceId));
		startActivityForResult(intent, 13);
	}

	/**
	 * Handles a tap on an item. In plain browsing, and for folders in any mode, it opens the
	 * folder or the preview. In cover or operate mode, PDF and PPT items go to the preview in that
	 * mode, and pictures are downloaded for cropping or editing. Other types show a toast.
	 */
	@Override
	public void onOpenCourseware(int coursewareId, String coursewareName,
			int type, String publicUrl,int position) {
		if ((!mIsSelectCover && !mIsOperate) || mDocumentList.get(position).getType() == CloudCoursewareActivity.FOLDER_TYPE_FILE) {
			// A folder opens a nested instance that carries over the current mode; the request
			// code chosen here decides how its result is forwarded in onActivityResult.
			if (type == CloudCoursewareActivity.FOLDER_TYPE_FILE) {
				Intent intent = new Intent(mContext,
						CloudCoursewareActivity.class);
				intent.putExtra("parentFolderId", coursewareId);
				intent.putExtra("parentFolderName", coursewareName);
				if (mIsSelectCover) {
					intent.putExtra("isSelectCover", true);
					startActivityForResult(intent, REQUEST_CODE_CROP_PPT);
				} else if (mIsOperate) {
					intent.putExtra("isOperate", true);
					startActivityForResult(intent, REQUEST_CODE_ALTER_PPT);
				} else if(isReplaceSource){
					Bundle bundle = new Bundle();
					bundle.putSerializable("recordSource", (Serializable) mRecordSources);
					bundle.putBoolean("isReplaceSource",true);
					bundle.putBoolean("isNeedListener",false);
					intent.putExtras(bundle);
					startActivityForResult(intent,REQUEST_CODE_FILE_REPLACE);
				} else if(isAddAudio) {
					intent.putExtra("isAddAudio", true);
					startActivityForResult(intent, REQUEST_CODE_FILE_REPLACE);
				} else {
					startActivityForResult(intent, REQUEST_CODE_OPEN_FILE);
				}
			} else {
				// When replacing a source, only picture, PPT, PDF and MP4 items may be chosen.
				if(isReplaceSource
						&& type!=CloudCoursewareActivity.FOLDER_TYPE_MP4
						&& type!=CloudCoursewareActivity.FOLDER_TYPE_PDF
						&& type!=CloudCoursewareActivity.FOLDER_TYPE_PPT
						&& type!=CloudCoursewareActivity.FOLDER_TYPE_JPG){
					ToastUtil.showToast(this,"请选择图片、PPT、PDF、MP4等文件来替换资源！");
					return;
				}
				CloudCourseware courseware = mDocumentList.get(position);
				// Page 0 means still processing and -1 means processing failed; neither can be
				// opened.
				if(courseware.getPage()==0){
					ToastUtil.showToast(this,"文件正在处理中，暂不能打开");
					return;
				}else if(courseware.getPage()==-1){
					ToastUtil.showToast(this,"文件处理失败，不能打开");
					return;
				}
				Bundle bundle = new Bundle();
				// The preview gets the whole list, folders included, and the tapped index.
				bundle.putSerializable("coursewares", (Serializable) mDocumentList);
				bundle.putInt("position", position);
				bundle.putBoolean("isAddAudio", isAddAudio);
				if (isReplaceSource) {
					bundle.putSerializable("recordSource", (Serializable) mRecordSources);
					bundle.putBoolean("isReplaceSource",true);
					bundle.putBoolean("isNeedListener",false);
				}
				startActivityForResult(new Intent(mContext,
						DocumentsPreviewActivity.class).putExtras(bundle),
						RESULT_CODE_REPLACE_SOURCE);
			}
			return;
		}

		if (type == CloudCoursewareActivity.FOLDER_TYPE_PDF
				|| type == CloudCoursewareActivity.FOLDER_TYPE_PPT) {
			Bundle bundle = new Bundle();
			ArrayList<CloudCourseware> courseList = new ArrayList<CloudCourseware>();
			// The preview here gets only PDF and PPT items, so the tapped position is remapped.
			// For example, [folder, pdf, jpg, ppt] tapped at 3 gives the list [pdf, ppt] and
			// position 1.
			for (int i = 0; i < mDocumentList.size(); i++) {
				if (mDocumentList.get(i).getType() == CloudCoursewareActivity.FOLDER_TYPE_PDF
						|| mDocumentList.get(i).getType() == CloudCoursewareActivity.FOLDER_TYPE_PPT) {
					courseList.add(mDocumentList.get(i));
					if (i == position) {
						position = courseList.size() - 1;
					}
				}
			}
			bundle.putSerializable("coursewares",courseList);
			bundle.putInt("position", position);
			if (mIsSelectCover) {
				bundle.putBoolean("isSelectCover", true);
				startActivityForResult(new Intent(mContext,
						DocumentsPreviewActivity.class).putExtras(bundle),
						REQUEST_CODE_CROP_PPT);
			} else if (mIsOperate) {
				bundle.putBoolean("isOperate", true);
				startActivityForResult(new Intent(mContext,
						DocumentsPreviewActivity.class).putExtras(bundle),
						REQUEST_CODE_ALTER_PPT);
			}
			return;
		}

		if (type == CloudCoursewareActivity.FOLDER_TYPE_JPG) {
			// Each source gets its own directory under the crop folder, and its leftover crop
			// output is deleted before a new download.
			mDownloadDir = AppDirsUtil.getCropSourceDir() + File.separator + mDocumentList.get(position).getSourceId();
			File file = new File(mDownloadDir);
			if (!file.exists()){
				file.mkdirs();
			}
			mNewPhotoUri = Uri.parse("file://"
					+ mDownloadDir + File.separator + getString(R.string.crop_photo_name));
			if (new File(mNewPhotoUri.getPath()).exists()) {
				new File(mNewPhotoUri.getPath()).delete();
			}
			String path;
			// URLs on that OSS host are used as they are and fetched through OssService; any other
			// URL is expanded with getFullUrl and downloaded over HTTP.
			if(mDocumentList.get(position).getPublishurl().contains("oss-cn-hangzhou.aliyuncs.com")){
				path = mDocumentList.get(position).getPublishurl();
			} else {
				path = StringUtils.getFullUrl(mDocumentList.get(position).getPublishurl());
			}
			String name = path.substring(path.lastIndexOf("/") + 1);
			int endIndex = name.indexOf(".") + 1;
			mOriPhotoUri = Uri
					.parse("file://" + mDownloadDir
							+ File.separator + name);

			// The temporary name keeps the file name up to and including its first dot and then
			// adds "temp". Example: "a.b.jpg" gives "a.temp". A temp file left from an earlier
			// attempt is deleted and the picture is downloaded again.
			mTempPath = mDownloadDir
					+ File.separator + name.substring(0, endIndex) + "temp";
			// This OSS branch repeats the temp cleanup from downloadPicture; its result arrives as
			// DOWNLOAD_SUCCESS or DOWNLOAD_FAILED on mHandler.
			if(mDocumentList.get(position).getPublishurl().contains("oss-cn-hangzhou.aliyuncs.com")){
				if(new File(mTempPath).exists() && !new File(mTempPath).delete()){
					ToastUtil.showToast(this,
							getString(R.string.picture_download_fail));
					return;
				}
				mBufferLl.setVisibility(View.VISIBLE);
				OssService.asyncGetFile(MyApplication.getInstance().getOss(), StringUtils.getBucket(path), StringUtils.getObjectKey(path), mTempPath, new OssService.OssDownloaderListener() {
					@Override
					public void onDownloadSuccess(String objectKey, String localPath) {
						Message message = mHandler
								.obtainMessage(DOWNLOAD_SUCCESS);
						mHandler.sendMessage(message);
					}

					@Override
					public void onDownloadFailed(String objectKey, String localPath) {
						Message message = mHandler
								.obtainMessage(DOWNLOAD_FAILED);
						mHandler.sendMessage(message);
					}

					@Override
					public void onDownloadProgress(String objectKey, int percent) {

					}
				});
			} else {
				downloadPicture(path, name, name.substring(0, endIndex) + "temp");
			}
		} else {
			// In cover or operate mode, any type other than folder, PDF, PPT or picture cannot be
			// used.
			ToastUtil.showToast(this,
					getString(R.string.cannot_cover));
		}
	}

	/**
	 * Keeps the id for the rename dialog and prefills the current name.
	 */
	@Override
	public void onRenameCourseware(int coursewareId, String name) {
		mRenameCoursewareId = coursewareId;
		mRenameDialog.setContent(name);
		mRenameDialog.showDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Folders cannot be shared. In app variant 3, an item that was shared before opens the review
	 * screen and any other opens the share screen, both with the name stripped of its extension.
	 * Other variants show the share window at the bottom.
	 */
	@Override
	public void onShareCourseware(int coursewareId,int position) {
		if (mDocumentList.get(position).getType() == CloudCoursewareActivity.FOLDER_TYPE_FILE) {
			ToastUtil.showToast(mContext,
					getString(R.string.cannot_share_folder));
		} else {
			if (AppIds.isApp3()) {
				if (mDocumentList.get(position).getShareTimes() > 0) {
					startActivityForResult(new Intent(this,
							ShareSourceReviewActivity.class).putExtra("coursewareId",coursewareId)
							.putExtra(
									"coursewareName",
									com.zalmeren.eClass.util.StringUtils
											.getFileNameNoPostFix(
													mDocumentList.get(position).getName(),
													mDocumentList.get(position).getPostfix(),
													mDocumentList.get(position).getSourceurl()))
							.putExtra("sourceExplain",mDocumentList.get(position).getSourceExplain())
							.putExtra("tagName",mDocumentList.get(position).getTagName()),REQUEST_CODE_NEED_REFRESH);
				} else {
					startActivityForResult(new Intent(this,
							ShareOperateActivity.class).putExtra("coursewareId",coursewareId)
							.putExtra(
									"coursewareName",
									com.zalmeren.eClass.util.StringUtils
											.getFileNameNoPostFix(
													mDocumentList.get(position).getName(), mDocumentList.get(position).getPostfix(),
													mDocumentList.get(position).getSourceurl()))
							.putExtra("sourceExplain",mDocumentList.get(position).getSourceExplain())
							.putExtra("tagName",mDocumentList.get(position).getTagName()),REQUEST_CODE_NEED_REFRESH);
				}
			} else {
				WxShareWindow wxShareWindow = new WxShareWindow(
						CloudCoursewareActivity.this, new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						});
				wxShareWindow.setCloudSource(mDocumentList.get(position).getSourceId(),mDocumentList.get(position).getName());
				wxShareWindow.setShareType(6);
				wxShareWindow
						.showAtLocation(mWholeLl, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}
	}

	/**
	 * Updates only the first item with the matching id, in memory; the server already holds the
	 * new name.
	 */
	public void refreshCoursewareList(int coursewareId, String name) {
		for (int i = 0; i < mDocumentList.size(); i++) {
			CloudCourseware courseware = mDocumentList.get(i);
			if (courseware != null && courseware.getFolderId() == coursewareId) {
				courseware.setName(name);
				break;
			}
		}
		mDocumentAdapter.notifyDataSetChanged();
	}

	/**
	 * Marks every item as selected, including folders; deleteSelectedDocuments then refuses the
	 * whole batch if a non-empty or linked item is among them.
	 */
	public void selectAll() {
		for (int i = 0; i < mDocumentList.size(); i++) {
			mDocumentList.get(i).setIsSelected(true);
		}
		mDocumentAdapter.isNeedshowChooseBox(true);
		mDocumentAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs on the main thread and receives OSS upload and download results along with the internal
	 * load and poll signals, so the queue fields are changed here without locking.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_LOAD_FINISH:
					if(mDealNum>=3){
						ToastUtil.showToast(mContext,"目前有多个正在处理文件，请稍后重试！");
						return;
					}
					// Prompts once for a file handed in by the caller; an empty filePath skips the
					// prompt.
					if (!TextUtils.isEmpty(filePath)) {
						final PointDialog dialog = new PointDialog(CloudCoursewareActivity.this);
						dialog.setContent("是否将文件传到云端课件");
						dialog.setListener(new PointDialog.OnClickListener() {
							@Override
							public void onCancelClick() {
								filePath = "";
							}

							@Override
							public void onOkClick() {
								upLoadView(filePath,false);
								filePath = "";
							}
						});
						dialog.showDialog();
					}
					break;
				// OSS upload success mirrors the HTTP success path in upLoadFile: drop the queue
				// head, mark the record done, register the URL built from the object key, then
				// start the next path.
				case UPLOAD_SUCCESS:
					if(mHandler.hasMessages(UPLOAD_PROGRESS)){
						mHandler.removeMessages(UPLOAD_PROGRESS);
					}
					Bundle bundle = msg.getData();
					String mUpLoadPath = bundle.getString("path");
					final int number = bundle.getInt("number");
					String objectKey = bundle.getString("objectKey");
					long totalSize = bundle.getLong("totalSize");
					CloudDocument document = (CloudDocument) bundle.getSerializable("document");
					mUpLoadPaths.remove(0);
					isUpLoading = false;
					String url = StringUtils.getBucketUrl(objectKey);
					Log.i("aaa","url:"+url);
					document.setState(3);
					document.setProgress(100);
					document.setSize(totalSize);
					CloudDocumentDao.getInstance().save(document);
					documentLayouts.get(number).setDocumentSuccOrFail(true);
					if(!TextUtils.isEmpty(url)) {
						String name;
						// The name is the last path segment without its last extension, and a dot
						// counts only if it comes after the file name's first character. Examples:
						// "/sdcard/a/b.c.mp4" gives "b.c"; "/sdcard/my.dir/file" gives "file";
						// "/sdcard/a/.notes" stays ".notes".
						if(mUpLoadPath.lastIndexOf(".") > 0
								&&mUpLoadPath.lastIndexOf(".") > mUpLoadPath.lastIndexOf("/") + 1){
							name = mUpLoadPath.substring(mUpLoadPath.lastIndexOf("/") + 1,mUpLoadPath.lastIndexOf("."));
						} else {
							name = mUpLoadPath.substring(mUpLoadPath.lastIndexOf("/") + 1);
						}
						addSource(url,name,number,totalSize);
					}
					if (!isUpLoading && mUpLoadPaths.size() > 0) {
						List<CloudDocument> temps = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(),mUpLoadPaths.get(0));
						if (temps != null && temps.size() > 0) {
							isUpLoading = true;
							upLoadFile(temps.get(0).getPath(), temps.get(0).getNumber(),temps.get(0));
						}
					}
					break;
				case UPLOAD_FAILED:
					if(mHandler.hasMessages(UPLOAD_PROGRESS)){
						mHandler.removeMessages(UPLOAD_PROGRESS);
					}
					bundle = msg.getData();
					final int failNumber = bundle.getInt("number");
					CloudDocument document1 = (CloudDocument) bundle.getSerializable("document");
					document1.setState(4);
					CloudDocumentDao.getInstance().save(document1);
					// Guarded because onHandlerFail or onHandlerSuccess may already have emptied
					// the queue.
					if(mUpLoadPaths.size()>0){
						mUpLoadPaths.remove(0);
					}
					isUpLoading = false;
					documentLayouts.get(failNumber).setDocumentSuccOrFail(false);
					if (!isUpLoading && mUpLoadPaths.size() > 0) {
						List<CloudDocument> temps = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(),mUpLoadPaths.get(0));
						if (temps != null && temps.size() > 0) {
							isUpLoading = true;
							upLoadFile(temps.get(0).getPath(), temps.get(0).getNumber(),temps.get(0));
						}
					}
					break;
				case UPLOAD_PROGRESS:
					bundle = msg.getData();
					final int uploadNumber = bundle.getInt("number");
					int progress = bundle.getInt("progress");
					CloudDocument document2 = (CloudDocument) bundle.getSerializable("document");
					document2.setState(2);
					document2.setProgress(progress);
					CloudDocumentDao.getInstance().save(document2);
					Log.e("aaa", "progress:" + progress);
					documentLayouts.get(uploadNumber).setDocumentProgress(progress,2);
					// Clears any further progress message queued by a later callback, so the next
					// percentage can be scheduled again.
					mHandler.removeMessages(UPLOAD_PROGRESS);
					break;
				case MESSAGE_CHECK_DOCUMENT_PROGRESS:
					// Polls the record for the first row's path and mirrors its saved progress and
					// state into that row; polling stops once no record is found or
					// clearDcoumentProgressCheckMsg is called.
					if (documentLayouts!=null&&documentLayouts.size() > 0&&!TextUtils.isEmpty(documentLayouts.get(0).getDocumentPath())) {
						List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(),documentLayouts.get(0).getDocumentPath());
						if(cloudDocuments!=null&&cloudDocuments.size()>0) {
							documentLayouts.get(0).setDocumentProgress(cloudDocuments.get(0).getProgress(), cloudDocuments.get(0).getState());
							sendDcoumentProgressCheckMsg();
						}
					}
					break;
				case DOWNLOAD_FAILED:
					mBufferLl.setVisibility(View.GONE);
					ToastUtil.showToast(CloudCoursewareActivity.this,
							getString(R.string.picture_download_fail));
					break;
				// Same completion steps as downloadPicture's onFinish, for pictures fetched from
				// OSS into mTempPath.
				case DOWNLOAD_SUCCESS:
					String downloadPath = mTempPath;
					if (new File(downloadPath).exists()) {
						Boolean isSuccess = new File(mTempPath).renameTo(new File(mOriPhotoUri.getPath()));
						if (isSuccess && new File(mOriPhotoUri.getPath()).exists()) {
							mBufferLl.setVisibility(View.GONE);
							if (mIsSelectCover) {
								String tempPath = CameraUtil.replaceFilePath(mOriPhotoUri.getPath());
								mOriPhotoUri = CameraUtil.getContentUri(CloudCoursewareActivity.this,
										new File(tempPath));
								CameraUtil.cropImage(CloudCoursewareActivity.this,
										mOriPhotoUri, mNewPhotoUri,
										REQUEST_CODE_CROP_PHOTO, 16, 9,
										mScreenwidth, mScreenwidth * 9 / 16);
							} else if (mIsOperate) {
								startActivityForResult(
										new Intent(CloudCoursewareActivity.this,
												OperatePPTActivity.class).putExtra(
												"pictureImg", mOriPhotoUri.getPath()),
										REQUEST_CODE_ALTER_PPT);
							}
						} else if(!isSuccess){
							mBufferLl.setVisibility(View.GONE);
							new File(mTempPath).delete();
							ToastUtil.showToast(CloudCoursewareActivity.this,
									getString(R.string.picture_download_fail));
						}else {
							new File(mTempPath).delete();
						}
						// The crop output is deleted here too, matching the HTTP download path.
						if (new File(mNewPhotoUri.getPath()).exists()) {
							new File(mNewPhotoUri.getPath()).delete();
						}
					}
					break;
				default:
					break;
			}
		}
	};

}
