/*
 * Shows one paged list of the signed-in user's coupons, filtered by the "useType" argument (1
 * unused, 2 already used, 3 overdue), which is also sent to the server as "type". Unused coupons
 * come in groups shown by MyCouponUnusedAdapter, with buttons reported back through onUseClick and
 * onGoToClick; the other types use a flat CouponUseAdapter list. Pull-to-refresh and load-more
 * post delayed work on mLoadHandler, which calls the loader matching mUseType; that loader sends
 * page mStartPageNo and appends the result. A "use" tap opens a screen chosen by coupon type and
 * limit type, or first fetches lecture or theme info and lets checkTrade pick the screen from the
 * purchase flag in the response.
 */
package com.zalmeren.eClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CouponUseAdapter;
import com.zalmeren.eClass.adapter.MyCouponUnusedAdapter;
import com.zalmeren.eClass.bean.Coupon;
import com.zalmeren.eClass.bean.Find;
import com.zalmeren.eClass.bean.UnusedCoupon;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.base.EasyFragment;
import com.zalmeren.eClass.ui.home.AllLectureAcitivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningTopicsActivity;
import com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.eClass.ui.topic.TopicDetailActivity;
import com.zalmeren.eClass.util.DateFormatUtil;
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

/**
 * Acts as the list's refresh/load-more listener and as the unused-coupon adapter's click listener,
 * so all paging and navigation run through this one instance.
 */
public class CouponUseStateFragment extends EasyFragment implements XListView.IXListViewListener, MyCouponUnusedAdapter.MyCouponUnusedAdapterListener {
	/**
	 * These values are sent as the request "type" and pick the adapter; checkTrade also reuses
	 * TYPE_UNUSED to mean "lecture" and TYPE_ALREADY_USE to mean "theme".
	 */
	public static final int TYPE_UNUSED = 1;
	public static final int TYPE_ALREADY_USE = 2;
	public static final int TYPE_OVERDUE = 3;
	private BaseActivity mBaseActivity;
	private Handler mLoadHandler;
	private XListView mUnusedCouponXlv;
	private List<UnusedCoupon> mUnusedCoupons;
	private List<Coupon> mCoupons;
	private SimpleDateFormat mDateFormat;
	private CouponUseAdapter mCouponUseAdapter;
	private MyCouponUnusedAdapter<UnusedCoupon> mCouponUnusedAdapter;
	/**
	 * mStartPageNo is the next page index sent as "index": it starts at 1, rises by one after each
	 * non-empty page and is reset to 1 by a refresh.
	 */
	private int mUseType, mStartPageNo = 1;
	/**
	 * mIsLoadingDate blocks a second request while one is in flight and is cleared in both
	 * callbacks; mIsDownUpdate makes the next successful response clear the list before adding,
	 * which turns a refresh into a replace.
	 */
	private boolean mIsLoadingDate = false, mIsDownUpdate = false, mIsChecking = false;

