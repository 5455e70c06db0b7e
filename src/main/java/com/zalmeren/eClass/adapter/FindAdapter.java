/*
 * Fills a GridView with topic cards from Find.Theme elements, each with a cover, a title and a
 * lecture count, and evens out the heights of paired cards. Each row view keeps a Holder in its
 * tag. The holder's global layout listener reads the row view from the title's tag and the
 * position from the count's tag, and getView rewrites both tags on every bind. The listener
 * stretches the shorter of an odd-position card and the card just before it. It pairs each odd
 * position with the one before, which matches grid rows only when the grid has two columns.
 */
package com.zalmeren.eClass.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Find;
import com.zalmeren.eClass.util.StringUtils;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class FindAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mDataList;
    /**
     * Cover width and height in pixels, applied to every card's image on each bind.
     */
    private int mItemWidth;
    private int mItemHeight;
    /**
     * Used by the layout listener to find the neighbouring card among the grid's visible children.
     */
    private GridView gv;

    public FindAdapter(GridView gv, Context context, List<T> dataList, int itemWidth, int itemHeight) {
        this.gv = gv;
        mContext = context;
        mDataList = dataList;
        mItemWidth = itemWidth;
        mItemHeight = itemHeight;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        View view;
        if (convertView == null) {
            holder = new Holder();
            // The context is cast to Activity, so the adapter must be given an Activity; the view
            // is inflated with no parent.
            view = View.inflate((Activity) mContext, R.layout.item_home_topic_lecture, null);
            holder.coverIv = (ImageView) view.findViewById(R.id.iv_item_home_cover);
            holder.titleTv = (TextView) view.findViewById(R.id.tv_item_home_name);
            holder.lectureNumTv = (TextView) view.findViewById(R.id.tv_item_home_lecture_num);
            view.setTag(holder);
            // The layout listener is set up only when a row view is first created. It fires for that
            // view while it is attached, across later binds, and reads the current tags each time.
            holder.update();
        } else {
            holder = (Holder) convertView.getTag();
            view = convertView;
        }
        ViewGroup.LayoutParams params = holder.coverIv.getLayoutParams();
        params.width = mItemWidth;
        params.height = mItemHeight;
        holder.coverIv.setLayoutParams(params);
        Find.Theme theme = (Find.Theme) getItem(position);
        String imgUrl = StringUtils.getFullUrl(theme.getCoverImg());
        ImageLoader.getInstance().displayImage(imgUrl, holder.coverIv);
        holder.titleTv.setText(theme.getTitle());
        holder.lectureNumTv.setVisibility(View.VISIBLE);
        // The label reads "lecture count:" followed by the number.
        holder.lectureNumTv.setText("讲座数：" + theme.getLectureNum());
        // These two tags feed the layout listener: the row view to resize and the position it now
        // shows, both changing whenever the row is recycled.
        holder.titleTv.setTag(view);
        holder.lectureNumTv.setTag(position);
        return view;
    }

    public class Holder {
        private ImageView coverIv;
        private TextView titleTv;
        private TextView lectureNumTv;

        public void update() {
            ViewTreeObserver vto = lectureNumTv.getViewTreeObserver();
            final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int position = (int) lectureNumTv.getTag();
                    // Only odd positions act: position 3 compares with 2, position 1 with 0, and
                    // even positions leave it to their partner.
                    if (position > 0 && position % 2 == 1) {
                        View view = (View) titleTv.getTag();
                        int height = view.getHeight();
                        // Turns the neighbour's adapter position into a child index: with first
                        // visible 2 and position 5, the child index is 5-1-2 = 2. The result is
                        // null when the neighbour is off screen, and then nothing changes.
                        View grandpaView = gv.getChildAt(position - 1 - gv.getFirstVisiblePosition());
                        if (grandpaView == null) {
                            return;
                        }
                        int grandpaHeight = grandpaView.getHeight();
                        // The shorter card gets the taller card's height as a fixed full-width
                        // height; when the heights are equal nothing is set, so the layout passes
                        // settle.
                        if (height > grandpaHeight) {
                            grandpaView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                        } else if (height < grandpaHeight) {
                            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, grandpaHeight));
                        }
                    }
                }
            };
            vto.addOnGlobalLayoutListener(listener);
            lectureNumTv.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removing before adding keeps one registration when the same view is attached
                    // again, on whatever tree observer it now has.
                    v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
                    v.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Removed on detach so the listener stops running for a view that is off
                    // screen.
                    v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
                }
            });
        }
    }

}
