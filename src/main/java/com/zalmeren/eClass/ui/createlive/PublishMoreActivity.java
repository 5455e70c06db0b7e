/*
 * Lets the user pick learning circles to publish to, from a list fetched from the server, with a
 * letter sidebar for jumping and an in-memory name search, and returns the choice to the caller.
 * onCreate reads the already selected circles ("circleList") and circle ids ("requestCircleList"),
 * then loadLearningCircles fetches every circle and marks those whose id is already selected.
 * Selection lives as isClick flags on the LearningCircle objects, which mCircleList and
 * mSearchCircles share, and no path here clears a flag once the user sets it. Tapping a row goes
 * to onSurePublish, which marks it at once or, when its id is in mRequestCircleList, asks through
 * PointDialog first and drops that id on OK. The finish button merges the flags into
 * mCircleSelectedList before returning, while back and the left button return that list as it
 * stands; all exits use result code 2.
 */
package com.zalmeren.eClass.ui.createlive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.PublishLiveAdapter;
import com.zalmeren.eClass.bean.LearningCircle;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.sortlist.SideBar;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.ClearEditText;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishMoreActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener, PublishLiveAdapter.OnPublishClickListener {

    private TextView mTitleTv;
    private Button mRightBtn;

    private XListView mMoreCirclesXLV;
    private PublishLiveAdapter<LearningCircle> mCircleAdpter;
    private List<LearningCircle> mCircleList;
    /**
     * Index into mRequestCircleList of the id that opened the dialog, or -1 when no confirmation
     * is pending; cancel and OK both reset it.
     */
    private int mPosition = -1;
    private TextView mTextDialog;
    /**
     * Row icon from the latest onSurePublish, repainted by the dialog's OK, which also reads its
     * tag as the row position.
     */
    private ImageView mCircleSelectIv;
    /**
     * True while the search overlay is shown; it decides whether a tapped position indexes
     * mSearchCircles or mCircleList.
     */
    private boolean isSearch;

    private SimpleDateFormat sdf;
    private ListView mSearchLv;
    private PublishLiveAdapter<LearningCircle> mSearchCirclesAdapter;

    private ClearEditText mClearET;
    private TextView mSearchTv;
    private List<LearningCircle> mCircleSelectedList;//已发布的学习圈
    private FrameLayout mSearchFl;
    private InputMethodManager mInputManager;
    private List<LearningCircle> mSearchCircles;
    private PointDialog mPointDialog;
    /**
     * May be null when the caller passed no extra; the dialog's OK only removes from it after
     * onSurePublish found a match, so it is non-null there.
     */
    private ArrayList<Integer> mRequestCircleList;//已发布的申请的学习圈
    private SideBar mSideBar;

    /**
     * Used as the result code for every exit.
     */
    private final int REQUEST_PUBLISH_MORE = 2;

    private int mLectureId;

    private final int DEFAULT_ROWS = 10;

    /**
     * Sent as the "index" request parameter and reset to 1 on each refresh.
     */
    private int mStartPage = 1;

    /**
     * Runs the delayed refresh; its pending callbacks are dropped in onDestroy.
     */
    private Handler mloadHandler = new Handler();
    /**
     * Guards against a second load while a request is in flight; cleared both on error and after
     * the response.
     */
    private boolean ismDownUpdate = false;

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText("发布到");
        mRightBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(getString(R.string.finish_select));
        mRightBtn.setTextColor(getResources().getColor(R.color.green_color_2b));

        mMoreCirclesXLV = (XListView) findViewById(R.id.xlv_publish_more_circles);
        mCircleList = new ArrayList<>();

        mCircleAdpter = new PublishLiveAdapter<LearningCircle>(mContext, mCircleList, 2);
        mMoreCirclesXLV.setAdapter(mCircleAdpter);
        mMoreCirclesXLV.setXListViewListener(this);
        mMoreCirclesXLV.setPullRefreshEnable(true);
        mMoreCirclesXLV.setPullLoadEnable(false);

        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Returning true consumes touches on the search overlay so they never reach the list
        // beneath it.
        findViewById(R.id.fl_search).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mSideBar = (SideBar) findViewById(R.id.sidebar);
        mTextDialog = (TextView) findViewById(R.id.text_dialog);
        mSideBar.setTextView(mTextDialog);
        mSideBar.setDefaultColor(getResources().getString(R.string.sideBar_color));
        mSideBar.setTextSize(DisplayUtil.dip2px(mContext, 9));
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                // The section lookup gives -1 when no circle has that letter; otherwise the list
                // is scrolled to the adapter position plus one, e.g. adapter row 0 selects list
                // row 1.
                int position = mCircleAdpter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mMoreCirclesXLV.setSelection(position + 1);
                }
            }
        });

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mCircleAdpter.setOnPublishClickListener(this);

        mPointDialog = new PointDialog(this);
        mPointDialog.setContent(getString(R.string.delete_one_publish));
        mPointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {
                // Cancelling leaves the circle unmarked and its id still in mRequestCircleList.
                mPosition = -1;
            }

            @Override
            public void onOkClick() {
                // The tapped icon's tag holds the row's position in the list it was tapped in (search
                // results share the circle objects of mCircleList).
                int position = (int) mCircleSelectIv.getTag();
                (isSearch ? mSearchCircles : mCircleList).get(position).setisClick(true);
                mCircleSelectIv.setBackgroundResource(R.drawable.one_circle_selected);
                // ArrayList<Integer>.remove(int) removes by index, not by value: with ids [7, 12]
                // and a match on 12, mPosition is 1 and the list becomes [7].
                if (mPosition != -1) {
                    mRequestCircleList.remove(mPosition);
                    mPosition = -1;
                }
            }
        });

        mClearET = (ClearEditText) findViewById(R.id.et_search);
        mSearchTv = (TextView) findViewById(R.id.tv_search);
        mSearchTv.setOnClickListener(this);
        mSearchFl = (FrameLayout) findViewById(R.id.fl_search);
        mSearchLv = (ListView) findViewById(R.id.lv_search_circles);
        mInputManager = (InputMethodManager) mClearET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mSearchCircles = new ArrayList<>();
        mSearchCirclesAdapter = new PublishLiveAdapter<>(mContext, mSearchCircles, 1);
        mSearchCirclesAdapter.setOnPublishClickListener(this);
        mSearchLv.setAdapter(mSearchCirclesAdapter);
    }

    private void loadLearningCircles() {
        // A pull refresh during an unfinished load is ignored.
        if (ismDownUpdate) {
            return;
        }
        ismDownUpdate = true;
        // Before replacing the list, each loaded circle's entry in mCircleSelectedList is dropped
        // and re-added only if its flag is set, so marks made since the last load survive the
        // reload. On the first load the list is empty and this step is skipped.
        if (mCircleList.size() > 0) {
            for (int i = 0; i < mCircleList.size(); i++) {
                for (int j = 0; j < mCircleSelectedList.size(); j++) {
                    if (mCircleSelectedList.get(j).getCircleId() == mCircleList.get(i).getCircleId()) {
                        mCircleSelectedList.remove(j);
                    }
                }
                if (mCircleList.get(i).getIsClick()) {
                    mCircleSelectedList.add(mCircleList.get(i));
                }
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("index", String.valueOf(mStartPage));
        map.put("rows", String.valueOf(-1));
        map.put("my", "0");
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig
                        ().LEARNING_CIRCLE_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ismDownUpdate = false;
                    }
                },
                new StringJsonArrayRequest.Listener<LearningCircle>() {
                    @Override
                    public void onResponse(ArrayResult<LearningCircle> response) {
                        if (Result.defaultParser(mContext, response, true) && response.getData() != null) {
                            List<LearningCircle> circleList = response.getData();
                            // An empty result leaves the current list and sidebar untouched.
                            if (circleList.size() > 0) {
                                // The sidebar letters are cleared first so they reflect only the
                                // circles about to be added.
                                mSideBar.clearExist();
                                mCircleList.clear();
                                for (int i = 0; i < circleList.size(); i++) {
                                    LearningCircle bean = circleList.get(i);
                                    setSortCondition(bean);
                                    // A bean is marked when its id is in mCircleSelectedList; each
                                    // non-matching entry checked first sets it false, and with an
                                    // empty selection the loop never runs, so the flag stays as it
                                    // arrived.
                                    for (int j = 0; j < mCircleSelectedList.size(); j++) {
                                        if (mCircleSelectedList.get(j).getCircleId() == bean.getCircleId()) {
                                            bean.setisClick(true);
                                            break;
                                        }
                                        bean.setisClick(false);
                                    }
                                    mCircleList.add(bean);
                                }
                                mCircleAdpter.notifyDataSetChanged();
                            }
                        } else {
                            // Shown only when parsing fails or data is null; a present but empty
                            // list shows nothing.
                            ToastUtil.showToast(mContext, "无更多学习圈！");
                        }
                        // Reset in both branches so the next refresh can run.
                        ismDownUpdate = false;
                    }
                }, LearningCircle.class, map));

    }

    /**
     * Searches mCircleList in memory with a case-sensitive substring match, sending no request.
     * Results are the same objects, so a flag set in one list shows in the other.
     */
    private void loadSearchCircles(String keyword) {
        mSearchCircles.clear();
        for (int i = 0; i < mCircleList.size(); i++) {
            if (mCircleList.get(i).getName().contains(keyword)) {
                mSearchCircles.add(mCircleList.get(i));
            }
        }
        mSearchCirclesAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the previously stored refresh time, or now if none is stored, then stores now, so the
     * label always shows the refresh before the current one.
     */
    private void onLoad() {
        mMoreCirclesXLV.stopRefresh();
        mMoreCirclesXLV.stopLoadMore();

        String lastRefreshTime;
        lastRefreshTime = SPUtils.get("all_lecture_update_time", "");
        if (lastRefreshTime != null && !lastRefreshTime.isEmpty()) {
            mMoreCirclesXLV.setRefreshTime(lastRefreshTime);
        } else {
            mMoreCirclesXLV.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("all_lecture_update_time", sdf.format(new Date()));
    }

    /**
     * Only displays the stored time and writes nothing.
     */
    private void setFreshTime() {
        String lastRefreshTime;
        lastRefreshTime = SPUtils.get("all_lecture_update_time", "");
        if (lastRefreshTime != null && !lastRefreshTime.isEmpty()) {
            mMoreCirclesXLV.setRefreshTime(lastRefreshTime);
        }
    }

    private void setListener() {
        //搜索
        mClearET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clearing the field, or leaving only spaces, closes the search just like the
                // cancel tap.
                if (mClearET.getText().toString().trim().length() == 0) {
                    isSearch = false;
                    mSearchTv.setText(R.string.search);
                    mSearchCircles.clear();
                    mSearchCirclesAdapter.notifyDataSetChanged();
                    mSearchFl.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Registers the circle's pinyin with the sidebar so its letter becomes selectable.
     */
    private final void setSortCondition(LearningCircle bean) {
        mSideBar.addExist(bean.getPinyin());
    }

    /**
     * Walks the selected list backwards so removals don't shift unvisited entries; e.g. with two
     * entries for id 5, index 1 then 0 are both removed before a flagged circle 5 is added once.
     */
    private void sureReturn() {
        for (int i = 0; i < mCircleList.size(); i++) {
            for (int j = mCircleSelectedList.size() - 1; j >= 0; j--) {
                if (mCircleSelectedList.get(j).getCircleId() == mCircleList.get(i).getCircleId()) {
                    mCircleSelectedList.remove(j);
                }
            }
            if (mCircleList.get(i).getIsClick()) {
                mCircleSelectedList.add(mCircleList.get(i));
            }
        }

        Intent intent = new Intent();
        intent.putExtra("circleList", (Serializable) mCircleSelectedList);
        if (null != mRequestCircleList && mRequestCircleList.size() > 0) {
            intent.putExtra("applyCircleList", mRequestCircleList);
        }
        setResult(REQUEST_PUBLISH_MORE, intent);
        finish();
    }

    /**
     * Returns mCircleSelectedList without merging the current flags, unlike the finish button.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("circleList", (Serializable) mCircleSelectedList);
        if (null != mRequestCircleList && mRequestCircleList.size() > 0) {
            intent.putExtra("applyCircleList", mRequestCircleList);
        }
        setResult(REQUEST_PUBLISH_MORE, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same return as back: taps since the last load or merge are not merged in.
            case R.id.lv_img_btn_left:
                Intent intent = new Intent();
                intent.putExtra("circleList", (Serializable) mCircleSelectedList);
                if (null != mRequestCircleList && mRequestCircleList.size() > 0) {
                    intent.putExtra("applyCircleList", mRequestCircleList);
                }
                setResult(REQUEST_PUBLISH_MORE, intent);
                finish();
                break;
            case R.id.btn_actionbar_right:
                sureReturn();
                break;
            case R.id.tv_search:
                // A second tap on the search label cancels the search and hides the overlay.
                if (isSearch) {
                    isSearch = false;
                    mSearchTv.setText(R.string.search);
                    mSearchCircles.clear();
                    mSearchFl.setVisibility(View.GONE);
                } else {
                    // An empty or space-only keyword only shows a toast and keeps the overlay
                    // closed.
                    String keyword = mClearET.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        isSearch = true;
                        mSearchTv.setText(R.string.cancel);
                        mSearchFl.setVisibility(View.VISIBLE);
                        loadSearchCircles(keyword);
                    } else {
                        ToastUtil.showToast(mContext, "请输入搜索内容！");
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_more);

        // The caller must pass this list: loadLearningCircles and sureReturn iterate it without a
        // null check.
        mCircleSelectedList = (List<LearningCircle>) getIntent().getSerializableExtra("circleList");
        mLectureId = getIntent().getIntExtra("lectureId", 0);
        mRequestCircleList = getIntent().getIntegerArrayListExtra("requestCircleList");

        initView();
        setListener();

        // Starts the first fetch; setFreshTime then shows the stored time without overwriting it.
        loadLearningCircles();

        setFreshTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending delayed refresh from running after the activity is gone.
        mloadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRefresh() {
        // After a one-second delay the load is started and onLoad runs at once, so the refresh
        // spinner stops before the response arrives.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mStartPage = 1;
                loadLearningCircles();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onSurePublish(int position, ImageView mCircleSelectIv) {
        if (isSearch) {//搜索
            this.mCircleSelectIv = mCircleSelectIv;
            if (null != mRequestCircleList && mRequestCircleList.size() > 0) {//已发布
                for (int i = 0; i < mRequestCircleList.size(); i++) {
                    if (mRequestCircleList.get(i) == mSearchCircles.get(position).getCircleId()) {//已发布是否包含该学习圈
                        mPosition = i;
                        mPointDialog.showDialog();
                        break;
                    }
                }
            }
            if (!mPointDialog.getDialogIsShow()) {
                mSearchCircles.get(position).setisClick(true);
                mCircleSelectIv.setBackgroundResource(R.drawable.one_circle_selected);
                // Maps the search row back to mCircleList by id, marks it there, scrolls the main
                // list to it and closes the search.
                int truePosition = -1;
                for (int i = 0; i < mCircleList.size(); i++) {
                    if (mSearchCircles.get(position).getCircleId() == mCircleList.get(i).getCircleId()) {
                        truePosition = i;
                        break;
                    }
                }
                mCircleList.get(truePosition).setisClick(true);
                mCircleAdpter.notifyDataSetChanged();
                mMoreCirclesXLV.setSelection(truePosition);
                isSearch = false;
                mSearchTv.setText(R.string.search);
                mSearchFl.setVisibility(View.GONE);
            }
        } else {//全部学习圈
            this.mCircleSelectIv = mCircleSelectIv;
            if (null != mRequestCircleList && mRequestCircleList.size() > 0) {//已发布
                for (int i = 0; i < mRequestCircleList.size(); i++) {
                    if (mRequestCircleList.get(i) == mCircleList.get(position).getCircleId()) {//已发布是否包含该学习圈
                        mPosition = i;
                        mPointDialog.showDialog();
                        break;
                    }
                }
            }
            // Marking in the main list needs no mapping, because position already indexes
            // mCircleList.
            if (!mPointDialog.getDialogIsShow()) {
                mCircleList.get(position).setisClick(true);
                mCircleSelectIv.setBackgroundResource(R.drawable.one_circle_selected);
            }
        }
    }
}
