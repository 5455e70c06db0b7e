/*
 * Shows lecture cards from ClassifyListBean elements, meant for a grid. Each card has a cover, a
 * live badge or start time, a star rating, and a price or free label. Card width and cover height
 * come from the four-argument constructor; the two-argument one leaves both at 0. A tap anywhere
 * on a card reaches the FindLectureAdapterListener with the item position.
 */
package com.zalmeren.eClass.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Find.Lecture.ClassifyListBean;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.StarBar;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class FindLectureAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    private int mItemWidth;
    private int mItemHeight;
    private FindLectureAdapterListener mListener;

    /**
     * Leaves mItemWidth and mItemHeight at 0, and getView writes those zeros into the card and
     * cover sizes.
     */
    public FindLectureAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ClassifyListBean lecture = (ClassifyListBean) getItem(position);
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_home_topic_lecture, parent, false);
        } else {
            view = convertView;
        }
        // These casts rely on item_home_topic_lecture declaring each id with the matching view
        // type.
        LinearLayout wholeLayout = (LinearLayout) ViewHolder.get(view, R.id.ll_item_whole);
        FrameLayout topFl = (FrameLayout) ViewHolder.get(view, R.id.fl_item_home_top);
        ImageView artCoverIv = (ImageView) ViewHolder.get(view, R.id.iv_item_home_cover);
        TextView artTitleTv = (TextView) ViewHolder.get(view, R.id.tv_item_home_name);
        StarBar starBar = (StarBar) ViewHolder.get(view, R.id.sb_item_home_comment);
        TextView artPriceTv = (TextView) ViewHolder.get(view, R.id.tv_item_home_price);
        ImageView liveStatusIv = (ImageView) ViewHolder.get(view, R.id.iv_item_live);
        View liveTimeLayout = ViewHolder.get(view, R.id.ll_item_home);
        TextView liveTimeTv = ViewHolder.get(view, R.id.tv_item_home_time);
        //设置尺寸
        ViewGroup.LayoutParams params = wholeLayout.getLayoutParams();
        params.width = mItemWidth;
        // Card height is the cover height plus 76dp, converted to pixels by dip2px, for the text
        // area: if dip2px gives 152, a 200px cover makes a 352px card.
        params.height = mItemHeight + DisplayUtil.dip2px(mContext, 76);
        wholeLayout.setLayoutParams(params);
        // A new listener on each bind captures this call's position, so a recycled card reports
        // its current item.
        wholeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onOpen(position);
                }
            }
        });
        // The background is set only when isShowNewYear is true; no other branch changes it.
        if (TimeUtils.isShowNewYear()){
            wholeLayout.setBackgroundResource(R.color.yellow_new_year_bg);
        }
        // The cover frame gets exactly the configured size, so it is as wide as the card and 76dp
        // shorter.
        ViewGroup.LayoutParams topFLParams = topFl.getLayoutParams();
        topFLParams.width = mItemWidth;
        topFLParams.height = mItemHeight;
        topFl.setLayoutParams(topFLParams);
        String url = StringUtils.getImageUrl(StringUtils.ICON_STATE_LECTURE, lecture.getCoverurl(), true);
        String imgUrl = StringUtils.getFullUrl(url);
        ImageLoader.getInstance().displayImage(imgUrl, artCoverIv);
        // Only state 2 shows the live badge; other states hide it, which also clears a badge on a
        // recycled card.
        if (lecture.getState() == 2) {
            if (lecture.isTeacherExist() || lecture.getLiveStyle() == Constants.LIVE_STYLE_MAJOR) {
                //老师在
                liveStatusIv.setImageResource(R.drawable.living_bj);
            } else {
                //老师不在
                liveStatusIv.setImageResource(R.drawable.living_teacher_not_in);
            }
            liveStatusIv.setVisibility(View.VISIBLE);
        } else {
            liveStatusIv.setVisibility(View.GONE);
        }
        // Only state 3 shows the start-time block; other states hide it.
        if (lecture.getState() == 3) {
            liveTimeLayout.setVisibility(View.VISIBLE);
            liveTimeTv.setText(DateFormatUtil.getNoticeStartTime(lecture.getStarttime()));
        } else {
            liveTimeLayout.setVisibility(View.GONE);
        }
        artTitleTv.setText(lecture.getName());
        starBar.setVisibility(View.VISIBLE);
        starBar.setStarMark((float) lecture.getGrade());
        artPriceTv.setVisibility(View.VISIBLE);
        // The price branch comes first: with goodsId 5 and price 0 the card still shows the "¥"
        // form, not the free label. Next, a lecture whose public and search flags are both 1 gets
        // the free label. Otherwise the text is emptied, so a recycled card loses an old price.
        if (lecture.getGoodsId() > 0 && lecture.getPrice() >= 0) {
            artPriceTv.setText("¥" + StringUtils.getKeepTwoDecimals(lecture.getPrice()));
        } else if (lecture.getPublicFlag() == 1 && lecture.getSearchFlag() == 1){
            artPriceTv.setText(mContext.getResources().getString(R.string.free_class));
        } else {
            artPriceTv.setText("");
        }
        return view;
    }

    public void setFindLectureAdapterListener(FindLectureAdapterListener listener) {
        mListener = listener;
    }

    public interface FindLectureAdapterListener {
        void onOpen(int position);
    }

    /**
     * Sets the card width and cover height that every bind applies.
     */
    public FindLectureAdapter(Context mContext, List<T> mDataList, int mItemWidth, int mItemHeight) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        this.mItemWidth = mItemWidth;
        this.mItemHeight = mItemHeight;
    }
}
