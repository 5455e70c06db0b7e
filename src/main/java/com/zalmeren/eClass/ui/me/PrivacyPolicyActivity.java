/*
 * Shows the privacy policy web page in a WebView under a back button and a fixed title, reusing
 * the help-question layout.
 */
package com.zalmeren.eClass.ui.me;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;

public class PrivacyPolicyActivity extends BaseActivity {
	private WebView mCodeWV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_question);
		initView();
	}
	
	private void initView() {
		findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTv = (TextView) findViewById(R.id.tv_actionbar_title);
		titleTv.setText("隐私政策");
		mCodeWV = (WebView) findViewById(R.id.wv_questions);
		mCodeWV.loadUrl("http://www.lecture-app.example/project/conceal/index.html");
		WebSettings settings = mCodeWV.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        // JavaScript is enabled so scripts on the page can run. The no-cache mode makes the page
        // load from the network rather than from the cache.
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
	}
	
}
