/*
 * Processes push messages and message-state commands on one Handler. A raw push JSON string posted
 * with code 0 is parsed into the shared jsonObject, stored through PushMessageDao and counted on
 * the launcher badge. It is then broadcast to the UI, and depending on its type it may also raise
 * a system notification or schedule an AlarmController reminder. Other codes bind the push client
 * id, mark messages read, delete messages, fetch unread messages from the server, cancel exam
 * alarms and clear per-circle counts. The fields jsonObject, type and mIsPushMsgRight are
 * overwritten by every parse, so the order of steps inside each path matters. The broadcast
 * helpers send intents whose actions are all registered by getUiUpdateActionFilter.
 */
package com.zalmeren.eClass.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.bean.Remind;
import com.zalmeren.eClass.db.dao.PushMessageDao;
import com.zalmeren.eClass.db.dao.PushMessageNumDao;
import com.zalmeren.eClass.db.dao.RemindDao;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.remind.AlarmController;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.ui.SplashActivity;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.volley.ArrayResult;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonArrayRequest;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every command enters through sendMessage and runs on the handler's thread. Helper methods read
 * and replace instance fields, so they are meant to be called from there and in the order the
 * handler uses.
 */
public class HandlerMessafeUtil {
    /**
     * Actions of the broadcasts sent below. getUiUpdateActionFilter adds all eight of them, so one
     * receiver can listen for every UI update this class sends.
     */
    public static final String ACTION_CHANGE_CIRCLE = "action.ui.change.circle";
    public static final String ACTION_LOAD_FINISH = "action.ui.load.finish";
    public static final String ACTION_MAKE_READ_FINISH = "action.ui.make.read.finish";
    public static final String ACTION_MY_MESSAGE_UI_UPDATE = "action.ui.my.message.update";
    public static final String ACTION_OTHER_UI_UPDATE = "action.ui.other.update";
    public static final String ACTION_UPDATE_PEMISSION_FINISH = "action.update.pemissin.finish";
    public static final String ACTION_UPDATE_USER_PERMISSIONS = "action.update.user.permissions";
    public static final String ACTION_UPDATE_USER_SUCCESS = "action.update.user.success";

    /**
     * Static, and replaced by each constructor call, so every request, broadcast, toast and
     * notification from any instance uses the context passed most recently.
     */
    private static Context mContext;

