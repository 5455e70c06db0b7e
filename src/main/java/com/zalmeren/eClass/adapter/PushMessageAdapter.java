/*
 * Renders a list of push notifications, each as a row with its send time, avatar, composed text
 * and unread marker, and turns taps on that text into navigation. getView parses each message's
 * JSON content into the shared jsonObject field, and displayText then builds the visible sentence
 * from that parse, so the two must run in that order for the same message. Unread rows are
 * reported as read through the application's message handler once per message id when first shown,
 * and again when the user taps them. Taps go through clickAndJump. Topic, live and self-learning
 * messages first ask the server whether the item must be bought (checkTrade) and, for lectures,
 * what state the live is in (checkLiveState), and the mIsChecking flag blocks a second tap until
 * those requests end.
 */
package com.zalmeren.eClass.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.LiveState;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.ui.createlive.CloudCoursewareActivity;
import com.zalmeren.eClass.ui.createlive.CreateLiveActivity;
import com.zalmeren.eClass.ui.createlive.ReviewStatusActivity;
import com.zalmeren.eClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.eClass.ui.home.LiveRoomActivity;
import com.zalmeren.eClass.ui.home.SelfLearningActivity;
import com.zalmeren.eClass.ui.learningcircle.CircleInviteMsgActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.eClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.eClass.ui.pay.PayThemeActivity;
import com.zalmeren.eClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.eClass.ui.topic.TopicDetailActivity;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type parameter T only holds in name: getView and onClick cast every item to PushMessage, so
 * the list must contain PushMessage objects.
 */
public class PushMessageAdapter<T> extends BaseAdapter implements View.OnClickListener {
    /**
     * Held by reference, so changes the caller makes to this list appear after the next
     * notifyDataSetChanged.
     */
    private List<T> mDataList;
    private Context mContext;

    /**
     * Maps each position to the select ImageView last bound for it; getView overwrites the entry
     * on every bind, so with recycled rows an entry reflects only the latest binding.
     */
    private HashMap<Integer, ImageView> mSelectIvHas = new HashMap<>();

    /**
     * Flips delete mode only; getView reads the flag, so the caller must call notifyDataSetChanged
     * before rows show or hide their delete frame.
     */
    public void setmIsDelete() {
        mIsDelete = !mIsDelete;
    }

    public boolean getmIsDelete() {
        return mIsDelete;
    }

    /**
     * Set per row by getView: false for organization invites and for content that fails to parse,
     * true otherwise; displayText reads it to fall back to raw content for types 1022 and above.
     */
    private boolean mIsPushMsgRight = true;
    private boolean mIsDelete = false;
    /**
     * Plain holder for the caller, read and written only through getMessageIds and setMessageIds.
     */
    private String messageIds = "";
    // message ids already reported as read
    private JSONObject messageIdJson = new JSONObject();
    /**
     * Last successfully parsed message content; parseMsgToJson assigns a new object on each
     * success and leaves it alone on failure, so after a failed or skipped parse it still holds an
     * earlier message's fields.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Optional callback run when an unread row's text is tapped; while null such a tap only logs.
     */
    private TextClickListener mListener;

    public PushMessageAdapter(Context context, List<T> dataList) {
        this.mContext = context;
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * Ids are plain positions, so they do not stay with an item when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PushMessage pushMessage = (PushMessage) getItem(position);
        View view;
        // A recycled row is reused as is; ViewHolder.get finds the child views inside whichever
        // row is used.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_push_message, parent, false);
        } else {
            view = convertView;
        }
        TextView tvMsgTimeSend = ViewHolder.get(view, R.id.tv_message_time_send);
        ImageView ivSelect = ViewHolder.get(view, R.id.iv_select);
        CircleImageView civPushMessageAvatar = ViewHolder.get(view, R.id.civ_push_message_avatar);
        TextView tvShowContent = ViewHolder.get(view, R.id.tv_show_content);
        ImageView ivMessageIsRead = ViewHolder.get(view, R.id.iv_message_is_read);
        FrameLayout flDelete = ViewHolder.get(view, R.id.fl_delete);
        // Tags carry the position or the message to onClick, which reads them back; the adapter
        // itself is the single click listener for the text and the delete frame.
        ivSelect.setTag(position);
        ivMessageIsRead.setTag(position);
        tvShowContent.setTag(pushMessage);
        tvShowContent.setOnClickListener(this);
        flDelete.setTag(position);
        flDelete.setOnClickListener(this);
        mSelectIvHas.put(position, ivSelect);
        if (pushMessage.getIsSelect())
            ivSelect.setBackgroundResource(R.drawable.res_checked);
        else
            ivSelect.setBackgroundResource(R.drawable.res_unchecked);

