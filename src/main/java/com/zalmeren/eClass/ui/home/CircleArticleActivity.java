/*
 * Shows the articles of one learning circle, chosen by the "circleId" intent extra, in two modes:
 * a paged list of all articles, and a list of article types where picking a type opens a paged
 * list of that type's articles. Both paged lists come from the same GET_CIRCLE_ARTICLE request,
 * and the typed list adds a typeId parameter. Each paged list keeps its own page number, in-flight
 * flag and clear-on-next-page flag. Pull-to-refresh, load-more and onResume reset or keep these
 * counters and then send the requests, and the response handlers append rows, set the footer hint
 * and advance the page. onLoad stops the list animations and rotates the stored refresh time.
 */
package com.zalmeren.eClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.ArticleTypeAdapter;
import com.zalmeren.eClass.adapter.CircleArticleAdapter;
import com.zalmeren.eClass.bean.Article;
import com.zalmeren.eClass.bean.ArticleType;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.SystemUtil;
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

/**
 * Acts as click listener for the back button and both tab buttons, and as the XListView listener
 * for both article lists. A pull or load-more on either list therefore reloads all articles and,
 * when a type is selected, that type's articles too.
 */
public class CircleArticleActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private LinearLayout mReturnBtn; // 返回按钮
    private TextView mTitle; // 标题
    private int mCircleId; // 学习圈ID
    private TextView mAllArticleTv; // 全部文章
    private TextView mTypeArticleTv; // 分类文章
    private CircleArticleAdapter<Article.ArticleListBean> mArticleAdapter;
    private List<Article.ArticleListBean> mArticleList; // 全部文章列表
    private CircleArticleAdapter<Article.ArticleListBean> mTypeInfoArticleAdapter; // 文章资讯列表
    private List<Article.ArticleListBean> mTypeInfoArticleList;
    private XListView mArticleXLV; // 全部文章
    private XListView mTypeInfoArticleXLV; // 文章资讯列表
    private ArticleTypeAdapter<ArticleType.ArticleTypeListBean> mArticleTypeAdapter; // 文章分类的适配器
    private List<ArticleType.ArticleTypeListBean> mArticleTypeList; // 文章分类列表
    private ListView mArticleTypeLv; // 文章分类列表
    private Handler mLoadHandler;
    private SimpleDateFormat mDateFormat;
    /**
     * Starts at 1 and is reset to 1 by refresh and onResume. It advances only after a non-empty
     * page arrives, so a failed or empty reply asks for the same page again.
     */
    private int mStartPageNo = 1; // 学习圈全部文章页面加载的页码
    private int mStartPageNoType = 1; // 资讯文章页面加载页码
    /**
     * Set while an all-articles request is in flight; it makes further calls to getCircleArticle
     * return at once and makes the delayed refresh wait.
     */
    private boolean isLoadingLectures = false;
    /**
     * When true, the next non-empty all-articles page replaces the list instead of being appended
     * to it.
     */
    private boolean mIsDownUpdate = false;
    private final int CLICK_ALL_ARTICLE = 0; // 全部文章
    private final int CLICK_TYPE_ARTICLE = 1; // 分类文章
    private int mView = CLICK_TYPE_ARTICLE; // 点击标志
    /**
     * Id of the type whose articles are shown; 0 means none is selected, and refresh, load-more,
     * resume and onLoad skip the type article list while it is 0.
     */
    private int currentTypeId = 0;
    /**
     * Same role as isLoadingLectures, for the type article request.
     */
    private boolean isLoadingType = false;
    private boolean mIsDownUpdateType = false; // 分类文章的下拉刷新的标志

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_article);
        // Falls back to 0 when the extra is missing, and that 0 is then sent as circleId in every
        // request.
        mCircleId = getIntent().getIntExtra("circleId", 0);
        // Runs the delayed refresh and load-more tasks; onDestroy clears it.
        mLoadHandler = new Handler();
        // Minute-precision format used for the refresh time labels and for the stored time.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
        // Only the type list is fetched here; the first page of all articles is requested by
        // onResume, which runs after onCreate.
        getType();
        SystemUtil.checkWRITEHintPermission(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending refresh or load-more task, including a refresh that keeps reposting
        // itself while a load is running, so none of them runs after the activity is gone.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 获取分页学习圈文章
     */
    private void getCircleArticle() {
        // 防止重复加载
        if (isLoadingLectures)
            return;
        // Every exit path of both listeners clears this flag again; if one did not, every later
        // all-articles load would be dropped by the guard above.
        isLoadingLectures = true;
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", mAccessToken);
        map.put("index", String.valueOf(mStartPageNo));
        map.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        map.put("circleId", String.valueOf(mCircleId));
        map.put("available", "1");
        addDefaultRequest(new StringJsonObjectRequest<Article>(MyApplication.getInstance().getConfig().GET_CIRCLE_ARTICLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoadingLectures = false;
            }
        }, new StringJsonObjectRequest.Listener<Article>() {
            @Override
            public void onResponse(ObjectResult<Article> response) {
                if (response == null) {
                    ToastUtil.showErrorData(mContext);
                    isLoadingLectures = false;
                    return;
                }
                // The page is used only when Result.defaultParser returns true; otherwise the
                // footer switches to the no-more-data hint and the rows stay as they were.
                boolean enableNext = Result.defaultParser(mContext, response, true);
                Article data = response.getData();
                if (enableNext && data != null && data.getArticleList() != null && data.getArticleList().size() > 0) {
                    // A refresh clears the old rows only once a non-empty first page has arrived.
                    // If that page comes back empty, the old rows stay and the flag stays set
                    // until the next successful page.
                    if (mIsDownUpdate) {
                        mArticleList.clear();
                        mIsDownUpdate = false;
                    }
                    mArticleList.addAll(data.getArticleList());
                    // A full page keeps the normal footer hint; a shorter one, for example
                    // PAGE_SIZE minus one rows, shows the no-more-data hint.
                    if (data.getArticleList().size() == HomeFragment.PAGE_SIZE) {
                        mArticleXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    } else {
                        mArticleXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    }
                    mStartPageNo++;
                } else {
                    mArticleXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                }
                mArticleAdapter.notifyDataSetChanged();
                isLoadingLectures = false;
            }
        }, Article.class, map));

    }

    /**
     * 获取文章类型
     */
    private void getType() {
        // Called only from onCreate and not paged. The rows are appended and the list is never
        // cleared, and a network error leaves the type list empty.
        Map<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("circleId", String.valueOf(mCircleId));
        map.put("index", String.valueOf(1));
        map.put("rows", String.valueOf(-1));
        addDefaultRequest(new StringJsonObjectRequest<ArticleType>(MyApplication.getInstance().getConfig().GET_CIRCLE_ARTICLE_TYPE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, new StringJsonObjectRequest.Listener<ArticleType>() {
            @Override
            public void onResponse(ObjectResult<ArticleType> response) {
                if (response == null) {
                    ToastUtil.showErrorData(mContext);
                    return;
                }
                boolean enableNext = Result.defaultParser(mContext, response, true);
                ArticleType data = response.getData();
                if (enableNext && data != null && data.getTypeList() != null && data.getTypeList().size() > 0) {
                    mArticleTypeList.addAll(data.getTypeList());
                }
                mArticleTypeAdapter.notifyDataSetChanged();
            }
        }, ArticleType.class, map));
    }

    /**
     * 获取分页学习圈分类下的文章
     * @param typeId
     */
    private void getTypeCircleArticle(int typeId) {
        // 防止重复加载
        if (isLoadingType)
            return;
        // Mirrors getCircleArticle with its own page counter, flags and list, and adds the typeId
        // parameter.
        isLoadingType = true;
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", mAccessToken);
        map.put("index", String.valueOf(mStartPageNoType));
        map.put("rows", String.valueOf(HomeFragment.PAGE_SIZE));
        map.put("circleId", String.valueOf(mCircleId));
        map.put("typeId", String.valueOf(typeId));
        map.put("available", "1");
        addDefaultRequest(new StringJsonObjectRequest<Article>(MyApplication.getInstance().getConfig().GET_CIRCLE_ARTICLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoadingType = false;
            }
        }, new StringJsonObjectRequest.Listener<Article>() {
            @Override
            public void onResponse(ObjectResult<Article> response) {
                if (response == null) {
                    ToastUtil.showErrorData(mContext);
                    isLoadingType = false;
                    return;
                }
                boolean enableNext = Result.defaultParser(mContext, response, true);
                Article data = response.getData();
                if (enableNext && data != null && data.getArticleList() != null && data.getArticleList().size() > 0) {
                    // Set when a type is picked, on refresh and on resume, so the chosen type's
                    // articles replace the previous rows instead of following them.
                    if (mIsDownUpdateType) {
                        mTypeInfoArticleList.clear();
                        mIsDownUpdateType = false;
                    }
                    mTypeInfoArticleList.addAll(data.getArticleList());
                    if (data.getArticleList().size() == HomeFragment.PAGE_SIZE) {
                        mTypeInfoArticleXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    } else {
                        mTypeInfoArticleXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    }
                    // Advances only on a non-empty page, so a failed load-more asks for the same
                    // page again.
                    mStartPageNoType++;
                } else {
                    mTypeInfoArticleXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                }
                mTypeInfoArticleAdapter.notifyDataSetChanged();
                isLoadingType = false;
            }
        }, Article.class, map));
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mReturnBtn = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(getResources().getString(R.string.article));
        mAllArticleTv = (TextView) findViewById(R.id.tv_all_article);// 全部文章
        mAllArticleTv.setOnClickListener(this);
        mTypeArticleTv = (TextView) findViewById(R.id.tv_classification_article);// 分类文章
        mTypeArticleTv.setOnClickListener(this);
        mArticleList = new ArrayList<>();
        mArticleAdapter = new CircleArticleAdapter<>(this, mArticleList);// 全部文章
        mArticleXLV = (XListView) findViewById(R.id.lv_circle_article);// 全部文章
        mArticleXLV.setAdapter(mArticleAdapter);
        mArticleXLV.setPullLoadEnable(true);
        mArticleXLV.setXListViewListener(this);
        mArticleXLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not taken as an article, so the list index is position minus one:
                // a tap on position 3 opens mArticleList.get(2).
                if (position == 0){
                    return;
                }
                // Passes the circle id and the article's id, name and view time to
                // OneArticleActivity.
                startActivity( new Intent(CircleArticleActivity.this,OneArticleActivity.class )
                .putExtra("circleId", mCircleId)
                .putExtra("artId", mArticleList.get(position - 1).getId())
                        .putExtra("name",mArticleList.get(position-1).getName())
                        .putExtra("viewTime",mArticleList.get(position-1).getViewTime()));
            }
        });
        mArticleTypeList = new ArrayList<>();
        mArticleTypeAdapter = new ArticleTypeAdapter<>(this, mArticleTypeList);
        mArticleTypeLv = (ListView) findViewById(R.id.lv_type_name);
        mArticleTypeLv.setAdapter(mArticleTypeAdapter);
        mArticleTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type list is a plain ListView, so position indexes mArticleTypeList
                // directly. Picking a type swaps the type list for that type's article list.
                mArticleXLV.setVisibility(View.GONE);
                mArticleTypeLv.setVisibility(View.GONE);
                mTypeInfoArticleXLV.setVisibility(View.VISIBLE);
                currentTypeId = mArticleTypeList.get(position).getId();
                // Restarts paging for the chosen type. If a type request is still running,
                // getTypeCircleArticle returns at once, and nothing is fetched for this pick until
                // a later refresh, load-more or resume.
                mStartPageNoType = 1;
                mIsDownUpdateType = true;
                getTypeCircleArticle(currentTypeId);
            }
        });
        mTypeInfoArticleList = new ArrayList<>();
        mTypeInfoArticleAdapter = new CircleArticleAdapter<>(this, mTypeInfoArticleList);
        mTypeInfoArticleXLV = (XListView) findViewById(R.id.lv_classification_circle_article); // 分类下的文章列表
        mTypeInfoArticleXLV.setAdapter(mTypeInfoArticleAdapter);
        mTypeInfoArticleXLV.setPullLoadEnable(true);
        mTypeInfoArticleXLV.setXListViewListener(this);
        mTypeInfoArticleXLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0){
                    return;
                }
                startActivity( new Intent(CircleArticleActivity.this,OneArticleActivity.class )
                        .putExtra("circleId", mCircleId)
                        .putExtra("artId", mTypeInfoArticleList.get(position - 1).getId())
                        .putExtra("name",mTypeInfoArticleList.get(position-1).getName())
                        .putExtra("viewTime",mTypeInfoArticleList.get(position-1).getViewTime()));
            }
        });
        // 设置最新更新时间
        String updateTime = SPUtils.get("my_lecture_update_time", "");
        // The stored time is written by onLoad; before the first onLoad no time is set here.
        if (updateTime != null && !updateTime.isEmpty()) {
            mArticleXLV.setRefreshTime(updateTime);
            mTypeInfoArticleXLV.setRefreshTime(updateTime);
        }
    }

    /**
     * 停止下拉和上啦
     */
    private void onLoad() {
        // onLoad is called right after the requests are sent, not from the response handlers, so
        // the spinners stop before the data arrives.
        mArticleXLV.stopRefresh();
        mArticleXLV.stopLoadMore();
        // The type article list's animations are stopped only while a type is selected.
        if (currentTypeId != 0) {
            mTypeInfoArticleXLV.stopRefresh();
            mTypeInfoArticleXLV.stopLoadMore();
        }
        // 设置最新更新时间
        String updateTime = SPUtils.get("my_lecture_update_time", "");
        // The label shows the time of the previous load; only when none is stored does it show the
        // current time. The current time is then stored for the next call and for initView.
        if (updateTime == null || updateTime.isEmpty()) {
            mArticleXLV.setRefreshTime(mDateFormat.format(new Date()));
            mTypeInfoArticleXLV.setRefreshTime(mDateFormat.format(new Date()));
        } else {
            mArticleXLV.setRefreshTime(updateTime);
            mTypeInfoArticleXLV.setRefreshTime(updateTime);
        }
        SPUtils.put("my_lecture_update_time", mDateFormat.format(new Date()));
    }

    /**
     * Switches tabs. The type article list is hidden in both cases, so either tab leads back to
     * the all-articles list or the type list. Any other value only hides the type article list,
     * and mView still records it.
     */
    private void setBackground(int view) {
        mView = view;
        mTypeInfoArticleXLV.setVisibility(View.GONE);
        if (view == CLICK_TYPE_ARTICLE) {
            mTypeArticleTv.setTextColor(getResources().getColor(R.color.white));
            mTypeArticleTv.setBackgroundResource(R.drawable.shape_reviewed_clicked);
            mArticleXLV.setVisibility(View.GONE);
            mAllArticleTv.setTextColor(getResources().getColor(R.color.green_color_2b));
            mAllArticleTv.setBackgroundResource(R.drawable.shape_reviewing_not_click);
            mArticleTypeLv.setVisibility(View.VISIBLE);
        } else if (view == CLICK_ALL_ARTICLE) {
            mAllArticleTv.setTextColor(getResources().getColor(R.color.white));
            mAllArticleTv.setBackgroundResource(R.drawable.shape_reviewing_clicked);
            mArticleTypeLv.setVisibility(View.GONE);
            mTypeArticleTv.setTextColor(getResources().getColor(R.color.green_color_2b));
            mTypeArticleTv.setBackgroundResource(R.drawable.shape_reviewed_not_click);
            mArticleXLV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_all_article:
                // Clearing the type id stops refresh, load-more, resume and onLoad from touching
                // the type article list while the all-articles tab is shown.
                currentTypeId = 0;
                setBackground(CLICK_ALL_ARTICLE);
                break;
            case R.id.tv_classification_article:
                // currentTypeId is kept here, so the last chosen type is still reloaded on
                // refresh, load-more and resume until the all-articles tab clears it.
                setBackground(CLICK_TYPE_ARTICLE);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Runs after one second. While either load is in flight the task reposts itself every
        // second; once both finish, it restarts both lists from page 1.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLoadingLectures || isLoadingType) {
                    mLoadHandler.postDelayed(this, 1000);
                    return;
                }
                mArticleXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                mIsDownUpdate = true;
                getCircleArticle();
                if (currentTypeId != 0) {
                    mTypeInfoArticleXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    mStartPageNoType = 1;
                    mIsDownUpdateType = true;
                    getTypeCircleArticle(currentTypeId);
                }
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Unlike refresh, this does not wait. A list that is already loading drops the call
        // through its in-flight flag, and the page counters are kept so the next page is fetched.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCircleArticle();
                if (currentTypeId != 0) {
                    getTypeCircleArticle(currentTypeId);
                }
                onLoad();
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A load still in flight is waited for by the delayed refresh, which then reloads page 1.
        if (isLoadingLectures || isLoadingType) {
            onRefresh();
            return;
        }
        // Each resume, including the first one after onCreate and each return from
        // OneArticleActivity, reloads page 1 of both lists. Their rows are replaced once data
        // arrives.
        mArticleXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
        mTypeInfoArticleXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
        mStartPageNo = 1;
        mStartPageNoType = 1;
        mIsDownUpdate = true;
        mIsDownUpdateType = true;
        getCircleArticle();
        if (currentTypeId != 0) {
            getTypeCircleArticle(currentTypeId);
        }
        onLoad();
    }
}
