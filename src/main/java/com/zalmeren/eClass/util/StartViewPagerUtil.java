/*
 * Turns a list of drawable resource ids into full-size image pages in a ViewPager, with an
 * optional row of dot indicators and optional timed auto-advance. initVps() ties it together: it
 * builds the ImageViews, the dots and the adapter, restarts the timer, and installs touch and page
 * listeners. The posted runnable steps autoIndex every delayTime ms and wraps it modulo imgsize.
 * Touching the pager cancels the timer, and lifting the finger starts it again. Page selection
 * syncs autoIndex, the selected dot and the caller's OnAdPageChangeListener, while
 * OnAdItemClickListener hears taps on the inner pages.
 */
package com.zalmeren.eClass.util;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.ImageViewPagerAdapter;

import java.util.List;

public class StartViewPagerUtil {
    private ViewPager viewPager;
    private LinearLayout dotlayout;
    private ImageViewPagerAdapter mimageViewPagerAdapter;
    private Context context;
    private OnAdItemClickListener onAdItemClickListener;
    private OnAdPageChangeListener onAdPageChangeListener;

    private ImageView[] mImageViews;
    private ImageView[] dotViews;

    /**
     * Swipe direction, worked out in onPageSelected from lastPosition.
     */
    private boolean isRight = true;
    private int lastPosition = 1;
    private int autoIndex = 0;
    private int currentIndex = 0;
    /**
     * Milliseconds between automatic page changes.
     */
    private int delayTime = 5000;
    /**
     * Page count used as the modulus for auto-advance; set in setImg.
     */
    private int imgsize = 0;
    /**
     * True while the timer chain is posted, so startLoopViewPager does not post a second chain.
     */
    private boolean isLoop = false;
    /**
     * Values in dp passed to DisplayUtil.dip2px; the constructor without a dot layout keeps these
     * defaults.
     */
    private int dotsize = 8;
    private int dotoffset = 4;

    private List<Integer> mCoverList;
    /**
     * The caller's wish for auto-scrolling, as opposed to isLoop, which tracks whether the timer
     * runs.
     */
    private boolean mIsLoop;

    public StartViewPagerUtil(Context context, ViewPager viewPager, List<Integer> coverList, boolean isLoop) {
        this.context = context;
        this.viewPager = viewPager;
        this.mCoverList = coverList;
        this.mIsLoop = isLoop;

        // A null or empty list leaves the pager without an adapter until setCoverList is called.
        if (coverList != null && coverList.size() > 0) {
            initVps();
        }
    }

    public StartViewPagerUtil(Context context, ViewPager viewPager, LinearLayout dotlayout, int dotsize,
            int dotoffset, List<Integer> coverList, boolean isLoop) {
        this.context = context;
        this.viewPager = viewPager;
        this.dotlayout = dotlayout;
        this.dotsize = dotsize;
        this.dotoffset = dotoffset;
        this.mCoverList = coverList;
        this.mIsLoop = isLoop;

        if (coverList != null && coverList.size() > 0) {
            initVps();
        }
    }

    /**
     * Builds one MATCH_PARENT, FIT_XY ImageView per resource id.
     */
    private void initAdimgs(List<Integer> list) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        int count = list.size();

        mImageViews = new ImageView[count];