    /**
     * Holds the object from the last successful parseMsgToJson. It starts as the push envelope,
     * and once a branch parses the "content" string it holds that inner object instead.
     */
    private JSONObject jsonObject;
    /**
     * Push type of the last push handled in case 0. deleteLocalMsg and setLocalIsRead also put
     * this value into their broadcasts, so those carry the most recent push type rather than a
     * type taken from the message being changed.
     */
    private int type;
    private NotificationManager manager;
    /**
     * Values for Message.what; the numeric suffix of each name equals its value.
     */
    public static final int CANCEL_PUBLISH_5 = 5;
    public static final int DELETE_MESSAGES_3 = 3;
    public static final int GET_CLIENTID_1 = 1;
    public static final int GET_NOT_READ_MESSAGES_4 = 4;
    public static final int GET_PUSH_MESSAGE_0 = 0;
    public static final int RESET_PUSHMEAAGE_NUM_6 = 6;
    public static final int SET_MESSAGE_READ_2 = 2;
    /**
     * Copy of the persisted "notification_id" counter, refreshed and increased by each myNotify
     * call.
     */
    private int notificationId;
    /**
     * Server-side counters that only the setters, setAllServerNumToZero and the exam branch of
     * broadcastLoadFinish change in this class.
     */
    private int myMessageNum = 0, mReviewMemberNum = 0, mReviewLectureNum = 0, mNewHomeWorkNum = 0, mNewExamNum = 0, mNewAnnouncementNum = 0, mSubmitNum = 0;
    /**
     * In-memory copy of the persisted "not_read_msg_num" value while a push is being counted.
     */
    private int badgeCount = 0;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * this object and handles one command at a time, in the order they were posted.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int pushType;
            String messageList = "";
            // The meaning of obj, arg1 and arg2 depends on the code; each case below reads them
            // differently.
            switch (msg.what) {

                // obj is the raw push payload as a JSON string.
                case GET_PUSH_MESSAGE_0:
                    Log.e("mjn", "sp***" + ((String) msg.obj));
                    // If parsing fails, mIsPushMsgRight becomes false, which skips storing,
                    // counting and notifying. jsonObject keeps what the previous parse left, and
                    // it is null only if no parse has succeeded yet.
                    parseMsgToJson(((String) msg.obj));
                    try {
                        if (jsonObject == null) {
                            return;
                        }
                        // A missing or non-integer "type" throws JSONException, which jumps to the
                        // catch and ends this case.
                        type = jsonObject.getInt("type");
                        if (mIsPushMsgRight) {
                            // Runs first, while jsonObject is still the envelope, because the
                            // homework, exam and notification steps below parse the content and
                            // replace jsonObject.
                            saveMessage();
                            // The badge is read, increased and written back on every valid push.
                            // For example, a stored 3 becomes 4 and is saved, and it is pushed to
                            // the launcher icon except on MIUI.
                            badgeCount = SPUtils.get("not_read_msg_num", 0);
                            badgeCount += 1;
                            SPUtils.put("not_read_msg_num", badgeCount);
                            if (!SystemUtil.isMIUI()) {
                                ShortcutBadger.applyCount(mContext, badgeCount);
                            }
                            // The first group is broadcast and also raises a system notification.
                            // Announcements go to the "other" UI and the rest to the "my message"
                            // UI, each with operation 1 and number 1.
                            if (type == PushType.TYPE_IN_CIRCLE || type == PushType.TYPE_INVITE_CIRCLE || type == PushType.TYPE_CIRCLE_OWNER || type == PushType.TYPE_CIRCLE_MANAGER || type == PushType.TYPE_INVITE_ORGANIZATION || type == PushType.TYPE_NEW_LIVING || type == PushType.TYPE_PLATFORM_MESSAGES || type == PushType.TYPE_TRANSCODING_RESULT || type == PushType.TYPE_NEW_ANNOUNCEMENT) {
                                if (type == PushType.TYPE_NEW_ANNOUNCEMENT) {
                                    broadcastOtherUiUpdate(mContext, type, 1, 1, jsonObject.getLong("messageId"));
                                } else {
                                    broadcastMyMsgUiUpdate(mContext, type, 1, 1, jsonObject.getLong("messageId"));
                                }
                                myNotify();
                            } else if (type == PushType.TYPE_REFUSE_CIRCLE || type == PushType.TYPE_NOT_IN_CIRCLE || type == PushType.TYPE_ORGANIZATION_AUTHENTICATION || type == PushType.TYPE_REVIEW_LECTURE_RESULT || type == PushType.TYPE_DELETE_LECTURE || type == PushType.TYPE_CANCLE_PUBLISH_LECTURE || type == PushType.TYPE_NEW_TOPIC || type == PushType.TYPE_NEW_SELFLEARNING) {
                                broadcastMyMsgUiUpdate(mContext, type, 1, 1, jsonObject.getLong("messageId"));
                            } else if (type == PushType.TYPE_APPLY_CIRCLE || type == PushType.TYPE_PUBLISH_LECTURE || type == PushType.TYPE_NEW_HOMEWORK || type == PushType.TYPE_NEW_EXAM || type == PushType.TYPE_SUBMIT_HOMEWORK || type == PushType.TYPE_SUBMIT_EXAM) {
                                broadcastOtherUiUpdate(mContext, type, 1, 1, jsonObject.getLong("messageId"));
                                if (type == PushType.TYPE_NEW_HOMEWORK) {
                                    // After this call jsonObject is the content object, so title,
                                    // deadline, circle id and homework id are read from the
                                    // content rather than from the envelope.
                                    parseMsgToJson(jsonObject.getString("content"));

                                    // The homework reminder uses the deadline as its start time
                                    // and sets no end time.
                                    Remind remind = new Remind();
                                    remind.setUserId(LoginHelper.getLoginUserId());
                                    remind.setType(PushType.TYPE_FINISH_HOMEWORK);
                                    remind.setTitleName(jsonObject.getString("examTitle"));
                                    remind.setStartTime(jsonObject.getLong("deadline"));
                                    remind.setCircleId(jsonObject.getInt("circleId"));
                                    remind.setExamId(jsonObject.getInt("homeworkId"));
                                    AlarmController.addAlarm(mContext, remind);
                                }
                                // The exam reminder runs from startTime to deadline. Its exam id
                                // is also taken from the "homeworkId" key of the content.
                                if (type == PushType.TYPE_NEW_EXAM) {
                                    parseMsgToJson(jsonObject.getString("content"));

                                    Remind remind = new Remind();
                                    remind.setUserId(LoginHelper.getLoginUserId());
                                    remind.setType(PushType.TYPE_JOIN_TEST);
                                    remind.setTitleName(jsonObject.getString("examTitle"));
                                    remind.setStartTime(jsonObject.getLong("startTime"));
                                    remind.setEndTime(jsonObject.getLong("deadline"));
                                    remind.setCircleId(jsonObject.getInt("circleId"));
                                    remind.setExamId(jsonObject.getInt("homeworkId"));
                                    AlarmController.addAlarm(mContext, remind);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Steps completed before the failing read, such as saving and the badge
                        // update, stay done. Only the rest of the case is skipped.
                        e.printStackTrace();
                    }
                    break;
                // obj is the client id, which bindCid registers with the server for the logged-in
                // user.
                case GET_CLIENTID_1:
                    bindCid(((String) msg.obj));
                    break;
                // obj is a comma-separated list of message ids. When it is empty, arg1 is a push
                // type and every unread message of that type for the logged-in user is collected
                // instead.
                case SET_MESSAGE_READ_2:
                    if (TextUtils.isEmpty(((String) msg.obj))) {
                        List<PushMessage> list = PushMessageDao.getInstance().queryNotReadByTypeAndToUserId(msg.arg1, LoginHelper.getLoginUserId());
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                // The unary plus turns the id into string concatenation. Ids 12,
                                // 15 and 18 give "12,15,18,", and the trailing comma is cut below
                                // to leave "12,15,18".
                                messageList += +list.get(i).getMessageId() + ",";
                            }
                            // Any non-empty list yields at least a digit and a comma, so this
                            // check holds whenever ids were added, and the trimmed list replaces
                            // obj for the two calls below.
                            if (messageList.length() >= 2) {
                                messageList = messageList.substring(0, messageList.length() - 1);
                                msg.obj = messageList;
                            }
                        }
                        // Nothing to mark, so the case ends with no request and no broadcast.
                        if (TextUtils.isEmpty(messageList)) {
                            return;
                        }
                    }
                    // The server request and the local update both read the same obj list, so they
                    // always cover the same ids.
                    setMessageIsRead(msg);
                    setLocalIsRead(msg);
                    break;
                case DELETE_MESSAGES_3:
                    // With an empty obj, arg1 and arg2 are handed to queryByType together with
                    // false to choose which stored messages to remove. The id list is then built
                    // the same way as in case 2.
                    if (TextUtils.isEmpty(((String) msg.obj))) {
                        List<PushMessage> list = PushMessageDao.getInstance().queryByType(msg.arg1, msg.arg2, false);
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                messageList += +list.get(i).getMessageId() + ",";
                            }
                            if (messageList.length() >= 2) {
                                messageList = messageList.substring(0, messageList.length() - 1);
                                msg.obj = messageList;
                            }
                        }
                        if (TextUtils.isEmpty(messageList)) {
                            return;
                        }
                    }
                    // The server only receives a mark-as-read request for these ids. The local
                    // rows are removed by deleteLocalMsg, which also broadcasts each removal.
                    setMessageIsRead(msg);
                    deleteLocalMsg(msg);

