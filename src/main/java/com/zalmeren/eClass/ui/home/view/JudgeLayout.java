/*
 * Renders a true/false question as a view. The question title and the two option texts load as
 * HTML into web views, and two clickable halves mark which side is picked. A stored answer sets
 * the initial highlight. Each tap swaps the two status images and reports the choice to a
 * JudgeListener along with the question's position. The answer value is "1" for the left side and
 * "0" for the right, both when it is read from the item and when it is sent.
 */
package com.zalmeren.eClass.ui.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.message.WorkContent;

public class JudgeLayout extends LinearLayout {
    private Context mContext;
    private WorkContent.ItemsBean bean;
    private ImageView judgeImgLeft, judgeImgRight;
    private LinearLayout judgeLeft, judgeRight;
    private WebView mTitleWv, mLeftChoiceWv, mRightChoiceWv;
    private JudgeListener mJudgeListener;

    /**
     * Index of this question in its list. It is passed back unchanged with every reported answer,
     * so the receiver knows which item changed.
     */
    private int position;
    /**
     * Receives the chosen value each time a side is tapped: "1" for the left side or "0" for the
     * right.
     */
    public interface JudgeListener {
        void sendJudgeContent(int position, String answer);
    }

    public JudgeLayout(Context context, WorkContent.ItemsBean bean, int position) {
        super(context);
        this.bean = bean;
        this.position = position;
        init(context);
    }

    /**
     * Shared by all constructors. With the attribute-set constructors, bean stays null, so only
     * the inflated layout and the click handlers are set up and no content loads.
     */
    private void init( Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.homework_judge, this);
        mTitleWv = (WebView) findViewById(R.id.wv_homework_title);
        if (bean != null) {
            // A null base URL loads the title HTML as inline data, with no origin for relative
            // links.
            mTitleWv.loadDataWithBaseURL(null,bean.getItemTitle(), "text/html", "utf-8", null);
        }

        judgeLeft = (LinearLayout) findViewById(R.id.judge_selected_left);
        judgeRight = (LinearLayout) findViewById(R.id.judge_selected_right);

        judgeImgLeft = (ImageView) findViewById(R.id.judge_status_left);
        judgeImgRight = (ImageView) findViewById(R.id.judge_status_right);

        mLeftChoiceWv = (WebView) findViewById(R.id.judge_content_left);
        mRightChoiceWv = (WebView) findViewById(R.id.judge_content_right);

        // Option 0 feeds the left side and option 1 feeds the right.
        if (bean != null && bean.getOptions() != null && bean.getOptions().size() > 0) {
            mLeftChoiceWv.loadDataWithBaseURL(null, bean.getOptions().get(0).getContent(), "text/html", "utf-8", null);
            mRightChoiceWv.loadDataWithBaseURL(null, bean.getOptions().get(1).getContent(), "text/html", "utf-8", null);
        }
        // A null or empty answer leaves both images as the layout defines them. An answer of "0"
        // marks the right side as chosen, and any other value marks the left.
        if (bean != null && bean.getAnswer() != null && !bean.getAnswer().equals("")) {
            if (bean.getAnswer().equals("0")) {
                judgeImgLeft.setBackgroundResource(R.drawable.test_not_selected);
                judgeImgRight.setBackgroundResource(R.drawable.test_doing);
            } else {
                judgeImgLeft.setBackgroundResource(R.drawable.test_doing);
                judgeImgRight.setBackgroundResource(R.drawable.test_not_selected);
            }
        }

        // The handlers are attached even when no listener is set. The images still switch on a
        // tap, and the report is skipped while mJudgeListener is null.
        this.judgeLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                judgeImgLeft.setBackgroundResource(R.drawable.test_doing);
                judgeImgRight.setBackgroundResource(R.drawable.test_not_selected);
                if (mJudgeListener != null) {
                    mJudgeListener.sendJudgeContent(position,"1");
                }
            }
        });

        judgeRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                judgeImgLeft.setBackgroundResource(R.drawable.test_not_selected);
                judgeImgRight.setBackgroundResource(R.drawable.test_doing);
                if (mJudgeListener != null) {
                    mJudgeListener.sendJudgeContent(position,"0");
                }
            }
        });


    }

    /**
     * Can be set after construction, because the click handlers read the field at click time.
     */
    public void setJudgeListener(JudgeListener judgeListener) {
        this.mJudgeListener = judgeListener;
    }

    public JudgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JudgeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