        for (int i = 0; i < count; i++) { // view 控件list 集合
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageViews[i] = imageView;
        }
        setImg(count, list);
    }

    private void setImg(int count, List<Integer> list) {
        if (list.size() > 0) {
            imgsize = count;

            for (int i = 0; i < count; i++) {
                // Inner pages 1 to count-2 get their image and a click listener here; the first
                // and last pages are set after the loop and get no listener. Example with 5 ids:
                // views 1, 2 and 3 take ids 1 to 3, and a tap on view 2 reports position 1.
                if (i < count - 2) {
                    mImageViews[i + 1].setImageResource(list.get(i + 1));
                    // Copied to a final local so the anonymous listener can capture it.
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
            // With a single id, both lines set view 0.
            mImageViews[0].setImageResource(mCoverList.get(0));
            mImageViews[mCoverList.size() - 1].setImageResource(mCoverList.get(mCoverList.size() - 1));
        }
    }

    /**
     * 开始滚动
     */
    private void startLoopViewPager() {
        if (mIsLoop && !isLoop && viewPager != null) {
            // The first advance happens delayTime after starting; setting isLoop makes repeat
            // calls do nothing until stopLoopViewPager runs.
            handler.postDelayed(runnable, delayTime);
            isLoop = true;
        }
    }

    /**
     * 停止滚动
     */
    private void stopLoopViewPager() {
        if (isLoop && viewPager != null) {
            handler.removeCallbacks(runnable);
            isLoop = false;
        }
    }

    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts before advancing to keep the chain going; with no child views
            // nothing is reposted, so the chain ends.
            if (viewPager.getChildCount() > 0) {
                handler.postDelayed(this, delayTime);
                autoIndex++;
                // The modulo wraps the last page back to the first: with imgsize 4, autoIndex 4
                // selects page 0.
                viewPager.setCurrentItem(autoIndex % imgsize, true);
            }
        }
    };

    public void initDots(int count) {
        // Without a dot layout, dotViews stays null, which onPageSelected checks.
        if (dotlayout == null) {
            return;
        }
        dotlayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DisplayUtil.dip2px(context, dotsize), DisplayUtil.dip2px(context, dotsize));
        params.setMargins(DisplayUtil.dip2px(context, dotoffset), 0, DisplayUtil.dip2px(context, dotoffset), 0);
        dotViews = new ImageView[count];
        for (int i = 0; i < dotViews.length; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(params);
            // Every dot uses the same drawable; only the selected flag differs, and dot 0 starts
            // selected.
            imageView.setImageResource(R.drawable.iv_tab_press_green2b);
            if (i == 0) {
                imageView.setSelected(true);
            } else {
                imageView.setSelected(false);
            }
            dotViews[i] = imageView;
            dotlayout.addView(imageView);
        }

    }

    /**
     * Also runs from setCoverList, where it rebuilds the views, dots and adapter and installs both
     * listeners again.
     */
    public void initVps() {
        initAdimgs(mCoverList);
        initDots(mCoverList.size());

        mimageViewPagerAdapter = new ImageViewPagerAdapter(context, mImageViews);
        viewPager.setAdapter(mimageViewPagerAdapter);
        // A limit equal to the page count keeps every page alive, so image views are not recreated
        // while paging.
        viewPager.setOffscreenPageLimit(mImageViews.length);
        // Stopping before starting drops any runnable left from an earlier call, so the delay
        // starts over.
        stopLoopViewPager();
        startLoopViewPager();
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Forced true so the guard in stopLoopViewPager passes and the runnable is
                        // removed.
                        isLoop = true;
                        stopLoopViewPager();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Forced false so the guard in startLoopViewPager passes and the timer
                        // restarts, if mIsLoop allows it.
                        isLoop = false;
                        startLoopViewPager();
                        break;
                    default:
                        break;
                }

                // Returning false leaves the event to the ViewPager, so swiping still works.
                return false;
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onAdPageChangeListener != null) {
                    onAdPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("mjnonPageScrollStateChanged", state + "");
                if (onAdPageChangeListener != null) {
                    onAdPageChangeListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("mjnonPageSelected", position + "");
                // The timer continues from the page the user chose rather than from its own count.
                autoIndex = position;

                // Moving to a higher index counts as right unless coming from page 0, and leaving
                // the last page counts as right. The second pair runs afterwards and can override
                // this: a lower index counts as left unless coming from the last page, and coming
                // from page 0 always counts as left.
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

                // Only the dot at the selected position is marked selected.
                currentIndex = position;
                // dotViews stays null when no dot layout was given
                if (dotViews != null) {
                    for (int i = 0; i < dotViews.length; i++) {
                        if (i == currentIndex) {
                            dotViews[i].setSelected(true);
                        } else {
                            dotViews[i].setSelected(false);
                        }
                    }
                }

                if (onAdPageChangeListener != null) {
                    onAdPageChangeListener.onPageSelected(position);
                }
            }
        });
        viewPager.setCurrentItem(0);
    }

    public void setCoverList(List<Integer> coverList) {
        mCoverList = coverList;
        initVps();
    }

    public void  setOnAdItemClickListener(OnAdItemClickListener onAdItemClickListener) {
        this.onAdItemClickListener = onAdItemClickListener;
    }

    public void setOnAdPageChangeListener(OnAdPageChangeListener onAdPageChangeListener) {
        this.onAdPageChangeListener = onAdPageChangeListener;
    }

    public void stopHandler(){
        // Drops the pending auto-advance without changing isLoop.
        handler.removeCallbacks(runnable);
    }

    public interface OnAdItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnAdPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
