/*
 * Runs a looping picture banner on a ViewPager. The urls become pages with an extra copy at each
 * end, a row of dots tracks which real picture is shown, and a Handler turns one page every
 * delayTime ms. The page listeners jump silently from a copy to its twin so scrolling seems
 * endless, using the direction of the last move to decide when to jump. Touches pause the turning,
 * and the attach listener stops it while the pager is off its window. Callers supply urls through
 * the constructor or through setUrls followed by initVps, and their page listener receives every
 * pager event.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.ImageViewPagerAdapter;

/**
 * Drives the looping advertisement banner of the home screen, as LCViewPagerUtil does for
 * lecture covers: N urls become N+2 pages (page 0 repeats the last picture, page N+1 the first),
 * with one dot per picture. A url made of digits only is a drawable resource id.
 */
public class AdViewpagerUtil {
    private Context context;
    private ViewPager viewPager;
    private LinearLayout dotlayout;
    private ImageView[] mImageViews;
    private ImageView[] dotViews;
    private ImageViewPagerAdapter mimageViewPagerAdapter;
    private String[] urls;
    private OnAdItemClickListener onAdItemClickListener;
    private OnAdPageChangeListener onAdPageChangeListener;

    /**
     * Direction of the last page change (true towards higher pages); it decides whether the
     * copy-to-twin jump happens when the scroll settles or while the pager scrolls.
     */
    private boolean isRight = true;
    /**
     * Page selected last; it starts at 1, the first real picture.
     */
    private int lastPosition = 1;
    /**
     * Current page as the timer sees it: the runnable adds one before turning, and every selection
     * sets it to the page chosen, so turning goes on from where the user left off.
     */
    private int autoIndex = 1;
    private int currentIndex = 0;
    private int delayTime = 5000;

    /**
     * Number of pages, copies included: urls.length + 2.
     */
    private int imgsize = 0;

