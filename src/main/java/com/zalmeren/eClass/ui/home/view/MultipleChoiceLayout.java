/*
 * Builds a multiple-choice question view. The title loads as HTML, and the options are laid out
 * two per table row, each as a toggleable ChooseLayout. A single Boolean list, indexed by option
 * position, holds the selected state. It is seeded from the comma-separated stored answer and
 * flipped by taps. After every tap the whole list is handed to a MultipleChoiceListener along with
 * the question's position.
 */
package com.zalmeren.eClass.ui.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.message.WorkContent;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.view.ChooseLayout;

import java.util.ArrayList;
import java.util.List;

public class MultipleChoiceLayout extends LinearLayout {

    /**
     * One entry per option, true when that option is chosen. It stays null when no bean was given.
     */
    private List<Boolean> mChoiceList = null;
    private Context mContext;
    private WorkContent.ItemsBean bean;
    private WebView mTitleWv;
    private TableLayout mTable;
    private TableRow tableRow;

    private int position;
    private MultipleChoiceListener mMultipleChoiceListener;

    public interface MultipleChoiceListener {
        void sendMultipleChoiceContent(int position, List<Boolean> bean);
    }


    /**
     * Shared by every option cell: a width of 1 pixel and a wrapped height.
     */
    private android.widget.TableRow.LayoutParams params = new TableRow.LayoutParams(
            1,
            TableRow.LayoutParams.WRAP_CONTENT);

    public MultipleChoiceLayout(Context context, WorkContent.ItemsBean bean, int position) {
        super(context);
        this.bean = bean;
        this.position = position;
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.homework_mutiple_choice, this);
        mTitleWv = (WebView) findViewById(R.id.wv_homework_title);
        mTable = (TableLayout) findViewById(R.id.tl_mutiple_choose);
        // The attribute-set constructors leave bean null, so the view stays an inflated layout
        // with no title and no options.
        if (bean == null) {
            return;
        }

        mTitleWv.loadDataWithBaseURL(null,bean.getItemTitle(), "text/html", "utf-8", null);
        mChoiceList = new ArrayList<>();
        for (int i = 0; bean.getOptions() != null && i < bean.getOptions().size(); i++) {
            mChoiceList.add(false);
        }
        // Each piece of the answer is turned into an option index by StringUtils.letterToNum and
        // marked true. That index has to fall inside the option count set just above, or set
        // throws.
        if (!TextUtils.isEmpty(bean.getAnswer())) {
            String[] str = bean.getAnswer().split(",");
            for (int i = 0; i < str.length; i++) {
                Log.i("aaa", "answer:" + StringUtils.letterToNum(str[i]));
                mChoiceList.set(StringUtils.letterToNum(str[i]), true);
            }
        }

        if (bean.getOptions() != null && bean.getOptions().size() > 0) {

            for (int i = 0; i < bean.getOptions().size(); i++) {

                // two options per table row
                int row = i % 2;
                // Even indexes start a new row and odd indexes close it; the last option also
                // closes its row. With three options, for example, the first row holds options 0
                // and 1, and the second holds option 2 alone.
                if (row == 0) {
                    tableRow = new TableRow(mContext);
                }
                ChooseLayout textView = new ChooseLayout(mContext);
                textView.setChooseState(false);
                textView.setContent(bean.getOptions().get(i).getContent());
                textView.setLayoutParams(params);
                // The tag stores the option index, so the click handler can find the option's slot
                // in mChoiceList.
                textView.setTag(i);
                if (mChoiceList.get(i)) {
                    textView.setChooseState(true);
                } else {
                    textView.setChooseState(false);
                }

                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the slot and the cell's look together, then reports the list
                        // itself rather than a copy. The receiver therefore holds live state that
                        // later taps keep changing.
                        if (mChoiceList.get((int) v.getTag())) {
                            textView.setChooseState(false);
                            mChoiceList.set((int) v.getTag(), false);
                        } else {
                            textView.setChooseState(true);
                            mChoiceList.set((int) v.getTag(), true);
                        }

                        if (mMultipleChoiceListener != null) {
                            mMultipleChoiceListener.sendMultipleChoiceContent(position, mChoiceList);
                        }
                    }
                });
                tableRow.addView(textView);
                if ((tableRow != null && row == 1) || i == bean.getOptions().size() - 1) {
                    mTable.addView(tableRow);
                }
            }
        }
    }

    /**
     * May be set after construction, because taps read the field when they happen.
     */
    public void setMultipleChoiceListener(MultipleChoiceListener multipleChoiceListener) {
        this.mMultipleChoiceListener = multipleChoiceListener;
    }

    public MultipleChoiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultipleChoiceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
