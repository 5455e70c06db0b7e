/*
 * Shows the assessment web page for the logged-in user in a web view that is created in code, not
 * inflated from the layout. initView chooses the TBS web view when MyApplication.shouldUseTbs()
 * allows it, and uses the platform WebView when it does not or when building the TBS one throws.
 * The chosen view is added to the container, configured, and loaded with the user's URL.
 * mUseFallback records the choice, so setupWebView and wvLoadUrl only touch the view that exists,
 * and onDestroy destroys whatever was created.
 */
package com.zalmeren.eClass.ui.me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;

public class ExaminevActivitry extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout mReturnLl;
	private TbsBridgeWebView mTbsWV;
	private android.webkit.WebView mSysWV;
	private ViewGroup mWebViewContainer;
	/**
	 * True means mSysWV is the active view; setupWebView and wvLoadUrl dereference only the field
	 * this flag selects, so it must not change after the views are built.
	 */
	private boolean mUseFallback = false;

	private void initView() {

		mReturnLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
		mReturnLl.setOnClickListener(this);
		TextView tv_actionbar_title = (TextView) findViewById(R.id.tv_actionbar_title);
		tv_actionbar_title.setText(getResources().getString(R.string.examinev));
		mWebViewContainer = (ViewGroup) findViewById(R.id.wv_exam_content);
		// The TBS path is only attempted when the application allows it; otherwise the system view
		// is used directly.
		mUseFallback = !MyApplication.shouldUseTbs();
		if (!mUseFallback) {
			try {
				mTbsWV = new TbsBridgeWebView(this, null);
				mWebViewContainer.addView(mTbsWV, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			} catch (Exception e) {
				Log.e("ExaminevActivitry", "TBS WebView unavailable, falling back to system WebView", e);
				// Setting the flag here makes the next block build the system view, so the screen
				// still gets a web view when TBS fails.
				mUseFallback = true;
			}
		}
		if (mUseFallback) {
			mSysWV = new android.webkit.WebView(this);
			mSysWV.setOverScrollMode(android.view.View.OVER_SCROLL_NEVER);
			mSysWV.setVerticalScrollBarEnabled(false);
			mWebViewContainer.addView(mSysWV, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Must run after a view exists, because it dereferences the field chosen by mUseFallback.
		setupWebView();
		// The user id is appended as a query parameter, so a base of ".../all" and user 42 gives
		// ".../all?userId=42".
		final String value = MyApplication.getInstance().getConfig().ASSESSMENT_ALL+"?userId="+mLoginUser.getUserId();
		wvLoadUrl(value);
		Log.d("ddd","url:"+value);
	}

	/**
	 * Both branches apply the same settings: single-column layout, no cache so every open
	 * refetches the page, JavaScript on, images allowed, and wide viewport with overview mode to
	 * fit the page width.
	 */
	private void setupWebView() {
		if (mUseFallback) {
			android.webkit.WebSettings ws = mSysWV.getSettings();
			ws.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			ws.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
			ws.setSupportZoom(true);
			ws.setJavaScriptEnabled(true);
			ws.setBlockNetworkImage(false);
			ws.setUseWideViewPort(true);
			ws.setLoadWithOverviewMode(true);
		} else {
			com.tencent.smtt.sdk.WebSettings ws = mTbsWV.getSettings();
			ws.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			ws.setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_NO_CACHE);
			ws.setSupportZoom(true);
			ws.setJavaScriptEnabled(true);
			ws.setBlockNetworkImage(false);
			ws.setUseWideViewPort(true);
			ws.setLoadWithOverviewMode(true);
		}
	}

	private void wvLoadUrl(String url) {
		if (mUseFallback) {
			mSysWV.loadUrl(url);
		} else {
			mTbsWV.loadUrl(url);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lv_img_btn_left:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_exam);
		// initView needs the layout set first, since its findViewById lookups resolve against it.
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null checks skip whichever view was never created.
		if (mTbsWV != null) {
			mTbsWV.destroy();
		}
		if (mSysWV != null) {
			mSysWV.destroy();
		}
	}
}
