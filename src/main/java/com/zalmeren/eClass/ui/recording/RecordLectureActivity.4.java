package com.zalmeren.eClass.ui.recording;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.RecordSourceAdapter;
import com.zalmeren.eClass.bean.RecordSource;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.LectureDownloadController;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.SearchChoosePopupWindow;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.DownloadTaskEx;
import com.zalmeren.eClass.util.SimpleDownloader;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.CanotSlidingViewpager;
import com.zalmeren.eClass.view.ChoosePopupWindow;
import com.zalmeren.eClass.view.SelectListView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class RecordLectureActivity extends BaseActivity implements View.OnClickListener,
		SearchChoosePopupWindow.SearchChoosePopupWindowListener, ChoosePopupWindow.ChoosePopupWindowListener,
		LectureDownloadController.onLectureDownloadControllerListener, DownloadTaskEx.FileDownloadListener,
		SimpleDownloader.SimpleDownloaderListener{

	private ImageView mLastPageIv;
	private ImageView mNextPageIv;
	private ImageView mArrowsIv;
	private TextView mPageTv;
	private LinearLayout mTimerLl;
	private TextView mTimeTv;
	private TextView mAddAudioTv;

	private TextView mStopPreviewCurrentTv;

	private TextView mMoveLeftTv;
	private TextView mMoveRightTv;
	private MyHorizontalListView mPictureMhlv;
	private SelectListView mPictureSlv;
	private TextView mDeleteTv;
	private TextView mHideTv;
	private TextView mReplaceTv;
	private TextView mPreviewTv;
	private TextView mNoPreviewTv;
	private ImageView mVideoPlayIv;
	private TextView mPreviewStopTv;
	private TextView mStartTv;
	private TextView mContinueTv;
	private TextView mStopTv;
	private TextView mAgainTv;
	private TextView mFinishTv;
	private FrameLayout mTopFl;
	private FrameLayout.LayoutParams flParam;
	private CanotSlidingViewpager viewPager;
	private FrameLayout mPreviewFl;
	private TextView mPreviewCurrentTv;
	private RecordSourceAdapter mSourceAdapter;
	private RecordSourceAdapter mVerticalSourceAdapter;

	private TextView mEditSourceTv;
	private LinearLayout mVerticalSourcesLl;
	private LinearLayout mOperateLl;
	private ViewGroup.LayoutParams sp_params;
	private int width;

	private List<View> mViews = new ArrayList<View>();
	private List<RecordSource> mRecordSources;

	private int kong;// 第一张图片左边空白
	private int margin;// item直接间距
	private int itemWidth;// item宽度
	private List<SourceInfo> mSourceInfoList;

	// 监听fling方法，当前第几个
	private int selectIndex = 0;
	private MyPagerAdapter pagerAdapter;
	private boolean mIsScroll = false;

	private int error;// 误差
	private int lastSelectIndex = 0;
	private RelativeLayout mRecordRl;
	private boolean isRecordStart = false;
	private boolean isFirstStart = false;
	private int mLectureId;
	private int mLiveId;

	private String mScriptFileUrl;
	private List<Integer> mBeginSourceIds;
	private int mMaxVolume = 0;
	private int mCurrentVolume = 0;
	private int mPrimaryVolume = 0;
	private AudioManager mAudioManager;
	private LinearLayout mActionBarLl;
	private LinearLayout mBackLl;
	private TextView mTitleTv;
	private SearchChoosePopupWindow mMoreInfoPopupWindow;
	private String mSavePath;
	
	private long mAudioSize;// 音轨大小
	private long mCommandSize = 0;// 命令文件大小
	private long mDuration;// 课件时长
	private int mChooseMusicId;// 背景音乐id
	private int mItemHeight;
	private int mVerticalKong;
	private int mMoveLength;

	private boolean isUploadLiveInfo;
	private List<String> mUploadSuccessUrl = new ArrayList<String>();

	/**
	 * This describes one file to upload. Type 0 is the script file, and every other value is an
	 * audio track.
	 */
	public static class RecordTrackInfo {
		
		private String fileName;
		private String filePath;
		private int type;
		
		public String getFileName() {
			return fileName;
		}
		public String getFilePath() {
			return filePath;
		}
		public int getType() {
			return type;
		}
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
		public void setType(int type) {
			this.type = type;
		}
	}

	
	private void initResourcesView() {

		int itemHeight = width * 9 / 16;
		mViews.clear();
		View view;
		// Only types 1, 2, 3 and 5 get a pager view, and any other type adds none. mViews
		// therefore lines up index by index with mRecordSources only while every source has one of
		// these types.
		for (int i = 0; i < mRecordSources.size(); i++) {
			if (mRecordSources.get(i).getType() == 3
					|| mRecordSources.get(i).getType() == 5) {
				view = new ImageView(this);
				view.setLayoutParams(sp_params);
				mViews.add(view);
			} else if (mRecordSources.get(i).getType() == 1) {
				view = new ImageView(this);
				view.setLayoutParams(sp_params);
				mViews.add(view);
			} else if (mRecordSources.get(i).getType() == 2) {
				view = getLayoutInflater().inflate(R.layout.record_videoview,
						null);
				mViews.add(view);
			}
		}
		
		mSourceAdapter = new RecordSourceAdapter(mContext, mRecordSources);
		mPictureMhlv.setAdapter(mSourceAdapter);
		mPictureMhlv.setPara(itemWidth, mRecordSources.size(), kong, margin,
				error);
		
		// 1: vertical list layout
		mVerticalSourceAdapter = new RecordSourceAdapter(mContext, mRecordSources, 1);
		mPictureSlv.setAdapter(mVerticalSourceAdapter);
		mVerticalSourceAdapter.setParam(mVerticalKong);
		mPictureSlv.setPara(mItemHeight, mRecordSources.size(), mVerticalKong);
		
		pagerAdapter = new MyPagerAdapter(mContext);
		pagerAdapter.setViews(mViews);

		pagerAdapter.setPara(width, itemHeight, mSavePath);
		pagerAdapter.setmSourceList(mRecordSources);
		pagerAdapter.notifyDataSetChanged();
		viewPager.setAdapter(pagerAdapter);
		mSourceAdapter.MoveToMiddle(selectIndex);
		mSourceAdapter.notifyDataSetChanged();
		mPictureMhlv.setSelection(selectIndex);
		viewPager.setCurrentItem(selectIndex);
		// With no sources, selectIndex is not used to read a source. Otherwise it must be a valid
		// index.
		if (mRecordSources.size() > 0) {
			if (mRecordSources.get(selectIndex).getType() == 2) {
				mVideoPlayIv.setVisibility(View.VISIBLE);
			}
			if (mRecordSources.get(selectIndex).isFinish()) {
				mPreviewTv.setVisibility(View.VISIBLE);
				mNoPreviewTv.setVisibility(View.GONE);
				mStartTv.setVisibility(View.GONE);
				mStopTv.setVisibility(View.GONE);
				mContinueTv.setVisibility(View.GONE);
				mAgainTv.setVisibility(View.VISIBLE);
			} else {
				mNoPreviewTv.setVisibility(View.VISIBLE);
				mPreviewTv.setVisibility(View.GONE);
				mStopTv.setVisibility(View.GONE);
				mAgainTv.setVisibility(View.GONE);
				// Before the first recording starts the button reads start, and after that it
				// reads continue.
				if (!isFirstStart) {
					mStartTv.setVisibility(View.VISIBLE);
				} else {
					mContinueTv.setVisibility(View.VISIBLE);
				}
				// Hidden sources never show the add-audio button.
				if (!mRecordSources.get(selectIndex).isHide()) {
					mAddAudioTv.setVisibility(View.VISIBLE);
				}
			}
		}
		mPageTv.setText((selectIndex + 1) + "/" + mRecordSources.size());
	}

	
	private void initView() {

		// 初始化actionbar
		mActionBarLl = (LinearLayout) findViewById(R.id.ll_actionbar);
		mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
		mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
		mTitleTv.setText(R.string.record_lecture);
		findViewById(R.id.lv_img_share_right).setVisibility(View.GONE);

		Drawable drawable = getResources().getDrawable(R.drawable.record_info_icon);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTitleTv.setCompoundDrawables(null, null, drawable, null);
		mTitleTv.setCompoundDrawablePadding(4);
		mTitleTv.setOnClickListener(this);
		
		mEditSourceTv = (TextView) findViewById(R.id.tv_edit_souce);
		mEditSourceTv.setVisibility(View.VISIBLE);
		mEditSourceTv.setOnClickListener(this);
		
		mOperateLl = (LinearLayout) findViewById(R.id.ll_operate);
		mArrowsIv = (ImageView) findViewById(R.id.iv_tool_arrows);
		mTopFl = (FrameLayout) findViewById(R.id.fl_top_window);
		viewPager = (CanotSlidingViewpager) findViewById(R.id.vp_content);
		mPictureMhlv = (MyHorizontalListView) findViewById(R.id.mhlv_thum);
		mVerticalSourcesLl = (LinearLayout) findViewById(R.id.ll_vertical_record_source);
		mPictureSlv = (SelectListView) findViewById(R.id.slv_record_img);
		
		mMoreInfoPopupWindow = new SearchChoosePopupWindow(this, this);
		mMoreInfoPopupWindow.changeTopView();
		mMoreInfoPopupWindow.setUpContent(getString(R.string.add_source));
		mMoreInfoPopupWindow.setDownContent(getString(R.string.delete_source));
		
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		width = windowManager.getDefaultDisplay().getWidth();
		// One thumbnail slot is 156dp plus 4dp margin on each side, so 164dp. kong is the blank
		// space left of the first item that centres it. For example, a 1080px width at density 3
		// gives (1080 - 492) / 2 = 294.
		kong = (width - DisplayUtil.dip2px(mContext, 164)) / 2;
		margin = DisplayUtil.dip2px(mContext, 4);
		itemWidth = DisplayUtil.dip2px(mContext, (156));
		mMoveLength = DisplayUtil.dip2px(mContext, (160));
		// This is the pixel lost by the integer halving above. A width of 1081 gives kong 294 and
		// error 1, and an even remainder gives 0.
		error = width - DisplayUtil.dip2px(mContext, 164) - kong * 2;
		mItemHeight = DisplayUtil.dip2px(mContext, (104));
		mVerticalKong = (width - mItemHeight) / 2;

		sp_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTopFl.getLayoutParams();
		lp.width = width;
		// The top frame keeps a 16:9 ratio, so a width of 1080 gives a height of 607.
		lp.height = lp.width * 9 / 16;
		mTopFl.setLayoutParams(lp);
		
		//bottom
		mLastPageIv = (ImageView) findViewById(R.id.iv_record_last_page);
		mLastPageIv.setOnClickListener(this);
		mNextPageIv = (ImageView) findViewById(R.id.iv_record_next_page);
		mNextPageIv.setOnClickListener(this);
		mVideoPlayIv = (ImageView) findViewById(R.id.iv_video_play);
		mVideoPlayIv.setOnClickListener(this);
		mPageTv = (TextView) findViewById(R.id.tv_record_page);
		mTimerLl = (LinearLayout) findViewById(R.id.ll_timer);
		flParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mTimeTv = (TextView) findViewById(R.id.tv_time);
		mReplaceTv = (TextView) findViewById(R.id.tv_replace_current);
		mReplaceTv.setOnClickListener(this);
		mPreviewFl = (FrameLayout) findViewById(R.id.fl_preview_current);
		mPreviewCurrentTv = (TextView) findViewById(R.id.tv_preview_current);
		mPreviewCurrentTv.setOnClickListener(this);
		mStopPreviewCurrentTv = (TextView) findViewById(R.id.tv_stop_preview_current);
		mStopPreviewCurrentTv.setOnClickListener(this);
		mDeleteTv = (TextView) findViewById(R.id.tv_record_delete);
		mDeleteTv.setOnClickListener(this);
		mHideTv = (TextView) findViewById(R.id.tv_record_hide);
		mHideTv.setOnClickListener(this);
		mMoveLeftTv = (TextView) findViewById(R.id.tv_move_left);
		mMoveLeftTv.setOnClickListener(this);
		mMoveRightTv = (TextView) findViewById(R.id.tv_move_right);
		mMoveRightTv.setOnClickListener(this);
		mPreviewTv = (TextView) findViewById(R.id.tv_record_preview);
		mPreviewTv.setOnClickListener(this);
		mPreviewStopTv = (TextView) findViewById(R.id.tv_record_preview_stop);
		mPreviewStopTv.setOnClickListener(this);
		mNoPreviewTv = (TextView) findViewById(R.id.tv_record_no_preview);
		mStartTv = (TextView) findViewById(R.id.tv_record_start);
		mStartTv.setOnClickListener(this);
		mContinueTv = (TextView) findViewById(R.id.tv_record_continue);
		mContinueTv.setOnClickListener(this);
		mStopTv = (TextView) findViewById(R.id.tv_record_stop);
		mStopTv.setOnClickListener(this);
		mAgainTv = (TextView) findViewById(R.id.tv_record_again);
		mAgainTv.setOnClickListener(this);
		mFinishTv = (TextView) findViewById(R.id.tv_record_finish);
		mFinishTv.setOnClickListener(this);
		mRecordRl = (RelativeLayout) findViewById(R.id.rl_record);
		findViewById(R.id.ll_tool_arrows).setOnClickListener(this);
		findViewById(R.id.fl_bg_music).setOnClickListener(this);
		findViewById(R.id.tv_full_screen).setOnClickListener(this);
		mAddAudioTv = (TextView) findViewById(R.id.tv_add_external_audio);
		mAddAudioTv.setOnClickListener(this);
	}

	/**
	 * This returns true only when an id present at the start is no longer in mSourceInfoList.
	 * Added sources alone return false, and an empty start list returns false.
	 */
	private boolean isChangeSource() {

		boolean isIds = false;
		for (int i = 0; i < mBeginSourceIds.size(); i++) {
			isIds = false;
			for (int j = 0; j < mSourceInfoList.size(); j++) {
				if (mBeginSourceIds.get(i) == mSourceInfoList.get(j)
						.getSourceId()) {
					isIds = true;
					break;
				}
			}
			if (!isIds) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * This returns true when sourceId is absent from mSourceInfoList, so a duplicate id is not
	 * added again.
	 */
	private boolean isNeedAddSource(int sourceId) {
		
		for (int j = 0; j < mSourceInfoList.size(); j++) {
			if (sourceId == mSourceInfoList.get(j).getSourceId()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Type 0 uploads the script file, and any other type uploads an audio track under a different
	 * object key. Results go to mHandler as messages 1001 to 1003.
	 */
	private void ossUploadTrackFile (final RecordTrackInfo trackInfo) {
		
		String objectKey;
		if (trackInfo.getType() == 0) {
			objectKey = StringUtils.getUploadObjectKey(trackInfo.getFileName(), mLoginUser.getUserId());
		} else {
			objectKey = StringUtils.getUploadTrackObjectKey(trackInfo.getFileName(), mLoginUser.getUserId());
		}
		Log.e("mjn", "objectKey:" + objectKey);
		OssService.asyncPutFile(MyApplication.getInstance().getPutOss(), "zg-source", objectKey, 
				trackInfo.getFilePath(), new OssService.OssUploadListener() {

					@Override
					public void onUploadSuccess(String objectKey, String eTag, long totalSize) {
						String url = StringUtils.getBucketUrl(objectKey);
						if (trackInfo.getType() == 0) {
							// The script size replaces the previous value, while the track sizes
							// below add up across all uploaded tracks.
							mScriptFileUrl = StringUtils.getBucketUrl(objectKey);
							Log.e("onSuccess....getOthers url....", String.valueOf(mScriptFileUrl));
							mCommandSize = totalSize;
						} else {
							mUploadSuccessUrl.add(StringUtils.getBucketUrl(objectKey));
							Log.e("onSuccess....url....", String.valueOf(url));
							mAudioSize += totalSize;
						}
						sendUploadedSuccessMsg(trackInfo.getType());
					}
					
					@Override
					public void onUploadProgress(String objectKey, int percent) {
						
						sendUploadPercengMsg(percent);
					}
					
					@Override
					public void onUploadFailed(String objectKey) {
						
						// On failure the progress dialog is dismissed before the view is reset.
						sendDialogDismissMsg();
						failChangeView();
					}
				});
	}
	
	/**
	 * This returns null for an empty string and also when the text is not a valid JSON array, so
	 * callers must check for null.
	 */
	private JSONArray parseRecordOrder(String recordOrder) {
		
		if (StringUtils.isEmpty(recordOrder)) {
			return null;
		}
		JSONArray recordOrderJson = null;
		try {
			recordOrderJson = new JSONArray(recordOrder);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return recordOrderJson;
	}
	
	/**
	 * This runs once per scroll, because mIsScroll is cleared first. It snaps the thumbnail strip
	 * to a whole item.
	 */
	private void pictureCenter() {

		if (mIsScroll) {
			mIsScroll = false;
			// While recording, the strip only moves forward. A drag to the right (positive
			// distance) is ignored, and a left drag past half of kong advances by one.
			if (isRecordStart) {
				if (mPictureMhlv.getDistance() > 0) {
					return;
				}
				float distance = 0 - mPictureMhlv.getDistance();
				if (distance > kong / 2) {
					selectIndex++;
				}
				setSelection();
			} else {
				// When not recording, the middle visible item is taken. If that equals the last
				// selection and three or fewer items are visible, a drag beyond half of kong steps
				// one item within the list bounds.
				selectIndex = (mPictureMhlv.getFirstVisiblePosition() + mPictureMhlv.getLastVisiblePosition()) / 2;
				if (selectIndex == lastSelectIndex
						&& mPictureMhlv.getLastVisiblePosition()
								- mPictureMhlv.getFirstVisiblePosition() < 3) {
					if (0 - mPictureMhlv.getDistance() > kong / 2
							&& selectIndex < mRecordSources.size() - 1) {
						selectIndex++;
					} else if (mPictureMhlv.getDistance() > kong / 2
							&& selectIndex > 0) {
						selectIndex--;
					}
				}
				// With exactly two sources, the middle calculation cannot tell them apart, so the
				// drag direction alone picks the item and a small drag keeps the previous one.
				if (mRecordSources.size() == 2) {
					if (0 - mPictureMhlv.getDistance() > kong / 2) {
						selectIndex = mRecordSources.size() - 1;
					} else if (mPictureMhlv.getDistance() > kong / 2) {
						selectIndex = 0;
					} else {
						selectIndex = lastSelectIndex;
					}
					setSelection();
				} else if (mPictureMhlv.getFirstVisiblePosition() == mRecordSources.size() - 2) {
					selectIndex = mRecordSources.size() - 1;
					setSelection();
				} else if (mPictureMhlv.getLastVisiblePosition()
						- mPictureMhlv.getFirstVisiblePosition() == 3
						&& mPictureMhlv.getDistance() < 0) {
					selectIndex++;
					setSelection();
				} else {
					setSelection();
				}
			}
		}
	}
	
	/**
	 * Finished, visible sources are renamed to lectureId_start_end_sourceId@page plus the old
	 * extension, with the times chained one after another. For example, with a first start of 0
	 * and times 5000 and 3000, the names become 0_5000 and 5000_8000. Unfinished or hidden sources
	 * add no time. Each path must contain "/" and "."; otherwise substring gets -1 and throws.
	 */
	private void renameAudioFiles() {
		
		String newPath = "";
		int lastTime = generateFirstAudioStartTime();
		int startTime = lastTime;
		int endTime = lastTime;
		RecordSource recordSource;
		for (int i = 0; i < mRecordSources.size(); i++) {
			recordSource = mRecordSources.get(i);
			if (recordSource.isFinish() && !recordSource.isHide()) {
				String originPath = recordSource.getFilePath();
				// Each clip starts where the previous kept clip ended, so the order of
				// mRecordSources sets the timeline.
				startTime = endTime;
				endTime +=recordSource.getTime();
				newPath = originPath.substring(0, originPath.lastIndexOf("/"))
						+ File.separator + mLectureId 
						+ "_" + startTime + "_"
						+ endTime + "_" + recordSource.getSourceId() + "@"
						+ recordSource.getPage()
						+ originPath.substring(originPath.lastIndexOf("."));
				if (!originPath.equals(newPath)) {
					File originFile = new File(originPath);
					File newFile = new File(newPath);
					originFile.renameTo(newFile);
					recordSource.setFilePath(newPath);
				}
			}
		}
	}
	
	/**
	 * 恢复音量
	 */
	private void restoreVolume () {
		
		mCurrentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (mPrimaryVolume > 0) {
			if (mCurrentVolume == mMaxVolume / 3) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						mPrimaryVolume, 0);
			}
			mPrimaryVolume = 0;
		}
	}
	
	private void saveRecordInfo () {
		
		String recordOrder = formatRecordOrder();
		// An empty order stops the save before any request is sent.
		if (TextUtils.isEmpty(recordOrder)) {
			ToastUtil.showToast(RecordLectureActivity.this,
					"新的资源排序保存失败，请重新上传！");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", mAccessToken);
		params.put("lectureId", String.valueOf(mLectureId));
		params.put("liveId", String.valueOf(mLiveId));
		params.put("script", mScriptFileUrl);
		params.put("trackList", formatTracksUrl());
		params.put("recordOrder", recordOrder);
		params.put("script_size", String.valueOf(mCommandSize));
		params.put("track_size", String.valueOf(mAudioSize));
		params.put("totalTime", String.valueOf(mDuration));
		params.put("audioId", String.valueOf(mChooseMusicId));
		// The background music volume is stored per lecture and defaults to 50 when it was never
		// set.
		params.put("volume", String.valueOf(SPUtils.get("bg_music_volume_progress_" + mLectureId, 50)));
		params.put("useOSS", "1");
		StringJsonObjectRequest<Integer> stringJsonRequest = new StringJsonObjectRequest<Integer>(
								MyApplication.getInstance().getConfig().EDIT_RECORD, 
								new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError arg0) {

										ToastUtil.showToast(RecordLectureActivity.this, "提交失败，请重新提交完成");
										failChangeView();
										// isUploadLiveInfo is cleared on both the error and the
										// response path, so a new submission is possible either
										// way.
										isUploadLiveInfo = false;
									}
								}, 
								new StringJsonObjectRequest.Listener<Integer>() {

									@Override
									public void onResponse(
											ObjectResult<Integer> objectResult) {

										// The activity finishes with isRecordFinish only when the
										// result parses as a success. Other results just clear the
										// flag.
										if (Result.defaultParser(mContext, objectResult, true)) {
											Intent backIntent = new Intent();
											backIntent.putExtra("isRecordFinish", true);
											setResult(RESULT_OK, backIntent);
											finish();
										}
										isUploadLiveInfo = false;
									}
								}, 
								Integer.class, 
								params);
		addShortRequest(stringJsonRequest);
	}
	
	/**
	 * 发送资源下载检查消息
	 * 
	 * @param index
	 */
	private void sendResDownloadCheckMsg(int index) {

		// Message 1000 carries the source index and fires after one second.
		Message msg = mHandler.obtainMessage(1000);
		msg.obj = index;
		mHandler.sendMessageDelayed(msg, 1000L);
	}
	
	private void sendUploadedSuccessMsg (int uploadType) {
		
		Message msg = mHandler.obtainMessage(1001);
		msg.arg1 = uploadType;
		mHandler.sendMessage(msg);
	}
	
	private void sendUploadPercengMsg (int percent) {
		
		Message msg = mHandler.obtainMessage(1002);
		msg.arg1 = percent;
		mHandler.sendMessage(msg);
	}
	
	private void sendDialogDismissMsg() {
		
		Message msg = mHandler.obtainMessage(1003);
		mHandler.sendMessage(msg);
	}
}
