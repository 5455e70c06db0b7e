/*
 * Supplies a ViewPager with an endless run of banner pages. getCount reports Integer.MAX_VALUE, so
 * any page position maps back onto the list by modulo. Each page is a new ImageView that loads the
 * banner's image by URL and opens BannerActivity with the banner's link when tapped.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.eClass.bean.Banner;
import com.zalmeren.eClass.ui.home.BannerActivity;
import com.zalmeren.eClass.util.StringUtils;

import java.util.List;

public class BannerAdapter<T> extends PagerAdapter {

	private Context mContext;

	private List<T> mBanners;

	public BannerAdapter(Context context, List<T> banners) {
		this.mContext = context;
		this.mBanners = banners;
	}

	/**
	 * Returning POSITION_NONE makes the pager treat every existing page as gone on
	 * notifyDataSetChanged, so all pages are rebuilt through instantiateItem.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(mContext);
		int index = 0;
		if (mBanners != null && mBanners.size() != 0) {
			if (mBanners.size() > 0) {
				// Wraps the very large pager position onto the list; with 3 banners, position 7
				// shows index 7 % 3 = 1.
				index = position % mBanners.size();
				// Items that are not Banner instances still produce a page, but it is a blank
				// ImageView with no click listener.
				if (mBanners.get(index) instanceof Banner) {
					final Banner data = (Banner) mBanners.get(index);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					String imgUrl = StringUtils.getFullUrl(data.getPath());
					ImageLoader.getInstance().displayImage(imgUrl, iv);
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent in = new Intent(mContext,BannerActivity.class);
							in.putExtra("link", data.getLink());
							mContext.startActivity(in);
						}
					});
				}

				ViewParent vp = iv.getParent();
				if (vp != null) {
					ViewGroup vg = (ViewGroup) vp;
					vg.removeView(iv);
				}
			}
		}
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
