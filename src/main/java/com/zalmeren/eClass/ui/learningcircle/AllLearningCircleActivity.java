/*
 * Shows a paged list of top-level learning circles and lets the user expand each one into second-
 * and third-level circles that are fetched on demand. loadFirstCircles fills mCircleList page by
 * page. mNodeHas maps each top-level position to the flat list of its expanded children, with
 * third-level entries placed right after their second-level parent. All three loaders share the
 * one mIsLoading flag, so only one request runs at a time and a call made during a load returns at
 * once. The adapter calls back through onSpread and onItemClicked, and the list calls onRefresh
 * and onLoadMore, which reload after a one-second delay.
 */
package com.zalmeren.eClass.ui.learningcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CircleSpreadAdapter;
import com.zalmeren.eClass.bean.LearningCircle;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.createcircle.CreateCircleActivity;
import com.zalmeren.eClass.ui.home.ChairSearchActivity;
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AllLearningCircleActivity extends BaseActivity implements View.OnClickListener,
        CircleSpreadAdapter.CircleParentAdapterListener, XListView.IXListViewListener {

    /**
     * Built over the mCircleList object itself, so edits to that list appear after
     * notifyDataSetChanged.
     */
    private CircleSpreadAdapter<LearningCircle> mNewCircleAdapter;
    private TextView mActionbarTitleTV;
    private LinearLayout mActionRightFind;
    private ImageView mFindCircleIV;
    private XListView mCirclesXLV;
    /**
     * mCircleList holds the top-level circles in server order; mChildCircleList is set in each
     * child response to the list being edited for one parent.
     */
    private List<LearningCircle> mCircleList, mChildCircleList;
    /**
     * Keyed by index in mCircleList; each value is the flat child list shown under that circle.
     * The loaders pad it with empty lists, so every index below mCircleList.size() has an entry
     * before get(position) is used.
     */
    private HashMap<Integer, List<LearningCircle>> mNodeHas;
    private SimpleDateFormat sdf;
    private Handler mloadHandler;
    /**
     * mIsLoading guards every request; mIsRemoved is used only by the collapse loop in onSpread,
     * to record that a run of level-3 entries has started being removed.
     */
    private boolean mIsLoading = false, mIsRemoved = false;
    /**
     * Next page index sent to the server: it starts at 1, goes up by one after each non-empty
     * top-level page, and is reset to 1 on refresh.
     */
    private int mStartPageNo = 1;//分页


    private void initView() {
        mActionbarTitleTV = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTV.setText(getString(R.string.all_learning_circle));
        mActionRightFind = (LinearLayout) findViewById(R.id.ll_actionbar_find_circle);
        mActionRightFind.setOnClickListener(this);
        mActionRightFind.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_add_circle).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_add_circle).setOnClickListener(this);
        findViewById(R.id.lv_img_share_right).setVisibility(View.GONE);


        mFindCircleIV = (ImageView) findViewById(R.id.iv_actionbar_find_circle);

        mCirclesXLV = (XListView) findViewById(R.id.xlv_first_circles);
        mCircleList = new ArrayList<LearningCircle>();
        mNewCircleAdapter = new CircleSpreadAdapter<LearningCircle>(mContext, mCircleList);
        mNewCircleAdapter.setCircleParentListener(this);
        mCirclesXLV.setAdapter(mNewCircleAdapter);
        // Turning on pull-to-load is what makes the list call onLoadMore.
        mCirclesXLV.setPullLoadEnable(true);
        mCirclesXLV.setXListViewListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mloadHandler = new Handler();

        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        mNodeHas = new HashMap<Integer, List<LearningCircle>>();

        // Restores the time saved by updateRefreshTime, so the header shows it from the first
        // display.
        String updateTime = SPUtils.get("my_circle_list_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mCirclesXLV.setRefreshTime(updateTime);
        }
    }

    /**
     * 加载课程一级列表数据
     */
    private void loadFirstCircles() {
        // A second call while a request is in flight does nothing.
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        // Gives every top-level index a child list before any response arrives; e.g. with 25
        // circles and 20 entries, it adds empty lists for keys 20 to 24.
        if (mNodeHas.size() < mCircleList.size()) {
            int size = mNodeHas.size();
            while (size < mCircleList.size()) {
                List<LearningCircle> circleList = new ArrayList<>();
                mNodeHas.put(size, circleList);
                size++;
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // index is the page number and rows is the page size.
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));

        StringJsonArrayRequest.Listener<LearningCircle> listener = new StringJsonArrayRequest.Listener<LearningCircle>() {
            @Override
            public void onResponse(ArrayResult<LearningCircle> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                // An empty first page, from the first load or a pull-down refresh, clears both
                // structures and shows the no-more-data footer. This check runs before success is
                // tested, so a failed first page with no data also empties the list.
                if (mStartPageNo == 1 && (result.getData() == null || result.getData().size() == 0)) {//首次加载或下拉刷新
                    mCircleList.clear();
                    mNodeHas.clear();
                    mNewCircleAdapter.notifyDataSetChanged();
                    mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mCirclesXLV.showFooterHint();
                    mIsLoading = false;
                    return;
                }
                if (success && result.getData() != null) {
                    List<LearningCircle> circles = result.getData();
                    if (circles.size() > 0) {
                        // Page 1 replaces rather than appends, so a refresh does not duplicate
                        // circles.
                        if (mStartPageNo == 1) {
                            mCircleList.clear();
                            mNodeHas.clear();
                        }
                        // New circles get empty child lists keyed from the old size upward; e.g.
                        // an old size of 20 plus 20 new circles adds keys 20 to 39. The loop stops
                        // early once mNodeHas has as many entries as mCircleList.
                        int size = mCircleList.size();
                        mCircleList.addAll(circles);
                        while (size < mCircleList.size()) {
                            if (mNodeHas.size() != mCircleList.size()) {
                                List<LearningCircle> circleList = new ArrayList<>();
                                mNodeHas.put(size, circleList);
                                ++size;
                            } else {
                                break;
                            }
                        }
                        // The page number advances only when the page held circles.
                        ++mStartPageNo;
                    }

                    // A page of exactly PAGE_SIZE items means more may follow; any shorter page
                    // shows the no-more-data footer.
                    if (circles.size() == HomeFragment.PAGE_SIZE) {
                        mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mCirclesXLV.showFooterHint();
                    } else {
                        mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mCirclesXLV.showFooterHint();
                    }
                    mNewCircleAdapter.notifyDataSetChanged();
                } else {
                    mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mCirclesXLV.showFooterHint();
                }

                mIsLoading = false;
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only the flag is cleared, so the list and footer stay as they
                // were.
                mIsLoading = false;
            }
        };
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().ALL_LEARNINGCIRCLE_LIST, errorListener, listener, LearningCircle.class, params));
    }

    /**
     * Fetches the direct children of the top-level circle at position, sending that circle's id as
     * parentId, and replaces that position's child list with them, marked as level 2.
     */
    private void loadSecondCircles(final int position) {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;

        if (mNodeHas.size() < mCircleList.size()) {
            int size = mNodeHas.size();
            while (size < mCircleList.size()) {
                List<LearningCircle> circleList = new ArrayList<>();
                mNodeHas.put(size, circleList);
                size++;
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(-1));
        params.put("parentId", String.valueOf(mCircleList.get(position).getCircleId()));

        StringJsonArrayRequest.Listener<LearningCircle> listener = new StringJsonArrayRequest.Listener<LearningCircle>() {
            @Override
            public void onResponse(ArrayResult<LearningCircle> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                // Works on the list object already stored in mNodeHas, so the clears below act on
                // the same list.
                mChildCircleList = mNodeHas.get(position);
                // When the page number is 1 and no children come back, the parent's child list is
                // emptied, the footer is set to no more data, and the method returns early.
                if (mStartPageNo == 1 && (result.getData() == null || result.getData().size() == 0)) {
                    mChildCircleList.clear();
                    mNodeHas.get(position).clear();
                    mNewCircleAdapter.notifyDataSetChanged();
                    mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mCirclesXLV.showFooterHint();
                    mIsLoading = false;
                    return;
                }
                if (success && result.getData() != null) {
                    if (result.getData().size() > 0) {
                        // Clearing before adding means expanding the same circle again does not
                        // duplicate children, and any third-level entries inserted earlier are
                        // dropped.
                        mChildCircleList.clear();
                        mChildCircleList.addAll(result.getData());
                        for (int i = 0; i < mChildCircleList.size(); i++) {
                            mChildCircleList.get(i).setLevel(2);// 设置层次数为2
                        }
                        mNodeHas.put(position, mChildCircleList);
                    }
                    // The list is passed to the adapter even when the response held no children.
                    mNewCircleAdapter.setmChildCircles(position, mChildCircleList);
                    mNewCircleAdapter.notifyDataSetChanged();
                }
                // Parent rows are made clickable again once the response is handled; the error
                // path does the same.
                mNewCircleAdapter.setmIsParentClickAble(true);
                mIsLoading = false;
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mNewCircleAdapter.setmIsParentClickAble(true);
                mIsLoading = false;
            }
        };

        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().ALL_LEARNINGCIRCLE_LIST, errorListener, listener, LearningCircle.class, params));
    }

    /**
     * Fetches the children of the second-level entry at childPostion under the top-level circle at
     * parentPosition. It inserts them, marked as level 3, directly after that entry in the same
     * flat child list.
     */
    private void loadThirdCircles(final int parentPosition, final int childPostion) {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        if (mNodeHas.size() < mCircleList.size()) {
            int size = mNodeHas.size();
            while (size < mCircleList.size()) {
                List<LearningCircle> circleList = new ArrayList<>();
                mNodeHas.put(size, circleList);
                size++;
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(-1));
        // The parentId is the id of the second-level entry, not of the top-level circle.
        params.put("parentId", String.valueOf(mNodeHas.get(parentPosition).get(childPostion).getCircleId()));

        StringJsonArrayRequest.Listener<LearningCircle> listener = new StringJsonArrayRequest.Listener<LearningCircle>() {
            @Override
            public void onResponse(ArrayResult<LearningCircle> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                mChildCircleList = mNodeHas.get(parentPosition);
                // An empty result with page number 1 clears the whole child list of the top-level
                // circle, not just the expanded entry.
                if (mStartPageNo == 1 && (result.getData() == null || result.getData().size() == 0)) {
                    mChildCircleList.clear();
                    mNodeHas.get(parentPosition).clear();
                    mNewCircleAdapter.notifyDataSetChanged();
                    mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mCirclesXLV.showFooterHint();
                    mIsLoading = false;
                    return;
                }
                if (success && result.getData() != null) {
                    if (result.getData().size() > 0) {
                        for (int i = 0; i < result.getData().size(); i++) {
                            result.getData().get(i).setLevel(3);// 设置层次数为3
                            // Inserting at childPostion + i + 1 keeps server order. E.g. a level-2
                            // entry at index 2 with three children puts them at 3, 4 and 5, and
                            // the entries that were after it move down by three.
                            mChildCircleList.add(childPostion + i + 1, result.getData().get(i));
                        }
                        mNodeHas.put(parentPosition, mChildCircleList);
                    }
                    mNewCircleAdapter.setmChildCircles(parentPosition, mChildCircleList);
                    mNewCircleAdapter.notifyDataSetChanged();
                }
                mNewCircleAdapter.setmIsParentClickAble(true);
                mIsLoading = false;
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mNewCircleAdapter.setmIsParentClickAble(true);
                mIsLoading = false;
            }
        };
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().ALL_LEARNINGCIRCLE_LIST, errorListener, listener, LearningCircle.class, params));
    }

    /**
     * 更新刷新时间
     */

    private void updateRefreshTime() {
        mCirclesXLV.stopRefresh();
        mCirclesXLV.stopLoadMore();
        String updateTime = SPUtils.get("my_circle_list_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mCirclesXLV.setRefreshTime(updateTime);
        } else {
            mCirclesXLV.setRefreshTime(sdf.format(new Date()));
        }
        SPUtils.put("my_circle_list_update_time", sdf.format(new Date()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_learning_cicles);
        initView();
        // Runs after initView because loadFirstCircles reads mNodeHas, mCircleList and the adapter
        // that initView creates.
        loadFirstCircles();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12 is the request code used by onItemClicked. A RESULT_OK reply with refreshFlag true
        // reloads the list from page 1.
        if (requestCode == 11 || requestCode == 12) {
            if (resultCode == RESULT_OK) {
                boolean refresh = data.getBooleanExtra("refreshFlag", false);
                if (refresh) {
                    // While a request is in flight, loadFirstCircles would return at once. So the
                    // work goes to onRefresh, whose runnable retries every second until mIsLoading
                    // clears.
                    if (mIsLoading) {
                        onRefresh();
                        return;
                    }
                    mStartPageNo = 1;
                    loadFirstCircles();
                    updateRefreshTime();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.ll_actionbar_find_circle:
                intent = new Intent(this, ChairSearchActivity.class);
                intent.putExtra("searchType", 2);
                startActivity(intent);
                break;

            case R.id.iv_add_circle:
                Intent circleIntent = new Intent(this, CreateCircleActivity.class);
                startActivity(circleIntent);
                break;
        }

    }

    @Override
    public void onSpread(int parentPosition, int childPosition, int level) {
        if (level == 1) {// 收缩
            List<LearningCircle> childNodes = mNodeHas.get(parentPosition);
            // With childPosition -1 the child list is cleared on the first pass. Otherwise the
            // loop walks from childPosition, removes consecutive entries deeper than level 2, and
            // stops at the first level-2 entry after at least one removal. E.g. [A2, B3, C3, D2]
            // with childPosition 0 keeps A2, removes B3 and C3, stops at D2, and leaves [A2, D2].
            for (int j = childPosition; j < childNodes.size(); j++) {
                if (childPosition == -1) {
                    childNodes.clear();
                } else {
                    if (childNodes.get(j).getLevel() > 2) {
                        mIsRemoved = true;
                        childNodes.remove(j);
                        // Stepping back stops the entry that slid into the removed slot from being
                        // skipped.
                        --j;// 删除后下标回退一位
                        // If the removal leaves j at the new last index, no entry follows and the
                        // loop ends without reaching the break, so the flag is reset here for the
                        // next collapse.
                        if (j == (childNodes.size() - 1)) {
                            mIsRemoved = false;
                        }
                    } else {
                        if (mIsRemoved) {
                            mIsRemoved = !mIsRemoved;
                            break;
                        }
                    }
                }
            }
            // Gives the trimmed list back to the adapter and makes parent rows clickable again.
            mNewCircleAdapter.setmChildCircles(parentPosition, childNodes);
            mNewCircleAdapter.notifyDataSetChanged();
            mNewCircleAdapter.setmIsParentClickAble(true);
        } else {// 展开
            if (childPosition == -1) {// 展开第二层
                loadSecondCircles(parentPosition);
            } else {// 展开第三层
                loadThirdCircles(parentPosition, childPosition);
            }
        }
    }

    @Override
    public void onRefresh() {
        // After one second, if a load is still running the runnable posts itself again every
        // second until it is not. It then resets the footer and reloads from page 1.
        mloadHandler.postDelayed(new Runnable() {//延迟执行
            @Override
            public void run() {
                if (mIsLoading) {
                    mloadHandler.postDelayed(this, 1000);
                    return;
                }
                mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                loadFirstCircles();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Loads the next page with the current mStartPageNo after one second. Unlike onRefresh it
        // does not retry, so if a load is running this call fetches nothing, though
        // updateRefreshTime still stops the footer animation.
        mloadHandler.postDelayed(new Runnable() {//延迟执行
            @Override
            public void run() {
                loadFirstCircles();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onItemClicked(int parentPosition, int childPosition) {
        LearningCircle circle = null;
        if (childPosition == -1) {// 一级课程
            circle = mCircleList.get(parentPosition);
        } else {// 其他级课程
            circle = mNodeHas.get(parentPosition).get(childPosition);
        }

        if (circle == null) {
            return;
        }
        Intent intent = new Intent(mContext, LearningCircleDetailActivity.class);
        intent.putExtra("circleId", circle.getCircleId());
        startActivityForResult(intent, 12);
    }

    @Override
    public void onDeleteCircle(int parentPosition, int childPosition) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending delayed runnables, including the retrying refresh runnable that would
        // otherwise keep posting itself after the activity is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }
}