        // Both now and the send time are formatted as MM-dd HH:mm; when the first five characters
        // (month and day) match, only the text after the space is shown. For example, a send time
        // of 03-14 09:05 seen on 03-14 shows 09:05, and seen on 03-15 shows 03-14 09:05. The year
        // takes no part in the comparison.
        long timeSend = pushMessage.getTimeSend();
        DateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        String nowTime = dateFormat.format(new Date(System.currentTimeMillis()));
        String timeSendStr = dateFormat.format(new Date(timeSend));
        String nowMonthDay = nowTime.substring(0, 5);
        String timeSendMonthDay = timeSendStr.substring(0, 5);
        if (nowMonthDay.equals(timeSendMonthDay)) {
            tvMsgTimeSend.setText(timeSendStr.substring(6));
        } else {
            tvMsgTimeSend.setText(timeSendStr);
        }


        // Organization invites skip parsing here, so jsonObject keeps what the previous parse
        // left; every other type is reparsed, and that result gates both the url lookup below and
        // the raw-content fallback in displayText.
        String url = null;
        if (pushMessage.getType() == PushType.TYPE_INVITE_ORGANIZATION)
            mIsPushMsgRight = false;
        else
            mIsPushMsgRight = parseMsgToJson(pushMessage.getContent());
        // isNull is true for both a missing key and a JSON null, so url stays null unless the
        // content holds a real value.
        try {
            if (mIsPushMsgRight && !jsonObject.isNull("url"))
                url = jsonObject.getString("url");
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e("mjn3", "null");
        }
        // With no url, the image loader is given the empty or null url and the message avatar
        // default options; otherwise the url goes through getImageUrl with the circle icon state
        // and then getFullUrl.
        if (TextUtils.isEmpty(url))
            ImageLoader.getInstance().displayImage(url, civPushMessageAvatar, MyApplication.getInstance().mMessageAvatarDefaultLogoOptions);
        else {
            final String imgUrl = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, url, true));
            ImageLoader.getInstance().displayImage(imgUrl, civPushMessageAvatar, MyApplication.getInstance().mCircleDefaultLogoOptions);
        }

        if (mIsDelete) {
            flDelete.setVisibility(View.VISIBLE);
        } else {
            flDelete.setVisibility(View.GONE);
        }

        // displayText must come after the parse above, because several of its branches read
        // jsonObject without parsing again.
        if (!TextUtils.isEmpty(pushMessage.getContent())) {
            final String content_Show = displayText(pushMessage);
            String content_Show_Check = "";
            // The last four characters get a newline put in front and are compared with the
            // click_jump resource; only on a match are those four characters coloured blue and
            // underlined. For text of four characters or fewer, the check string stays empty.
            if (content_Show.length() > 4) {
                content_Show_Check = "\n" + content_Show.substring(content_Show.length() - 4);
            }
            if (content_Show_Check.equals(mContext.getString(R.string.click_jump))) {
                SpannableStringBuilder spanContent = new SpannableStringBuilder(content_Show);
                ForegroundColorSpan blackSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue));
                spanContent.setSpan(blackSpan, content_Show.length() - 4, content_Show.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                UnderlineSpan spanUnder = new UnderlineSpan();
                spanContent.setSpan(spanUnder, content_Show.length() - 4, content_Show.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvShowContent.setText(spanContent);
            } else {
                tvShowContent.setText(content_Show);
            }
        } else {
            // Empty content shows the literal text null.
            tvShowContent.setText("null");
        }
        // The unread marker stays visible until isRead is set. The first time an unread id is
        // bound, it is recorded in messageIdJson and a SET_MESSAGE_READ_2 message carrying the id
        // is posted, so rebinding the same row, for instance on scroll, does not post it again.
        if (pushMessage.getIsRead()) {
            ivMessageIsRead.setVisibility(View.GONE);
        } else {
            ivMessageIsRead.setVisibility(View.VISIBLE);
            if (messageIdJson == null || messageIdJson.isNull(String.valueOf(pushMessage.getMessageId()))) {
                try {
                    messageIdJson.put(String.valueOf(pushMessage.getMessageId()), "messageId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
                msg.obj = String.valueOf(pushMessage.getMessageId());
                MyApplication.getHandlerMessafeUtil().sendMessage(msg);
            }
        }
        return view;
    }

    /**
     * Builds one message's sentence from string resources, the sender name and fields of the
     * content JSON, with the branch chosen by message type. The review, delete, cancel-publish,
     * topic, living, self-learning, transcoding and platform branches read jsonObject without
     * parsing, so they depend on getView having just parsed this same message. When no text
     * results, for example for an unknown type or a JSON error before str is set, the raw content
     * is returned.
     */
    private String displayText(PushMessage message) {
        String str = "";
        // For types 1022 and above whose content did not parse in getView, the raw content is
        // returned at once and none of the branches below run.
        if (message.getType() >= 1022 && !mIsPushMsgRight)
            return message.getContent();
        try {
            if (message.getType() == PushType.TYPE_IN_CIRCLE) {
                str = mContext.getString(R.string.push_msg_1001_1) + message.getFromUserName() + mContext.getString(R.string.push_msg_1001_2) + mContext.getString(R.string.click_jump);
            } else if (message.getType() == PushType.TYPE_REFUSE_CIRCLE) {
                str = mContext.getString(R.string.push_msg_1003_1) + message.getFromUserName() + mContext.getString(R.string.push_msg_1003_2);
                // The refusal reason is appended only when the content parses and has a non-empty
                // content field.
                if (parseMsgToJson(message.getContent()) && !jsonObject.isNull("content") && !TextUtils.isEmpty(jsonObject.getString("content"))) {
                    str += (mContext.getString(R.string.push_msg_1003_because) + jsonObject.getString("content"));
                }
            } else if (message.getType() == PushType.TYPE_INVITE_CIRCLE) {
                str = mContext.getString(R.string.push_msg_1002_1) + message.getFromUserName() + mContext.getString(R.string.push_msg_1002_2) + mContext.getString(R.string.click_jump);
            } else if (message.getType() == PushType.TYPE_NOT_IN_CIRCLE) {
                str = mContext.getString(R.string.push_msg_1004_1) + message.getFromUserName() + mContext.getString(R.string.push_msg_1004_2);
            } else if (message.getType() == PushType.TYPE_CIRCLE_OWNER) {
                // old equal to 0 picks the first wording and any other value picks the old
                // wording; a missing old key leaves str empty, so the raw content is shown.
                if (parseMsgToJson(message.getContent())) {
                    if (jsonObject != null && !jsonObject.isNull("old")) {
                        if (jsonObject.getInt("old") == 0) {
                            str = mContext.getString(R.string.push_msg_1006_1) + message.getFromUserName() + mContext.getString(R.string.push_msg_1006_2) + mContext.getString(R.string.click_jump);
                        } else {
                            str = mContext.getString(R.string.push_msg_old_1006_1) + message.getFromUserName() + mContext.getString(R.string.push_msg_old_1006_2) + mContext.getString(R.string.click_jump);
                        }
                    }
                }
            } else if (message.getType() == PushType.TYPE_CIRCLE_MANAGER) {
                str = mContext.getString(R.string.push_msg_1007_1) + message.getFromUserName() + mContext.getString(R.string.push_msg_1007_2) + mContext.getString(R.string.click_jump);
            } else if (message.getType() == PushType.TYPE_INVITE_ORGANIZATION) {
                // The message's own sender name is used first; only when it is empty is the
                // content parsed for fromUserName, and the name stays blank if that is absent too.
                if (!TextUtils.isEmpty(message.getFromUserName())) {
                    String fromUserName = message.getFromUserName();
                    str = mContext.getString(R.string.push_msg_1008_1) + fromUserName + mContext.getString(R.string.push_msg_1008_2) + mContext.getString(R.string.click_jump);
                } else {
                    if (parseMsgToJson(message.getContent())) {
                        String fromUserName = "";
                        if (TextUtils.isEmpty(fromUserName) && !jsonObject.isNull("fromUserName") && !TextUtils.isEmpty(jsonObject.getString("fromUserName"))) {
                            fromUserName = jsonObject.getString("fromUserName");
                        }
                        str = mContext.getString(R.string.push_msg_1008_1) + fromUserName + mContext.getString(R.string.push_msg_1008_2) + mContext.getString(R.string.click_jump);
                    }
                }
            } else if (message.getType() == PushType.TYPE_ORGANIZATION_AUTHENTICATION) {
                String fromUserName = "";
                if (!TextUtils.isEmpty(message.getFromUserName())) {
                    fromUserName = message.getFromUserName();
                }
                // result 0 picks the ok wording and 1 the refuse wording; any other or missing
                // result leaves str empty.
                if (parseMsgToJson(message.getContent())) {
                    if (TextUtils.isEmpty(fromUserName) && !jsonObject.isNull("fromUserName") && !TextUtils.isEmpty(jsonObject.getString("fromUserName"))) {
                        fromUserName = jsonObject.getString("fromUserName");
                    }
                    if (!jsonObject.isNull("result") && jsonObject.getInt("result") == 0) {
                        str = mContext.getString(R.string.push_msg_1009_ok_1) + fromUserName + mContext.getString(R.string.push_msg_1009_ok_2);
                    } else if (!jsonObject.isNull("result") && jsonObject.getInt("result") == 1) {
                        str = mContext.getString(R.string.push_msg_1009_refuse_1) + fromUserName + mContext.getString(R.string.push_msg_1009_refuse_2);
                    }
                }
            } else if (message.getType() == PushType.TYPE_REVIEW_LECTURE_RESULT) {
                // checkFlag equal to 1 picks the approved wording and anything else the refused
                // one; a missing checkFlag makes getInt throw, which goes to the catch with str
                // still empty.
                if (jsonObject.getInt("checkFlag") == 1) {
                    str = mContext.getString(R.string.push_msg_1022_ok_1) + jsonObject.getString("lectureName") + mContext.getString(R.string.push_msg_1022_ok_2) + message.getFromUserName() + mContext.getString(R.string.push_msg_1022_ok_3);
                } else {
                    str = mContext.getString(R.string.push_msg_1022_refuse_1) + jsonObject.getString("lectureName") + mContext.getString(R.string.push_msg_1022_refuse_2) + message.getFromUserName() + mContext.getString(R.string.push_msg_1022_refuse_3);
                }
                if (!jsonObject.isNull("remark") && !TextUtils.isEmpty(jsonObject.getString("remark"))) {
                    str += (mContext.getString(R.string.push_msg_1022_because) + jsonObject.getString("remark"));
                }
                str += mContext.getString(R.string.click_jump);
            } else if (message.getType() == PushType.TYPE_DELETE_LECTURE) {
                str = mContext.getString(R.string.push_msg_1023_1) + jsonObject.getString("lectureName") + mContext.getString(R.string.push_msg_1023_2) + jsonObject.getString("circleName") + mContext.getString(R.string.push_msg_1023_3);
            } else if (message.getType() == PushType.TYPE_CANCLE_PUBLISH_LECTURE) {
                str = mContext.getString(R.string.push_msg_1024_1) + message.getFromUserName() + mContext.getString(R.string.push_msg_1024_2) + jsonObject.getString("lectureName") + mContext.getString(R.string.push_msg_1024_3) + jsonObject.getString("circleName") + mContext.getString(R.string.push_msg_1024_4);
            } else if (message.getType() == PushType.TYPE_NEW_TOPIC) {
                str = message.getFromUserName() + mContext.getString(R.string.push_msg_1031_1_0) + jsonObject.getString("themeName") + mContext.getString(R.string.push_msg_1031_2) + mContext.getString(R.string.click_jump);
            } else if (message.getType() == PushType.TYPE_NEW_LIVING) {
                // startTime is read as epoch milliseconds and formatted with month, day and time
                // in the device's default time zone.
                @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                String content = dateFormat.format(new Date(jsonObject.getLong("startTime")));
                str = jsonObject.getString("circleName") + mContext.getString(R.string.push_msg_1032_1_0) + jsonObject.getString("lectureName") + mContext.getString(R.string.push_msg_1032_2) + jsonObject.getString("username") + mContext.getString(R.string.push_msg_1032_3) + content + mContext.getString(R.string.push_msg_1032_4) + mContext.getString(R.string.click_jump);
            } else if (message.getType() == PushType.TYPE_NEW_SELFLEARNING) {
                str = message.getFromUserName() + mContext.getString(R.string.push_msg_1033_1_0) + jsonObject.getString("lectureName") + mContext.getString(R.string.push_msg_1033_2) + jsonObject.getString("username") + mContext.getString(R.string.push_msg_1033_3) + mContext.getString(R.string.click_jump);
            } else if (message.getType() == PushType.TYPE_TRANSCODING_RESULT) {
                // If success is missing, getInt throws after str already holds the prefix and
                // source name, so that partial text is returned instead of the raw content.
                str = mContext.getString(R.string.push_msg_1051_1) + jsonObject.getString("sourceName");

                if (jsonObject.getInt("success") == 1) {
                    str += mContext.getString(R.string.push_msg_1051_ok_2);
                } else {
                    str += mContext.getString(R.string.push_msg_1051_error_2);
                    if (!jsonObject.isNull("reason") && !TextUtils.isEmpty(jsonObject.getString("reason"))) {
                        str += (mContext.getString(R.string.push_msg_1051_because) + jsonObject.getString("reason"));
                    }
                }
                str += mContext.getString(R.string.click_jump);
            } else if (message.getType() == PushType.TYPE_PLATFORM_MESSAGES) {
                str = jsonObject.getString("pushContent");
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            Log.e("mjnError", message.getType() + "****" + message.getContent());
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e("mjn2", "null");
        }
        if (TextUtils.isEmpty(str))
            return message.getContent();
        return str;
    }

    /**
     * Returns false for empty or malformed text and leaves jsonObject unchanged; on success,
     * jsonObject becomes the new parse. Callers read that field afterwards instead of a return
     * value.
     */
    private boolean parseMsgToJson(String messageStr) {
        if (TextUtils.isEmpty(messageStr)) {
            Log.e("mjnparseMsgToJson()", " return false");
            return false;
        }
        try {
            jsonObject = new JSONObject(messageStr);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Called after a tapped unread message has been marked read and before its read message is
     * posted.
     */
    public interface TextClickListener {
        void onTextClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_delete:
                // The delete frame toggles the isSelect flag of the item at the tagged position,
                // and the refresh redraws its checked or unchecked image.
                int index = (int) v.getTag();
                if (((PushMessage) mDataList.get(index)).getIsSelect())
                    ((PushMessage) mDataList.get(index)).setIsSelect(false);
                else
                    ((PushMessage) mDataList.get(index)).setIsSelect(true);
                notifyDataSetChanged();
                break;
            case R.id.tv_show_content:
                final PushMessage pushMessage = (PushMessage) v.getTag();

                // Navigation runs on every tap, read or not; only an unread message is then marked
                // read, reported to the listener, posted as SET_MESSAGE_READ_2 and refreshed to
                // hide its marker.
                clickAndJump(pushMessage);

                if (pushMessage.getIsRead()) {

                } else {
                    pushMessage.setIsRead(true);
                    if (mListener != null) {
                        mListener.onTextClick();
                    } else
                        Log.e("mjnListener", "null");
                    Message msg = new Message();
                    msg.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
                    msg.obj = String.valueOf(pushMessage.getMessageId());
                    MyApplication.getHandlerMessafeUtil().sendMessage(msg);
                    notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Maps message type to a target screen. Circle join, owner and manager types open the circle
     * detail with fromUserId parsed as the circle id. Both invite types open the invite list.
     * Review results open the review status for the lecture id in the content. Transcoding success
     * opens lecture creation with isJump 1, and failure opens the courseware list.
     */
    private void clickAndJump(PushMessage pushMessage) {
        Intent intent = null;
        try {
            if (pushMessage.getType() == PushType.TYPE_IN_CIRCLE) {
                intent = new Intent(mContext, LearningCircleDetailActivity.class);
                intent.putExtra("circleId", Integer.parseInt(pushMessage.getFromUserId()));
            } else if (pushMessage.getType() == PushType.TYPE_REFUSE_CIRCLE) {
            } else if (pushMessage.getType() == PushType.TYPE_INVITE_CIRCLE) {
                intent = new Intent(mContext, CircleInviteMsgActivity.class);
            } else if (pushMessage.getType() == PushType.TYPE_NOT_IN_CIRCLE) {
            } else if (pushMessage.getType() == PushType.TYPE_CIRCLE_OWNER) {
                intent = new Intent(mContext, LearningCircleDetailActivity.class);
                intent.putExtra("circleId", Integer.parseInt(pushMessage.getFromUserId()));
            } else if (pushMessage.getType() == PushType.TYPE_CIRCLE_MANAGER) {
                intent = new Intent(mContext, LearningCircleDetailActivity.class);
                intent.putExtra("circleId", Integer.parseInt(pushMessage.getFromUserId()));
            } else if (pushMessage.getType() == PushType.TYPE_INVITE_ORGANIZATION) {
                intent = new Intent(mContext, CircleInviteMsgActivity.class);
            } else if (pushMessage.getType() == PushType.TYPE_ORGANIZATION_AUTHENTICATION) {
            } else if (pushMessage.getType() == PushType.TYPE_REVIEW_LECTURE_RESULT) {
                if (parseMsgToJson(pushMessage.getContent())) {
                    intent = new Intent(mContext, ReviewStatusActivity.class);
                    intent.putExtra("lectureId", jsonObject.getInt("lectureId"));
                }
            } else if (pushMessage.getType() == PushType.TYPE_DELETE_LECTURE) {
            } else if (pushMessage.getType() == PushType.TYPE_CANCLE_PUBLISH_LECTURE) {
            } else if (pushMessage.getType() == PushType.TYPE_NEW_TOPIC) {

                // Topic, living and self-learning types hand off to checkTrade, which starts its
                // own activity from the network callback. Topics need themeId, themeType and
                // searchFlag in the content, and lectures need lectureId.
                if (parseMsgToJson(pushMessage.getContent())) {
                    final String themeId = String.valueOf(jsonObject.getInt("themeId"));
                    final int themeType = jsonObject.getInt("themeType");
                    final int searchFlag = jsonObject.getInt("searchFlag");
                    checkTrade(2, themeId, jsonObject, themeType, searchFlag,
                            pushMessage.getFromUserId(), "0");
                }
            } else if (pushMessage.getType() == PushType.TYPE_NEW_LIVING) {
                // The user id is passed on so checkLiveState can compare it with the lecturer's
                // userId in the content.
                final String uid = pushMessage.getUserId();
                if (parseMsgToJson(pushMessage.getContent())) {
                    checkTrade(1, jsonObject.getString("lectureId"), jsonObject, 0, 0
                            , pushMessage.getFromUserId(), uid);
                }
            } else if (pushMessage.getType() == PushType.TYPE_NEW_SELFLEARNING) {
                final String uid = pushMessage.getUserId();
                if (parseMsgToJson(pushMessage.getContent())) {
                    checkTrade(1, jsonObject.getString("lectureId"), jsonObject, 0, 0
                            , pushMessage.getFromUserId(), uid);
                }
            } else if (pushMessage.getType() == PushType.TYPE_TRANSCODING_RESULT) {

                if (parseMsgToJson(pushMessage.getContent())) {
                    if (jsonObject.getInt("success") == 1) {
                        intent = new Intent(mContext, CreateLiveActivity.class);
                        intent.putExtra("isJump", 1);
                    } else {
                        intent = new Intent(mContext, CloudCoursewareActivity.class);
                    }
                }

            } else {
                intent = null;
            }

            // these types jump asynchronously after the trade check
            if (pushMessage.getType() == PushType.TYPE_NEW_LIVING || pushMessage.getType() == PushType.TYPE_NEW_SELFLEARNING
                    || pushMessage.getType() == PushType.TYPE_NEW_TOPIC) {

            } else {
                // A null intent here means the type has no target or its content could not be
                // parsed, so can_not_jump is shown.
                if (intent == null) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.can_not_jump));
                } else {
                    mContext.startActivity(intent);
                }
            }
        } catch (org.json.JSONException e) {
            // A JSON or null-pointer error ends the tap with no toast and no navigation.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier listener; passing null brings back the log-only behaviour.
     */
    public void setmListener(TextClickListener mListener) {
        this.mListener = mListener;
    }

    public String getMessageIds() {
        return messageIds;
    }

    public void setMessageIds(String messageIds) {
        this.messageIds = messageIds;
    }

    /**
     * Set at the start of checkTrade and cleared when its request chain ends; while it is set,
     * taps on topic, living or self-learning messages only show jump_checking. It is cleared by
     * the error listeners, by rejected responses and after navigation.
     */
    private boolean mIsChecking = false;

    /**
     * Asks the CHECK_IS_TRADE endpoint whether the item must be bought, sending the item id,
     * skipTo as itemType (2 for topics, 1 for lectures) and the circle id; a true answer routes to
     * a pay screen. messageJson is the jsonObject instance current at call time, and later parses
     * assign a new object to the field instead of changing this one, so the callbacks still see
     * this message's fields.
     */
    private void checkTrade(int skipTo, String id, JSONObject messageJson, int themeType, int searchFlag
            , String circleId, String userId) {
        if (mIsChecking) {
            Context context = mContext;
            ToastUtil.showToast(context, context.getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("itemId", id);
        params.put("itemType", String.valueOf(skipTo));
        params.put("circleId", circleId);
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
                mIsChecking = false;
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    // For topics, true opens the theme pay page with themeType. false opens the
                    // regular topic detail for themeType 0 and the default topic detail otherwise.
                    // Every one of them gets the circle id, the topic id and searchFlag.
                    if (skipTo == 2) {
                        Intent intent;
                        if (result.getData()) {
                            intent = new Intent(mContext, PayThemeActivity.class);
                            intent.putExtra("exitFlag", 1);
                            intent.putExtra("themeType", themeType);
                        } else {
                            if (themeType == 0) {
                                intent = new Intent(mContext, TopicDetailActivity.class);
                                intent.putExtra("exitFlag", 1);
                            } else {
                                intent = new Intent(mContext, DefaultTopicDetailActivity.class);
                            }
                        }
                        intent.putExtra("circleId", Integer.parseInt(circleId));
                        intent.putExtra("topicId", id);
                        intent.putExtra("searchFlag", searchFlag);
                        mContext.startActivity(intent);
                        mIsChecking = false;
                    } else if (skipTo == 1) {
                        try {
                            String liveId = messageJson.getString("liveId");
                            checkLiveState(liveId, userId, messageJson, result.getData());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mIsChecking = false;
                        }
                    }
                } else {
                    // A response that defaultParser rejects ends the check without navigating.
                    mIsChecking = false;
                }
            }
        }, Boolean.class, params);

        // The request is queued on the shared Volley instance and its listeners run later, so this
        // method returns before any navigation happens.
        MyApplication.getInstance().getFastVolley().addDefaultRequest(null, request);
    }

    /**
     * Fetches the live's state from GET_LIVE_STATE and picks the screen. A deleted live shows
     * living_not_exist, states 2 and 3 open a live room, state 1 opens a self-learning page, and
     * states 4 to 7 show a toast. isNeedBuy comes from checkTrade and sends viewers to the pay
     * screens with the goodsId from this response.
     */
    private void checkLiveState(final String liveId, final String userId, final JSONObject messageJson, final boolean
            isNeedBuy) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("liveId", liveId);
        StringJsonObjectRequest<LiveState> request = new StringJsonObjectRequest<LiveState>(MyApplication.getInstance().getConfig().GET_LIVE_STATE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsChecking = false;
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<LiveState>() {
            @Override
            public void onResponse(ObjectResult<LiveState> result) {
                if (Result.defaultParser(mContext, result, true)) {
                    // defaultParser succeeded, but getData() can still be null; the check below
                    // covers that.
                    if (result.getData() != null) {
                        int state = result.getData().getState();
                        if (result.getData().isIsdelete()) {
                            ToastUtil.showToast(mContext, R.string.living_not_exist);
                        } else {
                            try {
                                // lectureDes and circleId are optional in the content and default
                                // to an empty text and 0.
                                String remark = "";
                                if (!messageJson.isNull("lectureDes")) {
                                    remark = messageJson.getString("lectureDes");
                                }
                                int circleId = 0;
                                if (!messageJson.isNull("circleId")) {
                                    circleId = messageJson.getInt("circleId");
                                }
                                Intent intent = null;
                                if (state == 3 || state == 2) {
                                    // When the current user is the lecturer named in the content,
                                    // the lecturer room opens without the viewer-only start time,
                                    // cover and state extras; every other user's screen gets those
                                    // extras.
                                    if (userId.equals(messageJson.getString("userId"))) {
                                        intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                                    } else {
                                        if (isNeedBuy) {
                                            intent = new Intent(mContext, PayLiveLectureActivity.class);
                                            intent.putExtra("goodsId", result.getData().getGoodsId());
                                        } else {
                                            intent = new Intent(mContext, LiveRoomActivity.class);
                                        }
                                        intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(messageJson.getLong("startTime")));
                                        intent.putExtra("lectureCoverUrl", messageJson.getString("lectureUrl"));
                                        intent.putExtra("state", state);
                                    }
                                    intent.putExtra("lectureId", messageJson.getString("lectureId"));
                                    intent.putExtra("liveId", messageJson.getString("liveId"));
                                    intent.putExtra("lectureTitle", messageJson.getString("lectureName"));
                                    intent.putExtra("lectureDesc", remark);
                                    intent.putExtra("circleId", circleId);
                                } else if (state == 1) {
                                    if (isNeedBuy) {
                                        intent = new Intent(mContext, PaySelfLearningActivity.class);
                                        intent.putExtra("goodsId", result.getData().getGoodsId());
                                    } else {
                                        intent = new Intent(mContext, SelfLearningActivity.class);
                                    }
                                    // lectureName and lectureUrl are added only when present,
                                    // while lectureId and liveId are required, and getString
                                    // throws if either is missing.
                                    if (!messageJson.isNull("lectureName")) {
                                        intent.putExtra("lectureTitle", messageJson.getString("lectureName"));
                                    }
                                    intent.putExtra("lectureDesc", remark);
                                    if (!messageJson.isNull("lectureUrl")) {
                                        intent.putExtra("lectureCoverUrl", messageJson.getString("lectureUrl"));
                                    }
                                    intent.putExtra("lectureId", messageJson.getString("lectureId"));
                                    intent.putExtra("liveId", messageJson.getString("liveId"));
                                    intent.putExtra("circleId", circleId);
                                } else if (state == 5 || state == 4) {
                                    intent = null;
                                    ToastUtil.showToast(mContext, R.string.living_end);
                                } else if (state == 6) {
                                    intent = null;
                                    ToastUtil.showToast(mContext, R.string.live_timeout);
                                } else if (state == 7) {
                                    intent = null;
                                    ToastUtil.showToast(mContext, R.string.selflearning_create_fail);
                                }
                                // A state with no target, including the toast-only states and any
                                // unlisted value, clears the flag and returns without navigating.
                                if (intent == null) {
                                    mIsChecking = false;
                                    return;
                                }
                                mContext.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Reached after the deleted, null-data, started-activity and caught-exception
                // paths, so the flag is cleared for each of those outcomes.
                mIsChecking = false;
            }
        }, LiveState.class, params);
        MyApplication.getInstance().getFastVolley().addDefaultRequest(null, request);
    }
}
