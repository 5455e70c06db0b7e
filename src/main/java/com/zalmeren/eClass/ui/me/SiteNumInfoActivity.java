/*
 * Shows the individual sign-in entries of one record, which SiteInfoActivity passes in the
 * "signIn" extra, and titles the screen with that record's username. onCreate copies the record's
 * sign-in list into mSignInBeans before calling initView, which needs both the record and the list
 * to build the title and the adapter.
 */
package com.zalmeren.eClass.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.SiteAdapter;
import com.zalmeren.eClass.bean.SiteInfo;
import com.zalmeren.eClass.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SiteNumInfoActivity extends BaseActivity {
    private SiteInfo signInfo;
    private SiteAdapter mSiteAdapter;
    private ListView mSiteNumLv;
    private List<SiteInfo.SignInBean> mSignInBeans;

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(signInfo.getUsername()+"的签到详情");
        mSiteNumLv=(ListView)findViewById(R.id.lv_site_num_info);
        mSiteAdapter=new SiteAdapter<SiteInfo.SignInBean>(this,mSignInBeans);
        mSiteNumLv.setAdapter(mSiteAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_num_info);
        signInfo = (SiteInfo) getIntent().getSerializableExtra("signIn");
        mSignInBeans = new ArrayList<>();
        // Copied into a new list, so the adapter holds this activity's own list rather than the
        // record's.
        mSignInBeans.addAll(signInfo.getSignIn());
        initView();
    }
}
