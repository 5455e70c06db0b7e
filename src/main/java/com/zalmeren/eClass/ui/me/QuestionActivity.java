/*
 * Shows the help page of frequently asked questions: the activity titles the action bar, makes the
 * left button close the screen, and loads a page in a WebView whose address joins the configured
 * share URL, a fixed path and the inherited access token.
 */
package com.zalmeren.eClass.ui.me;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;

public class QuestionActivity extends BaseActivity {
    private WebView mQuestionsWv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_question);
        // initView must run after setContentView, because findViewById only finds views in the
        // layout already set.
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.Frequently_Asked_Questions);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // finish ends this activity, so the user returns to the screen beneath it.
                finish();
            }
        });
        mQuestionsWv = (WebView) findViewById(R.id.wv_questions);
        WebSettings settings = mQuestionsWv.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        // The path is joined straight onto shareUrl, so shareUrl needs a trailing separator for
        // the address to form correctly.
        mQuestionsWv.loadUrl(MyApplication.getInstance().getConfig().shareUrl + "medu/questionHelp?access_token=" + mAccessToken);
    }
}
