/*
 * Shows a search screen with two tag sections, hot keywords and the user's search history, fetched
 * from the server on every resume. Each section is hidden when its request fails or returns
 * nothing. Tapping a tag copies its text into the search box. A text watcher switches the
 * right-hand button between search and cancel. A search click hides the keyboard and opens
 * SearchResultActivity with the trimmed keyword and with the search type and circle id read from
 * the launching intent. onCreate reads those extras before initView, because initView picks the
 * chooser label from mSearchType.
 */
package com.zalmeren.eClass.ui.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.SearchBean;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.SearchChoosePopupWindow;
import com.zalmeren.eClass.ui.home.view.SearchFlowLayout;
import com.zalmeren.eClass.util.StatusBarUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.ClearEditText;
import com.zalmeren.eClass.view.DataLoadView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChairSearchActivity extends BaseActivity implements View.OnClickListener,
        SearchChoosePopupWindow.SearchChoosePopupWindowListener{

    /**
     * Values for the "searchType" extra; LECTURE_SEARCH is also the default when the extra is
     * absent, and any other value makes initView show the circle label.
     */
    public static final int LECTURE_SEARCH = 1;
    public static final int CIRCLE_SRARCH = 2;

    /**
     * Sent as the "index" request parameter, so both tag requests ask for the first page;
     * ROWS_SIZE is sent as "rows", asking for at most four tags per section.
     */
    private static final int PAGE_SIZE = 1;
    private static final int ROWS_SIZE = 4;

    private TextView mChooseTv;
    private SearchChoosePopupWindow searchChoosePopupWindow;
    private ClearEditText mClearET;
    private TextView mCancelOrSearchTV;
    /**
     * Kept in step with the search box by the text watcher; it decides whether the right-hand
     * button searches or closes the screen.
     */
    private boolean hasText = false;
    private String keyWord;
    private LinearLayout mHotTagLl;
    private LinearLayout mHistoryLl;
    private SearchFlowLayout mHotTagFl;
    private SearchFlowLayout mHistoryTagFl;
    private DataLoadView mDataLoadView;
    private final int KEYWORD_SEARCH_LECTURER = 3;
    private final int ALL_LECTURER = -1;
    private int queryType = KEYWORD_SEARCH_LECTURER;
    private int classifyId = ALL_LECTURER;
    private InputMethodManager mInputManager;
    private int mSearchType = LECTURE_SEARCH;
    /**
     * Defaults to 0 when the launching intent has no "circleId"; here it is only forwarded to the
     * results screen.
     */
    private int mCircleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemBar(this);
        setContentView(R.layout.activity_search);
        if (getIntent() != null) {
            mSearchType = getIntent().getIntExtra("searchType", LECTURE_SEARCH);
            mCircleId = getIntent().getIntExtra("circleId", 0);
        }
        initView();
        setListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both tag requests run on every resume, not just once in onCreate, so the tags are
        // reloaded each time the screen returns to the foreground, including when coming back from
        // the results screen.
        getHotSearchTag();
        getHistorySearchTag();
    }

    private void getHistorySearchTag() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("rows", String.valueOf(ROWS_SIZE));
        params.put("index", String.valueOf(PAGE_SIZE));
        // The history endpoint's array elements are parsed directly as String, so the response
        // list can be handed to the flow layout unchanged.
        addDefaultRequest(new StringJsonArrayRequest<String>(MyApplication.getInstance().getConfig().SEARCH_HISTORY,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorData(mContext);
                        mHistoryLl.setVisibility(View.GONE);

                    }
                }, new StringJsonArrayRequest.Listener<String>() {
            @Override
            public void onResponse(ArrayResult<String> arrayResult) {
                boolean result = Result.defaultParser(mContext, arrayResult, true);
                List<String> data = arrayResult.getData();
                // The section is shown only when parsing succeeded and at least one entry came
                // back; a null or empty list hides it just like a request error does.
                if (result && data != null && data.size() > 0) {
                    mHistoryLl.setVisibility(View.VISIBLE);

                    mHistoryTagFl.setTags(data);
                } else {
                    mHistoryLl.setVisibility(View.GONE);

                }
            }
        }, String.class, params));
    }

    private void getHotSearchTag() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("rows", String.valueOf(ROWS_SIZE));
        params.put("index", String.valueOf(PAGE_SIZE));
        // The hot endpoint returns SearchBean objects rather than plain strings, so only their
        // keyword field is used for the tags.
        addDefaultRequest(new StringJsonArrayRequest<SearchBean>(MyApplication.getInstance().getConfig().SEARCH_HOT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorData(mContext);
                        mHotTagLl.setVisibility(View.GONE);

                    }
                }, new StringJsonArrayRequest.Listener<SearchBean>() {
            @Override
            public void onResponse(ArrayResult<SearchBean> arrayResult) {
                boolean result = Result.defaultParser(mContext, arrayResult, true);
                List<SearchBean> data = arrayResult.getData();
                if (result && data != null && data.size() > 0) {
                    mHotTagLl.setVisibility(View.VISIBLE);
                    List<String> list = new ArrayList<>();
                    // The tag order follows the server's order; for example, three beans with
                    // keywords a, b, c become the list [a, b, c].
                    for (int i = 0; i < data.size(); i++) {
                        String keyword = data.get(i).getKeyword();
                        list.add(keyword);
                    }

                    mHotTagFl.setTags(list);
                } else {
                    mHotTagLl.setVisibility(View.GONE);
                }
            }
        }, SearchBean.class, params));
    }

    /**
     * Makes the status bar translucent and then tints it with the app's green color, so content
     * drawn under it keeps a colored bar.
     */
    public static void initSystemBar(Activity activity) {
        setTranslucentStatus(activity, true);
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.green_color_2b);
    }

    /**
     * FLAG_TRANSLUCENT_STATUS exists from API 19; the annotation only silences lint and does not
     * guard the call at runtime.
     */
    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Only the translucent-status bit is set or cleared; the window's other flags are kept
            // because the existing flags are modified in place.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initView() {
        // Because the status bar is translucent, the window draws beneath it; the search bar gets
        // the action bar height and a top margin equal to the status bar height so it sits just
        // below the bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.actionbar_height));
        layoutParams.topMargin = StatusBarUtils.getStatusHeight(this);
        findViewById(R.id.main_content_search).setLayoutParams(layoutParams);
        mChooseTv = findViewById(R.id.tv_choose_search);
        if (mSearchType == LECTURE_SEARCH) {
            mChooseTv.setText(R.string.lectrue);
        } else {
            mChooseTv.setText(R.string.my_circle);
        }
        mChooseTv.setOnClickListener(this);
        // The activity is passed as both context and listener, so choices made in the popup come
        // back through onLectureSearchClicked and onCircleSearchClicked.
        searchChoosePopupWindow = new SearchChoosePopupWindow(this, this);
        mClearET = findViewById(R.id.et_search);
        mCancelOrSearchTV = findViewById(R.id.tv_cancel);
        mHotTagLl = findViewById(R.id.ll_hot_search);
        mHistoryLl = findViewById(R.id.ll_history_search);
        mHotTagFl = findViewById(R.id.fl_hot_search);
        mHistoryTagFl = findViewById(R.id.fl_history_search);
        mInputManager = ((InputMethodManager) mClearET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        mDataLoadView = new DataLoadView(this);
        // Tapping a tag only fills the search box and does not start a search; setText fires the
        // text watcher, which turns the button into search.
        mHotTagFl.setFlowLayouyListener(new SearchFlowLayout.SearchFlowLayoutListener() {
            @Override
            public void onTagName(String name) {
                mClearET.setText(name);
            }
        });
        mHistoryTagFl.setFlowLayouyListener(new SearchFlowLayout.SearchFlowLayoutListener() {
            @Override
            public void onTagName(String name) {
                mClearET.setText(name);
            }
        });
        // The keyboard request is delayed 200 ms to give the window time to appear first. The task
        // runs on the Timer's own thread, and it cancels the Timer after one run so that thread
        // does not stay alive.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mInputManager.showSoftInput(mClearET, 0);
                timer.cancel();
            }
        }, 200);

    }

    private void setListener() {
        mCancelOrSearchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When hasText is true the button searches; otherwise it acts as cancel and closes
                // this screen.
                if (hasText) {
                    keyWord = mClearET.getText().toString().trim();
                    mInputManager.hideSoftInputFromWindow(mClearET.getApplicationWindowToken(), 0);
                    // This screen is not finished, so pressing back from the results returns here
                    // and onResume reloads the tags.
                    startActivity(new Intent(ChairSearchActivity.this, SearchResultActivity.class).putExtra("keyword",keyWord).putExtra("searchType", mSearchType).putExtra("circleId",mCircleId));
                } else {
                    finish();
                }
            }
        });
        mClearET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The text is trimmed first, so input made only of spaces still counts as empty
                // and leaves the button on cancel.
                if (mClearET.getText().toString().trim().length() > 0) {
                    hasText = true;
                    mCancelOrSearchTV.setText(getResources().getString(R.string.search));
                } else {
                    hasText = false;
                    mCancelOrSearchTV.setText(getResources().getString(R.string.cancel));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choose_search:
                break;
        }
    }

    @Override
    public void onLectureSearchClicked() {
    }

    @Override
    public void onCircleSearchClicked() {
    }
}
