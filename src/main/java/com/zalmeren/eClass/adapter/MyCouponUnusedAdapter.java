/*
 * Shows one row per circle of unused coupons, and each row holds a nested MyListView driven by its
 * own CouponUseAdapter. A row starts with at most two coupons plus a load-more text that expands
 * it to the full list on tap. Nested adapters are kept in mSaveMap by outer position, so
 * updataView can later reach the right row's adapter and list view inside the XListView. A click
 * on a nested coupon travels up as onUseClick with both the outer and the inner position, and the
 * row's go button reports onGoToClick.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Coupon;
import com.zalmeren.eClass.bean.UnusedCoupon;
import com.zalmeren.eClass.ui.pay.CouponUseStateFragment;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;
import com.zalmeren.eClass.view.MyListView;
import com.zalmeren.eClass.view.xListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MyCouponUnusedAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    private MyCouponUnusedAdapterListener mMyCouponUnusedAdapterListener;
    /**
     * Maps each outer position to the nested adapter last bound for it; updataView reads it.
     */
    private Map<Integer, CouponUseAdapter> mSaveMap;

    public MyCouponUnusedAdapter(Context context, List<T> dataList) {
        mSaveMap = new HashMap<>();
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItem(position) instanceof UnusedCoupon) {
            final UnusedCoupon unusedCoupon = (UnusedCoupon) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupon_unused, parent, false);
            }
            TextView circleNameTv = ViewHolder.get(convertView, R.id.tv_circle_name);
            CircleImageView circleLogoIv = ViewHolder.get(convertView, R.id.civ_coupon_circle_logo);
            MyListView couponListView = ViewHolder.get(convertView, R.id.lv_circle_coupons);
            TextView immediatelyGoTv = ViewHolder.get(convertView, R.id.tv_immediately_go);
            // The go button reads this tag on click, so it reports the position of the row's
            // latest bind.
            immediatelyGoTv.setTag(position);
            final TextView loadMoreTv = ViewHolder.get(convertView, R.id.tv_load_more);

            // A fresh backing list and adapter are built on every bind, so an expanded row
            // collapses back to two coupons whenever it is rebound.
            final List<Coupon> coupons = new ArrayList<>();

            final CouponUseAdapter mUseAdapter = new CouponUseAdapter<>(mContext, coupons);
            // Every bind stores its nested adapter, so the map holds the one that the row now
            // shows, whatever order the rows were bound in.
            mSaveMap.put(position, mUseAdapter);

            mUseAdapter.setUseType(CouponUseStateFragment.TYPE_UNUSED);
            mUseAdapter.setCircleName(unusedCoupon.getCircleName());
            couponListView.setAdapter(mUseAdapter);

            // Expanding replaces the contents with the whole coupon list instead of appending, so
            // the first two coupons are not duplicated; the text then hides itself.
            loadMoreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    coupons.clear();
                    coupons.addAll(unusedCoupon.getCouponList());
                    mUseAdapter.notifyDataSetChanged();
                    loadMoreTv.setVisibility(View.GONE);
                }
            });

            circleNameTv.setText(unusedCoupon.getCircleName());
            String logoUrl = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, unusedCoupon.getCircleIcon(), true));
            ImageLoader.getInstance().displayImage(logoUrl, circleLogoIv, MyApplication.getInstance().mCircleDefaultLogoOptions);

            // With more than two coupons only the first two are shown and the text counts the
            // rest: 5 coupons show 2 and offer the remaining 3 (5 - 2).
            if (unusedCoupon.getCouponList().size() > 2) {
                loadMoreTv.setVisibility(View.VISIBLE);
                loadMoreTv.setText("点击展开剩余" + (unusedCoupon.getCouponList().size() - 2) + "张");
                coupons.add(unusedCoupon.getCouponList().get(0));
                coupons.add(unusedCoupon.getCouponList().get(1));
                mUseAdapter.notifyDataSetChanged();
            } else {
                loadMoreTv.setVisibility(View.GONE);
                coupons.addAll(unusedCoupon.getCouponList());
                mUseAdapter.notifyDataSetChanged();
            }

            // Forwards a nested click with this bind's outer position, captured as a final
            // parameter, together with the inner position.
            mUseAdapter.setCouponUseAdapterListener(new CouponUseAdapter.CouponUseAdapterListener() {
                @Override
                public void onGetCoupon(int innerPosition) {
                    if (mMyCouponUnusedAdapterListener != null) {
                        mMyCouponUnusedAdapterListener.onUseClick(position, innerPosition);
                    }
                }
            });

            immediatelyGoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mMyCouponUnusedAdapterListener != null) {
                        mMyCouponUnusedAdapterListener.onGoToClick((int) view.getTag());
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Returns the on-screen child for a position inside the visible range. For any other position
     * it builds a new view that is not attached to the list. The list's header takes position 0,
     * so the list position and the child index add 1: with the first visible position at 4, pos 6
     * maps to child 3.
     */
    public View getViewByPosition(int pos, XListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // The last visible list position comes from the child count: a first visible position of 4
        // with 5 children gives 8.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (pos + 1 < firstListItemPosition || pos + 1 > lastListItemPosition) {
            // The list's own adapter also counts the header, hence pos + 1 here as well.
            return listView.getAdapter().getView(pos + 1, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition + 1;
            return listView.getChildAt(childIndex);
        }
    }

    public interface MyCouponUnusedAdapterListener {
        void onGoToClick(int position);

        void onUseClick(int outPosition, int innerPosition);
    }

    public void setMyCouponUnusedAdapterListener(MyCouponUnusedAdapterListener myCouponUnusedAdapterListener) {
        mMyCouponUnusedAdapterListener = myCouponUnusedAdapterListener;
    }

    /**
     * Expects the row at position to have been bound, since its nested adapter comes from
     * mSaveMap. The nested list view is taken from the on-screen child or from a freshly built
     * view, and both go to updataMyListView with the inner position and the new coupon.
     */
    public void updataView(int position, int userPosition, XListView listView, Coupon coupon) {
        View myItemView = getViewByPosition(position, listView);
        MyListView itemListView = (MyListView) myItemView.findViewById(R.id.lv_circle_coupons);
        CouponUseAdapter useAdapter = mSaveMap.get(position);
        useAdapter.updataMyListView(userPosition, itemListView, coupon);
    }
}
