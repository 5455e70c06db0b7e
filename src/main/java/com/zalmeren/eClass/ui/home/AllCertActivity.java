/*
 * Shows the certificates of one circle. onCreate reads the circle id from the launching intent,
 * builds the list view with an adapter over an empty list, then sends one request whose response
 * appends into that same list. Tapping a row opens OneCertActivity with the circle id and that
 * row's template and theme ids.
 */
package com.zalmeren.eClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CertAdapter;
import com.zalmeren.eClass.bean.Cert;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllCertActivity extends BaseActivity {
    private List<Cert> mCertList;
    /**
     * Taken from the "circleId" intent extra, defaulting to 0 when absent; it is both sent as a
     * request parameter and forwarded to the detail screen.
     */
    private long mCircleId;
    private CertAdapter<Cert> mCertAdapter;
    private ListView mCertLv;
    private TextView mNoCertTv;

    private void getAllCertList() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("certTemplate", "1");
        StringJsonArrayRequest<Cert> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_ALL_CERT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure only a toast appears; the list stays empty and the
                        // empty-state text stays hidden.
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonArrayRequest.Listener<Cert>() {

                    @Override
                    public void onResponse(ArrayResult<Cert> response) {
                        if (response == null) {
                            ToastUtil.showErrorData(mContext);
                            return;
                        }
                        boolean defaultParser = Result.defaultParser(mContext, response, true);
                        List<Cert> resultList = response.getData();
                        // Rows are added only when the default parser accepts the response and the
                        // data is non-empty. For example, an accepted response with zero items
                        // reveals tv_no_cert instead, and nothing here hides it again.
                        if (defaultParser && resultList != null && resultList.size() > 0) {
                            mCertList.addAll(resultList);
                        } else {
                            mNoCertTv.setVisibility(View.VISIBLE);
                        }
                        // The adapter wraps the same list object that was just filled, so
                        // notifying it is enough to redraw the rows.
                        mCertAdapter.notifyDataSetChanged();
                    }
                },
                Cert.class, params);
        addDefaultRequest(request);
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.cert_list);
        mCertLv = (ListView) findViewById(R.id.lv_all_cert);
        mNoCertTv = (TextView) findViewById(R.id.tv_no_cert);
        // This list instance is shared with the adapter and the click handler; replacing it rather
        // than mutating it would disconnect the displayed rows.
        mCertList = new ArrayList<>();
        mCertAdapter = new CertAdapter<>(mContext, mCertList);
        mCertLv.setAdapter(mCertAdapter);


        mCertLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mCertList directly, which holds because the adapter was
                // built on this same list.
                startActivity(new Intent(AllCertActivity.this, OneCertActivity.class).putExtra("circleId", mCircleId)
                        .putExtra("certTemplate", mCertList.get(position).getCertTemplate())
                        .putExtra("themeId", mCertList.get(position).getThemeId()));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_cert);
        mCircleId = getIntent().getLongExtra("circleId", 0);
        // Must run before getAllCertList, since the response callback writes into mCertList,
        // mNoCertTv and mCertAdapter, which initView creates.
        initView();
        getAllCertList();
    }
}
