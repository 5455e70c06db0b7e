/*
 * One choice row for a question: an icon whose background marks it as chosen or not, beside a
 * WebView that renders the choice text as HTML. Callers set the state and the content separately,
 * and neither call affects the other.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalmeren.eClass.R;

public class ChooseLayout extends LinearLayout {
	private ImageView mChangeIv;
	private WebView mContentTv;
	private LinearLayout mSelectLl;

	private Context mContext;

	public ChooseLayout(Context context) {
		super(context);
		init(context);
	}

	public ChooseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChooseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}


	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.subject_choose_layout,
				this);
		mSelectLl = (LinearLayout) findViewById(R.id.ll_selected);
		mChangeIv = (ImageView) findViewById(R.id.iv_selected_change);
		mContentTv = (WebView) findViewById(R.id.tv_selected_content);

	}

	/**
	 * Swaps only the icon background and leaves the content untouched.
	 */
	public void setChooseState(boolean isChosed) {
		if (isChosed) {
			mChangeIv.setBackgroundResource(R.drawable.test_doing);
		} else {
			mChangeIv.setBackgroundResource(R.drawable.test_not_selected);
		}
	}

	public void setContent(String content) {
		// The string is loaded as HTML markup with no base URL and no history URL, so tags in it
		// are rendered rather than shown as text.
		mContentTv.loadDataWithBaseURL(null, content,"text/html",  "utf-8", null);
	}
}
