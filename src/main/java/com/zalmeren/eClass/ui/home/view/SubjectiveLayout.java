/*
 * Renders one free-text homework item: the HTML title goes into a WebView and the answer is typed
 * into an EditText. A saved answer, if present, is prefilled. Every later edit is pushed to the
 * listener together with the item's position, so the caller can keep the current text for that
 * item.
 */
package com.zalmeren.eClass.ui.home.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.message.WorkContent;

public class SubjectiveLayout extends LinearLayout {
    private Context mContext;

    private WebView mTitleWv;
    private EditText mContentEt;


    private SubjectiveListener mSubjectiveListener;

    private WorkContent.ItemsBean bean;
    private int position;

    public SubjectiveLayout(Context context, WorkContent.ItemsBean bean, int position) {
        super(context);
        this.bean = bean;
        this.position = position;
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.homework_subjective, this);
        mTitleWv = findViewById(R.id.wv_homework_title);
        mContentEt = findViewById(R.id.submit_content);
        // bean stays null when built through the AttributeSet constructors, so both bean uses are
        // guarded.
        if (bean != null) {
            mTitleWv.loadDataWithBaseURL(null, bean.getItemTitle(), "text/html", "utf-8", null);
        }
        if (bean != null && !TextUtils.isEmpty(bean.getAnswer())) {
            // The prefill happens before the TextWatcher is added, so it is not reported back to
            // the listener.
            mContentEt.setText(bean.getAnswer());
        }
        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is reported too, so clearing the box clears the answer.
                if (mSubjectiveListener != null) {
                    // Sends the full current text, untrimmed, after each change rather than only
                    // the changed part.
                    mSubjectiveListener.sendSubjectiveContent(position, s.toString());
                }
            }
        });
    }


    /**
     * The watcher reads this field at call time, so a listener set after construction still
     * receives every later edit.
     */
    public void setSubjectiveListener(SubjectiveListener subjectiveListener) {
        mSubjectiveListener = subjectiveListener;
    }

    public interface SubjectiveListener {
        void sendSubjectiveContent(int position, String content);
    }


    public SubjectiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SubjectiveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
