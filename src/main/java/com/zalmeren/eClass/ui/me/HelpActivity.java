/*
 * Help and feedback screen: it titles the action bar, registers itself as the click listener for
 * the back button and four rows, and onClick maps each row id to the activity it opens.
 */
package com.zalmeren.eClass.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.account.RegisterProtocolActivity;
import com.zalmeren.eClass.ui.base.BaseActivity;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.help_feedback);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.rl_question).setOnClickListener(this);
        findViewById(R.id.rl_contact).setOnClickListener(this);
        findViewById(R.id.rl_user_agreement).setOnClickListener(this);
        findViewById(R.id.rl_suggestion).setOnClickListener(this);
    }

    /**
     * Back closes this screen; each row starts a new activity on top, so returning from it lands
     * here again. Ids not listed fall through the switch and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;

            case R.id.rl_contact:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;

            case R.id.rl_question:
                startActivity(new Intent(this, QuestionActivity.class));
                break;

            case R.id.rl_suggestion:
                startActivity(new Intent(this, SuggestionActivity.class));
                break;

            case R.id.rl_user_agreement:
                startActivity(new Intent(this, RegisterProtocolActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // initView runs after setContentView because its view lookups need the layout inflated.
        initView();
    }
}