	@Override
	protected int inflateLayoutId() {
		return R.layout.fragment_coupon_use_state;
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState, boolean isViewInvoke) {
		// All setup and the first load happen only when isViewInvoke is true.
		if(isViewInvoke) {
			mBaseActivity = (BaseActivity) getActivity();
			mLoadHandler = new Handler();
			mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// A missing argument gives 0, which is not TYPE_UNUSED, so it takes the flat-list path
			// and sends type 0.
			mUseType = getArguments().getInt("useType", 0);
			
			// initView must come first because the response callbacks write into the list and
			// adapter it creates.
			initView();
			if(mUseType == TYPE_UNUSED) {
				loadUnusedCoupon();
			} else {
				loadOtherCoupon();
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending refresh and load-more runnables so they do not fire against a destroyed
		// view.
		mLoadHandler.removeCallbacksAndMessages(null);
	}

	private void initView() {
		mUnusedCouponXlv = (XListView) findViewById(R.id.xlv_coupon_use_state);
		mUnusedCouponXlv.setPullLoadEnable(true);
		mUnusedCouponXlv.setXListViewListener(this);
		// Only one list/adapter pair is built for this mUseType; the other stays null, so only the
		// matching loader may run.
		if(mUseType == TYPE_UNUSED) {
			mUnusedCoupons = new ArrayList<>();
			mCouponUnusedAdapter = new MyCouponUnusedAdapter<>(mBaseActivity, mUnusedCoupons);
			mCouponUnusedAdapter.setMyCouponUnusedAdapterListener(this);
			mUnusedCouponXlv.setAdapter(mCouponUnusedAdapter);
		} else {
			mCoupons = new ArrayList<>();
			mCouponUseAdapter = new CouponUseAdapter(mBaseActivity, mCoupons);
			mCouponUseAdapter.setUseType(mUseType);
			mUnusedCouponXlv.setAdapter(mCouponUseAdapter);
		}

		// Restores the refresh time that onLoad saved on an earlier refresh, if any.
		String updateTime = SPUtils.get("my_coupon_update_time", "");
		if (updateTime != null && !updateTime.isEmpty()) {
			mUnusedCouponXlv.setRefreshTime(updateTime);
		}
	}

	/**
	 * Fetches one page of used or overdue coupons into mCoupons.
	 */
	private void loadOtherCoupon() {
		if (mIsLoadingDate) return;
		mIsLoadingDate = true;
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", mBaseActivity.mAccessToken);
		params.put("index", String.valueOf(mStartPageNo));
		params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
		params.put("type", String.valueOf(mUseType));

		StringJsonArrayRequest<Coupon> couponsRequest = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LIST_COUPON_FOR_USER,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showErrorData(mBaseActivity);
						mIsLoadingDate = false;
					}
				},
				new StringJsonArrayRequest.Listener<Coupon>() {
					@Override
					public void onResponse(ArrayResult<Coupon> arrayResult) {
						// When the parser rejects the result, the list and page counter stay
						// unchanged and only the loading flag is cleared below.
						if (Result.defaultParser(mBaseActivity, arrayResult, true)) {
							if (mIsDownUpdate) {
								mCoupons.clear();
								mIsDownUpdate = false;
							}

							// A short page is taken as the last one: if PAGE_SIZE were 10, 7 items
							// hide the footer while 10 items show it with the normal "load more"
							// hint.
							if (arrayResult.getData() != null && arrayResult.getData().size() > 0) {
								mCoupons.addAll(arrayResult.getData());
								if (arrayResult.getData().size() < HomeFragment.PAGE_SIZE) {
									mUnusedCouponXlv.hideFooterHint();
								} else {
									mUnusedCouponXlv.showFooterHint();
									mUnusedCouponXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
								}
								// The page counter advances only when items arrived, so an empty
								// page is asked for again on the next load-more.
								mStartPageNo++;
							} else {
								mUnusedCouponXlv.hideFooterHint();
							}
							mCouponUseAdapter.notifyDataSetChanged();
						}
						// Cleared whether or not parsing succeeded, so a bad response does not
						// block later loads.
						mIsLoadingDate = false;
					}
				}, Coupon.class, params);
		mBaseActivity.addDefaultRequest(couponsRequest);
	}

	/**
	 * Same paging as loadOtherCoupon, but parses grouped UnusedCoupon items into mUnusedCoupons.
	 */
	private void loadUnusedCoupon() {
		if (mIsLoadingDate) return;
		mIsLoadingDate = true;
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", mBaseActivity.mAccessToken);
		params.put("index", String.valueOf(mStartPageNo));
		params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
		params.put("type", String.valueOf(mUseType));

		StringJsonArrayRequest<UnusedCoupon> couponsRequest = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LIST_COUPON_FOR_USER,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showErrorData(mBaseActivity);
						mIsLoadingDate = false;
					}
				},
				new StringJsonArrayRequest.Listener<UnusedCoupon>() {
					@Override
					public void onResponse(ArrayResult<UnusedCoupon> arrayResult) {
						if (Result.defaultParser(mBaseActivity, arrayResult, true)) {
							if (mIsDownUpdate) {
								mUnusedCoupons.clear();
								mIsDownUpdate = false;
							}

							if (arrayResult.getData() != null && arrayResult.getData().size() > 0) {
								mUnusedCoupons.addAll(arrayResult.getData());
								if (arrayResult.getData().size() < HomeFragment.PAGE_SIZE) {
									mUnusedCouponXlv.hideFooterHint();
								} else {
									mUnusedCouponXlv.showFooterHint();
									mUnusedCouponXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
								}
								mStartPageNo++;
							} else {
								mUnusedCouponXlv.hideFooterHint();
							}
							mCouponUnusedAdapter.notifyDataSetChanged();
						}
						mIsLoadingDate = false;
					}
				}, UnusedCoupon.class, params);
		mBaseActivity.addDefaultRequest(couponsRequest);
	}

	/**
	 * position selects the group in mUnusedCoupons and itemPosition the coupon inside that group;
	 * every destination gets the group's circleId.
	 */
	@Override
	public void onUseClick(int position, int itemPosition) {
		Coupon coupon = mUnusedCoupons.get(position).getCouponList().get(itemPosition);
		// Coupon type 1 opens circle detail; type 2 opens the lecture list (limit 1), topic list
		// (limit 2) or else circle detail; type 3 fetches lecture info (limit 1), theme info
		// (limit 2) or opens circle detail (limit 3); any other combination does nothing.
		if(coupon.getCouponType() == 1) {
			startActivity(new Intent(mBaseActivity, LearningCircleDetailActivity.class).putExtra("circleId", mUnusedCoupons.get(position).getCircleId()));
		} else if(coupon.getCouponType() == 2) {
			if(coupon.getLimitType() == 1) {
				startActivity(new Intent(mBaseActivity, AllLectureAcitivity.class).putExtra("circleId", mUnusedCoupons.get(position).getCircleId()).putExtra("hideCircle", true));
			} else if(coupon.getLimitType() == 2) {
				Intent intent=new Intent(mBaseActivity, LearningTopicsActivity.class);
				intent.putExtra("circleId", mUnusedCoupons.get(position).getCircleId());
				intent.putExtra("hideCircle", true);
				startActivity(intent);
			} else {
				startActivity(new Intent(mBaseActivity, LearningCircleDetailActivity.class).putExtra("circleId", mUnusedCoupons.get(position).getCircleId()));
			}
		} else if(coupon.getCouponType() == 3) {
			if(coupon.getLimitType() == 1) {
				// For a type-3 coupon, itemId is passed as the lecture or theme id.
				getLectureInfo(coupon.getItemId(), mUnusedCoupons.get(position).getCircleId());
			} else if(coupon.getLimitType() == 2) {
				getThemeInfo(coupon.getItemId(),mUnusedCoupons.get(position).getCircleId());
			} else if (coupon.getLimitType() == 3) {
				startActivity(new Intent(mBaseActivity, LearningCircleDetailActivity.class).putExtra("circleId", mUnusedCoupons.get(position).getCircleId()));
			}
		}
	}

	/**
	 * The "go to" button always opens the group's circle detail, whatever coupons it holds.
	 */
	@Override
	public void onGoToClick(int position) {
		startActivity(new Intent(mBaseActivity, LearningCircleDetailActivity.class)
				.putExtra("circleId", mUnusedCoupons.get(position).getCircleId()));
	}

	@Override
	public void onRefresh() {
		// Waits one second, then if a load is running reposts itself every second until it ends,
		// so the refresh reset is not lost while another page is in flight.
		mLoadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mIsLoadingDate) {
					mLoadHandler.postDelayed(this, 1000);
					return;
				}
				// Resetting to page 1 and setting mIsDownUpdate makes the response replace the
				// list instead of appending.
				mStartPageNo = 1;
				mIsDownUpdate = true;
				if (mUseType == TYPE_UNUSED) {
					loadUnusedCoupon();
				} else {
					loadOtherCoupon();
				}
				// onLoad runs as soon as the request is queued, so the refresh indicator stops
				// before the response arrives.
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Load-more does not wait; if a load is already running the loader returns at once.
		mLoadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mUseType == TYPE_UNUSED) {
					loadUnusedCoupon();
				} else {
					loadOtherCoupon();
				}
				onLoad();
			}
		}, 1000);
	}

	/**
	 * Stops both list indicators and updates the shown refresh time: it shows the time saved by
	 * the previous refresh, or now if none was saved, then saves now for next time, so a refresh
	 * at 10:05 after one at 09:30 shows 09:30.
	 */
	private void onLoad() {
		mUnusedCouponXlv.stopRefresh();
		mUnusedCouponXlv.stopLoadMore();

		String updateTime = SPUtils.get("my_coupon_update_time", "");
		if (updateTime != null && !updateTime.isEmpty()) {
			mUnusedCouponXlv.setRefreshTime(updateTime);
		} else {
			mUnusedCouponXlv.setRefreshTime(mDateFormat.format(new Date()));
		}
		SPUtils.put("my_coupon_update_time", mDateFormat.format(new Date()));
	}

	/**
	 * Looks up the lecture behind a coupon and hands it to checkTrade with TYPE_UNUSED as the
	 * "lecture" selector.
	 */
	private void getLectureInfo(int mLectureId, int circleId) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", mBaseActivity.mAccessToken);
		params.put("lectureId", String.valueOf(mLectureId));
		params.put("circleId", String.valueOf(circleId));

		StringJsonObjectRequest<Find.Lecture.ClassifyListBean> lectureInfoRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().GET_LECTURE_INFO,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showErrorData(mBaseActivity);
					}
				},
				new StringJsonObjectRequest.Listener<Find.Lecture.ClassifyListBean>() {
					@Override
					public void onResponse(ObjectResult<Find.Lecture.ClassifyListBean> objectResult) {
						if (Result.defaultParser(mBaseActivity, objectResult, true) && objectResult.getData() != null) {
							// dataEx is read with Boolean.parseBoolean, so only "true" in any
							// letter case counts as having the right; null or other text gives
							// false.
							checkTrade(TYPE_UNUSED, objectResult.getData(), null, Boolean.parseBoolean(objectResult.getDataEx()));
						}
					}
				}, Find.Lecture.ClassifyListBean.class, params);
		mBaseActivity.addDefaultRequest(lectureInfoRequest);
	}

	/**
	 * Looks up the theme behind a coupon and hands it to checkTrade with TYPE_ALREADY_USE as the
	 * "theme" selector.
	 */
	private void getThemeInfo(int mThemeId,int circleId) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", mBaseActivity.mAccessToken);
		params.put("themeId", String.valueOf(mThemeId));
		params.put("circleId", String.valueOf(circleId));
		StringJsonObjectRequest<Find.Theme> topicInfoRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().GET_THEME_INFO,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showErrorData(mBaseActivity);
					}
				},
				new StringJsonObjectRequest.Listener<Find.Theme>() {
					@Override
					public void onResponse(ObjectResult<Find.Theme> objectResult) {
						if (Result.defaultParser(mBaseActivity, objectResult, true) && objectResult.getData() != null) {
							checkTrade(TYPE_ALREADY_USE, null, objectResult.getData(), Boolean.parseBoolean(objectResult.getDataEx()));
						}
					}
				}, Find.Theme.class, params);
		mBaseActivity.addDefaultRequest(topicInfoRequest);
	}

	/**
	 * Picks and starts the screen for a lecture or theme; hasRight switches to the Pay* screens,
	 * and exactly one of lecture or themeInfoBean is expected to be non-null, matching type.
	 */
	private void checkTrade(int type, Find.Lecture.ClassifyListBean lecture, Find.Theme themeInfoBean, boolean hasRight) {
		if (type == TYPE_ALREADY_USE) {
			Intent toDetailIntent = null;
			if (hasRight) {
				toDetailIntent = new Intent(mBaseActivity, PayThemeActivity.class);
				toDetailIntent.putExtra("themeType", themeInfoBean.getThemeType());
			} else {
				// Without the right, theme type 0 opens TopicDetailActivity and any other value
				// DefaultTopicDetailActivity; with it, the type travels as an extra instead.
				if (themeInfoBean.getThemeType() == 0) {
					toDetailIntent = new Intent(mBaseActivity, TopicDetailActivity.class);
				} else {
					toDetailIntent = new Intent(mBaseActivity, DefaultTopicDetailActivity.class);
				}
			}

			toDetailIntent.putExtra("topicId", String.valueOf(themeInfoBean.getId()));
			toDetailIntent.putExtra("exitFlag", themeInfoBean.getExitFlag());
			toDetailIntent.putExtra("searchFlag", themeInfoBean.getSearchFlag());
			// circleId is added only when positive, so receivers see no extra for 0 or negative
			// ids.
			if (themeInfoBean.getCircleId() > 0) {
				toDetailIntent.putExtra("circleId", themeInfoBean.getCircleId());
			}
			startActivity(toDetailIntent);
		} else if (type == TYPE_UNUSED) {
			// State 1 goes to the self-learning screens; every other state takes the live-room
			// branch below.
			if (lecture.getState() == 1) {
				Intent toDetailIntent = null;
				if (hasRight) {
					toDetailIntent = new Intent(mBaseActivity, PaySelfLearningActivity.class);
				} else {
					toDetailIntent = new Intent(mBaseActivity, SelfLearningActivity.class);
				}
				toDetailIntent.putExtra("lectureId", String.valueOf(lecture.getId()));
				toDetailIntent.putExtra("liveId", String.valueOf(lecture.getLiveId()));
				toDetailIntent.putExtra("lectureTitle", lecture.getName());
				toDetailIntent.putExtra("lectureDesc", lecture.getDescription());
				toDetailIntent.putExtra("lectureCoverUrl", lecture.getCoverurl());
				// The circle id is cast to int so receivers reading it as an int extra find it.
				toDetailIntent.putExtra("circleId", (int) lecture.getCircleId());
				startActivity(toDetailIntent);
			} else {
				// The lecture's numeric userId is compared as a string with the logged-in user's
				// id; a match opens the lecturer room regardless of hasRight.
				if (String.valueOf(lecture.getUserId()).equals(mBaseActivity.mLoginUser.getUserId())) {
					//讲师在看直播
					Intent toDetailIntent = new Intent(mBaseActivity, LecturerLiveRoomActivity.class);
					toDetailIntent.putExtra("lectureId", String.valueOf(lecture.getId()));
					toDetailIntent.putExtra("liveId", String.valueOf(lecture.getLiveId()));
					toDetailIntent.putExtra("lectureTitle", lecture.getName());
					toDetailIntent.putExtra("lectureDesc", lecture.getDescription());
					toDetailIntent.putExtra("circleId", (int) lecture.getCircleId());
					startActivity(toDetailIntent);
				} else {
					//学员在看直播
					Intent toDetailIntent = null;
					if (hasRight) {
						toDetailIntent = new Intent(mBaseActivity, PayLiveLectureActivity.class);
					} else {
						toDetailIntent = new Intent(mBaseActivity, LiveRoomActivity.class);
					}
					toDetailIntent.putExtra("lectureId", String.valueOf(lecture.getId()));
					toDetailIntent.putExtra("liveId", String.valueOf(lecture.getLiveId()));
					// The raw start time is converted by DateFormatUtil before being passed on;
					// only this student branch sends startTime, state and the cover url together.
					toDetailIntent.putExtra("startTime", DateFormatUtil.getLivingStartTime(lecture.getStarttime()));
					toDetailIntent.putExtra("lectureTitle", lecture.getName());
					toDetailIntent.putExtra("lectureDesc", lecture.getDescription());
					toDetailIntent.putExtra("lectureCoverUrl", lecture.getCoverurl());
					toDetailIntent.putExtra("state", lecture.getState());
					toDetailIntent.putExtra("circleId", (int) lecture.getCircleId());
					startActivity(toDetailIntent);
				}
			}
		}
	}
}
