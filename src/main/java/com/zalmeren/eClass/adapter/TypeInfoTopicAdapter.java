/*
 * Binds list rows for three bean types, picking the layout from the runtime class of each item:
 * Topic.TopicListBean, SearchAll.ThemeListBean or Find.Theme. Topic items are bound two at a time.
 * The even position saves its pay frame, name and member views in fields, and the next odd
 * position reads them to match the two cells' titles and price areas. So Topic rows must be bound
 * in order, the even partner just before the odd one, and the neighbours of a Topic item must be
 * Topic items too. Clicks on Topic and Find.Theme rows report their position to the listener given
 * to setTopicAdapterListener, and setShowFee supplies the fee mode and the flag.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Find;
import com.zalmeren.eClass.bean.SearchAll;
import com.zalmeren.eClass.bean.Topic;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class TypeInfoTopicAdapter<T> extends BaseAdapter {
    private List<T> mDataList;
    private Context mContext;
    /**
     * Compared with mExitFlag; when they match, items with getMemberTrade() == 0 lose their price
     * display.
     */
    private static int FLAG_USER_JOINED_THE_CIRCLE = 1;
    private int mItemWidth;
    private int mItemHeight;
    /**
     * Chooses between two rule sets when the odd Topic item adjusts its pair; no other branch
     * reads it.
     */
    private boolean mIsShowFee;
    /**
     * Pay frame of the most recently bound even Topic item, saved with mOldNameTv and mOldMemberIv
     * at the end of the even branch and changed by the following odd item.
     */
    private FrameLayout mOldPayFl;
    private TextView mOldNameTv;
    /**
     * Set only through setShowFee and 0 until then, so the joined rules never match before that
     * call.
     */
    private int mExitFlag;
    private ImageView mOldMemberIv;
    private TypeinfoTopicAdapterListener mTypeinfoTopicAdapterListener;

    /**
     * Leaves mItemWidth and mItemHeight at 0, which the Topic and Find.Theme branches copy into
     * the cover's layout params, making those covers 0 by 0 pixels; SearchAll.ThemeListBean rows
     * set no size.
     */
    public TypeInfoTopicAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
    }

    /**
     * itemWidth and itemHeight are pixel sizes for the cover image; Find.Theme rows also make the
     * whole item 82 dp taller than itemHeight.
     */
    public TypeInfoTopicAdapter(Context context, List<T> list, int itemWidth,
                                int itemHeight) {
        mContext = context;
        mDataList = list;
        mItemWidth = itemWidth;
        mItemHeight = itemHeight;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the slot, not the item.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View contentView = view;
        // An item of any other class gets the passed-in view back untouched.
        if (getItem(position) instanceof Topic.TopicListBean) {
            final Topic.TopicListBean info = (Topic.TopicListBean) getItem(position);
            if (view == null) {
                contentView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_one_topic, viewGroup, false);
            }
            LinearLayout llContent = ViewHolder.get(contentView,
                    R.id.ll_item_whole);

            ImageView ivTopicImage = ViewHolder.get(contentView,
                    R.id.iv_topic_image);
            TextView tvTopicName = ViewHolder.get(contentView,
                    R.id.tv_topic_name);
            FrameLayout flTopicPay = ViewHolder.get(contentView,
                    R.id.fl_topic_pay);
            TextView tvTopicFee = ViewHolder.get(contentView,
                    R.id.tv_item_topic_fee);
            ImageView ivTopicMember = ViewHolder.get(contentView,
                    R.id.iv_item_topic_member);

            // Only the cover is resized here; the row keeps its layout size.
            ViewGroup.LayoutParams param = ivTopicImage
                    .getLayoutParams();
            param.width = mItemWidth;
            param.height = mItemHeight;

            ivTopicImage.setLayoutParams(param);

            String coverUrl = StringUtils.getImageUrl(
                    2, info.getCoverImg(), true);
            coverUrl = StringUtils.getFullUrl(coverUrl);
            ImageLoader.getInstance().displayImage(coverUrl, ivTopicImage);
            // A default Paint measures both titles at the same text size, so only their relative
            // widths matter, not how the TextView draws them.
            Paint paint = new Paint();
            llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTypeinfoTopicAdapterListener != null) {
                        mTypeinfoTopicAdapterListener.onFindTopicClick(position);
                    }
                }
            });
            // Items are shown in pairs: the even item prepares the row, the odd one adjusts both halves
            if (position % 2 == 0 && position < mDataList.size() - 1) {
                // Effective price: the promotion price when nonzero, else the list price; price 30
                // with promotion 19.9 gives 19.9, and promotion 0 gives 30.
                double price;
                if (info.getPromotionPrice() == 0.0) {
                    price = info.getPrice();
                } else {
                    price = info.getPromotionPrice();
                }
                // price >= 0 lets a free goods item through, so "¥" plus 0 is set; the frame is
                // hidden below only when both items of the pair are free.
                if (info.getGoodsId() > 0 && price >= 0.0) {
                    tvTopicFee.setText("¥" + StringUtils.getKeepTwoDecimals(price));
                }

                if (info.getMemberTrade() == 0) {
                    ivTopicMember.setVisibility(View.VISIBLE);
                } else {
                    ivTopicMember.setVisibility(View.GONE);
                }

                // Puts the wider of the two titles on this cell, e.g. "Art" against "Art history"
                // gives "Art history"; the odd partner later sets this cell back to its own title.
                float firstNameWidth = paint.measureText(info.getTitle());
                float secondNameWidth = paint.measureText(((Topic.TopicListBean) mDataList.get(position + 1)).getTitle());
                if (firstNameWidth > secondNameWidth) {
                    tvTopicName.setText(info.getTitle());
                } else {
                    tvTopicName.setText(((Topic.TopicListBean) mDataList.get(position + 1)).getTitle());
                }
                // Shown by default, then hidden when the whole pair is free, or when both are
                // traded, or both are member-traded while the flag matches.
                flTopicPay.setVisibility(View.VISIBLE);
                // Tests this item's effective price but the neighbour's raw price and promotion
                // price; all three must be 0.
                if (price == 0 && ((Topic.TopicListBean) mDataList.get(position + 1)).getPrice() == 0 && ((Topic.TopicListBean) mDataList.get(position + 1)).getPromotionPrice() == 0) {
                    flTopicPay.setVisibility(View.GONE);
                    ivTopicMember.setVisibility(View.GONE);
                }

                // && binds before ||, so this reads (flag matches and both memberTrade are 0) or
                // (both are traded).
                if (mExitFlag == FLAG_USER_JOINED_THE_CIRCLE && info.getMemberTrade() == 0 && ((Topic.TopicListBean) mDataList.get(position + 1)).getMemberTrade() == 0 || info.getIsTrade() && ((Topic.TopicListBean) mDataList.get(position + 1)).getIsTrade()) {
                    flTopicPay.setVisibility(View.GONE);
                    ivTopicMember.setVisibility(View.GONE);
                }
                // Kept for the odd partner; nothing clears these fields, so they still point at
                // this row's views afterwards.
                mOldPayFl = flTopicPay;
                mOldNameTv = tvTopicName;
                mOldMemberIv = ivTopicMember;
            } else {
                // Odd positions land here, and so does the lone last item of an odd-length list;
                // the fee follows the same promotion-over-price rule.
                double fee = 0;
                if (info.getPromotionPrice() == 0) {
                    fee = info.getPrice();
                } else {
                    fee = info.getPromotionPrice();
                }
                // The fee shows only for a goods item that is not traded and not covered by
                // membership under the flag; goodsId 5, isTrade false, memberTrade 0 and mExitFlag
                // 1 hide it.
                if (info.getGoodsId() > 0 && !info.getIsTrade() && !(info.getMemberTrade() == 0 && mExitFlag == FLAG_USER_JOINED_THE_CIRCLE)) {
                    flTopicPay.setVisibility(View.VISIBLE);
                    tvTopicFee.setText("¥" + StringUtils.getKeepTwoDecimals(fee));
                    if (info.getMemberTrade() == 0) {
                        ivTopicMember.setVisibility(View.VISIBLE);
                    } else {
                        ivTopicMember.setVisibility(View.GONE);
                    }
                } else {
                    flTopicPay.setVisibility(View.GONE);
                    ivTopicMember.setVisibility(View.GONE);
                }
                tvTopicName.setText(info.getTitle());
                // Fails only for the unpaired last item: with 5 items, position 4 fails position <
                // size - 1 above, and here the size is odd and position equals size - 1, so no
                // partner is touched; odd positions always pass.
                if (mDataList.size() % 2 == 0 || position != mDataList.size() - 1) {
                    // The partner is position - 1, whose views the even branch saved, and the cast
                    // needs it to be a Topic item.
                    Topic.TopicListBean oldInfo = (Topic.TopicListBean) mDataList.get(position - 1);
                    mOldNameTv.setText(oldInfo.getTitle());
                    // A partner with neither a positive price nor a positive promotion price loses
                    // its pay frame and member icon; the empty branch leaves priced partners as
                    // the even branch set them.
                    if (oldInfo.getPrice() > 0 || oldInfo.getPromotionPrice() > 0) {
                    } else {
                        mOldPayFl.setVisibility(View.GONE);
                        mOldMemberIv.setVisibility(View.GONE);
                    }
                    // Without mIsShowFee the result depends on both goods ids together; with it
                    // each side is judged alone by trade state and membership.
                    if (!mIsShowFee) {
                        if (info.getGoodsId() > 0) {
                            if (info.getIsTrade()) {
                                flTopicPay.setVisibility(View.GONE);
                                ivTopicMember.setVisibility(View.GONE);
                                // The same show rule as this item's, applied to the partner.
                                if (oldInfo.getGoodsId() > 0 && !oldInfo.getIsTrade() && !(oldInfo.getMemberTrade() == 0 && mExitFlag == FLAG_USER_JOINED_THE_CIRCLE)) {
                                    mOldPayFl.setVisibility(View.VISIBLE);
                                } else {
                                    mOldPayFl.setVisibility(View.GONE);
                                    mOldMemberIv.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // This item is not a goods item, so the partner alone decides whether
                            // all four views are hidden.
                            if (oldInfo.getGoodsId() > 0) {
                                if (oldInfo.getIsTrade() || oldInfo.getMemberTrade() == 0 && mExitFlag == FLAG_USER_JOINED_THE_CIRCLE) {
                                    mOldPayFl.setVisibility(View.GONE);
                                    flTopicPay.setVisibility(View.GONE);
                                    mOldMemberIv.setVisibility(View.GONE);
                                    ivTopicMember.setVisibility(View.GONE);
                                }
                            } else {
                                // Neither item is a goods item, so both pay frames and icons go.
                                mOldPayFl.setVisibility(View.GONE);
                                flTopicPay.setVisibility(View.GONE);
                                mOldMemberIv.setVisibility(View.GONE);
                                ivTopicMember.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Again && before ||: traded, or member-traded while the flag matches.
                        if (info.getIsTrade() || info.getMemberTrade() == 0 && mExitFlag == FLAG_USER_JOINED_THE_CIRCLE) {
                            flTopicPay.setVisibility(View.GONE);
                            ivTopicMember.setVisibility(View.GONE);
                        }
                        if (oldInfo.getIsTrade() || oldInfo.getMemberTrade() == 0 && mExitFlag == FLAG_USER_JOINED_THE_CIRCLE) {
                            mOldPayFl.setVisibility(View.GONE);
                            mOldMemberIv.setVisibility(View.GONE);
                        }
                    }
                    // Makes the two pay frames agree: afterwards both are GONE, or both take up
                    // space with the hidden one INVISIBLE. For example, this frame VISIBLE and the
                    // partner's GONE turns the partner's INVISIBLE, so the price area fills the
                    // same space in both cells.
                    if (flTopicPay.getVisibility() == View.VISIBLE) {
                        if (mOldPayFl.getVisibility() == View.GONE) {
                            mOldPayFl.setVisibility(View.INVISIBLE);
                        } else {
                            mOldPayFl.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mOldPayFl.getVisibility() == View.GONE) {
                            mOldPayFl.setVisibility(View.GONE);
                            flTopicPay.setVisibility(View.GONE);
                        } else {
                            mOldPayFl.setVisibility(View.VISIBLE);
                            flTopicPay.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } else if (getItem(position) instanceof SearchAll.ThemeListBean) {
            // This branch binds no click listener and sets no sizes.
            final SearchAll.ThemeListBean item = (SearchAll.ThemeListBean) getItem(position);
            if (view == null) {
                contentView = LayoutInflater.from(mContext).inflate(R.layout.item_search_topics, viewGroup, false);
            }
            ImageView ivCourseCover = ViewHolder
                    .get(contentView, R.id.iv_search_topic_cover);
            TextView tvCoursePrice = ViewHolder
                    .get(contentView, R.id.tv_search_topic_price);
            TextView tvCourseName = ViewHolder
                    .get(contentView, R.id.tv_search_topic_title);

            String coverUrl = StringUtils.getImageUrl(
                    2, item.getCoverImg(), true);
            coverUrl = StringUtils.getFullUrl(coverUrl);
            ImageLoader.getInstance().displayImage(coverUrl, ivCourseCover);

            // With no price the text is cleared and hidden, so a recycled view drops any earlier
            // price.
            if (item.getGoodsId() > 0 && item.getPrice() >= 0) {
                tvCoursePrice.setText("¥" + StringUtils.getKeepTwoDecimals(item.getPrice()));
                tvCoursePrice.setVisibility(View.VISIBLE);
            } else {
                tvCoursePrice.setText("");
                tvCoursePrice.setVisibility(View.GONE);
            }
            tvCourseName.setText(item.getTitle());
        } else if (getItem(position) instanceof Find.Theme) {
            final Find.Theme item = (Find.Theme) getItem(position);
            if (view == null) {
                contentView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_home_topic_lecture, viewGroup, false);
            }
            LinearLayout llContent = ViewHolder.get(contentView,
                    R.id.ll_item_whole);
            ImageView ivTopicImage = ViewHolder.get(contentView,
                    R.id.iv_item_home_cover);
            TextView tvTopicName = ViewHolder.get(contentView,
                    R.id.tv_item_home_name);
            TextView tvLectureNum = ViewHolder.get(contentView,
                    R.id.tv_item_home_lecture_num);
            TextView tvFee = ViewHolder.get(contentView,
                    R.id.tv_item_home_price);

            // The root is mItemWidth wide and mItemHeight plus 82 dp tall, converted to pixels by
            // DisplayUtil.dip2px.
            ViewGroup.LayoutParams paramFather = llContent.getLayoutParams();
            paramFather.width = mItemWidth;
            paramFather.height = mItemHeight
                    + DisplayUtil.dip2px(mContext, 82);
            llContent.setLayoutParams(paramFather);
            llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTypeinfoTopicAdapterListener != null) {
                        mTypeinfoTopicAdapterListener.onFindTopicClick(position);
                    }
                }
            });

            // Only sets the background; nothing here resets it when isShowNewYear() is false.
            if (TimeUtils.isShowNewYear())
                llContent.setBackgroundResource(R.color.yellow_new_year_bg);

            ViewGroup.LayoutParams param = ivTopicImage
                    .getLayoutParams();
            param.width = mItemWidth;
            param.height = mItemHeight;

            ivTopicImage.setLayoutParams(param);

            String coverUrl = StringUtils.getImageUrl(
                    2, item.getCoverImg(), true);
            coverUrl = StringUtils.getFullUrl(coverUrl);
            ImageLoader.getInstance().displayImage(coverUrl, ivTopicImage);

            tvTopicName.setText(item.getTitle());

            tvLectureNum.setVisibility(View.VISIBLE);
            tvLectureNum.setText("讲座数：" + item.getLectureNum());

            // Unlike the search branch, tvFee stays visible with empty text when there is no
            // price.
            if (item.getGoodsId() > 0 && item.getPrice() >= 0) {
                tvFee.setText("¥" + StringUtils.getKeepTwoDecimals(item.getPrice()));
            } else {
                tvFee.setText("");
            }
        }
        return contentView;
    }

    /**
     * Both values only affect Topic rows. getView reads them on each bind, so rows pick up new
     * values when they are next bound.
     */
    public void setShowFee(boolean isShowFee, int exitFlag) {
        mIsShowFee = isShowFee;
        this.mExitFlag = exitFlag;
    }

    /**
     * Null is allowed; both click handlers check for it before calling.
     */
    public void setTopicAdapterListener(
            TypeinfoTopicAdapterListener typeinfoTopicAdapterListener) {
        mTypeinfoTopicAdapterListener = typeinfoTopicAdapterListener;
    }

    /**
     * Defines callbacks for typeInfo topic adapter.
     */
    public interface TypeinfoTopicAdapterListener {
        /**
         * Receives the adapter position of the clicked Topic or Find.Theme row, not the item.
         */
        void onFindTopicClick(int position);
    }
}
