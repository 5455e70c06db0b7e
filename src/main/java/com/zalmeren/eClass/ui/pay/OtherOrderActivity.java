/*
 * Reads the extras of a lecture, a topic or an assessment and turns them into the item id and type
 * that OrderBaseActivity sends when it creates an order. OrderBaseActivity's onCreate calls
 * initItemExtras after it has read the name, goods and price. initView then calls showLogo, but
 * only when mLogo is not empty. createOrder calls putItemParams only for a purchase, since a gift
 * goes through BUY_GOODS_COUPON. paySucceeded calls putResultExtras just before it opens
 * PayResultActivity.
 */
package com.zalmeren.eClass.ui.pay;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.util.StringUtils;

import java.util.Map;

/**
 * Checkout for a lecture (type 1), a topic (type 2) or an assessment (types 5 and 6), on
 * OrderBaseActivity: state 1 buys it, state 2 buys exchange coupons of it to give away. The item's
 * extras (of the lecture, the topic or the assessment) are handed on to PayResultActivity, which
 * leads to what was bought.
 */
public class OtherOrderActivity extends OrderBaseActivity {

    /**
     * Picks how the item id is derived and is sent as itemType; a missing "type" extra counts as a
     * lecture (1).
     */
    private int mType;
    private int mCircleId;
    //讲座相关
    private String mLectureDesc;
    private String mLectureId;
    private String mCurLiveId;
    private String mLectureStartTime;
    private int mLectureState;
    private boolean mIsHideCircle;
    private boolean mIsHideAll;
    //专题相关
    private String mTopicId;
    private int mThemeType;
    private int mExitFlag;
    private int mSearchFlag;
    //考试测评相关
    private long mExamId;
    private long mPaperId;
    private long mEndTime;
    private int mExamState;
    private int mGoodFlag;
    private int mSubmitNum;
    //订单相关
    private long mItemId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_other_order;
    }

    @Override
    protected void initItemExtras(Intent intent) {
        mType = intent.getIntExtra("type", 1);
        mLogo = intent.getStringExtra("logo");
        // Read here, before initView shows the unit price. getUnitPrice uses it only when it is
        // above 0: with a price of 99 and a promotion of 49 the screen shows ¥49.00, and with a
        // promotion of 0 it shows ¥99.00.
        mPromotionPrice = intent.getDoubleExtra("promotionPrice", 0);
        mCircleId = intent.getIntExtra("circleId", 0);

        mLectureDesc = intent.getStringExtra("lectureDesc");
        mLectureId = intent.getStringExtra("lectureId");
        mCurLiveId = intent.getStringExtra("liveId");
        mLectureStartTime = intent.getStringExtra("startTime");
        mLectureState = intent.getIntExtra("lectureState", 1);
        mIsHideCircle = intent.getBooleanExtra("hideCircle", false);
        mIsHideAll = intent.getBooleanExtra("hideAll", false);

        mTopicId = intent.getStringExtra("topicId");
        mThemeType = intent.getIntExtra("themeType", 0);
        mExitFlag = intent.getIntExtra("exitFlag", -1);
        mSearchFlag = intent.getIntExtra("searchFlag", 0);

        mExamId = intent.getLongExtra("examId", 0);
        mPaperId = intent.getLongExtra("paperId", 0);
        mEndTime = intent.getLongExtra("endTime", 0);
        mExamState = intent.getIntExtra("examState", 0);
        mGoodFlag = intent.getIntExtra("goodFlag", 0);
        mSubmitNum = intent.getIntExtra("submitNum", 0);

        // An "itemId" extra of 0, or a missing one, is derived from the type instead. For example,
        // type 2 with topicId "42" gives 42.
        mItemId = intent.getLongExtra("itemId", 0);
        if (mItemId == 0) {
            mItemId = getItemIdOfType();
        }
    }

    /**
     * The id of what is bought, from the extra of its type.
     */
    private long getItemIdOfType() {
        // Gives 0 for type 3, for any type other than 1, 2, 5 and 6, for an empty id, and for a
        // lecture or topic id that is not a number.
        try {
            if (mType == 1 && !TextUtils.isEmpty(mLectureId)) {
                return Long.parseLong(mLectureId);
            } else if (mType == 2 && !TextUtils.isEmpty(mTopicId)) {
                return Long.parseLong(mTopicId);
            } else if (mType == 5 || mType == 6) {
                return mExamId;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void showLogo(ImageView logoIv) {
        // Every type uses the lecture icon state, and no default-image options are passed.
        ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_LECTURE, mLogo, true)), logoIv);
    }

    @Override
    protected void putItemParams(Map<String, String> params) {
        params.put("itemId", String.valueOf(mItemId));
        params.put("itemType", String.valueOf(mType));
        // A missing circle id goes to the server as "0".
        params.put("circleId", String.valueOf(mCircleId));
    }

    @Override
    protected void putResultExtras(Intent intent) {
        // Every extra is passed on whatever the type, so PayResultActivity gets the default values
        // of the types that do not apply.
        intent.putExtra("type", mType);
        intent.putExtra("circleId", mCircleId);
        intent.putExtra("lectureDesc", mLectureDesc);
        intent.putExtra("lectureId", mLectureId);
        intent.putExtra("liveId", mCurLiveId);
        intent.putExtra("startTime", mLectureStartTime);
        intent.putExtra("lectureState", mLectureState);
        intent.putExtra("hideCircle", mIsHideCircle);
        intent.putExtra("hideAll", mIsHideAll);
        intent.putExtra("topicId", mTopicId);
        intent.putExtra("themeType", mThemeType);
        intent.putExtra("exitFlag", mExitFlag);
        intent.putExtra("searchFlag", mSearchFlag);
        intent.putExtra("itemId", mItemId);
        intent.putExtra("examId", mExamId);
        intent.putExtra("paperId", mPaperId);
        intent.putExtra("endTime", mEndTime);
        intent.putExtra("examState", mExamState);
        intent.putExtra("goodFlag", mGoodFlag);
        intent.putExtra("submitNum", mSubmitNum);
    }
}
