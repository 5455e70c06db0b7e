/*
 * Binds the rows of one list view from a list whose elements can be any of several bean types,
 * choosing a layout and filling it by testing each element's runtime type in getView. Lecture rows
 * are the most involved: purchase prices, tags and a must-see learning status compete for the same
 * space, steered by the hide-tag, exit-flag and show-must-see values passed through setHideTag.
 * Question, test and break rows send click events to the Handler given to the three-argument
 * constructor, with the row position in arg1 and the clicked view in obj. Homework rows are
 * matched against the push-message list set through setPushMessageList, which getView edits as it
 * goes, and consumed messages are reported to the application-wide message helper.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.bean.HistoryLecture;
import com.zalmeren.eClass.bean.LearningCircle;
import com.zalmeren.eClass.bean.LectureQuestion;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.bean.NewHomework;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.bean.SearchAll;
import com.zalmeren.eClass.bean.Sort;
import com.zalmeren.eClass.bean.Specialist;
import com.zalmeren.eClass.bean.message.LectureBreak;
import com.zalmeren.eClass.bean.message.LectureTest;
import com.zalmeren.eClass.dataType.ResourceType;
import com.zalmeren.eClass.helper.AvatarHelper;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;
import com.zalmeren.eClass.view.FlowLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type parameter only fixes the list's element type; getView tests each element with
 * instanceof in a fixed order, so a list of Object can mix row kinds, and an element of none of
 * the tested types gets no binding.
 */
public class MyListViewAdapter<T> extends BaseAdapter {
    //多布局加载根据flag
    public static int FLAG_BOUGHT_THEME = -1;//已购课程
    /**
     * Values for mExitFlag: FLAG_BOUGHT_THEME (-1) is the default and turns off the price check
     * when tags are not hidden, while this value (1) lets an unbought lecture whose memberTrade is
     * 0 skip the price display. The must-see status is considered only when mExitFlag holds one of
     * these two values.
     */
    public static int FLAG_USER_JOINED_THE_CIRCLE = 1;//已加入圈子

    private Context mContext;
    private List<T> mDataList;
    /**
     * Null when the two-argument constructor is used; the question, test and break click listeners
     * call sendMessage on it.
     */
    private Handler mHandler;
    /**
     * Replaced with a new yyyy-MM-dd formatter each time a lecture row with a publish time is
     * bound.
     */
    private SimpleDateFormat sdf;


    // 作业
    private List<PushMessage> pushMessageList;

    // 作业状态
    private static int TYPE_HOMEWORK_LECTURE = 1;//讲座有
    /**
     * Compared with NewHomework.getExamType() to pick the lecture, theme or circle label on
     * homework rows.
     */
    private static int TYPE_HOMEWORK_THEME = 2;//专题有
    private static int TYPE_HOMEWORK_CIRCLE = 3;//圈子有

    /**
     * Status codes for homework rows: getCompleteFlag equal to 1 means submitted, getCorrectFlag
     * equal to 0 means still being marked, and getOuttimeFlag equal to 1 means expired.
     */
    private static int TYPE_HOMEWORK_SUBMITTED = 1; // 已提交
    private static int TYPE_HOMEWORK_CORRECTING = 0;// 批阅中
    private static int TYPE_HOMEWORK_OUTTIME = 1; // 已失效


    // 课程状态
    private final int UNLOCK = 1006;
    /**
     * Message.what codes posted to mHandler: UNLOCK and LOCK come from question rows, TESTPUBLISH
     * from test rows and BREAK from break rows.
     */
    private final int LOCK = 1007;
    private final int TESTPUBLISH = 1010;
    private final int BREAK = 1011;
    /**
     * Position of the test row last marked as in progress; compared with the tag of mLastImageView
     * to tell whether that recycled view still shows the same row.
     */
    private int mLastPosition;
    /**
     * Status image last marked as in progress, shared by test and break rows so a new click can
     * reset the previous one.
     */
    private ImageView mLastImageView;
    /**
     * Test bean last marked as in progress (use flag 2); a later click on another test sets it
     * back to 0.
     */
    private LectureTest mLastTest;

    /**
     * Keys are exam ids, as strings, already matched to a new-homework push message, so the new
     * badge is shown again when the row is bound after its message was consumed.
     */
    private JSONObject examIdJson = new JSONObject();

    /**
     * Exam id whose cached badge is cleared on its next binding; its entry is then dropped from
     * examIdJson.
     */
    private int removeExamId = 0;
    //是否隐藏标签
    private boolean mIsHidTag = false;
    /**
     * Set through setHideTag; lets lecture rows show the must-see learning status in place of
     * tags.
     */
    private boolean mIsShowMustSee = false;
    /**
     * Defaults to FLAG_BOUGHT_THEME, so without a call to setHideTag lecture rows show tags and no
     * price.
     */
    private int mExitFlag = FLAG_BOUGHT_THEME;

    public MyListViewAdapter(Context context, List<T> data) {
        this.mContext = context;
        this.mDataList = data;
    }

    /**
     * Needed for lists holding LectureQuestion, LectureTest or LectureBreak items, whose click
     * listeners post to this handler.
     */
    public MyListViewAdapter(Context context, List<T> data, Handler handler) {
        this.mContext = context;
        this.mDataList = data;
        this.mHandler = handler;
    }

    @Override
    public int getCount() {
        // Counts every element, including String placeholders that render as hidden rows.
        return mDataList.size();
    }

    @Override
    public Object getItem(int mPosition) {
        return mDataList.get(mPosition);
    }

    @Override
    public long getItemId(int mPosition) {
        // The position doubles as the id, so ids shift whenever elements are added or removed
        // before a row.
        return mPosition;
    }

    /**
     * Returns the same list the adapter edits while binding homework rows, so callers see which
     * push messages remain.
     */
    public List<PushMessage> getPushMessageList() {
        return pushMessageList;
    }

