/*
 * Searches users by telephone number. Pressing enter in the search field hides the keyboard and
 * posts a query through a main-thread Handler; the query goes to the server, and the reply refills
 * the shared mUsers list shown by UserAdapter. Tapping a row, or getting exactly one match, opens
 * BasicInfoActivity for that user. A one-shot timer raises the keyboard shortly after the views
 * are set up.
 */
package com.zalmeren.eClass.ui.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.UserAdapter;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.cardcast.BasicInfoActivity;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.ClearEditText;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchContactsStep2Activity extends BaseActivity implements View.OnClickListener, View.OnKeyListener {

    private UserAdapter mAdapter;

    /**
     * The adapter is backed by this same list instance, so the list is cleared and refilled in
     * place, and notifyDataSetChanged must follow each change.
     */
    private List<User> mUsers;

    private PullToRefreshListView mPullToRefreshListView;

    private TextView mSearchCancel;

    private EditText mSearchConditionEt;

    private InputMethodManager mInputManager;// 软键盘管理类

    private Handler mSearchHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_search_step2);

        // 初始化用户列表
        mUsers = new ArrayList<User>();
        mAdapter = new UserAdapter(mUsers, this);

        initView();
    }

    private void initView() {

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // getRefreshableView returns the inner ListView, which holds the adapter and the item
        // listener.
        mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
        mPullToRefreshListView.setShowIndicator(false);
        mPullToRefreshListView.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The row's id, not its list position, is used as the index into mUsers,
                        // so the adapter's getItemId decides which user is opened.
                        showUserBasicInfo((int) id);
                    }
                });
        mSearchConditionEt = (ClearEditText) findViewById(R.id.et_search_condition);
        mSearchConditionEt.setOnKeyListener(this);
        mSearchCancel = (TextView) findViewById(R.id.search_cancel);
        mSearchCancel.setOnClickListener(this);

        // 定时弹出键盘
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mInputManager = (InputMethodManager) mSearchConditionEt
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputManager.showSoftInput(mSearchConditionEt, 0);
                timer.cancel();
            }
        }, 200);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.search_cancel:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the key-down half of enter starts a search, so one press sends one query; the
        // matching key-up is not consumed and passes on.
        if (keyCode == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only if the input method reports itself active; the search
            // starts either way.
            if (imm.isActive())
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            // The trimmed text becomes the telephone parameter; an empty string is still sent.
            String strCondition = mSearchConditionEt.getText().toString().trim();
            startContactsSearchTask(strCondition);
            handled = true;
        }
        return handled;
    }

    private void startContactsSearchTask(final String strCondition) {
        // The Handler is created on the first search. Because onKey runs on the main thread, the
        // Handler posts to the main looper, so the search is deferred rather than moved off the UI
        // thread.
        if (mSearchHandler == null) {
            mSearchHandler = new Handler();
        }

        Runnable taskRunnable = new Runnable() {
            @Override
            public void run() {
                doContactsSearch(strCondition);
            }
        };

        mSearchHandler.post(taskRunnable);
    }

    /**
     * @Title: doContactsSearch
     * @Description: 执行联系人查询任务
     */
    private void doContactsSearch(String searchCondition) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // The search text goes to USER_QUERY as the telephone field, together with the access
        // token.
        params.put("telephone", searchCondition);

        StringJsonArrayRequest<User> request = new StringJsonArrayRequest<User>(
                mConfig.USER_QUERY,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the previous results stay in the list.
                        ToastUtil.showErrorNet(mContext);
                        mPullToRefreshListView.onRefreshComplete();
                    }
                },
                new StringJsonArrayRequest.Listener<User>() {

                    @Override
                    public void onResponse(ArrayResult<User> result) {
                        boolean success = Result.defaultParser(mContext, result, true);

                        if (success) {
                            // A successful reply always replaces the previous results. An empty
                            // reply leaves the list empty and shows a centred not-found toast.
                            mUsers.clear();
                            List<User> datas = result.getData();
                            if (datas != null && datas.size() > 0) {
                                mUsers.addAll(datas);
                            } else {
                                Toast toast = Toast.makeText(mContext, getString(R.string.search_user_not_exist), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                        // The pull-to-refresh indicator is completed on both paths, including when
                        // the reply did not count as success.
                        mPullToRefreshListView.onRefreshComplete();
                        // A lone result from a successful reply opens its detail screen directly.
                        if (success && mUsers.size() == 1) {
                            showUserBasicInfo(0);
                        }
                    }
                },
                User.class, params);

        addDefaultRequest(request);
    }

    /**
     * @param position
     * @Title: showUserBasicInfo
     * @Description: 显示用户详细信息界面
     */
    private void showUserBasicInfo(int position) {
        // position indexes mUsers directly; the automatic path passes 0, the only result.
        Intent intent = new Intent(mContext, BasicInfoActivity.class);
        intent.putExtra("userId", mUsers.get(position).getUserId());
        startActivity(intent);
    }

}
