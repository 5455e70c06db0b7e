/*
 * Shows one learning circle's home page, or a "join or create a circle" page when the circle id is
 * 0. changeFragementContent picks the mode. In circle mode, loadOneCircle fetches the circle
 * details and stores flags such as isInvalid, mGoodsId, mShadowFlag and mLearningCircle. It then
 * picks the pay layout (showPayCircle) or the member layout (showLearningCircle) and posts
 * LOAD_DATA to mHandler, which pages lectures into the XListView or, after a payment, reloads
 * exams, exam pool, questionnaire, topics and lectures. Three broadcast receivers and two EventBus
 * subscribers, registered in onCreateView and released in onDestroy, trigger reloads and red-dot
 * updates, which addRedPoint works out from the local push-message tables. The flags mIsLoading,
 * mIsChecking and mIsCheckOrdering make a second request of the same kind a no-op while one is in
 * flight.
 */
package com.zalmeren.eClass.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.AppConfig;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.adapter.CircleCouponAdapter;
import com.zalmeren.eClass.adapter.ManagerAdapter;
import com.zalmeren.eClass.adapter.MyListViewAdapter;
import com.zalmeren.eClass.adapter.TopicAdapter;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.bean.Coupon;
import com.zalmeren.eClass.bean.ExamPool;
import com.zalmeren.eClass.bean.LearningCircle;
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.bean.OrderDetail;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.PushMessageNum;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.bean.Questionnaire;
import com.zalmeren.eClass.bean.Topic;
import com.zalmeren.eClass.bean.message.ExamBean;
import com.zalmeren.eClass.broadcast.LectureBroadcast;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.db.dao.PushMessageNumDao;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.dialog.CircleInviteDialog;
import com.zalmeren.eClass.dialog.ExclusiveCouponDialog;
import com.zalmeren.eClass.dialog.InfoDialog;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.dialog.VipExpireDialog;
import com.zalmeren.eClass.helper.FinishActivityHelper;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.remind.AlarmController;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.base.EasyFragment;
import com.zalmeren.eClass.ui.createcircle.CreateCircleActivity;
import com.zalmeren.eClass.ui.createcircle.MyAllCirclesActivity;
import com.zalmeren.eClass.ui.createlive.MyTeachLectureActivity;
import com.zalmeren.eClass.ui.evbus.HidePopupWindowEvent;
import com.zalmeren.eClass.ui.evbus.RefreshCircleFragmentEvent;
import com.zalmeren.eClass.ui.evbus.RefreshMyCirclesEvent;
import com.zalmeren.eClass.ui.forum.CircleForumActivity;
import com.zalmeren.eClass.ui.home.view.CirclePopupWindow;
import com.zalmeren.eClass.ui.homework.CircleQuestionnaireActivity;
import com.zalmeren.eClass.ui.homework.MyHomeworkActivity;
import com.zalmeren.eClass.ui.homework.QuestionnaireActivity;
import com.zalmeren.eClass.ui.learningcircle.AllLearningCircleActivity;
import com.zalmeren.eClass.ui.learningcircle.AnnouncementActivity;
import com.zalmeren.eClass.ui.learningcircle.CircleMemberActivity;
import com.zalmeren.eClass.ui.learningcircle.CirclePaySltdActivity;
import com.zalmeren.eClass.ui.learningcircle.JoinCircleDialog;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningTopicsActivity;
import com.zalmeren.eClass.ui.learningcircle.MoreExamActivity;
import com.zalmeren.eClass.ui.learningcircle.MoreExamPoolActivity;
import com.zalmeren.eClass.ui.learningcircle.OneExamActivity;
import com.zalmeren.eClass.ui.learningcircle.OneExamPoolActivity;
import com.zalmeren.eClass.ui.me.EducationInfoActivity;
import com.zalmeren.eClass.ui.me.PerfectInfoActivity;
import com.zalmeren.eClass.ui.pay.CircleOrderActivity;
import com.zalmeren.eClass.ui.pay.OrderDetailActivity;
import com.zalmeren.eClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.eClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.eClass.ui.pay.PayThemeActivity;
import com.zalmeren.eClass.ui.share.CircleSourceShareActivtity;
import com.zalmeren.eClass.ui.tool.WebViewActivity;
import com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.eClass.ui.topic.TopicDetailActivity;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.util.MyClickableSpan;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.HorizontalListView;
import com.zalmeren.eClass.view.MyGridView;
import com.zalmeren.eClass.view.MyListView;
import com.zalmeren.eClass.view.NewScrollView;
import com.zalmeren.eClass.view.xListView.XListView;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

/**
 * Besides click handling, it receives the join-reason callback from JoinCircleDialog
 * (onApplyToJoinCircle), the popup menu actions (share, invite, give, member, exit), the clickable
 * "see more" span (onTextClick) and XListView pull-to-refresh and load-more. The static INSTANCE
 * points to the last instance whose view was created.
 */
