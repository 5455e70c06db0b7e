package com.zalmeren.eClass.ui.createcircle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.CircleCheckInfo;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.createlive.view.SlideLayout;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;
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

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class CircleCheckActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener {

    //被申请关联圈子，所列圈子成员所需status
    private final int REVIEW_TYPE = 0, NOT_REVIEW_TYPE = 1;
    private final int CLICK_REVIEW_TYPE = 0, CLICK_NOT_REVIEW = 1;
    private List<CircleCheckInfo> mMemberList;
    private List<CircleCheckInfo> mMemberReviewedList;
    private XListView mReviewingLV, mReviewedLV;
    private ReviewMemberAdapter mReviewingAdapter, mReviewedAdapter;
    private boolean mIsUpdated = true, mIsLoading = false, mIsLoadingReviewing = false;
    private boolean isRefreshReviewing;
    private TextView mReviewingTv, mReviewedTv;
    private SimpleDateFormat sdf;
    private Handler mloadHandler;
    private JSONObject mMemberJson = new JSONObject();
    private int mStartReviewing = 1, mStartReviewed = 1, mView = CLICK_NOT_REVIEW, NOT_REVIEW_PAGE_SIZE = 50;


    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.son_circle_relevance);


        //待审核
        mReviewingLV = (XListView) findViewById(R.id.xlv_join_circle_members_reviewing);
        mMemberList = new ArrayList<>();
        mReviewingAdapter = new ReviewMemberAdapter(mContext, mMemberList);
        mReviewingAdapter.setmReviewStatus(NOT_REVIEW_TYPE);
        mReviewingLV.setAdapter(mReviewingAdapter);
        mReviewingLV.setPullLoadEnable(true);
        mReviewingLV.setPullRefreshEnable(true);
        mReviewingLV.setXListViewListener(this);
        mReviewingTv = (TextView) findViewById(R.id.tv_reviewing);


        //已审核
        mReviewedLV = (XListView) findViewById(R.id.xlv_join_circle_members_reviewed);
        mMemberReviewedList = new ArrayList<>();
        mReviewedAdapter = new ReviewMemberAdapter(mContext, mMemberReviewedList);
        mReviewedAdapter.setmReviewStatus(REVIEW_TYPE);
        mReviewedLV.setAdapter(mReviewedAdapter);
        mReviewedLV.setPullLoadEnable(true);
        mReviewedLV.setPullRefreshEnable(true);
        mReviewedLV.setXListViewListener(this);
        mReviewedTv = (TextView) findViewById(R.id.tv_reviewed);


        //默认待审核
        mReviewingLV.setVisibility(View.VISIBLE);
        mReviewedLV.setVisibility(View.GONE);


        //更新刷新列表的时间
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = SPUtils.get("reviewing_circle_update_time", "");
        if (time != null && !time.isEmpty()) {
            mReviewingLV.setRefreshTime(time);
            mReviewedLV.setRefreshTime(time);
        }
    }


    //已审核数据
    private void loadReviewedData() {
        Map<String, String> reviewed = new HashMap<>();
        reviewed.put("access_token", mAccessToken);
        reviewed.put("index", String.valueOf(mStartReviewed));
        reviewed.put("rows", String.valueOf(NOT_REVIEW_PAGE_SIZE));
        reviewed.put("isCheck", String.valueOf(REVIEW_TYPE + 1));
        addDefaultRequest(new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().GET_CHECK_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mIsUpdated = true;
            }
        }, new StringJsonArrayRequest.Listener<CircleCheckInfo>() {
            @Override
            public void onResponse(ArrayResult<CircleCheckInfo> result) {

                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    if (mStartReviewed == 1) {
                        mMemberReviewedList.clear();
                    }
                    mMemberReviewedList.addAll(result.getData());
                    mReviewedAdapter.notifyDataSetChanged();
                    if (result.getData().size() < NOT_REVIEW_PAGE_SIZE) {
                        mReviewedLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mReviewedLV.showFooterHint();
                    } else {
                        mReviewedLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mReviewedLV.showFooterHint();
                    }
                    if (result.getData().size() > 0) {
                        mStartReviewed++;
                    }
                } else {
                    mReviewedLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mReviewedLV.showFooterHint();
                }
                mIsUpdated = true;
            }
        }, CircleCheckInfo.class, reviewed));
    }


    //待审核数据
    private void loadReviewingData() {
        if (mIsLoadingReviewing) {
            return;
        }
        mIsLoadingReviewing = true;

        Map<String, String> paramsReviewRequest = new HashMap<>();
        paramsReviewRequest.put("access_token", mAccessToken);
        paramsReviewRequest.put("index", String.valueOf(mStartReviewing));
        paramsReviewRequest.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        paramsReviewRequest.put("isCheck", String.valueOf(0));
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_CHECK_CIRCLE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mIsLoadingReviewing = false;
                        mIsUpdated = true;
                    }
                }, new StringJsonArrayRequest.Listener<CircleCheckInfo>() {
            @Override
            public void onResponse(ArrayResult<CircleCheckInfo> result) {
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    if (mStartReviewing == 1) {
                        mMemberList.clear();
                    }
                    mMemberList.addAll(result.getData());
                    mReviewingAdapter.notifyDataSetChanged();
                    if (result.getData().size() < HomeFragment.PAGE_SIZE) {
                        mReviewingLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mReviewingLV.showFooterHint();
                    } else {
                        mReviewingLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mReviewingLV.showFooterHint();
                    }
                    if (result.getData().size() > 0) {
                        mStartReviewing++;
                    }
                } else {
                    mReviewingLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mReviewingLV.showFooterHint();
                }
                mIsLoadingReviewing = false;
                mIsUpdated = true;
            }
        }, CircleCheckInfo.class, paramsReviewRequest));
    }


    //审核通知：结果包含同意 和 拒绝
    private void reviewMember(final int position, final int reviewResult, final boolean isReviewed) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        if (isReviewed) {
            params.put("requestId", String.valueOf(mMemberReviewedList.get(position).getRequestId()));
        } else {
            params.put("requestId", String.valueOf(mMemberList.get(position).getRequestId()));

        }
        params.put("cancelFlag", String.valueOf(reviewResult));
        addDefaultRequest(new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().HANDLE_CIRCLE_REQUEST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(mContext, "网络异常导致审核失败！");
                mIsUpdated = true;
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        if (reviewResult != 2) {
                            isRefreshReviewing = true;

                            //同意或拒绝之后刷新待审核圈子列表
                            if (mIsLoadingReviewing) {
                                onRefresh();
                                return;
                            }
                            mStartReviewing = 1;
                            loadReviewingData();
                        } else {
                            mIsUpdated = true;

                            //删除后刷新对应列表
                            if (isReviewed) {
                                mStartReviewed = 1;
                                loadReviewedData();
                            } else if (mIsLoadingReviewing) {
                                onRefresh();
                            } else {
                                mStartReviewing = 1;
                                loadReviewingData();
                            }
                        }
                    } else {
                        mIsUpdated = true;
                    }
                } else {
                    mIsUpdated = true;
                }
            }
        }, Boolean.class, params));
    }

    //设置未审核和以审核背景颜色
    private void setBackground(int view) {
        mView = view;
        if (view == CLICK_NOT_REVIEW) {
            mReviewingTv.setTextColor(getResources().getColor(R.color.white));
            mReviewingTv.setBackgroundResource(R.drawable.shape_reviewing_clicked);
            mReviewingLV.setVisibility(View.VISIBLE);

            mReviewedTv.setTextColor(getResources().getColor(R.color.green_color_2b));
            mReviewedTv.setBackgroundResource(R.drawable.shape_reviewed_not_click);
            mReviewedLV.setVisibility(View.GONE);
        } else if (view == CLICK_REVIEW_TYPE) {
            mReviewedTv.setTextColor(getResources().getColor(R.color.white));
            mReviewedTv.setBackgroundResource(R.drawable.shape_reviewed_clicked);
            mReviewedLV.setVisibility(View.VISIBLE);

            mReviewingTv.setTextColor(getResources().getColor(R.color.green_color_2b));
            mReviewingTv.setBackgroundResource(R.drawable.shape_reviewing_not_click);
            mReviewingLV.setVisibility(View.GONE);

            if (isRefreshReviewing) {
                isRefreshReviewing = false;
                mStartReviewed = 1;
                loadReviewedData();
            }
        }
    }

    private void setListener() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.tv_reviewed).setOnClickListener(this);
        findViewById(R.id.tv_reviewing).setOnClickListener(this);
    }

    //点击切换的圈子列表
    class ReviewMemberAdapter<T> extends BaseAdapter implements View.OnClickListener {

        private List<T> mDataList;
        private Context mContext;
        private JSONObject mRequestIdJson = new JSONObject();
        private int mReviewStatus = 0;

        public ReviewMemberAdapter(Context context, List<T> list) {
            mContext = context;
            mDataList = list;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CircleCheckInfo circlCheckInfo = (CircleCheckInfo) getItem(position);
            if (convertView == null) {
                convertView = new SlideLayout(mContext, R.layout.item_relevance_circle_request);
            }
            ((SlideLayout) convertView).resetScrollView();
            final CircleImageView iconView = ViewHolder.get(convertView, R.id.civ_request_circle_icon);
            TextView nameView = ViewHolder.get(convertView, R.id.tv_request_circle_name);
            TextView replyNameView = ViewHolder.get(convertView, R.id.tv_request_to_name);
            TextView requestTimeView = ViewHolder.get(convertView, R.id.tv_request_time);
            Button btnOk = ViewHolder.get(convertView, R.id.btn_join_circle_ok);
            Button btnRefuse = ViewHolder.get(convertView, R.id.btn_joincircle_refuse);
            TextView tvResult = ViewHolder.get(convertView, R.id.tv_request_review_result);
            LinearLayout mResultLayout = ViewHolder.get(convertView, R.id.ll_request_two_btn);
            ImageView mNewIconIv = ViewHolder.get(convertView, R.id.iv_new_one_review_member);
            TextView mDeleteTv = ViewHolder.get(convertView, R.id.tv_delete_request);

            //加tag以便在listView滚动过程中可以复用，不错乱，同时方便传递位置
            btnOk.setTag(position);
            btnRefuse.setTag(position);
            mDeleteTv.setTag(position);

            //根据状态显示已审核或未审核，申请时间，审核结果
            if (circlCheckInfo.getResult() == 0) {
                tvResult.setVisibility(View.GONE);
                mResultLayout.setVisibility(View.VISIBLE);
                btnOk.setText("同意");
                btnRefuse.setText("拒绝");
            } else if (circlCheckInfo.getResult() == 1) {
                tvResult.setText("已同意");
                tvResult.setVisibility(View.VISIBLE);
                mResultLayout.setVisibility(View.GONE);
            } else {
                tvResult.setText("已拒绝");
                tvResult.setVisibility(View.VISIBLE);
                mResultLayout.setVisibility(View.GONE);
            }
            String url = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, circlCheckInfo.getIcon(), true));
            ImageLoader.getInstance().displayImage(url,iconView, MyApplication.getInstance().mCircleDefaultLogoOptions);
            nameView.setText(circlCheckInfo.getName());

            replyNameView.setText("申请关联到：" + circlCheckInfo.getReplyName());
            requestTimeView.setText(TimeUtils.ff_long_2_str(circlCheckInfo.getRequestTime()));
            btnOk.setOnClickListener(this);
            btnRefuse.setOnClickListener(this);
            mDeleteTv.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View view) {
            if (!mIsUpdated) {
                return;
            }
            mIsUpdated = false;
            int position = (int) view.getTag();
            if (position < 0 || position >= mDataList.size()) {
                return;
            }
            int status = ((CircleCheckInfo) mDataList.get(position)).getResult();
            switch (view.getId()) {
                case R.id.btn_join_circle_ok:
                    //同意
                    if (status != 0) {
                        return;
                    }
                    reviewMember(position, 0, false);
                    break;
                case R.id.btn_joincircle_refuse:
                    //拒绝
                    if (status != 0) {
                        return;
                    }
                    reviewMember(position, 1, false);
                    break;
                case R.id.tv_delete_request:
                    //执行删除操作，状态不发生变化，需要区分已处理和未处理状态的不同进行判断
                    //此处在点击右滑删除的时候首先需要对点击的item的status进行判断
                    //如果是待处理中的item，执行删除后调用待处理列表刷新数据接口
                    //如果是已处理中的item，执行删除后调用已处理列表刷新数据接口
                    if (status == 0) {
                        reviewMember(position, 2, false);
                    } else {
                        reviewMember(position, 2, true);
                    }
                    break;
                default:
                    break;
            }
        }

        public void setmReviewStatus(int reviewStatus) {
            mReviewStatus = reviewStatus;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_reviewed:
                setBackground(CLICK_REVIEW_TYPE);
                break;
            case R.id.tv_reviewing:
                setBackground(CLICK_NOT_REVIEW);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_member);
        mloadHandler = new Handler();
        initView();
        setListener();
        loadReviewingData();
        loadReviewedData();
    }

    @Override
    public void onLoadMore() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mView == CLICK_NOT_REVIEW) {
                    loadReviewingData();
                    updateReviewingTime();
                } else if (mView == CLICK_REVIEW_TYPE) {
                    loadReviewedData();
                    updateReviewedTime();
                }
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsLoadingReviewing) {
                    mloadHandler.postDelayed(this, 1000);
                    return;
                }
                if (mView == CLICK_NOT_REVIEW) {
                    mReviewingLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    mStartReviewing = 1;
                    loadReviewingData();
                    updateReviewingTime();
                } else if (mView == CLICK_REVIEW_TYPE) {
                    mReviewedLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    mStartReviewed = 1;
                    loadReviewedData();
                    updateReviewedTime();
                }
            }
        }, 1000);
    }

    //待审核列表刷新时间
    private void updateReviewingTime() {
        mReviewingLV.stopRefresh();
        mReviewingLV.stopLoadMore();
        String reviewingTime = SPUtils.get("reviewing_circle_update_time", "");
        if (reviewingTime != null && !reviewingTime.isEmpty()) {
            mReviewingLV.setRefreshTime(reviewingTime);
        } else {
            mReviewingLV.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("reviewing_circle_update_time", sdf.format(new Date()));
    }

    //已审核列表刷新时间
    private void updateReviewedTime() {
        mReviewedLV.stopRefresh();
        mReviewedLV.stopLoadMore();
        String reviewedTime = SPUtils.get("reviewed_circle_update_time", "");
        if (reviewedTime != null && !reviewedTime.isEmpty()) {
            mReviewedLV.setRefreshTime(reviewedTime);
        } else {
            mReviewedLV.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("reviewed_circle_update_time", sdf.format(new Date()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mloadHandler.removeCallbacksAndMessages(null);
    }
}
