/*
 * Loads the lecture categories once and shows them in a grid. Tapping a category opens
 * ChairSortDetailActivity with that category's id and name and closes this screen, so going back
 * from the detail screen skips it. initView must run before setData, because setData binds the
 * adapter and fills the list that initView creates.
 */
package com.zalmeren.eClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.bean.Sort;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChairSortActivity extends BaseActivity implements View.OnClickListener {
    public static final int SORT_RESULT_CODE = 0x51;
    private ImageView mActionBarLeftBtn;
    private TextView mActionBarTitleTV;
    private GridView mSortGridView;
    private List<Sort> mSortList;
    private MyListViewAdapter<Sort>  mSortAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chair_sort);
        initView();
        setData();
        addListener();
    }

    private void addListener() {
        mSortGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(ChairSortActivity.this,ChairSortDetailActivity.class);
                // The position indexes mSortList directly because this grid has no header row,
                // unlike the list on the detail screen.
                intent.putExtra("classifyId",mSortList.get(position).getId());
                intent.putExtra("name",mSortList.get(position).getName());
                startActivity(intent);
                // This screen is finished after the detail screen opens, so it is removed from the
                // back stack.
                finish();
            }
        });
        // The same view was already found in initView; the click is handled in onClick, where it
        // closes the screen.
        findViewById(R.id.btn_actionbar_left).setOnClickListener(this);
    }

    private void initView() {
        mActionBarLeftBtn=(ImageView)findViewById(R.id.btn_actionbar_left);
        mActionBarTitleTV=(TextView)findViewById(R.id.tv_actionbar_title);
        mSortGridView=(GridView)findViewById(R.id.gridview_sort);
        mSortList=new ArrayList<Sort>();
        // The adapter wraps this same list instance, so adding to mSortList and then calling
        // notifyDataSetChanged is enough to update the grid.
        mSortAdapter=new MyListViewAdapter<Sort>(this,mSortList);
        mActionBarLeftBtn.setVisibility(View.VISIBLE);
    }
    private void setData(){
        mActionBarTitleTV.setText(getResources().getString(R.string.sort));
        mSortGridView.setAdapter(mSortAdapter);
        Map<String,String> params = new HashMap<>();
        params.put("type", "3");
        params.put("id", "1");
        params.put("access_token", mAccessToken);
        addDefaultRequest(new StringJsonArrayRequest<Sort>(MyApplication.getInstance().getConfig().LECTURE_SORT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport failure shows a network error and leaves the grid empty;
                        // nothing retries the request.
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonArrayRequest.Listener<Sort>() {
            @Override
            public void onResponse(ArrayResult<Sort> arrayResult) {
                // A null parse result is reported as a data error, which is kept separate from
                // network failures.
                if (arrayResult == null) {
                    ToastUtil.showErrorData(mContext);
                    return;
                }
                boolean result = Result.defaultParser(ChairSortActivity.this, arrayResult, true);
                List<Sort> data = arrayResult.getData();
                // Results are appended without clearing the list first, which works because
                // categories are loaded only once, from onCreate. An empty list is accepted and
                // simply adds nothing.
                if (result && data != null) {
                    mSortList.addAll(data);
                    mSortAdapter.notifyDataSetChanged();
                }
            }
        }, Sort.class, params));
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_actionbar_left:
                finish();
                break;
        }
    }
}