                    break;
                case GET_NOT_READ_MESSAGES_4:
                    // arg1 is the push type to fetch and arg2 is passed on as the circle id
                    // parameter.
                    loadServerNotReadMsg(msg.arg1, msg.arg2);
                    break;
                case CANCEL_PUBLISH_5:
                    // obj is the id list of the withdrawn messages. The bundle's "examId" value is
                    // a comma-separated list of exam ids whose reminders must also be cancelled.
                    setMessageIsRead(msg);
                    deleteLocalMsg(msg);

                    String examid = msg.getData().getString("examId");
                    Log.i("aaa", "examId:" + examid);
                    if (!TextUtils.isEmpty(examid)) {

                        // For "7,9", every reminder stored for exam 7 and exam 9 of the current
                        // user is removed by its row id. A non-numeric entry makes Integer.valueOf
                        // throw NumberFormatException, which nothing here catches.
                        String[] examidlist = examid.split(",");
                        for (int i = 0; i < examidlist.length; i++) {
                            List<Remind> list = RemindDao.getInstance().queryByExamId(LoginHelper.getLoginUserId(), Integer.valueOf(examidlist[i]));
                            if (list != null && list.size() > 0) {
                                for (int j = 0; j < list.size(); j++) {
                                    AlarmController.deleteAlarmById(mContext, list.get(j).getId());
                                }
                            }
                        }
                    }
                    break;
                // obj is the circle id as a string, and arg1 is the push type whose
                // unread counts are deleted.
                case RESET_PUSHMEAAGE_NUM_6:

                    pushType = msg.arg1;
                    String circleId = (String) msg.obj;

                    PushMessageNumDao.getInstance().deleteByCircleIdAndType(circleId, pushType);