public class CircleFragment extends EasyFragment implements View.OnClickListener,
		JoinCircleDialog.OnClickListener, CirclePopupWindow.CirclePopupWindowListener, MyClickableSpan.MyClickableSpanListener,
		XListView.IXListViewListener {
	private final static int CONTENT_DESC_DEFAULT_LINES = 4;

	/**
	 * Message codes for mHandler are spread over differently named constants:
	 * SHOW_CONTENT_NONE_STATE 0, SHOW_TOPIC 1, SHARE_CIRCLE_INVITE 2, LOAD_DATA 3,
	 * SHOW_QUESTIONAIRE 4 and CLOSE_QUESTIONAIRE 5. These values must stay distinct, or the
	 * handler switch will run the wrong case.
	 */
	private static final int SHOW_TOPIC = 1;

	private TextView mCircleNameTv;
	private TextView mPersonCountTv;
	private TextView mLectureCountTv;
	private TextView mCircleTitleTv;
	private WebView mCircleDescWv;
	private View mHeaderView;
	private ImageView mCircleCoverIv;
	private ImageView mCircleLogoIv;
	private ImageView mMoreOperationIv;
	private ImageView mBackIv;
	private Button mApplyToJoinCircle;
	private TextView mUpperLevelCircleNameTv;
	private TextView mDetailTv;
	private TextView mStatementTv;
	private ImageView mArrowUpIv;
	private ImageView mCircleShareIv;
	/**
	 * A pull-to-refresh list whose header is mHeaderView, which holds all of the circle's
	 * introduction, exam, questionnaire and topic views. Lecture rows start after the header rows,
	 * so taps are offset by 2.
	 */
	private XListView mRelatedLectureLv;
	private NewScrollView mRemindToJoinCircleNsv;
	private LinearLayout mAdministratorsLl;

	private RelativeLayout mCircleCoverLayout;
	private LinearLayout mCircleLogoLayout;
	private LinearLayout mCircleIntroduceLayout;
	private LinearLayout mCircleOperationLayout;
	private LinearLayout mCircleBarLayout;
	private LinearLayout mExamLl;
	private LinearLayout mPayBarLl;
	private LinearLayout mRelatedTopicsLayout;
	private LinearLayout mShowHideIntroduceLayout;
	private RelativeLayout mUpperLevelCircleRl;
	private ImageView mIntroduceArrowIv;
	private TextView mShowMore, mMoreExamPoolTv;
	private TextView mMoreTopicsTv;
	private HorizontalListView mCircleCouponHlv;
	private FrameLayout mFloatBarFl;
	private ListView mManagersLv;

	private TextView mCreditStateTv;// 存进度学分状态
	private TextView mGroupName;
	private LinearLayout mGroupLl;// 组织结构
	private ImageView mBarSearchIv;
	private ImageView mShowCircleIv;// 展示侧边栏的
	private ImageView mExamIsSubmitIV;// 是否提交与试卷是否有效图标
	private ImageView mMoreCircleRedIv;// 更多消息红点
	private ImageView mNewHomeworRedIv;// 最新作业红点
	private ImageView mNewAnnouncementRedIv;// 最新公告红点
	private ImageView mMoreExamRedIv;// 最新考试红点
	private LinearLayout mOneExamPoolLl, mExamPoolLl, mHomeWorkLl, mSourceShareLl;
	private LinearLayout mNaireAreaLl, mOneNaireLl;
	private TextView mPrivateNumTv;// 私有讲座数量
	private TextView mNaireTitleTv;
	private TextView mNaireEndTimeTv;
	private TextView mNaireMoreTv;
	private ImageView mCloseHintIv;// 关闭创建学习圈提示图标
	private LinearLayout mCreateHintLl, mExamAreaLL;// 创建学习圈提示
	private TextView mRemindToJoinCircleTv;// 加入学习圈提示
	private TextView mCreagteCircleTv;// 创建学习圈
	private TextView mExamTitleTv;
	private TextView mExamTotalTimeTv;
	private TextView mExamEndTimeTv;
	private TextView mExamStatusTv;
	private TextView mExamResultTv;
	private TextView mExamPoolTitleTv;
	private TextView mExamPoolTimeTv;
	private TextView mExamPoolStatusTv;
	private TextView mVipValidityTv;// 会员有效期
	private TextView mLastTimeTv;// 剩余时间
	private TextView mRenewTv;// 立即续费
	private LinearLayout mRenewInfoLl;// 续费提示
	private FrameLayout mExamStatusFl;

	private MyListView mHotCircleLv;
	private MyGridView mTopicsGv;

	private View mExamLineV;
	private View mExamPoolLineV;
	/**
	 * Runs the one-second delayed refresh and load-more runnables. onDestroy clears its callbacks
	 * so they cannot run after the fragment is gone.
	 */
	private Handler mLoadHandler;
	private CirclePopupWindow mCirclePopupWindow;
	private WxShareWindow mWxShareWindow;
	private ManagerAdapter mManagerAdapter;
	private MyListViewAdapter<NewChairs.LectureListEntity> mRelatedLectureAdapter;
	private MyListViewAdapter<LearningCircle> mHotCircleAdapter;
	private TopicAdapter<Topic> mTopicAdapter;
	private CircleCouponAdapter<Coupon> mCouponAdapter;
	private List<NewChairs.LectureListEntity> mRelatedLectureList;
	private List<LearningCircle.Admin> mManagerList;
	private List<LearningCircle> mHotCircleList;
	private List<Topic> mTopicList;
	private List<Coupon> mCoupons;

	private CircleInviteDialog mDialog;
	private PointDialog mPointDialog;
	private PointDialog perfectInfoDialog;// 完善信息对话框提示
	private VipExpireDialog mVipExpireDialog;
	private InfoDialog mInfoDialog;// 调查问卷提示对话框
	private InfoDialog mEducationDialog;// 完善教育信息提示对话框
	private View mShareView;

	private String mCircleNameStr;
	private String mCircleMsg = "";
	private String mCircleLogo;
	private SimpleDateFormat mDateFormat;
	private BaseActivity mBaseActivity;
	private LearningCircle mLearningCircle;
	private AppConfig mConfig;

	/**
	 * Holds the circle id most recently passed to loadCircleCoupons.
	 */
	private int mSaveCircleId;
	/**
	 * Page size for the lecture list. A page returned with fewer rows than this is taken as the
	 * last page.
	 */
	public static int DEFAULT_SHOW_LECTURE_COUNT = 50;
	/**
	 * Row count for the top-circles request, and also for the coupon request.
	 */
	private static final int HOT_CIRCLE_PAGE_SIZE = 3;
	/**
	 * Page index sent with the top-circles request in no-circle mode.
	 */
	private int mStartPageNo = 1;
	/**
	 * Next lecture page to request, counting from 1. Any full reload must set it back to 1. Each
	 * non-empty page increments it.
	 */
	private int mStartPageNumber = 1;
	/**
	 * Cover height minus 39dp. The scroll listeners subtract another 39dp to get the distance over
	 * which the floating bar fades in. For a 365px cover with 39dp = 117px, this holds 248 and the
	 * fade distance is 131px.
	 */
	private int mCircleCoverHeight;
	private int mCircleId;
	private int mUpperLevelCircleId;
	/**
	 * A value of 1 blocks joining, sharing, giving, inviting and leaving, just as an observer
	 * login does.
	 */
	private int mShadowFlag;// 影子账户标志
	/**
	 * The circle's exitFlag as last shown: 1 means joined, 2 means invited. Credit applications
	 * need 1, and the value is passed on to topic screens.
	 */
	private int mExitFlag;// 状态
	/**
	 * Index in mRelatedLectureList of the lecture last tapped, forwarded as the "position" extra
	 * to lecture screens.
	 */
	private int mLecturePosition;// 讲座列表的位置
	private String mAgentFee;
	private static final int LOAD_DATA = 3;
	private static int mState = 1;// 默认为收起状态
	private static int FLAG_USER_JOINED_THE_CIRCLE = 1;// 用户已经加入学习圈
	private static int FLAG_INVITE_USER_TO_JOIN_THE_CIRCLE = 2;
	/**
	 * When true, loadCircleLectures asks for a single row following the loaded ones instead of a
	 * page. Every response or error path clears it.
	 */
	private boolean mIsNeedGetOne;
	/**
	 * Set in loadOneCircle from the negation of isRequestReason(). When true, the join button
	 * opens JoinCircleDialog with mHint instead of applying at once.
	 */
	private boolean mIsNeedReason;
	/**
	 * True while a lecture-list request is in flight. loadCircleLectures returns at once when it
	 * is set.
	 */
	private boolean mIsLoading = false;
	private String mHint;
	/**
	 * Share types handed to WxShareWindow.setShareType. SHARE_CIRCLE_INVITE is also the mHandler
	 * code that finishes the invite share once the network time arrives.
	 */
	public static final int SHARE_CIRCLE = 1;
	public static final int SHARE_CIRCLE_INVITE = 2;
	public static final int SHARE_LECTURE = 3;
	public static final int SHARE_THEME = 4;
	public static final int SHARE_COUPON = 5;
	public static final int SHARE_FORUM = 6;// 分享公共论坛
	public static final int SHARE_SOURCE = 7;// 分享资源共享
	public static final int SHOW_QUESTIONAIRE = 4;// 显示问卷提示框
	public static final int CLOSE_QUESTIONAIRE = 5;// 关闭问卷提示框
	private int mAnnounceMentNum = 0;
	private int mExamNum = 0;
	private int mHomeWorkNum = 0;
	private int mMoreCircleMsgNum = 0;
	private int total = 0;
	private boolean mIsPay = false;
	/**
	 * Starts true. It is set whenever the joined state or layout mode may have changed.
	 * loadOneCircle refreshes the lecture adapter only while it is true, then clears it.
	 */
	private boolean mIsChange = true;
	/**
	 * Set in onCreateView. It stays null until the first view is created.
	 */
	private static CircleFragment INSTANCE = null;
	/**
	 * True when the logged-in user id equals the circle's userId. Such users cannot leave the
	 * circle.
	 */
	private boolean mIsCircleManager = false;
	private static final int SHRINK_UP_STATE = 1;
	private static final int SPREAD_STATE = 2;
	private static final int SHOW_CONTENT_NONE_STATE = 0;
	/**
	 * loadCircleOther reloads lectures from page 1 only when isFirstLoad or isClickHome is true,
	 * or when the circle changed. Both flags are cleared when that reload starts.
	 */
	private boolean isFirstLoad = true;
	private boolean isClickHome = false;
	/**
	 * Set only when the topics request succeeds. The SHOW_TOPIC handler needs both this and
	 * mLearningCircle, so topics render after both the topic and circle-detail responses have
	 * arrived, whichever comes last.
	 */
	private boolean mIsLoadTopic = false;
	private ExamBean mExamBean;
	private ExamPool mExamPool;
	private Questionnaire mQuestionnaire;
	/**
	 * True while a purchase check (checkTrade) is in flight. Further taps get a "checking" toast
	 * instead of a second request.
	 */
	private boolean mIsChecking = false;
	/**
	 * A value of 1 shows the article entry and hides the forum entry. Any other value does the
	 * reverse.
	 */
	private int mMenuTemplate;
	/**
	 * Copied from the server's isInvalid in loadOneCircle. When false, the join button turns into
	 * a renew order, and lecture or topic taps whose memberTrade is not -1 open the VIP-expired
	 * dialog.
	 */
	private boolean isInvalid = true;// 相应的学习圈是否有效（已加入）
	private String mOrderId = "";
	/**
	 * The circle's goods id. When it is above 0, the user has not joined (exitFlag not 1) and
	 * getIsTrade() is false, the page uses the pay layout. The same three-part test is repeated
	 * wherever fees are shown.
	 */
	private long mGoodsId;
	private long mLectureTime;
	/**
	 * Credit state from the server: 1 lets the user apply, 2 means the application succeeded, 3
	 * means credit was already applied. Other values hide the credit label.
	 */
	private int mApplyCredit = 0;
	private boolean mIsCheckOrdering = false;
	/**
	 * Exam id of the first exam returned by loadExams. It is passed to the push-message count
	 * queries and to MoreExamActivity.
	 */
	private int mShowExamId;
	/**
	 * The isSend argument of the last checkOrder call. It selects order-detail type 4 (gift) or 3
	 * when the user views an unpaid order.
	 */
	private boolean mIsSend = false;
	/**
	 * Filled by parseMsgToJson and read by the lecture-deletion branch of mUpdateReceiver.
	 * addRedPoint declares a local variable with the same name, which hides this field inside that
	 * method.
	 */
	private JSONObject jsonObject;
	private ShowCircleListener mShowCircleListener;

	/**
	 * Fades the floating title bar in as the lecture list scrolls past the cover, and swaps the
	 * bar icons from dark to white.
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The offset is only an estimate built from the first visible row (see getScrollY).
			int scrollY = getScrollY((ListView) view);
			int thresholdY = mCircleCoverHeight
					- DisplayUtil.dip2px(mBaseActivity, 39);
			// The offset is clamped to [0, threshold] and divided as a float. With a 131px
			// threshold and a 65px offset, the ratio is about 0.50, giving alpha 126 and white
			// icons with the title. A threshold of 0 gives NaN, which the int cast turns into
			// alpha 0.
			float ratio = (float) Math.min(Math.max(scrollY, 0), thresholdY)
					/ thresholdY;

			// mutate() gives this view its own drawable state, so changing the alpha does not fade
			// other views that share the same background drawable.
			findViewById(R.id.fl_circle_float_bar).getBackground().mutate()
					.setAlpha((int) (ratio * 255));
			// Above 20% opacity the bar switches to white icons and shows the circle name. Below
			// it, the bar shows dark icons and an empty title.
			if (ratio > 0.2) {
				mBarSearchIv.setImageResource(R.drawable.float_bar_search_white);
				mShowCircleIv.setImageResource(R.drawable.show_circles_white);
				mMoreOperationIv
						.setImageResource(R.drawable.more_operation_white);
				mCircleTitleTv.setText(mCircleNameStr);
			} else {
				mBarSearchIv.setImageResource(R.drawable.float_bar_search);
				mShowCircleIv.setImageResource(R.drawable.show_circles);
				mMoreOperationIv.setImageResource(R.drawable.more_operation);
				mCircleTitleTv.setText("");
			}
		}
	};

	/**
	 * The same fade for the no-circle scroll view. It also detects the bottom of the content:
	 * scrollY plus visible height minus paddings equals the child's height. At that point it
	 * requests more lectures and makes the bar fully opaque with the title.
	 */
	private NewScrollView.OnScrollChangedListener onNotInScrollChangedListener = new NewScrollView.OnScrollChangedListener() {

		@Override
		public void OnScrollChanged(ScrollView scrollView, int x, int y,
				int oldx, int oldy) {
			int thresholdY = mCircleCoverHeight
					- DisplayUtil.dip2px(mBaseActivity, 39);
			float ratio = (float) Math.min(Math.max(y, 0), thresholdY)
					/ thresholdY;
			findViewById(R.id.fl_circle_float_bar).getBackground().mutate()
					.setAlpha((int) (ratio * 255));
			if (ratio > 0.2) {
				mBarSearchIv.setImageResource(R.drawable.float_bar_search_white);
				mShowCircleIv.setImageResource(R.drawable.show_circles_white);
				mMoreOperationIv
						.setImageResource(R.drawable.more_operation_white);
				mCircleTitleTv.setText(mCircleNameStr);
			} else {
				mBarSearchIv.setImageResource(R.drawable.float_bar_search);
				mShowCircleIv.setImageResource(R.drawable.show_circles);
				mMoreOperationIv.setImageResource(R.drawable.more_operation);
				mCircleTitleTv.setText("");
			}

			// 当滚动到底部的时候，进行加载数据
			if (scrollView.getScrollY() != 0
					&& scrollView.getScrollY() + scrollView.getHeight()
							- scrollView.getPaddingTop()
							- scrollView.getPaddingBottom() == scrollView
							.getChildAt(0).getHeight()) {
				loadCircleLectures(mCircleId);
				findViewById(R.id.fl_circle_float_bar).getBackground().mutate()
						.setAlpha(255);
				mCircleTitleTv.setText(mCircleNameStr);
			}
		}
	};

	// 处理各种消息
	private Handler mHandler = new Handler() {
		// The handler is built with the no-argument constructor, so it runs on the thread that
		// created the fragment. Network callbacks and the background time lookup use it to hand UI
		// work back to that thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_DATA:// 加载数据
				// isPay is true only when the circle was reloaded after a payment. In that case
				// every section is reloaded. Otherwise loadCircleOther reloads lectures only when
				// they are stale.
				boolean isPay = msg.getData().getBoolean("isPay");
				if (isPay) {
					loadCircleOtherPay();
				} else {
					loadCircleOther(mCircleId);
				}
				break;
			// Both loadOneCircle and loadCircleTopics send this message. The two guards make the
			// render wait until the topics and the circle details both exist, and clearing
			// mIsLoadTopic keeps the second message from rendering again.
			case SHOW_TOPIC:// 请求主题
				if (!mIsLoadTopic) {
					return;
				}
				if (mLearningCircle == null) {
					return;
				}
				mIsLoadTopic = false;
				// The pay layout shows every fetched topic (up to 5 are requested). Other layouts
				// show at most the first two. With 5 topics a member sees topics 0 and 1, and with
				// 1 topic only that one.
				if (mGoodsId > 0 && mLearningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE && !mLearningCircle.getIsTrade()) {
					showCircleTopics(mTopicList);
				} else {
					List<Topic> topics = new ArrayList<>();
					if (mTopicList.size() > 1) {
						topics.add(mTopicList.get(0));
						topics.add(mTopicList.get(1));
					} else if (mTopicList.size() > 0) {
						topics.add(mTopicList.get(0));
					}
					showCircleTopics(topics);
				}
				break;
			case SHOW_QUESTIONAIRE:
				if (!mInfoDialog.isShow()) {
					mInfoDialog.showDialog();
				}
				break;
			case CLOSE_QUESTIONAIRE:
				if (mInfoDialog.isShow()) {
					mInfoDialog.dismissDialog();
				}
				break;
			// Code 0 has no action.
			case SHOW_CONTENT_NONE_STATE:
				break;
			case SHARE_CIRCLE_INVITE:// 分享，邀请七天内有效
				// msg.obj holds the network time in milliseconds. Adding 7 × 24 × 60 × 60 × 1000 =
				// 604,800,000 ms makes the invitation expire one week after that time.
				long expireTime = (Long) msg.obj + (7 * 24 * 60
						* 60 * 1000);
				mWxShareWindow.setShareCircleInvite(mCircleNameStr,
						String.valueOf(mLearningCircle.getUserId()),
						mLearningCircle.getUsername(), mCircleLogo,
						String.valueOf(mCircleId), expireTime,
						mBaseActivity.mAccessToken);
				// The window is shown only while its anchor view exists and the activity is not
				// finishing. This matters because the message can arrive after the user has left.
				if (mShareView != null && !mBaseActivity.isFinishing()) {
					mWxShareWindow.showAtLocation(mShareView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
							0);
				}
				break;
			}
		}
	};
	/**
	 * Receives UI-update broadcasts from the push-message layer: new or removed circle messages,
	 * new homework, exams or announcements, and "read" or "load finished" notices. Any of these
	 * can reload content or recompute red dots.
	 */
	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			int operation = intent.getIntExtra("operation", 0);
			int number = intent.getIntExtra("number", 0);
			long messageId = intent.getLongExtra("messageId", -1);
			try {
				// Only operation 1 is handled. The push message is looked up by messageId, and its
				// fromUserId must equal this circle's id as text before anything reloads.
				if (intent.getAction().equals("action.ui.my.message.update")) {
					if (operation == 1) {
						// Membership-related pushes reload the whole page. Only the in-circle type
						// is also marked read, through SET_MESSAGE_READ_2 carrying the message id
						// as a string.
						if (type == PushType.TYPE_IN_CIRCLE
								|| type == PushType.TYPE_NOT_IN_CIRCLE
								|| type == PushType.TYPE_CIRCLE_MANAGER
								|| type == PushType.TYPE_CIRCLE_OWNER) {
							PushMessage pushMessage = PushMessageDao
									.getInstance().queryByMessageId(messageId);
							if (pushMessage != null) {
								String fromUserId = pushMessage.getFromUserId();
								if (fromUserId.equals(String.valueOf(mCircleId))) {
									changeFragementContent(mCircleId);
									if (type == PushType.TYPE_IN_CIRCLE) {
										Message msg = new Message();
										msg.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
										msg.obj = String.valueOf(messageId);
										MyApplication.getHandlerMessafeUtil()
												.sendMessage(msg);
									}
								}
							}
						} else if (type == PushType.TYPE_NEW_LIVING
								|| type == PushType.TYPE_NEW_SELFLEARNING) {
							// A new live or self-learning lecture in this circle reloads the list
							// from page 1. Clearing isFirstLoad and isClickHome keeps
							// loadCircleOther from reloading the same page again.
							PushMessage pushMessage = PushMessageDao
									.getInstance().queryByMessageId(messageId);
							if (pushMessage != null) {
								if (pushMessage
										.getFromUserId()
										.equals(String.valueOf(mCircleId))) {
									isFirstLoad = false;
									isClickHome = false;
									mStartPageNumber =1;
									loadCircleLectures(mCircleId);
								}
							}

						} else if (type == PushType.TYPE_DELETE_LECTURE
								|| type == PushType.TYPE_CANCLE_PUBLISH_LECTURE) {
							// The deleted or unpublished lecture id is read from the message's
							// JSON content. The list reloads only if that lecture is currently
							// loaded, and the method returns after the first match. A missing
							// "lectureId" key throws JSONException, which the catch below shows as
							// a parse-error toast.
							PushMessage lecturePush = PushMessageDao.getInstance()
									.queryByMessageId(messageId);
							if (lecturePush != null && parseMsgToJson(lecturePush.getContent())) {
								for (int i = 0; i < mRelatedLectureList.size(); i++) {
									long lectureId = mRelatedLectureList.get(i)
											.getId();
									if (lectureId == jsonObject
											.getInt("lectureId")) {
										isFirstLoad = false;
										isClickHome = false;
										mStartPageNumber=1;
										loadCircleLectures(mCircleId);
										return;
									}
								}
							}
						}
					}
				} else if (intent.getAction().equals("action.ui.other.update")) {
					if (operation == 1) {
						if (type == PushType.TYPE_NEW_HOMEWORK) {
							// Homework dots are not used when AppIds.isApp3() is true.
							if (AppIds.isApp3()) {
								return;
							}
							mHomeWorkNum = PushMessageDao.getInstance()
									.queryHomeCount(
											PushType.TYPE_NEW_HOMEWORK,
											LoginHelper.getLoginUserId(),
											mCircleId, mShowExamId);
							if (mHomeWorkNum == 0) {
								mNewHomeworRedIv.setVisibility(View.GONE);
								addRedPoint(mCircleId);
							} else {
								mNewHomeworRedIv.setVisibility(View.VISIBLE);
							}
						} else if (type == PushType.TYPE_NEW_EXAM) {
							mExamNum = PushMessageDao.getInstance()
									.queryHomeCount(
											PushType.TYPE_NEW_EXAM,
											LoginHelper.getLoginUserId(),
											mCircleId, mShowExamId);
							if (mExamNum == 0) {
								mMoreExamRedIv.setVisibility(View.GONE);
								addRedPoint(mCircleId);
							} else {
								// When the exam area is already visible, any new exam shows the
								// "more exams" dot. When it is hidden, the area is revealed first,
								// and the dot appears only for more than one exam. For example, a
								// count of 1 reveals the area without a dot.
								if (mExamAreaLL.getVisibility() == View.VISIBLE) {
									mMoreExamRedIv.setVisibility(View.VISIBLE);
								} else if (mExamAreaLL.getVisibility() == View.GONE) {
									mExamAreaLL.setVisibility(View.VISIBLE);
									if(mExamNum>1){
										mMoreExamRedIv.setVisibility(View.VISIBLE);
									}

								}
							}
						} else if (type == PushType.TYPE_NEW_ANNOUNCEMENT) {
							mAnnounceMentNum = PushMessageDao.getInstance()
									.queryHomeCount(
											PushType.TYPE_NEW_ANNOUNCEMENT,
											LoginHelper.getLoginUserId(),
											mCircleId, mShowExamId);
							if (mAnnounceMentNum == 0) {
								mNewAnnouncementRedIv.setVisibility(View.GONE);
								addRedPoint(mCircleId);
							} else {
								mNewAnnouncementRedIv
										.setVisibility(View.VISIBLE);
							}
						}
					}
				} else if (intent.getAction().equals(
						"action.ui.make.read.finish")) {
					addRedPoint(mCircleId);
				} else if (intent.getAction().equals("action.ui.load.finish")) {
					// When the exam area is hidden, the global new-exam count and this circle's
					// exam count row are cleared. The dot is hidden and DELETE_MESSAGES_3 is sent
					// (arg1 = type, arg2 = circle) only if every returned exam push came from this
					// circle. One from another circle returns early and leaves the dot as it is.
					if (type == PushType.TYPE_NEW_EXAM) {
						if(mExamAreaLL.getVisibility()==View.GONE){
							Log.e("mjn", "set 0");
							MyApplication.getHandlerMessafeUtil().setmNewExamNum(0);
							PushMessageNumDao.getInstance().deleteByCircleIdAndType(String.valueOf(mCircleId),type);
							List<PushMessage> pushMessages = PushMessageDao.getInstance().queryByType(type, mCircleId, false);
							if(pushMessages!=null&&pushMessages.size()>0){
								for(int i=0;i<pushMessages.size();i++){
									if(!pushMessages.get(i).getFromUserId().equals(String.valueOf(mCircleId))){
										return;
									}
								}
								mMoreExamRedIv.setVisibility(View.GONE);
								Message msg = new Message();
								msg.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
								msg.arg1 = type;
								msg.arg2=mCircleId;
								MyApplication.getHandlerMessafeUtil().sendMessage(msg);
							}
						}else{
							addRedPoint(mCircleId);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Reached when lecture-deletion content lacks an integer "lectureId" or the
				// push-message JSON cannot be read.
				ToastUtil.showToast(mBaseActivity,
						mBaseActivity.getString(R.string.parse_error));
			}
		}
	};
	/**
	 * Reacts to order and renewal outcomes. A successful payment for this circle's goods reloads
	 * it with isPay true. A renewal posts a my-circles refresh of type 2. A renew request opens
	 * the order flow, and an exit request leaves the circle.
	 */
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The goodsId extra defaults to 0, so a broadcast without it matches only when
			// mGoodsId is also 0.
			if (action.equals("action.myorder.pay.result")) {
				boolean payResult = intent.getBooleanExtra("payResult", false);
				long goodsId = intent.getLongExtra("goodsId", 0);
				if (payResult) {
					if (goodsId == mGoodsId) {
						loadOneCircle(true, mCircleId);
					}
				}
			} else if (action.equals("action.renew.success.result")) {
				// Event type 2 is also posted after leaving a paid circle.
				sendRefresMyCirclesEvent(2);
			} else if (action.equals("action.topic.lecture.renew")) {
				checkOrder(false, true);
			} else if (action.equals("action.topic.lecture.exit.circle")) {
				leaveCircle(mCircleId);
			}
		}
	};

	/**
	 * Any lecture-update broadcast restarts the list at page 1. If a page request is still in
	 * flight, it drops this call, and its response then sees the page mismatch and requests page 1
	 * itself.
	 */
	private BroadcastReceiver mLectureUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(LectureBroadcast.UPDATE_UI_LECTURE)) {
				mStartPageNumber = 1;
				loadCircleLectures(mCircleId);
			}
		}
	};

	/**
	 * Returns the most recently created instance, or null if no view has been created yet.
	 */
	public static CircleFragment getInstance() {
		return INSTANCE;
	}

	/**
	 * 申请加入学习圈
	 */
	@Override
	public void onApplyToJoinCircle(String reason) {
		// Called by JoinCircleDialog with the reason the user typed.
		applyToJoinCircle(mCircleId, reason);
	}

	/**
	 * Most entries that open circle content pass two gates in this order. If infoEx is 1 and the
	 * user has no study number, the education dialog opens. If a required questionnaire is
	 * unsubmitted, the questionnaire dialog opens, or a toast shows when that dialog is null.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 加入学习圈
		case R.id.apply_to_join_circle:
			// Shadow accounts and observers cannot join.
			if (mShadowFlag == 1 || mBaseActivity.mLoginUser.isObserverFlag()) {
				ToastUtil.showToast(mBaseActivity,
						R.string.not_into_circle);
				return;
			}
			// A valid membership state applies to join, with a reason dialog when one is required.
			// Otherwise the tap starts the renewal order flow.
			if (isInvalid) {
				if (mIsNeedReason) {
					JoinCircleDialog dialog = new JoinCircleDialog(
							mBaseActivity, mHint);
					dialog.setListener(this);
					dialog.showDialog();
				} else {

					applyToJoinCircle(mCircleId, null);
				}
			} else {
				checkOrder(false, true);

			}
			break;
		// 搜索
		case R.id.float_bar_search:
			intent = new Intent(mBaseActivity, SearchAllActivity.class);
			intent.putExtra("circleId", mCircleId);
			startActivity(intent);
			break;
		// 考试
		case R.id.item_exam_ll:
			// The exam entry exists only after loadExams returned at least one exam.
			if (mExamBean == null) {
				return;
			}
			if (mLearningCircle.getInfoEx() == 1
					&& TextUtils.isEmpty(mBaseActivity.mLoginUser.getStudyNum())) {
				mEducationDialog.showDialog();
				return;
			}
			if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
					&& mQuestionnaire.getSubmitFlag() == 0) {
				if (mInfoDialog != null) {
					mInfoDialog.showDialog();
				} else {
					ToastUtil.showToast(mBaseActivity,
							getString(R.string.must_write_questionaire));
				}
				return;
			}
			// An exam that timed out without a submission cannot be opened.
			if (mExamBean.getOuttimeFlag() == 1
					&& mExamBean.getSubmitFlag() == 0) {
				ToastUtil.showToast(mBaseActivity,
						getString(R.string.exam_outtime));
				return;
			}
			// The start time is compared with the device clock. An exam starting at 10:00 tapped
			// at 09:50 shows "not started".
			if (mExamBean.getStartTime() > System.currentTimeMillis()) {
				ToastUtil.showToast(mBaseActivity,
						getString(R.string.exam_not_start));
				return;
			}

			intent = new Intent(mBaseActivity, OneExamActivity.class);
			intent.putExtra("examId", mExamBean.getExamId());
			intent.putExtra("examName", mExamBean.getExamName());
			intent.putExtra("duration", mExamBean.getExamDuration());
			intent.putExtra("submitCount", mExamBean.getSubmitCount());
			intent.putExtra("canBackground", mExamBean.getCanBackground());
			intent.putExtra("submitId", mExamBean.getSubmitId());
			startActivity(intent);
			break;
		// The header share icon and the pay-bar share button do the same thing.
		case R.id.iv_circle_share:
		case R.id.ll_pay_share:
			if (mShadowFlag == 1 || mBaseActivity.mLoginUser.isObserverFlag()) {
				ToastUtil.showToast(mBaseActivity,
						R.string.not_share_circle);
				return;
			}
			showWxShareWindow(mCircleCoverIv, SHARE_CIRCLE);
			break;

		// 显示弹窗
		case R.id.iv_more_operation:
			mCirclePopupWindow.showHideWindow(mMoreOperationIv);
			break;

		// 点击显示第一层学习圈
		case R.id.iv_show_circles:
			if (mShowCircleListener != null) {
				mShowCircleListener.onShowCircle();
			}
			break;
		// 跳到公告
		case R.id.ll_announcement:
			startActivity(new Intent(mBaseActivity,
					AnnouncementActivity.class).putExtra("circleId", mCircleId));
			break;
		// 跳到文章
		case R.id.ll_circle_article:
			if (mLearningCircle.getInfoEx() == 1
					&& TextUtils.isEmpty(mBaseActivity.mLoginUser.getStudyNum())) {
				mEducationDialog.showDialog();
				return;
			}
			if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
					&& mQuestionnaire.getSubmitFlag() == 0) {
				if (mInfoDialog != null) {
					mInfoDialog.showDialog();
				} else {
					ToastUtil.showToast(mBaseActivity,
							getString(R.string.must_write_questionaire));
				}
				return;
			}
			startActivity(new Intent(mBaseActivity,
					CircleArticleActivity.class).putExtra("circleId", mCircleId));
			break;
		case R.id.ll_circle_forum:
			if (mBaseActivity.mLoginUser.isObserverFlag()) {
				ToastUtil.showToast(mBaseActivity,
						R.string.observer_not_forum);
				return;
			}
			startActivity(new Intent(mBaseActivity,
					CircleForumActivity.class).putExtra("circleId", mCircleId)
					.putExtra("circleName", mCircleNameStr));
			break;
		case R.id.ll_circle_group:
			startActivity(new Intent(mBaseActivity,
					CircleOrganizationActivity.class)
					.putExtra("circleId", mCircleId).putExtra("structureName",
							mLearningCircle.getStructureName()));
			break;
		case R.id.ll_homework:
			if (mLearningCircle.getInfoEx() == 1
					&& TextUtils.isEmpty(mBaseActivity.mLoginUser.getStudyNum())) {
				mEducationDialog.showDialog();
				return;
			}
			if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
					&& mQuestionnaire.getSubmitFlag() == 0) {
				if (mInfoDialog != null) {
					mInfoDialog.showDialog();
				} else {
					ToastUtil.showToast(mBaseActivity,
							getString(R.string.must_write_questionaire));
				}
				return;
			}
			startActivity(new Intent(mBaseActivity,
					MyHomeworkActivity.class).putExtra("circleId", mCircleId));
			break;
		// 练习
		case R.id.ll_practice_exercise:
			if (mLearningCircle.getInfoEx() == 1
					&& TextUtils.isEmpty(mBaseActivity.mLoginUser.getStudyNum())) {
				mEducationDialog.showDialog();
				return;
			}
			if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
					&& mQuestionnaire.getSubmitFlag() == 0) {
				if (mInfoDialog != null) {
					mInfoDialog.showDialog();
				} else {
					ToastUtil.showToast(mBaseActivity,
							getString(R.string.must_write_questionaire));
				}
				return;
			}
			openPracticeExerciseWebPage();
			break;
		// The questionnaire details screen is opened without the education or questionnaire gates.
		case R.id.ll_one_naire:// 问卷详情
			startActivity(new Intent(mBaseActivity,
					QuestionnaireActivity.class).putExtra("examId",
					mQuestionnaire.getExamId()).putExtra("paperId",
					mQuestionnaire.getPaperId()).putExtra("checkFlag",
					mQuestionnaire.getCheckFlag()).putExtra("circleId",
					String.valueOf(mCircleId)));
			break;
		case R.id.ll_item_exam_pool://考场详情
			if (mLearningCircle.getInfoEx() == 1
					&& TextUtils.isEmpty(mBaseActivity.mLoginUser.getStudyNum())) {
				mEducationDialog.showDialog();
				return;
			}
			if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
					&& mQuestionnaire.getSubmitFlag() == 0) {
				if (mInfoDialog != null) {
					mInfoDialog.showDialog();
				} else {
					ToastUtil.showToast(mBaseActivity,
							getString(R.string.must_write_questionaire));
				}
				return;
			}
			// An exam pool cannot be entered while it is still being generated or after it became
			// invalid.
			if (mExamPool.getState() == Constants.EXAM_POOL_STATE_GENERATING){
				ToastUtil.showToast(mBaseActivity, getString(R.string.waiting_exam_pool));
				return ;
			}
			if (mExamPool.getState() == Constants.EXAM_POOL_STATE_INVALID){
				ToastUtil.showToast(mBaseActivity, getString(R.string.exam_pool_invalid));
				return ;
			}

			startActivity(new Intent(mBaseActivity,
					OneExamPoolActivity.class).putExtra("paperId",
					mExamPool.getPaperId()).putExtra("examPoolName",
					mExamPool.getExamName()).putExtra("examId",
					mExamPool.getExamId()).putExtra("circleId",
					String.valueOf(mCircleId)).putExtra("endTime",
					mExamPool.getEndTime()).putExtra("state",mExamPool.getState())
					.putExtra("goodFlag",mExamPool.getGoodFlag()).putExtra("submitNum",mExamPool.getSubmitNum()));
			break;
		// 展示更多考场
		case R.id.tv_show_more_exam_pools:
			if (mLearningCircle.getInfoEx() == 1
					&& TextUtils.isEmpty(mBaseActivity.mLoginUser.getStudyNum())) {
				mEducationDialog.showDialog();
				return;
			}
			if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
					&& mQuestionnaire.getSubmitFlag() == 0) {
				if (mInfoDialog != null) {
					mInfoDialog.showDialog();
				} else {
					ToastUtil.showToast(mBaseActivity,
							getString(R.string.must_write_questionaire));
				}
				return;
			}
			startActivity(new Intent(mBaseActivity,
					MoreExamPoolActivity.class).putExtra("circleId",
					String.valueOf(mCircleId)));
			break;
		// 展示更多问卷
		case R.id.tv_show_more_naire:
			startActivity(new Intent(mBaseActivity,
					CircleQuestionnaireActivity.class).putExtra("circleId",
					String.valueOf(mCircleId)));
			break;
		// 展示所有考试
		case R.id.tv_show_more_exams:
			if (mLearningCircle.getInfoEx() == 1
					&& TextUtils.isEmpty(mBaseActivity.mLoginUser.getStudyNum())) {
				mEducationDialog.showDialog();
				return;
			}
			if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
					&& mQuestionnaire.getSubmitFlag() == 0) {
				if (mInfoDialog != null) {
					mInfoDialog.showDialog();
				} else {
					ToastUtil.showToast(mBaseActivity,
							getString(R.string.must_write_questionaire));
				}
				return;
			}
			startActivity(new Intent(mBaseActivity,
					MoreExamActivity.class).putExtra("circleId", mCircleId)
					.putExtra("examId",mShowExamId));
			break;
		// 跳到教师发布课程
		case R.id.ll_want_to_lecture:
			if (mBaseActivity.mLoginUser.isObserverFlag()) {
				ToastUtil.showToast(mBaseActivity,
						R.string.observer_not_create_lecture);
				return;
			}
			startActivity(new Intent(mBaseActivity,
					MyTeachLectureActivity.class).putExtra("circleId", mCircleId)
					.putExtra("circleMsg", mCircleMsg));
			break;

		case R.id.ll_showhide_introduce:
			if (mCircleIntroduceLayout.getVisibility() == View.VISIBLE) {
				showIntroduce(false);
			} else {
				showIntroduce(true);
			}
			break;
		case R.id.rl_upper_level_circle:
			intent = new Intent(mBaseActivity,
					LearningCircleDetailActivity.class);
			intent.putExtra("circleId", mUpperLevelCircleId);
			startActivity(intent);
			break;
		case R.id.ll_source_share:
			startActivity(new Intent(mBaseActivity,
					CircleSourceShareActivtity.class).putExtra("circleId",
					mCircleId));
			break;
		case R.id.tv_show_more_topics:
			if (mLearningCircle.getInfoEx() == 1
					&& TextUtils.isEmpty(mBaseActivity.mLoginUser.getStudyNum())) {
				mEducationDialog.showDialog();
				return;
			}
			if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
					&& mQuestionnaire.getSubmitFlag() == 0) {
				if (mInfoDialog != null) {
					mInfoDialog.showDialog();
				} else {
					ToastUtil.showToast(mBaseActivity,
							getString(R.string.must_write_questionaire));
				}
				return;
			}
			intent = new Intent(mBaseActivity,
					LearningTopicsActivity.class);
			intent.putExtra("circleId", mCircleId);
			intent.putExtra("exitFlag", mExitFlag);
			intent.putExtra("hideCircle", true);
			intent.putExtra("isInvalid", isInvalid);
			// Topic lists show fees under the same pay-layout test used across this class.
			if (mGoodsId > 0 && mLearningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE && !mLearningCircle.getIsTrade()) {
				intent.putExtra("isShowFee", true);
			} else {
				intent.putExtra("isShowFee", false);
			}
			startActivity(intent);

			break;

		case R.id.tv_show_more:
			if (mLearningCircle.getInfoEx() == 1
					&& TextUtils.isEmpty(mBaseActivity.mLoginUser.getStudyNum())) {
				mEducationDialog.showDialog();
				return;
			}
			if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
					&& mQuestionnaire.getSubmitFlag() == 0) {
				if (mInfoDialog != null) {
					mInfoDialog.showDialog();
				} else {
					ToastUtil.showToast(mBaseActivity,
							getString(R.string.must_write_questionaire));
				}
				return;
			}
			 startActivity(new Intent(mBaseActivity,
			 AllLectureAcitivity.class).putExtra("circleId", mCircleId)
					 .putExtra("hideCircle", true)
					 .putExtra("isInvalid",isInvalid));
			break;
		// "Join now" on the pay bar and "renew" in the header both open the order flow as a
		// renewal.
		case R.id.tv_buy_money:// 立即加入
		case R.id.tv_immediately_renew:
			checkOrder(false, true);
			break;
		case R.id.ll_pay_present:
			if (mShadowFlag == 1 || mBaseActivity.mLoginUser.isObserverFlag()) {
				ToastUtil.showToast(mBaseActivity,
						R.string.not_give_circle);
				return;
			}
			checkOrder(true, false);
			break;
		case R.id.tv_create_circle_hint:// 跳到创建学习圈
			if (mBaseActivity.mLoginUser.isObserverFlag()) {
				ToastUtil.showToast(mBaseActivity,
						R.string.observer_not_create_circle);
				return;
			}
			// Circle administrators (adminFlag 1) go to their circle list. Other users go to the
			// create screen.
			if (UserDao.getInstance()
					.getUserByUserId(mBaseActivity.mLoginUser.getUserId())
					.getAdminFlag() == 1) {
				startActivity(new Intent(mBaseActivity,
						MyAllCirclesActivity.class));
			} else {
				startActivity(new Intent(mBaseActivity,
						CreateCircleActivity.class));
			}
			break;
		case R.id.tv_credit_state:// 申请学分
			// Credit can be applied for only by joined members. State 1 sends the request, and 2
			// and 3 only explain the current state.
			if (mExitFlag != 1) {
				ToastUtil.showToast(mBaseActivity, "请先加入学习圈！");
				return;
			}
			if (mApplyCredit == 1) {
				updateCompleteTime();
			} else if (mApplyCredit == 2) {
				ToastUtil.showToast(mBaseActivity,
						getString(R.string.apply_credit_success_hint));
			} else if (mApplyCredit == 3) {
				ToastUtil.showToast(mBaseActivity,
						getString(R.string.apply_credit_already_hint));
			}
			break;

		default:
			break;
		}

	}

	/**
	 * circleId and isClickHome are read from the arguments on every call. Only when createView is
	 * true does it wire views, register EventBus and the three receivers, and load content, so
	 * each such creation must be balanced by onDestroy.
	 */
	@Override
	protected void onCreateView(Bundle savedInstanceState, boolean createView) {
		Bundle bundle = getArguments();
		mCircleId = bundle.getInt("circleId");
		isClickHome = bundle.getBoolean("isClickHome");
		if (!createView) {
			return;
		}
		// initView must run before changeFragementContent, because loading writes to the views it
		// binds. mDateFormat and mLoadHandler are created afterwards because they are used only by
		// later refresh callbacks.
		INSTANCE = this;
		mBaseActivity = (BaseActivity) getActivity();
		mConfig = MyApplication.getInstance().getConfig();
		EventBus.getDefault().register(this);
		initView();
		changeFragementContent(mCircleId);
		mBaseActivity.registerReceiver(mUpdateReceiver,
				HandlerMessafeUtil.getUiUpdateActionFilter());
		mBaseActivity.registerReceiver(mFinishReceiver,
				FinishActivityHelper.getFinishFilter());
		IntentFilter filter = new IntentFilter();
		filter.addAction(LectureBroadcast.UPDATE_UI_LECTURE);
		mBaseActivity.registerReceiver(mLectureUpdateReceiver, filter);
		mLoadHandler = new Handler();
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		// Shows the stored last refresh time, if any, in the list's header.
		String updateTime = SPUtils.get("circle_update_time", "");
		if (updateTime != null && !updateTime.isEmpty()) {
			mRelatedLectureLv.setRefreshTime(updateTime);
		}
	}

	@Override
	protected int inflateLayoutId() {
		return R.layout.fragment_circle;
	}

	/**
	 * 切换显示内容
	 */
	private void changeFragementContent(int circleId) {
		// Id 0 switches to the no-circle page. Any other id switches to the circle page and starts
		// the four circle requests.
		if (circleId == 0) {
			mCircleTitleTv.setText("");
			findViewById(R.id.fl_circle_float_bar).getBackground().mutate()
					.setAlpha(0);
			mRelatedLectureLv.setVisibility(View.GONE);
			mMoreOperationIv.setVisibility(View.GONE);
			mRemindToJoinCircleNsv.setVisibility(View.VISIBLE);
			findViewById(R.id.fl_circle_float_bar).setVisibility(View.GONE);
			mCreagteCircleTv.setVisibility(View.VISIBLE);
			SpannableStringBuilder builder = new SpannableStringBuilder(
					"您还可以自己创建学习圈，点击创建学习圈");
			Pattern pattern = Pattern.compile("创建学习圈");
			Matcher matcher = pattern.matcher("您还可以自己创建学习圈，点击创建学习圈");
			// The sentence contains the phrase twice, at characters 6–11 and 14–19. The counter
			// skips the first match, so only the second occurrence (14 to 19) becomes a link to
			// the create flow.
			int i = 0;
			while (matcher.find()) {
				if (i == 0) {
					i++;
					continue;
				}
				builder.setSpan(new MyClickableSpan(mBaseActivity,
						new MyClickableSpan.MyClickableSpanListener() {

							@Override
							public void onTextClick() {
								if (mBaseActivity.mLoginUser.isObserverFlag()) {
									ToastUtil
											.showToast(
													mBaseActivity,
													R.string.observer_not_create_circle);
									return;
								}
								if (UserDao
										.getInstance()
										.getUserByUserId(
												mBaseActivity.mLoginUser
														.getUserId())
										.getAdminFlag() == 1) {
									startActivity(new Intent(mBaseActivity,
											MyAllCirclesActivity.class));
								} else {
									startActivity(new Intent(mBaseActivity,
											CreateCircleActivity.class));
								}
							}
						}, true), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			mCreagteCircleTv.setText(builder);
			mCreagteCircleTv
					.setMovementMethod(LinkMovementMethod.getInstance());
			// The no-circle page lists recommended (pinned) circles.
			loadHotCircles();
		} else {
			mRemindToJoinCircleNsv.setVisibility(View.GONE);
			mRelatedLectureLv.setVisibility(View.VISIBLE);
			mMoreOperationIv.setVisibility(View.VISIBLE);
			findViewById(R.id.fl_circle_float_bar).setVisibility(View.VISIBLE);
			mCreagteCircleTv.setVisibility(View.GONE);
			loadCircleData(circleId);
			// mCircleId is updated only after loadCircleData returns. Code that runs synchronously
			// inside it and reads mCircleId, such as parts of addRedPoint, still sees the previous
			// circle. Network callbacks run later and see the new id.
			mCircleId = circleId;
		}

	}

	/**
	 * 初始化加入学习圈的控件
	 */
	private void initNotExistCircleView() {
		// Binds the no-circle page. Tapping a recommended circle opens its detail screen, and the
		// tail of the reminder text becomes a link handled by onTextClick.
		mHotCircleLv = (MyListView) findViewById(R.id.lv_hot_circle);
		mHotCircleList = new ArrayList<>();
		mHotCircleAdapter = new MyListViewAdapter<LearningCircle>(mBaseActivity,
				mHotCircleList);
		mHotCircleLv.setAdapter(mHotCircleAdapter);
		mHotCircleLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						LearningCircle learningCircle = mHotCircleList
								.get(position);
						if (learningCircle == null) {
							return;
						}
						startActivity(new Intent(mBaseActivity,
								LearningCircleDetailActivity.class).putExtra(
								"circleId", learningCircle.getCircleId()));
					}
				});
		mRemindToJoinCircleTv = (TextView) findViewById(R.id.tv_remind_to_join_circle);
		String remindString = mBaseActivity.getResources().getString(
				R.string.join_circle_reminder);
		SpannableString circleSpannableString = new SpannableString(
				remindString);
		// The link runs from "查看更多" to the end of the text. The string resource must contain that
		// phrase, because indexOf would return -1 and setSpan rejects a negative start. Flag 33 is
		// Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
		int start = remindString.indexOf("查看更多");
		circleSpannableString.setSpan(new MyClickableSpan(mBaseActivity, this),
				start, circleSpannableString.length(), 33);
		mRemindToJoinCircleTv.setText(circleSpannableString);
		mRemindToJoinCircleTv.setMovementMethod(LinkMovementMethod
				.getInstance());
		// A transparent highlight keeps the link from flashing a coloured background when tapped.
		mRemindToJoinCircleTv.setHighlightColor(0);
	}

	/**
	 * 初始化角色统一的控件
	 */
	private void initView() {
		// Builds the views and dialogs shared by both page modes. The two mode-specific
		// initialisers run after the dialogs exist, because their listeners call them.
		mCircleShareIv = (ImageView) findViewById(R.id.iv_circle_share);
		mCircleShareIv.setOnClickListener(this);
		mRemindToJoinCircleNsv = (NewScrollView) findViewById(R.id.nsv_not_in_circle_scrollview);
		mMoreOperationIv = (ImageView) findViewById(R.id.iv_more_operation);
		mMoreOperationIv.setImageResource(R.drawable.more_operation);
		mBackIv=(ImageView)findViewById(R.id.iv_back);
		mBackIv.setVisibility(View.GONE);
		mMoreOperationIv.setOnClickListener(this);
		mBarSearchIv = (ImageView) findViewById(R.id.float_bar_search);
		mBarSearchIv.setImageResource(R.drawable.float_bar_search);
		mBarSearchIv.setOnClickListener(this);
		mMoreCircleRedIv = (ImageView) findViewById(R.id.iv_new_circle_message_number);
		mFloatBarFl = (FrameLayout) findViewById(R.id.fl_circle_float_bar);
		// The floating bar stays hidden until a layout is chosen. The member layout shows it and
		// the pay layout hides it.
		mFloatBarFl.setVisibility(View.GONE);// 不显示填充空间
		mPrivateNumTv = (TextView) findViewById(R.id.tv_private_lecture_num);
		mInfoDialog = new InfoDialog(mBaseActivity, mBaseActivity
				.getResources().getString(R.string.must_write_questionaire),
				mBaseActivity.getResources().getString(
						R.string.to_write_questionaire));
		// Confirming opens the questionnaire held in mQuestionnaire. This dialog is shown only
		// while loadNaire has found a required questionnaire.
		mInfoDialog.setListener(new InfoDialog.OnClickListener() {

			@Override
			public void onOkClick() {
				startActivity(new Intent(mBaseActivity,
						QuestionnaireActivity.class).putExtra("examId",
						mQuestionnaire.getExamId()).putExtra("paperId",
						mQuestionnaire.getPaperId()).putExtra("checkFlag",
						mQuestionnaire.getCheckFlag()).putExtra("circleId",
						String.valueOf(mCircleId)));
			}

			@Override
			public void onCancelClick() {

			}

		});
		mEducationDialog = new InfoDialog(mBaseActivity, mBaseActivity
				.getResources().getString(R.string.must_education_info),
				mBaseActivity.getResources().getString(
						R.string.to_write_education_info));
		mEducationDialog.setListener(new InfoDialog.OnClickListener() {
			@Override
			public void onOkClick() {
				startActivity(new Intent(mBaseActivity,
						EducationInfoActivity.class));
			}

			@Override
			public void onCancelClick() {

			}
		});
		mVipExpireDialog = new VipExpireDialog(mBaseActivity);
		// The VIP-expired dialog offers renewal, through the order flow, or leaving. Leaving here
		// repeats the manager and join-type checks of onExitCircleClicked but not the shadow or
		// observer check.
		mVipExpireDialog.setListener(new VipExpireDialog.OnClickListener() {
			@Override
			public void onRenewClick() {
				checkOrder(false, true);
			}

			@Override
			public void onExitClick() {
				if (mIsCircleManager) {
					ToastUtil.showToast(mBaseActivity, "学习圈管理员不能退出学习圈！");
					return;
				}
				if (mLearningCircle.getJoinType() == 1) {
					mPointDialog.setContent(getString(R.string.circle_exit_pay));
				} else {
					mPointDialog.setContent(getString(R.string.circle_exit));
				}
				mPointDialog.showDialog();
			}
		});
		mCreagteCircleTv = (TextView) findViewById(R.id.tv_create_circle);
		initNotExistCircleView();
		initExistCircleView();

		// Shown by checkOrder when an unpaid order already exists. "Look" opens that order's
		// details by mOrderId.
		mDialog = new CircleInviteDialog(mBaseActivity);
		mDialog.setContent(getString(R.string.have_no_pay_order),
				getString(R.string.publish_circles_sure));
		mDialog.setListener(new CircleInviteDialog.OnClickListener() {

			@Override
			public void onLookClick() {
				Intent intent = new Intent(mBaseActivity,
						OrderDetailActivity.class);
				// Type 4 for a gift order, 3 for one's own.
				if (mIsSend) {
					intent.putExtra("type", 4);
				} else {
					intent.putExtra("type", 3);
				}
				intent.putExtra("orderId", mOrderId);
				intent.putExtra("circleId", mCircleId);
				startActivity(intent);
			}
		});
		perfectInfoDialog = new PointDialog(mBaseActivity);
		perfectInfoDialog.setContent(getString(R.string.circle_perfect_info));
		perfectInfoDialog.setSureText("去完善");
		perfectInfoDialog.setCancelText("暂不完善");
		perfectInfoDialog.setListener(new PointDialog.OnClickListener() {

			@Override
			public void onOkClick() {
				startActivity(new Intent(mBaseActivity,
						PerfectInfoActivity.class));
			}

			@Override
			public void onCancelClick() {

			}
		});

	}

	/**
	 * 初始化已加入学习圈控件
	 */
	private void initExistCircleView() {
		// Binds the circle page. Most views live in mHeaderView, which is inflated once and added
		// as the lecture list's header.
		mRelatedLectureLv = (XListView) findViewById(R.id.lv_circle_lecture);
		mShowCircleIv = (ImageView) findViewById(R.id.iv_show_circles);
		mShowCircleIv.setOnClickListener(this);
		mShowCircleIv.setImageResource(R.drawable.show_circles);
		mCircleTitleTv = (TextView) findViewById(R.id.tv_learning_circle_title);
		findViewById(R.id.fl_circle_float_bar).getBackground().mutate()
				.setAlpha(0);
		// The header is inflated only once, so repeated calls reuse the same header views.
		if (mHeaderView == null) {
			LayoutInflater mInflater = LayoutInflater.from(mBaseActivity);
			mHeaderView = mInflater.inflate(
					R.layout.learning_circle_introduce_view, null);
		}

		mGroupLl = (LinearLayout) ViewHolder.get(mHeaderView,
				R.id.ll_circle_group);

		mGroupName = (TextView) ViewHolder.get(mHeaderView, R.id.tv_group_name);

		mCircleCoverLayout = (RelativeLayout) ViewHolder.get(mHeaderView,
				R.id.ll_circle_cover);
		ViewGroup.LayoutParams params = mCircleCoverLayout.getLayoutParams();
		// 设置学习圈封面高度
		params.width = SystemUtil.getScreenWidth(mBaseActivity);
		// The cover keeps a 375:127 aspect ratio at full screen width. A 1080px-wide screen gives
		// 1080 × 127 / 375 = 365.76, truncated to 365px.
		params.height = (int) (params.width * 1.0f * 127 / 375);
		// 39dp is the height of the logo row that overlaps the cover's bottom edge.
		mCircleCoverHeight = params.height
				- DisplayUtil.dip2px(mBaseActivity, 39);
		mCircleCoverLayout.setLayoutParams(params);
		mCircleLogoLayout = (LinearLayout) ViewHolder.get(mHeaderView,
				R.id.ll_circle_logo);
		int left = DisplayUtil.dip2px(mBaseActivity, 15);
		// The logo starts 39dp above the cover's bottom, so it overlaps the cover. With a 365px
		// cover and 39dp = 117px, the top margin is 248px.
		int top = params.height - DisplayUtil.dip2px(mBaseActivity, 39);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCircleLogoLayout
				.getLayoutParams();
		layoutParams.setMargins(left, top, 0, 0);
		mCircleLogoLayout.setLayoutParams(layoutParams);

		mCircleCoverIv = (ImageView) ViewHolder.get(mHeaderView,
				R.id.iv_circle_cover);
		mCircleLogoIv = (ImageView) ViewHolder.get(mHeaderView,
				R.id.iv_circle_logo);
		mCreditStateTv = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_credit_state);
		mCreditStateTv.setOnClickListener(this);
		mCircleNameTv = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_circle_name);
		mPersonCountTv = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_person_count);
		mLectureCountTv = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_lecture_count);

		mCircleDescWv = (WebView) ViewHolder.get(mHeaderView,
				R.id.wv_learning_circle_desc);
		mApplyToJoinCircle = (Button) ViewHolder.get(mHeaderView,
				R.id.apply_to_join_circle);
		mUpperLevelCircleNameTv = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_upper_level_circle_name);
		mShowMore = (TextView) ViewHolder.get(mHeaderView, R.id.tv_show_more);
		mShowHideIntroduceLayout = (LinearLayout) ViewHolder.get(mHeaderView,
				R.id.ll_showhide_introduce);
		mIntroduceArrowIv = (ImageView) ViewHolder.get(mHeaderView,
				R.id.iv_introduce_arrow);
		mCircleIntroduceLayout = (LinearLayout) ViewHolder.get(mHeaderView,
				R.id.ll_circle_introduce);
		mUpperLevelCircleRl = (RelativeLayout) ViewHolder.get(mHeaderView,
				R.id.rl_upper_level_circle);
		mCircleBarLayout = (LinearLayout) ViewHolder.get(mHeaderView,
				R.id.ll_circle_bar);
		mCircleOperationLayout = (LinearLayout) ViewHolder.get(mHeaderView,
				R.id.ll_circle_operation);
		mRelatedTopicsLayout = (LinearLayout) ViewHolder.get(mHeaderView,
				R.id.ll_related_topics);
		mTopicsGv = (MyGridView) ViewHolder.get(mHeaderView, R.id.gv_pay_topics);
		mDetailTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_detail);
		mStatementTv = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_circle_statement);
		mArrowUpIv = (ImageView) ViewHolder.get(mHeaderView,
				R.id.iv_introduce_arrow_up);
		mAdministratorsLl = (LinearLayout) ViewHolder.get(mHeaderView,
				R.id.ll_administrators);
		mManagersLv = (ListView) ViewHolder.get(mHeaderView,
				R.id.lv_circle_manager);
		mManagerList = new ArrayList<>();
		mManagerAdapter = new ManagerAdapter<>(mBaseActivity, mManagerList);
		mManagersLv.setAdapter(mManagerAdapter);
		mMoreTopicsTv = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_show_more_topics);
		mPayBarLl = (LinearLayout) findViewById(R.id.ll_bottom_pay);
		mCirclePopupWindow = new CirclePopupWindow(mBaseActivity, this);
		mCirclePopupWindow.setShowExitLl(false);
		mPointDialog = new PointDialog(mBaseActivity);
		mPointDialog
				.setListener(new PointDialog.OnClickListener() {
					@Override
					public void onCancelClick() {

					}

					@Override
					public void onOkClick() {
						leaveCircle(mCircleId);
					}
				});
		mVipValidityTv = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_vip_validity);
		mRenewInfoLl = (LinearLayout) ViewHolder.get(mHeaderView,
				R.id.ll_renew_info);
		mLastTimeTv = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_last_time);
		mRenewTv = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_immediately_renew);
		mRenewTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mRenewTv.setOnClickListener(this);

		// The header is added before setAdapter, which older ListView versions require, and it is
		// not selectable.
		mRelatedLectureLv.addHeaderView(mHeaderView, null, false);
		mRelatedLectureList = new ArrayList<>();
		mRelatedLectureAdapter = new MyListViewAdapter<>(
				mBaseActivity, mRelatedLectureList);
		mRelatedLectureLv.setAdapter(mRelatedLectureAdapter);
		mRelatedLectureLv.setPullLoadEnable(true);
		mRelatedLectureLv.setXListViewListener(this);
		mRelatedLectureLv.setDivider(null);
		mRelatedLectureLv.setOnScrollListener(mOnScrollListener);
		mRelatedLectureLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int i, long l) {
						Log.i("aaa", "position::::" + i);
						// The first two positions are header rows, one of them being mHeaderView,
						// so list position 5 is lecture index 3.
						if (i < 2) {
							return;
						}
						NewChairs.LectureListEntity lecture = mRelatedLectureList
								.get(i - 2);
						int lectureId = lecture.getId();
						// A lecture with memberTrade other than -1 needs a valid membership. When
						// isInvalid is false, the expiry dialog opens instead.
						if (lecture.getMemberTrade() != -1 && !isInvalid) {
							mVipExpireDialog.showDialog();
							return;
						}
						mLecturePosition = i - 2;
						checkTrade(1,
								String.valueOf(lectureId),
								lecture, 0, 0);
					}
				});

		// 调查问卷
		mNaireAreaLl = (LinearLayout) ViewHolder.get(mHeaderView,
				R.id.ll_naire_area);
		mOneNaireLl = (LinearLayout) ViewHolder.get(mHeaderView,
				R.id.ll_one_naire);
		mOneNaireLl.setOnClickListener(this);
		mNaireMoreTv = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_show_more_naire);
		mNaireMoreTv.setOnClickListener(this);
		mNaireTitleTv = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_naire_title);
		mNaireEndTimeTv = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_naire_time);

		// 首页，考试
		mExamAreaLL = (LinearLayout) ViewHolder.get(mHeaderView,
				R.id.ll_exam_area);
		mExamLl = (LinearLayout) ViewHolder.get(mHeaderView, R.id.item_exam_ll);
		mExamLl.findViewById(R.id.iv_new_one_exam).setVisibility(View.GONE);
		mExamIsSubmitIV = (ImageView) ViewHolder.get(mHeaderView,
				R.id.iv_exam_is_submit);// 是否提交与考试是否超时图标
		mExamTitleTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_exam_title);// 考试标题
		mExamTotalTimeTv = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_exam_time);// 考试时长
		mExamEndTimeTv = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_exam_endTime);// 截止时间或开始时间
		mExamLineV = ViewHolder.get(mHeaderView, R.id.v_line_exam);
		mExamStatusFl = (FrameLayout) ViewHolder.get(mHeaderView, R.id.fl_exam_status);
		mExamStatusTv = (TextView) ViewHolder.get(mHeaderView,R.id.tv_exam_status);// 考试状态
		mExamResultTv = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_exam_result);// 考试结果
		mExamLl.setOnClickListener(this);
		mNewAnnouncementRedIv = (ImageView) ViewHolder.get(mHeaderView,
				R.id.iv_new_one_announcement);
		mNewHomeworRedIv = (ImageView) ViewHolder.get(mHeaderView,
				R.id.iv_new_one_homework);
		mMoreExamRedIv = (ImageView) ViewHolder.get(mHeaderView,
				R.id.iv_new_more_exam);

		// 考场
		mExamPoolLl = (LinearLayout) ViewHolder.get(mHeaderView,
				R.id.ll_exam_pool_area);
		mOneExamPoolLl = (LinearLayout) ViewHolder.get(mHeaderView,
				R.id.ll_item_exam_pool);
		mOneExamPoolLl.setOnClickListener(this);
		mMoreExamPoolTv = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_show_more_exam_pools);
		mMoreExamPoolTv.setOnClickListener(this);
		mExamPoolTitleTv = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_exam_pool_title);
		mExamPoolTimeTv = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_exam_pool_time);
		mExamPoolStatusTv = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_exam_pool_status);
		mExamPoolLineV = ViewHolder.get(mHeaderView, R.id.v_line_exam_pool);
		mApplyToJoinCircle.setOnClickListener(this);
		mShowMore.setOnClickListener(this);
		findViewById(R.id.ll_circle_group).setOnClickListener(this);
		findViewById(R.id.ll_announcement).setOnClickListener(this);
		mHomeWorkLl = (LinearLayout) findViewById(R.id.ll_homework);
		mHomeWorkLl.setOnClickListener(this);
		findViewById(R.id.ll_practice_exercise).setOnClickListener(this);
		findViewById(R.id.ll_want_to_lecture).setOnClickListener(this);
		findViewById(R.id.ll_circle_forum).setOnClickListener(this);
		findViewById(R.id.ll_circle_article).setOnClickListener(this);
		mSourceShareLl = (LinearLayout)findViewById(R.id.ll_source_share);
		mSourceShareLl.setOnClickListener(this);
		mShowHideIntroduceLayout.setOnClickListener(this);
		mUpperLevelCircleRl.setOnClickListener(this);
		findViewById(R.id.tv_show_more_topics).setOnClickListener(this);
		findViewById(R.id.tv_show_more_exams).setOnClickListener(this);
		mRemindToJoinCircleNsv
				.setOnScrollChangedListener(onNotInScrollChangedListener);
		// 收藏不做
		findViewById(R.id.ll_pay_favorite).setVisibility(View.GONE);
		findViewById(R.id.ll_pay_share).setOnClickListener(this);
		findViewById(R.id.ll_pay_present).setOnClickListener(this);
		// 立即加入
		((TextView) findViewById(R.id.tv_buy_money)).setText(mBaseActivity
				.getString(R.string.join_immediately));
		findViewById(R.id.tv_buy_money).setOnClickListener(this);

		mCreateHintLl = (LinearLayout) findViewById(R.id.ll_create_circle_hint);
		mCloseHintIv = (ImageView) findViewById(R.id.iv_close_hint);
		// The "create your own circle" hint shows while it has been closed fewer than two times
		// and a circle is being viewed.
		if (SPUtils.get("close_create_circle", 0) < 2 && mCircleId > 0) {
			mCreateHintLl.setVisibility(View.VISIBLE);
		}
		mCloseHintIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Animation animation = AnimationUtils.loadAnimation(
						mBaseActivity, R.anim.delete_set);
				mCreateHintLl.startAnimation(animation);
				mCloseHintIv.startAnimation(AnimationUtils.loadAnimation(
						mBaseActivity, R.anim.delete_rotate));
				mCreateHintLl.setVisibility(View.GONE);
				// Each close increments the stored count. The second close (count 1 to 2) also
				// shows a toast saying where circles can be created, and after that the hint stays
				// hidden.
				int number = SPUtils.get("close_create_circle", 0);
				if (number < 2) {
					if (number == 1) {
						ToastUtil.showLongPeriodToast(mBaseActivity,
								R.string.to_me_create);
					}
					SPUtils.put("close_create_circle", number + 1);
				}
			}
		});
		findViewById(R.id.tv_create_circle_hint).setOnClickListener(this);

		// 学习圈优惠券
		mCoupons = new ArrayList<>();
		mCircleCouponHlv = (HorizontalListView) ViewHolder.get(mHeaderView,
				R.id.hlv_coupons);
		mCouponAdapter = new CircleCouponAdapter<>(
				mBaseActivity, mCoupons);
		mCircleCouponHlv.setAdapter(mCouponAdapter);
		// Any coupon tap opens the dialog with the whole coupon list, whatever position was
		// tapped.
		mCircleCouponHlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Claiming coupons is offered only in the pay layout.
				boolean showGet = mGoodsId > 0 && mLearningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE && !mLearningCircle.getIsTrade();
				new ExclusiveCouponDialog(mBaseActivity, mCoupons, mCircleId, mExitFlag, showGet, isInvalid,
						mBaseActivity.mAccessToken, mBaseActivity.mLoginUser.getUserId())
						.show();
			}
		});
	}

	/**
	 * Estimates the list's vertical offset from the first visible child only, assuming every row
	 * above it has that child's height.
	 */
	public int getScrollY(ListView listView) {
		int itemCount = 0;
		View item = listView.getChildAt(itemCount);
		if (item == null) {
			return 0;
		}
		int position = listView.getFirstVisiblePosition();
		// Example: first visible position 3, row height 200px, child top at -50px gives 50 + 600 =
		// 650px.
		int y = -item.getTop() + position * item.getHeight();
		return y;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		mBaseActivity.unregisterReceiver(mUpdateReceiver);
		mBaseActivity.unregisterReceiver(mFinishReceiver);
		mBaseActivity.unregisterReceiver(mLectureUpdateReceiver);
		mLoadHandler.removeCallbacksAndMessages(null);
	}

	// 退出学习圈
	@Override
	public void onExitCircleClicked() {
		// Shadow accounts, observers and the circle's owner cannot leave. The confirmation wording
		// depends on join type, where 1 uses the paid-circle text, and confirming calls
		// leaveCircle.
		if (mShadowFlag == 1 || mBaseActivity.mLoginUser.isObserverFlag()) {
			ToastUtil.showToast(mBaseActivity,
					R.string.not_exit_circle);
			return;
		}
		if (mIsCircleManager) {
			ToastUtil.showToast(mBaseActivity, "学习圈管理员不能退出学习圈！");
			return;
		}
		if (mLearningCircle.getJoinType() == 1) {
			mPointDialog.setContent(getString(R.string.circle_exit_pay));
		} else {
			mPointDialog.setContent(getString(R.string.circle_exit));
		}
		mPointDialog.showDialog();
	}

	// 赠送
	@Override
	public void onGive() {
		// Giving the circle to someone opens the order flow as a gift.
		if (mShadowFlag == 1 || mBaseActivity.mLoginUser.isObserverFlag()) {
			ToastUtil.showToast(mBaseActivity,
					R.string.not_give_circle);
			return;
		}
		checkOrder(true, false);

	}

	// 邀约
	@Override
	public void onInvite() {
		// Invites anchor the share window to the fragment's root view. The invite details are
		// filled in asynchronously after the network time is fetched.
		if (mShadowFlag == 1 || mBaseActivity.mLoginUser.isObserverFlag()) {
			ToastUtil.showToast(mBaseActivity,
					R.string.not_invite_circle);
			return;
		}
		showWxShareWindow(getView(), SHARE_CIRCLE_INVITE);

	}

	/**
	 * The list is extended one second after the pull. onLoad runs right after the request is
	 * queued, so the footer spinner stops before the new rows arrive.
	 */
	@Override
	public void onLoadMore() {
		mLoadHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadCircleLectures(mCircleId);
				onLoad();
			}
		}, 1000);
	}

	// 学习圈成员
	@Override
	public void onMember() {
		// Opens the member list of the current circle.
		startActivity(new Intent(mBaseActivity, CircleMemberActivity.class)
				.putExtra("circleId", mCircleId));
	}

	/**
	 * Setting isFirstLoad makes the LOAD_DATA step after the circle reload fetch lectures from
	 * page 1 again.
	 */
	@Override
	public void onRefresh() {
		mLoadHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				isFirstLoad = true;
				loadCircleData(mCircleId);

				onLoad();
			}
		}, 1000);
	}

	/**
	 * State 1 means leave the given circle. Otherwise the page switches to the event's circle, and
	 * when it differs from the current one the exam area is hidden and first-load state is reset
	 * before loading.
	 */
	@Subscribe
	public void onRefreshEvent(RefreshCircleFragmentEvent event) {
		if (event.getState() == 1) {// 退出学习圈
			leaveCircle(event.getCircleId());
		} else {
			if (mCircleId != event.getCircleId()) {
				isFirstLoad = true;
				mExamAreaLL.setVisibility(View.GONE);
				mIsChange = true;
			}
			changeFragementContent(event.getCircleId());
		}
	}

	// 分享
	@Override
	public void onShare() {
		// Shares the circle card through the share window anchored at the root view.
		if (mShadowFlag == 1 || mBaseActivity.mLoginUser.isObserverFlag()) {
			ToastUtil.showToast(mBaseActivity,
					R.string.not_share_circle);
			return;
		}
		showWxShareWindow(getView(), SHARE_CIRCLE);

	}

	// 查看更多学习圈
	@Override
	public void onTextClick() {
		// Link at the end of the join reminder. It opens the full circle list.
		startActivity(new Intent(mBaseActivity,
				AllLearningCircleActivity.class));
	}

	/**
	 * Stops the refresh and load indicators and shows the previously stored time, or the current
	 * time if none was stored. It then stores the current time, so the header shows the time of
	 * the refresh before this one.
	 */
	private void onLoad() {
		mRelatedLectureLv.stopRefresh();
		mRelatedLectureLv.stopLoadMore();
		String updateTime = SPUtils.get("circle_update_time", "");
		if (updateTime == null || updateTime.isEmpty()) {
			mRelatedLectureLv.setRefreshTime(mDateFormat.format(new Date()));
		} else {
			mRelatedLectureLv.setRefreshTime(updateTime);
		}
		SPUtils.put("circle_update_time", mDateFormat.format(new Date()));
	}

	/**
	 * A shared link (isShared "3") for this circle opens its topic once, because shareJumpTopic
	 * resets the flag. The circle is re-fetched while a required questionnaire is still
	 * unsubmitted, so returning from the questionnaire screen refreshes the gates.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (MyApplication.getInstance().getmJsonObj("isShared").equals("3")
				&& mLearningCircle != null
				&& mCircleId == Integer.parseInt(MyApplication.getInstance()
						.getmJsonObj("circleId"))) {
			shareJumpTopic();
		}
		addRedPoint(mCircleId);

		if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
				&& mQuestionnaire.getSubmitFlag() == 0) {// 必须要提交问卷信息
			loadOneCircle(false, mCircleId);
			Log.i("xxx", "mCircleId");
		}

	}

	/**
	 * Id 0 loads nothing. Otherwise it starts the circle, topic and coupon requests and refreshes
	 * red dots from local data.
	 */
	private void loadCircleData(int circleId) {
		if (circleId == 0) {
			return;
		}
		loadOneCircle(false, circleId);
		loadCircleTopics(circleId);
		addRedPoint(circleId);
		loadCircleCoupons(circleId);

	}

	// 删除推送信息
	private void deletePushMsgByCircleId(int circleId) {
		// Removes this circle's reminders and sends the ids of all its stored push messages for
		// deletion as one comma-separated string. For example, ids 11, 12 and 13 become "11,12,13"
		// once the trailing comma is cut.
		String userId = LoginHelper.getLoginUserId();
		List<PushMessage> pushMessages = PushMessageDao.getInstance()
				.queryByCircleId(userId, circleId);
		AlarmController.deleteAlarmByCicleId(mBaseActivity, circleId);
		if (pushMessages != null && pushMessages.size() > 0) {
			String mids = "";
			for (int i = 0; i < pushMessages.size(); i++) {
				long messageId = pushMessages.get(i).getMessageId();
				mids = mids + messageId + ",";
			}
			Message msg = new Message();
			msg.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
			msg.obj = mids.substring(0, mids.length() - 1);
			MyApplication.getHandlerMessafeUtil().sendMessage(msg);
		}

	}

	/**
	 * 设置当前对应id的学习圈的所有信息
	 */
	private void loadOneCircle(final boolean isPay, final int circleId) {
		// switchFlag 1 is sent with every detail request. The circle id argument is used for the
		// request, while the callbacks read the fields current when they run.
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", mBaseActivity.mAccessToken);
		params.put("circleId", String.valueOf(circleId));
		params.put("switchFlag", "1");
		StringJsonObjectRequest request = new StringJsonObjectRequest<>(
				MyApplication.getInstance().getConfig()
						.LEARNING_CIRCLE_DETAIL,
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On failure the page still moves on. SHOW_TOPIC is sent, though it
						// renders nothing until topics and circle data exist, and LOAD_DATA loads
						// lectures using the previous state.
						ToastUtil.showErrorNet(mBaseActivity);
						mHandler.sendEmptyMessage(SHOW_TOPIC);
						Message msg = new Message();
						msg.what = LOAD_DATA;
						Bundle bundle = new Bundle();
						bundle.putBoolean("isPay", isPay);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				}, new StringJsonObjectRequest.Listener<LearningCircle>() {
					@Override
					public void onResponse(ObjectResult<LearningCircle> result) {
						// These fields are stored before LOAD_DATA is processed. The message is
						// queued on the same thread and runs only after this callback finishes, by
						// which time mLearningCircle is also set.
						if (Result.defaultParser(mBaseActivity, result, true)) {
							LearningCircle learningCircle = result.getData();
							if (result.getData() != null) {
								mMenuTemplate = learningCircle.getMenuTemplate();
								isInvalid = learningCircle.getIsInvalid();
								mLectureTime = learningCircle.getLectureTime();
								mShadowFlag = learningCircle.getShadowFlag();
								mAgentFee = learningCircle.getAgentFee();

								Message msg = new Message();
								msg.what = LOAD_DATA;
								Bundle bundle = new Bundle();
								bundle.putBoolean("isPay", isPay);
								msg.setData(bundle);
								mHandler.sendMessage(msg);
								// The owner check compares the login user id string with the
								// circle's numeric userId as text.
								if (mBaseActivity.mLoginUser.getUserId()
										.equals(String.valueOf(learningCircle
												.getUserId()))) {
									mIsCircleManager = true;
								} else {
									mIsCircleManager = false;
								}

								// A circle that does not report isRequestReason() asks for a
								// reason and shows its join prompt as the hint.
								if (!learningCircle.isRequestReason()) {
									mIsNeedReason = true;
									mHint = learningCircle.getJoinCirclePrompt();
								} else {
									mIsNeedReason = false;
								}
								mLearningCircle = learningCircle;
								mCircleLogo = StringUtils
										.getFullUrl(mLearningCircle.getIcon());
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.MATCH_PARENT,
										FrameLayout.LayoutParams.MATCH_PARENT);
								mGoodsId = learningCircle.getGoodsId();
								// 未加入学习圈时提示私有讲座数量
								if (learningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE
										&& learningCircle.getPrivateLecture() > 0) {
									// Non-members are told how many private lectures they would
									// see after joining.
									mPrivateNumTv.setVisibility(View.VISIBLE);
									mPrivateNumTv.setText("有"
											+ learningCircle.getPrivateLecture() + "个私有讲座加入学习圈后可见");
								} else {
									mPrivateNumTv.setVisibility(View.GONE);
								}

								// mExitFlag still holds the previous value here. showPayCircle or
								// showLearningCircle updates it below.
								if (mExitFlag != learningCircle.getExitFlag()) {
									mIsChange = true;
								}
								// Pay layout: a 50dp bottom margin leaves room for the pay bar.
								// Member layout: the margin is removed and the floating bar is
								// shown.
								if (mGoodsId > 0 && learningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE && !learningCircle.getIsTrade()) {
									params.setMargins(0, 0, 0,
											DisplayUtil.dip2px(mBaseActivity, 50));
									mRelatedLectureLv.setLayoutParams(params);
									showPayCircle(learningCircle);
									if (!mIsPay) {
										mIsChange = true;
									}
									mRelatedLectureAdapter.setHideTag(true, learningCircle.getExitFlag(), true);

								} else {// 是已加入学习圈的显示
									mFloatBarFl.setVisibility(View.VISIBLE);
									params.setMargins(0, 0, 0, 0);
									mRelatedLectureLv.setLayoutParams(params);
									showLearningCircle(learningCircle);
									if (mIsPay) {
										mIsChange = true;
									}
									mRelatedLectureAdapter.setHideTag(false, learningCircle.getExitFlag(), true);
								}

								// 判断是否需要"赠送"
								if (mGoodsId > 0) {
									// "Give" is offered only for circles that are sold.
									mCirclePopupWindow.setShowGiveLl(true);
								} else {
									mCirclePopupWindow.setShowGiveLl(false);
								}
								// 判断是否需要"邀约"与"成员"
								if (mLearningCircle.isCanInvite()) {
									// Invitations go through the popup only when the circle allows
									// them and has no app invitation object. The member list
									// follows the permission alone.
									if (mLearningCircle.getAppInvitation() == null){
										mCirclePopupWindow.setShowInviteLl(true);
									} else {
										mCirclePopupWindow.setShowInviteLl(false);
									}
									mCirclePopupWindow.setShowMemberLl(true);
								} else {
									mCirclePopupWindow.setShowInviteLl(false);
									mCirclePopupWindow.setShowMemberLl(false);
								}

								// 判断右边的更多按钮是否需要显示
								if (mGoodsId <= 0
										&& !mLearningCircle.isCanInvite()) {
									// With no goods and no invitations the popup would have
									// nothing circle-specific, so a direct share icon replaces the
									// "more" button.
									mMoreOperationIv.setVisibility(View.GONE);
									mCircleShareIv.setVisibility(View.VISIBLE);
								} else {
									mMoreOperationIv.setVisibility(View.VISIBLE);
									mCircleShareIv.setVisibility(View.GONE);
								}

								if (mIsChange) {
									mRelatedLectureAdapter
											.notifyDataSetChanged();
								}
								mIsChange = false;

								// 判断是否从其他页面跳转过来，分享进来、直接点击
								if (MyApplication.getInstance()
										.getmJsonObj("isShared").equals("3")
										&& mCircleId == Integer
												.parseInt(MyApplication
														.getInstance()
														.getmJsonObj("circleId"))) {
									shareJumpTopic();
								}

								if (mLearningCircle.getStructure()) {
									mGroupLl.setVisibility(View.VISIBLE);
									mGroupName.setText(mLearningCircle.getStructureName());
								} else {
									mGroupLl.setVisibility(View.GONE);
								}

								// The credit label reflects states 1, 2 and 3 and is hidden for
								// any other value.
								mApplyCredit = learningCircle.getApplyCredit();
								if (learningCircle.getApplyCredit() == 1) {
									mCreditStateTv.setText(mBaseActivity.getResources().getString(R.string.apply_credit));
									mCreditStateTv.setVisibility(View.VISIBLE);
								} else if (learningCircle.getApplyCredit() == 2) {
									mCreditStateTv.setVisibility(View.VISIBLE);
									mCreditStateTv.setText(mBaseActivity.getResources().getString(R.string.apply_credit_success));
								} else if (learningCircle.getApplyCredit() == 3) {
									mCreditStateTv.setVisibility(View.VISIBLE);
									mCreditStateTv.setText(mBaseActivity.getResources().getString(R.string.apply_credit_already));
								} else {
									mCreditStateTv.setVisibility(View.GONE);
								}
							}

						}
						// This runs even when the response failed to parse. showLearningCircle,
						// run just above, compares this stored id with the current circle, so the
						// expiry dialog shows on the first load of an expired circle but not on
						// reloads of the same one.
						SPUtils.put("record_last_circle", circleId);
						mHandler.sendEmptyMessage(SHOW_TOPIC);
					}
				}, LearningCircle.class, params);
		mBaseActivity.addDefaultRequest(request);
	}

	/**
	 * 获取推荐讲座
	 */
	private void loadCircleOther(int circleId) {
		// Lectures are refetched only on first load, a home-tab click, or a change of circle.
		// Otherwise the loaded list is kept.
		if (isFirstLoad || mCircleId != circleId || isClickHome) {// 如果之前没有加载过数据，需要加载
			isFirstLoad = false;
			isClickHome = false;
			mStartPageNumber =1;
			loadCircleLectures(circleId);
		}
	}

	/**
	 * After a payment every member-only section may have changed, so exams, exam pool,
	 * questionnaire, topics and page 1 of the lectures are all requested again.
	 */
	private void loadCircleOtherPay() {
		loadExams();
		loadExamPool();
		loadNaire();
		loadCircleTopics(mCircleId);
		mStartPageNumber =1;
		loadCircleLectures(mCircleId);

	}

	/**
	 * The request is a single row when mIsNeedGetOne is set, and otherwise page mStartPageNumber
	 * of DEFAULT_SHOW_LECTURE_COUNT rows. A response for page 1 replaces the list, and later pages
	 * append.
	 */
	private void loadCircleLectures(int circleId) {
		// Calls made while a request is in flight are dropped, not queued; a page reset meanwhile
		// is caught up when that request answers. mIsLoading is cleared on every response and
		// error path.
		if(mIsLoading){
			return;
		}
		mIsLoading = true;
		// Example: page 3 is in flight and a refresh sets the page to 1. The response sees 3 ≠ 1,
		// is dropped, and page 1 is requested instead.
		final int requestPage = mStartPageNumber;
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", mBaseActivity.mAccessToken);
		// With rows 1, the page index equals the row index, so 100 loaded lectures ask for index
		// 101, the row right after the last one shown.
		if (mIsNeedGetOne) {
			params.put("index", String.valueOf(mRelatedLectureList.size() + 1));
			params.put("rows", "1");
		} else {
			params.put("index", String.valueOf(mStartPageNumber));
			params.put("rows", String.valueOf(DEFAULT_SHOW_LECTURE_COUNT));
		}

		params.put("circleId", String.valueOf(circleId));
		StringJsonObjectRequest request = new StringJsonObjectRequest<>(
				MyApplication.getInstance().getConfig().CIRCLE_LECTURE_LIST,
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtil.showErrorData(mBaseActivity);
						if (mIsNeedGetOne) {
							mRelatedLectureAdapter.notifyDataSetChanged();
							mIsNeedGetOne = false;
						}
						mIsLoading = false;
						// After a failure the request is repeated only if the page was reset
						// meanwhile. A plain failure waits for the next scroll or refresh.
						if (requestPage != mStartPageNumber) {
							loadCircleLectures(mCircleId);
						}
					}
				}, new StringJsonObjectRequest.Listener<NewChairs>() {
					@Override
					public void onResponse(ObjectResult<NewChairs> result) {
						// The page was reset to 1 while this request was in flight, so its result
						// is dropped and page 1 is requested again.
						if (!mIsNeedGetOne && requestPage != mStartPageNumber) {
							mIsLoading = false;
							loadCircleLectures(mCircleId);
							return;
						}
						if (Result.defaultParser(mBaseActivity, result, true)) {
							NewChairs newChairs=result.getData();
							if (mIsNeedGetOne) {
								if (newChairs != null && newChairs.getLectureList() != null&&newChairs.getLectureList().size()>0) {
									mRelatedLectureList.addAll(newChairs.getLectureList());
								}else{
									mRelatedLectureLv.resetFooterContent(getString(R.string.xlistview_footer_no_data));
								}
								mRelatedLectureAdapter.notifyDataSetChanged();
								mIsNeedGetOne = false;
							} else {
								// Page 1 clears the list first, so a refresh or circle switch
								// replaces the old rows instead of appending to them.
								if (mStartPageNumber == 1) {
									mRelatedLectureList.clear();
								}
								if (newChairs != null&&newChairs.getLectureList() != null&&newChairs.getLectureList().size()>0) {
									Log.i("aaa", "datalistsize:"+newChairs.getLectureList().size());
									mRelatedLectureList.addAll(result.getData().getLectureList());
									SPUtils.put("lecture_update_time_" + mCircleId, mLectureTime);

									if (mGoodsId > 0 && mLearningCircle != null && mLearningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE && !mLearningCircle.getIsTrade()) {
										mRelatedLectureAdapter.setHideTag(true, mLearningCircle.getExitFlag(), true);
									} else {
										if (mLearningCircle == null) {
											mRelatedLectureAdapter.setHideTag(false, 0, true);
										} else {
											mRelatedLectureAdapter.setHideTag(false, mLearningCircle.getExitFlag(), true);
										}
									}
									mRelatedLectureAdapter.notifyDataSetChanged();
									// The page advances only when rows arrived, so an empty page
									// is requested again on the next scroll.
									mStartPageNumber++;
									// A page shorter than DEFAULT_SHOW_LECTURE_COUNT is the last one.
									if (newChairs.getLectureList().size() < DEFAULT_SHOW_LECTURE_COUNT) {
										// Example: 37 rows ends the list, while 50 rows invites
										// another load. If the last page holds exactly 50, the
										// following request returns empty and sets the footer to
										// "all loaded".
										mRelatedLectureLv.resetFooterContent("已经全部加载完毕");
									} else {
										mRelatedLectureLv.resetFooterContent("上拉加载更多");
									}
								}else{
									// An empty first page still refreshes the adapter, so the
									// cleared list of a previous circle disappears.
									if (mStartPageNumber == 1) {
										mRelatedLectureAdapter.notifyDataSetChanged();
									}
									mRelatedLectureLv.resetFooterContent("已经全部加载完毕");
								}

							}
						}else{
							if (mIsNeedGetOne) {
								mRelatedLectureAdapter.notifyDataSetChanged();
								mIsNeedGetOne = false;
							}
						}
						// Cleared after every outcome, including failed parses, so the next load
						// can start.
						mIsLoading = false;
					}
				}, NewChairs.class, params);
		mBaseActivity.addDefaultRequest(request);
	}

	/**
	 * 接受加入学习圈的邀请
	 */
	private void acceptTheInvitation(int circleId) {
		// The server answers 1 for an accepted invitation, which hides the join button. Any other
		// value, null or failed parse shows the failure toast.
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", mBaseActivity.mAccessToken);
		params.put("circleId", String.valueOf(circleId));
		StringJsonObjectRequest request = new StringJsonObjectRequest<>(
				MyApplication.getInstance().getConfig().ACCEPT_JOIN_CIRCLE,
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtil.showErrorNet(mBaseActivity);
					}
				}, new StringJsonObjectRequest.Listener<Integer>() {
			@Override
			public void onResponse(ObjectResult<Integer> result) {
				if (Result.defaultParser(mBaseActivity, result,
						true) && result.getData() != null) {
					if (result.getData() == 1) {
						mApplyToJoinCircle.setVisibility(View.GONE);
						ToastUtil.showLongPeriodToast(
								mBaseActivity,
								R.string.accept_the_invitation_success);
					} else {
						ToastUtil.showLongPeriodToast(
								mBaseActivity,
								R.string.accept_the_invitation_failed);
					}
				} else {
					ToastUtil.showLongPeriodToast(
							mBaseActivity,
							R.string.accept_the_invitation_failed);
				}
			}
		}, Integer.class, params);
		mBaseActivity.addDefaultRequest(request);
	}

	/**
	 * 申请加入学习圈
	 */
	private void applyToJoinCircle(final int circleId, String reason) {
		// Server status 1 and 0 show joined or failed. Status 2 reloads the page from lecture page
		// 1 and tells the my-circles list to refresh (type 1). Status 3 shows an application
		// failure. An empty reason is sent as an empty remark.
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", mBaseActivity.mAccessToken);
		params.put("circleId", String.valueOf(circleId));
		if (TextUtils.isEmpty(reason)) {
			params.put("remark", "");
		} else {
			params.put("remark", reason);
		}
		StringJsonObjectRequest request = new StringJsonObjectRequest<>(
				MyApplication.getInstance().getConfig().APPLY_JOIN_CIRCLE,
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtil.showErrorNet(mBaseActivity);
					}
				}, new StringJsonObjectRequest.Listener<Integer>() {
			@Override
			public void onResponse(ObjectResult<Integer> result) {
				if (Result.defaultParser(mBaseActivity, result,
						true) && result.getData() != null) {
					Integer status = result.getData();
					if (status == 1) {
						ToastUtil.showLongPeriodToast(
								mBaseActivity,
								R.string.join_circle_success);
					} else if (status == 0) {
						ToastUtil.showLongPeriodToast(
								mBaseActivity,
								R.string.failed_to_join_circle);
					} else if (status == 2) {// 申请加入学习圈成功
						mStartPageNumber = 1;
						changeFragementContent(mCircleId);
						sendRefresMyCirclesEvent(1);
					} else if (status == 3) {
						ToastUtil.showLongPeriodToast(
								mBaseActivity,
								R.string.apply_join_failed);
					}
				} else {
					ToastUtil.showErrorNet(mBaseActivity);
				}
			}
		}, Integer.class, params);
		mBaseActivity.addDefaultRequest(request);
	}

	/**
	 * Status 1 means the user left. For a free circle (goods id 0) the page switches to the
	 * non-member layout locally and reloads lectures. A paid circle only posts refresh type 2. In
	 * both cases the private-lecture hint is shown and the circle's push messages and reminders
	 * are deleted.
	 */
	private void leaveCircle(final int circleId) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", mBaseActivity.mAccessToken);
		params.put("circleId", String.valueOf(circleId));
		StringJsonObjectRequest request = new StringJsonObjectRequest<>(
				MyApplication.getInstance().getConfig().LEAVE_CIRCLE,
				new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtil.showErrorNet(mBaseActivity);
					}
				}, new StringJsonObjectRequest.Listener<Integer>() {

			@Override
			public void onResponse(ObjectResult<Integer> result) {
				if (Result.defaultParser(mBaseActivity, result, true)) {
					Integer status = result.getData();
					if (status == null) {
						return;
					}
					if (status == 1) {
						if (mGoodsId == 0) {
							mCircleBarLayout.setVisibility(View.GONE);
							showIntroduce(true);
							mCircleOperationLayout.setVisibility(View.VISIBLE);
							mExamAreaLL.setVisibility(View.GONE);
							mStartPageNumber = 1;
							loadCircleLectures(mCircleId);
							sendRefresMyCirclesEvent(1);
						} else {
							sendRefresMyCirclesEvent(2);
						}
						ToastUtil.showToast(mBaseActivity,
								R.string.leave_circle_success);
						mPrivateNumTv.setVisibility(View.VISIBLE);
						mPrivateNumTv.setText("有" + mLearningCircle.getPrivateLecture() + "个私有讲座加入学习圈后可见");
						deletePushMsgByCircleId(circleId);
					}
				}
			}
		}, Integer.class, params);
		mBaseActivity.addDefaultRequest(request);
	}

	/**
	 * 分享
	 */
	private void showWxShareWindow(final View view, int type) {
		// A new share window is built for each share. Invites first fetch the network time on a
		// background thread, which keeps network I/O off the UI thread, and mHandler then computes
		// the 7-day expiry and shows the window. Other share types show at once with the circle's
		// name, counts, logo and id.
		mShareView = view;
		mWxShareWindow = new WxShareWindow(mBaseActivity, this);
		mWxShareWindow.setShareType(type);
		mWxShareWindow.showCodeBtn();
		if (type == SHARE_CIRCLE_INVITE) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = SHARE_CIRCLE_INVITE;
					msg.obj = DateFormatUtil.getNetTime();
					mHandler.sendMessage(msg);
				}
			}).start();
		} else {
			mWxShareWindow.setShareCircle(mCircleNameStr,
					mLearningCircle.getLecturenum(),
					mLearningCircle.getMembernum(), mCircleLogo,
					String.valueOf(mCircleId));
			mWxShareWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * Applies for course credit. A result of 1 moves the local state to 2 (applied) and updates
	 * the label. Anything else shows the server's message, or a default text when it has none.
	 */
	private void updateCompleteTime() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", mBaseActivity.mAccessToken);
		params.put("circleId", String.valueOf(mCircleId));
		StringJsonObjectRequest request = new StringJsonObjectRequest<>(
				MyApplication.getInstance().getConfig()
						.UPDATE_COMPLETE_TIME, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtil.showErrorNet(mBaseActivity);
					}
				}, new StringJsonObjectRequest.Listener<Integer>() {

					@Override
					public void onResponse(ObjectResult<Integer> result) {
						if (Result.defaultParser(mBaseActivity, result, true)
								&& result.getData() != null) {
							Integer creditResult = result.getData();
							if (creditResult == 1) {

								mApplyCredit = 2;
								mCreditStateTv
										.setText(getString(R.string.apply_credit_success));
								ToastUtil
										.showToast(
												mBaseActivity,
												getCreditResultMsg(
														result,
														R.string.apply_credit_success));
							} else {
								ToastUtil
										.showToast(
												mBaseActivity,
												getCreditResultMsg(
														result,
														R.string.apply_credit_fail_hint));
								return;
							}
						} else {
							ToastUtil.showToast(mBaseActivity,
									result.getResultMsg());
							return;
						}
					}
				}, Integer.class, params);
		mBaseActivity.addDefaultRequest(request);
	}

	/**
	 * Falls back to the given string resource when the result is null or its message is empty.
	 */
	private String getCreditResultMsg(ObjectResult<Integer> result, int defaultMsgId) {
		String message = result == null ? null : result.getResultMsg();
		if (TextUtils.isEmpty(message)) {
			message = getString(defaultMsgId);
		}
		return message;
	}

	/**
	 * Fills the member layout. The branch on exitFlag chooses between joined, with its
	 * VIP-validity and renewal handling, invited and not joined. Exams, exam pool and
	 * questionnaire are loaded only for joined members whose state is valid.
	 */
	private void showLearningCircle(LearningCircle learningCircle) {
		String iconUrl = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, learningCircle.getIcon(), true));
		ImageLoader.getInstance().displayImage(iconUrl, mCircleLogoIv, MyApplication.getInstance().mCircleDefaultLogoOptions);
		mCircleNameTv.setText(learningCircle.getName());
		mCircleNameStr = learningCircle.getName();
		mCircleTitleTv.setText(mCircleNameStr);
		// Passed as "circleMsg" to MyTeachLectureActivity as icon and name joined by "&". For
		// example, icon "a.png" and name "Math" give "a.png&Math".
		mCircleMsg = learningCircle.getIcon() + "&" + mCircleNameStr;
		mPersonCountTv.setText(learningCircle.getMembernum() + "个成员");
		mLectureCountTv.setText(learningCircle.getLecturenum() + " 个讲座");

		mApplyToJoinCircle.setText(mBaseActivity.getString(R.string.apply_to_join_circle));
		// When AppIds.isApp3() is true, source-type circles show resource sharing instead of
		// homework.
		if (AppIds.isApp3()){
			if (learningCircle.isIsSourceType()){
				mHomeWorkLl.setVisibility(View.GONE);
				mSourceShareLl.setVisibility(View.VISIBLE);
			}else{
				mHomeWorkLl.setVisibility(View.VISIBLE);
				mSourceShareLl.setVisibility(View.GONE);
			}
		}
		// The introduction is server-supplied HTML loaded with no base URL, so relative links in
		// it do not resolve.
		mCircleDescWv.loadDataWithBaseURL(null, learningCircle.getIntroduce(),
				"text/html", "utf-8", null);
		String bgUrl = StringUtils.getFullUrl(learningCircle.getBackground());
		ImageLoader.getInstance().displayImage(bgUrl, mCircleCoverIv, MyApplication.getInstance().mCircleDefaultCoverOptions);
		// Template 1 shows articles. Every other value shows the forum.
		if (mMenuTemplate == 1){// 只显示文章
			findViewById(R.id.ll_circle_article).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_circle_forum).setVisibility(View.GONE);
		}else{// 只显示论坛
			findViewById(R.id.ll_circle_article).setVisibility(View.GONE);
			findViewById(R.id.ll_circle_forum).setVisibility(View.VISIBLE);

		}
		// Visibility defaults for the renewal row and validity text are reset first, so a previous
		// circle's values do not remain.
		mExitFlag = learningCircle.getExitFlag();
		if (learningCircle.getExitFlag() == FLAG_USER_JOINED_THE_CIRCLE) {
			mRenewInfoLl.setVisibility(View.GONE);
			mVipValidityTv.setVisibility(View.GONE);
			// 已加入
			mCircleBarLayout.setVisibility(View.VISIBLE);
			mCircleOperationLayout.setVisibility(View.GONE);
			// Paid memberships (joinType 1) with an end time show their validity period.
			if (learningCircle.getJoinType() == 1
					&& learningCircle.getEndTime() > 0) {// 会员，并且有截止时间
				mVipValidityTv.setVisibility(View.VISIBLE);
				mVipValidityTv
						.setText("会员有效期："
								+ DateFormatUtil
										.getFormatDateYMD(learningCircle
												.getStartTime())
								+ " 至 "
								+ DateFormatUtil
										.getFormatDateYMD(learningCircle
												.getEndTime()));
				// A valid membership with 1 to 10 days left shows the renewal reminder. Seven days
				// left shows it, while 0 or 11 do not. An expired one falls back to the non-member
				// header with a "renew" button and hides exams.
				if (isInvalid) {
					if (learningCircle.getDays() <= 10
							&& learningCircle.getDays() > 0) {
						mRenewInfoLl.setVisibility(View.VISIBLE);
						mLastTimeTv.setText(String.format(mBaseActivity
								.getResources().getString(
										R.string.vip_due_immediately),
								learningCircle.getDays()));
					}
				} else {
					mCircleBarLayout.setVisibility(View.GONE);
					showIntroduce(false);
					mCircleOperationLayout.setVisibility(View.VISIBLE);
					mExamAreaLL.setVisibility(View.GONE);
					mApplyToJoinCircle.setText(mBaseActivity.getString(R.string.immediately_renew));
					// The stored last-viewed circle is written after this runs, so the expiry
					// dialog opens when an expired circle is entered fresh, but not on reloads of
					// the same circle.
					if (SPUtils.get("record_last_circle", 0) == 0||SPUtils.get("record_last_circle", 0)!=mCircleId) {
						mVipExpireDialog.showDialog();
					}
				}
			} else {
				mCircleBarLayout.setVisibility(View.VISIBLE);
				mCircleOperationLayout.setVisibility(View.GONE);
				showIntroduce(false);
			}
			// Member-only sections are fetched only while the membership is valid.
			if (isInvalid) {
				loadExams();
				loadExamPool();
				loadNaire();
			}
		} else if (learningCircle.getExitFlag() == FLAG_INVITE_USER_TO_JOIN_THE_CIRCLE){
			mApplyToJoinCircle.setVisibility(View.GONE);
		} else {
			// 未加入
			mCircleBarLayout.setVisibility(View.GONE);
			mCircleOperationLayout.setVisibility(View.VISIBLE);
			showIntroduce(true);
		}

		// The admin list sits inside the scrolling header, so it is given an explicit height of
		// 40dp per admin to show every row. Three admins give 120dp. An empty or null list keeps
		// the previous admins.
		if (learningCircle.getAdminList() != null
				&& learningCircle.getAdminList().size() > 0) {
			mManagerList.clear();
			mManagerList.addAll(learningCircle.getAdminList());
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mManagersLv
					.getLayoutParams();
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			int dip = DisplayUtil.dip2px(mBaseActivity, 40);
			params.height = dip * mManagerList.size();
			mManagersLv.setLayoutParams(params);
			mManagerAdapter.notifyDataSetChanged();
		}
		// A null or 0 parent id hides and disables the upper-level circle row.
		if (learningCircle.getFatherId() == null
				|| learningCircle.getFatherId() == 0) {
			// 没有上一级
			mUpperLevelCircleRl.setEnabled(false);
			mUpperLevelCircleNameTv.setText(R.string.no_upper_level_circle);
			mUpperLevelCircleId = 0;
			mUpperLevelCircleRl.setVisibility(View.GONE);
		} else {
			// 有上一级
			mUpperLevelCircleRl.setEnabled(true);
			mUpperLevelCircleNameTv.setText(learningCircle.getFathername());
			mUpperLevelCircleId = learningCircle.getFatherId();
			mUpperLevelCircleRl.setVisibility(View.VISIBLE);
		}
		mRelatedLectureLv.setVisibility(View.VISIBLE);
		mStatementTv.setVisibility(View.GONE);
		mDetailTv.setVisibility(View.GONE);
		mFloatBarFl.setVisibility(View.VISIBLE);
		mPayBarLl.setVisibility(View.GONE);
		mShowMore.setVisibility(View.VISIBLE);
		mMoreTopicsTv.setVisibility(View.VISIBLE);

		// Template 2 requires name, organisation, office and job on the stored user. Any empty
		// field prompts the user to complete their profile.
		if(mLearningCircle.getInfoEx() == 2 && (TextUtils.isEmpty(UserDao.getInstance().getUserByUserId(
				mBaseActivity.mLoginUser.getUserId()).getName()) ||
				TextUtils.isEmpty(UserDao.getInstance().getUserByUserId(
						mBaseActivity.mLoginUser.getUserId()).getOrganization()) ||
				TextUtils.isEmpty(UserDao.getInstance().getUserByUserId(
						mBaseActivity.mLoginUser.getUserId()).getOffice())||
				TextUtils.isEmpty(UserDao.getInstance().getUserByUserId(
						mBaseActivity.mLoginUser.getUserId()).getJob()))){
			perfectInfoDialog.showDialog();
		}
	}

	/**
	 * Fills the pay layout. It shows the goods description instead of the introduction, shows the
	 * pay bar, and hides the floating bar, admins, upper-level row, intro toggle and "show more"
	 * links. The optional comment is shown as a statement.
	 */
	private void showPayCircle(LearningCircle learningCircle) {
		String iconUrl = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, learningCircle.getIcon(), true));
		ImageLoader.getInstance().displayImage(iconUrl, mCircleLogoIv, MyApplication.getInstance().mCircleDefaultLogoOptions);
		mCircleNameTv.setText(learningCircle.getName());
		mPersonCountTv.setText(learningCircle.getMembernum() + "个成员");
		mLectureCountTv.setText(learningCircle.getLecturenum() + " 个讲座");
		mCircleNameStr = learningCircle.getName();
		mCircleMsg = learningCircle.getIcon() + "&" + mCircleNameStr;
		mDetailTv.setVisibility(View.VISIBLE);
		mCircleDescWv.loadDataWithBaseURL(null, learningCircle.getGoodsInfo(),
				"text/html", "utf-8", null);
		ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(learningCircle.getBackground()),
				mCircleCoverIv, MyApplication.getInstance().mCircleDefaultCoverOptions);
		mExitFlag = learningCircle.getExitFlag();
		mCircleBarLayout.setVisibility(View.GONE);
		mCircleOperationLayout.setVisibility(View.GONE);
		showIntroduce(true);
		mArrowUpIv.setVisibility(View.GONE);
		mAdministratorsLl.setVisibility(View.GONE);
		mUpperLevelCircleRl.setVisibility(View.GONE);
		mRelatedLectureLv.setVisibility(View.VISIBLE);
		mShowHideIntroduceLayout.setVisibility(View.GONE);
		mShowMore.setVisibility(View.GONE);
		mMoreTopicsTv.setVisibility(View.GONE);
		mPayBarLl.setVisibility(View.VISIBLE);
		mFloatBarFl.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(learningCircle.getComment())) {
			mStatementTv.setText(learningCircle.getComment());
			mStatementTv.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Hiding collapses the introduction and flips the arrow, but leaves mArrowUpIv as it was.
	 */
	private void showIntroduce(boolean isShow) {
		if (isShow) {
			mArrowUpIv.setVisibility(View.VISIBLE);
			mCircleIntroduceLayout.setVisibility(View.VISIBLE);
			mIntroduceArrowIv.setImageResource(R.drawable.arrow_up_green);
		} else {
			mCircleIntroduceLayout.setVisibility(View.GONE);
			mIntroduceArrowIv.setImageResource(R.drawable.arrow_down_green);
		}
	}

	/**
	 * Lets other screens close the "more" popup when it is open.
	 */
	@Subscribe
	public void onHidePopupWindow(HidePopupWindowEvent event) {
		if (mCirclePopupWindow != null) {
			mCirclePopupWindow.hideWindow();
		}
	}

	/**
	 * Event types used here: 1 after joining or leaving a free circle, 2 after a renewal or
	 * leaving a paid circle.
	 */
	public void sendRefresMyCirclesEvent(int eventType) {
		RefreshMyCirclesEvent refreshMyCirclesEvent = new RefreshMyCirclesEvent();
		refreshMyCirclesEvent.setEventType(eventType);
		EventBus.getDefault().post(refreshMyCirclesEvent);
	}

	/**
	 * Tiles are half the screen width minus 15dp, in 16:9. A 1080px screen with 15dp = 45px gives
	 * (1080 − 45) / 2 = 517px wide and 517 × 9 / 16 = 290px high. A new adapter is built for each
	 * render.
	 */
	private void showCircleTopics(List<Topic> topics) {
		if (topics == null || topics.size() == 0) {
			mRelatedTopicsLayout.setVisibility(View.GONE);
			return;
		}
		int width = (SystemUtil.getScreenWidth(mBaseActivity) - DisplayUtil
				.dip2px(mBaseActivity, 15)) / 2;
		int height = width * 9 / 16;
		mTopicAdapter = new TopicAdapter<Topic>(
				mBaseActivity, topics, width, height);
		mTopicsGv.setAdapter(mTopicAdapter);
		if (mGoodsId > 0 && mLearningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE && !mLearningCircle.getIsTrade()) {
			mTopicAdapter.setShowFee(true, mLearningCircle.getExitFlag());
		} else {
			mTopicAdapter.setShowFee(false, mLearningCircle.getExitFlag());
		}
		mTopicAdapter.notifyDataSetChanged();
		mRelatedTopicsLayout.setVisibility(View.VISIBLE);
		mTopicAdapter
				.setTopicAdapterListener(new TopicAdapter.TopicAdapterListener() {

					@Override
					public void onFindTopicClick(int position) {
						// Click positions index mTopicList, not the list passed in. With the
						// two-topic subset, positions 0 and 1 still map to the same topics.
						if (position >= mTopicList.size()) {
							return;
						}
						Topic topic = mTopicList.get(position);
						if (topic.getMemberTrade() != -1 && !isInvalid) {
							mVipExpireDialog.showDialog();
							return;
						}
						checkTrade(2,
								String.valueOf(topic.getId()),
								null, topic.getThemeType(), topic.getSearchFlag());
					}
				});
	}

	/**
	 * 打开在线考试练习页面
	 */
	private void openPracticeExerciseWebPage() {
		// The practice page is served by the exam system, with the access token and circle id in
		// the query string.
		String url = MyApplication.getInstance().getConfig().examSystemUrl
				+ "ExamSystem/startPractice?access_token=" + LoginHelper.getAccessToken() + "&circleId="
				+ mCircleId;
		Intent intent = new Intent(mBaseActivity, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", getString(R.string.practice_exercise));
		startActivity(intent);
	}

	/**
	 * Requests the first 5 topics. Both outcomes send SHOW_TOPIC, but mIsLoadTopic is set only on
	 * success, so a failed request renders nothing.
	 */
	private void loadCircleTopics(int circleId) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", mBaseActivity.mAccessToken);
		params.put("circleId", String.valueOf(circleId));
		params.put("index", "1");
		params.put("rows", "5");
		StringJsonArrayRequest request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().THEME_LIST,
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mHandler.sendEmptyMessage(SHOW_TOPIC);
					}
				}, new StringJsonArrayRequest.Listener<Topic>() {
					@Override
					public void onResponse(ArrayResult<Topic> result) {
						if (Result.defaultParser(mBaseActivity, result, true)) {
							mTopicList = result.getData();
							mIsLoadTopic = true;
						}
						mHandler.sendEmptyMessage(SHOW_TOPIC);
					}
				}, Topic.class, params);
		mBaseActivity.addDefaultRequest(request);
	}

	/**
	 * Requests the pinned circles not owned by the user (my 0, topFlag 1), one page of 3. A
	 * network error leaves the list as it was.
	 */
	private void loadHotCircles() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", mBaseActivity.mAccessToken);
		params.put("index", String.valueOf(mStartPageNo));
		params.put("rows", String.valueOf(HOT_CIRCLE_PAGE_SIZE));
		params.put("my", "0");
		params.put("topFlag", "1");// 置顶学习圈标志
		StringJsonArrayRequest request = new StringJsonArrayRequest<>(MyApplication
				.getInstance().getConfig().LEARNING_CIRCLE_LIST,
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				}, new StringJsonArrayRequest.Listener<LearningCircle>() {
					@Override
					public void onResponse(ArrayResult<LearningCircle> result) {
						if (Result.defaultParser(mBaseActivity, result, true)) {
							mHotCircleList.clear();
							List<LearningCircle> data = result.getData();
							if (data != null && data.size() > 0) {
								mHotCircleList.addAll(data);
							}
							mHotCircleAdapter.notifyDataSetChanged();
						}
					}
				}, LearningCircle.class, params);
		mBaseActivity.addDefaultRequest(request);
	}

	/**
	 * 请求考试
	 */
	private void loadExams() {
		// Only the newest exam is fetched and shown. Its id becomes mShowExamId, and addRedPoint
		// runs after every response so the exam dots use that id.
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", mBaseActivity.mAccessToken);
		params.put("circleId", String.valueOf(mCircleId));
		params.put("index", "1");
		params.put("rows", "1");
		StringJsonArrayRequest stringJsonObjectRequest = new StringJsonArrayRequest(
				MyApplication.getInstance().getConfig().GET_EXAM_LIST,
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						mExamAreaLL.setVisibility(View.GONE);
					}
				}, new StringJsonArrayRequest.Listener<ExamBean>() {
					@Override
					public void onResponse(ArrayResult<ExamBean> result) {
						if (Result.defaultParser(mBaseActivity, result, true)) {
							if (result.getData() != null
									&& result.getData().size() > 0) {
								mExamAreaLL.setVisibility(View.VISIBLE);
								mExamBean = result.getData().get(0);
								setExamData(mExamBean);
								mShowExamId = result.getData().get(0).getExamId();
							} else {
								mExamAreaLL.setVisibility(View.GONE);
							}
						} else {
							mExamAreaLL.setVisibility(View.GONE);
						}
						addRedPoint(mCircleId);// 首页加载信息
					}
				}, ExamBean.class, params);
		mBaseActivity.addDefaultRequest(stringJsonObjectRequest);
	}

    /**
     * 请求调查问卷
     */
	private void loadNaire(){
		// Fetches one questionnaire with appId 1. A required, unsubmitted one opens the blocking
		// dialog through mHandler. None found resets mQuestionnaire to null, which lifts the
		// questionnaire gate on every entry.
		HashMap<String, String> params=new HashMap<>();
		params.put("access_token", mBaseActivity.mAccessToken);
		params.put("circleId", String.valueOf(mCircleId));
		params.put("index", "1");
		params.put("rows", "1");
		params.put("appId",String.valueOf(1));
		StringJsonArrayRequest stringJsonObjectRequest = new StringJsonArrayRequest(
				MyApplication.getInstance().getConfig().GET_CIRCLE_NAIRE_LIST,
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						mNaireAreaLl.setVisibility(View.GONE);
					}
				}, new StringJsonArrayRequest.Listener<Questionnaire>() {
			@Override
			public void onResponse(ArrayResult<Questionnaire> result) {
				if (Result.defaultParser(mBaseActivity, result, true)) {
					if (result.getData() != null
							&& result.getData().size() > 0) {
						mNaireAreaLl.setVisibility(View.VISIBLE);
						mQuestionnaire=result.getData().get(0);
						setNaireData(mQuestionnaire);
						if(mQuestionnaire.isInfoEx()&&mQuestionnaire.getSubmitFlag() == 0){//必须要提交调查问卷
							mHandler.sendEmptyMessage(SHOW_QUESTIONAIRE);
						}else{
							mHandler.sendEmptyMessage(CLOSE_QUESTIONAIRE);
						}
					} else {
						mQuestionnaire=null;
						mNaireAreaLl.setVisibility(View.GONE);
					}
				} else {
					mNaireAreaLl.setVisibility(View.GONE);
				}

			}
		}, Questionnaire.class, params);
		mBaseActivity.addDefaultRequest(stringJsonObjectRequest);

	}

	/**
	 * 考程列表
	 */
	private void loadExamPool() {
		// Fetches one exam pool. The area is shown only when one exists and hidden on any failure.
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", mBaseActivity.mAccessToken);
		params.put("circleId", String.valueOf(mCircleId));
		params.put("index", "1");
		params.put("rows", "1");
		StringJsonArrayRequest stringJsonObjectRequest = new StringJsonArrayRequest(
				MyApplication.getInstance().getConfig().GET_EXAMPOOL_LIST,
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						mExamPoolLl.setVisibility(View.GONE);
					}
				}, new StringJsonArrayRequest.Listener<ExamPool>() {
					@Override
					public void onResponse(ArrayResult<ExamPool> result) {
						if (Result.defaultParser(mBaseActivity, result, true)) {
							if (result.getData() != null && result.getData().size() > 0) {
								mExamPoolLl.setVisibility(View.VISIBLE);
								mExamPool = result.getData().get(0);
								setExamPool(mExamPool);
							} else {
								mExamPoolLl.setVisibility(View.GONE);
							}
						} else {
							mExamPoolLl.setVisibility(View.GONE);
						}
					}
				}, ExamPool.class, params);
		mBaseActivity.addDefaultRequest(stringJsonObjectRequest);
	}

	/**
	 * 设置考试数据
	 */
	private void setExamData(ExamBean examBean) {
		// Records the exam id for home-page message counting, then resets the time and status
		// views before choosing among submitted and graded, submitted and ungraded, timed out, and
		// not yet submitted.
		MyApplication.getHandlerMessafeUtil().setmHomeExamId(examBean.getExamId());
		mExamTitleTv.setText(examBean.getExamName());
		mExamTotalTimeTv.setVisibility(View.GONE);
		mExamEndTimeTv.setVisibility(View.GONE);
		mExamStatusFl.setVisibility(View.VISIBLE);
		if (examBean.getSubmitFlag() == Constants.HAVE_SUBMITTED) {// 已提交试卷
			mExamIsSubmitIV.setBackgroundResource(R.drawable.exam_not_submit);
			if (examBean.getGradeFlag() == Constants.HAVE_CORRECTED) {// 试卷已批改
				// Reaching the pass line counts as passing. A goal of 60 with a pass line of 60
				// shows "passed".
				if (examBean.getGoal() >= examBean.getPassLine()) {// 通过
					mExamStatusTv.setText("已通过");
					mExamStatusTv.setTextColor(mBaseActivity.getResources().getColor(R.color.green_color_2b));
					mExamResultTv.setText("得分：" + examBean.getGoal() + "分");
					mExamResultTv.setTextColor(mBaseActivity.getResources().getColor(R.color.green_color_2b));
				} else {// 未通过
					mExamStatusTv.setText("未通过");
					mExamStatusTv.setTextColor(mBaseActivity.getResources().getColor(R.color.time_text_red_ef));
					mExamResultTv.setText("得分：" + examBean.getGoal() + "分");
					mExamResultTv.setTextColor(mBaseActivity.getResources().getColor(R.color.time_text_red_ef));
					// A failed exam that allows another attempt shows the resubmission window from
					// start to end time.
					if (examBean.isSubmitAgain()) {// 可以重新提交
						mExamEndTimeTv.setVisibility(View.VISIBLE);
						mExamIsSubmitIV.setBackgroundResource(R.drawable.exam_not_submit);
						DateFormat longDate = new SimpleDateFormat("MM月dd日 HH:mm");
						String start = longDate.format(new Date(examBean.getStartTime()));
						String end = longDate.format(new Date(examBean.getEndTime()));
						mExamEndTimeTv.setText(mBaseActivity.getString(R.string.exam_agian_time)
								+ start + "—" + end);
					}
				}
			} else {// 试卷正在批卷
				mExamStatusTv.setText("已完成");
				mExamStatusTv.setTextColor(mBaseActivity.getResources().getColor(R.color.green_color_2b));
				mExamResultTv.setText(mBaseActivity.getString(R.string.homework_correcting));
				mExamResultTv.setTextColor(mBaseActivity.getResources().getColor(R.color.green_color_2b));
			}
		} else {
			// Timed-out exams show the full deadline including the year.
			if (examBean.getOuttimeFlag() == Constants.OUT_TIME) {// 已超时
				mExamIsSubmitIV.setBackgroundResource(R.drawable.exam_submit);
				mExamStatusTv.setText("已超时");
				mExamStatusTv.setTextColor(mBaseActivity.getResources().getColor(R.color.gray_text_color_89));
				DateFormat longDate = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
				mExamResultTv.setText("截止时间：" + longDate.format(new Date(examBean.getEndTime())));
				mExamResultTv.setTextColor(mBaseActivity.getResources().getColor(R.color.gray_text_color_89));
			} else {// 未提交
				mExamTotalTimeTv.setVisibility(View.VISIBLE);
				mExamEndTimeTv.setVisibility(View.VISIBLE);
				mExamStatusFl.setVisibility(View.GONE);
				mExamIsSubmitIV.setBackgroundResource(R.drawable.exam_not_submit);
				DateFormat longDate = new SimpleDateFormat("MM月dd日 HH:mm");
				String start = longDate.format(new Date(examBean.getStartTime()));
				String end = longDate.format(new Date(examBean.getEndTime()));
				mExamEndTimeTv.setText(mBaseActivity.getString(R.string.exam_time)
						+ start + "—" + end);
				// A duration of 0 shows the zero-second text. Other values are shown in seconds as
				// hours, minutes and seconds, with zero parts left out.
				int exam_duration = examBean.getExamDuration();
				if (exam_duration == 0) {
					mExamTotalTimeTv.setText(mBaseActivity.getString(R.string.exam_total_time)
							+ mBaseActivity.getString(R.string.time_zero_second));
				} else {
					// Example: 3725 s gives 1 hour, then 125 s leaves 2 minutes and 5 seconds.
					// 3600 s shows only "1 hour".
					int second = exam_duration;
					int hour = second / 3600;
					second = second - hour * 3600;
					int minute = second / 60;
					second = second - minute * 60;
					StringBuffer buffer = new StringBuffer();
					if (hour > 0) {
						buffer.append(hour + mBaseActivity.getString(R.string.time_hour));
					}
					if (minute > 0) {
						buffer.append(minute + mBaseActivity.getString(R.string.time_minute));
					}
					if (second > 0) {
						buffer.append(second + mBaseActivity.getString(R.string.time_second));
					}
					mExamTotalTimeTv.setText(mBaseActivity.getString(R.string.exam_total_time) + buffer.toString());
				}
			}
		}
		mExamLineV.setVisibility(View.GONE);
	}

	/**
	 * 设置调查问卷
	 */
	private void setNaireData(Questionnaire questionnaire){
		// Shows the questionnaire title and its formatted end time.
		mNaireTitleTv.setText(questionnaire.getExamName());
		mNaireEndTimeTv.setText("截止时间：" + TimeUtils.ff_long_2_str(questionnaire.getEndTime()));
	}
	/**
	 * 设置考程列表数据
	 */
	private void setExamPool(ExamPool examPool) {
		// The end time is shown as the validity date. The status is green by default, and grey for
		// an invalid pool.
		mExamPoolTitleTv.setText(examPool.getExamName());
		DateFormat longDate = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
		String end = longDate.format(new Date(examPool.getEndTime()));
		mExamPoolTimeTv.setText("有效期至：" + end);
		mExamPoolStatusTv.setTextColor(mBaseActivity.getResources().getColor(R.color.green_color_2b));
		if (examPool.getState() == Constants.EXAM_POOL_STATE_NO_FINISH){
			mExamPoolStatusTv.setText(mBaseActivity.getString(R.string.exam_pool_no_finish));
		} else if (examPool.getState() == Constants.EXAM_POOL_STATE_INVALID){
			mExamPoolStatusTv.setText(mBaseActivity.getString(R.string.exam_pool_invalid));
			mExamPoolStatusTv.setTextColor(mBaseActivity.getResources().getColor(R.color.gray_text_color_c9));

		} else if (examPool.getState() == Constants.EXAM_POOL_STATE_GENERATING){
			mExamPoolStatusTv.setText(mBaseActivity.getString(R.string.exam_pool_generating));
		} else {
			mExamPoolStatusTv.setText(mBaseActivity.getString(R.string.exam_pool_generated));
		}
		mExamPoolLineV.setVisibility(View.GONE);

	}

	/**
	 * 根据未读消息刷新红点
	 */
	private void addRedPoint(int circleId) {
		// Recomputes every red dot for the circle from local data. It marks matching membership
		// messages read, then sets homework, exam, announcement and "more messages" dots from
		// unread counts, the app-wide type-to-circle JSON and the PushMessageNum rows. A
		// JSONException in any step skips the rest.
		try {
			List<PushMessage> pushMessages = PushMessageDao.getInstance()
					.queryNotReadByTypeAndToUserId(
							PushType.TYPE_IN_CIRCLE,
							LoginHelper.getLoginUserId());
			// The not-in-circle messages are appended to the in-circle ones. When the first query
			// returns null, the second list is used alone.
			if (pushMessages == null) {
				pushMessages = PushMessageDao.getInstance()
						.queryNotReadByTypeAndToUserId(
								PushType.TYPE_NOT_IN_CIRCLE,
								LoginHelper.getLoginUserId());
			} else {
				pushMessages.addAll(PushMessageDao.getInstance()
						.queryNotReadByTypeAndToUserId(
								PushType.TYPE_NOT_IN_CIRCLE,
								LoginHelper.getLoginUserId()));
			}

			if (pushMessages != null && pushMessages.size() > 0) {
				for (int i = 0; i < pushMessages.size(); i++) {
					// mids is reset for each message, so each matching message is marked read by
					// its own SET_MESSAGE_READ_2 message. A set id is at least one digit plus a
					// comma, so the length check passes exactly when it was set.
					String mids = "";
					String json = pushMessages.get(i).getContent();
					// A message whose content is not valid JSON throws here. The catch at the end
					// then skips every later dot update.
					JSONObject content = new JSONObject(json);
					if(content!=null){
						if(!content.isNull(String.valueOf(circleId))){
							mids = pushMessages.get(i).getMessageId() + ",";
						}
					}
					if (mids.length() > 1) {
						Message msg = new Message();
						msg.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
						msg.obj = mids.substring(0, mids.length() - 1);
						MyApplication.getHandlerMessafeUtil().sendMessage(msg);
					}
				}
			}

			// 与作业有关的红点
			JSONObject json = MyApplication.getHandlerMessafeUtil()
					.getmCircleTypeJson();
			// Homework dots are not used when AppIds.isApp3() is true.
			if (AppIds.isApp3()) {
				mHomeWorkNum = 0;
			} else {
				mHomeWorkNum = PushMessageDao.getInstance()
						.queryHomeCount(
								PushType.TYPE_NEW_HOMEWORK,
								LoginHelper.getLoginUserId(), circleId, mShowExamId);

				// isHomework is true when the app-wide JSON lists this circle under the homework
				// type.
				boolean isHomework = false;// 控制作业类型的红点
				if (json != null
						&& (!json
						.isNull(String
								.valueOf(PushType.TYPE_NEW_HOMEWORK)))) {
					// Both branches compare the whole stored value, so only an exact id matches.
					// "7" matches circle 7, while "5,7" does not.
					if (json.getString(
							String.valueOf(PushType.TYPE_NEW_HOMEWORK))
							.split(",").length == 1) {
						if (json.getString(
								String.valueOf(PushType.TYPE_NEW_HOMEWORK))
								.equals(String.valueOf(mCircleId))) {
							isHomework = true;
						}
					} else {
						if (json.getString(
								String.valueOf(PushType.TYPE_NEW_HOMEWORK))
								.equals(String.valueOf(mCircleId))) {
							isHomework = true;
						}
					}
				}
				if (mHomeWorkNum <= 0 && !isHomework) {
					mNewHomeworRedIv.setVisibility(View.GONE);
				} else {
					mNewHomeworRedIv.setVisibility(View.VISIBLE);
				}
				// A stored homework count above 0 for the circle also shows the dot.
				List<PushMessageNum> pushMessageNumsCircleHomework = PushMessageNumDao
						.getInstance().queryByCircleIdAndType(
								String.valueOf(circleId),
								PushType.TYPE_NEW_HOMEWORK);
				if (pushMessageNumsCircleHomework != null
						&& pushMessageNumsCircleHomework.size() > 0) {
					if (pushMessageNumsCircleHomework.get(0).getNum() > 0) {
						mNewHomeworRedIv.setVisibility(View.VISIBLE);
					}
				}
			}

			//与考试提交的红点
			int codeNum=0;
			// codeNum is 1 when the exam-type entry names this circle. A stored exam count must
			// exceed it to show the dot, so a count of 1 already accounted for by that entry adds
			// nothing.
			mExamNum = PushMessageDao.getInstance()
					.queryHomeCount(
							PushType.TYPE_NEW_EXAM,
							LoginHelper.getLoginUserId(), circleId, mShowExamId);

			boolean isExamSubmit = false;
			boolean hasOtherCircle = false;// 记录中还有其他学习圈
			// A single id either matches this circle or marks another circle as pending. A
			// comma-separated value always marks other circles, and matches when it contains this
			// id's text.
			if (json != null
					&& (!json
					.isNull(String.valueOf(PushType.TYPE_NEW_EXAM)))) {
				if (json.getString(
						String.valueOf(PushType.TYPE_NEW_EXAM))
						.split(",").length == 1) {
					if (json.getString(
							String.valueOf(PushType.TYPE_NEW_EXAM))
							.equals(String.valueOf(mCircleId))) {
						isExamSubmit = true;
						codeNum=1;
					} else {
						hasOtherCircle = true;
					}
				} else {
					if (json.getString(
							String.valueOf(PushType.TYPE_NEW_EXAM))
							.contains(String.valueOf(mCircleId))) {
						isExamSubmit = true;
						codeNum=1;
					}
					hasOtherCircle = true;
				}
			}
			// The "more exams" dot starts from the unread exam count and may then be turned on by
			// the stored count below.
			if (mExamNum > 0) {
				mMoreExamRedIv.setVisibility(View.VISIBLE);
			} else {
				mMoreExamRedIv.setVisibility(View.GONE);

			}

			List<PushMessageNum> pushMessageNumsCircleExam = PushMessageNumDao.getInstance().queryByCircleIdAndType(
					String.valueOf(circleId), PushType.TYPE_NEW_EXAM);
			if (pushMessageNumsCircleExam != null && pushMessageNumsCircleExam.size() > 0
					&& pushMessageNumsCircleExam.get(0).getNum() > codeNum) {
				mMoreExamRedIv.setVisibility(View.VISIBLE);
			}
			// While the exam area is hidden, pending exam notices ask the message utility to fetch
			// unread exam messages from the server (GET_NOT_READ_MESSAGES_4). The stored count row
			// is then deleted so the fetch is not repeated.
			if(mExamAreaLL.getVisibility()==View.GONE){
				if(isExamSubmit||(pushMessageNumsCircleExam != null&& pushMessageNumsCircleExam.size() > 0&& pushMessageNumsCircleExam.get(0).getNum()>codeNum)){
					Log.e("mjn","load server message");
					Message msg=new Message();
					msg.what=HandlerMessafeUtil.GET_NOT_READ_MESSAGES_4;
					msg.arg1=PushType.TYPE_NEW_EXAM;
					msg.arg2=circleId;
					MyApplication.getHandlerMessafeUtil().sendMessage(msg);
					PushMessageNumDao.getInstance().deleteByCircleIdAndType(String.valueOf(mCircleId),PushType.TYPE_NEW_EXAM);
				}
			}else{
				// With the area visible, a fetch happens only when this circle is flagged, no exam
				// counts remain locally and the stored count exceeds codeNum.
				if(isExamSubmit&&mExamNum==0){
					if(pushMessageNumsCircleExam != null&& pushMessageNumsCircleExam.size() > 0&& pushMessageNumsCircleExam.get(0).getNum()>codeNum){
						Log.e("mjn1","load server message");
						Message msg=new Message();
						msg.what=HandlerMessafeUtil.GET_NOT_READ_MESSAGES_4;
						msg.arg1=PushType.TYPE_NEW_EXAM;
						msg.arg2=circleId;
						MyApplication.getHandlerMessafeUtil().sendMessage(msg);
						PushMessageNumDao.getInstance().deleteByCircleIdAndType(String.valueOf(mCircleId),PushType.TYPE_NEW_EXAM);
					}
				}
			}
			// The result maps exam ids to message ids. If the shown exam has an entry, its
			// messages are deleted. When no other exams remain, the count row is removed, and
			// without other circles the dot and global counter are cleared too.
			JSONObject jsonObject = PushMessageDao.getInstance().queryHomeExamCount(
					PushType.TYPE_NEW_EXAM,
					LoginHelper.getLoginUserId(), circleId, mShowExamId);
			boolean isContainExamPool = false;// 控制考试类型的红点
			if (jsonObject != null
					&& (!jsonObject
					.isNull(String.valueOf(mShowExamId)))) {
				isContainExamPool = true;
				if(mExamNum==0){// 没有其他考试了
					if (!hasOtherCircle) {
						mMoreExamRedIv.setVisibility(View.GONE);
						if(MyApplication.getHandlerMessafeUtil().getmNewExamNum()==1){
							MyApplication.getHandlerMessafeUtil().setmNewExamNum(0);
						}
						if(!jsonObject.isNull(String.valueOf(PushType.TYPE_NEW_EXAM))){
							jsonObject.remove(String.valueOf(PushType.TYPE_NEW_EXAM));

						}
					}
					PushMessageNumDao.getInstance().deleteByCircleIdAndType(String.valueOf(mCircleId),PushType.TYPE_NEW_EXAM);
				}
				// The value stored under the shown exam id is sent as the message ids to delete.
				Message msg = new Message();
				msg.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
				msg.obj = jsonObject.getString(String.valueOf(mShowExamId));
				MyApplication.getHandlerMessafeUtil().sendMessage(msg);
			}

			//与公告有关的红点
			mAnnounceMentNum = PushMessageDao.getInstance().queryHomeCount(
					PushType.TYPE_NEW_ANNOUNCEMENT,
					LoginHelper.getLoginUserId(), circleId, mShowExamId);

			// Unlike homework, both the single and multi-value branches match announcements with
			// contains.
			boolean isAnnounce = false;
			if (json != null
					&& (!json.isNull(String.valueOf(PushType.TYPE_NEW_ANNOUNCEMENT)))) {
				if (json.getString(String.valueOf(PushType.TYPE_NEW_ANNOUNCEMENT))
						.split(",").length == 1) {
					if (json.getString(String.valueOf(PushType.TYPE_NEW_ANNOUNCEMENT))
							.contains(String.valueOf(mCircleId))) {
						isAnnounce = true;
					}
				} else {
					if (json.getString(
							String.valueOf(PushType.TYPE_NEW_ANNOUNCEMENT))
							.contains(String.valueOf(mCircleId))) {
						isAnnounce = true;
					}
				}
			}
			if (mAnnounceMentNum <= 0 && !isAnnounce) {
				mNewAnnouncementRedIv.setVisibility(View.GONE);
			} else {
				mNewAnnouncementRedIv.setVisibility(View.VISIBLE);
			}

			List<PushMessageNum> pushMessageNumsCircleAnnouncement = PushMessageNumDao
					.getInstance().queryByCircleIdAndType(
							String.valueOf(circleId),
							PushType.TYPE_NEW_ANNOUNCEMENT);
			if (pushMessageNumsCircleAnnouncement != null
					&& pushMessageNumsCircleAnnouncement.size() > 0) {
				if (pushMessageNumsCircleAnnouncement.get(0).getNum() > 0) {
					mNewAnnouncementRedIv.setVisibility(View.VISIBLE);
				}
			}

			// 查找该圈子除了考试和作业的红点
			List<PushMessageNum> pushMessageNums;
			// Counts for this circle's other message types. The boolean differs between app
			// variants.
			if (AppIds.isApp3()) {
				pushMessageNums = PushMessageNumDao.getInstance()
						.queryOtherByCircleId(String.valueOf(circleId), true);
			} else {
				pushMessageNums = PushMessageNumDao.getInstance()
						.queryOtherByCircleId(String.valueOf(circleId), false);
			}
			// 获取总的未读消息
			if (AppIds.isApp3()) {
				mMoreCircleMsgNum = PushMessageDao.getInstance().queryCountNotReadMsgByView(
						4)
						- mAnnounceMentNum - mExamNum - (isContainExamPool ? 1 : 0);
			} else {
				mMoreCircleMsgNum = PushMessageDao.getInstance().queryCountNotReadMsgByView(
						1)
						- mHomeWorkNum - mAnnounceMentNum - mExamNum - (isContainExamPool ? 1 : 0);
			}

			if (pushMessageNums != null && pushMessageNums.size() > 0) {
				for (int i = 0; i < pushMessageNums.size(); i++) {
					mMoreCircleMsgNum += pushMessageNums.get(i).getNum();
				}
			}
			if (mMoreCircleMsgNum <= 0) {
				mMoreCircleRedIv.setVisibility(View.GONE);
			} else {
				mMoreCircleRedIv.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析消息的内容为Json对象
	 */
	private boolean parseMsgToJson(String msg) {
		// Parses a message body into the jsonObject field. It returns false for empty text or
		// invalid JSON and leaves the field as it was.
		if (TextUtils.isEmpty(msg)) {
			Log.e("mjnparseMsgToJson()", " return false");
			return false;
		}
		try {
			jsonObject = new JSONObject(msg);
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Requests up to 3 coupons. A failed parse or empty result hides the strip, while a network
	 * error leaves it as it was.
	 */
	private void loadCircleCoupons(int circleId) {
		mSaveCircleId = circleId;
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", mBaseActivity.mAccessToken);
		params.put("circleId", String.valueOf(circleId));
		params.put("index", "1");
		params.put("rows", String.valueOf(HOT_CIRCLE_PAGE_SIZE));
		StringJsonArrayRequest request = new StringJsonArrayRequest<>(
				MyApplication.getInstance().getConfig().LIST_CIRCLE_COUPON,
				new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, new StringJsonArrayRequest.Listener<Coupon>() {
					@Override
					public void onResponse(ArrayResult<Coupon> result) {
						boolean success = Result.defaultParser(mBaseActivity, result, true);
						List<Coupon> data = result.getData();
						if (!success || data == null || data.size() <= 0) {
							mCircleCouponHlv.setVisibility(View.GONE);
							return;
						}
						mCircleCouponHlv.setVisibility(View.VISIBLE);
						mCoupons.clear();
						mCoupons.addAll(data);
						mCouponAdapter.notifyDataSetChanged();
					}
				}, Coupon.class, params);
		mBaseActivity.addDefaultRequest(request);
	}

	/**
	 * The listener receives the "show circles" tap from the floating bar.
	 */
	public void setShowCircleListener(ShowCircleListener listener) {
		mShowCircleListener = listener;
	}


	/**
	 * Implemented by the host to open the circle list when the floating-bar button is tapped.
	 */
	public interface ShowCircleListener {
		void onShowCircle();
		
		void onIsOpenSliding(boolean isOpen);
	}
	
	/**
	 * Checks for an unpaid order for this circle (itemType 3) before opening the order screen. An
	 * existing order shows mDialog with its id. Any other outcome, including a failed parse, opens
	 * the order screen.
	 */
	private void checkOrder(final boolean isSend, final boolean isRenew) {
		if (mIsCheckOrdering) {
			return;
		}
		mIsCheckOrdering = true;
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", mBaseActivity.mAccessToken);
		params.put("itemId", String.valueOf(mCircleId));
		params.put("itemType", String.valueOf(3));
		params.put("circleId", String.valueOf(mCircleId));
		// isGive 1 asks about gift orders.
		if (isSend) {
			params.put("isGive", "1");
		}
		mIsSend = isSend;
		StringJsonObjectRequest request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_HAVE_ORDER,
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtil.showErrorNet(mBaseActivity);
						mIsCheckOrdering = false;
					}
				}, new StringJsonObjectRequest.Listener<OrderDetail>() {
					
					@Override
					public void onResponse(ObjectResult<OrderDetail> result) {
						if (Result.defaultParser(mBaseActivity,
								result, true) && result.getData() != null) {
							OrderDetail orderDetail = result.getData();
							mOrderId = orderDetail.getOrderId();
							mDialog.showDialog();
						} else {
							// Order screens get logo, name, id and goods id. State 2 marks a gift,
							// and isRenew marks a renewal.
							Intent intent = new Intent();
							intent.putExtra("circleLogo", mCircleLogo);
							intent.putExtra("name", mCircleNameStr);
							intent.putExtra("circleId", String.valueOf(mCircleId));
							intent.putExtra("goodsId", mGoodsId);
							if (isSend) {
								intent.putExtra("state", 2);
							}
							if (isRenew) {
								intent.putExtra("isRenew", true);
							}
							// Agent fee "SLTD" selects the other payment screen.
							if (!TextUtils.isEmpty(mAgentFee) && mAgentFee.equals("SLTD")){
								intent.setClass(mBaseActivity, CirclePaySltdActivity.class);
							}else{
								intent.setClass(mBaseActivity, CircleOrderActivity.class);
							}
							startActivity(intent);
						}
						// Cleared only after a response or error, so taps during the check do
						// nothing.
						mIsCheckOrdering = false;
					}
				}, OrderDetail.class, params);
		mBaseActivity.addDefaultRequest(request);
	}

	/**
	 * 检查是否需要购买，再进入主题或讲座
	 */
	private void checkTrade(final int mFlag1, final String mType, final NewChairs.LectureListEntity examLectureBean, final int topicType, final int searchFlag) {
		// mFlag1 is 1 for a lecture and 2 for a topic, and mType is that item's id as text. After
		// the profile and questionnaire gates, it asks whether the item must be bought. A true
		// result opens the pay screen, and false opens the item directly.
		if (mLearningCircle.getInfoEx() == 1
				&& TextUtils.isEmpty(mBaseActivity.mLoginUser.getStudyNum())) {
			mEducationDialog.showDialog();
			return;
		}
		if (mQuestionnaire != null && mQuestionnaire.isInfoEx()
				&& mQuestionnaire.getSubmitFlag() == 0) {
			if (mInfoDialog != null) {
				mInfoDialog.showDialog();
			} else {
				ToastUtil.showToast(mBaseActivity,
						getString(R.string.must_write_questionaire));
			}
			return;
		}
		// A second tap during a check shows a toast instead of sending another request.
		if (mIsChecking) {
			ToastUtil.showToast(mBaseActivity,
					getString(R.string.jump_checking));
			return;
		}
		mIsChecking = true;
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", LoginHelper.getAccessToken());
		params.put("itemId", mType);
		params.put("itemType", String.valueOf(mFlag1));
		// Lecture checks also name the circle, with type 3.
		if (mFlag1 == 1) {
			params.put("typeId", String.valueOf(mCircleId));
			params.put("type", "3");
		}
		StringJsonObjectRequest request = new StringJsonObjectRequest<>(
				MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtil.showErrorNet(mBaseActivity);
						mIsChecking = false;
					}
				}, new StringJsonObjectRequest.Listener<Boolean>() {

					@Override
					public void onResponse(ObjectResult<Boolean> result) {
						if (Result.defaultParser(mBaseActivity,
								result, true)) {
							// The app-wide array is cleared and refilled for the screen about to
							// open. Each entry maps an id to its label, for example
							// {"12":"circleId"}.
							JSONArray array = MyApplication.getInstance().getActivityJA();
							array.clear();

							com.alibaba.fastjson.JSONObject jsonObject1 = new com.alibaba.fastjson.JSONObject();
							jsonObject1.put(String.valueOf(mCircleId), "circleId");
							array.add(jsonObject1);
							// Topics add their id under "topicId", and lectures add their live id
							// under "liveId".
							if (mFlag1 == 2) {
								com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
								jsonObject.put(mType, "topicId");
								array.add(jsonObject);
							} else if (mFlag1 == 1) {
								com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
								jsonObject.put(String.valueOf(examLectureBean.getLiveId()), "liveId");
								array.add(jsonObject);
							}
							Intent intent;
							// 进入
							if (mFlag1 == 2) {
								// Topics: a purchase leads to PayThemeActivity, theme type 0 to
								// TopicDetailActivity and other types to
								// DefaultTopicDetailActivity, each with the circle, topic, exit
								// flag and search flag.
								if (result.getData()) {
									intent = new Intent(mBaseActivity, PayThemeActivity.class);
									intent.putExtra("hideCircle", true);
									intent.putExtra("themeType", topicType);
								} else if (topicType == 0) {
									intent = new Intent(mBaseActivity, TopicDetailActivity.class);
								} else {
									intent = new Intent(mBaseActivity, DefaultTopicDetailActivity.class);
								}
								intent.putExtra("circleId", mCircleId);
								intent.putExtra("topicId", mType);
								intent.putExtra("exitFlag", mExitFlag);
								intent.putExtra("searchFlag", searchFlag);
								startActivity(intent);
							} else if (mFlag1 == 1) {
								// State 1 is a self-learning lecture, opened through either its
								// pay screen or the learning screen.
								if (examLectureBean.getState() == 1) {
									if (result.getData()) {
										intent = new Intent(mBaseActivity, PaySelfLearningActivity.class);
										intent.putExtra("goodsId", examLectureBean.getGoodsId());
									} else {
										intent = new Intent(mBaseActivity, SelfLearningActivity.class);
										intent.putExtra("position", mLecturePosition);
									}
									intent.putExtra("lectureId",
											String.valueOf(examLectureBean.getId()));
									intent.putExtra("liveId",
											String.valueOf(examLectureBean.getLiveId()));
									intent.putExtra("lectureTitle", examLectureBean.getName());
									intent.putExtra("lectureDesc", examLectureBean.getDescription());
									intent.putExtra("lectureCoverUrl",
											examLectureBean.getCoverurl());
									intent.putExtra("circleId", mCircleId);
									intent.putExtra("hideCircle", true);
									startActivity(intent);
								} else {
									// The lecturer of a live lecture enters the lecturer's room
									// without a purchase check. Other users go to the pay screen
									// or the live room.
									if (String.valueOf(examLectureBean.getUserId()).equals(
											mBaseActivity.mLoginUser.getUserId())) {
										intent = new Intent(mBaseActivity, LecturerLiveRoomActivity.class);
										intent.putExtra("lectureId", mType);
										intent.putExtra("liveId",
												String.valueOf(examLectureBean.getLiveId()));
										intent.putExtra("lectureTitle", examLectureBean.getName());
										intent.putExtra("lectureDesc",
												examLectureBean.getDescription());
										intent.putExtra("circleId", mCircleId);
										intent.putExtra("position", mLecturePosition);
										startActivity(intent);
									} else {
										if (result.getData()) {
											intent = new Intent(mBaseActivity, PayLiveLectureActivity.class);
											intent.putExtra("goodsId",
													examLectureBean.getGoodsId());
											intent.putExtra("hideCircle", true);
										} else {
											intent = new Intent(mBaseActivity, LiveRoomActivity.class);
											intent.putExtra("position", mLecturePosition);
										}
										intent.putExtra("lectureId", mType);
										intent.putExtra("liveId",
												String.valueOf(examLectureBean.getLiveId()));
										intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(examLectureBean.getStarttime()));
										intent.putExtra("lectureTitle", examLectureBean.getName());
										intent.putExtra("lectureDesc",
												examLectureBean.getDescription());
										intent.putExtra("lectureCoverUrl",
												examLectureBean.getCoverurl());
										intent.putExtra("state", examLectureBean.getState());
										intent.putExtra("circleId", mCircleId);
										startActivity(intent);
									}
								}
							}

						}
						// Cleared after every response, including failed parses.
						mIsChecking = false;
					}
				}, Boolean.class, params);
		mBaseActivity.addDefaultRequest(request);
	}
	/**
	 * Clears the shared-link flag first, so onResume and loadOneCircle do not open the topic
	 * again. It then opens the stored topic id with its stored type and search flag.
	 */
	private void shareJumpTopic() {
		MyApplication.getInstance().setmJsonObj("isShared", "0");
		checkTrade(2, MyApplication.getInstance()
						.getmJsonObj("topicId"), null, Integer.parseInt(MyApplication.getInstance()
						.getmJsonObj("topicType")), Integer.parseInt(MyApplication.getInstance()
						.getmJsonObj("searchFlag")));
	}
}
