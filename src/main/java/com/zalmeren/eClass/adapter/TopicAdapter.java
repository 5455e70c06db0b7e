/*
 * Binds a list of mixed item types to list cells, picking a layout from each item's runtime class:
 * Topic, SearchAll.ThemeListBean or Find.Theme. Topic items are laid out in pairs. The even (left)
 * position stores its name, price-area and member-icon views in the mOld* fields, and the
 * following odd (right) position reads them back to set the left row's title and price visibility
 * to match its own. This only works when the left position is bound just before its right partner.
 * setShowFee and setTopicAdapterListener set the fee mode, exit flag and click callback that
 * getView reads at bind time.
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

/**
 * 主题页Adapter
 */
public class TopicAdapter<T> extends BaseAdapter
{
    /**
     * Compared with mExitFlag; when they match, several Topic branches hide the price area and
     * member icon for items whose memberTrade is 0.
     */
    private static int FLAG_USER_JOINED_THE_CIRCLE = 1; // 加入了圈子

    private Context mContext;
    /**
     * Size applied to cover images and item containers; stays 0 when the two-argument constructor
     * is used, so those layout params are set to 0.
     */
    private int mItemWidth;
    private int mItemHeight;

    /**
     * These three hold the left row's views from the most recently bound even Topic position; the
     * odd branch writes to them without binding anything itself.
     */
    private TextView mOldNameTv; // 左边item名称
    private FrameLayout mOldPayFl; // 左边item价格铺满区
    private ImageView mOldMemberIv; // 左边item会员图标

    private List<T> mDataList;
    /**
     * Read only in the odd Topic branch to choose between two sets of hiding rules.
     */
    private boolean mIsShowFee;

    private TopicAdapterListener mTopicAdapterListener;
    /**
     * Set through setShowFee and compared against FLAG_USER_JOINED_THE_CIRCLE.
     */
    private int mExitFlag;

    public TopicAdapter(Context context, List<T> dataList)
    {
        mContext = context;
        mDataList = dataList;
    }

    public TopicAdapter(Context context, List<T> dataList, int itemWidth, int itemHeight)
    {
        mContext = context;
        mDataList = dataList;
        mItemWidth = itemWidth;
        mItemHeight = itemHeight;
    }

