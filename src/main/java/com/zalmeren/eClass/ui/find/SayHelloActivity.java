/*
 * Sends a follow request to one user. Depending on the server's reply, it then sends either a
 * request-to-follow message plus a greeting, or an acceptance that completes the friendship. The
 * target user is rebuilt from intent extras. The activity binds to CoreService when created so its
 * XMPP connection can deliver the messages, and unbinds on destroy if the bind succeeded. Pressing
 * send calls doAddAttention, whose response callback sends XMPP messages, records the request
 * state in NewFriendDao, runs FriendHelper follow-up steps and finishes the screen; doSayHello is
 * called only from that callback.
 */
package com.zalmeren.eClass.ui.find;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.AddAttentionResult;
import com.zalmeren.eClass.bean.Company;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.bean.message.NewFriendMessage;
import com.zalmeren.eClass.broadcast.CardcastUiUpdateUtil;
import com.zalmeren.eClass.db.dao.NewFriendDao;
import com.zalmeren.eClass.helper.FriendHelper;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ProgressDialogUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;
import com.zalmeren.eClass.xmpp.CoreService;

import java.util.HashMap;

public class SayHelloActivity extends BaseActivity implements View.OnClickListener {

    private User mUser;

    private ImageView mBackBtn;

    private TextView mTitleTv;

    private Button mSayHelloBtn;

    private EditText mSayHelloContentEt;

    private ProgressDialog mProgressDialog;

    /**
     * Set by the service connection once binding completes and cleared on disconnect; every XMPP
     * send in this class goes through it.
     */
    private CoreService mXmppService;

