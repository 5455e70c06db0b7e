/*
 * Lets the user pick which learning circles a live lecture is published to and returns the pick to
 * the caller. onCreate takes the current selection and range from the intent, and
 * loadLearningCircles fills the list from the server, ticking circles already chosen. Taps arrive
 * through onSurePublish, and a separate screen can extend the choice via onActivityResult.
 * sureRange collects the ticked rows; for private or half-public ranges, getPrivateLectureLimit
 * asks the server whether any circle is limited before finishing. Each result set here uses code 1
 * with the range and a circle list.
 */
package com.zalmeren.eClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.PublishLiveAdapter;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.bean.LearningCircle;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 直播发布页面-发布范围
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener,
        PublishLiveAdapter.OnPublishClickListener, XListView.IXListViewListener {
    private TextView mTitle;
    private LinearLayout mPublishCircles;
    private XListView mCirclesXlv;
    private PublishLiveAdapter<LearningCircle> mCircleAdpter;
    private List<LearningCircle> mCircleList;
    /**
     * Chosen circles; this is the list object from the intent, and the matching loops remove
     * entries from it, so after a load it holds only chosen circles the server list lacks.
     */
    private List<LearningCircle> mCircleSelectedList;
    private int mDefaultCircleId;
    private View mFootView;
    private String mRange;
    private int mLectureId;
    private Handler mloadHandler;
    private SimpleDateFormat mSdf;
    /**
     * Copy of the incoming selection, returned unchanged when the user backs out, so ticks made
     * here are dropped.
     */
    private List<LearningCircle> mOldCircleSelect = new ArrayList<>();
    /**
     * Server rows kept apart from mCircleList, which also carries appended extra selections;
     * onActivityResult rebuilds the list from these.
     */
    private List<LearningCircle> mCirclesIn = new ArrayList<>();
    private Button mRightBtn;
    /**
     * Circle ids from the requestCircleList extra; tapping one of these asks for confirmation, and
     * confirming removes it.
     */
    private ArrayList<Integer> mRequestCircleList;
    private PointDialog mPointDialog;
    private ImageView mCircleSelectIv;
    /**
     * Index into mRequestCircleList of the circle awaiting confirmation, or -1 when none is
     * pending.
     */
    private int mPosition = -1;
    private List<LearningCircle> mPrivateCircle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_living);
        mCircleSelectedList = (List<LearningCircle>) getIntent().getSerializableExtra("circles");
        mOldCircleSelect.addAll(mCircleSelectedList);
        mDefaultCircleId = getIntent().getIntExtra("defaultCircleId", 0);
        mRange = getIntent().getStringExtra("range");
        mLectureId = getIntent().getIntExtra("lectureId",0);
        mRequestCircleList = getIntent().getIntegerArrayListExtra("requestCircleList");
        mloadHandler = new Handler();
        mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(getString(R.string.where_publish));
        mCirclesXlv = (XListView) findViewById(R.id.xlv_publish_circles);
        mCircleList = new ArrayList<>();
        mCircleAdpter = new PublishLiveAdapter<>(mContext, mCircleList, 1);
        if (mFootView == null) {
            mFootView = LayoutInflater.from(mContext).inflate(R.layout.foot_publish, null);
        }
        mCirclesXlv.addFooterView(mFootView, null, false);
        mCirclesXlv.setAdapter(mCircleAdpter);
        mCirclesXlv.setRefreshTime(mSdf.format(new Date()));
        mCirclesXlv.hideFooterHint();
        // Pull refresh and load-more are both turned off here, so onRefresh and onLoadMore run
        // only if something re-enables them.
        mCirclesXlv.setPullRefreshEnable(false);
        mCirclesXlv.setPullLoadEnable(false);
        if (mDefaultCircleId != 0) {
            mCircleAdpter.setDefaultChooseCircleId(mDefaultCircleId);
        }
        mPublishCircles = (LinearLayout) findViewById(R.id.ll_circles);
        mPublishCircles.setVisibility(View.VISIBLE);
        loadLearningCircles();
        // Under isApp4 the search-more entry is hidden, and loadLearningCircles adds isTeacher=1
        // to its query.
        if (AppIds.isApp4()){
            findViewById(R.id.ll_search_more).setVisibility(View.GONE);
        }
        findViewById(R.id.ll_search_more).setOnClickListener(this);
        //跳页返回
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.btn_sure_publish_circles).setOnClickListener(this);
        mCircleAdpter.setOnPublishClickListener(this);

        // One dialog is reused for every tap on a circle found in mRequestCircleList;
        // onSurePublish sets mPosition and mCircleSelectIv before showing it.
        mPointDialog = new PointDialog(this);
        mPointDialog.setContent(getString(R.string.delete_one_publish));
        mPointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onCancelClick() {
                mPosition = -1;
            }

            @Override
            public void onOkClick() {
                // The icon's tag must hold the row position as an Integer, which the cast unboxes;
                // the row and its icon are then ticked.
                int position = (int) mCircleSelectIv.getTag();
                mCircleList.get(position).setisClick(true);
                mCircleSelectIv.setBackgroundResource(R.drawable.one_circle_selected);
                if (mPosition != -1){
                    // mPosition is an int, so ArrayList.remove(int) drops the entry at that index
                    // rather than searching for an equal Integer.
                    mRequestCircleList.remove(mPosition);
                    mPosition = -1;
                }
            }
        });
    }

    private int mStartPageNo = 1;
    private final int REQUEST_CODE_PUBLISH = 1;
    private final int REQUEST_PUBLISH_MORE = 2;
    /**
     * Requests the whole circle list in one call (index 1, rows -1, my 2, plus the token); the one
     * delivered response rebuilds the rows.
     */
    private void loadLearningCircles() {

        HashMap<String, String> loadParams = new HashMap<>();
        loadParams.put("access_token", mAccessToken);
        loadParams.put("index", "1");
        loadParams.put("rows", "-1");
        loadParams.put("my", "2");
        if (AppIds.isApp4()){
            loadParams.put("isTeacher", "1");
        }
        StringJsonArrayRequest<LearningCircle> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LEARNING_CIRCLE_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonArrayRequest.Listener<LearningCircle>() {
            @Override
            public void onResponse(ArrayResult<LearningCircle> result) {
                // A parser rejection or null data increments mStartPageNo but leaves the list
                // unchanged.
                if (!Result.defaultParser(mContext, result, true)) {
                    mStartPageNo++;
                    return;
                }
                if (result.getData() == null) {
                    mStartPageNo++;
                    return;
                }
                List<LearningCircle> status = result.getData();
                if (status.size() > 0) {
                    mCircleList.clear();
                    mCircleList.addAll(status);
                    mCirclesIn.clear();
                    mCirclesIn.addAll(status);
                    // Each server row is ticked if its id is in mCircleSelectedList, and the
                    // matched entry is removed so it is not appended again. Example: selected ids
                    // 5 and 9 and server ids 3, 5, 7 leave 3 and 7 unticked, tick 5 and leave only
                    // 9 selected. With an empty selection, the inner loop never runs and every
                    // flag keeps the server's value.
                    for (int i = 0; i < mCircleList.size(); i++) {
                        for (int j = 0; j < mCircleSelectedList.size(); j++) {
                            if (mCircleSelectedList.get(j).getCircleId() == mCircleList.get(i).getCircleId()) {
                                mCircleList.get(i).setisClick(true);
                                mCircleSelectedList.remove(j);
                                break;
                            }else {
                                mCircleList.get(i).setisClick(false);
                            }
                        }
                    }
                }
                // Chosen circles the server did not return are appended after the server rows, so
                // the example ends with 3, 5, 7, 9.
                mCircleList.addAll(mCircleSelectedList);
                mCircleAdpter.notifyDataSetChanged();
                mStartPageNo++;
            }
        }, LearningCircle.class, loadParams);
        addDefaultRequest(request);
    }


    /**
     * 按范围请求私密直播
     */
    private void getPrivateLectureLimit() {
        // Joins the chosen ids with commas, e.g. ids 3, 5 and 9 give "3,5,9"; an empty buffer
        // leaves circleIds out of the request.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < mCircleSelectedList.size(); i++) {
            if (i == mCircleSelectedList.size() - 1) {
                buffer.append("" +mCircleSelectedList.get(i).getCircleId());
            } else {
                buffer.append(mCircleSelectedList.get(i).getCircleId() + ",");
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        if (!TextUtils.isEmpty(buffer)) {
            params.put("circleIds", String.valueOf(buffer));
        }
        addDefaultRequest(new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_PRIVAT_ELCTURE_LIMIT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonArrayRequest.Listener<LearningCircle>() {
            @Override
            public void onResponse(ArrayResult<LearningCircle> response) {
                if (!Result.defaultParser(mContext, response, true)) {
                    return;
                }
                if (response.getData() == null) {
                    return;
                }
                mPrivateCircle = new ArrayList<>();
                List<LearningCircle> circles = response.getData();
                // Limited circles are collected, and only the first two names go into the message,
                // quoted and joined with "、". An empty list from the server ends the call with
                // neither a dialog nor a result.
                if (circles != null && circles.size() > 0) {
                    StringBuffer circlesName = new StringBuffer();
                    for (int i = 0; i < circles.size(); i++) {
                        if (circles.get(i).isLimitFlag()) {
                            mPrivateCircle.add(circles.get(i));
                            if (mPrivateCircle.size() == 1) {
                                circlesName.append("\"" + circles.get(i).getName() + "\"");
                            } else if (mPrivateCircle.size() < 3) {
                                circlesName.append("、" + "\"" + circles.get(i).getName() + "\"");
                            }
                        }
                    }
                    // Any limited circle keeps the user on this page with an info dialog whose
                    // listeners are empty; the selection is returned only when none is limited.
                    if (mPrivateCircle.size() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                InfoDialog dialog = new InfoDialog(PublishActivity.this, String.format(getResources().getString(R.string.publish_private_hint), circlesName,
                                        MyApplication.getInstance().getConfig().telephone), "确定");
                                dialog.setContentViewParams();
                                dialog.setListener(new InfoDialog.OnClickListener() {
                                    @Override
                                    public void onOkClick() {
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }
                                });
                                dialog.showDialog();
                            }
                        });

                    } else {
                        Intent data = new Intent();
                        data.putExtra("range", mRange);
                        data.putExtra("circles", (Serializable) mCircleSelectedList);
                        setResult(REQUEST_CODE_PUBLISH, data);
                        finish();
                    }
                }

            }
        }, LearningCircle.class, params));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button returns the original selection, discarding ticks made here.
            case R.id.lv_img_btn_left:
                Intent intent = new Intent();
                intent.putExtra("range", mRange);
                intent.putExtra("circles", (Serializable) mOldCircleSelect);
                setResult(REQUEST_CODE_PUBLISH, intent);
                finish();
                break;
            case R.id.btn_sure_publish_circles:
                sureRange();
                break;
            case R.id.ll_search_more:
                // The current ticks are gathered before PublishMoreActivity opens, and it receives
                // them with the lecture id and, if any, the pending request ids.
                mCircleSelectedList.clear();
                for (int i = 0; i < mCircleList.size(); i++) {
                    if (mCircleList.get(i).getIsClick()){
                        mCircleSelectedList.add(mCircleList.get(i));
                    }
                }
                Intent intentMore = new Intent(this,PublishMoreActivity.class);
                intentMore.putExtra("circleList", (Serializable) mCircleSelectedList);
                intentMore.putExtra("lectureId", mLectureId);
                if (mRequestCircleList != null && mRequestCircleList.size() > 0){
                    intentMore.putIntegerArrayListExtra("requestCircleList",mRequestCircleList);
                }
                startActivityForResult(intentMore,REQUEST_PUBLISH_MORE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the more-circles screen is handled; a result without a circleList extra leaves the
        // page untouched.
        if (requestCode == REQUEST_PUBLISH_MORE){
            if (data.getSerializableExtra("circleList") == null){
                return;
            }
            mCircleList.clear();
            mCircleSelectedList.clear();
            mCircleSelectedList = (List<LearningCircle>) data.getSerializableExtra("circleList");
            // Rebuilds from the saved server rows rather than from mCircleList: each row is
            // unticked, then re-ticked if its id came back, with that id removed. Returned circles
            // that match no server row are appended after them.
            for (int i = 0; i < mCirclesIn.size(); i++) {
                mCirclesIn.get(i).setisClick(false);
                for (int j = 0; j < mCircleSelectedList.size(); j++) {
                    if (mCircleSelectedList.get(j).getCircleId() == mCirclesIn.get(i).getCircleId()) {
                        mCirclesIn.get(i).setisClick(true);
                        mCircleSelectedList.remove(j);
                        break;
                    }else {
                        mCirclesIn.get(i).setisClick(false);
                    }
                }
            }
            mCircleList.addAll(mCirclesIn);
            mCircleList.addAll(mCircleSelectedList);
            mCircleAdpter.notifyDataSetChanged();
            // The request ids are replaced by the applyCircleList extra, which may be null; the
            // null checks in onClick and onSurePublish cover that.
            mRequestCircleList = data.getIntegerArrayListExtra("applyCircleList");
        }
    }

    @Override
    public void onBackPressed() {
        // Same result as the back button: the original selection, not the edited one.
        Intent intent = new Intent();
        intent.putExtra("range", mRange);
        intent.putExtra("circles", (Serializable) mOldCircleSelect);
        setResult(REQUEST_CODE_PUBLISH, intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Rebuilds the selection from every ticked row; if nothing is ticked, a toast is shown and the
     * page stays open.
     */
    private void sureRange() {
        mCircleSelectedList.clear();
        for (int i = 0; i < mCircleList.size(); i++) {
            if (mCircleList.get(i).getIsClick()){
                mCircleSelectedList.add(mCircleList.get(i));
            }
        }
        if (mCircleSelectedList.size() == 0) {
            ToastUtil.showToast(mContext, getString(R.string.no_select_publish_circles));
            return;
        }
        // Ranges are compared with localized strings; private and half-public go through the
        // server limit check, and any other range finishes at once.
        if (mRange.equals(getString(R.string.living_private)) || mRange.equals(getString(R.string.living_half_public))) {
            getPrivateLectureLimit();
        } else {
            Intent data = new Intent();
            data.putExtra("range", mRange);
            data.putExtra("circles", (Serializable) mCircleSelectedList);
            // REQUEST_CODE_PUBLISH (1) is passed as the result code, so the caller sees resultCode
            // 1, not RESULT_OK.
            setResult(REQUEST_CODE_PUBLISH, data);
            finish();
        }
    }

    @Override
    public void onSurePublish(int position, ImageView cirlceSelect) {
        mCircleSelectIv = cirlceSelect;
        if (mRequestCircleList != null && mRequestCircleList.size() > 0) {
            for (int i = 0; i < mRequestCircleList.size(); i++) {
                Integer integer = mRequestCircleList.get(i);
                if (integer == mCircleList.get(position).getCircleId()) {
                    mPosition = i;
                    mPointDialog.showDialog();
                    break;
                }
            }
        }
        // A showing dialog means a confirmation is pending, so the tick is left to the user's
        // answer.
        if (!mPointDialog.getDialogIsShow()){
            mCircleList.get(position).setisClick(true);
            cirlceSelect.setBackgroundResource(R.drawable.one_circle_selected);
        }
    }

    @Override
    public void onRefresh() {
        // Waits one second, resets the page number and reloads, then stops the refresh indicator
        // at once without waiting for the response.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCirclesXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                loadLearningCircles();
                onLoad();
            }

        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLearningCircles();
                onLoad();
            }
        }, 1000);
    }

    /**
     * The label shows the time stored by the previous onLoad, or now if none was stored, and then
     * the current time is saved under the same key for the next call.
     */
    private void onLoad() {
        mCirclesXlv.stopRefresh();
        mCirclesXlv.stopLoadMore();
        String lastTime = SPUtils.get("publish_circles_update_time", "");
        if (lastTime != null && !lastTime.isEmpty()) {
            mCirclesXlv.setRefreshTime(lastTime);
        } else {
            mCirclesXlv.setRefreshTime(mSdf.format(new Date()));
        }
        SPUtils.put("publish_circles_update_time", mSdf.format(new Date()));
    }

}
