/*
 * Searches shared resources by name. initView finds the views, attaches an adapter over a list the
 * activity also holds, and schedules the soft keyboard to appear. setListener wires three
 * handlers: the text watcher switches the right-hand button between search and cancel depending on
 * the trimmed input, the button runs a search or closes the screen, and a list tap opens the
 * detail screen. A valid reply replaces the list contents in place and hands the keyword to the
 * adapter before it refreshes.
 */
package com.zalmeren.eClass.ui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.ClearEditText;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity搜索资源分享
 */
public class SearchSourceActivity extends BaseActivity {
    private ClearEditText mClearET;
    private TextView mCancelOrSearchTV;
    /**
     * Shared with the adapter. It is cleared and refilled in place rather than replaced, so the
     * adapter keeps seeing the current results.
     */
    private List<ShareSource> mShareSourceList;
    private ListView mSourceLv;
    private ShareSourceAdapter<ShareSource> mShareSourceAdapter;
    private InputMethodManager mInputManager;
    /**
     * Screen width in pixels, read in initView and passed to the adapter.
     */
    private int mScreenWidth = 0;
    /**
     * True while the trimmed input is non-empty. It decides whether the button searches or closes
     * the activity.
     */
    private boolean hasText = false;
    private String keyWord;
    /**
     * 网络获取搜索资源列表
     */
    private void getSearchResult(final String keyword) {

        // Sends the keyword as the "name" parameter. A valid reply replaces the list with its
        // data, or empties it when the data is null. A reply that defaultParser rejects leaves the
        // previous results showing. A network error shows the data-error toast.
        Map<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("name", keyword);
        StringJsonArrayRequest<ShareSource> sourceRequest = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_SEARCH_SOURCE_SHAR, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(SearchSourceActivity.this);
            }
        }, new StringJsonArrayRequest.Listener<ShareSource>() {
            @Override
            public void onResponse(ArrayResult<ShareSource> rs) {
                boolean available = Result.defaultParser(mContext, rs, true);
                if (available) {
                    List<ShareSource> sourceList = rs.getData();
                    if (sourceList != null) {
                        mShareSourceList.clear();
                        mShareSourceList.addAll(sourceList);
                        // The keyword is handed over before notifyDataSetChanged, so the refreshed
                        // rows are drawn with the current search term.
                        mShareSourceAdapter.setSearchKeyword(keyword);
                        mShareSourceAdapter.notifyDataSetChanged();
                    } else {
                        mShareSourceList.clear();
                        mShareSourceAdapter.notifyDataSetChanged();
                    }

                }
            }
        }, ShareSource.class, map);
        addDefaultRequest(sourceRequest);
    }


    private void initView() {
        mClearET = (ClearEditText) findViewById(R.id.et_search_source);
        mCancelOrSearchTV = (TextView) findViewById(R.id.tv_cancel);
        mSourceLv = (ListView) findViewById(R.id.lv_search_result);

        mShareSourceList = new ArrayList<>();
        // Pixel width of the default display, taken before the adapter is built because the
        // adapter receives it.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mShareSourceAdapter = new ShareSourceAdapter<>(this, mShareSourceList, mScreenWidth);
        mSourceLv.setAdapter(mShareSourceAdapter);
        mInputManager = (InputMethodManager) mClearET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //延时显示输入法
        final Timer timer = new Timer();
        // Requests the keyboard after 200 ms. The timer then cancels itself, so its background
        // thread ends after this single run.
        timer.schedule(new TimerTask() {
            public void run() {
                mInputManager.showSoftInput(mClearET, 0);
                timer.cancel();
            }
        }, 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_source);

        // initView must run first, because the listeners attach to the views and adapter it
        // creates.
        initView();
        setListener();
    }

    private void setListener() {
        mSourceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes mShareSourceList directly, which is the same list the
                // adapter displays.
                ShareSource shareSource = mShareSourceList.get(position);
                if (shareSource != null) {
                    Intent intent = new Intent(SearchSourceActivity.this, ShareSourceDetailActivity.class);
                    // The detail screen receives the share time and the resource id of the tapped
                    // row.
                    intent.putExtra("shareTime", shareSource.getSharTime());
                    intent.putExtra("sourceId", shareSource.getId());
                    startActivity(intent);
                }
            }
        });

        mCancelOrSearchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasText) {
                    keyWord = mClearET.getText().toString().trim();
                    // Hides the keyboard before searching so the result list is not covered.
                    mInputManager.hideSoftInputFromWindow(mClearET.getApplicationWindowToken(), 0);
                    getSearchResult(keyWord);
                } else {
                    SearchSourceActivity.this.finish();
                }
            }
        });

        mClearET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's full text and trims it. Whitespace-only input counts as empty,
                // so "  " leaves the button on cancel.
                String str = mClearET.getText().toString().trim();
                if (str.length() > 0) {
                    hasText = true;
                    mCancelOrSearchTV.setText(getResources().getString(R.string.search));
                } else {
                    hasText = false;
                    mCancelOrSearchTV.setText(getResources().getString(R.string.cancel));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