    /**
     * Whether the runnable is posted or meant to be; start and stop check it, so a repeated call
     * does nothing.
     */
    private boolean isLoop = false;
    private int dotsize = 8;
    private int dotoffset = 4;

    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Only a pager on a window goes on turning: once its screen has gone, nothing is posted
            // again (the listener set in the constructor starts the loop anew when it comes back).
            if (viewPager.getChildCount() > 0 && viewPager.getWindowToken() != null) {
                handler.postDelayed(this, delayTime);
                autoIndex++;
                // With 3 urls imgsize is 5: autoIndex runs 2, 3, 4, and page 4, the copy of the
                // first picture, is shown. The settle listener then jumps to page 1, and that
                // selection sets autoIndex back to 1. The modulo keeps the page in range if
                // autoIndex passes the last page.
                viewPager.setCurrentItem(autoIndex % imgsize, true);
            }
        }
    };

    /**
     * dotsize and dotoffset are in dp. Nothing is built for null or empty urls; setUrls and
     * initVps supply them later.
     */
    public AdViewpagerUtil(Context context, ViewPager viewPager, LinearLayout dotlayout, int dotsize, int dotoffset,
                           String[] urls) {
        this.context = context;
        this.viewPager = viewPager;
        this.dotlayout = dotlayout;
        this.dotsize = dotsize;
        this.dotoffset = dotoffset;
        this.urls = urls;
        if (urls != null && urls.length > 0) {
            initVps();
        }
        // The pager leaves its window when its screen closes or its list scrolls it away: the loop
        // stops then, and turns again if it was turning when the pager comes back.
        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (isLoop) {
                    // Removed first, so a repeated attach never leaves two pending runnables
                    // turning pages twice as fast.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, delayTime);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(runnable);
            }
        });
    }

    /**
     * Only stores the array; pages and dots change at the next initVps.
     */
    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    private void initAdimgs(String[] urls) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int len = urls.length + 2;
        mImageViews = new ImageView[len];
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageViews[i] = imageView;
        }
        setImg(len, urls);
    }

    private void showImage(String url, ImageView imageView) {
        // Digits only means a drawable resource id; anything else, empty included, goes to the
        // image loader.
        if (!TextUtils.isEmpty(url) && TextUtils.isDigitsOnly(url)) {
            imageView.setImageResource(Integer.parseInt(url));
        } else {
            ImageLoader.getInstance().displayImage(url, imageView);
        }
    }

    private void setImg(int imgsize, String[] urls) {
        if (urls.length > 0) {
            this.imgsize = imgsize;
            // Page i+1 shows urls[i] and reports i on a click, so the listener gets the index into
            // urls; the two copy pages get no click listener.
            for (int i = 0; i < imgsize - 2; i++) {
                showImage(urls[i], mImageViews[i + 1]);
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
            // Page 0 copies the last picture and the last page copies the first, so a swipe past
            // either end shows the picture that follows in the loop.
            showImage(urls[urls.length - 1], mImageViews[0]);
            showImage(urls[0], mImageViews[imgsize - 1]);
        }
    }

    private void startLoopViewPager() {
        if (!isLoop && viewPager != null) {
            handler.postDelayed(runnable, delayTime);
            isLoop = true;
        }
    }

    private void stopLoopViewPager() {
        if (isLoop && viewPager != null) {
            handler.removeCallbacks(runnable);
            isLoop = false;
        }
    }

    /**
     * One dot per url, dotsize dp square with dotoffset dp on each side. Dots already in the
     * layout are removed, and the first dot is selected to match page 1.
     */
    private void initDots(int len) {
        if (dotlayout == null) {
            return;
        }
        dotlayout.removeAllViews();

        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, dotsize), DisplayUtil.dip2px(context, dotsize));
        layoutParams.setMargins(DisplayUtil.dip2px(context, dotoffset), 0, DisplayUtil.dip2px(context, dotoffset), 0);

        dotViews = new ImageView[len];
        for (int i = 0; i < len; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(R.drawable.iv_tab_press);
            imageView.setSelected(i == 0);
            dotViews[i] = imageView;
            dotlayout.addView(dotViews[i]);
        }
    }

    /**
     * Builds the pages and dots for the urls last set, and starts the automatic scrolling.
     */
    public void initVps() {
        if (urls == null || urls.length == 0) {
            return;
        }
        initAdimgs(urls);
        initDots(urls.length);

        mimageViewPagerAdapter = new ImageViewPagerAdapter(context, mImageViews);
        viewPager.setAdapter(mimageViewPagerAdapter);
        // Every page stays built, so the silent jumps land on a page that already shows its
        // picture.
        viewPager.setOffscreenPageLimit(mImageViews.length);

        // Stopping first cancels a pending post and clears isLoop, so start always posts exactly
        // one runnable with a full delay, even when initVps runs again.
        stopLoopViewPager();
        startLoopViewPager();

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        // isLoop is forced before stop and start so that each one acts whatever
                        // the state: a touch cancels the pending turn, and lifting or cancelling
                        // posts a new one delayTime later. Returning false leaves the touch to the
                        // pager's own swiping.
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
                // Moving right, the jump is made once the pager is no longer being dragged:
                // resting on page 0 sends it to the last real page, and resting on the last page
                // sends it to page 1, both without animation.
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
                // Moving left, the jump is made as soon as the offset nearly reaches 0, that is,
                // once the pager sits fully on the page given by position.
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
                // Direction comes from the change of page, except that a move out of a copy counts
                // in the direction that reached it: leaving the last page is right and leaving
                // page 0 is left, since those moves are the silent jumps. With 5 pages, going from
                // 4 to 1 counts as right although 1 < 4.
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

                // Copies map to their twins: page 0 counts as page imgsize - 2 and the last page
                // counts as 1. Dot i lights for page i + 1, so with 3 urls page 4 lights dot 0.
                if (position == 0) {
                    currentIndex = imgsize - 2;
                } else if (position == imgsize - 1) {
                    currentIndex = 1;
                } else {
                    currentIndex = position;
                }
                for (int i = 0; dotViews != null && i < dotViews.length; i++) {
                    dotViews[i].setSelected(i == (currentIndex - 1));
                }
                if (onAdPageChangeListener != null) {
                    onAdPageChangeListener.onPageSelected(position);
                }
            }
        });

        // Opens on page 1, the first real picture, with the listeners already in place.
        viewPager.setCurrentItem(1);
    }

    public void setOnAdItemClickListener(OnAdItemClickListener onItemClickListener) {
        this.onAdItemClickListener = onItemClickListener;
    }

    public void setOnAdPageChangeListener(OnAdPageChangeListener onPageChangeListener) {
        this.onAdPageChangeListener = onPageChangeListener;
    }

    public interface OnAdItemClickListener {
        void onItemClick(View view, int pos);
    }

    /**
     * Receives every pager event after the banner's own handling of it.
     */
    public interface OnAdPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
