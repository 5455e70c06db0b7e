/*
 * Renders a row of equal-width text tabs for a ViewPager and draws a sliding underline beneath the
 * current one. Styling comes from XML attributes, which the constructor reads into fields that
 * initView turns into paints. setViewPager installs an internal page listener and builds one
 * TextView per adapter page, naming each tab through the adapter's TabItemName implementation.
 * Scroll events update the selected position and offset and trigger onDraw, which moves the
 * underline between neighbouring tabs, while page selection rebuilds the tabs to move the
 * highlight colour. Tab clicks move the pager, and page events are passed on to a listener set
 * through setViewPagerOnChangeListener.
 */
package com.zalmeren.eClass.slidingtablayout.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;

public class OrderSlidingTabLayout extends LinearLayout {
    private final int DEFAULT_INDICATOR_COLOR = 0xFF2BB38A;
    private final int DEFAULT_DIVIDER_COLOR = 0xFFFFFFFF;
    private final float DEFAULT_TEXT_SIZE = 16;
    private final int DEFAULT_TEXT_PADDING = 0;
    private final int DEFAULT_DIVIDER_WIDTH = 0;
    private final int DEFAULT_INDICATOR_HEIGHT = 5;
    private final int DEFAULT_INDICATOR_MARGIN = 20;
    private final int DEFAULT_BOTTOM_LINE_HEIGHT = 1;
    private final int DEFAULT_BOTTOM_LINE_WIDTH = 80;
    private final int DEFAULT_DIVIDER_MARGIN = 10;
    private final int DEFAULT_BOTTOM_LINE_COLOR = 0XFF000000;
    private final int DEFAULT_TEXT_COLOR = 0XFF434343;
    private final int DEFAULT_TAB_BACKGROUND_COLOR = 0xFFFFFFFF;

    /**
     * Styling fields start from the constants as unscaled pixel or colour values and are only
     * overwritten for attributes actually present in the XML.
     */
    private int mIndicatorColor = DEFAULT_INDICATOR_COLOR;
    private int mDividerColor = DEFAULT_DIVIDER_COLOR;
    private int mDividerMargin = DEFAULT_DIVIDER_MARGIN;
    private int mTitleTextColor = DEFAULT_TEXT_COLOR;
    private int mTabBackgroundColor = DEFAULT_TAB_BACKGROUND_COLOR;
    private int mBottomLineHeight = DEFAULT_BOTTOM_LINE_HEIGHT;
    private int mBottomLineWidth = DEFAULT_BOTTOM_LINE_WIDTH;
    private int mIndicatorHeight = DEFAULT_INDICATOR_HEIGHT;
    private int mIndicatorMargin = DEFAULT_INDICATOR_MARGIN;
    private int mDividerWidth = DEFAULT_DIVIDER_WIDTH;
    private float mTitleTextSize = DEFAULT_TEXT_SIZE;

    /**
     * Left page index and its 0 to 1 fraction toward the next page, as reported by the latest
     * scroll callback; onDraw reads both.
     */
    private int mSelectedPosition;
    private float mSelectionOffset;

    private Paint mDividerPaint;
    private Paint mIndicatorPaint;

    private ViewPager mViewPager;
    private TabItemName mItemName;
    private ViewPager.OnPageChangeListener mListener;

    public OrderSlidingTabLayout(Context context) {
        this(context, null);

    }

