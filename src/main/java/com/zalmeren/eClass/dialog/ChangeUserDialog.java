/*
 * Builds one account-conflict dialog whose visible parts are chosen once, in init, from the
 * account's state, the clicked type and the two entry values passed to the constructor. The layout
 * holds several alternative groups; init fills the message and makes the matching group visible.
 * setListener then wires each button to dismiss first and report to the caller, and the bind
 * button turns the entry state into a numeric bind type. Callers construct it, call setListener,
 * then showDialog.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.AccountInfo;

public class ChangeUserDialog {

    private Dialog dialog;
    private OnClickListener mListener;
    private ImageView mTopIv;
    /**
     * Type values as held in mType; TYPE_WX_SUCCESS is only acted on when no account is passed.
     */
    public final static int TYPE_TEL = 1;
    public final static int TYPE_WX = 2;
    public final static int TYPE_WX_SUCCESS = 3;
    public final static int TYPE_SURE =4;
    /**
     * Entry values; besides mIntoState, mIntoTye is also compared against INTO_STATE_WX.
     */
    public final static int INTO_STATE_DEFAULT = 1;
    public final static int INTO_STATE_WX = 2;
    /**
     * Values compared with the account's getState result.
     */
    public final static int STATE_NO_REGISTER = 1;//未注册
    public final static int STATE_ONLY_WX = 2;//微信注册
    public final static int STATE_WX_TEL = 3;//微信+账号双注册
    public final static int STATE_ONLY_TEL = 4;//账号注册
    public final static int STATE_CIRCLE_ADMINISTRATOR = 5;//学习圈子管理员
    public final static int STATE_ORGANIZATION_ADMINISTRATOR = 6;//被设置了超级管理员的账号

    private TextView mUnBindSuccessTv;
    private LinearLayout mBindTelLl;
    private RelativeLayout mBindWxRl;
    private TextView mChangeToTv;
    private TextView mBindToTv;
    private TextView mBindToPhoneTv;//用手机号绑定
    private TextView mContentTv;
    private TextView mSureBindTv;
    private TextView mKonwUnbindTv;
    private TextView mSureWxTv;
    private TextView mCancelWxTv;
    private TextView mCircleChangeToTv;

    private int mType;//1.表示点击了手机号  2.表示点击了微信号  3.表示解绑微信成功 4.表示绑定账号成功
    private int mIntoTye;//1.表示从登陆界面进入  2.表示从微信绑定手机范畴进入
    private int mIntoState;//1.表示从未注册进入  2.表示从微信注册进入
    private AccountInfo mAccountInfo;
    private Activity mActivity;

    /**
     * A null accountInfo only shows something when type is TYPE_WX_SUCCESS; any other type with
     * null leaves the message and groups as the layout has them.
     */
    public ChangeUserDialog(Activity activity,AccountInfo accountInfo,int type,int intoType,int intoState){
        this.mActivity = activity;
        this.mAccountInfo = accountInfo;
        this.mType = type;
        this.mIntoTye = intoType;
        this.mIntoState = intoState;
        init();
    }

    private void init(){
        dialog = new Dialog(mActivity,R.style.MyDialog);
        dialog.setContentView(R.layout.change_user_dialog);
        dialog.setCanceledOnTouchOutside(false);

        mTopIv = (ImageView) dialog.findViewById(R.id.iv_top);
        mUnBindSuccessTv = (TextView) dialog.findViewById(R.id.tv_unbind_wx_success);
        mContentTv = (TextView) dialog.findViewById(R.id.tv_content);
        mBindTelLl = (LinearLayout) dialog.findViewById(R.id.ll_bing_phone);
        mBindToPhoneTv = (TextView) dialog.findViewById(R.id.tv_bind_to_phone);
        mChangeToTv = (TextView) dialog.findViewById(R.id.tv_change_to);
        mBindToTv = (TextView) dialog.findViewById(R.id.tv_bind_to);
        mSureBindTv = (TextView) dialog.findViewById(R.id.tv_sure_bind);
        mBindWxRl = (RelativeLayout) dialog.findViewById(R.id.rl_bing_wx);
        mCancelWxTv = (TextView) dialog.findViewById(R.id.tv_cancle_wx);
        mSureWxTv = (TextView) dialog.findViewById(R.id.tv_sure_wx);
        mCircleChangeToTv = (TextView) dialog.findViewById(R.id.tv_circle_change_to);
        mKonwUnbindTv = (TextView) dialog.findViewById(R.id.tv_unbind_konw);

        // The branches are tested in order and the first match wins. So an account in
        // STATE_ONLY_TEL always takes the phone branch whatever the type. TYPE_SURE is only
        // reached for states no earlier branch takes, such as STATE_NO_REGISTER.
        if(mAccountInfo!=null){
            if((mType == TYPE_TEL&&mAccountInfo.getState()==STATE_WX_TEL)||mAccountInfo.getState()==STATE_ONLY_TEL){
                // A phone-only account reached with the INTO_STATE_WX entry state gets a plain
                // green notice and the change-tel label instead of the nickname message.
                if(this.mIntoState == INTO_STATE_WX&&mAccountInfo.getState()==STATE_ONLY_TEL){
                    mContentTv.setText(mActivity.getString(R.string.account_only));
                    mContentTv.setTextColor(mActivity.getResources().getColor(R.color.green_color_2b));
                    mChangeToTv.setText(mActivity.getString(R.string.change_tel));
                }else{
                    // The nickname is wrapped in a green font tag. After formatting, every comma
                    // in the whole string, the nickname's included, becomes a line break before
                    // Html.fromHtml parses it.
                    String str = String.format(mActivity.getString(R.string.phone_be_occupued_by_user),"<font color='#2BB38A'>"+mAccountInfo.getNickname()+"</font>").replaceAll(",","<br>");
                    Spanned sp = Html.fromHtml(str);
                    mContentTv.setText(sp);
                    mChangeToTv.setText(mActivity.getString(R.string.switch_to)+mAccountInfo.getNickname());
                }
                mBindTelLl.setVisibility(View.VISIBLE);
                // Here the entry type, not the entry state, is compared against INTO_STATE_WX;
                // both the bind label and the extra phone option depend on it.
                if(mIntoTye == INTO_STATE_WX){
                    if(mIntoState==INTO_STATE_WX){
                        mBindToTv.setText(mActivity.getString(R.string.often_weixin));
                        mBindToPhoneTv.setText(mActivity.getString(R.string.often_phone));
                    }else{
                        mBindToTv.setText(mActivity.getString(R.string.bind_to_wx));
                    }
                    mBindToPhoneTv.setVisibility(View.VISIBLE);
                }
                // This runs after the block above and overrides it. For example, state 4, entry
                // type 2 and entry state 1 first get the bind-to-wx label with the phone option
                // shown, then end with the bind-to-phone label and the phone option hidden.
                if(mAccountInfo.getState() == STATE_ONLY_TEL&&mIntoState==INTO_STATE_DEFAULT){
                    mBindToTv.setText(mActivity.getString(R.string.bind_to_phone));
                    mBindToPhoneTv.setVisibility(View.GONE);
                }
            }else if(mType == TYPE_WX&&mAccountInfo.getState()==STATE_WX_TEL){
                String str = String.format(mActivity.getString(R.string.weixin_sure_to_bing_current_user),"<font color='#2BB38A'>"+mAccountInfo.getNickname()+"</font>");
                Spanned sp = Html.fromHtml(str);
                mContentTv.setText(sp);
                mBindWxRl.setVisibility(View.VISIBLE);
            }else if(mType == TYPE_WX&&mAccountInfo.getState()==STATE_ONLY_WX){
                String str = String.format(mActivity.getString(R.string.wx_sure_to_bind_logout),"<font color='#2BB38A'>"+mAccountInfo.getNickname()+"</font>");
                Spanned sp = Html.fromHtml(str);
                mContentTv.setText(sp);
                mBindWxRl.setVisibility(View.VISIBLE);
            }else if(mAccountInfo.getState() == STATE_CIRCLE_ADMINISTRATOR){
                if(mIntoTye==INTO_STATE_WX&&mAccountInfo.isOnlyTel()){
                    String str = String.format(mActivity.getString(R.string.phone_be_occupued_by_user),"<font color='#2BB38A'>"+mAccountInfo.getNickname()+"</font>").replaceAll(",","<br>");
                    Spanned sp = Html.fromHtml(str);
                    mContentTv.setText(sp);
                    mChangeToTv.setText(mActivity.getString(R.string.switch_to)+mAccountInfo.getNickname());
                    mBindTelLl.setVisibility(View.VISIBLE);
                    // An entry state other than INTO_STATE_DEFAULT or INTO_STATE_WX leaves the
                    // bind label as the layout defines it.
                    if(mIntoState==INTO_STATE_DEFAULT){
                        mBindToTv.setText(mActivity.getString(R.string.bind_to_phone));
                    }else if(mIntoState==INTO_STATE_WX){
                        mBindToTv.setVisibility(View.GONE);
                        mBindToPhoneTv.setVisibility(View.VISIBLE);
                    }
                }else{
                    String str = String.format(mActivity.getString(R.string.phone_be_occupied_by_circle_super_administrator),"<font color='#2BB38A'>"+mAccountInfo.getUsername()+"</font>");
                    Spanned sp = Html.fromHtml(str);
                    mContentTv.setText(sp);
                    mCircleChangeToTv.setText(mActivity.getString(R.string.switch_to)+mAccountInfo.getUsername());
                    mCircleChangeToTv.setVisibility(View.VISIBLE);
                }
            }else if(mAccountInfo.getState() == STATE_ORGANIZATION_ADMINISTRATOR){
                if(mIntoTye==INTO_STATE_WX&&mAccountInfo.isOnlyTel()){
                    String str = String.format(mActivity.getString(R.string.phone_be_occupued_by_user),"<font color='#2BB38A'>"+mAccountInfo.getNickname()+"</font>").replaceAll(",","<br>");
                    Spanned sp = Html.fromHtml(str);
                    mContentTv.setText(sp);
                    mChangeToTv.setText(mActivity.getString(R.string.switch_to)+mAccountInfo.getNickname());
                    mBindTelLl.setVisibility(View.VISIBLE);
                    if(mIntoState==INTO_STATE_DEFAULT){
                        mBindToTv.setText(mActivity.getString(R.string.bind_to_phone));
                    }else if(mIntoState==INTO_STATE_WX){
                        mBindToTv.setVisibility(View.GONE);
                        mBindToPhoneTv.setVisibility(View.VISIBLE);
                    }
                }else{
                    String str = String.format(mActivity.getString(R.string.phone_be_occupied_by_organization_super_administrator),"<font color='#2BB38A'>"+mAccountInfo.getUsername()+"</font>");
                    Spanned sp = Html.fromHtml(str);
                    mContentTv.setText(sp);
                    mCircleChangeToTv.setText(mActivity.getString(R.string.switch_to)+mAccountInfo.getUsername());
                    mCircleChangeToTv.setVisibility(View.VISIBLE);
                }
            }else if(mType==TYPE_SURE){
                String str = String.format(mActivity.getString(R.string.after_bind_warn),"<font color='#2BB38A'>"+mAccountInfo.getNickname()+"</font>");
                Spanned sp = Html.fromHtml(str);
                mContentTv.setText(sp);
                mSureBindTv.setVisibility(View.VISIBLE);
            }
        }else if(mAccountInfo==null&&mType == TYPE_WX_SUCCESS){
            mTopIv.setBackgroundResource(R.drawable.bindwx);
            mUnBindSuccessTv.setVisibility(View.VISIBLE);
            mContentTv.setText(mActivity.getString(R.string.could_use_tel_login));
            mKonwUnbindTv.setVisibility(View.VISIBLE);
            dialog.setCanceledOnTouchOutside(true);
            mKonwUnbindTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dimiss();
                }
            });
        }
    }

    public void dimiss(){
        dialog.dismiss();
    }

    /**
     * Each handler dismisses before calling the listener, so callbacks run with the dialog already
     * closed. Without setListener these views do nothing when tapped, and the cancel view only
     * dismisses.
     */
    public ChangeUserDialog setListener(OnClickListener listener){
        this.mListener = listener;
        mChangeToTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimiss();
                mListener.onChangeToClick();
            }
        });
        mBindToTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimiss();
                // Circle administrators always report bind type 3. Otherwise, entry state
                // INTO_STATE_DEFAULT gives 3 and any other entry state gives 1, while the separate
                // phone view reports 2. Organization administrators fall through to the
                // entry-state rule.
                if(mAccountInfo.getState()==STATE_CIRCLE_ADMINISTRATOR){
                    mListener.onBindToClick(3);
                    return;
                }
                if(mIntoState==INTO_STATE_DEFAULT){
                    mListener.onBindToClick(3);
                }else{
                    mListener.onBindToClick(1);
                }
            }
        });
        mBindToPhoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimiss();
                mListener.onBindToClick(2);
            }
        });
        mSureBindTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimiss();
                mListener.onSureBindClick();
            }
        });
        mCancelWxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimiss();
            }
        });
        mSureWxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimiss();
                mListener.onSureWxClick();
            }
        });
        mCircleChangeToTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimiss();
                mListener.onCircleChangeToClick();
            }
        });
        return this;
    }

    public void showDialog(){
        dialog.show();
    }

    public interface OnClickListener{
        void onChangeToClick();
        void onBindToClick(int bindType);
        void onSureBindClick();
        void onCircleChangeToClick();
        void onSureWxClick();
    }
}
