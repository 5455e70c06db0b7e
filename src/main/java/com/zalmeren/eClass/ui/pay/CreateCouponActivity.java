/*
 * Lets a user fill in a coupon template form and send it to the server, either creating a new
 * template or editing one passed in as a serialized Coupon extra. onCreate reads the extras,
 * initView binds the views and routes every clickable row to onClick, and initValue copies an
 * existing coupon into the fields. Choices come back through option and time pickers or, through
 * startActivityForResult, from the search and sponsor screens handled in onActivityResult, and all
 * of them land in the m-prefixed fields. createCoupon then checks those fields in a fixed order,
 * builds the request map and posts it to the add or the edit endpoint.
 */
package com.zalmeren.eClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Coupon;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import x1.a_2;

public class CreateCouponActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult to
     * decide which field a returned bundle fills.
     */
    private static final int RESULT_SEARCH_CIRLE = 1;
    private static final int RESULT_SEARCH_GOODS_NAME = 2;
    private static final int RESULT_SPONSOR_INFO = 3;
    /**
     * State codes that tell the shared picker callbacks which field a selection belongs to; the
     * option picker handles the STATE_ values and the time picker handles CHOOSE_STARTTIME and
     * CHOOSE_ENDTIME.
     */
    private static final int STATE_CIRCLE_NAME = 1;
    private static final int STATE_COUPON_TYPE = 2;
    private static final int STATE_LIMIT_KIND = 3;
    private static final int STATE_TARGET_USER = 4;
    private static final int CHOOSE_STARTTIME = 5;
    private static final int CHOOSE_ENDTIME = 6;

    private TextView mTitleTv, mCircleNameTv, mCouponTypeTv, mLimitKindTv, mGoodsNameTv, mTargetUserTv,
            mStarttimeTv, mEndtimeTv, mCreateTv, mValidityDayRightTt;
    private EditText mIssueNumEt, mMaxiNumEt, mTermMoneyEt, mMoneyOffEt, mValidityDayEt;
    private RelativeLayout mLimitKindRl, mGoodsNameRl;
    private ImageView mEndtimeIv, mValidityDayIv;

    /**
     * For these int selections, 0 means nothing has been chosen yet, and createCoupon refuses to
     * send while a required one is still 0. Picker choices are stored as list index plus 1, so
     * they range from 1 to 3.
     */
    private int mCircleId;
    private int mCouponType;
    private int mGoodsId, mLimitKindType;
    private String mGoodsName;
    private int mIssueNum;
    private int mMaxiNum;
    private int mTargetUserType;
    private int mTermUse;
    private int mMoneyOff;
    /**
     * Epoch milliseconds from the time picker or the loaded coupon; 0 means no time has been
     * picked.
     */
    private long mStartTime, mEndTime;
    private int mValidityDay;
    /**
     * True when the coupon ends at the fixed mEndTime (sent as invalidTime). False when it lasts
     * mValidityDay days (sent as validLen). createCoupon checks and sends only the value for the
     * current mode.
     */
    private boolean isChooseEndtime = true;
    private String mSponsorIcon, mSponsor;
    /**
     * One list shared by every option picker. onClick clears and refills it before each
     * showPickerView call, and the callback reads it to turn the chosen index back into display
     * text.
     */
    private List<String> options1Items = new ArrayList<>();

    /**
     * When non-null the screen is in edit mode: the form is prefilled and createCoupon sends
     * templetId to the edit endpoint instead of the add endpoint.
     */
    private Coupon mCoupon;
    /**
     * Sent unchanged as the ispublic parameter.
     */
    private boolean isPublic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 设置软键盘的模式
        setContentView(R.layout.activity_create_coupon);

        // The extras are read before initView and initValue because initValue decides from mCoupon
        // whether there is anything to prefill.
        mCoupon = (Coupon) getIntent().getSerializableExtra("coupon");
        isPublic = getIntent().getBooleanExtra("isPublic", false);

        // The views must be bound first, since initValue writes straight into them.
        initView();
        initValue();
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.create_coupon);

        findViewById(R.id.circle_name_rl).setOnClickListener(this);
        mCircleNameTv = (TextView) findViewById(R.id.circle_name_tv);

        findViewById(R.id.coupon_type_rl).setOnClickListener(this);
        mCouponTypeTv = (TextView) findViewById(R.id.coupon_type_tv);

        mLimitKindRl = (RelativeLayout) findViewById(R.id.limit_kind_rl);
        mLimitKindRl.setOnClickListener(this);
        mLimitKindTv = (TextView) findViewById(R.id.limit_kind_tv);

        mGoodsNameRl = (RelativeLayout) findViewById(R.id.goods_name_rl);
        mGoodsNameRl.setOnClickListener(this);
        mGoodsNameTv = (TextView) findViewById(R.id.goods_name_tv);

        mIssueNumEt = (EditText) findViewById(R.id.issue_num_et);
        mMaxiNumEt = (EditText) findViewById(R.id.maxinum_et);

        findViewById(R.id.target_user_rl).setOnClickListener(this);
        mTargetUserTv = (TextView) findViewById(R.id.target_user_tv);

        mTermMoneyEt = (EditText) findViewById(R.id.term_of_use_money_et);
        mMoneyOffEt = (EditText) findViewById(R.id.money_off_et);

        findViewById(R.id.coupon_starttime_ll).setOnClickListener(this);
        mStarttimeTv = (TextView) findViewById(R.id.coupon_starttime_tv);

        findViewById(R.id.choose_endtime_ll).setOnClickListener(this);
        mEndtimeIv = (ImageView) findViewById(R.id.choose_endtime_iv);
        mEndtimeIv.setOnClickListener(this);
        mEndtimeTv = (TextView) findViewById(R.id.coupon_endtime_tv);

        findViewById(R.id.choose_validity_day_ll).setOnClickListener(this);
        mValidityDayIv = (ImageView) findViewById(R.id.choose_validity_day_iv);
        mValidityDayEt = (EditText) findViewById(R.id.validity_day_num_et);
        mValidityDayRightTt = (TextView) findViewById(R.id.right_validity_day_tv);

        mCreateTv = (TextView) findViewById(R.id.tv_create_coupon);
        mCreateTv.setOnClickListener(this);

        findViewById(R.id.sponsor_rl).setOnClickListener(this);
    }

    /**
     * Returns at once in create mode. Otherwise it copies each coupon property into both its field
     * and its view, so createCoupon can resend an unchanged edit without the user touching every
     * control.
     */
    private void initValue() {
        if (mCoupon == null)
            return;
        // A loaded coupon's own flag replaces the value read from the intent extra.
        isPublic = mCoupon.ispublic();
        mTitleTv.setText(this.getString(R.string.edit_coupon));
        mCreateTv.setText(this.getString(R.string.edit_coupon));
        mCircleId = mCoupon.getCircleId();
        mCircleNameTv.setText(mCoupon.getCircleName());
        mCouponType = mCoupon.getCouponType();
        mLimitKindType = mCoupon.getLimitType();
        mGoodsId = mCoupon.getLimitGoods();
        mGoodsName = mCoupon.getTempletName();
        // Coupon type codes follow the order of the type picker list: 1 general, 2 limited
        // category, 3 specified goods.
        if (mCouponType == 1) {
            mCouponTypeTv.setText(this.getString(R.string.common_use_coupon));
        } else if (mCouponType == 2) {
            mCouponTypeTv.setText(this.getString(R.string.limit_kind_coupon));
            mLimitKindRl.setVisibility(View.VISIBLE);
            // Limit kind codes follow the order of the limit kind picker list: 1 lecture, 2 topic,
            // 3 member.
            if (mLimitKindType == 1) {
                mLimitKindTv.setText(this.getString(R.string.lectrue));
            } else if (mLimitKindType == 2) {
                mLimitKindTv.setText(this.getString(R.string.title_topic));
            } else if (mLimitKindType == 3) {
                mLimitKindTv.setText(this.getString(R.string.coupon_circle_vip));
            }
        } else if (mCouponType == 3) {
            mLimitKindRl.setVisibility(View.VISIBLE);
            mCouponTypeTv.setText(this.getString(R.string.limit_goods_coupon));
            // The goods row is shown only for kinds 1 and 2. Kind 3 needs no goods, which matches
            // the goods check in createCoupon.
            if (mLimitKindType == 1) {
                mLimitKindTv.setText(this.getString(R.string.lectrue));
                mGoodsNameRl.setVisibility(View.VISIBLE);
                mGoodsNameTv.setText(mCoupon.getTempletName());
            } else if (mLimitKindType == 2) {
                mLimitKindTv.setText(this.getString(R.string.title_topic));
                mGoodsNameRl.setVisibility(View.VISIBLE);
                mGoodsNameTv.setText(mCoupon.getTempletName());
            } else if (mLimitKindType == 3) {
                mLimitKindTv.setText(this.getString(R.string.coupon_circle_vip));
            }
        }
        mIssueNum = mCoupon.getMaxNum();
        mIssueNumEt.setText(String.valueOf(mIssueNum));
        // Puts the cursor after the prefilled digits, e.g. at position 3 for "100".
        mIssueNumEt.setSelection(String.valueOf(mIssueNum).length());
        mMaxiNum = mCoupon.getRepeatAble();
        mMaxiNumEt.setText(String.valueOf(mMaxiNum));
        mMaxiNumEt.setSelection(String.valueOf(mMaxiNum).length());
        mTargetUserType = mCoupon.getTargetUser();
        if (mTargetUserType == 1) {
            mTargetUserTv.setText(this.getString(R.string.circle_inside));
        } else if (mTargetUserType == 2) {
            mTargetUserTv.setText(this.getString(R.string.circle_outside));
        } else if (mTargetUserType == 3) {
            mTargetUserTv.setText(this.getString(R.string.circle_all));
        }
        mTermUse = mCoupon.getMinRequire();
        mTermMoneyEt.setText(String.valueOf(mTermUse));
        mTermMoneyEt.setSelection(String.valueOf(mTermUse).length());
        // The cast narrows the coupon's discount value to the int this field holds.
        mMoneyOff = (int) mCoupon.getDiscount();
        mMoneyOffEt.setText(String.valueOf(mMoneyOff));
        mMoneyOffEt.setSelection(String.valueOf(mMoneyOff).length());
        mStartTime = mCoupon.getValidTime();
        mStarttimeTv.setText(getTime(new Date(mStartTime)));
        // A positive validLen means the coupon uses a relative day count. Otherwise the saved
        // invalid time is restored. Both branches set the same view states that the two mode rows
        // in onClick set.
        if (mCoupon.getValidLen() > 0) {
            mValidityDay = mCoupon.getValidLen();
            mValidityDayEt.setText(String.valueOf(mValidityDay));
            mValidityDayEt.setSelection(String.valueOf(mValidityDay).length());
            isChooseEndtime = false;
            mEndtimeIv.setImageResource(R.drawable.cloud_file_choice);
            mEndtimeTv.setVisibility(View.GONE);
            mValidityDayIv.setImageResource(R.drawable.res_checked);
            mValidityDayEt.setVisibility(View.VISIBLE);
            mValidityDayRightTt.setVisibility(View.VISIBLE);
        } else {
            mEndTime = mCoupon.getInvalidTime();
            mEndtimeTv.setText(getTime(new Date(mEndTime)));
            isChooseEndtime = true;
            mEndtimeIv.setImageResource(R.drawable.res_checked);
            mEndtimeTv.setVisibility(View.VISIBLE);
            mValidityDayIv.setImageResource(R.drawable.cloud_file_choice);
            mValidityDayEt.setVisibility(View.GONE);
            mValidityDayRightTt.setVisibility(View.GONE);
        }
        mSponsorIcon = mCoupon.getSponsorIcon();
        mSponsor = mCoupon.getSponsor();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == RESULT_SEARCH_CIRLE) {
            Bundle bundle = data.getExtras();
            if (bundle == null)
                return;
            String name = bundle.getString("name");
            mCircleNameTv.setText(name);
            // Bundle.getInt returns 0 when the key is missing, which leaves the circle counted as
            // unchosen by createCoupon.
            mCircleId = bundle.getInt("circleId");
        } else if (requestCode == RESULT_SEARCH_GOODS_NAME) {
            Bundle bundle = data.getExtras();
            if (bundle == null)
                return;
            mGoodsName = bundle.getString("name");
            mGoodsNameTv.setText(mGoodsName);
            // As with circleId, a missing goodsId reads as 0, and createCoupon will then still ask
            // for a goods name.
            mGoodsId = bundle.getInt("goodsId");
        } else if (requestCode == RESULT_SPONSOR_INFO) {
            Bundle bundle = data.getExtras();
            if (bundle == null)
                return;
            // The sponsor values are only stored here. createCoupon sends them, and the sponsor
            // row passes them back to SponsorInfoActivity to prefill it.
            mSponsor = bundle.getString("sponsor");
            mSponsorIcon = bundle.getString("sponsorIcon");
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.circle_name_rl:
                intent = new Intent(CreateCouponActivity.this, CouponSearchCircleActivity.class);
                startActivityForResult(intent, RESULT_SEARCH_CIRLE);
                break;
            // The order of these entries decides the stored codes, because the callback stores
            // index plus 1, so reordering them changes what is sent as couponType.
            case R.id.coupon_type_rl:
                options1Items.clear();
                options1Items.add("通用优惠券");
                options1Items.add("限品类优惠券");
                options1Items.add("指定商品优惠券");
                showPickerView(options1Items, STATE_COUPON_TYPE);
                break;
            // As above, this order defines limitType 1 to 3.
            case R.id.limit_kind_rl:
                options1Items.clear();
                options1Items.add("讲座");
                options1Items.add("专题");
                options1Items.add("会员");
                showPickerView(options1Items, STATE_LIMIT_KIND);
                break;
            // Goods search needs a circle, so it is blocked until mCircleId is set. It opens the
            // same search screen as the circle row but passes limitType and circleId, and the
            // result comes back under RESULT_SEARCH_GOODS_NAME.
            case R.id.goods_name_rl:
                if (mCircleId == 0) {
                    ToastUtil.showToast(CreateCouponActivity.this, "请先填写学习圈名称！");
                    return;
                }
                intent = new Intent(CreateCouponActivity.this, CouponSearchCircleActivity.class);
                intent.putExtra("limitType", mLimitKindType);
                intent.putExtra("circleId", mCircleId);
                startActivityForResult(intent, RESULT_SEARCH_GOODS_NAME);
                break;
            // This order defines targetUser 1 to 3.
            case R.id.target_user_rl:
                options1Items.clear();
                options1Items.add("仅圈内");
                options1Items.add("仅圈外");
                options1Items.add("全平台");
                showPickerView(options1Items, STATE_TARGET_USER);
                break;
            // The first tap while in day-count mode only switches back to end-time mode; the
            // picker opens only when end-time mode is already active. mEndTime keeps any earlier
            // pick.
            case R.id.choose_endtime_ll:
                if (isChooseEndtime)
                    showTimePickerView(CHOOSE_ENDTIME);
                else {
                    isChooseEndtime = true;
                    mEndtimeIv.setImageResource(R.drawable.res_checked);
                    mEndtimeTv.setVisibility(View.VISIBLE);
                    mValidityDayIv.setImageResource(R.drawable.cloud_file_choice);
                    mValidityDayEt.setVisibility(View.GONE);
                    mValidityDayRightTt.setVisibility(View.GONE);
                }
                break;
            case R.id.coupon_starttime_ll:
                showTimePickerView(CHOOSE_STARTTIME);
                break;
            // Switches to day-count mode and focuses the day input. Tapping again while already in
            // that mode does nothing.
            case R.id.choose_validity_day_ll:
                if (isChooseEndtime) {
                    isChooseEndtime = false;
                    mEndtimeIv.setImageResource(R.drawable.cloud_file_choice);
                    mEndtimeTv.setVisibility(View.GONE);
                    mValidityDayIv.setImageResource(R.drawable.res_checked);
                    mValidityDayEt.setVisibility(View.VISIBLE);
                    mValidityDayRightTt.setVisibility(View.VISIBLE);
                    mValidityDayEt.setFocusable(true);
                    mValidityDayEt.setFocusableInTouchMode(true);
                    mValidityDayEt.requestFocus();
                }
                break;
            case R.id.sponsor_rl:
                // Current sponsor values are passed along so the sponsor screen opens with them.
                intent = new Intent(CreateCouponActivity.this, SponsorInfoActivity.class);
                intent.putExtra("sponsorIcon", mSponsorIcon);
                intent.putExtra("sponsor", mSponsor);
                startActivityForResult(intent, RESULT_SPONSOR_INFO);
                break;
            case R.id.tv_create_coupon:
                createCoupon();
                break;

        }
    }

    /**
     * Hides the keyboard first so it does not cover the picker. state tells the callback whether
     * to fill the start or the end time.
     */
    private void showTimePickerView(final int state) {
        SystemUtil.hideSoftKeyborad(this);
        // Calendar.set(year, month, day) keeps the current time of day, so only the date parts of
        // these bounds are fixed.
        Calendar startDate = Calendar.getInstance();
        startDate.set(2000, Calendar.JANUARY, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2049, Calendar.DECEMBER, 31);
        TimePickerView pvTime = new TimePickerView.a_2(this, new TimePickerView.b_2() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Both the shown text and the millisecond field are updated, and createCoupon
                // sends only the millisecond value.
                if (state == CHOOSE_STARTTIME) {
                    mStarttimeTv.setText(getTime(date));
                    mStartTime = date.getTime();
                } else if (state == CHOOSE_ENDTIME) {
                    mEndtimeTv.setText(getTime(date));
                    mEndTime = date.getTime();
                }
            }
        }).V(TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN)
                .R(getResources().getColor(R.color.green_color_2b))
                .M(getResources().getColor(R.color.green_color_2b))
                .O(getResources().getColor(R.color.green_color_2b))
                .Q(14)
                .N(16)
                .P(startDate, endDate)
                .L();


        pvTime.w(Calendar.getInstance());
        pvTime.s();
    }

    /**
     * Formats with the device's default time zone, so the shown text can differ between devices
     * while the stored epoch milliseconds stay the same.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }


    /**
     * Hides the keyboard, then shows a single-column picker over the given list. state chooses
     * which field the selection updates.
     */
    private void showPickerView(final List<String> options1Items, final int state) {
        SystemUtil.hideSoftKeyborad(this);
        a_2 pvOptions = new a_2.a_3(this,
                new a_2.b_2() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        if (state == STATE_CIRCLE_NAME) {
                            mCircleNameTv.setText(options1Items.get(options1));
                        } else if (state == STATE_COUPON_TYPE) {
                            mCouponTypeTv.setText(options1Items.get(options1));
                            // Index plus 1 gives the type code; picking the third entry (index 2)
                            // sets mCouponType to 3.
                            mCouponType = options1 + 1;
                            // General coupons hide both dependent rows. The other two types show
                            // the limit kind row, and the goods row waits until a limit kind is
                            // picked.
                            if (options1 == 0) {
                                mLimitKindRl.setVisibility(View.GONE);
                                mGoodsNameRl.setVisibility(View.GONE);
                            } else if (options1 == 1) {
                                mLimitKindRl.setVisibility(View.VISIBLE);
                                mGoodsNameRl.setVisibility(View.GONE);
                            } else if (options1 == 2) {
                                mLimitKindRl.setVisibility(View.VISIBLE);
                                mGoodsNameRl.setVisibility(View.GONE);
                            }
                            // Changing the type clears the limit kind and goods, so a choice made
                            // under the old type is never sent with the new one.
                            mLimitKindType = 0;
                            mLimitKindTv.setText("");
                            mGoodsId = 0;
                            mGoodsNameTv.setText("");
                        } else if (state == STATE_LIMIT_KIND) {
                            mLimitKindType = options1 + 1;
                            mLimitKindTv.setText(options1Items.get(options1));
                            // The goods row matters only for specified-goods coupons. For kind 3
                            // (member) it is hidden because createCoupon needs no goods for it.
                            if (mCouponType == 3) {
                                if (options1 == 0) {
                                    mGoodsNameRl.setVisibility(View.VISIBLE);
                                } else if (options1 == 1) {
                                    mGoodsNameRl.setVisibility(View.VISIBLE);
                                } else if (options1 == 2) {
                                    mGoodsNameRl.setVisibility(View.GONE);
                                }
                            }
                            // A new limit kind makes any earlier goods choice stale, so it is
                            // cleared and must be picked again.
                            mGoodsId = 0;
                            mGoodsNameTv.setText("");
                        } else if (state == STATE_TARGET_USER) {
                            mTargetUserType = options1 + 1;
                            mTargetUserTv.setText(options1Items.get(options1));
                        }
                        // Echoes the chosen text as a toast for every state.
                        ToastUtil.showToast(CreateCouponActivity.this, options1Items.get(options1));
                    }
                })
                .L(getResources().getColor(R.color.green_color_2b))
                .O(getResources().getColor(R.color.green_color_2b))
                .J(getResources().getColor(R.color.green_color_2b))
                .N(14)
                .K(16)
                .M(false)
                .I();
        pvOptions.x(options1Items);
        pvOptions.s();
    }

    /**
     * Checks run in a fixed order, and the first one that fails shows a toast and returns without
     * sending anything. Text inputs are parsed into their fields here, so those fields hold the
     * last parsed values even when a later check fails.
     */
    private void createCoupon() {
        if (mCircleId == 0) {
            ToastUtil.showToast(mContext, "请先输入学习圈名称！");
            return;
        }
        if (mCouponType == 0) {
            ToastUtil.showToast(mContext, "请先选择优惠券类型！");
            return;
        }
        // Every type except general (1) needs a limit kind.
        if (mCouponType != 1 && mLimitKindType == 0) {
            ToastUtil.showToast(mContext, "请先选择限定品类！");
            return;
        }
        // Only specified-goods coupons need goods, and not when the kind is 3. For example, type 3
        // with kind 1 and mGoodsId 0 is rejected, while type 3 with kind 3 passes.
        if ((mCouponType == 3 && mLimitKindType != 3) && mGoodsId == 0) {
            ToastUtil.showToast(mContext, "请先选择商品名称！");
            return;
        }
        if (TextUtils.isEmpty(mIssueNumEt.getText().toString().trim())) {
            ToastUtil.showToast(mContext, "请先输入发行数量！");
            return;
        }
        // The empty check above guarantees non-blank text before parsing.
        mIssueNum = Integer.parseInt(mIssueNumEt.getText().toString().trim());
        if (mIssueNum == 0) {
            ToastUtil.showToast(mContext, "发行数量不能等于0，请重新输入！");
            return;
        }
        if (TextUtils.isEmpty(mMaxiNumEt.getText().toString().trim())) {
            ToastUtil.showToast(mContext, "请先输入单人领取最大数量！");
            return;
        }
        mMaxiNum = Integer.parseInt(mMaxiNumEt.getText().toString().trim());
        if (mMaxiNum == 0) {
            ToastUtil.showToast(mContext, "单人领取最大数量不能等于0，请重新输入！");
            return;
        }
        // The per-person limit may not exceed the number issued; for example, issue 10 with a
        // limit of 12 is rejected, and a limit of 10 passes.
        if (mMaxiNum > mIssueNum) {
            ToastUtil.showToast(mContext, "单人领取最大数量不可大于发行数量，请重新输入！");
            return;
        }
        if (mTargetUserType == 0) {
            ToastUtil.showToast(mContext, "请先选择目标用户！");
            return;
        }
        if (TextUtils.isEmpty(mTermMoneyEt.getText().toString().trim())) {
            ToastUtil.showToast(mContext, "请先输入使用条件！");
            return;
        }
        mTermUse = Integer.parseInt(mTermMoneyEt.getText().toString().trim());
        if (mTermUse == 0) {
            ToastUtil.showToast(mContext, "使用条件不能等于0，请重新输入！");
            return;
        }
        if (TextUtils.isEmpty(mMoneyOffEt.getText().toString().trim())) {
            ToastUtil.showToast(mContext, "请先输入满减金额！");
            return;
        }
        mMoneyOff = Integer.parseInt(mMoneyOffEt.getText().toString().trim());
        if (mMoneyOff == 0) {
            ToastUtil.showToast(mContext, "满减金额不能等于0，请重新输入！");
            return;
        }
        // The discount may not exceed the spending threshold; for example, a discount of 30 with a
        // threshold of 20 is rejected, and 20 with 20 passes.
        if (mMoneyOff > mTermUse) {
            ToastUtil.showToast(mContext, "满减金额不可大于使用条件金额，请重新输入！");
            return;
        }
        if (mStartTime == 0) {
            ToastUtil.showToast(mContext, "请先选择用券开始时间！");
            return;
        }
        // Only the active expiry mode is checked, so a stale value from the other mode does not
        // block sending.
        if (isChooseEndtime) {
            if (mEndTime == 0) {
                ToastUtil.showToast(mContext, "请先选择用券截止时间！");
                return;
            }
        } else {
            if (TextUtils.isEmpty(mValidityDayEt.getText().toString().trim())) {
                ToastUtil.showToast(mContext, "请先输入有效天数！");
                return;
            }
            mValidityDay = Integer.parseInt(mValidityDayEt.getText().toString().trim());
            if (mValidityDay == 0) {
                ToastUtil.showToast(mContext, "有效天数不能等于0，请重新输入！");
                return;
            }
        }
        // All values go as strings. mAccessToken, mContext and addShortRequest come from
        // BaseActivity.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("couponType", String.valueOf(mCouponType));
        // Optional keys are left out rather than sent as 0, so a general coupon carries no
        // limitType.
        if (mLimitKindType != 0)
            params.put("limitType", String.valueOf(mLimitKindType));
        // Goods id and name travel together. Both are left out after a type or kind change cleared
        // mGoodsId.
        if (mGoodsId != 0) {
            params.put("limitGoods", String.valueOf(mGoodsId));
            params.put("templetName", mGoodsName);
        }
        params.put("maxNum", String.valueOf(mIssueNum));
        params.put("repeatAble", String.valueOf(mMaxiNum));
        params.put("targetUser", String.valueOf(mTargetUserType));
        params.put("minRequire", String.valueOf(mTermUse));
        params.put("discount", String.valueOf(mMoneyOff));
        params.put("validTime", String.valueOf(mStartTime));
        if (isChooseEndtime) {
            // The end time must be strictly later than the start; equal times are rejected as
            // well. This check runs while the map is being filled, so returning here drops the map
            // unsent.
            if (mEndTime <= mStartTime) {
                ToastUtil.showToast(mContext, "用券截止时间不可小于始时间，请重新选择！");
                return;
            }
            params.put("invalidTime", String.valueOf(mEndTime));
        } else {
            params.put("validLen", String.valueOf(mValidityDay));
        }
        params.put("ispublic", String.valueOf(isPublic));
        // The sponsor icon is sent only together with a non-empty sponsor name.
        if (!TextUtils.isEmpty(mSponsor)) {
            params.put("sponsor", mSponsor);
            if (!TextUtils.isEmpty(mSponsorIcon)) {
                params.put("sponsorIcon", mSponsorIcon);
            }
        }
        // Edit mode adds templetId and posts to the edit endpoint. Create mode posts the same map
        // to the add endpoint.
        if (mCoupon != null) {
            params.put("templetId", String.valueOf(mCoupon.getTempletId()));
            addShortRequest(new StringJsonObjectRequest<>(
                    MyApplication.getInstance().getConfig().EDIT_COUPON_TEMPLET,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Network errors only show a toast; the form stays open so the user
                            // can try again.
                            ToastUtil.showErrorData(mContext);
                        }
                    },
                    new StringJsonObjectRequest.Listener<Integer>() {
                        @Override
                        public void onResponse(ObjectResult<Integer> result) {
                            // The screen closes only when Result.defaultParser returns true.
                            // RESULT_OK with an empty Intent tells the caller that something
                            // changed.
                            if (Result.defaultParser(mContext, result, true)) {
                                ToastUtil.showToast(mContext, "编辑成功");
                                setResult(RESULT_OK, new Intent());
                                finish();
                            }
                        }
                    },
                    Integer.class, params));
        } else {
            // Same request shape as the edit branch, without templetId and with a different
            // success message.
            addShortRequest(new StringJsonObjectRequest<>(
                    MyApplication.getInstance().getConfig().ADD_COUPON_TEMPLET,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorData(mContext);
                        }
                    },
                    new StringJsonObjectRequest.Listener<Integer>() {
                        @Override
                        public void onResponse(ObjectResult<Integer> result) {
                            if (Result.defaultParser(mContext, result, true)) {
                                ToastUtil.showToast(mContext, "创建成功");
                                setResult(RESULT_OK, new Intent());
                                finish();
                            }
                        }
                    },
                    Integer.class, params));
        }
    }
}