    public OrderSlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public OrderSlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getIndex walks only the attributes that are set, so each case below reads one attribute,
        // by its raw styleable index, into one field; unmatched indices are ignored.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabLayout);
        int indexCount = typedArray.getIndexCount();
        Log.v("zgy", "=========getIndexCount=========" + indexCount);
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            switch (index) {
                case 6:
                    mIndicatorColor = typedArray.getColor(index, DEFAULT_INDICATOR_COLOR);
                    break;
                case 3:
                    mDividerColor = typedArray.getColor(index, DEFAULT_DIVIDER_COLOR);
                    break;
                case 4:
                    mDividerMargin = (int) typedArray.getDimension(index, DEFAULT_DIVIDER_MARGIN * getResources().getDisplayMetrics().density);
                    Log.v("zgy", "=========mDividerMargin=========" + mDividerMargin);
                    break;
                case 10:
                    mTitleTextColor = typedArray.getColor(index, DEFAULT_TEXT_COLOR);
                    break;
                case 9:
                    mTabBackgroundColor = typedArray.getColor(index, DEFAULT_TAB_BACKGROUND_COLOR);
                    break;
                case 1:
                    mBottomLineHeight = (int) typedArray.getDimension(index, DEFAULT_BOTTOM_LINE_HEIGHT * getResources().getDisplayMetrics().density);
                    break;
                case 2:
                    mBottomLineWidth = (int) typedArray.getDimension(index, DEFAULT_BOTTOM_LINE_WIDTH * getResources().getDisplayMetrics().density);
                    break;
                case 7:
                    mIndicatorHeight = (int) typedArray.getDimension(index, DEFAULT_INDICATOR_HEIGHT * getResources().getDisplayMetrics().density);
                    break;
                case 8:
                    mIndicatorMargin = (int) typedArray.getDimension(index, DEFAULT_INDICATOR_MARGIN * getResources().getDisplayMetrics().density);
                    break;
                case 5:
                    mDividerWidth = (int) typedArray.getDimension(index, DEFAULT_DIVIDER_WIDTH * getResources().getDisplayMetrics().density);
                    break;
                case 11:
                    // The text size is stored in dp because the pixel dimension is divided back by
                    // density: 24px at density 1.5 becomes 16, which createDefaultTabView applies
                    // with COMPLEX_UNIT_DIP.
                    mTitleTextSize = typedArray.getDimension(index, DEFAULT_TEXT_SIZE * getResources().getDisplayMetrics().density) / getResources().getDisplayMetrics().density;
                    break;
            }
        }
        // Recycled before initView, which uses only the fields already filled.
        typedArray.recycle();
        initView();

    }

    private void initView() {
        // LinearLayout skips onDraw when it has no background; without this the indicator and
        // dividers would never be drawn.
        setWillNotDraw(false);
        mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDividerPaint.setColor(mDividerColor);
        // A stroke width of 0, the default, draws a one-pixel hairline.
        mDividerPaint.setStrokeWidth(mDividerWidth);
        mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndicatorPaint.setColor(mIndicatorColor);
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTitleTextSize);
        textView.setGravity(Gravity.CENTER);
        // Zero width with weight 1 gives every tab an equal share of the row.
        textView.setLayoutParams(new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        int padding_left_right = (int) (getResources().getDisplayMetrics().density * DEFAULT_TEXT_PADDING);
        int padding_top_bottom = (int) (getResources().getDisplayMetrics().density * DEFAULT_TEXT_PADDING);
        textView.setPadding(padding_left_right, padding_top_bottom, padding_left_right, padding_top_bottom);
        textView.setAllCaps(true);
        return textView;

    }

    public void setViewPager(ViewPager viewPager) {
        //The first time made up of a TAB
        this.removeAllViews();
        if (viewPager == null) {
            throw new RuntimeException("ViewPager不能为空");
        }
        this.mViewPager = viewPager;
        // This replaces any listener already on the pager, so outside code must register through
        // setViewPagerOnChangeListener to keep receiving page events.
        viewPager.setOnPageChangeListener(new InternalViewPagerChange());
        // Tabs always start with index 0 highlighted here, whatever the pager's current item.
        populateTabLayout(0);

    }

    /**
     * May be null; every forwarding call checks before use.
     */
    public void setViewPagerOnChangeListener(ViewPager.OnPageChangeListener listener) {
        this.mListener = listener;

    }

    /**
     * Update viewpager data while the page does not reload
     *
     * @param viewPager viewPager
     */
    public void updateViewPager(ViewPager viewPager) {
        this.removeAllViews();
        if (viewPager == null) {
            throw new RuntimeException("ViewPager不能为空");
        }
        // Unlike setViewPager, no listener is attached here, so scroll tracking depends on an
        // earlier setViewPager call; the highlight stays at the last scrolled position.
        this.mViewPager = viewPager;
        populateTabLayout(mSelectedPosition);

    }

    private void populateTabLayout(int currentPosition) {
        this.removeAllViews();
        // The pager must already have an adapter, and that adapter must implement TabItemName, or
        // the lookup or the cast below fails.
        PagerAdapter pagerAdapter = mViewPager.getAdapter();
        // One listener instance serves all tabs; it identifies the clicked tab by its position
        // among the children.
        TabOnClickListener tabOnClickListener = new TabOnClickListener();
        //PagerAdapter needs to implement the TabItemName interface
        mItemName = (TabItemName) pagerAdapter;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TextView tabView = createDefaultTabView(getContext());
            tabView.setOnClickListener(tabOnClickListener);
            // Only the current tab gets the fixed highlight colour resource; the others use the
            // styled text colour.
            if (i == currentPosition) {
                tabView.setTextColor(getResources().getColor(R.color.green_color_2b));
            } else {
                tabView.setTextColor(mTitleTextColor);
            }
            tabView.setText(mItemName.getTabName(i));
            this.addView(tabView);
        }

    }

    /**
     * Callback interface switching the TAB name
     */
    public interface TabItemName {
        String getTabName(int position);
    }

    /**
     * Tracks page changes and forwards them to the external listener
     */
    private class InternalViewPagerChange implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int state) {
            if (mListener != null) {
                mListener.onPageScrollStateChanged(state);
            }
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.v("zgy", "=============position=" + position + ",====positionOffset=" + positionOffset);
            // position is the page left of the viewport, so a swipe back from page 2 to page 1
            // reports 1 with a shrinking offset.
            viewPagerChange(position, positionOffset);
            if (mListener != null) {
                mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        public void onPageSelected(int position) {
            if (mListener != null) {
                mListener.onPageSelected(position);
            }
            // Rebuilding every tab is how the highlight colour moves to the new page.
            populateTabLayout(position);
        }
    }

    private void viewPagerChange(int position, float positionOffset) {
        // Runs on every scroll frame; invalidate schedules onDraw to reposition the indicator.
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();

    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Click on TAB page
     */
    private class TabOnClickListener implements OnClickListener {
        public void onClick(View v) {
            for (int i = 0; i < getChildCount(); i++) {
                // Compares by identity; a view that is not a child does nothing.
                if (v == getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        final int height = getHeight();
        // Assumes mSelectedPosition indexes an existing tab, which holds while the tab count
        // matches the adapter.
        View selectedTitle = getChildAt(mSelectedPosition);
        int selectedLeft = selectedTitle.getLeft();
        int selectedRight = selectedTitle.getRight();
        //Sliding the page to the middle position
        if (mSelectionOffset > 0f) {
            View nextTitle = getChildAt(mSelectedPosition + 1);
            // Linear blend of the edges: with offset 0.25, current left 0 and next left 200, this
            // gives 0.25*200 + 0.75*0 = 50.
            selectedLeft = (int) (mSelectionOffset * nextTitle.getLeft() + (1f - mSelectionOffset) * selectedLeft);
            selectedRight = (int) (mSelectionOffset * nextTitle.getRight() + (1f - mSelectionOffset) * selectedRight);
        }
        // This fills the whole view, but children are drawn after onDraw, so the tab text stays on
        // top.
        canvas.drawColor(mTabBackgroundColor);//TabHost background color
        // The indicator has the fixed width mBottomLineWidth, centred on the blended tab: edges 50
        // and 250 with width 80 give a span of 110 to 190, covering the bottom mIndicatorHeight
        // pixels.
        int indicatorLeft = (selectedLeft + selectedRight) / 2 - mBottomLineWidth / 2;
        int indicatorRight = (selectedLeft + selectedRight) / 2 + mBottomLineWidth / 2;
        canvas.drawRect(indicatorLeft, height - mIndicatorHeight, indicatorRight, height, mIndicatorPaint);
        // Stops before the last child, so dividers sit only between tabs, at each right edge,
        // inset top and bottom by mDividerMargin.
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            canvas.drawLine(child.getRight(),
                    mDividerMargin, child.getRight(),
                    height - mDividerMargin, mDividerPaint);
        }

    }
}
