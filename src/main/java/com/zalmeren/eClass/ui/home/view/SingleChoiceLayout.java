/*
 * Renders one single-choice homework item: the HTML title goes into a WebView and the options are
 * laid out two per row in a table as ChooseLayout cells. A saved answer preselects the matching
 * option. Tapping an option deselects the previous one, selects the tapped one, and reports the
 * item's position plus the option's letter to the listener. mCurrentCl holds the single selected
 * cell shared by all click handlers.
 */
package com.zalmeren.eClass.ui.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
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

public class SingleChoiceLayout extends LinearLayout {

    private Context mContext;


    private WebView mTitleWv;
    private TableLayout mTable;
    private TableRow tableRow;
    /**
     * One LayoutParams instance is shared by every option cell.
     */
    private TableRow.LayoutParams params = new TableRow.LayoutParams(1, TableRow.LayoutParams.WRAP_CONTENT);
    /**
     * At most one option is selected at a time; null until an answer is restored or an option is
     * tapped, so the first tap has nothing to clear.
     */
    private ChooseLayout mCurrentCl = null;

    private SingleChoiceListener mSingleChoiceListener;


    private WorkContent.ItemsBean bean;
    private int position;

    public SingleChoiceLayout(Context context, WorkContent.ItemsBean bean, int position) {
        super(context);
        this.bean = bean;
        this.position = position;
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.homework_single_choice, this);
        mTitleWv = findViewById(R.id.wv_homework_title);
        mTable = findViewById(R.id.tl_single_choose);

        mTitleWv.loadDataWithBaseURL(null, bean.getItemTitle(), "text/html", "utf-8", null);

        if (bean.getOptions() != null && bean.getOptions().size() > 0) {
            for (int i = 0; i < bean.getOptions().size(); i++) {
                // Even indexes start a new row, so options 0 and 1 share a row, 2 and 3 the next,
                // and so on.
                if (i % 2 == 0) {
                    tableRow = new TableRow(mContext);
                }
                final ChooseLayout textView = new ChooseLayout(mContext);
                textView.setChooseState(false);

                textView.setContent(bean.getOptions().get(i).getContent());

                textView.setLayoutParams(params);
                // The tag stores the option index, read back on click to build the answer letter.
                textView.setTag(i);
                // The saved answer is passed through StringUtils.letterToNum and compared with the
                // option index; the matching cell is marked and remembered as current.
                if (!TextUtils.isEmpty(bean.getAnswer())) {
                    if (StringUtils.letterToNum(bean.getAnswer()) == i) {
                        mCurrentCl = textView;
                        textView.setChooseState(true);
                    } else {
                        textView.setChooseState(false);
                    }
                }
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCurrentCl != null) {
                            mCurrentCl.setChooseState(false);
                        }
                        textView.setChooseState(true);
                        mCurrentCl = textView;
                        if (mSingleChoiceListener != null && mCurrentCl != null) {
                            // Adding 65, the code of 'A', turns the index into a letter: index 0
                            // gives "A", index 2 gives "C".
                            mSingleChoiceListener.sendSingleChoiceContent(position, String.valueOf((char) ((int) mCurrentCl.getTag() + 65)));
                        }
                    }
                });
                tableRow.addView(textView);

                // A row is attached after its second cell (odd index) or after the last option, so
                // with 5 options the fifth sits alone in a third row.
                if ((tableRow != null && i % 2 == 1) || (i == bean.getOptions().size() - 1)) {
                    mTable.addView(tableRow);
                }
            }

        }
    }

    public void setSingleChoiceListener(SingleChoiceListener singleChoiceListener) {
        mSingleChoiceListener = singleChoiceListener;
    }

    public interface SingleChoiceListener {
        void sendSingleChoiceContent(int position, String content);
    }


    public SingleChoiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SingleChoiceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
