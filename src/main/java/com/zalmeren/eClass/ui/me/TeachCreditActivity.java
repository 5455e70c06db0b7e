/*
 * Fetches the signed-in user's teaching credit records for the circle passed in the intent and
 * shows them in a plain list. onCreate reads circleId, sets up the list and adapter in initView,
 * then sends one request. A successful non-empty reply is appended to mTeachSiteList and the
 * adapter is refreshed. There is no paging or refresh, so the list is filled at most once per
 * creation of the screen.
 */
package com.zalmeren.eClass.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.TeachCreditAdapter;
import com.zalmeren.eClass.bean.TeachSite;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeachCreditActivity extends BaseActivity implements View.OnClickListener {
    private ListView mTeachLv;
    private List<TeachSite> mTeachSiteList;
    private TeachCreditAdapter mTeachCreditAdapter;
    private long mCircleId;

    /**
     * Sends the token, circle id and user id; a network error or null reply shows a toast, and a
     * failed or empty reply leaves the list as it was.
     */
    private void getTeachCredit() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("userId", mLoginUser.getUserId());
        StringJsonArrayRequest<TeachSite> request = new StringJsonArrayRequest<>(MyApplication
                .getInstance().getConfig().GET_ONE_USER_TEACH_CREDIT, new Response
                .ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonArrayRequest.Listener<TeachSite>() {
            @Override
            public void onResponse(ArrayResult<TeachSite> result) {
                if (result == null) {
                    ToastUtil.showErrorData(mContext);
                    return;
                }
                boolean isSuccess = Result.defaultParser(mContext, result, true);
                List<TeachSite> datas = result.getData();
                if (isSuccess && datas != null && datas.size() > 0) {
                    // The adapter was built on this same list instance, so adding to it and
                    // notifying is enough for the rows to appear.
                    mTeachSiteList.addAll(datas);
                    mTeachCreditAdapter.notifyDataSetChanged();
                }
            }
        }, TeachSite.class, params);
        addDefaultRequest(request);
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        TextView title_tv = (TextView) findViewById(R.id.tv_actionbar_title);
        title_tv.setText(R.string.teach_credit_info);
        mTeachLv = (ListView) findViewById(R.id.lv_teach_credit);
        mTeachSiteList = new ArrayList<>();
        // The adapter reads mTeachSiteList directly, which is why the list must exist before the
        // adapter is created.
        mTeachCreditAdapter = new TeachCreditAdapter<>(this, mTeachSiteList);
        mTeachLv.setAdapter(mTeachCreditAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teach_site);
        // Falls back to 0 when the intent carries no circleId extra.
        mCircleId = getIntent().getLongExtra("circleId", 0);
        initView();
        getTeachCredit();
    }
}
