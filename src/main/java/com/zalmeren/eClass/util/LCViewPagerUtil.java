/*
 * Builds an auto-advancing, wrap-around image carousel on a ViewPager from a list of LectureCover
 * items, with an optional row of indicator dots. For n covers, initVps creates n+2 ImageViews:
 * real covers sit on pages 1..n, page 0 holds a copy of the last cover and page n+1 a copy of the
 * first. When the pager lands on a copy page, the code jumps without animation to the matching
 * real page, so scrolling seems endless. A Handler reposts a Runnable every delayTime ms to
 * advance the page, and touches stop and restart that loop. Page events move the selected dot and
 * are forwarded to OnAdPageChangeListener.
 */
package com.zalmeren.eClass.util;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.ImageViewPagerAdapter;
import com.zalmeren.eClass.bean.LectureCover;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class LCViewPagerUtil {
    private Context context;
    private ViewPager viewPager;
    private LinearLayout dotlayout;
    private ImageView[] mImageViews;
    private ImageView[] dotViews;
    private ImageViewPagerAdapter mimageViewPagerAdapter;
    private List<LectureCover>mCoverList;
    private boolean mIsLoop;
    private OnAdItemClickListener onAdItemClickListener;
    private OnAdPageChangeListener onAdPageChangeListener;

    /**
     * Direction of the last page change, set in onPageSelected. It decides where the wrap jump
     * happens: in onPageScrollStateChanged when moving right, or in onPageScrolled when moving
     * left.
     */
    private boolean isRight = true;
    /**
     * Previously selected pager position. It starts at 1 because initVps finally selects page 1,
     * the first real cover.
     */
    private int lastPosition = 1;
    /**
     * Base for the next auto-advance; onPageSelected keeps it equal to the selected page, so
     * manual swipes continue from where the user stopped.
     */
    private int autoIndex = 1;
    /**
     * Real page number in 1..n, used to pick dot currentIndex-1.
     */
    private int currentIndex = 0;
    private int delayTime = 5000;

    /**
     * Total pager pages including the two copy pages (n+2); stays 0 until setImg runs, which keeps
     * the runnable from advancing.
     */
    private int imgsize = 0;

    /**
     * Whether the runnable is currently posted; mIsLoop is instead the caller's request for
     * auto-play.
     */
    private boolean isLoop = false;
    /**
     * Dot diameter and side margin, both in dp and converted with DisplayUtil.dip2px.
     */
    private int dotsize = 8;
    private int dotoffset = 4;

    Handler handler = new Handler();
    /**
     * Reposts itself before advancing, then animates to autoIndex % imgsize. With 3 covers imgsize
     * is 5; from page 3 it moves to page 4, the copy of the first cover, and the settle handler
     * then jumps to page 1. Rescheduling stops once the pager has no children.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (viewPager.getChildCount() > 0 && imgsize > 0) {
                handler.postDelayed(this, delayTime);
                autoIndex++;
                viewPager.setCurrentItem(autoIndex % imgsize, true);
            }
        }
    };

    /**
     * Builds the carousel at once only for a non-null, non-empty list; otherwise nothing is set up
     * until setCoverList.
     */
    public LCViewPagerUtil(Context context, ViewPager viewPager, LinearLayout dotlayout, int size, int offset, List<LectureCover> listImages, boolean isLoop) {
        this.context = context;
        this.viewPager = viewPager;
        this.dotlayout = dotlayout;
        this.dotsize = size;
        this.dotoffset = offset;
        this.mCoverList = listImages;
        this.mIsLoop = isLoop;
        if (mCoverList != null && mCoverList.size() > 0) {
            initVps();
        }
    }

    /**
     * Leaves dotlayout null, so initDots returns early and no dots are shown.
     */
    public LCViewPagerUtil(Context context, ViewPager viewPager, List<LectureCover> listImages, boolean isLoop) {
        this.context = context;
        this.viewPager = viewPager;
        this.mCoverList = listImages;
        this.mIsLoop = isLoop;
        if (mCoverList != null && mCoverList.size() > 0) {
            initVps();
        }
    }

    private void initAdimgs(List<LectureCover> listImages) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // One extra page at each end so the pager can wrap around
        int len=listImages.size()+2;
        mImageViews = new ImageView[len];
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageViews[i] = imageView;
        }

        setImg(len, listImages);
    }

    /**
     * The parameter shadows the field and is copied into it. With covers c0,c1,c2 the pages become
     * [c2, c0, c1, c2, c0]. An empty URL shows the cover's drawable resource; otherwise
     * ImageLoader loads the full URL.
     */
    private void setImg(int imgsize, List<LectureCover>listImages) {
        if (listImages.size() > 0) {
            this.imgsize = imgsize;
            for (int i=0;i<imgsize;i++) {
                if(i<imgsize-2){
                    if(TextUtils.isEmpty(listImages.get(i).getUrl())){
                        mImageViews[i + 1].setImageResource(listImages.get(i).getResId());
                    }else{
                        ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(listImages.get(i).getUrl()), mImageViews[i + 1]);
                    }
                    // Only real pages get a click listener, and it reports the 0-based cover
                    // index; the two copy pages do not respond to clicks.
                    final int index = i;
                    mImageViews[i + 1].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onAdItemClickListener != null) {
                                onAdItemClickListener.onItemClick(mImageViews[index + 1], index);
                            }
                        }
                    });
                }
            }

            // Page 0 mirrors the last cover.
            if(TextUtils.isEmpty(listImages.get(listImages.size() - 1).getUrl())){
                mImageViews[0].setImageResource(listImages.get(listImages.size() - 1).getResId());
            }else{
                ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(listImages.get(listImages.size() - 1).getUrl()), mImageViews[0]);
            }

            // The last page mirrors the first cover.
            if(TextUtils.isEmpty(listImages.get(0).getUrl())){
                mImageViews[imgsize - 1].setImageResource(listImages.get(0).getResId());
            }else{
                ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(listImages.get(0).getUrl()), mImageViews[imgsize - 1]);
            }
        }
    }

    private void startLoopViewPager() {
        // Checking isLoop keeps repeated calls from stacking several posts of the same runnable.
        if (mIsLoop && !isLoop) {
            if (viewPager != null) {
                handler.postDelayed(runnable, delayTime);
                isLoop = true;
            }
        }
    }

    private void stopLoopViewPager() {
        if (isLoop) {
            if (viewPager != null) {
                handler.removeCallbacks(runnable);
                isLoop = false;
            }
        }
    }

    /**
     * One dot per cover, all with the same drawable; only the selected state tells them apart.
     * Clearing the layout first keeps a rebuild from adding a second row.
     */
    public void initDots(int len) {
        if (dotlayout == null) {
            return;
        }
        dotlayout.removeAllViews();

        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, dotsize), DisplayUtil.dip2px(context, dotsize));
        layoutParams.setMargins(DisplayUtil.dip2px(context, dotoffset), 0, DisplayUtil.dip2px(context, dotoffset), 0);

        dotViews=new ImageView[len];
        for (int i = 0; i < len; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(R.drawable.iv_tab_press);
            if (i == 0) {
                imageView.setSelected(true);
            } else {
                imageView.setSelected(false);
            }
            dotViews[i] = imageView;
            dotlayout.addView(dotViews[i]);
        }
    }

    /**
     * Images must exist before the adapter is built. The offscreen limit equals the page count, so
     * every page stays attached and the copy pages are ready for the jump. Calling stop before
     * start restarts the timer from zero.
     */
    public void initVps() {
        initAdimgs(mCoverList);
        initDots(mCoverList.size());

        mimageViewPagerAdapter = new ImageViewPagerAdapter(context, mImageViews);
        viewPager.setAdapter(mimageViewPagerAdapter);
        viewPager.setOffscreenPageLimit(mImageViews.length);

        stopLoopViewPager();
        startLoopViewPager();

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        // Forces isLoop true so stopLoopViewPager really removes the pending post.
                        // On release it is set false so startLoopViewPager posts again if mIsLoop
                        // asks for it. Returning false leaves the touch to the pager.
                        isLoop = true;
                        stopLoopViewPager();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        isLoop = false;
                        startLoopViewPager();
                        break;
                }

                return false;
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // When moving right and no longer dragging, landing on page 0 jumps to imgsize-2
                // (the real last cover), and landing on the last page jumps to page 1.
                if (isRight && state != ViewPager.SCROLL_STATE_DRAGGING) {
                    if (lastPosition == 0) {
                        viewPager.setCurrentItem(imgsize - 2, false);
                    } else if (lastPosition == imgsize - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }

                if (onAdPageChangeListener != null) {
                    onAdPageChangeListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // When moving left, the jump is made as soon as the scroll is within 0.01 of a
                // copy page.
                if (!isRight && positionOffset < 0.01) {
                    if (position == 0) {
                        viewPager.setCurrentItem(imgsize - 2, false);
                    } else if (position == imgsize - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }

                if (onAdPageChangeListener != null) {
                    onAdPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                autoIndex = position;
                // A higher page counts as rightward unless it comes from page 0. Leaving the last
                // page counts as rightward, because that is the jump back to page 1. Leaving page
                // 0 counts as leftward.
                if (lastPosition < position && lastPosition != 0) {
                    isRight = true;
                } else if (lastPosition == imgsize - 1) {
                    isRight = true;
                }

                if (lastPosition > position && lastPosition != imgsize - 1) {
                    isRight = false;
                } else if (lastPosition == 0) {
                    isRight = false;
                }

                lastPosition = position;

                // Copy pages map to their real twins. With 3 covers, page 0 maps to 3 and page 4
                // maps to 1, so dot 0 is selected.
                if (position == 0) {
                    currentIndex = imgsize - 2;
                } else if (position == imgsize - 1) {
                    currentIndex = 1;
                } else {
                    currentIndex = position;
                }

                for (int i = 0; dotViews != null && i < dotViews.length; i++) {
                    if (i == (currentIndex - 1)) {
                        dotViews[i].setSelected(true);
                    } else {
                        dotViews[i].setSelected(false);
                    }
                }

                // Listeners receive raw pager positions, including the copy pages 0 and n+1.
                if (onAdPageChangeListener != null) {
                    onAdPageChangeListener.onPageSelected(position);
                }
            }
        });

        viewPager.setCurrentItem(1);
    }

    /**
     * Rebuilds pages, dots, adapter and listeners from the new list.
     */
    public void setCoverList(List<LectureCover>listImages) {
        this.mCoverList = listImages;
        initVps();
    }

    public void setOnAdItemClickListener(OnAdItemClickListener onItemClickListener) {
        this.onAdItemClickListener = onItemClickListener;
    }

    public void setOnAdPageChangeListener(OnAdPageChangeListener onPageChangeListener) {
        this.onAdPageChangeListener = onPageChangeListener;
    }

    /**
     * Cancels any pending auto-advance post.
     */
    public void stopHandler(){
        handler.removeCallbacks(runnable);
    }

    public interface OnAdItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnAdPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
