/*
 * Shows a circle's three-level hierarchy for the circle passed in the "circleId" extra. One
 * request fetches the tree: the top level appears as a single name, the second-level entries fill
 * one list, and the third list shows the children of the chosen second-level entry. The response
 * handler finds the starting circle in the tree, marks its second-level position (and its
 * third-level position when it is nested), and preloads that entry's children. Both adapters hold
 * lists owned by this activity, so every update changes those lists in place and then notifies the
 * adapter. Taps on any level open the detail screen for that circle's id.
 */
package com.zalmeren.eClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CircleGroupAdapter;
import com.zalmeren.eClass.bean.CircleGroup;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.MyListView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 圈子结构
 */

public class CircleOrganizationActivity extends BaseActivity implements View.OnClickListener, CircleGroupAdapter.CircleGroupAdapterListener {
    private TextView mFirstClassNameTv;
    private MyListView mSecondClassLv;
    private MyListView mThirdClassLv;
    private LinearLayout mOtherClassLl;
    private CircleGroupAdapter mSecondGroupAdapter;
    private CircleGroupAdapter mThirdGroupAdapter;
    private int mCircleId; // 圈子ID
    private String mStructureName;
    /**
     * Index into the second-level list of the entry that contains the starting circle, either as
     * itself or as one of its children; it stays -1 when the circle matches neither level, for
     * example when it is the top-level circle.
     */
    private int mOpenClass = -1; // -1表示不显示
    /**
     * Index of the starting circle among its second-level parent's children; it stays -1 when the
     * match was at the second level or there was no match.
     */
    private int mOpenThreeClass = -1; // 三级分类打开标识
    private List<CircleGroup.SecondLevelCirclesBean> mSecondLevelCirclesBeanList; // 二级分类
    private List<CircleGroup.SecondLevelCirclesBean.ChildrenListBean> mChildrenBeanList; // 三级分类
    /**
     * Tree from the last successful response; it is set before the top-level name can open a
     * detail screen.
     */
    private CircleGroup group;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_organization);
        // A missing extra gives 0, which is still sent to the server as the circle id.
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mStructureName = getIntent().getStringExtra("structureName");
        initView();
        // initView must run first, because the response handler writes into the lists and adapters
        // it creates.
        getCircleTree();

    }

    private void getCircleTree() {
        Map<String , String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        addDefaultRequest(new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().LIST_CIRCLE_TREE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonObjectRequest.Listener<CircleGroup>() {
            @Override
            public void onResponse(ObjectResult<CircleGroup> result) {
                // The tree is used only when the parser reports success and the body is non-null.
                boolean isSuccess = Result.defaultParser(mContext, result, true);
                group = result.getData();
                if(isSuccess && group != null){
                    mFirstClassNameTv.setText(group.getName());
                    if(group.getSecondLevelCircles() != null && group.getSecondLevelCircles().size() > 0){
                        // Locates the starting circle: with circleId 42, second-level ids [10, 20]
                        // and children of 20 being [41, 42], entry 0 and its children do not
                        // match, entry 1 fails its own check, and child 1 matches, giving
                        // mOpenClass 1 and mOpenThreeClass 1.
                        for(int i = 0;i<group.getSecondLevelCircles().size();i++){ // 二级分类
                            if(mCircleId ==  group.getSecondLevelCircles().get(i).getId()){
                                mOpenClass = i;
                                break;
                            }else {
                                if(group.getSecondLevelCircles().get(i).getChildrenList() != null && group.getSecondLevelCircles().get(i).getChildrenList().size() > 0){
                                    for (int j = 0;j<group.getSecondLevelCircles().get(i).getChildrenList().size();j++){
                                        if(mCircleId == group.getSecondLevelCircles().get(i).getChildrenList().get(j).getId()){
                                            mOpenClass = i;
                                            mOpenThreeClass = j;
                                            // This break ends only the child loop; the outer loop
                                            // goes on scanning the remaining second-level entries.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // The container for the second and third lists is shown only when at least
                        // one second-level entry exists.
                        mOtherClassLl.setVisibility(View.VISIBLE);
                        mSecondLevelCirclesBeanList.addAll(group.getSecondLevelCircles());
                        // The highlight is set before the notify, so the first redraw already
                        // shows the chosen entry.
                        if(mOpenClass > -1){
                            mSecondGroupAdapter.setChoosePosition(mOpenClass);
                        }
                        mSecondGroupAdapter.notifyDataSetChanged();
                        if(mOpenClass > -1){
                            // Preloads the chosen entry's children into the third list; clearing
                            // first keeps stale children out, and an entry without children leaves
                            // the third list empty.
                            List<CircleGroup.SecondLevelCirclesBean.ChildrenListBean> list = mSecondLevelCirclesBeanList.get(mOpenClass).getChildrenList();
                            mChildrenBeanList.clear();
                            if(list != null && list.size() > 0){
                                mChildrenBeanList.addAll(list);
                                if(mOpenThreeClass > -1){
                                    mThirdGroupAdapter.setThreeChoosePosition(mOpenThreeClass);
                                }
                            }
                            mThirdGroupAdapter.clearThreeView();
                            mThirdGroupAdapter.notifyDataSetChanged();


                        }
                    }
                }
            }
        }, CircleGroup.class, params));
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_actionbar_title)).setText(mStructureName);
        mFirstClassNameTv = (TextView) findViewById(R.id.tv_first_class_name);
        mFirstClassNameTv.setOnClickListener(this);
        mSecondClassLv = (MyListView) findViewById(R.id.lv_second_class);
        mThirdClassLv = (MyListView) findViewById(R.id.lv_third_class);
        mOtherClassLl = (LinearLayout) findViewById(R.id.ll_other_class);
        mSecondLevelCirclesBeanList = new ArrayList<>();
        mSecondGroupAdapter = new CircleGroupAdapter(this, mSecondLevelCirclesBeanList);
        mSecondGroupAdapter.setCircleGroupAdapterListener(this);
        mSecondClassLv.setAdapter(mSecondGroupAdapter);
        mChildrenBeanList = new ArrayList<>();
        mThirdGroupAdapter = new CircleGroupAdapter(this, mChildrenBeanList);
        mThirdGroupAdapter.setCircleGroupAdapterListener(this);
        mThirdClassLv.setAdapter(mThirdGroupAdapter);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_img_btn_left: // 返回
                finish();
                break;
            case R.id.tv_first_class_name:
                // mOpenClass above -1 is only set after group was loaded, so group.getId() is
                // never reached with group null; otherwise the tap just closes this screen.
                if(mOpenClass > -1){
                    startActivity(new Intent(this, LearningCircleDetailActivity.class).putExtra("circleId",group.getId()));
                }else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onSecondGoCircle(int position) {
        CircleGroup.SecondLevelCirclesBean secondLevelCirclesBean = mSecondLevelCirclesBeanList.get(position);
        startActivity(new Intent(this, LearningCircleDetailActivity.class).putExtra("circleId",secondLevelCirclesBean.getId()));
    }

    @Override
    public void onToThircClass(int position) {
        CircleGroup.SecondLevelCirclesBean secondLevelCirclesBean = mSecondLevelCirclesBeanList.get(position);
        List<CircleGroup.SecondLevelCirclesBean.ChildrenListBean> list = secondLevelCirclesBean.getChildrenList();
        mChildrenBeanList.clear();
        if(list != null && list.size() > 0){
            mChildrenBeanList.addAll(list);
            // The third-level highlight is reset only when the new children list is non-empty.
            mThirdGroupAdapter.setThreeChoosePosition(-1);
        }
        mThirdGroupAdapter.clearThreeView();
        mThirdGroupAdapter.notifyDataSetChanged();

    }

    @Override
    public void onThirdClassClick(int position) {
        CircleGroup.SecondLevelCirclesBean.ChildrenListBean childrenListBean = mChildrenBeanList.get(position);
        startActivity(new Intent(this, LearningCircleDetailActivity.class).putExtra("circleId",childrenListBean.getId()));
    }
}
