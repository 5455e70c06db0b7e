/*
 * Search screen that picks either a circle (mLimitType 0) or a goods row of another item type and
 * hands the choice back through setResult. Each change in the search box fires a request, to the
 * circle list or the goods list depending on mLimitType. A response is applied only if the box
 * still holds the same query, so late replies to earlier keystrokes are dropped. Choosing a circle
 * first asks the server whether it may be used. On success its name is added to a comma-separated
 * keyword history in SPUtils, capped at 15 entries, which onCreate shows as tags, newest first; on
 * failure a dialog shows the server's message. Goods rows are returned without a server check.
 */
package com.zalmeren.eClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CouponSearchAdapter;
import com.zalmeren.eClass.bean.CouponCircle;
import com.zalmeren.eClass.bean.SimpleGoods;
import com.zalmeren.eClass.dialog.CouponCircleHintdialog;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.home.view.SearchFlowLayout;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.ClearEditText;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponSearchCircleActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText mClearET;
    private TextView mCancelOrSearchTV;
    private ListView mSearchLv;
    /**
     * Created and used only in circle mode; it stays null otherwise.
     */
    private List<CouponCircle> mCircleList;
    /**
     * Wraps whichever list initView created, so that list is only changed in place with clear and
     * addAll and never replaced.
     */
    private CouponSearchAdapter mSearchAdapter;
    /**
     * Sent only with goods searches; circle searches do not use it.
     */
    private int mCircleId;
    private LinearLayout mHistroyLl;
    private SearchFlowLayout mHistroyFl;
    private List<String> mHistroyKeywords;
    /**
     * Upper bound on stored history keywords; once reached, adding a new keyword drops the oldest
     * one.
     */
    private static final int SAVE_SEARCH_KEYWORD_NUM = 15;
    /**
     * Value 0 means circle mode, and 1 and 2 only change the title; any nonzero value uses the
     * goods path and is also sent as itemType.
     */
    private int mLimitType;
    /**
     * Created and used only outside circle mode; it stays null in circle mode.
     */
    private List<SimpleGoods.RowsBean> mRowsList;

    /**
     * Asks the server whether this circle may be used. On success it updates the history, shows
     * the server message and returns circleId and name to the caller; on failure it keeps the
     * screen open and shows the message in a dialog.
     */
    private void canCreateCoupon(final CouponCircle circle) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circle.getCircleId()));
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CAN_USE_PROMOTIONAL_TOOL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> response) {
                if (Result.defaultParser(mContext, response, false)) {
                    String circleKeywords = "";
                    String keyword = SPUtils.get("coupon_search_circle_keyword", "");
                    if (TextUtils.isEmpty(keyword)){
                        SPUtils.put("coupon_search_circle_keyword", circle.getName());
                    }else {
                        String[] keywords = keyword.split(",");
                        // An exact, case-sensitive match against any stored entry means the name
                        // is already in the history, and the history is left unchanged.
                        boolean flag = false;
                        for (int i = 0; i < keywords.length; i++){
                            if (circle.getName().equals(keywords[i])){
                                flag = true;
                            }
                        }
                        if (!flag){
                            if (keywords.length < SAVE_SEARCH_KEYWORD_NUM) {
                                SPUtils.put("coupon_search_circle_keyword", keyword + "," + circle.getName());
                            }else {
                                // History is full: drop the oldest keyword before appending the new one
                                for (int i = 1; i < keywords.length; i++) {
                                    if (i == 1) {
                                        circleKeywords = circleKeywords + keywords[i];
                                    }else {
                                        circleKeywords = circleKeywords + "," + keywords[i];
                                    }
                                }
                                SPUtils.put("coupon_search_circle_keyword", circleKeywords + "," + circle.getName());
                            }
                        }
                    }
                    ToastUtil.showToast(CouponSearchCircleActivity.this, response.getResultMsg());
                    Intent intent = new Intent();
                    intent.putExtra("circleId", circle.getCircleId());
                    intent.putExtra("name", circle.getName());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // A rejected circle leaves the screen open, so the user can pick another
                    // result.
                    CouponCircleHintdialog hintDialog = new CouponCircleHintdialog(CouponSearchCircleActivity.this);
                    hintDialog.setContent(response.getResultMsg());
                    hintDialog.showDialog();
                }
            }
        }, Integer.class, params));
    }

    private void initListener() {
        // Setting the text on a tag click triggers the TextWatcher below, which then runs a search
        // for that tag.
        mHistroyFl.setFlowLayouyListener(new SearchFlowLayout.SearchFlowLayoutListener() {
            @Override
            public void onTagName(String tagName) {
                mClearET.setText(tagName);
            }
        });
        mSearchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter is showing for the current mode.
                if (mLimitType == 0){
                    if (mCircleList.get(position) != null) {
                        canCreateCoupon(mCircleList.get(position));
                    }
                }else {
                    if (mRowsList.get(position) != null) {
                        Intent intent = new Intent();
                        intent.putExtra("goodsId", mRowsList.get(position).getGoodsId());
                        intent.putExtra("name", mRowsList.get(position).getName());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
        mClearET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Searches on every change to non-empty trimmed text. Empty text clears the
                // results, and the history panel comes back only in circle mode, because only
                // circle mode keeps one.
                if (mClearET.getText().toString().trim().length() > 0) {
                    mHistroyLl.setVisibility(View.GONE);
                    mSearchLv.setVisibility(View.VISIBLE);
                    if (mLimitType == 0) {
                        loadCircleData(mClearET.getText().toString().trim());
                    }else {
                        loadOtherData(mClearET.getText().toString().trim());
                    }
                } else {
                    if (mLimitType == 0){
                        mCircleList.clear();
                        mHistroyLl.setVisibility(View.VISIBLE);
                    }else {
                        mRowsList.clear();
                    }
                    mSearchAdapter.notifyDataSetChanged();
                    mSearchLv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Any mLimitType other than 0, 1 or 2 leaves the title at its layout default.
     */
    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        TextView tvActionbarTitle = ((TextView) findViewById(R.id.tv_actionbar_title));
        mClearET = ((ClearEditText) findViewById(R.id.et_search));
        mCancelOrSearchTV = ((TextView) findViewById(R.id.tv_cancel));
        mSearchLv = (ListView) findViewById(R.id.lv_search_circles);
        mCancelOrSearchTV.setOnClickListener(this);
        mHistroyLl = (LinearLayout) findViewById(R.id.ll_history_search);
        mHistroyFl = (SearchFlowLayout) findViewById(R.id.fl_history_search);
        if (mLimitType == 0) {
            tvActionbarTitle.setText(R.string.circle_name);
        }else if (mLimitType == 1){
            tvActionbarTitle.setText(R.string.coupon_lecture_name);
        }else if (mLimitType == 2){
            tvActionbarTitle.setText(R.string.coupon_theme_name);
        }

        // Exactly one of the two lists is created, matching the mode; every later access to either
        // list is therefore guarded by the same mLimitType == 0 check.
        if (mLimitType == 0) {
            mCircleList = new ArrayList<>();
            mSearchAdapter = new CouponSearchAdapter<CouponCircle>(this, mCircleList);
        }else {
            mRowsList = new ArrayList<>();
            mSearchAdapter = new CouponSearchAdapter<SimpleGoods.RowsBean>(this, mRowsList);
        }
        mSearchLv.setAdapter(mSearchAdapter);
    }

    /**
     * Circle search by name. A failed, empty or stale response leaves the previous results on
     * screen.
     */
    private void loadCircleData(final String name) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("name", name);
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LIST_USER_MANAGE_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonArrayRequest.Listener<CouponCircle>() {
            @Override
            public void onResponse(ArrayResult<CouponCircle> response) {
                boolean result = Result.defaultParser(mContext, response, true);
                List<CouponCircle> circleList = response.getData();
                if (result && circleList != null && circleList.size() > 0
                        && name.equals(mClearET.getText().toString().trim())) {
                    mCircleList.clear();
                    mCircleList.addAll(circleList);
                    mSearchAdapter.notifyDataSetChanged();
                }
            }
        }, CouponCircle.class, params));
    }

    /**
     * Goods search for the current item type within mCircleId, with the same stale-response check
     * as loadCircleData.
     */
    private void loadOtherData(final String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("keyword", keyword);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("itemType", String.valueOf(mLimitType));
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().SIMPLE_GOODS_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonObjectRequest.Listener<SimpleGoods>() {
            @Override
            public void onResponse(ObjectResult<SimpleGoods> response) {
                boolean result = Result.defaultParser(mContext, response, true);
                SimpleGoods goods = response.getData();
                // A missing data object is treated like an empty row list, so nothing changes on
                // screen.
                List<SimpleGoods.RowsBean> paySimpleLists = goods != null ? goods.getRows() : null;
                if (result && paySimpleLists != null && paySimpleLists.size() > 0
                        && keyword.equals(mClearET.getText().toString().trim())) {
                    mRowsList.clear();
                    mRowsList.addAll(paySimpleLists);
                    mSearchAdapter.notifyDataSetChanged();
                }
            }
        }, SimpleGoods.class, params));
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_cancel:
                // Clearing the text already makes the TextWatcher run its empty-text branch; the
                // steps below repeat the same reset.
                mClearET.setText("");
                if (mLimitType == 0) {
                    mCircleList.clear();
                    mHistroyLl.setVisibility(View.VISIBLE);
                }else {
                    mRowsList.clear();
                }
                mSearchAdapter.notifyDataSetChanged();
                mSearchLv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * initView must run before initListener, because the listeners use the lists and adapter that
     * initView creates. Only circle mode reads the stored history, and it reverses it so the
     * newest keyword comes first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_search_circle);
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mLimitType = getIntent().getIntExtra("limitType", 0);
        initView();
        initListener();
        if (mLimitType == 0) {
            String keyword = SPUtils.get("coupon_search_circle_keyword", "");
            if (!TextUtils.isEmpty(keyword)) {
                mSearchLv.setVisibility(View.GONE);
                mHistroyLl.setVisibility(View.VISIBLE);
                mHistroyKeywords = new ArrayList<>();
                String[] keywords = keyword.split(",");
                // Show the most recent keywords first
                for (int i = keywords.length - 1; i >= 0; i--) {
                    mHistroyKeywords.add(keywords[i]);
                }
                mHistroyFl.setTags(mHistroyKeywords);
            }
        }
    }
}