                    break;
                default:
                    break;
            }

        }

        ;

    };
    /**
     * Only set through its setter and cleared by setAllServerNumToZero.
     */
    private JSONObject mCircleTypeJson;
    /**
     * Result of the last parseMsgToJson call; it starts as true before any parse.
     */
    private boolean mIsPushMsgRight = true;
    private int mHomeExamId;
    /**
     * Allows one unread-message load at a time, whatever its type. Both response callbacks clear
     * it, so a load that never answers blocks later ones.
     */
    private boolean mIsLoading = false;

    /**
     * Replaces the static context shared by all instances.
     */
    public HandlerMessafeUtil(Context context) {
        mContext = context;
    }

    /**
     * 获取未发送的消息
     */
    private void getUnsendMsg() {
        // Sends the access token to the unsent-message endpoint. Errors are ignored, and the
        // response goes only to the default parser.
        Map<String, String> map = new HashMap<>();
        String accessToken = LoginHelper.getAccessToken();
        map.put("access_token", accessToken);

        StringJsonObjectRequest StringJsonObjectRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().GET_UNSEND_MESSAGE, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                Result.defaultParser(mContext, result, true);
            }
        }, Boolean.class, map);
        MyApplication.getInstance().getFastVolley().addDefaultRequest(null, StringJsonObjectRequest);


    }

    /**
     * 绑定clientId
     *
     * @param cid
     */
    private void bindCid(String cid) {
        // Posts the access token and push client id to the binding endpoint. Failures are dropped
        // silently and success is only logged.
        Map<String, String> map = new HashMap<>();
        String accessToken = LoginHelper.getAccessToken();
        map.put("access_token", accessToken);
        map.put("clientId", cid);

        StringJsonObjectRequest StringJsonObjectRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().BIND_CID, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean b = Result.defaultParser(mContext, result, true);
                if (b) {
                    Log.e("mjn", "bind success" + LoginHelper.getLoginUserId());
                }
            }
        }, Boolean.class, map);
        MyApplication.getInstance().getFastVolley().addDefaultRequest(null, StringJsonObjectRequest);
    }

    /**
     * 删除本地消息
     *
     * @param msg
     */
    private void deleteLocalMsg(Message msg) {
        // An empty list does nothing. Otherwise each id is parsed with Long.parseLong, so a
        // non-numeric entry throws NumberFormatException and stops the loop part-way.
        if (TextUtils.isEmpty(((String) msg.obj))) {
            return;
        } else {
            String[] list = (((String) msg.obj)).split(",");
            for (int j = 0; j < list.length; j++) {
                PushMessageDao.getInstance().deletePushMessageByMessageId(Long.parseLong(list[j]));
                // Operation 2 marks a removal, unlike operation 1 used for newly arrived pushes.
                broadcastOtherUiUpdate(mContext, type, 2, 1, Long.parseLong(list[j]));

            }
            // Sent once after the whole list, so listeners can refresh in one pass.
            broadcastMakeReadFinish(mContext);
        }


    }

    /**
     * Posts the id list to the delete endpoint and only logs the outcome. An empty list returns at
     * once.
     */
    private void doDeleteMessage(Message msg) {
        if (TextUtils.isEmpty(((String) msg.obj))) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        String accessToken = LoginHelper.getAccessToken();
        map.put("access_token", accessToken);
        if (!TextUtils.isEmpty(((String) msg.obj))) {
            map.put("messageIdList", (String) msg.obj);
            Log.e("mjnMsgIdlist", (String) msg.obj);
        } else {
            PushMessageDao.getInstance().clearAll();
        }
        StringJsonObjectRequest StringJsonObjectRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().DELETE_PUSH_MESSAGE, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean b = Result.defaultParser(mContext, result, true);
                if (b) {
                    Log.e("mjn", "delete message");
                } else {
                    Log.e("mjn", "delete fail");
                }

            }
        }, Boolean.class, map);
        MyApplication.getInstance().getFastVolley().addDefaultRequest(null, StringJsonObjectRequest);

    }

    /**
     * Covers all eight action constants, so a receiver registered with this filter gets every
     * broadcast sent by this class.
     */
    public static IntentFilter getUiUpdateActionFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_MY_MESSAGE_UI_UPDATE);
        intentFilter.addAction(ACTION_OTHER_UI_UPDATE);
        intentFilter.addAction(ACTION_LOAD_FINISH);
        intentFilter.addAction(ACTION_CHANGE_CIRCLE);
        intentFilter.addAction(ACTION_MAKE_READ_FINISH);
        intentFilter.addAction(ACTION_UPDATE_PEMISSION_FINISH);
        intentFilter.addAction(ACTION_UPDATE_USER_SUCCESS);
        intentFilter.addAction(ACTION_UPDATE_USER_PERMISSIONS);
        return intentFilter;
    }

    /**
     * 初始化自定义推送样式
     *
     * @param title
     * @param content
     * @return
     */
    private RemoteViews initRemoteView(String title, String content) {
        // Custom notification layout with the app icon, the title, the current time as hour and
        // minute, and the message text. Only the Meizu branch of myNotify uses it.
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
                R.layout.layout_notification);
        remoteViews.setImageViewResource(R.id.iv_notification_icon, R.drawable.icon);
        remoteViews.setTextViewText(R.id.tv_notification_title, title);
        remoteViews.setTextViewText(R.id.tv_notification_time, new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis())));
        remoteViews.setTextViewText(R.id.tv_notification_content, content);
        return remoteViews;
    }


    /**
     * 获取服务端对应种类未读消息
     */
    private void loadServerNotReadMsg(int type, int circleId) {
        // A load already in flight makes this call return without a request and without a
        // load-finish broadcast.
        if (mIsLoading) {
            return;
        }

        mIsLoading = true;
        final int sendType = type;
        // The key joins the type and the user id; type 5 for user 42 gives
        // "pushMessage_type_5_42". A stored value of -1 means no earlier load, and then the
        // request omits messageId.
        long lastMessageId = SPUtils.get("pushMessage_type_" + type + "_" + LoginHelper.getLoginUserId(), -1l);
        Map<String, String> map = new HashMap<String, String>();
        String accessToken = LoginHelper.getAccessToken();
        map.put("access_token", accessToken);
        map.put("index", "1");
        map.put("rows", "-1");
        // The submit-homework type is queried by a fixed groupId instead of by its type number.
        if (type == PushType.TYPE_SUBMIT_HOMEWORK) {
            map.put("groupId", "2");
        } else {
            map.put("type", String.valueOf(type));
        }

        if (lastMessageId > -1) {
            map.put("messageId", String.valueOf(lastMessageId));
        }
        StringJsonArrayRequest<PushMessage> stringJsonArrayRequest = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_MY_MESSAGES, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the flag here keeps later loads possible after a network error, and the
                // finish broadcast still tells listeners to stop waiting.
                mIsLoading = false;
                broadcastLoadFinish(mContext, sendType);
            }
        }, new StringJsonArrayRequest.Listener<PushMessage>() {
            @Override
            public void onResponse(ArrayResult<PushMessage> result) {
                boolean b = Result.defaultParser(mContext, result, true);
                mIsLoading = false;
                if (b && result.getData() != null && result.getData().size() != 0) {
                    // The id of the last element in the returned list becomes the messageId sent
                    // by the next load of this type for this user.
                    SPUtils.put("pushMessage_type_" + sendType + "_" + LoginHelper.getLoginUserId(), result.getData().get(result.getData().size() - 1).getMessageId());
                    // Fetched messages are stored as unread.
                    saveMessages(result.getData(), false);
                }
                // Sent after every response, even an empty or rejected one, so the UI is never
                // left waiting.
                broadcastLoadFinish(mContext, sendType);

            }
        }, PushMessage.class, map);
        MyApplication.getInstance().getFastVolley().addDefaultRequest(null, stringJsonArrayRequest);

    }

    /**
     * 通知
     */
    private void myNotify() {
        // Builds the text and target intent from the shared type and jsonObject, and posts a
        // notification only when both end up set. Every branch that does not fill them shows
        // nothing.
        String title = mContext.getString(R.string.app_name);
        String content = "";
        PendingIntent pendingIntent = null;
        Intent intent = null;
        NotificationCompat.Builder builder = null;
        RemoteViews remoteViews = null;
        // The counter defaults to 10000, so the first notification gets id 10001. Each later one
        // gets the next number, which is persisted so ids keep rising across restarts.
        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationId = SPUtils.get("notification_id", 10000);
        notificationId = notificationId + 1;
        SPUtils.put("notification_id", notificationId);
        try {
            if (type == PushType.TYPE_IN_CIRCLE) {
                // The text is a prefix resource, the sender name and a suffix resource. The circle
                // id extra comes from the push's fromUserId field.
                content = mContext.getString(R.string.push_msg_1001_1) + jsonObject.getString("fromUserName") + mContext.getString(R.string.push_msg_1001_2);
                intent = new Intent(mContext, SplashActivity.class);
                intent.putExtra("circleId", jsonObject.getInt("fromUserId"));
                intent.putExtra("type", PushType.TYPE_IN_CIRCLE);
            } else if (type == PushType.TYPE_INVITE_CIRCLE) {
                content = mContext.getString(R.string.push_msg_1002_1) + jsonObject.getString("fromUserName") + mContext.getString(R.string.push_msg_1002_2);
                intent = new Intent(mContext, SplashActivity.class);
                intent.putExtra("type", PushType.TYPE_INVITE_CIRCLE);
            } else if (type == PushType.TYPE_CIRCLE_OWNER) {
                String buf = jsonObject.getString("fromUserName");
                String message = jsonObject.getString("content");
                int circleId = jsonObject.getInt("fromUserId");

                // After this call jsonObject is the content object, so "old" is read from the
                // content; the circle id is the push's fromUserId, read above.
                if (parseMsgToJson(message)) {
                    // "old" equal to 0 selects one text pair and any other value the other. A
                    // missing or null "old" leaves the intent unset, so no notification is shown.
                    if (jsonObject != null && !jsonObject.isNull("old")) {
                        if (jsonObject.getInt("old") == 0) {
                            content = mContext.getString(R.string.push_msg_1006_1) + buf + mContext.getString(R.string.push_msg_1006_2);
                        } else {
                            content = mContext.getString(R.string.push_msg_old_1006_1) + buf + mContext.getString(R.string.push_msg_old_1006_2);
                        }
                        intent = new Intent(mContext, SplashActivity.class);
                        intent.putExtra("circleId", circleId);
                        intent.putExtra("type", PushType.TYPE_CIRCLE_OWNER);
                    }
                }

            } else if (type == PushType.TYPE_CIRCLE_MANAGER) {
                content = mContext.getString(R.string.push_msg_1007_1) + jsonObject.getString("fromUserName") + mContext.getString(R.string.push_msg_1007_2);
                intent = new Intent(mContext, SplashActivity.class);
                intent.putExtra("circleId", jsonObject.getInt("fromUserId"));
                intent.putExtra("type", PushType.TYPE_CIRCLE_MANAGER);
            } else if (type == PushType.TYPE_INVITE_ORGANIZATION) {
                String username = "";
                // The sender name comes from the envelope when it is present and non-empty,
                // otherwise from the content. If neither has it, the text is built with an empty
                // name.
                if (!jsonObject.isNull("fromUserName") && !TextUtils.isEmpty(jsonObject.getString("fromUserName"))) {
                    username = jsonObject.getString("fromUserName");
                }
                // Parsed into a separate object, so jsonObject stays the envelope for this branch.
                JSONObject contentObject = new JSONObject(jsonObject.getString("content"));
                if (TextUtils.isEmpty(username)) {
                    if (!contentObject.isNull("fromUserName")) {
                        username = contentObject.getString("fromUserName");
                    }
                }
                content = mContext.getString(R.string.push_msg_1008_1) + username + mContext.getString(R.string.push_msg_1008_2);
                intent = new Intent(mContext, SplashActivity.class);
                intent.putExtra("type", PushType.TYPE_INVITE_ORGANIZATION);
            } else if (type == PushType.TYPE_NEW_LIVING) {
                // Read from the envelope before the content replaces jsonObject.
                String toUserId = jsonObject.getString("toUserId");

                boolean isRight = parseMsgToJson(jsonObject.getString("content"));
                if (isRight) {
                    // The lecture start time, in milliseconds, is shown as month, day, hour and
                    // minute.
                    SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
                    String time = sdf.format(new Date(jsonObject.getLong("startTime")));
                    content = jsonObject.getString("circleName") + mContext.getString(R.string.push_msg_1032_1_0) + jsonObject.getString("lectureName") + mContext.getString(R.string.push_msg_1032_2) + jsonObject.getString("username") + mContext.getString(R.string.push_msg_1032_3) + time;
                    intent = new Intent(mContext, SplashActivity.class);
                    // Cover URL, state and circle id are added only when the recipient is not the
                    // lecture's own user, the teacher id read from the content.
                    if (!toUserId.equals(jsonObject.getString("userId"))) {
                        intent.putExtra("lectureCoverUrl", jsonObject.getString("lectureUrl"));
                        intent.putExtra("state", jsonObject.getInt("state"));
                        if (!jsonObject.isNull("circleId")) {
                            intent.putExtra("circleId", jsonObject.getInt("circleId"));
                        }
                    }
                    intent.putExtra("type", PushType.TYPE_NEW_LIVING);
                    intent.putExtra("userId", toUserId);
                    intent.putExtra("teacherUserId", jsonObject.getString("userId"));
                    intent.putExtra("startTime", String.valueOf(jsonObject.getLong("startTime")));
                    intent.putExtra("lectureId", jsonObject.getString("lectureId"));
                    intent.putExtra("liveId", jsonObject.getString("liveId"));
                    intent.putExtra("lectureTitle", jsonObject.getString("lectureName"));
                    if (!jsonObject.isNull("lectureDes")) {
                        intent.putExtra("lectureDesc", jsonObject.getString("lectureDes"));
                    }
                }
            } else if (type == PushType.TYPE_TRANSCODING_RESULT) {
                // A success value of 1 adds the success text and a successType extra. Any other
                // value adds the failure text, an optional reason and an immediate long toast.
                boolean isRight = parseMsgToJson(jsonObject.getString("content"));
                if (isRight) {
                    content = mContext.getString(R.string.push_msg_1051_1) + jsonObject.getString("sourceName");
                    if (jsonObject.getInt("success") == 1) {
                        content += mContext.getString(R.string.push_msg_1051_ok_2);
                        intent = new Intent(mContext, SplashActivity.class);
                        intent.putExtra("successType", 1);
                    } else {
                        content += mContext.getString(R.string.push_msg_1051_error_2);
                        if (!jsonObject.isNull("reason") && !TextUtils.isEmpty(jsonObject.getString("reason"))) {
                            content += mContext.getString(R.string.push_msg_1051_because) + jsonObject.getString("reason");
                        }
                        intent = new Intent(mContext, SplashActivity.class);
                        ToastUtil.showLongPeriodToast(mContext, mContext.getString(R.string.fail_transcoding));
                    }
                    intent.putExtra("type", PushType.TYPE_TRANSCODING_RESULT);
                }
            } else if (type == PushType.TYPE_PLATFORM_MESSAGES) {
                boolean isRight = parseMsgToJson(jsonObject.getString("content"));
                if (isRight) {

                    // A pushType of "2" shows the pushContent text, and "1" leaves without any
                    // notification. Any other value leaves content empty, so nothing is shown.
                    String pushType = jsonObject.getString("pushType");

                    if (pushType.equals("2")) {
                        content = jsonObject.getString("pushContent");
                        if (!TextUtils.isEmpty(content)) {
                            intent = new Intent(mContext, SplashActivity.class);
                            intent.putExtra("type", PushType.TYPE_PLATFORM_MESSAGES);
                        }
                    } else if (pushType.equals("1")) {
                        return;

                    }
                }
            } else if (type == PushType.TYPE_NEW_ANNOUNCEMENT) {
                boolean isRight = parseMsgToJson(jsonObject.getString("content"));
                if (isRight) {
                    // Fixed text. This type opens the circle detail screen directly instead of
                    // going through SplashActivity.
                    content = "您有一条学习圈通知公告消息！";
                    intent = new Intent(mContext, LearningCircleDetailActivity.class);
                    intent.putExtra("circleId", jsonObject.getInt("circleId"));
                    intent.putExtra("type", PushType.TYPE_NEW_ANNOUNCEMENT);
                }
            }
        } catch (JSONException e) {
            // Whatever was built before the failing read is kept, and the check below still posts
            // it if both text and intent are present.
            e.printStackTrace();
        }
        // Both are required; a branch that never set either one ends here with nothing posted.
        if (intent != null && !TextUtils.isEmpty(content)) {
            // On Meizu the custom layout is used. The notification id also serves as the
            // PendingIntent request code, so with FLAG_UPDATE_CURRENT each notification keeps its
            // own intent extras.
            if (SystemUtil.isMEIZU()) {
                remoteViews = initRemoteView(title, content);
                pendingIntent = PendingIntent.getActivity(mContext,
                        notificationId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.icon)
                        .setContent(remoteViews)

                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .build();
                manager.notify(notificationId, notification);
            } else {
                // Android 8.0 and later get the builder constructor that takes a channel id; older
                // versions use the single-argument one below.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    pendingIntent = PendingIntent.getActivity(mContext,
                            notificationId, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    builder = new NotificationCompat.Builder(mContext,"com.zalmeren.eClass");
                    builder.setContentTitle(title)
                            .setContentText(content)
                            .setSmallIcon(R.drawable.icon)

                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);
                    Notification notification;
                    notification = builder.build();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    manager.notify(notificationId, notification);

                } else {

                    pendingIntent = PendingIntent.getActivity(mContext,
                            notificationId, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    builder = new NotificationCompat.Builder(mContext);
                    builder.setContentTitle(title)
                            .setContentText(content)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.icon)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(pendingIntent);
                    manager.notify(notificationId, builder.build());
                }

            }
        }
    }

    /**
     * 解析push消息
     *
     * @param data
     * @return
     */
    private boolean parseMsgToJson(String data) {
        // Empty input and invalid JSON both set mIsPushMsgRight to false and return false. Only a
        // successful parse replaces jsonObject.
        if (TextUtils.isEmpty(data)) {
            mIsPushMsgRight = false;
            return false;
        }
        try {
            jsonObject = new JSONObject(data);
            mIsPushMsgRight = true;
            return true;
        } catch (JSONException e) {
            mIsPushMsgRight = false;
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 存储推送信息
     */
    private void saveMessage() {
        // Reads the envelope in jsonObject together with the module's type field. A content string
        // that is not valid JSON, or a missing required key, ends in the catch, so nothing is
        // saved.
        try {
            PushMessage pushMessage = new PushMessage();
            String content = "", fromUserId, fromUserName = "", userId, userName = "";
            long messageId, timeSend;
            if (!jsonObject.isNull("content")) {
                content = jsonObject.getString("content");
                JSONObject conObject = new JSONObject(content);
                // The related item id is taken from the first present key in the order examId,
                // homeworkId, noteId.
                if (!conObject.isNull("examId")) {
                    pushMessage.setxId(conObject.getLong("examId"));
                } else if (!conObject.isNull("homeworkId")) {
                    pushMessage.setxId(conObject.getLong("homeworkId"));
                } else if (!conObject.isNull("noteId")) {
                    pushMessage.setxId(conObject.getLong("noteId"));
                    Log.e("mjn" + type, "noteId");
                }
                if (!conObject.isNull("deadline")) {
                    pushMessage.setDeadTime(conObject.getLong("deadline"));
                }
                // publishTime overrides deadline when both are present. Deadline 100 and
                // publishTime 200 give a dead time of 200.
                if (!conObject.isNull("publishTime")) {
                    pushMessage.setDeadTime(conObject.getLong("publishTime"));
                }
                // An announcement with a missing or zero circleId, or without publishTime, is not
                // stored. Instead a delete command for its id is queued, which later marks it read
                // on the server and removes any local copy.
                if (type == PushType.TYPE_NEW_ANNOUNCEMENT) {
                    if (conObject.isNull("circleId") || conObject.getInt("circleId") == 0 || conObject.isNull("publishTime")) {
                        Message msg = new Message();
                        msg.what = DELETE_MESSAGES_3;
                        msg.obj = String.valueOf(jsonObject.getLong("messageId"));
                        sendMessage(msg);
                        return;
                    }
                }
            }
            fromUserId = jsonObject.getString("fromUserId");
            // A new exam whose sender id is "0" is dropped the same way, through a queued delete
            // command.
            if (type == PushType.TYPE_NEW_EXAM) {
                if (fromUserId == null || fromUserId.equals("0")) {
                    Message msg = new Message();
                    msg.what = DELETE_MESSAGES_3;
                    msg.obj = String.valueOf(jsonObject.getLong("messageId"));
                    sendMessage(msg);
                    return;
                }
            }
            if (!jsonObject.isNull("fromUserName")) {
                fromUserName = jsonObject.getString("fromUserName");
            }
            userId = jsonObject.getString("toUserId");
            if (!jsonObject.isNull("toUserName")) {
                userName = jsonObject.getString("toUserName");
            }

            messageId = jsonObject.getLong("messageId");
            timeSend = jsonObject.getLong("timeSend");
            pushMessage.setContent(content);
            pushMessage.setType(type);
            pushMessage.setFromUserId(fromUserId);
            pushMessage.setFromUserName(fromUserName);
            pushMessage.setUserId(userId);
            pushMessage.setUserName(userName);
            pushMessage.setMessageId(messageId);
            pushMessage.setTimeSend(timeSend);
            PushMessageDao.getInstance().save(pushMessage);
        } catch (JSONException e) {
            // Any JSONException, such as a missing messageId or timeSend, shows a save-failure
            // toast and leaves the store unchanged.
            ToastUtil.showToast(mContext, mContext.getString(R.string.save_push_message_fail));
            e.printStackTrace();
            Log.e("mjn", "json error");
        }
    }

    /**
     * 将本地消息改为已读
     *
     * @param msg
     */
    private void setLocalIsRead(Message msg) {
        // With no id list, every stored message of type arg1 is marked read without any broadcast.
        // With a list, each id is marked and broadcast, then one finish broadcast follows.
        if (TextUtils.isEmpty(((String) msg.obj))) {
            PushMessageDao.getInstance().makeMsgReadByType(msg.arg1);
            return;
        } else {
            String[] messagelist = (((String) msg.obj)).split(",");
            for (int i = 0; i < messagelist.length; i++) {
                PushMessageDao.getInstance().makeMsgReadByMessageId(Long.parseLong(messagelist[i]));
                broadcastOtherUiUpdate(mContext, type, 2, 1, Long.parseLong(messagelist[i]));

            }
            broadcastMakeReadFinish(mContext);
        }


    }

    /**
     * Sends the id list to the mark-read endpoint and only logs the result. An empty list sends
     * nothing.
     */
    private void setMessageIsRead(Message msg) {
        Map<String, String> map = new HashMap<String, String>();
        String accessToken = LoginHelper.getAccessToken();
        map.put("access_token", accessToken);
        if (!TextUtils.isEmpty(((String) msg.obj))) {
            map.put("messageIdList", (String) msg.obj);
            Log.e("mjnMsgIdlist", (String) msg.obj);
            StringJsonObjectRequest StringJsonObjectRequest = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().MESSAGE_IS_READ, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }, new StringJsonObjectRequest.Listener<Boolean>() {
                @Override
                public void onResponse(ObjectResult<Boolean> result) {
                    boolean b = Result.defaultParser(mContext, result, true);
                    if (b) {
                        Log.e("mjn", "message is read");
                    } else {
                        Log.e("mjn", "read fail");
                    }

                }
            }, Boolean.class, map);
            MyApplication.getInstance().getFastVolley().addDefaultRequest(null, StringJsonObjectRequest);

        }

    }

    /**
     * Posts a notification with fixed title and text under id 0, first trying to set its message
     * count through reflection on an "extraNotification" field and its setMessageCount method. If
     * the field or method is absent, the exception is caught and the notification is still posted
     * without a count.
     */
    public static void setXiaomiBadge(Context context, int number) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle("标题").setContentText("消息正文").setSmallIcon(R.drawable.icon);
        Notification notification = builder.build();
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, number);

        } catch (Exception e) {
            e.printStackTrace();
        }
        nm.notify(0, notification);
    }

    public void broadcastChangeCircle(Context context) {
        Intent intent = new Intent(ACTION_CHANGE_CIRCLE);
        context.sendBroadcast(intent);
    }

    /**
     * 加载消息结束广播发射
     */
    public void broadcastLoadFinish(Context context, int type) {
        // Loading exams resets the new-exam counter before listeners are told the load ended.
        if (type == PushType.TYPE_NEW_EXAM) {
            mNewExamNum = 0;
        }
        Intent intent = new Intent(ACTION_LOAD_FINISH);
        intent.putExtra("type", type);
        context.sendBroadcast(intent);

    }

    /**
     * 更新消息结束广播发送
     */
    public void broadcastMakeReadFinish(Context context) {
        Intent intent = new Intent(ACTION_MAKE_READ_FINISH);
        context.sendBroadcast(intent);
    }

    /**
     * 我的消息UI更新之广播
     */
    public void broadcastMyMsgUiUpdate(Context context, int type, int operation, int number, long messageId) {
        Intent intent = new Intent(ACTION_MY_MESSAGE_UI_UPDATE);
        intent.putExtra("type", type);
        intent.putExtra("operation", operation);
        intent.putExtra("number", number);
        intent.putExtra("messageId", messageId);
        context.sendBroadcast(intent);
    }

    /**
     * 消息需要用户权限变化
     */
    public void broadcastNeedUpdatePemissions(Context context) {
        Intent intent = new Intent(ACTION_UPDATE_USER_PERMISSIONS);
        context.sendBroadcast(intent);
    }

    /**
     * 除“我的消息”以外UI更新广播发射
     */
    public void broadcastOtherUiUpdate(Context context, int type, int operation, int number, long messageId) {
        Intent intent = new Intent(ACTION_OTHER_UI_UPDATE);
        intent.putExtra("type", type);
        intent.putExtra("operation", operation);
        intent.putExtra("number", number);
        intent.putExtra("messageId", messageId);
        context.sendBroadcast(intent);
    }

    /**
     * 权限更新结束之广播
     *
     * @param cxt
     */
    public void broadcastUpdatePemission(Context cxt) {
        Intent intent = new Intent(ACTION_UPDATE_PEMISSION_FINISH);
        cxt.sendBroadcast(intent);
    }

    /**
     * 用户信息更新成功之广播
     */
    public void broadcastUpdateUser(Context context) {
        Intent intent = new Intent(ACTION_UPDATE_USER_SUCCESS);
        context.sendBroadcast(intent);
    }

    /**
     * Plain accessors and setters for the server counters; nothing in this class recalculates
     * them.
     */
    public int getMyMessageNum() {
        return myMessageNum;
    }

    public JSONObject getmCircleTypeJson() {
        return mCircleTypeJson;
    }

    public int getmNewAnnouncementNum() {
        return mNewAnnouncementNum;
    }

    public int getmNewExamNum() {
        return mNewExamNum;
    }

    public int getmNewHomeWorkNum() {
        return mNewHomeWorkNum;
    }

    public int getmReviewLectureNum() {
        return mReviewLectureNum;
    }

    public int getmReviewMemberNum() {
        return mReviewMemberNum;
    }

    public int getmSubmitNum() {
        return mSubmitNum;
    }

    /**
     * 存储推送消息数据
     *
     * @param pushMsgList
     * @param isRead
     */
    public void saveMessages(List<PushMessage> pushMsgList, boolean isRead) {
        // Each message gets the isRead flag, then the same id, dead-time and filter rules as
        // saveMessage, using the message's own fields instead of the shared jsonObject. Invalid
        // content JSON only skips that extraction, and the message is still saved.
        for (int i = 0; i < pushMsgList.size(); i++) {
            PushMessage pushMessage = pushMsgList.get(i);
            pushMessage.setIsRead(isRead);
            int type = pushMessage.getType();
            try {
                JSONObject cont = new JSONObject(pushMessage.getContent());
                if (!cont.isNull("examId")) {
                    pushMessage.setxId(cont.getLong("examId"));
                } else if (!cont.isNull("homeworkId")) {
                    pushMessage.setxId(cont.getLong("homeworkId"));
                } else if (!cont.isNull("noteId")) {
                    pushMessage.setxId(cont.getLong("noteId"));
                }
                if (!cont.isNull("deadline")) {
                    pushMessage.setDeadTime(cont.getLong("deadline"));
                }
                if (!cont.isNull("publishTime")) {
                    pushMessage.setDeadTime(cont.getLong("publishTime"));
                }

                if (type == PushType.TYPE_NEW_ANNOUNCEMENT) {

                    if (cont.isNull("circleId") || cont.getInt("circleId") == 0 || cont.isNull("publishTime")) {
                        Message msg = new Message();
                        msg.what = DELETE_MESSAGES_3;
                        msg.obj = String.valueOf(pushMessage.getMessageId());
                        // The delete command runs later, when the handler processes it, and
                        // continue skips saving this message.
                        sendMessage(msg);
                        continue;
                    }
                } else if (type == PushType.TYPE_NEW_EXAM) {
                    if (pushMessage.getFromUserId() == null || pushMessage.getFromUserId().equals("0")) {
                        Message msg = new Message();
                        msg.what = DELETE_MESSAGES_3;
                        msg.obj = String.valueOf(pushMessage.getMessageId());
                        sendMessage(msg);
                        continue;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PushMessageDao.getInstance().save(pushMessage);
        }
    }

    /**
     * Public entry point: callers fill in what, obj, arg1, arg2 and data as the matching handler
     * case expects.
     */
    public void sendMessage(Message message) {
        handler.sendMessage(message);
    }

    /**
     * Clears every server counter and the circle type JSON, for example when the counts must be
     * reloaded.
     */
    public void setAllServerNumToZero() {
        this.myMessageNum = 0;
        this.mReviewMemberNum = 0;
        this.mReviewLectureNum = 0;
        this.mNewHomeWorkNum = 0;
        this.mNewExamNum = 0;
        this.mNewAnnouncementNum = 0;
        this.mSubmitNum = 0;
        this.mCircleTypeJson = null;

    }

    public void setMyMessageNum(int myMessageNum) {
        this.myMessageNum = myMessageNum;
    }

    public void setmCircleTypeJson(JSONObject mCircleTypeJson) {
        this.mCircleTypeJson = mCircleTypeJson;
    }

    public void setmHomeExamId(int mHomeExamId) {
        this.mHomeExamId = mHomeExamId;
    }

    public void setmNewAnnouncementNum(int mNewAnnouncementNum) {
        this.mNewAnnouncementNum = mNewAnnouncementNum;
    }

    public void setmNewExamNum(int mNewExamNum) {
        this.mNewExamNum = mNewExamNum;
    }

    public void setmNewHomeWorkNum(int mNewHomeWorkNum) {
        this.mNewHomeWorkNum = mNewHomeWorkNum;
    }

    public void setmReviewLectureNum(int mReviewLectureNum) {
        this.mReviewLectureNum = mReviewLectureNum;
    }

    public void setmReviewMemberNum(int mReviewMemberNum) {
        this.mReviewMemberNum = mReviewMemberNum;
    }

    public void setmSubmitNum(int mSubmitNum) {
        this.mSubmitNum = mSubmitNum;
    }
}
