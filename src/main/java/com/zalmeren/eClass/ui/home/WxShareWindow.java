/*
 * Shows a full-screen share popup and turns whatever content a caller set up into a WeChat webpage
 * message, a Weibo message or a QR-code screen. Callers first run one or more setters, which fill
 * per-kind title, description, logo and URL fields plus one shared Weibo text. They also call
 * setShareType, which decides whether the thumbnail comes from a bundled drawable or is fetched
 * from the logo URL. On a click, the first non-empty URL in a fixed priority list is chosen.
 * shareWebpageToWx then either sends at once or hands getBitmap to a worker thread, which posts
 * the encoded thumbnail through handler back to shareWx. Every click ends by dismissing the
 * window.
 */
package com.zalmeren.eClass.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.MainActivity;
import com.zalmeren.eClass.util.BitmapUtil;
import com.zalmeren.eClass.util.Md5Util;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;

/**
 * This window is the listener for all its buttons, so onClick is the single dispatch point;
 * per-kind fields are never cleared and persist across clicks on the same instance.
 */
public class WxShareWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * mShareCodeBtn opens the QR-code screen and is only made visible through showCodeBtn.
	 */
	private Button mShareToChatBtn, mShareToCircleBtn, mCancle,mShareCodeBtn;
	/**
	 * The Activity supplies resources and bitmap decoding, starts the QR-code activity and is the
	 * context handed to the Weibo API.
	 */
	private Activity mContext;
	private View mShareView;

	//分享到微信方式
	//聊天界面
	private static final int SCENE_SESSION = 2;
	//朋友圈
	private static final int SCENE_TIMELINE = 1;
	//微博
	private static final int SCENE_WEIBO = 3;

	/**
	 * mShareId and mBbsId feed both the forum URL and the JavaScript call in onClick; mCircleId
	 * feeds the QR intent, the invite URL and the Weibo invite QR link.
	 */
	private String mShareId, mBbsId,mCircleId;
	/**
	 * mToken is read only when building the Weibo QR link for a circle invite.
	 */
	private String mCircleInviteDesc,mCircleInviteTitle,mCircleInviteShareUrl,mCircleInviteLogo,mCircleInviteUserId,mCircleInviteUserName,mToken;
	/**
	 * mShareType is compared against CircleFragment constants to choose a bundled image or a
	 * downloaded logo, and to decide on rounded corners.
	 */
	private int mShareType;
	/**
	 * Non-null only after setShareForum; from then on every button click first runs a script in
	 * this web view.
	 */
	private TbsBridgeWebView mForumWv;
	//微博分享内容
	private String mWeiBoShareContent;

	/**
	 * The constructor only builds and wires the view; nothing is shared until a setter and a
	 * button click have run.
	 */
	public WxShareWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		this.mContext = context;
		// 获取LayoutInflater对象
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 由layout文件创建一个View对象
		mShareView = inflater.inflate(R.layout.wx_share_window, null);
		// 取消按钮
		mCancle = (Button) mShareView.findViewById(R.id.btn_cancle);
		mShareToChatBtn = (Button) mShareView.findViewById(R.id.share_to_wx_chat);
		mShareToCircleBtn = (Button) mShareView.findViewById(R.id.share_to_wx_circle);
		mShareCodeBtn=(Button)mShareView.findViewById(R.id.share_to_code);
		mShareView.findViewById(R.id.share_to_weibo).setOnClickListener(this);
		mShareToChatBtn.setOnClickListener(this);
		mShareToCircleBtn.setOnClickListener(this);
		mShareCodeBtn.setOnClickListener(this);
		// 设置按钮监听
		mCancle.setOnClickListener(this);
		// 设置SelectPicPopupWindow的View
		this.setContentView(mShareView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setFocusable(true);
		// Both dimensions fill the parent, so the translucent background covers the whole activity
		// and the touch listener below sees taps outside the panel.
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// An alpha of 0x99 is 153 of 255, so the backdrop is black at about 60% opacity.
		this.setBackgroundDrawable(new ColorDrawable(0x99000000));
		// mShareView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mShareView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The panel bounds are read on each touch rather than cached, because they are
				// only known once layout has run.
				int height = mShareView.findViewById(R.id.wx_share_layout).getTop();
				int yheight = mShareView.findViewById(R.id.wx_share_layout).getBottom();
				int y = (int) event.getY();
				// Only the release decides, so a press that starts inside the panel and lifts
				// outside it still dismisses.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					} else if (y > yheight) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, including down and move
				// events.
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {

		// mBbsId and mShareId are concatenated without quotes, so the page receives them as
		// JavaScript literals; this runs for every button, including cancel.
		if (mForumWv != null) {
			mForumWv.loadUrl("javascript:shareBBS(" + mBbsId + "," + mShareId
					+ ")");
		}

		// The chat and timeline branches walk the same order: lecture, circle, theme, send coupon,
		// exam pool, circle invite, new coupon, forum, cloud source. Because setters never clear
		// other kinds, the earliest filled kind wins.
		switch (v.getId()) {
		case R.id.share_to_wx_chat:

			if (!TextUtils.isEmpty(mLectureShareUrl)) {
				shareWebpageToWx(mLectureTitle,
						mLectureDesc, mLectureShareUrl, mLectureLogo,
						SCENE_SESSION);
				break;
			} else if (!TextUtils.isEmpty(mCircleShareUrl)) {
				shareWebpageToWx(mCircleTitle,
						mCircleDesc, mCircleShareUrl, mCircleLogo,
						SCENE_SESSION);
				break;
			} else if (!TextUtils.isEmpty(mThemeShareUrl)) {
				shareWebpageToWx(mThemeTitle,
						mThemeDesc, mThemeShareUrl, mThemeLogo,
						SCENE_SESSION);
				break;
			} else if (!TextUtils.isEmpty(mSendShareUrl)) {
				shareWebpageToWx(mSendTitle,
						mSendDesc, mSendShareUrl, "",
						SCENE_SESSION);
				break;
			} else if (!TextUtils.isEmpty(mExamPoolShareUrl)) {
				shareWebpageToWx(mExamPoolName,
						mExamPoolDesc, mExamPoolShareUrl, "",
						SCENE_SESSION);
				break;
			} else if (!TextUtils.isEmpty(mCircleInviteShareUrl)) {
				shareWebpageToWx(mCircleInviteTitle,
						mCircleInviteDesc, mCircleInviteShareUrl, mCircleInviteLogo,
						SCENE_SESSION);
				break;
			} else if (!TextUtils.isEmpty(mCouponShareUrl)) {
				shareWebpageToWx(mCouponTitle,
						mCouponDesc, mCouponShareUrl, mCouponCircleLogo,
						SCENE_SESSION);
				break;
			}else if (!TextUtils.isEmpty(mForumShareUrl)) {
				shareWebpageToWx(mForumTitle,
						mForumDesc, mForumShareUrl, mForumLogo,
						SCENE_SESSION);
				break;
			} else if (!TextUtils.isEmpty(mSourceShareUrl)) {
				shareWebpageToWx(mSourceTitle,
						mSourceDesc, mSourceShareUrl, "",
						SCENE_SESSION);
				break;
			}
			// Reached when no URL is filled; nothing is sent, but the window is still dismissed
			// below.
			break;

		case R.id.share_to_wx_circle:
			if (!TextUtils.isEmpty(mLectureShareUrl)) {
				shareWebpageToWx(mLectureTitle,
						mLectureDesc, mLectureShareUrl, mLectureLogo,
						SCENE_TIMELINE);
				break;
			} else if (!TextUtils.isEmpty(mCircleShareUrl)) {
				shareWebpageToWx(mCircleTitle,
						mCircleDesc, mCircleShareUrl, mCircleLogo,
						SCENE_TIMELINE);
				break;
			} else if (!TextUtils.isEmpty(mThemeShareUrl)) {
				shareWebpageToWx(mThemeTitle,
						mThemeDesc, mThemeShareUrl, mThemeLogo,
						SCENE_TIMELINE);
				break;
			} else if (!TextUtils.isEmpty(mSendShareUrl)) {
				shareWebpageToWx(mSendTitle,
						mSendDesc, mSendShareUrl, "",
						SCENE_TIMELINE);
				break;
			} else if (!TextUtils.isEmpty(mExamPoolShareUrl)) {
				shareWebpageToWx(mExamPoolName,
						mExamPoolDesc, mExamPoolShareUrl,"",
						SCENE_TIMELINE);
				break;
			} else if (!TextUtils.isEmpty(mCircleInviteShareUrl)) {
				shareWebpageToWx(mCircleInviteTitle,
						mCircleInviteDesc, mCircleInviteShareUrl, mCircleInviteLogo,
						SCENE_TIMELINE);
				break;
			} else if (!TextUtils.isEmpty(mCouponShareUrl)) {
				shareWebpageToWx(mCouponTitle,
						mCouponDesc, mCouponShareUrl, mCouponCircleLogo,
						SCENE_TIMELINE);
				break;
			}else if (!TextUtils.isEmpty(mForumShareUrl)) {
				shareWebpageToWx(mForumTitle,
						mForumDesc, mForumShareUrl, mForumLogo,
						SCENE_TIMELINE);
				break;
			} else if (!TextUtils.isEmpty(mSourceShareUrl)) {
				shareWebpageToWx(mSourceTitle,
						mSourceDesc, mSourceShareUrl, "",
						SCENE_TIMELINE);
				break;
			}
			break;
		// Any extra whose setter never ran is passed as null; mCircleName comes from either
		// setShareCircle or setShareCircleInvite, whichever ran last.
		case R.id.share_to_code:
			//展示二维码的页面
			mContext.startActivity(new Intent(mContext,CircleShareQRCodeActivity.class)
					.putExtra("circleId",mCircleId)
					.putExtra("circleName",mCircleName)
					.putExtra("circleLogo",mCircleInviteLogo)
					.putExtra("userId",mCircleInviteUserId)
					.putExtra("userName",mCircleInviteUserName)
					.putExtra("shareType",mShareType));
			break;

		// The Weibo order matches the WeChat one except that the new-coupon URL is absent, so a
		// window set only through setShareNewCoupon sends nothing to Weibo.
		case R.id.share_to_weibo:
			if(!TextUtils.isEmpty(mLectureShareUrl)){
				shareWebpageToWx(mLectureTitle,mLectureDesc,mLectureShareUrl,mLectureLogo,
						SCENE_WEIBO);
			}else if(!TextUtils.isEmpty(mCircleShareUrl)){
				shareWebpageToWx(mCircleTitle,mCircleDesc,mCircleShareUrl,mCircleLogo,
						SCENE_WEIBO);
			}else if(!TextUtils.isEmpty(mThemeShareUrl)){
				shareWebpageToWx(mThemeTitle,mThemeDesc,mThemeShareUrl,mThemeLogo,
						SCENE_WEIBO);
			}else if(!TextUtils.isEmpty(mSendShareUrl)){
				shareWebpageToWx(mSendTitle,mSendDesc,mSendShareUrl,"",
						SCENE_WEIBO);
			}else if(!TextUtils.isEmpty(mExamPoolShareUrl)){
				shareWebpageToWx(mExamPoolName,mExamPoolDesc,mExamPoolShareUrl,"",
						SCENE_WEIBO);
			}else if(!TextUtils.isEmpty(mCircleInviteShareUrl)){
				// The stored invite logo is overwritten with this QR link and stays so. A later
				// WeChat share or QR-button tap on the same instance then uses this link as the
				// logo; the version parameter is fixed at 12.
				mCircleInviteLogo=MyApplication.getInstance().getConfig().INVITE_JOIN_CIRCLE_QR+"?access_token="+mToken
						+ "&version=" + 12 + "&circleId="+mCircleId;
				shareWebpageToWx(mCircleInviteTitle,mCircleInviteDesc,mCircleInviteShareUrl,mCircleInviteLogo,
						SCENE_WEIBO);
			}else if(!TextUtils.isEmpty(mForumShareUrl)){
				shareWebpageToWx(mForumTitle,mForumDesc,mForumShareUrl,mForumLogo,
						SCENE_WEIBO);
			}else if(!TextUtils.isEmpty(mSourceShareUrl)){
				shareWebpageToWx(mSourceTitle,mSourceDesc,mSourceShareUrl,"",
						SCENE_WEIBO);
			}
			break;
		default:
			break;
		}
		// Dismissal happens right after the share request is issued; the network path keeps
		// running on its worker thread.
		dismiss();
	}

	/**
	 * Only the exam-pool name and description start as empty strings. setShareExamPaper appends to
	 * the description with +=, and a null start would put the text null in front of the
	 * percentage.
	 */
	private String mLectureTitle, mLectureDesc, mLectureLogo, mLectureShareUrl,
			mCircleTitle, mCircleDesc, mCircleLogo, mCircleShareUrl, mCircleName,
			mThemeTitle, mThemeDesc, mThemeLogo, mThemeShareUrl,mCouponTitle,
			mCouponDesc, mCouponCircleLogo, mCouponShareUrl, mExamPoolName = "",
			mExamPoolDesc = "", mExamPoolShareUrl,mSendTitle,mSendDesc,mSendShareUrl,
			mForumTitle,mForumDesc,mForumLogo,mForumShareUrl,
			mSourceTitle,mSourceDesc,mSourceShareUrl;

	/*小课分享*/
	public void setCloudSource(int sourceId,String title){
		// The Weibo text below is title plus URL with no separator, for example title T and URL U
		// give TU.
		mSourceTitle=title;
		mSourceDesc="点击可查看课件详情";
		String outOfDateTime = StringUtils.getItemName(9);
		// verify is the MD5 of sourceId, "zalmeren", the str value and "purviewSource" in that order.
		// With sourceId 42 it hashes "42zgnet" + str + "purviewSource", so str in the URL must be
		// the same outOfDateTime value.
		mSourceShareUrl = MyApplication.getInstance().getConfig().PURVIEW_SOURCE + "1" + "&id="
				+ sourceId + "&str=" + outOfDateTime + "&verify=" +
				Md5Util.toMD5(sourceId + "zalmeren" + outOfDateTime + "purviewSource");
		Log.d("aaa","mSourceShareUrl:"+mSourceShareUrl);
		// 微博分享
		mWeiBoShareContent = mSourceTitle + mSourceShareUrl;
	}
	public void setShareData(String title, String lecturer, int numMember,
			String desc, String logo, String lectureId, int circleId,
			int privacy,long startTime,String sn) {

        // 微信分享
		mLectureTitle = title;
		// The logo is later fetched by URL only when mShareType is one of the network types
		// checked in shareWebpageToWx.
		mLectureLogo = logo;
		// With lecturer X and 35 members the description becomes two lines: 主讲人：X, then 参与人数：35.
		mLectureDesc = "主讲人：" + lecturer + "\n" + "参与人数：" + numMember;
		mLectureShareUrl = MyApplication.getInstance().getConfig().LECTURE_SHARE_URL_PREFIX + lectureId
				+ "&appId=1";
        // A circleId of 0 or less leaves the parameter out entirely.
        if(circleId > 0){
            mLectureShareUrl += "&circleId=" + circleId;
        }
        // A privacy value other than 1 or 2 keeps mWeiBoShareContent as an earlier setter left
        // it, or uses the plain lecture text if none did. The sn suffix below is then appended.
        if(privacy == 1){
			mWeiBoShareContent = lecturer + "讲"+ "“"+ mLectureTitle + "”" + mLectureShareUrl;
		}else if(privacy == 2){
			// Privacy 2 prefixes the start time formatted by TimeUtils.ffff_long_2_str to the same
			// lecturer-and-title text used for privacy 1.
			mWeiBoShareContent = TimeUtils.ffff_long_2_str(startTime)+ lecturer + "讲"+ "“"+ mLectureTitle + "”" + mLectureShareUrl;
		}else if(mWeiBoShareContent == null){
			mWeiBoShareContent = lecturer + "讲"+ "“"+ mLectureTitle + "”" + mLectureShareUrl;
		}

		// An sn of A7 adds a new line reading (A7) after whatever text was chosen above.
		if(!TextUtils.isEmpty(sn)){
			mWeiBoShareContent = mWeiBoShareContent + "\n(" +sn+")";
		}
	}
	public void setShareCircle(String circleName, int numLecture,
			int numMember, String logo, String circleId) {
		// 微信分享
		mCircleName = circleName;
		// Storing the id here lets the QR-code button work after a plain circle share too.
		mCircleId=circleId;
		mCircleTitle = circleName;
		mCircleLogo = logo;
		mCircleDesc = "讲座数：" + numLecture + "\n" + "成员数：" + numMember;
		// circleId is a String here, so it is concatenated directly before the appId parameter.
		mCircleShareUrl = MyApplication.getInstance().getConfig().SHARE_CIRCLE + circleId
				+ "&appId=1";
		// 微博分享
		mWeiBoShareContent = "向您推荐" + "“" + mCircleTitle + "”"
				+ mCircleShareUrl;
	}
	
	public void setShareTheme(String title, int totalNumber,
			String circleName, String logo, String themeId, int circleId) {
		// 微信分享
		mThemeTitle = title;
		mThemeLogo = logo;
		mThemeDesc = "讲座数：" + totalNumber + "\n" + "所属学习圈：" + circleName;
		mThemeShareUrl = MyApplication.getInstance().getConfig().SHARE_THEME + themeId
				+ "&appId=1";
        // As for lectures, the circle parameter is only added for positive ids.
        if(circleId > 0){
            mThemeShareUrl += "&circleId=" + circleId;
        }
		// 微博分享
		mWeiBoShareContent = "“" + mThemeTitle + "”" + "系列讲座"
				+ mThemeShareUrl;
        // The circle name goes only into the Weibo text; the WeChat description already carries
        // it.
        if(!TextUtils.isEmpty(circleName)){
            mWeiBoShareContent += "\n(" +circleName+")";
        }
	}
	
	public void setShareExamPaper(long sn,String title, int totalUser,
								  int submitUser, String time,String circleId){
		mExamPoolName = title;
		// The participant count appears only above 10, so 8 users produce no count line.
		if (totalUser > 10) {
			mExamPoolDesc = totalUser + "人已参与";
		}
		// This guard keeps the division from running with zero users; integer division truncates,
		// so 2 of 3 gives 66.
		if (totalUser > 0) {
			int percent = submitUser * 100 / totalUser;
			// Only a share strictly above 50% is shown. With 20 users and 15 submitted, 15*100/20
			// = 75, giving 20人已参与, a new line, and 75%觉得准.
			if (percent > 50) {
				if(TextUtils.isEmpty(mExamPoolDesc)) {
					mExamPoolDesc += percent + "%觉得准";
				}else{
					mExamPoolDesc += "\n" + percent + "%觉得准";
				}
			}
		}
		// The deadline line is always added last, on its own line only when earlier text exists;
		// with 5 users and 1 submitted (20%) the description is just the deadline line.
		mExamPoolDesc = TextUtils.isEmpty(mExamPoolDesc)
				? "截止时间为"+time
				: mExamPoolDesc + "\n截止时间为"+time;
		// Unlike the other setters, this URL carries no appId parameter.
		mExamPoolShareUrl = MyApplication.getInstance().getConfig().EXAM_POOL_SHARE + "?paperId="
				+ sn+"&circleId="+circleId;

		// 微博分享
		mWeiBoShareContent = mExamPoolDesc+mExamPoolShareUrl;
	}

	//设置优惠券分享
	public void setShareCoupon(String couponName,String couponDesc,String couponId,int circleId) {
		mSendTitle=couponName;
		// The extra line is read from the Activity's string resources, so mContext must already be
		// set, which the constructor guarantees.
		mSendDesc=couponDesc+"\n"+mContext.getResources().getString(R.string.activate_coupon);
		// These send fields are separate from the mCoupon fields set by setShareNewCoupon, and
		// they rank above exam pool in the click order.
		mSendShareUrl=MyApplication.getInstance().getConfig().SHARE_SEND+couponId+"&appId=1";
		if(circleId>0){
            mSendShareUrl += "&circleId=" + circleId;
        }
		// 微博分享
		mWeiBoShareContent = mSendTitle + mSendShareUrl;
	}

	//设置圈子邀请分享
	public void setShareCircleInvite(String circleName,String adminUserId,String adminName,String circleLogo,String circleId,long stamp,String token) {
		String valueKey;
		mCircleName=circleName;
		mCircleInviteTitle="“"+circleName+"”加圈邀请";
		mCircleInviteDesc="学习圈管理员邀请您加入该学习圈，您只要接受邀请即可自动加入该学习圈。";
		mCircleInviteLogo=circleLogo;
		mCircleId=circleId;
		mCircleInviteUserId=adminUserId;
		mCircleInviteUserName=adminName;
		mToken=token;
		// circleId is a String, so the hash input is plain concatenation: circleId 7 and stamp 123
		// hash 7123 followed by the fixed suffix. The same stamp is sent as the deadline
		// parameter.
		valueKey=Md5Util.toMD5(circleId+stamp+"1219");
		mCircleInviteShareUrl=MyApplication.getInstance().getConfig().SHARE_CIRCLE + circleId
				+ "&appId=1"
				+ "&deadline="+stamp
				+ "&valueKey="+valueKey;
		// 微博分享
		mWeiBoShareContent = "“"+circleName+"”"+"邀请您加入" + mCircleInviteShareUrl;
	}

	//设置新优惠券分享
	public void setShareNewCoupon(String shopName,String shopLogo,int couponId){
		// The new-coupon description and logo are used only for WeChat; the Weibo branch of
		// onClick never selects this kind.
		mCouponTitle="叮！有神券，速来！";
		mCouponDesc=shopName+"的满减神券，还不快来领用。";
		mCouponCircleLogo=shopLogo;
		// substring(0, 8) throws StringIndexOutOfBoundsException if getNonceStr returns fewer than
		// eight characters. A fresh nonce per call means each call yields a different sign.
		String nonceStr = Md5Util.getNonceStr().substring(0, 8);
		// The 1 after couponId matches the appId=1 sent in the URL, and the nonce is sent
		// alongside the sign.
		String valueKey = String.valueOf(couponId) + "1"
				+ nonceStr + "YOUR_COUPON_SIGN_KEY";
		String sign = Md5Util.toMD5(valueKey);
		mCouponShareUrl = MyApplication.getInstance().getConfig().SHARE_COUPON + couponId
				+ "&appId=" + 1
				+ "&sign=" + sign
				+ "&nonceStr=" + nonceStr;
		// 微博分享
		mWeiBoShareContent = mCouponTitle + mCouponShareUrl;
	}

	public void setShareForum(TbsBridgeWebView forumWv, String title, String from,
							  String date, String summary, String logo, String mBbsId,
							  String mShareId) {

		// Keeping the web view makes every later click run shareBBS, whatever button is pressed.
		mForumWv = forumWv;
		// The parameters shadow the fields of the same name, hence the explicit this.
		this.mBbsId = mBbsId;
		this.mShareId = mShareId;
		mForumTitle = title;
		mForumDesc = from + "  " + date + "\n" + summary;
		mForumLogo = logo;
		// SHARE_FORUM is joined straight to s= with no separator added here.
		mForumShareUrl = MyApplication.getInstance().getConfig().SHARE_FORUM+"s="+mShareId + "&b=" + mBbsId;
		// 微博分享
		mWeiBoShareContent = mForumTitle + mForumShareUrl;
	}
	/**
	 * Must be set before a click, since both shareWebpageToWx and getBitmap read it while building
	 * the image.
	 */
	public void setShareType(int type){
		this.mShareType=type;
	}

	//展示二维码按钮
    public void showCodeBtn(){
		mShareCodeBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 分享到微信
	 */
	private void shareWebpageToWx(String title, String content,
			String shareUrl, String logo,int scene) {
		// Seven types take the downloaded-logo path; any other value, such as an exam or
		// send-coupon share, uses a bundled picture chosen below.
		if (mShareType != CircleFragment.SHARE_LECTURE && mShareType != CircleFragment.SHARE_THEME && mShareType != CircleFragment.SHARE_CIRCLE_INVITE && mShareType != CircleFragment.SHARE_CIRCLE
				&& mShareType != CircleFragment.SHARE_COUPON && mShareType != CircleFragment.SHARE_FORUM && mShareType != CircleFragment.SHARE_SOURCE) {
			// 其他分享类型使用本地图片
			Bitmap bitmap = null;
			// The drawable is picked from whichever of these URLs is filled, not from the kind
			// chosen in onClick. If neither is filled, bitmap stays null and shareWx falls back to
			// the default share logo.
			if (!TextUtils.isEmpty(mExamPoolShareUrl)) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.exam_pool_share_picture);
			} else if (!TextUtils.isEmpty(mSendShareUrl)) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_give_logo);
			}
			// On this path both Weibo and WeChat are sent on the calling thread, and shareWx
			// recycles the decoded bitmap after sending.
			if (scene == SCENE_WEIBO) {
				sendMultiMessage(bitmap);
			} else {
				shareWx(null, bitmap, title, content, shareUrl, scene);
			}
		} else {
			// 网络图片在子线程中下载
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The lambda captures the method parameters, so the worker sees the values
					// chosen at click time even if a setter runs afterwards.
					getBitmap(logo, title, content, shareUrl, scene);

				}
			}).start();
		}

	}

	/**
	 * Runs on a worker thread. Any path that reaches WeChat goes through handler, and Weibo
	 * messages are sent straight from this thread.
	 */
	private void getBitmap(String logo, String title, String content,
			String shareUrl, int scene) {

		// logo must not be null because toLowerCase is called on it; the cloud-source share passes
		// an empty string, which matches no extension and ends with a null thumbnail, so shareWx
		// uses the default logo.
		String picUrl = logo.toLowerCase();
		// For an invite sent to Weibo, logo is already the QR link set in onClick, so that image
		// is sent unmodified, without rounding or background.
		if(scene==SCENE_WEIBO&&mShareType==CircleFragment.SHARE_CIRCLE_INVITE){//二维码图片用bitmap
			sendMultiMessage(BitmapUtil.returnBitmap(logo));
			return;
		}
		Bitmap imgBitmap = null;
		byte[] thumbData = null;
		Bitmap bitmap = null;
		// 准备图片
		if (picUrl.contains(".jpg") || picUrl.contains(".jpeg")) {
			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			imgBitmap = BitmapUtil.returnBitmap(logo);
			// Weibo receives the full-size bitmap, rounded on a white background for the three
			// circle-style types, and returns before any WeChat handling.
			if(imgBitmap!=null&&scene==SCENE_WEIBO){
				if(mShareType==CircleFragment.SHARE_CIRCLE_INVITE||mShareType==CircleFragment.SHARE_CIRCLE||mShareType==CircleFragment.SHARE_COUPON){
					imgBitmap = BitmapUtil.makeRoundCorner(imgBitmap);
					imgBitmap = BitmapUtil.drawBg4Bitmap(MyApplication.getInstance().getResources().getColor(R.color.white),imgBitmap);
				}
				sendMultiMessage(imgBitmap);
				return;
			}else{
				if (imgBitmap == null) {
					bitmap = null;
				} else {
					// compressScale and getByteCompressImage both use the format picked from the
					// extension, so a PNG logo stays PNG in the thumbnail bytes.
					bitmap = BitmapUtil.compressScale(imgBitmap,format);
					if(mShareType==CircleFragment.SHARE_CIRCLE_INVITE||mShareType==CircleFragment.SHARE_CIRCLE||mShareType==CircleFragment.SHARE_COUPON){
						bitmap = BitmapUtil.makeRoundCorner(bitmap);
					}
					// Every WeChat thumbnail gets a white background, rounded or not.
					bitmap = BitmapUtil.drawBg4Bitmap(MyApplication.getInstance().getResources().getColor(R.color.white),bitmap);
					thumbData = BitmapUtil.getByteCompressImage(bitmap,format);
				}
			}
		} else if (picUrl.contains(".png")) {
			Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
			imgBitmap = BitmapUtil.returnBitmap(logo);
			if(imgBitmap!=null&&scene==SCENE_WEIBO){
				if(mShareType==CircleFragment.SHARE_CIRCLE_INVITE||mShareType==CircleFragment.SHARE_CIRCLE||mShareType==CircleFragment.SHARE_COUPON){
					imgBitmap = BitmapUtil.makeRoundCorner(imgBitmap);
					imgBitmap = BitmapUtil.drawBg4Bitmap(MyApplication.getInstance().getResources().getColor(R.color.white),imgBitmap);
				}
				sendMultiMessage(imgBitmap);
				return;
			}else{
				if (imgBitmap == null) {
					bitmap = null;
				} else {
					bitmap = BitmapUtil.compressScale(imgBitmap,format);
					if(mShareType==CircleFragment.SHARE_CIRCLE_INVITE||mShareType==CircleFragment.SHARE_CIRCLE||mShareType==CircleFragment.SHARE_COUPON){
						bitmap = BitmapUtil.makeRoundCorner(bitmap);
					}
					bitmap = BitmapUtil.drawBg4Bitmap(MyApplication.getInstance().getResources().getColor(R.color.white),bitmap);
					thumbData = BitmapUtil.getByteCompressImage(bitmap,format);
				}
			}
		}

		// Reached for Weibo only when the download failed or no extension matched, so a null image
		// is sent.
		if (scene == SCENE_WEIBO) {
			sendMultiMessage(imgBitmap);
			return;
		}
		// The thumbnail travels as bytes in the Bundle so the bitmap can be recycled below on this
		// thread.
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putByteArray("logo", thumbData);
		data.putString("shareTitle", title);
		data.putString("shareContent", content);
		data.putString("webUrl", shareUrl);
		data.putInt("sence", scene);
		msg.setData(data);
		handler.sendMessage(msg);
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	/**
	 * Created without an explicit Looper, so it binds to the thread that constructed this window;
	 * shareWx therefore runs there rather than on the download thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bd = msg.getData();
			String shareTitle = bd.getString("shareTitle");
			String shareContent = bd.getString("shareContent");
			String webUrl = bd.getString("webUrl");
			// The sence key must match the one written in getBitmap; an absent key reads as 0,
			// which shareWx treats as timeline.
			int sence = bd.getInt("sence");
			byte[] logo = bd.getByteArray("logo");
			shareWx(logo, null, shareTitle, shareContent, webUrl, sence);
		}
	};

	/**
	 * Only SCENE_SESSION and SCENE_TIMELINE arrive here, since both callers divert SCENE_WEIBO to
	 * sendMultiMessage first.
	 */
	private void shareWx(byte[] logo, Bitmap bitmapLogo, String shareTitle,
                         String shareContent, String webUrl, int scene) {
		Log.i("aaa", "shareUrl:" + webUrl);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webUrl;
		final WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;

		if (logo == null) {
			if (bitmapLogo == null) {
				msg.thumbData = BitmapUtil.bitampToByteArray(BitmapFactory
						.decodeResource(
								mContext.getResources(),R.drawable.share_logo));
			} else {
				msg.thumbData = BitmapUtil.bitampToByteArray(bitmapLogo);
			}
		} else {
			// 缩略图超过32KB时使用默认图片
			if (logo.length > 32768) {
				msg.thumbData = BitmapUtil.bitampToByteArray(BitmapFactory
						.decodeResource(
								mContext.getResources(),R.drawable.share_logo));
			} else {
				msg.thumbData = logo;
			}
		}
		msg.title = shareTitle;
		msg.description = shareContent;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id, so requests
		// issued in different milliseconds get distinct ids.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Any scene other than SCENE_SESSION, including an unexpected value, goes to the timeline.
		if (scene == SCENE_SESSION) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		MyApplication.getInstance().getWxApi().sendReq(req);
		// The caller's bitmap is recycled here, so a bitmap passed in must not be used again
		// afterwards.
		if (bitmapLogo != null) {
			bitmapLogo.recycle();
		}
	}

	// -----------------微博分享---------------------------------

	private void sendMultiMessage(Bitmap bmp) {

		// The text always comes from mWeiBoShareContent, written by whichever setter ran last,
		// even when the priority list in onClick picked another kind.
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.b = getTextObj();
		weiboMessage.c = getImageObj(bmp);
		// Dispatch goes through MainActivity's static mWBAPI, so that field must be set before any
		// Weibo share, possibly from the download thread.
		MainActivity.mWBAPI.b(mContext, weiboMessage, false);

	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.g = mWeiBoShareContent;
		textObject.d = "xxxx";
		textObject.a = "http://www.baidu.com";
		return textObject;
	}

	/**
	 * A null bitmap, as from a failed download, is passed through to the image object unchanged.
	 */
	private ImageObject getImageObj(Bitmap bitmap) {
		ImageObject imageObject = new ImageObject();
		imageObject.a(bitmap);
		return imageObject;
	}

	/**
	 * These three show long toasts for success, failure and cancel; nothing in this class calls
	 * them.
	 */
	public void onComplete() {
		Toast.makeText(mContext, "分享成功", Toast.LENGTH_LONG).show();
	}

	public void onError(y5.a_2 error) {
		Toast.makeText(mContext, "分享失败", Toast.LENGTH_LONG).show();
	}

	public void onCancel() {
		Toast.makeText(mContext, "取消分享", Toast.LENGTH_LONG).show();
	}

}
