/*
 * Lets the user pick a lecture category in two steps and returns the choice to the caller.
 * onCreate loads the first-level sorts into the left list. Tapping a left row clears the right
 * list and requests that row's child sorts into it. Tapping a right row returns its name and id
 * with RESULT_OK. A request counter makes sure only the response for the most recent left tap
 * fills the right list.
 */
package com.zalmeren.eClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.ClasPopLeftAdapter;
import com.zalmeren.eClass.adapter.ClasPopRightAdapter;
import com.zalmeren.eClass.bean.Sort;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassifyActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBackLl;
    private TextView mActionbarTitleTv;

    private ClasPopLeftAdapter mClasLeftAdapter;
    private ClasPopRightAdapter mClasRightAdapter;
    private ListView mClasAll, mClasNext;

    private List<Sort> mSortList;
    private List<Sort> mSortTwoList;

    private String mClassifyName;
    private int mClassifyId;
    /**
     * Counts second-level requests. Each getSortDataTwo call increments it and captures the new
     * value, so only the response whose captured value still equals this field is applied.
     */
    private int mSortTwoRequest;

    private void initView() {

        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLl.setOnClickListener(this);
        mActionbarTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTv.setText(R.string.all_lecture_title);
        //左边一级分类
        mSortList = new ArrayList<>();
        //右边二级分类
        mSortTwoList = new ArrayList<>();
        mClasAll = (ListView) findViewById(R.id.lv_classify_left);
        mClasNext = (ListView) findViewById(R.id.lv_classify_right);
        // Both adapters wrap the list objects created just above, so code elsewhere edits these
        // same lists in place and then notifies. Assigning a new list to either field would leave
        // its adapter showing the old one.
        mClasRightAdapter = new ClasPopRightAdapter(mSortTwoList, this);
        mClasNext.setAdapter(mClasRightAdapter);
        mClasLeftAdapter = new ClasPopLeftAdapter(mSortList, this);
        mClasNext.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mSortTwoList directly, because that list is the right adapter's
                // backing data.
                mClassifyName = mSortTwoList.get(position).getName();
                mClassifyId = mSortTwoList.get(position).getId();
                returnClassify();
            }
        });
        mClasAll.setAdapter(mClasLeftAdapter);

        mClasAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mClasLeftAdapter.setSelectedPosition(position);
                mClasLeftAdapter.notifyDataSetInvalidated();
                // The old children are cleared and the view is refreshed before the new request,
                // so stale second-level rows cannot be seen or tapped while the new ones load.
                mSortTwoList.clear();
                mClasRightAdapter.notifyDataSetChanged();
                getSortDataTwo(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    private void getSortData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "2");
        // id is "0" here, while getSortDataTwo sends the id of the tapped left item. Both use the
        // same endpoint and type value.
        params.put("id", "0");
        params.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonArrayRequest<Sort>(MyApplication.getInstance().getConfig().LECTURE_SORT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonArrayRequest.Listener<Sort>() {
            @Override
            public void onResponse(ArrayResult<Sort> result) {
                // A null result shows a data-error toast instead of a network-error toast.
                if (result == null) {
                    ToastUtil.showErrorData(mContext);
                    return;
                }
                // Items are appended only when defaultParser accepts the result and its data is
                // non-null. This runs once, from onCreate, so mSortList starts empty.
                if (Result.defaultParser(ClassifyActivity.this, result, true)) {
                    if (result.getData() != null) {
                        mSortList.addAll(result.getData());
                        mClasLeftAdapter.notifyDataSetChanged();
                    }

                }
            }
        }, Sort.class, params));
    }

    private void getSortDataTwo(int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("id", String.valueOf(mSortList.get(position).getId()));
        // Example: tapping left row 0 sends request 1, and tapping row 1 before it answers sends
        // request 2, making the field 2.
        final int request = ++mSortTwoRequest;
        params.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonArrayRequest<Sort>(MyApplication.getInstance().getConfig().LECTURE_SORT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonArrayRequest.Listener<Sort>() {
            @Override
            public void onResponse(ArrayResult<Sort> arrayResult) {
                // Continuing the example, the late reply to request 1 sees 1 != 2 and is dropped,
                // so row 0's children never mix into row 1's list.
                if (request != mSortTwoRequest) {
                    return;
                }
                if (arrayResult == null) {
                    ToastUtil.showErrorData(mContext);
                    return;
                }
                if (Result.defaultParser(ClassifyActivity.this, arrayResult, true)) {
                    if (arrayResult.getData() != null) {
                        // Appends into the list that the left-row click already cleared.
                        mSortTwoList.addAll(arrayResult.getData());
                        mClasRightAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, Sort.class, params));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createlive_classify);
        initView();
        // getSortData runs after initView because its callback writes to the list and adapter
        // created there.
        getSortData();
    }

    /**
     * 返回分类名字
     */
    private void returnClassify() {
        // The caller reads the "classifyName" and "classifyId" extras from the result. setResult
        // must come before finish for the result to be delivered.
        Intent intent = new Intent();
        intent.putExtra("classifyName", mClassifyName);
        intent.putExtra("classifyId", mClassifyId);
        setResult(RESULT_OK, intent);
        finish();
    }

}
