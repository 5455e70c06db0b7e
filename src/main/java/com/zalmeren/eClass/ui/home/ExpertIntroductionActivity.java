/*
 * Lists specialists fetched from the server in one request and opens a detail screen for the
 * tapped one. initView creates the list the adapter holds, getSpecialistList appends the response
 * into that same list and notifies the adapter, and setListener maps a tapped row back to that
 * list by position to pass the specialist's user id on. Only the first page is requested, and no
 * code here loads further pages.
 */
package com.zalmeren.eClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.bean.Specialist;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 名医介绍
 */
public class ExpertIntroductionActivity extends BaseActivity implements View.OnClickListener {
    private ListView mExpertIntroductionLv;
    private ImageView mReturnBtn;
    private TextView mTitle;
    /**
     * Shared with mSpecialistAdapter; it must be changed in place rather than replaced, or the
     * adapter would keep showing the old list.
     */
    private List<Specialist> specialists;
    private MyListViewAdapter<Specialist> mSpecialistAdapter;

    /**
     * 获取名医列表
     */
    private void getSpecialistList() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // Requests page index 1 with up to 15 rows.
        params.put("index", "1");
        params.put("rows", "15");
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().SPECIALIST_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(ExpertIntroductionActivity.this);
                    }
                }, new StringJsonArrayRequest.Listener<Specialist>() {
            @Override
            public void onResponse(ArrayResult<Specialist> result) {
                // A null result gets the same error toast as a network failure.
                if (result == null) {
                    ToastUtil.showErrorData(ExpertIntroductionActivity.this);
                } else if (Result.defaultParser(ExpertIntroductionActivity.this, result, true)) {
                    if (result.getData() != null) {
                        specialists.addAll(result.getData());
                        mSpecialistAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, Specialist.class, params));
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mReturnBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mReturnBtn.setVisibility(View.VISIBLE);
        mReturnBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.expert_introduction);
        mExpertIntroductionLv = (ListView) findViewById(R.id.lv_expert_introduction);
        specialists = new ArrayList<>();
        mSpecialistAdapter = new MyListViewAdapter<>(this, specialists);
        mExpertIntroductionLv.setAdapter(mSpecialistAdapter);
    }

    private void setListener() {
        mExpertIntroductionLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes specialists directly, because the list view gets no
                // header rows here.
                Specialist specialist = specialists.get(position);
                startActivity(new Intent(ExpertIntroductionActivity.this, SpecialistDetailActivity.class)
                        .putExtra("userId", String.valueOf(specialist.getUserId())));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_actionbar_left:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_introduction);
        // initView must come before the request and setListener: the response writes into
        // specialists, and the listener is attached to the list view created there.
        initView();
        getSpecialistList();
        setListener();
    }
}