    /**
     * Records whether bindService succeeded, so onDestroy unbinds only a connection that was
     * actually made.
     */
    private boolean mBind;

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mXmppService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to CoreServiceBinder to get the service object itself.
            mXmppService = ((CoreService.CoreServiceBinder) service).getService();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_say_hello);

        // Only the id, nick name and company id are filled in; the company id defaults to 0 when
        // the extra is missing. The nick name is later appended to the default greeting.
        mUser = new User();
        mUser.setUserId(getIntent().getStringExtra("userId"));
        mUser.setNickName(getIntent().getStringExtra("nickName"));
        Company company = new Company();
        company.setId(getIntent().getIntExtra("companyId", 0));
        mUser.setCompany(company);

        mProgressDialog = ProgressDialogUtil.init(this, null, getString(R.string.please_wait));

        initView();

        // Binding is asynchronous: mXmppService remains null until onServiceConnected runs.
        // BIND_AUTO_CREATE starts the service if it is not already running.
        mBind = bindService(CoreService.getIntent(), mServiceConnection, BIND_AUTO_CREATE);
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.say_hello_title);

        mBackBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);

        mSayHelloBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mSayHelloBtn.setText(R.string.send);
        mSayHelloBtn.setVisibility(View.VISIBLE);
        mSayHelloBtn.setOnClickListener(this);

        mSayHelloContentEt = (EditText) findViewById(R.id.say_hello_content_et);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_actionbar_left:
                finish();
                break;

            case R.id.btn_actionbar_right:
                doAddAttention();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBind) {
            unbindService(mServiceConnection);
        }
    }

    /**
     * @Title: doSayHello
     * @Description: 打招呼：发送打招呼内容，并将打招呼该同学请求保存到本地数据库
     */
    private void doSayHello() {
        // Emptiness is tested after trimming, so blank or whitespace-only input is replaced by the
        // default greeting string followed by the target's nick name.
        String sayhelloContent = mSayHelloContentEt.getText().toString().trim();
        if (TextUtils.isEmpty(sayhelloContent)) {
            sayhelloContent = getString(R.string.say_hello_default);
            sayhelloContent += mUser.getNickName();
        }
        // 500：打招呼消息
        NewFriendMessage message = NewFriendMessage.createWillSendMessage(
                mLoginUser, 500, sayhelloContent, mUser);

        // 保存新的加友请求到数据库
        NewFriendDao.getInstance().createOrUpdateNewFriend(message);

        // 发送XMPP加友请求
        mXmppService.sendNewFriendMessage(mUser.getUserId(), message);

        // The toast follows the send call directly; nothing here waits for delivery.
        ToastUtil.showToast(this, R.string.send_success);
    }

    /**
     * @Title: doAddAttention
     * @Description: 添加关注
     */
    private void doAddAttention() {
        // The progress dialog shown here is dismissed by both the error callback and the response
        // callback.
        if (mUser != null) {
            ProgressDialogUtil.show(mProgressDialog);

            // The server needs only the access token and the target's id. The data in the reply
            // carries a type field that selects the branch below.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", mAccessToken);
            params.put("toUserId", mUser.getUserId());

            StringJsonObjectRequest<AddAttentionResult> request = new StringJsonObjectRequest<AddAttentionResult>(
                    mConfig.FRIENDS_ATTENTION_ADD,
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ProgressDialogUtil.dismiss(mProgressDialog);
                            ToastUtil.showErrorNet(mContext);
                        }
                    },
                    new StringJsonObjectRequest.Listener<AddAttentionResult>() {

                        @Override
                        public void onResponse(
                                ObjectResult<AddAttentionResult> result) {
                            // After defaultParser, the branch depends on the data type. A type of
                            // 0x01 or 0x03 takes the follow-request path, and 0x02 or 0x04 takes
                            // the acceptance path. Any other type, a failed parse or missing data
                            // sends nothing, but the screen still closes.
                            boolean success = Result.defaultParser(mContext,
                                    result, true);
                            if (success) {
                                if (result.getData() != null) {
                                    // The order in this branch is: send the request message, store
                                    // it with status 1, run the follow extras, then greet. The
                                    // greeting is a second message, sent after the request.
                                    if (result.getData().getType() == 0x01 ||
                                            result.getData().getType() == 0x03) {
                                        // 发送请求关注消息（503）
                                        NewFriendMessage message = NewFriendMessage
                                                .createWillSendMessage(
                                                        mLoginUser,
                                                        503,
                                                        null, mUser);
                                        // 发送XMPP请求
                                        mXmppService.sendNewFriendMessage(
                                                mUser.getUserId(), message);
                                        // 保存本地数据库：设置为等待确认
                                        NewFriendDao.getInstance()
                                                .ascensionNewFriend(message,
                                                        1);

                                        // 做关注后一些额外的操作
                                        FriendHelper.addAttentionExtraOperation(
                                                mLoginUser.getUserId(),
                                                mUser.getUserId());
                                        // 发送打招呼的消息
                                        doSayHello();

                                    } else if (result.getData().getType() == 0x02 ||
                                            result.getData().getType() == 0x04) {
                                        // 对方已经关注我
                                        // 发送同意请求关注消息（508）
                                        NewFriendMessage message = NewFriendMessage
                                                .createWillSendMessage(
                                                        mLoginUser,
                                                        508,
                                                        null, mUser);
                                        // 发送XMPP请求
                                        mXmppService.sendNewFriendMessage(
                                                mUser.getUserId(), message);
                                        // 保存本地数据库：设置为同意关注
                                        NewFriendDao.getInstance()
                                                .ascensionNewFriend(message,
                                                        2);
                                        // 做添加好友后一些额外的操作
                                        FriendHelper.addFriendExtraOperation(
                                                mLoginUser.getUserId(),
                                                mUser.getUserId());

                                        // Only the acceptance path shows the add-friend toast and
                                        // broadcasts a UI refresh. The request path ends with the
                                        // toast from doSayHello.
                                        ToastUtil.showToast(mContext,
                                                R.string.add_friend_succ);
                                        // 需要向前一页更新界面
                                        updateAllCardcastUi();
                                    }

                                }
                            }
                            // Dismissal and finish run for every reply, whether or not it counted
                            // as success; only the error callback shows the network error toast.
                            ProgressDialogUtil.dismiss(mProgressDialog);
                            finish();
                        }

                    }, AddAttentionResult.class, params);

            addDefaultRequest(request);
        }
    }

    /**
     * Broadcasts through CardcastUiUpdateUtil so that screens listening for it can refresh after
     * the friendship is made.
     */
    private void updateAllCardcastUi() {
        CardcastUiUpdateUtil.broadcastUpdateUi(this);
    }
}
