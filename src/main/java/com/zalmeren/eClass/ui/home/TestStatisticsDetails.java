/*
 * Shows answer statistics for one test: a title, a submitted-versus-joined count, and a list with
 * one row per answer option. Each row has the question stem, a correct or wrong mark and a
 * percentage bar. setTestDetailsBeanList flattens every question's options into mTestOptionList,
 * tags each option with its question index, puts the stem on each question's first option, and
 * refreshes the list. The adapter uses that index to read the question's type and correct answers
 * back from mTestDetailsBeanList, so the two lists must stay in step.
 */
package com.zalmeren.eClass.ui.home;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.message.TestDetailsBean;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TestStatisticsDetails extends FrameLayout {

    /**
     * Question type codes compared with getItemType() to pick the stem label and the option
     * layout.
     */
    private static final String ITEM_TYPE_SINGLE_CHOICE = "1";
    private static final String ITEM_TYPE_MULTIPLE_CHOICE = "2";
    private static final String ITEM_TYPE_JUDGMENT = "3";
    private TextView mTestTitleTV;
    private TextView mTestSubmitTV;
    private ListView mTestDetailsMLV;
    /**
     * Cached questions, replaced only when the flag is "1" and reused when it is "0", so that only
     * the percentages change.
     */
    private List<TestDetailsBean.ItemListBean> mTestDetailsBeanList = new ArrayList<>();
    /**
     * One entry per list row; the adapter holds this same instance, so it is cleared and refilled,
     * never reassigned.
     */
    private List<TestDetailsBean.ItemListBean.OptionsBean> mTestOptionList = new ArrayList<>();
    private Context mContext;
    private TestStatisticsAdapter<TestDetailsBean.ItemListBean.OptionsBean> mTestAdapter;
    /**
     * Question index of the row the adapter is drawing, set in getView before any lookup.
     */
    private int mCurrentPosition = 0;
    private String mFirstFlag =  "1";
    public TestStatisticsDetails(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_teacher_test_statistics, this);
        mTestTitleTV = (TextView) findViewById(R.id.tv_test_title);
        mTestSubmitTV = (TextView) findViewById(R.id.tv_submit_number);
        mTestDetailsMLV = (ListView) findViewById(R.id.mlv_test_content);
        mTestAdapter = new TestStatisticsAdapter<>(mContext, mTestOptionList);
        mTestDetailsMLV.setAdapter(mTestAdapter);
    }

    /**
     * With flag "1" the cache takes the bean's item list, or is kept when that list is null. With
     * flag "0" the cache is kept and each option's percent is copied from the bean's option at the
     * same question and option index. The flag must not be null, and in "0" mode the bean must
     * hold at least as many questions as the cache.
     */
    public void setTestDetailsBeanList(TestDetailsBean testDetailsBean, String titleTV, String flag) {
        mTestOptionList.clear();
        mFirstFlag = flag;
        if (mFirstFlag.equals("1")) {
            if (testDetailsBean.getItemList() != null) {
                mTestDetailsBeanList.clear();
                mTestDetailsBeanList.addAll(testDetailsBean.getItemList());
            }
        }
        if (mTestDetailsBeanList.size() > 0) {
            for (int i = 0; i < mTestDetailsBeanList.size(); i++) {
                // Row where this question's options start; e.g. a first question with four options
                // fills rows 0 to 3, so the second starts at 4.
                int possition = mTestOptionList.size();
                if (i >= mTestDetailsBeanList.size()) {
                    break;
                }
                for (int p = 0; p < mTestDetailsBeanList.get(i).getOptions().size(); p++) {
                    if (p < mTestDetailsBeanList.get(i).getOptions().size()) {
                        TestDetailsBean.ItemListBean.OptionsBean bean = mTestDetailsBeanList.get(i).getOptions().get(p);
                        // Stores the question index so getView can find this option's question.
                        bean.setPosition(i);
                        if (mFirstFlag.equals("0")) {
                            // When the new data has fewer options for this question, the remaining
                            // cached options are left out of the rows.
                            if (p < testDetailsBean.getItemList().get(i).getOptions().size()) {
                                bean.setPercent(testDetailsBean.getItemList().get(i).getOptions().get(p).getPercent());
                            } else break;
                        }
                        mTestOptionList.add(bean);
                    }
                }
                // Only the first row of a question carries the stem, so it is drawn once per
                // question; a question with no options gets no row.
                if (possition < mTestOptionList.size()) {
                    mTestOptionList.get(possition).setItem(mTestDetailsBeanList.get(i).getItemTitle());
                }
            }
        }
        mTestAdapter.notifyDataSetChanged();
        mTestTitleTV.setText(titleTV);
        mTestSubmitTV.setText(String.format(getResources().getString(R.string.test_set_submit_number), testDetailsBean.getSubmitNum(), testDetailsBean.getJoinNum()));
    }


    /**
     * Inner class, so it reads the outer question list and writes mCurrentPosition. Despite the
     * type parameter, getView casts every item to OptionsBean.
     */
    class TestStatisticsAdapter<T> extends BaseAdapter {

        /**
         * Prepended to each HTML snippet to draw paragraph, div and span text in white.
         */
        public static final String CSS_STYLE =  "<style>* p {color:#FFFFFF;}" +
                "div {color:#FFFFFF;}" +
                "span {color:#FFFFFF;}" +
                "</style>";
        private Context mContext;
        private List<T> mDataList;

        public TestStatisticsAdapter(Context context, List<T> dataList) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView mIsCorrectIV;
            WebView mTitleWV, mOptionWV;
            ProgressBar mOptionProgressPB;
            TextView mSubmitRateTV, mUnderlineTV;
            TestDetailsBean.ItemListBean.OptionsBean itemOptionBean = (TestDetailsBean.ItemListBean.OptionsBean) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_test_statistics, parent, false);
            }
            //获得控件
            mTitleWV = ViewHolder.get(convertView, R.id.wv_test_content);
            mIsCorrectIV = ViewHolder.get(convertView, R.id.iv_test_option_is_correct);
            mOptionWV = ViewHolder.get(convertView, R.id.wv_test_option_content);
            mOptionProgressPB = ViewHolder.get(convertView, R.id.pb_test_option_selector);
            mSubmitRateTV = ViewHolder.get(convertView, R.id.tv_test_submit_rate);
            mUnderlineTV = ViewHolder.get(convertView, R.id.tv_control_margin);
            //设置webView透明
            mTitleWV.setBackgroundColor(0);
            mOptionWV.setBackgroundColor(0);
            mCurrentPosition = itemOptionBean.getPosition();
            //设置题干
            if (!TextUtils.isEmpty(itemOptionBean.getItem())) {
                String title = itemOptionBean.getItem();
                // Prefixes the 1-based number and a type label; the int sum runs before
                // concatenation, so index 2 gives "3.(单选题)". Other type codes get no prefix.
                if (mTestDetailsBeanList.get(mCurrentPosition).getItemType().equals(ITEM_TYPE_SINGLE_CHOICE)) {
                    title = mCurrentPosition + 1 + ".(单选题)" + title;
                } else if (mTestDetailsBeanList.get(mCurrentPosition).getItemType().equals(ITEM_TYPE_MULTIPLE_CHOICE)) {
                    title = mCurrentPosition + 1 + ".(多选题)" + title;
                } else if (mTestDetailsBeanList.get(mCurrentPosition).getItemType().equals(ITEM_TYPE_JUDGMENT)) {
                    title = mCurrentPosition + 1 + ".(判断题)" + title;
                }
                // break-all lets long unbroken text wrap inside the WebView.
                String css = "<span style=\"word-break:break-all\">" + title + "</span>";
                mTitleWV.loadDataWithBaseURL(null, CSS_STYLE + css, "text/html", "utf-8", null);
                mTitleWV.measure(0, 0);
                mTitleWV.setVisibility(View.VISIBLE);
            } else {
                mTitleWV.setVisibility(View.GONE);
            }

            //判断正确答案
            if (!TextUtils.isEmpty(mTestDetailsBeanList.get(mCurrentPosition).getCorrectList())) {
                String[] correctOption = mTestDetailsBeanList.get(mCurrentPosition).getCorrectList().split(",");
                // Each mismatch sets the wrong image, and a match overwrites it and stops the
                // loop.
                for (int i = 0; i < correctOption.length; i++) {
                    if (correctOption[i].trim().equals(itemOptionBean.getOptionId())) {
                        mIsCorrectIV.setBackgroundResource(R.drawable.test_correct);
                        break;
                    } else {
                        mIsCorrectIV.setBackgroundResource(R.drawable.test_error);
                    }
                }
            } else {
                mIsCorrectIV.setBackgroundResource(0);
            }
            //设置百分比显示状态
            if (itemOptionBean.getOptionId().equals("A") || itemOptionBean.getOptionId().equals("E") || itemOptionBean.getOptionId().equals("0")) {
                mOptionProgressPB.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.test_progressbar_bg_a));
            } else if (itemOptionBean.getOptionId().equals("B") || itemOptionBean.getOptionId().equals("F") || itemOptionBean.getOptionId().equals("1")) {
                mOptionProgressPB.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.test_progressbar_bg_b));
            } else if (itemOptionBean.getOptionId().equals("C")) {
                mOptionProgressPB.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.test_progressbar_bg_c));
            } else {
                mOptionProgressPB.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.test_progressbar_bg_d));
            }
            //设置选项
            if (!mTestDetailsBeanList.get(mCurrentPosition).getItemType().equals(ITEM_TYPE_JUDGMENT)) {
                String content = itemOptionBean.getContent();
                String css = itemOptionBean.getOptionId() + "." + content;
                css = "<span style=\"word-break:break-all\">" + css + "</span>";
                mOptionWV.loadDataWithBaseURL(null, CSS_STYLE + css, "text/html", "utf-8", null);
                mOptionWV.measure(0, 0);
                mUnderlineTV.setVisibility(View.INVISIBLE);
            } else {
                String css = "<span style=\"word-break:break-all\">" + itemOptionBean.getContent() + "</span>";
                mOptionWV.loadDataWithBaseURL(null, CSS_STYLE + css, "text/html", "utf-8", null);
                mOptionWV.measure(0, 0);
                mUnderlineTV.setVisibility(View.GONE);
            }
            mOptionProgressPB.setProgress(itemOptionBean.getPercent() * 1000);
            // Exactly 1 shows "100.0%". Other values are scaled by 100 and cut to four characters,
            // or to three when below 10. E.g. "33.33333" becomes "33.3%" and "5.55555" becomes
            // "5.5%".
            if (itemOptionBean.getPercent() == 1) {
                mSubmitRateTV.setText("100.0%");
            } else {
                if (String.valueOf(itemOptionBean.getPercent() * 100).length() <= 4) {
                    mSubmitRateTV.setText(String.valueOf(itemOptionBean.getPercent() * 100) + "%");
                } else {
                    if ((itemOptionBean.getPercent() * 100) < 10) {
                        mSubmitRateTV.setText(String.valueOf(itemOptionBean.getPercent() * 100).substring(0, 3) + "%");
                    } else {
                        mSubmitRateTV.setText(String.valueOf(itemOptionBean.getPercent() * 100).substring(0, 4) + "%");
                    }
                }
            }
            return convertView;
        }
    }


    /**
     * Used when inflating from XML; runs the same init as the other constructors.
     */
    public TestStatisticsDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TestStatisticsDetails(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
