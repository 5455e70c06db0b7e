/*
 * Lists lectures the user follows, as a paged pull-to-refresh list. The "liveFlag" extra
 * (mQueryType) selects the title, the query filter and the preference key used for refresh times.
 * Value 1 means followed lectures, and any other value means self-learning. loadNewsChairs fetches
 * the page mStartPageNo, appends it and advances the page. A refresh resets the page to 1 and sets
 * ismDownUpdate, so the next non-empty page replaces the list. ismloadingChairs allows only one
 * request at a time. Tapping a row opens one of three screens, chosen by lecture state and by
 * whether the user owns it. The "more" button opens AllLectureAcitivity, and a matching result
 * reloads from page 1.
 */
package com.zalmeren.eClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveOrLearningActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {

    private ImageView mReturnBtn;
    private LinearLayout mReturnLl;
    private TextView mTitle;
    private Button mRightBtn;
    private XListView mLiveOrLearningLv;
    /**
     * Copied from the "liveFlag" extra. 1 means followed lectures and any other value means
     * self-learning. It is also sent to the server as "liveFlag".
     */
    private int mQueryType;

    //数据加载相关
    private MyListViewAdapter<NewChairs.LectureListEntity> mChairsAdapter;
    private List<NewChairs.LectureListEntity> mNewsChairsList;
    /**
     * Next page index to request, starting at 1. It goes up only after a non-empty page arrives.
     * After two such pages it is 3, so the next request sends index=3.
     */
    private int mStartPageNo = 1;
    /**
     * True while a request is in flight. loadNewsChairs ignores calls while it is set, and every
     * response or error path clears it.
     */
    private boolean ismloadingChairs = false;
    /**
     * When true, the next non-empty response clears the list before adding, so a refresh replaces
     * the rows instead of adding to them. The flag is then reset. An empty response leaves it set.
     */
    private boolean ismDownUpdate = false;

    private SimpleDateFormat sdf;
    private Handler mloadHandler;

    /**
     * Request code for AllLectureAcitivity.
     */
    private static final int CODE_ACTIVITY_RESULT = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_learning);

        //查询类型
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            // A missing "liveFlag" gives 0, which takes the self-learning branch everywhere.
            mQueryType = bundle.getInt("liveFlag");
        }

        initView();
        setListener();
        setData();
    }

    private void initView() {
        mReturnBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mReturnBtn.setVisibility(View.VISIBLE);
        mReturnLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnLl.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        if (mQueryType == 1) {
             mTitle.setText(R.string.my_attention_lecture);
        } else {
             mTitle.setText(R.string.my_attention_self_learning);
        }

        mRightBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(R.string.attention_more);
        mRightBtn.setTextColor(getResources().getColor(R.color.app_default_green));
        mRightBtn.setOnClickListener(this);
        mLiveOrLearningLv = (XListView) findViewById(R.id.lv_live_learning);

        mNewsChairsList = new ArrayList<>();
        mChairsAdapter = new MyListViewAdapter<>(this, mNewsChairsList);
        mLiveOrLearningLv.setAdapter(mChairsAdapter);

        mLiveOrLearningLv.setPullLoadEnable(true);
        mLiveOrLearningLv.setXListViewListener(this);

        mloadHandler = new Handler();

        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    /**
     * Shows the stored refresh time for this list type, if one exists. Either way it then starts
     * the first page load.
     */
    private void setData() {

        String liveTime;
        if (mQueryType == 1) {
            liveTime = SPUtils.get("live_update_time", "");
        } else {
            liveTime = SPUtils.get("learning_update_time", "");
        }
        if (liveTime == null || liveTime.isEmpty()) {
            loadNewsChairs();
            return;
        }
        mLiveOrLearningLv.setRefreshTime(liveTime);
        loadNewsChairs();
    }

    private void loadNewsChairs() {

        if (ismloadingChairs) {
            return;
        }
        ismloadingChairs = true;

        Map<String, String> params = new HashMap<>();
        params.put("index", String.valueOf(mStartPageNo));
        // The page size comes from HomeFragment.PAGE_SIZE, so this list pages the same way as
        // HomeFragment.
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        params.put("access_token", mAccessToken);
        params.put("liveFlag", String.valueOf(mQueryType));

        StringJsonObjectRequest<NewChairs> stringJsonObjectRequest = new StringJsonObjectRequest<>(MyApplication.
                getInstance().getConfig().SORT_COLLECT_LECTURE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(LiveOrLearningActivity.this);
                ismloadingChairs = false;
            }
        }, new StringJsonObjectRequest.Listener<NewChairs>() {
            @Override
            public void onResponse(ObjectResult<NewChairs> response) {
                // A null response counts as a failure. It shows the error toast and releases the
                // loading guard.
                if (response == null) {
                    ToastUtil.showErrorData(LiveOrLearningActivity.this);
                    ismloadingChairs = false;
                    return;
                }
                boolean isNormal = Result.defaultParser(LiveOrLearningActivity.this, response, true);
                NewChairs newChairs = response.getData();
                // A page is accepted only if parsing succeeded and the lecture list is non-empty.
                // Anything else, including a parse failure, sets the footer to "no more data" and
                // keeps the page number.
                if (isNormal && newChairs != null && newChairs.getLectureList() != null &&
                        newChairs.getLectureList().size() > 0) {
                    if (ismDownUpdate) {
                        mNewsChairsList.clear();
                        ismDownUpdate = false;
                    }
                    mNewsChairsList.addAll(newChairs.getLectureList());
                    mLiveOrLearningLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    mStartPageNo++;
                } else {
                    mLiveOrLearningLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                }

                mChairsAdapter.notifyDataSetChanged();
                ismloadingChairs = false;
            }
        }, NewChairs.class, params);

        addDefaultRequest(stringJsonObjectRequest);
    }

    private void setListener() {

        mLiveOrLearningLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Position 0 is not a data row here. Data item i sits at position i + 1, so
                // position 3 maps to mNewsChairsList.get(2).
                if (position == 0) {
                    return;
                }
                NewChairs.LectureListEntity item = mNewsChairsList.get(position - 1);
                // State 1 opens the self-learning screen. For other states, the owner's id is
                // compared with the logged-in user's id as strings: the owner goes to the lecturer
                // room, and everyone else goes to the viewer room with start time and state.
                if (item.getState() == 1) {
                    Intent intent = new Intent(LiveOrLearningActivity.this, SelfLearningActivity.class);
                    intent.putExtra("lectureId", String.valueOf(item.getId()));
                    intent.putExtra("liveId", String.valueOf(item.getLiveId()));
                    intent.putExtra("lectureTitle", item.getName());
                    intent.putExtra("lectureDesc", item.getDescription());
                    intent.putExtra("lectureCoverUrl", item.getCoverurl());
                    startActivity(intent);
                } else {
                    if (String.valueOf(item.getUserId()).
                            equals(mLoginUser.getUserId())) {
                        Intent intent = new Intent(LiveOrLearningActivity.this, LecturerLiveRoomActivity.class);
                        intent.putExtra("lectureId", String.valueOf(item.getId()));
                        intent.putExtra("liveId", String.valueOf(item.getLiveId()));
                        intent.putExtra("lectureDesc", item.getDescription());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(LiveOrLearningActivity.this, LiveRoomActivity.class);
                        intent.putExtra("lectureId", String.valueOf(item.getId()));
                        intent.putExtra("liveId", String.valueOf(item.getLiveId()));
                        intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(item.getStarttime()));
                        intent.putExtra("lectureTitle", item.getName());
                        intent.putExtra("lectureDesc", item.getDescription());
                        intent.putExtra("lectureCoverUrl", item.getCoverurl());
                        intent.putExtra("state", item.getState());
                        startActivity(intent);
                    }
                }
            }
        });
    }


    /**
     * Used after returning from the "more" screen. It empties the list and redraws at once, then
     * reloads page 1 with ismDownUpdate set.
     */
    public void refreshData() {
        mLiveOrLearningLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
        ismDownUpdate = true;
        mStartPageNo = 1;
        mNewsChairsList.clear();
        mChairsAdapter.notifyDataSetChanged();
        loadNewsChairs();
    }

    /**
     * Stops both list indicators and shows the time stored by the previous refresh, or the current
     * time if none is stored. It then stores the current time under "live_update_time" or
     * "learning_update_time", depending on mQueryType.
     */
    private void onLoad() {
        mLiveOrLearningLv.stopRefresh();
        mLiveOrLearningLv.stopLoadMore();

        String liveTime;
        if (mQueryType == 1) {
            liveTime = SPUtils.get("live_update_time", "");
        } else {
            liveTime = SPUtils.get("learning_update_time", "");
        }
        if (liveTime != null && !liveTime.isEmpty()) {
            mLiveOrLearningLv.setRefreshTime(liveTime);
        } else {
            mLiveOrLearningLv.setRefreshTime(sdf.format(new Date()));
        }

        if (mQueryType == 1) {
            SPUtils.put("live_update_time", sdf.format(new Date()));
        } else {
            SPUtils.put("learning_update_time", sdf.format(new Date()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed refresh or load-more runnables, including a refresh that keeps
        // reposting itself.
        mloadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ismloadingChairs) {
                    mloadHandler.postDelayed(this, 1000);
                    return;
                }
                mLiveOrLearningLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                ismDownUpdate = true;
                loadNewsChairs();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNewsChairs();
                onLoad();
            }
        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        Bundle bundle;
        switch (requestCode) {
            case CODE_ACTIVITY_RESULT:
                bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // A missing "isAttentionInto" extra reads as false, so no reload happens.
                boolean isAttentionInto = bundle.getBoolean("isAttentionInto");
                if (isAttentionInto) {
                    refreshData();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.btn_actionbar_right:
                intent = new Intent(LiveOrLearningActivity.this, AllLectureAcitivity.class);
                intent.putExtra("isAttentionInto", true);
                // Maps the list type to the other screen's filter: 1 for followed lectures, 2
                // otherwise.
                if (mQueryType == 1) {
                    intent.putExtra("filterType", 1);
                } else {
                    intent.putExtra("filterType", 2);
                }
                startActivityForResult(intent, CODE_ACTIVITY_RESULT);
                break;
            default:
                break;
        }
    }
}
