/*
 * Shows learning circles fetched with the current access token as an expandable three-level list,
 * split into a published and an unpublished tab whose value is sent as isPublish. Top-level
 * circles are paged into mCircleList through pull-to-refresh and load-more. For each top-level
 * position, mNodeHas keeps one flat list of the second- and third-level circles that have been
 * expanded. All three loaders share the mIsLoading flag and the mStartPageNo counter, so a new
 * request is dropped while another is in flight. Adapter callbacks drive expanding, collapsing,
 * opening, editing and deleting, and screens started for a result trigger a reload from page 1
 * when they return refreshFlag.
 */
package com.zalmeren.eClass.ui.createcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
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
import com.zalmeren.eClass.ui.home.HomeFragment;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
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
 * Acts as the listener for the adapter's expand, click and delete callbacks and for the
 * XListView's refresh and load-more gestures.
 */
public class MyAllCirclesActivity extends BaseActivity implements View.OnClickListener, CircleSpreadAdapter.CircleParentAdapterListener,
        XListView.IXListViewListener {
    private TextView mActionbarTitleTV;// 标题
    private Button mCeateBtn;// 创建按钮
    private Handler mloadHandler;// 加载更多用到的辅助手柄
    private SimpleDateFormat sdf;
    /**
     * Passed as the isPublish request parameter and to the adapter; 1 selects published circles, 0
     * unpublished ones.
     */
    public static final int TYPE_PUBLISH = 1;
    public static final int TYPE_NO_PUBLISH = 0;
    /**
     * Selected tab; it is changed only in setBackground, and it is read by the loaders and by
     * onItemClicked to choose the next screen.
     */
    private int mCurrentType = TYPE_PUBLISH;
    /**
     * Shared by the first-, second- and third-level loaders: each returns at once while it is
     * true, sets it before queuing a request, and clears it in each of its response and error
     * paths.
     */
    private boolean mIsLoading = false;// 标示是否正在获取数据
    /**
     * Next page to request for top-level circles; it starts at 1, is set back to 1 before refresh,
     * delete, tab and result reloads, and is advanced only when a page returns at least one
     * circle. The child loaders send the same value as their index.
     */
    private int mStartPageNo = 1;// 当前的页码
    private XListView mCirclesXLV;// 圈子列表对象
    private List<LearningCircle> mCircleList;// 圈子数据
    private TextView mPublishTv;// 发布
    private TextView mNoPublishTv;// 未发布
    private static final int REQUEST_CODE_CREATE_CIRCLE = 1001;
    private static final int REQUEST_CODE_EDIT_CIRCLE = 1002;
    private LinearLayout mPublishBarLl;
    /**
     * Key is a position in mCircleList; value is the flattened child list for that circle, with
     * level-2 entries and the level-3 entries inserted directly after the level-2 entry they
     * belong to.
     */
    private HashMap<Integer, List<LearningCircle>> mNodeHas;// 圈子数据的组织关系
    private CircleSpreadAdapter<LearningCircle> mNewCircleAdapter;
    /**
     * Aliases the list taken from mNodeHas in the last child response, so editing it also edits
     * the map's entry.
     */
    private List<LearningCircle> mChildCircleList;
    /**
     * Carries state between iterations of the collapse loop in onSpread only: set after removing a
     * level-3 entry so the next level-2 entry ends the collapse.
     */
    private boolean mIsRemoved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_learning_cicles);
        initView();
        // A page-1 request for the published tab, since mCurrentType and mStartPageNo start at
        // TYPE_PUBLISH and 1.
        loadFirstCircles(mCurrentType);// 刚进入界面默认加载已发布的圈子
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mActionbarTitleTV = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTV.setText(getString(R.string.manage_circle));

        mCeateBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mCeateBtn.setText("创建");
        mCeateBtn.setTextColor(getResources().getColor(R.color.app_default_green));
        mCeateBtn.setVisibility(View.VISIBLE);
        mCeateBtn.setOnClickListener(this);

        mPublishBarLl = (LinearLayout) findViewById(R.id.ll_publish_bar);
        mPublishBarLl.setVisibility(View.VISIBLE);

        mPublishTv = (TextView) findViewById(R.id.tv_publish);
        mPublishTv.setOnClickListener(this);

        mNoPublishTv = (TextView) findViewById(R.id.tv_no_publish);
        mNoPublishTv.setOnClickListener(this);

        mCirclesXLV = (XListView) findViewById(R.id.xlv_first_circles);
        mCircleList = new ArrayList<>();
        mNewCircleAdapter = new CircleSpreadAdapter<>(mContext, mCircleList);
        mNewCircleAdapter.setCircleParentListener(this);
        mCirclesXLV.setAdapter(mNewCircleAdapter);
        // Enables the footer's load-more gesture, which calls onLoadMore on this activity.
        mCirclesXLV.setPullLoadEnable(true);
        mCirclesXLV.setXListViewListener(this);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        mloadHandler = new Handler();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        mNodeHas = new HashMap<>();

        // Shows the last stored refresh time on the header before any data arrives; nothing is set
        // when no time was stored yet.
        String time = SPUtils.get("my_circle_list_update_time", "");
        if (time != null && !time.isEmpty()) {
            mCirclesXLV.setRefreshTime(time);
        }

    }

    /**
     * 加载第一级圈子
     */
    private void loadFirstCircles(final int type) {
        // 防止重复加载数据
        if (mIsLoading) {
            return;
        }
        // Raised before the request is queued so that a second call made before the response
        // arrives is ignored.
        mIsLoading = true;

        // Gives every top-level position a child list, so the expand callbacks can look up
        // mNodeHas by position without getting a null entry.
        if (mNodeHas.size() < mCircleList.size()) {
            for (int i = mNodeHas.size(); i < mCircleList.size(); i++) {
                List<LearningCircle> list = new ArrayList<LearningCircle>();
                mNodeHas.put(i, list);
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        // A response of exactly PAGE_SIZE rows is read below as a sign that more pages may exist.
        params.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        params.put("isPublish", String.valueOf(type));
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig()
                .ALL_LEARNINGCIRCLE_LIST, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
            }
        }, new StringJsonArrayRequest.Listener<LearningCircle>() {
            @Override
            public void onResponse(ArrayResult<LearningCircle> result) {
                // The parse result is kept, but the empty-first-page branch below runs whatever it
                // is.
                boolean ok = Result.defaultParser(mContext, result, true);
                // An empty first page means the tab has no circles: both lists are emptied and the
                // footer says there is no more data, even when the parse failed.
                if (mStartPageNo == 1) {
                    if (result.getData() == null || result.getData().size() == 0) {
                        mCircleList.clear();
                        mNodeHas.clear();
                        mNewCircleAdapter.notifyDataSetChanged();
                        mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mCirclesXLV.showFooterHint();
                        mIsLoading = false;
                        return;
                    }
                }
                if (ok && result.getData() != null) {
                    List<LearningCircle> circleList = result.getData();
                    if (circleList.size() > 0) {
                        // Page 1 replaces the list instead of appending, which is how refresh,
                        // delete and tab switches discard the old rows.
                        if (mStartPageNo == 1) {
                            mCircleList.clear();
                            mNodeHas.clear();
                        }
                        // Example: with 10 rows held and 5 new ones, prePosition is 10 and
                        // positions 10 to 14 each get an empty child list.
                        int prePosition = mCircleList.size();// 新增数据的起始位置
                        mCircleList.addAll(circleList);
                        for (int i = prePosition; i < mCircleList.size(); i++) {
                            if (mNodeHas.size() != mCircleList.size()) {
                                List<LearningCircle> list = new ArrayList<LearningCircle>();
                                mNodeHas.put(i, list);
                            }
                        }
                        // Advanced only for a non-empty page, so a load-more that returns nothing
                        // asks for the same page next time.
                        mStartPageNo++;
                    }
                    // A full page keeps the normal footer hint; a shorter one, for example 3 rows
                    // when PAGE_SIZE is larger, shows the no-more-data hint.
                    if (circleList.size() == HomeFragment.PAGE_SIZE) {
                        mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mCirclesXLV.showFooterHint();
                    } else {
                        mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mCirclesXLV.showFooterHint();
                    }
                    // Tells the adapter which tab the rows belong to before it redraws.
                    mNewCircleAdapter.setPublishType(mCurrentType);
                    mNewCircleAdapter.notifyDataSetChanged();
                } else {
                    mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mCirclesXLV.showFooterHint();
                }
                mIsLoading = false;
            }
        }, LearningCircle.class, params));
    }

    /**
     * 删除圈子
     *
     * @param circleId 圈子ID
     */
    private void deleteCircle(int circleId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("circleId", String.valueOf(circleId));
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig()
                .DELETE_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    ToastUtil.showToast(MyAllCirclesActivity.this, "学习圈删除成功！");
                    // Resetting to page 1 makes the reload replace the whole list, so the deleted
                    // circle disappears.
                    mStartPageNo = 1;
                    loadFirstCircles(mCurrentType);
                    // Runs right after the request is queued, not when it answers, so the pull
                    // indicators stop before new rows arrive.
                    updateRefreshTime();
                }
            }
        }, Integer.class, map));
    }


    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // The one-second delay runs the load later on the handler's thread; onDestroy removes it
        // if the screen closes first.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses the current mStartPageNo, which the previous non-empty page has already
                // advanced.
                loadFirstCircles(mCurrentType);
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Restores the normal footer hint in case the last page had shown no-more-data.
                mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                loadFirstCircles(mCurrentType);
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * 加载第二级圈子
     *
     * @param parentPosition 父级圈子的位置
     */
    private void loadSecondCircles(final int parentPosition) {
        // 防止重复加载数据
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        if (mNodeHas.size() < mCircleList.size()) {
            for (int i = mNodeHas.size(); i < mCircleList.size(); i++) {
                List<LearningCircle> list = new ArrayList<LearningCircle>();
                mNodeHas.put(i, list);
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        // rows -1 asks for all children of the parent in one response, with no paging below the
        // top level.
        params.put("rows", String.valueOf(-1));
        // mCircleList is an ArrayList, so a parentPosition past its end throws here before any
        // request is made.
        params.put("parentId", String.valueOf(mCircleList.get(parentPosition)
                .getCircleId()));
        params.put("type", String.valueOf(mCircleList.get(parentPosition).getType()));
        params.put("isPublish", String.valueOf(mCurrentType));
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig()
                .ALL_LEARNINGCIRCLE_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mNewCircleAdapter.setmIsParentClickAble(true);
                mIsLoading = false;
            }
        }, new StringJsonArrayRequest.Listener<LearningCircle>() {
            @Override
            public void onResponse(ArrayResult<LearningCircle> result) {
                boolean ok = Result.defaultParser(mContext, result, true);
                // This is the mNodeHas entry for the parent, filled in by the padding above for
                // any position below mCircleList's size.
                mChildCircleList = mNodeHas.get(parentPosition);
                if (mStartPageNo == 1) {
                    if (result.getData() == null || result.getData().size() == 0) {
                        mChildCircleList.clear();
                        mNodeHas.get(parentPosition).clear();
                        mNewCircleAdapter.notifyDataSetChanged();
                        mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mCirclesXLV.showFooterHint();
                        mIsLoading = false;
                        return;
                    }
                }

                if (ok && result.getData() != null) {
                    if (result.getData().size() > 0) {
                        // Replaces the parent's children, which also drops any level-3 entries
                        // left from an earlier expansion.
                        mChildCircleList.clear();
                        mChildCircleList.addAll(result
                                .getData());
                        for (int j = 0; j < mChildCircleList.size(); j++) {
                            // Marks entries as level 2 so onSpread can tell them apart from
                            // level-3 entries when collapsing.
                            mChildCircleList.get(j).setLevel(2);
                        }
                        mNodeHas.put(parentPosition,
                                mChildCircleList);
                    }

                    mNewCircleAdapter.setmChildCircles(parentPosition,
                            mChildCircleList);
                    mNewCircleAdapter.notifyDataSetChanged();
                }
                // Parent rows become clickable again both when the parse fails and when data
                // arrives; the empty-first-page return above skips this line.
                mNewCircleAdapter.setmIsParentClickAble(true);
                mIsLoading = false;
            }
        }, LearningCircle.class, params));
    }

    /**
     * 加载第三级圈子
     *
     * @param parentPosition 父级圈子的位置
     * @param index          第二级圈子在子列表中的位置
     */
    private void loadThirdCircles(final int parentPosition, final int index) {
        // 防止重复加载数据
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        if (mNodeHas.size() < mCircleList.size()) {
            for (int i = mNodeHas.size(); i < mCircleList.size(); i++) {
                List<LearningCircle> list = new ArrayList<LearningCircle>();
                mNodeHas.put(i, list);
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(-1));
        // The parent here is the level-2 entry at index within the flat child list of the
        // top-level circle.
        params.put("parentId", String.valueOf(mNodeHas.get(parentPosition).get(index).getCircleId()));
        params.put("type", String.valueOf(mNodeHas.get(parentPosition).get(index).getType()));
        params.put("isPublish", String.valueOf(mCurrentType));
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig()
                .ALL_LEARNINGCIRCLE_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mNewCircleAdapter.setmIsParentClickAble(true);
                mIsLoading = false;
            }
        }, new StringJsonArrayRequest.Listener<LearningCircle>() {
            @Override
            public void onResponse(ArrayResult<LearningCircle> result) {
                boolean ok = Result.defaultParser(mContext, result, true);
                mChildCircleList = mNodeHas.get(parentPosition);
                if (mStartPageNo == 1) {
                    if (result.getData() == null || result.getData().size() == 0) {
                        mChildCircleList.clear();
                        mNodeHas.get(parentPosition).clear();
                        mNewCircleAdapter.notifyDataSetChanged();
                        mCirclesXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mCirclesXLV.showFooterHint();
                        mIsLoading = false;
                        return;
                    }
                }
                if (ok && result.getData() != null) {
                    if (result.getData().size() > 0) {
                        for (int i = 0; i < result.getData().size(); i++) {
                            result.getData().get(i).setLevel(3);// 第三级
                            // Inserts after the clicked entry: with children [A, B, C] and B at
                            // index 1, results x and y give [A, B, x, y, C].
                            mChildCircleList.add(index + i + 1, result.getData().get(i));
                        }
                        mNodeHas.put(parentPosition, mChildCircleList);
                    }
                    mNewCircleAdapter.setmChildCircles(parentPosition, mChildCircleList);
                    mNewCircleAdapter.notifyDataSetChanged();
                }
                mNewCircleAdapter.setmIsParentClickAble(true);
                mIsLoading = false;
            }
        }, LearningCircle.class, params));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, which also keeps the data Intent from being
        // read below in that case.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 12 is the request code used when opening MyCircleInfoActivity from onItemClicked.
        if (requestCode == REQUEST_CODE_CREATE_CIRCLE || requestCode == 12 || requestCode == REQUEST_CODE_EDIT_CIRCLE) {//创建，详情，编辑修改了，要刷新
            // Reloads only when the returned screen set refreshFlag; otherwise the current rows
            // stay.
            boolean refresh = data.getBooleanExtra("refreshFlag", false);
            if (refresh) {
                mStartPageNo = 1;
                loadFirstCircles(mCurrentType);
                updateRefreshTime();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_actionbar_right:
                startActivityForResult(new Intent(MyAllCirclesActivity.this, CreateCircleActivity.class), REQUEST_CODE_CREATE_CIRCLE);
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_publish:
                // Pressing the tab that is already selected does nothing, so no reload is started.
                if (mCurrentType == TYPE_NO_PUBLISH) {//之前是未发布的话，切换为发布
                    setBackground(TYPE_PUBLISH);
                }
                break;
            case R.id.tv_no_publish:
                if (mCurrentType == TYPE_PUBLISH) {//之前是发布的话，切换为未发布
                    setBackground(TYPE_NO_PUBLISH);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This also removes the retry runnable posted by setBackground and any pending refresh or
        // load-more.
        mloadHandler.removeCallbacksAndMessages(null);// 防止内存泄露
    }


    /**
     * 更新圈子列表分页指示器刷新时间
     */
    private void updateRefreshTime() {
        mCirclesXLV.stopRefresh();
        mCirclesXLV.stopLoadMore();
        // The header shows the previously stored time, and the current time is stored for the next
        // call; the first refresh shows the current time because nothing was stored yet.
        String time = SPUtils.get("my_circle_list_update_time", "");
        if (time == null || time.isEmpty()) {
            mCirclesXLV.setRefreshTime(sdf.format(new Date()));
        } else {
            mCirclesXLV.setRefreshTime(time);
        }
        SPUtils.put("my_circle_list_update_time", sdf.format(new Date()));
    }

    @Override
    public void onSpread(int parentPosition, int childPostion, int level) {
        // Level 1 collapses and any other value expands; childPostion -1 refers to the top-level
        // row itself, otherwise to an entry in its flat child list.
        if (level == 1) {// 收起
            List<LearningCircle> tem = mNodeHas.get(parentPosition);

            for (int i = childPostion; i < tem.size(); i++) {
                // Collapsing the top-level row empties its whole child list; with -1 the loop
                // starts at i = -1, so this runs once even on an empty list.
                if (childPostion == -1) {// 收起父级关联子级一同全部收起
                    tem.clear();
                } else {
                    // Level-3 entries after the clicked level-2 entry are removed one by one; i is
                    // decremented so that the next entry, shifted into the same slot, is examined.
                    if (tem.get(i).getLevel() > 2) {
                        mIsRemoved = true;
                        tem.remove(i--);
                        // When the clicked entry is now the last one, nothing is left to remove,
                        // so the flag is reset instead of being carried into the next collapse.
                        if (i == tem.size() - 1) {
                            mIsRemoved = false;
                        }
                    } else {
                        // Stops at the first level-2 entry after the clicked one. Example:
                        // collapsing B at index 1 in [A, B, x, y, C] removes x and y, then breaks
                        // at C, giving [A, B, C].
                        if (mIsRemoved || i > childPostion) {
                            mIsRemoved = false;
                            break;
                        }
                    }
                }
            }
            mNewCircleAdapter.setmChildCircles(parentPosition, tem);
            mNewCircleAdapter.notifyDataSetChanged();
            mNewCircleAdapter.setmIsParentClickAble(true);
            return;
        }

        // 展开
        if (childPostion == -1) {
            loadSecondCircles(parentPosition);
        } else {
            loadThirdCircles(parentPosition, childPostion);
        }
    }

    /**
     * 圈子点击
     *
     * @param parentPosition 父级圈子的位置
     * @param childPostion   子级圈子的位置，-1表示点击父级
     */
    @Override
    public void onItemClicked(int parentPosition, int childPostion) {
        LearningCircle circle;

        // -1 means a top-level row; otherwise childPostion indexes the flat level-2 and level-3
        // list stored for that parent.
        if (childPostion == -1) {//父级点击
            circle = mCircleList.get(parentPosition);
        } else {//点击2/3级
            circle = mNodeHas.get(parentPosition).get(childPostion);
        }
        if (circle == null) {
            return;
        }

        if (mCurrentType == TYPE_PUBLISH) {// 已发布
            // Published circles of type 1 open the info screen for a result, so changes there can
            // trigger a reload; other types open the detail screen without a result.
            if (circle.getType() == 1) {//进入我的圈子页面
                Intent it = new Intent(mContext, MyCircleInfoActivity.class);
                it.putExtra("circleId", circle.getCircleId());
                it.putExtra("level", circle.getLevel());
                startActivityForResult(it, 12);
            } else {
                Intent it = new Intent(mContext, LearningCircleDetailActivity.class);
                it.putExtra("circleId", circle.getCircleId());
                startActivity(it);
            }
        } else if (mCurrentType == TYPE_NO_PUBLISH) {// 未发布的进入到编辑页面
            // Unpublished circles reopen the create screen in edit mode, prefilled from the
            // clicked circle's fields.
            startActivityForResult(new Intent(this, CreateCircleActivity.class).putExtra("isEdit", true).putExtra("circleId", circle.getCircleId())
                    .putExtra("circleName", circle.getName()).putExtra("circleCover", circle.getBackground())
                    .putExtra("circleIcon", circle.getIcon()).putExtra("circleDes", circle.getIntroduce()).putExtra("isPublish", circle.getIspublish())
                    , REQUEST_CODE_EDIT_CIRCLE);
        }
    }

    /**
     * 设置按钮的背景
     *
     * @param type 1:已发布，0：未发布
     */
    private void setBackground(int type) {
        // The type is stored before the reload below, so loadFirstCircles and later child loads
        // use the new tab.
        mCurrentType = type;
        if (type == TYPE_PUBLISH) {
            mPublishTv.setTextColor(getResources().getColor(R.color.white));
            mPublishTv.setBackgroundResource(R.drawable.shape_reviewing_clicked);

            mNoPublishTv.setTextColor(getResources().getColor(R.color.green_color_2b));
            mNoPublishTv.setBackgroundResource(R.drawable.shape_reviewed_not_click);
        } else if (type == TYPE_NO_PUBLISH) {
            mNoPublishTv.setTextColor(getResources().getColor(R.color.white));
            mNoPublishTv.setBackgroundResource(R.drawable.shape_reviewed_clicked);

            mPublishTv.setTextColor(getResources().getColor(R.color.green_color_2b));
            mPublishTv.setBackgroundResource(R.drawable.shape_reviewing_not_click);
        }
        // Switching tabs always restarts from page 1. A circle request still in flight is waited
        // for, so the reload is not skipped.
        new Runnable() {
            @Override
            public void run() {
                if (mIsLoading) {
                    // Re-posts this same runnable every second until the loaders are idle.
                    mloadHandler.postDelayed(this, 1000);
                    return;
                }
                mStartPageNo = 1;
                loadFirstCircles(mCurrentType);
            }
        }.run();
    }

    @Override
    public void onDeleteCircle(int parentPosition, int childPostion) {
        // Only top-level rows can be deleted here; a delete on a child entry is ignored.
        if (childPostion == -1) {
            int circleId = mCircleList.get(parentPosition).getCircleId();
            if (circleId > 0) {// 只删除有效ID的圈子
                deleteCircle(circleId);
            }
        }
    }
}
