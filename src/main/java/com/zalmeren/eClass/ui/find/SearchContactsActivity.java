/*
 * Shows the add-contact menu. Tapping the search entry opens SearchContactsStep2Activity. The
 * phone-contacts and nearby entries only show a long toast with the same message, and the back
 * arrow closes the screen.
 */
package com.zalmeren.eClass.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;

public class SearchContactsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contacts);

        initView();

    }

    private void initView() {

        TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
        title.setText("添加联系人");

        findViewById(R.id.add_from_phoneContacts).setOnClickListener(this);
        findViewById(R.id.add_from_nearby).setOnClickListener(this);
        findViewById(R.id.tv_search_contacts).setOnClickListener(this);

        ImageView mBackBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click is handled by one switch keyed on the view id; ids without a case reach
        // default and do nothing.
        switch (v.getId()) {
            case R.id.tv_search_contacts:
                // No extras are passed, so the next screen starts with an empty search.
                Intent intent = new Intent(mContext, SearchContactsStep2Activity.class);
                startActivity(intent);

                break;
            // Both of these entries use one message resource, so changing that text changes both
            // toasts.
            case R.id.add_from_phoneContacts:
                ToastUtil.showLongPeriodToast(this, R.string.add_contact_msg);
                break;

            case R.id.add_from_nearby:
                ToastUtil.showLongPeriodToast(this, R.string.add_contact_msg);
                break;

            case R.id.btn_actionbar_left:
                finish();
                break;

            default:
                break;
        }
    }


}
