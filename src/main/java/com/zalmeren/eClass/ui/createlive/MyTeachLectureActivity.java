/*
 * Shows the signed-in user's lectures in a paged pull-to-refresh list and routes each row's slide
 * actions to other screens or server calls. loadData fetches one page for the current page index
 * and optional circle id. onResume, onRefresh and the success handlers of copy, delete and
 * unpublish reset to page 1 and set mIsDownUpdate, so the next non-empty response replaces the
 * list instead of appending to it. mIsLoadingLectures allows only one list request at a time;
 * callers that find it set go through onRefresh, which waits for it to clear. At creation, a
 * locally saved unfinished lecture can be resumed or discarded, and LectureTypeDialog starts
 * CreateLiveActivity with a chosen lecture type.
 */
package com.zalmeren.eClass.ui.createlive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyTeachAdapter;
import com.zalmeren.eClass.bean.Remind;
import com.zalmeren.eClass.bean.TeachLecture;
import com.zalmeren.eClass.db.dao.CloudCoursewareSaveDao;
import com.zalmeren.eClass.db.dao.LectureInfoDao;
import com.zalmeren.eClass.db.dao.RemindDao;
import com.zalmeren.eClass.dialog.LectureTypeDialog;
import com.zalmeren.eClass.dialog.MyInputDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.VipExpireDialog;
import com.zalmeren.eClass.remind.AlarmController;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.ui.review.LiveCheckActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTeachLectureActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
		MyTeachAdapter.OnSlideClickListener {
	/**
	 * Runs the delayed refresh and load-more runnables on the main thread; onDestroy removes them
	 * all so none run after the activity is gone.
	 */
	private Handler mLoadHandler;

	private LinearLayout mBackLl;
	private TextView mTitleTv;
	private TextView mCreateTv;
	private XListView mMyLectureLv;
	private ImageView mNoLectureTv;
	private MyTeachAdapter<TeachLecture> mLectureAdapter;
	private List<TeachLecture> mMyLectureList;
	private SimpleDateFormat mDateFormat;

	/**
	 * One-based page index sent as "index". It is incremented only after a successful non-empty
	 * page and reset to 1 before a full reload.
	 */
	private int mStartPageNo = 1;
	private String mCircleMsg = "";
	private int mCircleId;

	private LectureTypeDialog mDialog;

	/**
	 * Set when loadData queues a request and cleared on every response or error path; while set,
	 * loadData returns without sending anything.
	 */
	private boolean mIsLoadingLectures = false;
	/**
	 * Marks that the next successful non-empty page must clear the list before adding, turning a
	 * reload into a replace.
	 */
	private boolean mIsDownUpdate = false;

	/**
	 * Lets the type dialog open automatically only when the first handled response brings no
	 * lectures. It is cleared in onResponse but not on a network error, so a failed first load
	 * keeps that chance.
	 */
	private boolean isFirstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teach_lecture);
		// A circleId of 0 means no circle, and loadData then leaves the circleId parameter out.
		mCircleId = getIntent().getIntExtra("circleId", 0);
		mCircleMsg = getIntent().getStringExtra("circleMsg");
		mLoadHandler = new Handler();
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		initView();
		initDialog();
	}

	private void initDialog() {
		// parseInt throws NumberFormatException if the user id is not numeric, which aborts
		// onCreate.
		List<TeachLecture> lectureList = LectureInfoDao.getInstance().queryByUserId(Integer.parseInt(mLoginUser.getUserId()));
		// mDialog is only assigned further down, but these listeners read it when clicked, after
		// initDialog has returned, so it is set by then.
		if (lectureList != null && lectureList.size() > 0) {
			VipExpireDialog expireDialog = new VipExpireDialog(MyTeachLectureActivity.this);
			expireDialog.hideThirdView();
			expireDialog.setFirstBtn(getResources().getString(R.string.go_on_edit));
			expireDialog.setSecondBtn(getResources().getString(R.string.create_new_lecture));
			expireDialog.setContent(getResources().getString(R.string.unfinished_edit_lecture));
			expireDialog.showDialog();
			expireDialog.setListener(new VipExpireDialog.OnClickListener() {
				@Override
				public void onExitClick() {
					// Discarding clears the saved courseware and lecture info and resets the saved
					// type to 0 before offering a fresh type choice.
					CloudCoursewareSaveDao.getInstance().clearAll();
					LectureInfoDao.getInstance().clearAll();
					SPUtils.put("save_lecture_info_type", 0);
					mDialog.show();
				}

				@Override
				public void onRenewClick() {
					// Resuming passes only the saved lecture type, with no circle extras,
					// defaulting to 0 if none was saved.
					startActivity(new Intent(MyTeachLectureActivity.this, CreateLiveActivity.class)
							.putExtra("lectureType", SPUtils.get("save_lecture_info_type", 0)));
				}
			});
		}

		// Each option opens CreateLiveActivity with the circle extras and a lecture type: record
		// gives 3, PC gives 2, phone gives 1.
		mDialog = new LectureTypeDialog(this);
		mDialog.setListener(new LectureTypeDialog.OnClickListener() {
			@Override
			public void onRecordClick() {
				startActivity(new Intent(MyTeachLectureActivity.this, CreateLiveActivity.class)
						.putExtra("circleId", mCircleId).putExtra("circleMsg", mCircleMsg).putExtra("lectureType", 3));
			}

			@Override
			public void onPCClick() {
				startActivity(new Intent(MyTeachLectureActivity.this, CreateLiveActivity.class)
						.putExtra("circleId", mCircleId).putExtra("circleMsg", mCircleMsg).putExtra("lectureType", 2));
			}

			@Override
			public void onPhoneClick() {
				startActivity(new Intent(MyTeachLectureActivity.this, CreateLiveActivity.class)
						.putExtra("circleId", mCircleId).putExtra("circleMsg", mCircleMsg).putExtra("lectureType", 1));
			}
		});
	}

	private void initView() {
		mBackLl = findViewById(R.id.lv_img_btn_left);
		mBackLl.setOnClickListener(this);

		mTitleTv = findViewById(R.id.tv_actionbar_title);
		mTitleTv.setText("\u6211\u8981\u8bb2\u8bfe");

		mCreateTv = findViewById(R.id.tv_add_lecture);
		mCreateTv.setVisibility(View.VISIBLE);
		mCreateTv.setOnClickListener(this);

		mMyLectureList = new ArrayList<>();
		mLectureAdapter = new MyTeachAdapter<>(this, mMyLectureList, mLoginUser.getUserId());
		mLectureAdapter.setOnSlideClickListener(this);
		mMyLectureLv = findViewById(R.id.lv_show_lecture);
		mMyLectureLv.setAdapter(mLectureAdapter);
		mMyLectureLv.setPullLoadEnable(true);
		mMyLectureLv.setXListViewListener(this);
		mNoLectureTv = findViewById(R.id.iv_no_lecture);
	}

	@Override
	public void onRefresh() {
		// After a 1 s delay it checks for a running load and, if there is one, re-posts itself
		// every second until the load ends. Otherwise the page-1 reset would be lost to loadData's
		// early return.
		mLoadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mIsLoadingLectures) {
					mLoadHandler.postDelayed(this, 1000);
					return;
				}
				mMyLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));

				mStartPageNo = 1;
				mIsDownUpdate = true;
				loadData();
				// onLoad runs right after the request is queued, so the refresh header closes
				// before the response arrives.
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Load-more does not wait for a running load; if one is in flight, loadData returns and
		// this gesture fetches nothing.
		mLoadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
				onLoad();
			}
		}, 1000);
	}

	private void loadData() {
		if (mIsLoadingLectures) {
			return;
		}
		mIsLoadingLectures = true;

		Map<String, String> params = new HashMap<>();
		params.put("access_token", mAccessToken);
		params.put("index", String.valueOf(mStartPageNo));
		// Asks for HomeFragment.PAGE_SIZE rows. A reply shorter than that is treated as the last
		// page below.
		params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
		if (mCircleId != 0) {
			params.put("circleId", String.valueOf(mCircleId));
		}

		StringJsonArrayRequest<TeachLecture> arrayRequest = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().MY_LECTUREEX,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showErrorNet(mContext);
						mIsLoadingLectures = false;
					}
				}, new StringJsonArrayRequest.Listener<TeachLecture>() {
			@Override
			public void onResponse(ArrayResult<TeachLecture> response) {
				// A null result shows a data error and releases the loading flag without touching
				// the list or isFirstLoad.
				if (response ==null){
					ToastUtil.showErrorData(mContext);
					mIsLoadingLectures = false;
					return;
				}
				boolean bSuccess = Result.defaultParser(mContext, response, true);
				List<TeachLecture> list = response.getData();
				// The list is updated only when parsing succeeds and at least one row came back; a
				// failed or empty reply goes to the else branch.
				if (bSuccess && list != null && list.size() > 0) {
					mMyLectureLv.setVisibility(View.VISIBLE);
					mNoLectureTv.setVisibility(View.GONE);
					if (mIsDownUpdate) {
						mMyLectureList.clear();
						mIsDownUpdate = false;
					}
					mMyLectureList.addAll(list);
					// For example, with PAGE_SIZE rows requested and fewer returned, the footer
					// switches to no-data. A full page keeps the normal hint for another
					// load-more.
					if (list.size() < HomeFragment.PAGE_SIZE){
						mMyLectureLv.resetFooterContent(getString(R.string.xlistview_footer_no_data));
					}else {
						mMyLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
					}
					// The index advances only here, so after an empty or failed page the next
					// load-more asks for the same index again.
					mStartPageNo++;
				} else {
					// A miss on page 1 empties the list. A miss on a later page keeps the rows
					// already shown and only marks the footer as having no more data.
					if (mStartPageNo == 1) {
						mMyLectureList.clear();
					}
					mMyLectureLv.resetFooterContent(getString(R.string.xlistview_footer_no_data));
					if (isFirstLoad){
						mDialog.show();
					}
				}
				mLectureAdapter.notifyDataSetChanged();
				// An empty list after any response hides the list and shows the placeholder image
				// instead.
				if (mMyLectureList == null || mMyLectureList.size() == 0) {
					mMyLectureLv.setVisibility(View.GONE);
					mNoLectureTv.setVisibility(View.VISIBLE);
				}
				mIsLoadingLectures = false;
				isFirstLoad =false;
			}
		}, TeachLecture.class, params);
		((BaseActivity) mContext).addDefaultRequest(arrayRequest);
	}

	/**
	 * Shows the stored time of the previous refresh, or the current time on first use, and then
	 * stores now. The header therefore always shows the previous refresh time in the yyyy-MM-dd
	 * HH:mm format.
	 */
	private void onLoad() {
		mMyLectureLv.stopRefresh();
		mMyLectureLv.stopLoadMore();
		String lastUpdatetime = SPUtils.get("my_lecture_update_time", "");
		if (lastUpdatetime != null && !lastUpdatetime.isEmpty()) {
			mMyLectureLv.setRefreshTime(lastUpdatetime);
		} else {
			mMyLectureLv.setRefreshTime(mDateFormat.format(new Date()));
		}
		SPUtils.put("my_lecture_update_time", mDateFormat.format(new Date()));
	}

	/**
	 * Sets the opacity of the whole window: 1 is fully opaque and 0.5 is half transparent.
	 */
	public void backgroundAlpha(float alpha) {
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.alpha = alpha;
		getWindow().setAttributes(attributes);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_img_btn_left:
			finish();
			break;
		case R.id.tv_add_lecture:
			mDialog.show();
			break;
		default:
			break;
		}
	}

	//Открыть лекцию
	@Override
	public void onOpenClick(int position) {
		// Positions at or past the list's end are ignored, since the list can shrink on reload
		// while a row is still on screen.
		if (position >= mMyLectureList.size()) {
			return;
		}
		int liveTypeNet;
		//Получить тип публикации
		if (mMyLectureList.get(position).getLiveStyle() ==2){
			liveTypeNet = 2;
		}else {
			liveTypeNet = 0;
		}


		// For publishFlag 0, state 5 opens LiveCheckActivity with the user's job, organization,
		// office and the cover URL. Any other state opens LectureDetailActivity with publishFlag
		// 0.
		if (mMyLectureList.get(position).getPublishFlag() == 0) {
			if (mMyLectureList.get(position).getState() ==5){
				TeachLecture teachLecture = mMyLectureList.get(position);
				startActivity(new Intent(this, LiveCheckActivity.class).putExtra("lectureId", teachLecture.getId())
						.putExtra("circleId", mCircleId).putExtra("type", 1).putExtra("state",teachLecture.getState())
						.putExtra("jobName", mLoginUser.getJob()).putExtra("workName", mLoginUser.getOrganization())
						.putExtra("officeName", mLoginUser.getOffice()).putExtra("lectureCoverUrl",teachLecture.getCoverurl())
						.putExtra("circleMsg", mCircleMsg));
			}else {
				startActivity(new Intent(this, LectureDetailActivity.class).putExtra("lectureId", mMyLectureList.get(position).getId())
						.putExtra("circleId", mCircleId).putExtra("circleMsg", mCircleMsg).putExtra("publishFlag", 0)
						.putExtra("lectureType", liveTypeNet));
			}
		} else if (mMyLectureList.get(position).getPublishFlag() == 1) {
			TeachLecture lecture = mMyLectureList.get(position);
			if (lecture.getState() == 4) {
				ToastUtil.showToast(this, "\u8bb2\u5ea7\u6b63\u5728\u751f\u6210\u4e2d");
			} else if(lecture.getState() == 5){
				startActivity(new Intent(this, LiveCheckActivity.class).putExtra("lectureId", lecture.getId())
						.putExtra("circleId", mCircleId).putExtra("type", 1).putExtra("state",lecture.getState())
						.putExtra("jobName", mLoginUser.getJob()).putExtra("workName", mLoginUser.getOrganization())
						.putExtra("officeName", mLoginUser.getOffice()).putExtra("lectureCoverUrl",lecture.getCoverurl())
						.putExtra("circleMsg", mCircleMsg));
			}else if(lecture.getState() == 6){
				startActivity(new Intent(this, LectureDetailActivity.class).putExtra("lectureId", lecture.getId())
						.putExtra("state", lecture.getState()).putExtra("circleId", mCircleId)
						.putExtra("circleMsg", mCircleMsg).putExtra("creatorId", String.valueOf(lecture.getCreatorId()))
						.putExtra("publishFlag", 1).putExtra("lectureType", liveTypeNet));
			}else if (lecture.getState() == 7 ){
				ToastUtil.showToast(this,R.string.lecture_create_failed);
			}else {
				startActivity(new Intent(this, LectureDetailActivity.class).putExtra("lectureId", lecture.getId())
						.putExtra("state", lecture.getState()).putExtra("circleId", mCircleId)
						.putExtra("circleMsg", mCircleMsg).putExtra("creatorId", String.valueOf(lecture.getCreatorId()))
						.putExtra("publishFlag", 1).putExtra("lectureType", liveTypeNet));
			}
		}
	}

	//Правка
	@Override
	public void onEditClick(int position) {
		if (position >= mMyLectureList.size()) {
			return;
		}
		int lectureId = mMyLectureList.get(position).getId();
		// Editing passes only the lecture id and state, without circle extras.
		startActivity(new Intent(this, CreateLiveActivity.class).putExtra("lectureId", lectureId)
				.putExtra("state", mMyLectureList.get(position).getState()));
	}

	/**
	 * Sends the lecture id and the new name. On success it reloads page 1, deferring through
	 * onRefresh if a load is running; a network error only shows a toast.
	 */
	private void copyLecture(String name, int lectureId) {
		Map<String, String> params = new HashMap<>();
		params.put("access_token", mAccessToken);
		params.put("lectureId", String.valueOf(lectureId));
		params.put("name", name);
		StringJsonObjectRequest<Void> objectRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().COPY_LECTURE,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showErrorNet(MyTeachLectureActivity.this);
					}
				}, new StringJsonObjectRequest.Listener<Void>() {
			@Override
			public void onResponse(ObjectResult<Void> response) {
				boolean bSuccess = Result.defaultParser(mContext, response, true);
				if (bSuccess) {
					ToastUtil.showToast(MyTeachLectureActivity.this, "\u590d\u5236\u6210\u529f");
					// Calling loadData now would return early and lose the page-1 reset, so
					// onRefresh retries it once the current load ends.
					if (mIsLoadingLectures) {
						onRefresh();
						return;
					}
					mStartPageNo = 1;
					mIsDownUpdate = true;
					loadData();
				} else {
					ToastUtil.showToast(MyTeachLectureActivity.this, "\u590d\u5236\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u64cd\u4f5c\uff01");
				}
			}
		}, Void.class, params);
		addDefaultRequest(objectRequest);
	}

	//копировать
	@Override
	public void onCopyClick(int position) {
		if (position >= mMyLectureList.size()) {
			return;
		}
		// The id is captured when the dialog opens, like in onDeleteClick. The name field starts
		// with the current name and is sent as entered.
		final int lectureId = mMyLectureList.get(position).getId();
		final MyInputDialog inputDialog = new MyInputDialog(MyTeachLectureActivity.this, "\u8bb2\u5ea7\u540d\u79f0");
		inputDialog.setContent(mMyLectureList.get(position).getName());
		inputDialog.setListener(new MyInputDialog.onClickListener() {
			@Override
			public void onCancelClick() {
				inputDialog.hideDialog();
			}

			@Override
			public void onOkClick(String name) {
				copyLecture(name, lectureId);
				inputDialog.hideDialog();
			}
		});
		inputDialog.showDialog();
	}

	/**
	 * Success shows a toast and reloads page 1, deferring if a load is running. An unsuccessful
	 * parse adds no message here.
	 */
	private void deleteLecture(int lectureId) {
		Map<String, String> params = new HashMap<>();
		params.put("access_token", mAccessToken);
		params.put("lectureId", String.valueOf(lectureId));
		StringJsonObjectRequest<Void> objectRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().DELETE_LECTURE,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showErrorNet(MyTeachLectureActivity.this);
					}
				}, new StringJsonObjectRequest.Listener<Void>() {
			@Override
			public void onResponse(ObjectResult<Void> response) {
				boolean bSuccess = Result.defaultParser(mContext, response, true);
				if (bSuccess) {
					ToastUtil.showToast(MyTeachLectureActivity.this, "\u5220\u9664\u6210\u529f");
					if (mIsLoadingLectures) {
						onRefresh();
						return;
					}
					mStartPageNo = 1;
					mIsDownUpdate = true;
					loadData();
				}
			}
		}, Void.class, params);
		addDefaultRequest(objectRequest);
	}

	//Удалить
	@Override
	public void onDeleteClick(final int position) {
		if (position >= mMyLectureList.size()) {
			return;
		}
		// The id is read when the dialog opens, so a reload before the user confirms does not
		// change which lecture is deleted.
		final int lectureId = mMyLectureList.get(position).getId();
		// Cancel does nothing; only OK sends the delete request.
		PointDialog dialog = new PointDialog(this);
		dialog.setContent("\u662f\u5426\u8981\u5220\u9664\u8fd9\u95e8\u8bb2\u5ea7");
		dialog.showDialog();
		dialog.setListener(new PointDialog.OnClickListener() {
			@Override
			public void onCancelClick() {

			}

			@Override
			public void onOkClick() {
				deleteLecture(lectureId);
			}
		});
	}

	private void deletePublish(final int position) {
		if (position >= mMyLectureList.size()) {
			return;
		}
		// The lecture object is captured before the request, so the callback checks the state of
		// this lecture even if the list has been reloaded since.
		final TeachLecture lecture = mMyLectureList.get(position);
		Map<String, String> params = new HashMap<>();
		params.put("access_token", mAccessToken);
		params.put("lectureId", String.valueOf(lecture.getId()));
		StringJsonObjectRequest<Void> objectRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().DELETE_PUBLISH,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showErrorNet(MyTeachLectureActivity.this);
					}
				}, new StringJsonObjectRequest.Listener<Void>() {
			@Override
			public void onResponse(ObjectResult<Void> response) {
				boolean bSuccess = Result.defaultParser(mContext, response, true);
				if (bSuccess) {
					Context context = MyTeachLectureActivity.this;
					ToastUtil.showToast(context, context.getString(R.string.delete_publish_success));
					// For a lecture in state 3, it cancels each alarm whose reminder of type 2001
					// is stored for this user and lecture id.
					if (lecture.getState() == 3) {
						List<Remind> reminds = RemindDao.getInstance().queryByTypeAndLectureId(mLoginUser.getUserId(),
								2001, String.valueOf(lecture.getId()));
						if (reminds != null && reminds.size() > 0) {
							for (int i = 0; i < reminds.size(); i++) {
								AlarmController.deleteAlarmById(MyTeachLectureActivity.this, reminds.get(i).getId());
							}
						}
					}
					if (mIsLoadingLectures) {
						onRefresh();
						return;
					}
					mStartPageNo = 1;
					mIsDownUpdate = true;
					loadData();
				}
			}
		}, Void.class, params);
		addDefaultRequest(objectRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including the first one after onCreate, reloads page 1; this is where the
		// first page is loaded.
		if (mIsLoadingLectures) {
			onRefresh();
			return;
		}
		mStartPageNo = 1;
		mIsDownUpdate = true;
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing all callbacks and messages stops a pending delayed load from touching views
		// after destruction.
		mLoadHandler.removeCallbacksAndMessages(null);
	}

	//Отменить публикацию лекции
	@Override
	public void onCancleClick(final int position) {
		// Unpublishing starts right away, without a confirmation dialog.
		deletePublish(position);
	}
}
