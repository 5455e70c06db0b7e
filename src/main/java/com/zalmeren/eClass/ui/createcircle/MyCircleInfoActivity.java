/*
 * Shows the details of one learning circle and lets the user edit it, create a child circle under
 * it, or enter it. onCreate reads circleId and level from the launching intent, initView binds the
 * views and sizes the cover to the screen width, and loadOneCircle fetches the circle by id. When
 * the response is accepted and has data, it is stored in learningCircle and isPublish and drawn by
 * showLearningCircle. The edit and create-child clicks open CreateCircleActivity for a result and
 * read learningCircle, so they depend on the load having finished. A returned refreshFlag is
 * passed up to this screen's own caller before it closes.
 */
package com.zalmeren.eClass.ui.createcircle;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.LearningCircle;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.CircleImageView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MyCircleInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Width of the default display in pixels, measured in initView and used to size the cover
     * image.
     */
    private int mScreenwidth = 0;
    private ImageView mCircleCoverIv; // 封面
    private TextView mCircleNameTv;// 名称
    private CircleImageView mCircleLogoIv;// 图标
    private WebView mCircleDescWv;// 描述
    private TextView mOfficialTv;
    private TextView mCreateTv;// 创建子圈
    /**
     * Circle from the detail response, null until that response arrives. The edit and create-child
     * clicks read its name, background, icon and introduction.
     */
    private LearningCircle learningCircle;
    private Button mEditBtn;
    private TextView mCloseCircleTv;
    private TextView mIntoCircleTv;
    private TextView mConnectUsTv;// 联系我们

    private int mCircleId;
    /**
     * Taken from the "level" extra, default 0. At level 3 the create-child link is never shown.
     */
    private int mLevel; // 圈子等级

    /**
     * Publish flag copied from the loaded circle and handed to the editor as the "isPublish"
     * extra.
     */
    private int isPublish;

    /**
     * Both request codes get the same handling in onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT_CIRCLE = 1001;
    private static final int REQUEST_CODE_CREATE_CIRCLE = 1002;

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        TextView mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.circle_about);

        mEditBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mEditBtn.setText(R.string.delete_editor);
        mEditBtn.setTextColor(getResources().getColor(R.color.app_default_green));
        mEditBtn.setOnClickListener(this);

        mCircleCoverIv = (ImageView) findViewById(R.id.iv_circle_cover);

        mCircleNameTv = (TextView) findViewById(R.id.tv_circle_name);

        mCircleLogoIv = (CircleImageView) findViewById(R.id.iv_circle_logo);

        mCircleDescWv = (WebView) findViewById(R.id.wv_learning_circle_desc);

        mOfficialTv = (TextView) findViewById(R.id.tv_official);
        mCreateTv = (TextView) findViewById(R.id.tv_create_son_circle);
        mCreateTv.setOnClickListener(this);

        mIntoCircleTv = (TextView) findViewById(R.id.tv_into_circle);
        mIntoCircleTv.setOnClickListener(this);
        mCloseCircleTv = (TextView) findViewById(R.id.tv_close_circle);

        mConnectUsTv = (TextView) findViewById(R.id.tv_circle_connect_us);
        // The telephone number from the app config is inserted into the connect_us format string.
        mConnectUsTv.setText(String.format(getResources().getString(R.string.connect_us),
                MyApplication.getInstance().getConfig().telephone));
        // LinkMovementMethod makes link spans in this text respond to taps.
        mConnectUsTv.setMovementMethod(LinkMovementMethod.getInstance());

        // The cover fills the screen width at a 375:127 aspect ratio. For example, a width of 1080
        // px gives (1080 * 127) / 375 = 365.76, which is truncated to 365 px.
        ViewGroup.LayoutParams layoutParams = mCircleCoverIv.getLayoutParams();
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();
        layoutParams.width = mScreenwidth;
        layoutParams.height = (int) ((mScreenwidth * 1.0f * 127) / 375);
        mCircleCoverIv.setLayoutParams(layoutParams);

        // The logo is placed 15dp from the left, with its top 39dp above the bottom of the cover,
        // so it overlaps the cover's lower edge. For example, if 39dp converts to 117 px, the top
        // margin is 365 - 117 = 248.
        int dip_15 = DisplayUtil.dip2px(mContext, 15.0f);
        int dip_39 = DisplayUtil.dip2px(mContext, 39.0f);
        int margintop = layoutParams.height - dip_39;
        // The cast requires the logo's parent to be a FrameLayout.
        FrameLayout.LayoutParams parames = (FrameLayout.LayoutParams) mCircleLogoIv.getLayoutParams();
        parames.setMargins(dip_15, margintop, 0, 0);
        mCircleLogoIv.setLayoutParams(parames);

        mOfficialTv.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Posts the access token and circleId. A network error shows a toast. A reply that
     * Result.defaultParser rejects, or one with no data, leaves every view as initView set it.
     */
    private void loadOneCircle() {
        String url = MyApplication.getInstance().getConfig().LEARNING_CIRCLE_DETAIL;
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));

        StringJsonObjectRequest<LearningCircle> circleRequest = new StringJsonObjectRequest<>(url,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtil.showErrorNet(MyCircleInfoActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<LearningCircle>() {

            @Override
            public void onResponse(ObjectResult<LearningCircle> result) {
                if (Result.defaultParser(MyCircleInfoActivity.this, result, true)) {
                    if (result.getData() != null) {
                        learningCircle = result.getData();
                        isPublish = learningCircle.getIspublish();
                        showLearningCircle(learningCircle);
                    }
                }
            }

        }, LearningCircle.class, params);
        addDefaultRequest(circleRequest);
    }

    /**
     * A deleted circle hides the enter link and shows the closed notice and contact line. A live
     * circle shows the edit button instead.
     */
    private void showLearningCircle(LearningCircle learningCircle) {
        if (!learningCircle.isdelete()){
            mEditBtn.setVisibility(View.VISIBLE);
        }else{
            mCloseCircleTv.setVisibility(View.VISIBLE);
            mIntoCircleTv.setVisibility(View.GONE);
            mConnectUsTv.setVisibility(View.VISIBLE);
        }
        ImageLoader.getInstance().displayImage(
                StringUtils.getFullUrl(learningCircle.getBackground()), mCircleCoverIv,
                MyApplication.getInstance().mCircleDefaultCoverOptions);

        // The icon URL is built for the circle icon state and then expanded to a full URL.
        String iconUrl = StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, learningCircle.getIcon(), true);
        String logoUrl = StringUtils.getFullUrl(iconUrl);
        ImageLoader.getInstance().displayImage(logoUrl, mCircleLogoIv,
                MyApplication.getInstance().mCircleDefaultLogoOptions);

        mCircleNameTv.setText(learningCircle.getName());

        // The introduction is HTML, loaded with no base URL as UTF-8.
        mCircleDescWv.loadDataWithBaseURL(null, learningCircle.getIntroduce(), "text/html",
                "utf-8", null);

        // For example, a published, undeleted circle at level 2 shows the create-child link, while
        // the same circle at level 3 does not.
        if (mLevel != 3 && learningCircle.getIspublish() == 1
                && !learningCircle.isdelete()) {
            mCreateTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and the screen stays as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case REQUEST_CODE_EDIT_CIRCLE:
        case REQUEST_CODE_CREATE_CIRCLE:
            // When the child screen reports refreshFlag, it is forwarded to this activity's caller
            // and this screen closes. Without the flag, this screen stays open unchanged.
            boolean refreshFlag = data.getBooleanExtra("refreshFlag", false);
            if (refreshFlag) {
                Intent zollNotify = new Intent();
                zollNotify.putExtra("refreshFlag", true);
                setResult(RESULT_OK, zollNotify);
                finish();
            }
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.lv_img_btn_left:
            finish();
            break;
        case R.id.btn_actionbar_right:
            // Opens the editor in edit mode with the circle's current id, name, cover, icon,
            // introduction and publish flag.
            startActivityForResult(new Intent(this, CreateCircleActivity.class)
                    .putExtra("isEdit", true)
                    .putExtra("circleId", mCircleId)
                    .putExtra("circleName", learningCircle.getName())
                    .putExtra("circleCover", learningCircle.getBackground())
                    .putExtra("circleIcon", learningCircle.getIcon())
                    .putExtra("circleDes", learningCircle.getIntroduce())
                    .putExtra("isPublish", isPublish), REQUEST_CODE_EDIT_CIRCLE);
            break;
        case R.id.tv_create_son_circle:
            // Without isEdit, the same screen receives only this circle's id and name, for
            // creating a child circle.
            startActivityForResult(new Intent(this, CreateCircleActivity.class).putExtra(
                    "circleId", mCircleId).putExtra("circleName",
                    learningCircle.getName()), REQUEST_CODE_CREATE_CIRCLE);
            break;
        case R.id.tv_into_circle:
            // Opens the circle itself, and no result is expected back.
            startActivity(new Intent(this, LearningCircleDetailActivity.class).putExtra("circleId",
                    mCircleId));
            break;
        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_circle_info);
        // Missing extras default to 0 for both the id and the level.
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mLevel = getIntent().getIntExtra("level", 0);
        // initView must run first, because the load response writes into the views it binds.
        initView();
        loadOneCircle();
    }

}