    /**
     * Works in three steps per row: ensure a view exists by inflating the layout for the element's
     * type when convertView is null, look up child views through ViewHolder.get, then set text,
     * images, visibility and listeners from the bean. The same view instance can later be handed
     * back for another position, which is why branches set visibility, text and listeners on every
     * call rather than only for new views.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The String placeholder branch hides its view with GONE; making a recycled view visible
        // first keeps it from staying invisible when it now shows real data.
        if (convertView != null) {
            convertView.setVisibility(View.VISIBLE);
        }
        // Lecture rows; the order of the following blocks matters because later ones read
        // visibilities set by earlier ones.
        if (getItem(position) instanceof NewChairs.LectureListEntity) {
            NewChairs.LectureListEntity lectureExBean = (NewChairs.LectureListEntity) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_home, parent, false);
            }
            ImageView ivItem = ViewHolder.get(convertView, R.id.iv_item);
            ImageView ivItemLive = ViewHolder.get(convertView, R.id.iv_item_live);
            TextView tvTitle = ViewHolder.get(convertView, R.id.tv_item_title);
            TextView tvName = ViewHolder.get(convertView, R.id.tv_item_name);
            ImageView ivIdentity = ViewHolder.get(convertView, R.id.iv_item_identity_flag);
            TextView tvJobTitle = ViewHolder.get(convertView, R.id.tv_item_jobtitle);
            LinearLayout llHome = ViewHolder.get(convertView, R.id.ll_item_home);
            TextView tvHomeTime = ViewHolder.get(convertView, R.id.tv_item_home_time);
            FlowLayout tagLayout = ViewHolder.get(convertView, R.id.fl_tag_name);
            FrameLayout flPayLecture = ViewHolder.get(convertView, R.id.fl_pay_lecture);
            TextView tvLectureFee = ViewHolder.get(convertView, R.id.tv_lecture_fee);
            ImageView ivMemberTag = ViewHolder.get(convertView, R.id.iv_member_tag);

            TextView mustSeeStatus = ViewHolder.get(convertView, R.id.tv_must_see);
            ImageView must_see_tag = ViewHolder.get(convertView, R.id.iv_must_see_tag);

            LinearLayout ll_default_content = ViewHolder.get(convertView, R.id.ll_default_content);
            TextView tvTeacherName = ViewHolder.get(convertView, R.id.tv_zd_teacher_name);
            TextView teacher_publish_time = ViewHolder.get(convertView, R.id.tv_publish_time);

            // When AppIds.isApp4() returns true the default content block is hidden and the single
            // teacher-name line is shown; otherwise both keep their layout defaults.
            if (AppIds.isApp4()) {
                ll_default_content.setVisibility(View.GONE);
                tvTeacherName.setVisibility(View.VISIBLE);
            }

            // The cover path passes through StringUtils.getImageUrl with the lecture icon state
            // and then getFullUrl before ImageLoader loads it.
            String imgUrl = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_LECTURE, lectureExBean.getCoverurl(), true));
            ImageLoader.getInstance().displayImage(imgUrl, ivItem);

            // 设置直播的图片
            if (lectureExBean.getState() == 2) {
                // State 2 shows the live badge; its picture switches to the teacher-absent image
                // only when the teacher is not present and the live style is not
                // Constants.LIVE_STYLE_MAJOR.
                if (!lectureExBean.isTeacherExist() && lectureExBean.getLiveStyle() != Constants.LIVE_STYLE_MAJOR) {
                    ivItemLive.setImageResource(R.drawable.living_teacher_not_in);
                } else {
                    ivItemLive.setImageResource(R.drawable.living_bj);
                }
                ivItemLive.setVisibility(View.VISIBLE);
            } else {
                ivItemLive.setVisibility(View.GONE);
            }
            // 设置即将直播时间的文字
            if (lectureExBean.getState() == 3) {
                // State 3 shows the upcoming start time; every other state hides that block, which
                // also clears it on recycled rows.
                String strDate = DateFormatUtil.getNoticeStartTime(lectureExBean.getStarttime());
                llHome.setVisibility(View.VISIBLE);
                tvHomeTime.setText(strDate);
            } else {
                llHome.setVisibility(View.GONE);
            }
            // 设置这个讲座的标题
            tvTitle.setText(lectureExBean.getName());
            //发布时间
            if (lectureExBean.getPublishtime() == 0) {
                // A publish time of 0 is filled from the check time; this writes into the bean, so
                // later bindings of the same element see the filled value.
                lectureExBean.setPublishtime(lectureExBean.getChecktime());
            }
            // DateFormat.format(Object) accepts a Number as milliseconds, so the long time prints
            // as yyyy-MM-dd; the prefixed text is stored back into the bean and then shown, and a
            // time still 0 after the fallback yields an empty string.
            if (lectureExBean.getPublishtime() != 0) {
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                String publishingTime = sdf.format(lectureExBean.getPublishtime());
                lectureExBean.setPublishtimestr("发布于：" + publishingTime);
            } else {
                //如果为空则设置为空
                lectureExBean.setPublishtimestr("");
            }
            teacher_publish_time.setText(lectureExBean.getPublishtimestr());
            if (!TextUtils.isEmpty(lectureExBean.getUsername())) {
                // Usernames that StringUtils.isMobileNumber accepts go through changeMobileNumber
                // before display, in both the name field and the teacher line.
                if (StringUtils.isMobileNumber(lectureExBean.getUsername())) {
                    tvName.setText(StringUtils.changeMobileNumber(lectureExBean.getUsername()));
                    tvTeacherName.setText("讲师：" + StringUtils.changeMobileNumber(lectureExBean.getUsername()));
                } else {
                    tvName.setText(lectureExBean.getUsername());
                    tvTeacherName.setText("讲师：" + lectureExBean.getUsername());
                }
                if (lectureExBean.getIdentityCheckFlag() == 1) {
                    ivIdentity.setVisibility(View.VISIBLE);
                } else {
                    ivIdentity.setVisibility(View.GONE);
                }
            } else {
                tvName.setText("");
                tvTeacherName.setText("");
            }

            if (!TextUtils.isEmpty(lectureExBean.getJobname())) {
                tvJobTitle.setText(lectureExBean.getJobname());
            } else {
                tvJobTitle.setText("");
            }

            //标签,可购买
            tagLayout.setVisibility(View.VISIBLE);
            // Starting point for every lecture row before the branches below: tags shown, pay
            // frame and member tag hidden.
            flPayLecture.setVisibility(View.GONE);
            ivMemberTag.setVisibility(View.GONE);
            // With tags hidden the pay frame takes their place. A lecture with goodsId above 0
            // shows its price when not bought and either memberTrade is not 0 or the exit flag is
            // not FLAG_USER_JOINED_THE_CIRCLE; for example an unbought lecture with memberTrade 0
            // under exit flag 1 has the frame hidden. A lecture without goods that is both public
            // and searchable shows the free label.
            if (mIsHidTag) {
                //如果传入的mIsHidTag值为true,则隐藏tag,其它逻辑不变
                tagLayout.setVisibility(View.GONE);
                //需显示购买按钮
                flPayLecture.setVisibility(View.VISIBLE);
                //说明是可购买的讲座
                if (lectureExBean.getGoodsId() > 0) {
                    //未购买 membertrade =0/1 flag=1
                    if (!lectureExBean.getIsTrade() && (lectureExBean.getMemberTrade() != 0 || mExitFlag != FLAG_USER_JOINED_THE_CIRCLE)) {
                        if (lectureExBean.getPrice() >= 0) {
                            tvLectureFee.setText("\u00a5" + StringUtils.getKeepTwoDecimals(lectureExBean.getPrice()));
                        } else {
                            // 免费
                            tvLectureFee.setText(mContext.getString(R.string.free_class));
                        }
                        // memberTrade 0 adds the member tag beside the price.
                        if (lectureExBean.getMemberTrade() == 0) {
                            // 会员0
                            ivMemberTag.setVisibility(View.VISIBLE);
                        }
                    } else {
                        flPayLecture.setVisibility(View.GONE);
                        ivMemberTag.setVisibility(View.GONE);
                    }
                } else if (lectureExBean.getPublicFlag() == 1 && lectureExBean.getSearchFlag() == 1) {
                    tvLectureFee.setText(mContext.getString(R.string.free_class));
                    ivMemberTag.setVisibility(View.GONE);
                } else {
                    flPayLecture.setVisibility(View.GONE);
                    ivMemberTag.setVisibility(View.GONE);
                }
            } else {
                tagLayout.setVisibility(View.VISIBLE);
                flPayLecture.setVisibility(View.GONE);
                ivMemberTag.setVisibility(View.GONE);

                //说明是可购买的讲座
                if (mExitFlag != FLAG_BOUGHT_THEME) {
                    // Reached only when mExitFlag is not FLAG_BOUGHT_THEME; the same bought and
                    // member test as above then swaps the tags for the price frame, and otherwise
                    // the row keeps its tags.
                    if (lectureExBean.getGoodsId() > 0) {
                        //未购买 membertrade =0/1 flag=1
                        if (!lectureExBean.getIsTrade() && (lectureExBean.getMemberTrade() != 0 || mExitFlag != FLAG_USER_JOINED_THE_CIRCLE)) {
                            tagLayout.setVisibility(View.GONE);
                            flPayLecture.setVisibility(View.VISIBLE);
                            if (lectureExBean.getPrice() >= 0) {
                                tvLectureFee.setText("\u00a5" + StringUtils.getKeepTwoDecimals(lectureExBean.getPrice()));
                            } else {
                                // 免费
                                tvLectureFee.setText(mContext.getString(R.string.free_class));
                            }
                            if (lectureExBean.getMemberTrade() == 0) {
                                // 会员0
                                ivMemberTag.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            //当前用户是讲座的发布人不显示支付按钮
            String userId1 = LoginHelper.getLoginUserId();
            // The login user id is compared as a string with the lecture's user id; the publisher
            // never sees the pay frame or member tag, and tags return to the state mIsHidTag asks
            // for. This runs before the must-see block, which reads the pay frame's visibility.
            if (userId1.equals(String.valueOf(lectureExBean.getUserId()))) {
                flPayLecture.setVisibility(View.GONE);
                ivMemberTag.setVisibility(View.GONE);
                if (mIsHidTag) {
                    tagLayout.setVisibility(View.GONE);
                } else {
                    tagLayout.setVisibility(View.VISIBLE);
                }
            }
            //必看学习状态
            int tagVisible = tagLayout.getVisibility();
            // tagVisible starts from the tag layout's current state and is changed by the must-see
            // block; the layout itself is set from it only in the final step. The status is
            // considered only for state 1 lectures with no pay frame, when mIsShowMustSee is on
            // and mExitFlag is one of the two FLAG values.
            if (lectureExBean.getState() == 1 && flPayLecture.getVisibility() == View.GONE && mIsShowMustSee) {
                if (mExitFlag == FLAG_USER_JOINED_THE_CIRCLE || mExitFlag == FLAG_BOUGHT_THEME) {
                    mustSeeStatus.setVisibility(View.VISIBLE);
                    if (lectureExBean.getLearningTime() > 0 && lectureExBean.getTotalTime() > 0) {
                        // Both sides are percentages: learning time times 100 over total time,
                        // against durationRule times 100. For example learning 45 of total 60
                        // gives 75, which meets a durationRule of 0.7 (70.0). A durationRule of 0
                        // or less skips this test.
                        if (lectureExBean.getDurationRule() > 0 && (lectureExBean.getLearningTime() * 100L) / lectureExBean.getTotalTime() >=
                                lectureExBean.getDurationRule() * 100.0) {
                            //完成课时的百分比 大于等于必评学时 显示已达标
                            if (lectureExBean.getCheckRule() > 0) {
                                // With a check rule above 0 the score ratio must reach it too:
                                // score 60 of totalscore 100 gives 60.0, which meets a checkRule
                                // of 0.6 (60.0); below that the text reads as time reached but
                                // homework not passed.
                                if (lectureExBean.getScore() * 100.0 / lectureExBean.getTotalscore() >= lectureExBean.getCheckRule() * 100.0) {
                                    mustSeeStatus.setText(mContext.getString(R.string.learning_pass));
                                } else {
                                    mustSeeStatus.setText(mContext.getString(R.string.learning_pass_homework_no_pass));
                                }
                            } else {
                                mustSeeStatus.setText(mContext.getString(R.string.learning_pass));
                            }
                        } else if (lectureExBean.getLearningTime() >= lectureExBean.getTotalTime()) {
                            // Used when no positive duration rule was met but learning time
                            // already equals or exceeds total time.
                            mustSeeStatus.setText(mContext.getString(R.string.history_watch_end));
                        } else {
                            //完成课时的百分比 小于必评学时 显示观看至  百分比
                            double dis = (lectureExBean.getLearningTime() * 100L) / lectureExBean.getTotalTime();
                            // The "0" pattern rounds to a whole number; learning 20 of total 80
                            // gives 25 and the text ends in "25%".
                            DecimalFormat decimalFormat = new DecimalFormat("0");
                            mustSeeStatus.setText(mContext.getString(R.string.watch_to) + decimalFormat.format(dis) + "%");
                        }
                    } else {
                        //未学习 显示未观看
                        mustSeeStatus.setText(mContext.getString(R.string.not_watch));
                    }

                    // Managed lectures show the must-see mark and drop their tags. For others the
                    // status text is hidden only when it reads as not watched, and the tags then
                    // come back unless mIsHidTag is set.
                    if (lectureExBean.isManageType()) {
                        must_see_tag.setVisibility(View.VISIBLE);
                        tagVisible = View.GONE;
                    } else {
                        must_see_tag.setVisibility(View.GONE);
                        //判断displayStatus文字是否需要显示,没学习的课程不需要显示
                        if (mustSeeStatus.getText().equals(mContext.getString(R.string.not_watch))) {
                            mustSeeStatus.setVisibility(View.GONE);
                            //未隐藏标签时显示标签,否则隐藏
                            if (!mIsHidTag) {
                                tagVisible = View.VISIBLE;
                            } else {
                                tagVisible = View.GONE;
                            }
                        } else {
                            mustSeeStatus.setVisibility(View.VISIBLE);
                            tagVisible = View.GONE;
                        }
                    }

                } else {
                    must_see_tag.setVisibility(View.GONE);
                    mustSeeStatus.setVisibility(View.GONE);
                }
            } else {
                must_see_tag.setVisibility(View.GONE);
                mustSeeStatus.setVisibility(View.GONE);
            }

            //讲座不是标签或价格时才显示tag
            if (tagVisible == View.VISIBLE && flPayLecture.getVisibility() == View.GONE
                    && mustSeeStatus.getVisibility() == View.GONE) {
                // Tags are drawn only when nothing else claims the space: tagVisible is VISIBLE
                // and both the pay frame and the must-see status are GONE. StringUtils.splitString
                // turns the tag name into the list passed to setTags; an empty tag name hides the
                // layout.
                if (!TextUtils.isEmpty(lectureExBean.getTagname())) {
                    tagLayout.setVisibility(View.VISIBLE);
                    List<String> tags = StringUtils.splitString(lectureExBean.getTagname());
                    tagLayout.setTags(tags, false);
                } else {
                    tagLayout.setVisibility(View.GONE);
                }
            } else {
                tagLayout.setVisibility(View.GONE);
            }
            // setSingleLine is applied on every binding, including when the tag layout is hidden.
            tagLayout.setSingleLine();

        } else if (getItem(position) instanceof Sort) {
            Sort sort_TwoEx = (Sort) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_sort_gridview, parent, false);
            }
            ImageView ivGridViewItemImg = ViewHolder.get(convertView, R.id.iv_gridview_item_img);
            TextView tvGridViewItemId = ViewHolder.get(convertView, R.id.tv_gridview_item_id);
            // The category image path goes through getFullUrl only, without the getImageUrl step
            // used for lecture covers.
            String entityimageurl =sort_TwoEx.getImg();
            String url = StringUtils.getFullUrl(entityimageurl);
            ImageLoader.getInstance().displayImage(url, ivGridViewItemImg);
            tvGridViewItemId.setText(sort_TwoEx.getName());

        } else if (getItem(position) instanceof LectureQuestion) {
            LectureQuestion item = (LectureQuestion) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_full_screen_pose, parent, false);
            }
            TextView mQuestionMsg = ViewHolder.get(convertView, R.id.tv_full_screen_pose_msg);
            ImageView mQuestionAvatarImg = ViewHolder.get(convertView, R.id.tv_full_screen_pose_avatar);
            final LinearLayout mQuestionLock = ViewHolder.get(convertView, R.id.tv_question_lock);
            // The lock view's activated state mirrors the question's lock flag and is read again
            // at click time to choose the message code.
            if (item.getIslock()) {
                mQuestionLock.setActivated(true);
            } else {
                mQuestionLock.setActivated(false);
            }
            // A new listener replaces the old one on each binding, so a recycled view posts its
            // current position. An activated lock sends UNLOCK, otherwise LOCK, with the position
            // in arg1 and the lock view in obj.
            mQuestionLock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message mMessage = new Message();
                    if (mQuestionLock.isActivated()) {
                        mMessage.what = UNLOCK;
                        mMessage.arg1 = position;
                        mMessage.obj = mQuestionLock;
                        mHandler.sendMessage(mMessage);
                    } else {
                        mMessage.what = LOCK;
                        mMessage.arg1 = position;
                        mMessage.obj = mQuestionLock;
                        mHandler.sendMessage(mMessage);
                    }
                }

            });
            AvatarHelper.getInstance().displayAvatar(String.valueOf(item.getUserId()), mQuestionAvatarImg, true);
            mQuestionMsg.setText(item.getTitle());
        } else if (getItem(position) instanceof LectureSource) {
            LectureSource source = (LectureSource) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_source, parent, false);
            }

            ImageView mSourceThumb = ViewHolder.get(convertView, R.id.iv_source_thumb);
            // PPT files, and PDFs with a non-empty publish url, load a thumbnail from the bucket
            // prefix joined to the publish url. Images pick their url by host: one storage host
            // string is rewritten through StringUtils.getCdnPath, absolute http or https urls load
            // unchanged, and bare paths get the configured downloadUrl in front. Videos use a
            // fixed movie icon; any other type leaves the view's current image.
            if (source.getType() == ResourceType.PPT || (source.getType() == ResourceType.PDF && !"".equals(source.getPublishurl()))) {
                String publishUrl = source.getBucket() + source.getPublishurl();
                String url = StringUtils.getFullUrl(publishUrl);
                ImageLoader.getInstance().displayImage(url, mSourceThumb);
            } else if (source.getType() == ResourceType.IMAGE && !"".equals(source.getPublishurl())) {
                if (source.getPublishurl().contains("oss-cn-hangzhou.aliyuncs.com")) {
                    ImageLoader.getInstance().displayImage(StringUtils.getCdnPath(source.getPublishurl()), mSourceThumb);
                } else if (source.getPublishurl().contains("http://") || source.getPublishurl().contains("https://")) {
                    ImageLoader.getInstance().displayImage(source.getPublishurl(), mSourceThumb);
                } else {
                    ImageLoader.getInstance().displayImage(MyApplication
                            .getInstance().getConfig().downloadUrl + source.getPublishurl(), mSourceThumb);
                }

            } else if (source.getType() == ResourceType.VIDEO) {
                mSourceThumb.setImageResource(R.drawable.movie);
            }
            String filePath = source.getSourceurl();
            // 提取文件扩展名
            int extIndex = filePath.lastIndexOf(".");
            // The extension runs from the last dot of the source url, so "files/a.pdf" yields
            // ".pdf" and a path with no dot yields "", and it is appended to the display name.
            String fileExt = extIndex >= 0 ? filePath.substring(extIndex, filePath.length()) : "";
            TextView mSourceName = ViewHolder.get(convertView, R.id.tv_source_name);
            mSourceName.setText(source.getName() + fileExt);

        } else if (getItem(position) instanceof LectureTest) {
            final LectureTest item = (LectureTest) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_test, parent, false);
            }
            final ImageView mTestStatus = ViewHolder.get(convertView, R.id.test_status);
            // Use flag 0 draws the unselected image, 1 the selected one and 2 the in-progress one;
            // any other value leaves the recycled background unchanged.
            if (item.getUseFlag() == 0) {
                mTestStatus.setBackgroundResource(R.drawable.test_not_selected);
            } else if (item.getUseFlag() == 1) {
                mTestStatus.setBackgroundResource(R.drawable.test_selected);
            } else if (item.getUseFlag() == 2) {
                mTestStatus.setBackgroundResource(R.drawable.test_doing);
            }
            TextView mTestTitle = ViewHolder.get(convertView, R.id.lv_test_title);
            // Titles are numbered from 1: position 0 prints as item 1, followed by the exam name
            // and item count in the test_set_title format.
            mTestTitle.setText(String.format(mContext.getString(R.string.test_set_title), position + 1,
                    item.getExamName(), item.getItemCount()));
            // The position is stored as the view's tag so a later click can tell whether
            // mLastImageView still shows mLastPosition after recycling.
            mTestStatus.setTag(position);
            LinearLayout lvTestSelected = (LinearLayout) ViewHolder.get(convertView, R.id.lv_test_selected);
            lvTestSelected.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LectureTest mTest = (LectureTest) getItem(position);
                    // A test already selected (flag 1) ignores clicks. Otherwise the previous
                    // in-progress test, if still at flag 2, is set back to 0, and its image is
                    // reset only when its tag still equals mLastPosition, so a recycled view now
                    // showing another row keeps its own background.
                    if (mTest != null && mTest.getUseFlag() == 1) {
                    } else {
                        if (mLastTest != null) {
                            if (mLastTest.getUseFlag() == 2) {
                                Object mLastChangePosition = mLastImageView.getTag();
                                mLastTest.setUseFlag(0);
                                // Integer.valueOf boxes the int so equals can compare it with the
                                // Integer stored by setTag.
                                if (Integer.valueOf(mLastPosition).equals(mLastChangePosition)) {
                                    mLastImageView.setBackgroundResource(R.drawable.test_not_selected);
                                }
                            }
                        }
                        // The clicked row becomes the new last selection before its flag is set to
                        // 2 and TESTPUBLISH posts the position and status image.
                        mLastImageView = mTestStatus;
                        mLastTest = mTest;
                        mLastPosition = position;
                        mTestStatus.setBackgroundResource(R.drawable.test_doing);
                        mTest.setUseFlag(2);
                        Message mMessage = new Message();
                        mMessage.what = TESTPUBLISH;
                        mMessage.arg1 = position;
                        mMessage.obj = mTestStatus;
                        mHandler.sendMessage(mMessage);
                    }

                }
            });
        } else if (getItem(position) instanceof LectureBreak) {

            final LectureBreak item = (LectureBreak) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_break, parent, false);
            }
            item.getSelected();
            final ImageView mBreakStatus = ViewHolder.get(convertView, R.id.break_selected_status);
            TextView mTestTitle = ViewHolder.get(convertView, R.id.lv_break_time);
            mTestTitle.setText(item.getTime());
            LinearLayout lvBreakSelected = (LinearLayout) ViewHolder.get(convertView, R.id.lv_break_selected);
            lvBreakSelected.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Break rows share mLastImageView with test rows; the previous image, from
                    // either kind, is reset to unselected before this one is marked in progress
                    // and BREAK is posted. mLastTest and mLastPosition are left as they are here.
                    if (mLastImageView != null) {
                        mLastImageView.setBackgroundResource(R.drawable.test_not_selected);
                    }
                    mLastImageView = mBreakStatus;
                    mBreakStatus.setBackgroundResource(R.drawable.test_doing);
                    Message mMessage = new Message();
                    mMessage.what = BREAK;
                    mMessage.arg1 = position;
                    mMessage.obj = mBreakStatus;
                    mHandler.sendMessage(mMessage);
                }
            });

        } else if (getItem(position) instanceof NewHomework) {
            NewHomework homeWork = (NewHomework) getItem(position);
            if (convertView == null)
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_homework, parent, false);
            TextView tvOfCircleName = ViewHolder.get(convertView, R.id.tv_what_of_homework);
            CircleImageView lvHomeWorkCircle_icon = ViewHolder.get(convertView, R.id.lv_homework_circle);
            TextView tvHomeCircleName = ViewHolder.get(convertView, R.id.tv_homework_circle_name);
            TextView lvTest_title = ViewHolder.get(convertView, R.id.homework_title);
            TextView homework_endtime = ViewHolder.get(convertView, R.id.homework_endtime);
            ImageView ivNewHomeWork = ViewHolder.get(convertView, R.id.iv_new_one_homework);
            TextView lvTest_result = ViewHolder.get(convertView, R.id.tv_homework_result);
            lvTest_result.setVisibility(View.VISIBLE);
            // Prints the end time as year, month, day and hour:minute; the formatter is rebuilt
            // for each homework row.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            // Submitted homework shows the end time and either a marking notice or a pass or fail
            // badge. Unsubmitted homework shows the expired badge when its out-time flag is 1, and
            // otherwise only the end time.
            if (homeWork.getCompleteFlag() == TYPE_HOMEWORK_SUBMITTED) {// 已提交
                ivNewHomeWork.setVisibility(View.GONE);
                homework_endtime.setVisibility(View.VISIBLE);
                homework_endtime.setText("截止时间：" + formatter.format(new Date(homeWork.getEndTime())));
                if (homeWork.getCorrectFlag() == TYPE_HOMEWORK_CORRECTING) {// 正在批阅
                    lvTest_result.setPadding(DisplayUtil.dip2px(mContext, 0), DisplayUtil.dip2px(mContext, 20), DisplayUtil.dip2px(mContext, 0), 0);
                    lvTest_result.setText(mContext.getString(R.string.homework_correcting));
                    lvTest_result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    lvTest_result.setTextColor(mContext.getResources().getColor(R.color.green_color_2b));
                    lvTest_result.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                    lvTest_result.setVisibility(View.VISIBLE);
                } else {
                    // The total is the exam score plus the sub score; reaching getPassLine counts
                    // as a pass.
                    double score = homeWork.getExamScore() + homeWork.getSubScore();
                    String txtPass = "";
                    if (score >= homeWork.getPassLine()) {// 通过
                        lvTest_result.setBackgroundResource(R.drawable.homework_pass);
                        txtPass = "已通过\n";
                    } else {
                        lvTest_result.setBackgroundResource(R.drawable.homework_not_pass);
                        txtPass = "未通过\n";
                    }
                    String txt = txtPass + score + "分";
                    lvTest_result.setPadding(DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 6),
                            DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 6));
                    lvTest_result.setGravity(Gravity.CENTER_HORIZONTAL);
                    SpannableString ss = new SpannableString(txt);
                    // The first three characters, the pass or fail word, get a size from 10dp and
                    // the rest, newline, score and unit, from 11dp; for example "已通过\n85.0分"
                    // splits after index 3, with the double score printing its decimal part.
                    ss.setSpan(new AbsoluteSizeSpan(DisplayUtil.dip2px(mContext, 10)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new AbsoluteSizeSpan(DisplayUtil.dip2px(mContext, 11)), 3, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    lvTest_result.setTextColor(mContext.getResources().getColor(R.color.white));
                    lvTest_result.setText(ss, BufferType.SPANNABLE);
                }
            } else {
                if (homeWork.getOuttimeFlag() == TYPE_HOMEWORK_OUTTIME) {// 已失效
                    ivNewHomeWork.setVisibility(View.GONE);
                    homework_endtime.setVisibility(View.VISIBLE);
                    lvTest_result.setBackgroundResource(R.drawable.homework_outtime);
                    lvTest_result.setPadding(DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 15),
                            DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 6));
                    lvTest_result.setGravity(Gravity.CENTER_HORIZONTAL);
                    lvTest_result.setText("已失效");
                    lvTest_result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    lvTest_result.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_89));
                    homework_endtime.setText("截止时间：" + formatter.format(new Date(homeWork.getEndTime())));
                } else {
                    // Pending homework hides the result badge altogether.
                    lvTest_result.setVisibility(View.GONE);
                    homework_endtime.setVisibility(View.VISIBLE);
                    homework_endtime.setText("截止时间：" + formatter.format(new Date(homeWork.getEndTime())));
                }
            }
            lvTest_title.setText(homeWork.getExamName());
            tvOfCircleName.setVisibility(View.VISIBLE);
            // The source label changes only when the homework has a user name: exam type 1 with a
            // lecture name shows the lecture, type 2 with a theme name shows the theme, type 3
            // with a circle name hides the label, and otherwise the lecture name is used when
            // present.
            if (!TextUtils.isEmpty(homeWork.getUserName())) {
                if (homeWork.getExamType() == TYPE_HOMEWORK_LECTURE && !TextUtils.isEmpty(homeWork.getLectureName())) {
                    tvOfCircleName.setText("讲座-" + homeWork.getLectureName());
                } else if (homeWork.getExamType() == TYPE_HOMEWORK_THEME && !TextUtils.isEmpty(homeWork.getThemeName())) {
                    tvOfCircleName.setText("专题-" + homeWork.getThemeName());
                } else if (homeWork.getExamType() == TYPE_HOMEWORK_CIRCLE && !TextUtils.isEmpty(homeWork.getCircleName())) {
                    tvOfCircleName.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(homeWork.getLectureName())) {
                    tvOfCircleName.setText("讲座-" + homeWork.getLectureName());
                }
            }
            // Circle icons load through ImageLoader with the application's default circle logo
            // options.
            String url = StringUtils.getFullUrl(homeWork.getIcon());
            ImageLoader.getInstance().displayImage(url, lvHomeWorkCircle_icon, MyApplication.getInstance().mCircleDefaultLogoOptions);
            tvHomeCircleName.setText(homeWork.getCircleName());

            // The position tag is set before the badge is decided; the badge starts hidden and is
            // shown only by the cache or a matching push message below.
            ivNewHomeWork.setTag(position);

            // 如果有新作业，就显示，遍历pushMessageList的xid与本地的作业对比
            ivNewHomeWork.setVisibility(View.GONE);

            // JSONObject.isNull is false only when the key exists with a non-null value, so this
            // branch covers exams matched earlier. If the exam equals removeExamId the badge stays
            // hidden and the entry is removed, so the next binding falls through to the
            // push-message scan.
            if (examIdJson != null && !examIdJson.isNull(String.valueOf(homeWork.getExamId()))) {
                //这是复用的问题，只用记住ID号
                if (removeExamId == homeWork.getExamId()) {
                    ivNewHomeWork.setVisibility(View.GONE);
                    examIdJson.remove(String.valueOf(homeWork.getExamId()));
                } else {
                    ivNewHomeWork.setVisibility(View.VISIBLE);
                }
            } else if (pushMessageList != null && pushMessageList.size() > 0) {
                //判断是否为圈子作业的xid不一样依然返回
                for (int i = 0; i < pushMessageList.size(); i++) {
                    // The scan walks the push-message list in order; the first message not of type
                    // TYPE_NEW_HOMEWORK is removed from the list and the scan stops there for this
                    // row.
                    if (pushMessageList.get(i).getType() != PushType.TYPE_NEW_HOMEWORK) {
                        pushMessageList.remove(i);
                        break;
                    }
                    // A message whose xId equals the exam id shows the badge and records the id in
                    // examIdJson.
                    if (pushMessageList.get(i).getxId() == homeWork.getExamId()) {
                        ivNewHomeWork.setVisibility(View.VISIBLE);
                        try {
                            examIdJson.put(String.valueOf(homeWork.getExamId()), "examId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // For expired homework every message from index i down to 0 is removed,
                        // collecting message ids and xIds in that descending order; with messages
                        // 7 and 9 at indexes 0 and 1 and a match at 1, the ids become "9,7" once
                        // the trailing comma is cut. The loop leaves i at -1, so the outer
                        // increment restarts the scan at 0.
                        if (homeWork.getOuttimeFlag() == 1) {
                            //已经过期，移除当前及之前的消息后从头继续遍历
                            String deleteExamIds = "";
                            String deleteMessageIds = "";
                            for (; i >= 0; i--) {
                                deleteMessageIds += pushMessageList.get(i).getMessageId() + ",";
                                deleteExamIds += pushMessageList.get(i).getxId() + ",";
                                pushMessageList.remove(i);
                            }
                            Message message = new Message();
                            Bundle data = new Bundle();
                            // The exam ids travel in the Bundle under "examId" and the message ids
                            // in obj, both posted with CANCEL_PUBLISH_5 to the application's
                            // message helper.
                            data.putString("examId", deleteExamIds.substring(0, deleteExamIds.length() - 1));
                            message.setData(data);
                            message.what = HandlerMessafeUtil.CANCEL_PUBLISH_5;
                            message.obj = deleteMessageIds.substring(0, deleteMessageIds.length() - 1);
                            MyApplication.getHandlerMessafeUtil().sendMessage(message);
                        } else {
                            //其他情况，异常情况也为完成
                            if (homeWork.getCompleteFlag() == 1 || homeWork.getSaveFlag() == 1) {
                                // A completed or saved homework hides the badge that the match
                                // just showed.
                                ivNewHomeWork.setVisibility(View.GONE);
                            }
                            // For homework that is not expired the matched message stays in the
                            // list and only its id is posted with DELETE_MESSAGES_3.
                            Message message = new Message();
                            message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                            message.obj = String.valueOf(pushMessageList.get(i).getMessageId());
                            MyApplication.getHandlerMessafeUtil().sendMessage(message);
                        }
                    }
                }
            }
        } else if (getItem(position) instanceof Specialist) {
            Specialist specialist = (Specialist) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expert, parent, false);
            }
            CircleImageView mExpertsAvatar = ViewHolder.get(convertView, R.id.avatar_img);
            TextView mLevelText = ViewHolder.get(convertView, R.id.tv_truename);
            TextView mTitleText = ViewHolder.get(convertView, R.id.tv_jobname);
            TextView mDesignsPlayText = ViewHolder.get(convertView, R.id.tv_workname);
            TextView mInstitutionsText = ViewHolder.get(convertView, R.id.tv_officename);
            FlowLayout flowLayout = (FlowLayout) ViewHolder.get(convertView, R.id.tv_skills_tag);
            AvatarHelper.getInstance().displayAvatar(String.valueOf(specialist.getUserId()), mExpertsAvatar, true);
            mLevelText.setText(specialist.getTruename());
            mTitleText.setText(specialist.getJobname());
            mDesignsPlayText.setText(specialist.getWorkname());
            mInstitutionsText.setText(specialist.getOfficename());
            // The specialist's tag list is passed to setTags as is and then limited to one line.
            flowLayout.setTags(specialist.getTag(), false);
            flowLayout.setSingleLine();
        } else if (getItem(position) instanceof LearningCircle) {
            LearningCircle item = (LearningCircle) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_learning_circle, parent, false);
            }

            ImageView ivItemLogo = ViewHolder.get(convertView, R.id.iv_item_logo);
            TextView tvItemName = ViewHolder.get(convertView, R.id.tv_item_name);
            TextView tvPersonCount = ViewHolder.get(convertView, R.id.tv_person_count);
            TextView tvLectureCount = ViewHolder.get(convertView, R.id.tv_lecture_count);
            // Circle logos use the circle icon state and the default circle logo options.
            String imgUrl = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, item.getIcon(), true));
            ImageLoader.getInstance().displayImage(imgUrl, ivItemLogo, MyApplication.getInstance().mCircleDefaultLogoOptions);

            tvItemName.setText(item.getName());
            tvPersonCount.setText("成员：" + item.getMembernum() + "人");
            tvLectureCount.setText(item.getLecturenum() + " 个讲座");
        } else if (getItem(position) instanceof HistoryLecture) {
            //历史观看课程数据
            HistoryLecture lectureExBean = (HistoryLecture) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history, parent, false);
            }
            ImageView ivItem = ViewHolder.get(convertView, R.id.iv_item_history);
            TextView tvTitle = ViewHolder.get(convertView, R.id.tv_history_lecture_title);
            TextView tvName = ViewHolder.get(convertView, R.id.tv_history_lecture_teacher_name);
            TextView tvJobTitle = ViewHolder.get(convertView, R.id.tv_history_teacher_jobtitle);
            ImageView ivIdentity = ViewHolder.get(convertView, R.id.iv_item_identity_flag);
            LinearLayout llHome = ViewHolder.get(convertView, R.id.ll_history);
            TextView historyStatus = ViewHolder.get(convertView, R.id.tv_history_status);
            // History rows build their cover url with the same two StringUtils steps as lecture
            // rows.
            String imgUrl = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_LECTURE, lectureExBean.getCoverurl(), true));

            ImageLoader.getInstance().displayImage(imgUrl, ivItem);

            // 设置这个讲座的标题
            tvTitle.setText(lectureExBean.getName());
            if (!TextUtils.isEmpty(lectureExBean.getUsername())) {
                if (StringUtils.isMobileNumber(lectureExBean.getUsername())) {
                    tvName.setText(StringUtils.changeMobileNumber(lectureExBean.getUsername()));
                } else {
                    tvName.setText(lectureExBean.getUsername());
                }
                if (lectureExBean.getIdentityCheckFlag() == 1) {
                    ivIdentity.setVisibility(View.VISIBLE);
                } else {
                    ivIdentity.setVisibility(View.GONE);
                }
            } else {
                tvName.setText("");
            }

            if (!TextUtils.isEmpty(lectureExBean.getJobname())) {
                tvJobTitle.setText(lectureExBean.getJobname());
            } else {
                tvJobTitle.setText("");
            }

            //历史观看
            historyStatus.setText("");
            // The status text is cleared first so a recycled row never keeps old text; state 1
            // derives it from learning and total time in milliseconds, states 2, 3 and 6 use fixed
            // strings, and any other state leaves it empty.
            if (lectureExBean.getState() == 1) {
                //视频状态
                long surplusTime = lectureExBean.getTotalTime() - lectureExBean.getLearningTime();
                //已学习时间不小于总时长且总时长不为0，显示“已看完”
                if (lectureExBean.getLearningTime() >= lectureExBean.getTotalTime() && lectureExBean.getTotalTime() != 0) {
                    // The finished text needs a total above 0; a total of 0 with learning 0 goes
                    // to the else branch and reads as under one minute.
                    if (lectureExBean.getTotalTime() > 0) {
                        historyStatus.setText(mContext.getString(R.string.history_watch_end));
                    }
                } else {
                    //已学习时间小于一分钟
                    if (lectureExBean.getLearningTime() < 60 * 1000) {
                        // Order of the remaining checks: under 60,000 ms watched first, then fewer
                        // than 60,000 ms left, then one hour (3,600,000 ms) or more, else the
                        // shorter watched form.
                        historyStatus.setText(mContext.getString(R.string.history_watch_not_one_minute));
                        //剩余时长大于0小于60秒  正四舍五入
                    } else if (surplusTime > 0 && surplusTime < 60000) {
                        historyStatus.setText(mContext.getString(R.string.histtory_remaining_time_not));
                        //已经学习一个小时或者一个小时以上单独处理
                    } else if (lectureExBean.getLearningTime() >= 60 * 60 * 1000) {
                        TimeUtils timeUtils = new TimeUtils();
                        // 28800000 is subtracted before time_long_to_hms_str formats the value;
                        // for an hour or more the whole result is shown.
                        String time = timeUtils.time_long_to_hms_str(lectureExBean.getLearningTime() - 28800000);
                        historyStatus.setText(mContext.getString(R.string.history_watched) + time);
                        //显示已看xx:xx
                    } else {
                        TimeUtils timeUtils = new TimeUtils();
                        String time = timeUtils.time_long_to_hms_str(lectureExBean.getLearningTime() - 28800000);
                        // Under an hour the first three characters of the formatted time are
                        // dropped before display.
                        historyStatus.setText(mContext.getString(R.string.history_watched) + time.substring(3));
                    }
                }
                //直播中
            } else if (lectureExBean.getState() == 2) {
                historyStatus.setText(mContext.getString(R.string.history_living));
                //即将开播
            } else if (lectureExBean.getState() == 3) {
                historyStatus.setText(mContext.getString(R.string.living_no_start));
            } else if (lectureExBean.getState() == 6) {
                //超时
                historyStatus.setText(mContext.getString(R.string.live_timeout));
            }
            llHome.setVisibility(View.VISIBLE);
        } else if (getItem(position) instanceof SearchAll.LectureListBean) {
            SearchAll.LectureListBean lectureExBean = (SearchAll.LectureListBean) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_search_lecture, parent, false);
            }

            ImageView ivItem = ViewHolder.get(convertView, R.id.iv_item);
            ImageView ivItemLive = ViewHolder.get(convertView, R.id.iv_item_live);
            TextView tvTitle = ViewHolder.get(convertView, R.id.tv_item_title);
            TextView tvName = ViewHolder.get(convertView, R.id.tv_item_name);
            ImageView ivIdentity = ViewHolder.get(convertView, R.id.iv_item_identity_flag);
            TextView tvJobTitle = ViewHolder.get(convertView, R.id.tv_item_jobtitle);
            LinearLayout llHome = ViewHolder.get(convertView, R.id.ll_item_home);
            TextView tvHomeTime = ViewHolder.get(convertView, R.id.tv_item_home_time);
            TextView tv_item_price = ViewHolder.get(convertView, R.id.tv_item_price);

            String imgUrl = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_LECTURE, lectureExBean.getCoverurl(), true));
            ImageLoader.getInstance().displayImage(imgUrl, ivItem);

            // 设置直播的图片
            if (lectureExBean.getState() == 2) {
                if (!lectureExBean.isTeacherExist() && lectureExBean.getLiveStyle() != Constants.LIVE_STYLE_MAJOR) {
                    ivItemLive.setImageResource(R.drawable.living_teacher_not_in);
                } else {
                    ivItemLive.setImageResource(R.drawable.living_bj);
                }
                ivItemLive.setVisibility(View.VISIBLE);
            } else {
                ivItemLive.setVisibility(View.GONE);
            }
            // 设置即将直播时间的文字
            if (lectureExBean.getState() == 3) {
                String strDate = DateFormatUtil.getNoticeStartTime(lectureExBean.getStarttime());
                llHome.setVisibility(View.VISIBLE);
                tvHomeTime.setText(strDate);
            } else {
                llHome.setVisibility(View.GONE);
            }
            // 设置这个讲座的标题
            tvTitle.setText(lectureExBean.getName());
            if (!TextUtils.isEmpty(lectureExBean.getUsername())) {
                if (StringUtils.isMobileNumber(lectureExBean.getUsername())) {
                    tvName.setText(StringUtils.changeMobileNumber(lectureExBean.getUsername()));
                } else {
                    tvName.setText(lectureExBean.getUsername());
                }
                if (lectureExBean.getIdentityCheckFlag() == 1) {
                    ivIdentity.setVisibility(View.VISIBLE);
                } else {
                    ivIdentity.setVisibility(View.GONE);
                }
            } else {
                tvName.setText("");
            }
            if (!TextUtils.isEmpty(lectureExBean.getJobname())) {
                tvJobTitle.setText(lectureExBean.getJobname());
            } else {
                tvJobTitle.setText("");
            }
            // Search rows show the price only when goodsId is above 0 and the price is not
            // negative; otherwise public and searchable lectures read as free and the rest hide
            // the price.
            if (lectureExBean.getGoodsId() > 0 && lectureExBean.getPrice() >= 0) {
                tv_item_price.setText("\u00a5" + StringUtils.getKeepTwoDecimals(lectureExBean.getPrice()));
                tv_item_price.setVisibility(View.VISIBLE);
            } else if (lectureExBean.getPublicFlag() == 1 && lectureExBean.getSearchFlag() == 1) {
                tv_item_price.setText(mContext.getResources().getString(R.string.free_class));
                tv_item_price.setVisibility(View.VISIBLE);
            } else {
                tv_item_price.setVisibility(View.GONE);
            }
        } else if (getItem(position) instanceof String) {
            //空试图
            if (convertView == null) {
                // String elements are placeholders: they inflate an empty layout and hide it,
                // which is why getView makes recycled views visible again at the start.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_null, parent, false);
            }
            view = convertView;
            view.setVisibility(View.GONE);
        }


        // Returns convertView, which each matched branch has set to a view of its own layout when
        // it was null.
        return convertView;
    }

    /**
     * 设置后期隐藏的标签tag(价格等)
     */
    public void setHideTag(boolean hideTag, int exitFlag, boolean mIsShowMustSee) {
        // The values are read only when lecture rows bind, so they take effect on rows drawn after
        // this call.
        mIsHidTag = hideTag;
        mExitFlag = exitFlag;
        this.mIsShowMustSee = mIsShowMustSee;
    }


    /**
     * The list is kept by reference and edited during homework binding, which removes matched or
     * non-homework messages from it.
     */
    public void setPushMessageList(List<PushMessage> pushMessageList) {
        this.pushMessageList = pushMessageList;
    }

    /**
     * Takes effect the next time the row with this exam id is bound, clearing its cached badge.
     */
    public void setRemoveExamId(int removeExamId) {
        this.removeExamId = removeExamId;
    }

}