    @Override
    public int getCount()
    {
        // The list must be non-null; items of unrecognised types are still counted.
        return mDataList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view;
        // Any item that is not one of the three handled classes falls through to the last branch,
        // which returns convertView unchanged, possibly null.
        if (getItem(position) instanceof Topic)
        {
            final Topic topic = (Topic) getItem(position);
            if (convertView == null)
            {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_one_topic, parent, false);
            }
            else
            {
                view = convertView;
            }
            LinearLayout topicLl = ViewHolder.get(view, R.id.ll_item_whole);
            // topic image
            ImageView topicImageIv = ViewHolder.get(view, R.id.iv_topic_image);
            // name
            TextView nameTv = ViewHolder.get(view, R.id.tv_topic_name);
            // fee
            FrameLayout payFl = ViewHolder.get(view, R.id.fl_topic_pay);
            TextView feeLl = ViewHolder.get(view, R.id.tv_item_topic_fee);
            ImageView memberIv = ViewHolder.get(view, R.id.iv_item_topic_member);

            // topic image
            ViewGroup.LayoutParams layoutParams = topicImageIv.getLayoutParams();
            // The cover takes the configured cell size; the image loader then fills it
            // asynchronously.
            layoutParams.width = mItemWidth;
            layoutParams.height = mItemHeight;
            topicImageIv.setLayoutParams(layoutParams);

            String logoPath = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_LECTURE, topic.getCoverImg(), true));
            ImageLoader.getInstance().displayImage(logoPath, topicImageIv);

            // A Paint at its default text size, used only to compare the two titles' widths
            // relative to each other, not the TextView's actual font.
            Paint paint = new Paint();

            // The final position is captured, so each click reports the adapter position this view
            // was last bound to.
            topicLl.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mTopicAdapterListener != null)
                    {
                        mTopicAdapterListener.onFindTopicClick(position);
                    }
                }
            });

            // Even positions that have a partner take this branch. With 5 items, positions 0 and 2
            // do; position 4 has no partner and goes to the else branch, where it returns early.
            if (position % 2 == 0 && position < mDataList.size() - 1)
            {
                double price;

                // fee
                price = topic.getPromotionPrice() == 0 ? topic.getPrice()
                        : topic.getPromotionPrice();
                // The fee text is filled only for topics linked to goods (goodsId > 0).
                if (topic.getGoodsId() > 0 && price >= 0)
                {
                    feeLl.setText("\u00A5" + StringUtils.getKeepTwoDecimals(price));
                }
                else
                {
                    feeLl.setText("");
                }

                // A memberTrade of 0 shows the member icon; later checks in this branch may hide
                // it again.
                if (topic.getMemberTrade() == 0)
                {
                    memberIv.setVisibility(View.VISIBLE);
                }
                else
                {
                    memberIv.setVisibility(View.GONE);
                }

                // 取得左右两行名称最长的那个
                float widthOne = paint.measureText(topic.getTitle());
                float widthTwo = paint.measureText(((Topic) mDataList.get(position + 1)).getTitle());
                if (widthOne > widthTwo)
                {
                    nameTv.setText(topic.getTitle());
                }
                else
                {
                    nameTv.setText(((Topic) mDataList.get(position + 1)).getTitle());
                }

                payFl.setVisibility(View.VISIBLE);
                // The pay area is hidden only when both items are free: the left's effective price
                // is 0 and the right has zero price and zero promotion price.
                if ((price == 0
                        && ((Topic) mDataList.get(position + 1)).getPrice() == 0
                        && ((Topic) mDataList.get(position + 1)).getPromotionPrice() == 0))
                {
                    payFl.setVisibility(View.GONE);
                    memberIv.setVisibility(View.GONE);
                }

                // && binds tighter than ||. The area is hidden when the user joined and both items
                // have memberTrade 0, or when both items are traded.
                if (mExitFlag == FLAG_USER_JOINED_THE_CIRCLE && topic.getMemberTrade() == 0
                        && ((Topic) mDataList.get(position + 1)).getMemberTrade() == 0
                        || topic.getIsTrade() && ((Topic) mDataList.get(position + 1)).getIsTrade())
                {
                    payFl.setVisibility(View.GONE);
                    memberIv.setVisibility(View.GONE);
                }
                // Kept for the odd partner, which adjusts these left-row views after computing its
                // own visibility.
                mOldPayFl = payFl;
                mOldNameTv = nameTv;
                mOldMemberIv = memberIv;
            }
            else
            {
                // Reached by odd positions and by the last position when the count is odd.
                double price = topic.getPromotionPrice() == 0 ? topic.getPrice()
                        : topic.getPromotionPrice();
                // The right row shows a fee only if it has goods, is not traded, and is not a
                // member-trade item while the user has joined.
                if (topic.getGoodsId() > 0 && !topic.getIsTrade())
                {
                    if (topic.getMemberTrade() != 0 || mExitFlag != FLAG_USER_JOINED_THE_CIRCLE)
                    {
                        payFl.setVisibility(View.VISIBLE);

                        // fee
                        feeLl.setText("\u00A5" + StringUtils.getKeepTwoDecimals(price));
                        if (topic.getMemberTrade() == 0)
                        {
                            memberIv.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            memberIv.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        payFl.setVisibility(View.GONE);
                        memberIv.setVisibility(View.GONE);
                    }
                }
                else
                {
                    payFl.setVisibility(View.GONE);
                    memberIv.setVisibility(View.GONE);
                }
                nameTv.setText(topic.getTitle());

                // 当item不足双数时，最后一项后面无法找到位置，所以不执行下面语句
                if (mDataList.size() % 2 != 0 && position == mDataList.size() - 1)
                {
                    return view;
                }

                // position is at least 1 here, because position 0 either takes the even branch or
                // is the only item and returns above. mOld* must belong to this left partner's
                // row.
                Topic homeTopicCore2 = (Topic) mDataList.get(position - 1);
                mOldNameTv.setText(homeTopicCore2.getTitle());

                // A left partner with no positive price and no positive promotion price loses its
                // pay area and member icon.
                if (!(homeTopicCore2.getPrice() > 0)
                        && !(homeTopicCore2.getPromotionPrice() > 0))
                {
                    mOldPayFl.setVisibility(View.GONE);
                    mOldMemberIv.setVisibility(View.GONE);
                }

                // With fees off, hiding depends on goodsId and trade state of both items; with
                // fees on, each side is hidden separately if traded or member-trade while joined.
                if (!mIsShowFee)
                {
                    // Right item has no goods: both sides hide if the left also has none, or if
                    // the left is traded or member-trade while joined.
                    if (topic.getGoodsId() <= 0)
                    {
                        if (homeTopicCore2.getGoodsId() <= 0)
                        {
                            mOldPayFl.setVisibility(View.GONE);
                            payFl.setVisibility(View.GONE);
                            mOldMemberIv.setVisibility(View.GONE);
                            memberIv.setVisibility(View.GONE);
                        }
                        else
                        {
                            if (homeTopicCore2.getIsTrade() || (homeTopicCore2.getMemberTrade() == 0 && mExitFlag == FLAG_USER_JOINED_THE_CIRCLE))
                            {
                                mOldPayFl.setVisibility(View.GONE);
                                payFl.setVisibility(View.GONE);
                                mOldMemberIv.setVisibility(View.GONE);
                                memberIv.setVisibility(View.GONE);
                            }
                        }
                    }
                    else
                    {
                        // Right item has goods but is traded: it hides, and the left shows its pay
                        // area only when the left has goods, is not traded and is not member-trade
                        // while joined.
                        if (topic.getIsTrade())
                        {
                            payFl.setVisibility(View.GONE);
                            memberIv.setVisibility(View.GONE);
                            if (homeTopicCore2.getGoodsId() <= 0 || homeTopicCore2.getIsTrade()
                                    || (homeTopicCore2.getMemberTrade() == 0 && mExitFlag == FLAG_USER_JOINED_THE_CIRCLE))
                            {
                                mOldPayFl.setVisibility(View.GONE);
                                mOldMemberIv.setVisibility(View.GONE);
                            }
                            else
                            {
                                mOldPayFl.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                else
                {
                    // Each side is checked on its own here, so one row can keep its price while
                    // the other hides it.
                    if (topic.getIsTrade() || (topic.getMemberTrade() == 0 && mExitFlag == FLAG_USER_JOINED_THE_CIRCLE))
                    {
                        payFl.setVisibility(View.GONE);
                        memberIv.setVisibility(View.GONE);
                    }
                    if (homeTopicCore2.getIsTrade() || (homeTopicCore2.getMemberTrade() == 0 && mExitFlag == FLAG_USER_JOINED_THE_CIRCLE))
                    {
                        mOldPayFl.setVisibility(View.GONE);
                        mOldMemberIv.setVisibility(View.GONE);
                    }
                }

                // 左右两项的价格区保持对齐
                if (payFl.getVisibility() == View.VISIBLE)
                {
                    if (mOldPayFl.getVisibility() == View.GONE)
                    {
                        mOldPayFl.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        mOldPayFl.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (mOldPayFl.getVisibility() == View.GONE)

                    {
                        mOldPayFl.setVisibility(View.GONE);
                        payFl.setVisibility(View.GONE);
                    }
                    else
                    {
                        mOldPayFl.setVisibility(View.VISIBLE);
                        payFl.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        else if (getItem(position) instanceof SearchAll.ThemeListBean)
        {
            // Search results bind one item per cell with no pairing, so no state is shared between
            // rows.
            SearchAll.ThemeListBean topic = (SearchAll.ThemeListBean) getItem(position);
            if (convertView == null)
            {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_search_topics, parent, false);
            }
            else
            {
                view = convertView;
            }
            ImageView topicCoverIv = ViewHolder.get(view, R.id.iv_search_topic_cover);
            TextView topicPriceTv = ViewHolder.get(view, R.id.tv_search_topic_price);
            TextView topicTitleTv = ViewHolder.get(view, R.id.tv_search_topic_title);

            String logoPath = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_LECTURE, topic.getCoverImg(), true));
            ImageLoader.getInstance().displayImage(logoPath, topicCoverIv);
            // Only the list price is used here; there is no promotion price logic for search
            // items.
            if (topic.getGoodsId() > 0 && topic.getPrice() >= 0)
            {
                topicPriceTv.setText("\u00A5" + StringUtils.getKeepTwoDecimals(topic.getPrice()));
                topicPriceTv.setVisibility(View.VISIBLE);
            }
            else
            {
                topicPriceTv.setText("");
                topicPriceTv.setVisibility(View.GONE);
            }
            topicTitleTv.setText(topic.getTitle());
        }
        else if (getItem(position) instanceof Find.Theme)
        {
            Find.Theme topic = (Find.Theme) getItem(position);
            if (convertView == null)
            {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_home_topic_lecture, parent, false);
            }
            else
            {
                view = convertView;
            }
            LinearLayout topicLl = ViewHolder.get(view, R.id.ll_item_whole);
            ImageView topicCoverIv = ViewHolder.get(view, R.id.iv_item_home_cover);
            TextView topicTitleTv = ViewHolder.get(view, R.id.tv_item_home_name);
            TextView topicLectureNumTv = ViewHolder.get(view, R.id.tv_item_home_lecture_num);
            TextView topicPriceTv = ViewHolder.get(view, R.id.tv_item_home_price);

            // all
            ViewGroup.LayoutParams layoutParams = topicLl.getLayoutParams();
            layoutParams.width = mItemWidth;
            layoutParams.height = mItemHeight + DisplayUtil.dip2px(mContext, 82.0F);
            topicLl.setLayoutParams(layoutParams);

            topicLl.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mTopicAdapterListener != null)
                    {
                        mTopicAdapterListener.onFindTopicClick(position);
                    }
                }
            });

            // The holiday background is applied only when TimeUtils.isShowNewYear returns true.
            if (TimeUtils.isShowNewYear())
            {
                topicLl.setBackgroundResource(R.color.yellow_new_year_bg);
            }

            // topic image
            layoutParams = topicCoverIv.getLayoutParams();
            layoutParams.width = mItemWidth;
            layoutParams.height = mItemHeight;
            topicCoverIv.setLayoutParams(layoutParams);
            String logoPath = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_LECTURE, topic.getCoverImg(), true));
            ImageLoader.getInstance().displayImage(logoPath, topicCoverIv);

            topicTitleTv.setText(topic.getTitle());

            topicLectureNumTv.setVisibility(View.VISIBLE);
            // The label reads "lecture count:" followed by the theme's number of lectures.
            topicLectureNumTv.setText("讲座数：" + topic.getLectureNum());

            // Same rule as search results: a price is shown for goods with a non-negative price,
            // otherwise the text is empty while the view stays visible.
            if (topic.getGoodsId() > 0 && topic.getPrice() >= 0)
            {
                topicPriceTv.setText("\u00A5" + StringUtils.getKeepTwoDecimals(topic.getPrice()));
            }
            else
            {
                topicPriceTv.setText("");
            }
        }
        else
        {
            // The item type is not handled, so the recycled view is returned without binding.
            view = convertView;
        }
        return view;
    }

    /**
     * Both values are read only by Topic rows on their next bind; cells already on screen keep
     * their old state until they are bound again.
     */
    public void setShowFee(boolean showFee, int exitFlag)
    {
        mIsShowFee = showFee;
        mExitFlag = exitFlag;
    }

    /**
     * A null listener is allowed; clicks are then ignored.
     */
    public void setTopicAdapterListener(TopicAdapterListener topicAdapterListener)
    {
        mTopicAdapterListener = topicAdapterListener;
    }

    /**
     * Receives the adapter position of a clicked Topic or Find.Theme item; search-result cells
     * register no click handler here.
     */
    public interface TopicAdapterListener
    {
        void onFindTopicClick(int position);
    }
}
