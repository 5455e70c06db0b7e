/*
 * Renders one answer option as a row. The option HTML, rewritten so that paragraph tags become div
 * tags, loads into a web view. A status image shows whether the option appears in the user's
 * answer, and a divider line is hidden on the last option. For item types other than 3, the
 * content is wrapped in a 14px span with the option id and "、" floated in front; type 3 shows the
 * content alone. myReplaceAll does the tag rewrite, and it also wraps the text in a div when no
 * paragraph tag is found.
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
import com.zalmeren.eClass.util.StringUtils;

public class OptionsLayout extends LinearLayout {
    private Context mContext;
    private int position;
    private WebView mOptionContentWV;
    private ImageView mOptionStatusIV;
    private WorkContent.ItemsBean.OptionsBean bean;

    private String myAnswer;
    private int mOptionCount, mItemType;

    public OptionsLayout(Context context, WorkContent.ItemsBean.OptionsBean bean, int position ,
                         int mOptionCount, int ItemType, String myAnswer) {
        super(context);
        this.bean = bean;
        this.position = position;
        this.mOptionCount = mOptionCount;
        this.mItemType = ItemType;
        this.myAnswer = myAnswer;
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.item_option, this);

        mOptionStatusIV = (ImageView) findViewById(R.id.iv_option_status);
        mOptionContentWV = (WebView) findViewById(R.id.wv_option_content);
        View view = findViewById(R.id.v_option_line);
        // position is this option's index among mOptionCount options. Only the last option drops
        // its divider line, for example index 3 of 4.
        if (position == mOptionCount - 1) {
            view.setVisibility(GONE);
        } else {
            view.setVisibility(VISIBLE);
        }

        String content = myReplaceAll(bean.getContent(), "<p", "<div");
        content = myReplaceAll(content, "/p>", "/div>");
        String s;
        if (mItemType != 3) {
            s = "<span style=\"font-size: 14px;" + StringUtils.getNewLineStyle();
            s += "\"><div style=\"float:left;\"><span>" + bean.getOptionId() + "、</span></div>";
            s += content + "</span>\n";
        } else {
            s = content;
        }


        // Colour 0 is fully transparent, which lets the row background show through the web view.
        mOptionContentWV.setBackgroundColor(0); // 设置背景色
        mOptionContentWV.loadDataWithBaseURL(null, s, "text/html", "utf-8", null);
        // A null answer means nothing is chosen. An empty answer leaves the image unset by this
        // code.
        if (myAnswer == null) {
            mOptionStatusIV.setBackgroundResource(R.drawable.answer_not_selected);
            return;
        }
        if (!myAnswer.isEmpty()) {
            // myAnswer is a comma-separated list of option ids. The first id equal to this
            // option's id marks the option selected and returns. For example, with "A,C" and
            // option C, the first pass sets not-selected and the second sets selected.
            for (int i = 0; i < this.myAnswer.split(",").length; i++) {
                if ((this.myAnswer.split(",")[i]).equals(bean.getOptionId())) {
                    mOptionStatusIV.setBackgroundResource(R.drawable.answer_selected);
                    return;
                }else {
                    mOptionStatusIV.setBackgroundResource(R.drawable.answer_not_selected);
                }
            }
        }
    }

    /**
     * Replaces every occurrence of str1 with str2. split takes a regular expression, so str1 must
     * contain no regex metacharacters. split drops a trailing empty piece, so a match at the very
     * end is restored by the end test below.
     */
    private String myReplaceAll(String str, String str1, String str2) {
        // Worked example: "<p>a</p>" split on "<p" gives "" and ">a</p>", which join into
        // "<div>a</p>". The second call splits that on "/p>", leaving only "<div>a<", and the
        // ends-with test then adds "/div>" to give "<div>a</div>".
        String sub[] = str.split(str1);
        String str_str = "";
        for (int i = 0; i < sub.length; i++) {
            if (i == sub.length - 1) {
                str_str += sub[i];
                if (str.endsWith(str1)) {
                    str_str += str2;
                }
            } else {
                str_str += sub[i] + str2;
            }
        }
        // With no match, the text gets a div of its own: an opening tag for the "<" pattern and a
        // closing tag for the "/" pattern. Plain "abc" therefore becomes "<div>abc</div>" after
        // both calls.
        if(!str.contains(str1)) {
            if(str1.substring(0,1).equals("<")){
                str_str = "<div>" + str_str;
            }else if(str1.substring(0,1).equals("/")){
                str_str = str_str + "</div>";
            }
        }
        return str_str;
    }

    public OptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OptionsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
