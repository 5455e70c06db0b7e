/*
 * Shows chat messages over the video as one styled text line each, and turns taps on rows, taps on
 * empty space and resend requests into MessageEventListener calls. setData hands over the list the
 * adapter reads on every call. setLoginUserInfo decides which rows count as one's own, which sets
 * both the name color and the tap rule. Callers that change the list in place call
 * notifyDataSetInvalidated to redraw, and can jump to the newest message.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.IM.IMMessgeBean;
import com.zalmeren.eClass.bean.message.ChatMessage;

import java.util.List;

/**
 * 直播间横屏(全屏)时浮在视频上的聊天内容：每条消息一行“昵称：内容”，自己发的昵称为绿色，发送失败的消息带“重发”
 * <p>
 * A tap on a failed message of one's own asks for it to be sent again; a tap on any other message
 * reports the sender (onMyAvatarClick for one's own, onFriendAvatarClick otherwise); a tap below
 * the last message reports onEmptyTouch. onMessageClick / onMessageLongClick take the older
 * ChatMessage and are not reported for these IM messages. Pulling down loads older messages (see PullDownListView).
 */
public class LandscapeChatContentView extends PullDownListView {
    // 发送失败
    private static final int STATE_FAILED = 3;
    /**
     * Name colors: gray for other senders and green for the logged-in user. Each covers only the
     * name and its colon.
     */
    private static final int COLOR_NAME = 0xFF939393;
    private static final int COLOR_MY_NAME = 0xFF2BB38A;

    /**
     * The adapter reads this on every call. Null means an empty list, so setData(null) shows no
     * rows.
     */
    private List<IMMessgeBean> mChatMessages;
    private String mToUserId;
    /**
     * Compared with each message's sender id. While this is null, no message counts as one's own,
     * so none shows the resend hint or asks to resend.
     */
    private String mLoginUserId;
    private String mLoginNickName;
    private MessageEventListener mMessageEventListener;
    private final ChatContentAdapter mAdapter = new ChatContentAdapter();

    public LandscapeChatContentView(Context context) {
        this(context, null);
    }

    public LandscapeChatContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        // TRANSCRIPT_MODE_NORMAL scrolls to a newly added message only when the bottom of the list
        // is already showing, so reading older messages is not interrupted.
        setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
        setAdapter(mAdapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views, so the item is taken through
                // getItemAtPosition rather than by indexing mChatMessages.
                IMMessgeBean bean = (IMMessgeBean) parent.getItemAtPosition(position);
                if (bean == null || mMessageEventListener == null) {
                    return;
                }
                if (isMySend(bean)) {
                    // A failed message of one's own returns right after onSendAgain, so it raises
                    // no avatar call.
                    if (bean.getMessageState() == STATE_FAILED) {
                        mMessageEventListener.onSendAgain(bean);
                        return;
                    }
                    mMessageEventListener.onMyAvatarClick();
                } else {
                    mMessageEventListener.onFriendAvatarClick(bean.getFromUserId());
                }
            }
        });
    }

    public void setData(List<IMMessgeBean> chatMessages) {
        mChatMessages = chatMessages;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 聊天室 id
     */
    public void setToUserId(String toUserId) {
        mToUserId = toUserId;
    }

    public void setLoginUserInfo(String userId, String nickName) {
        mLoginUserId = userId;
        mLoginNickName = nickName;
    }

    public void setMessageEventListener(MessageEventListener listener) {
        mMessageEventListener = listener;
    }

    public void notifyDataSetInvalidated() {
        notifyDataSetInvalidated(false);
    }

    /**
     * @param scrollToBottom 刷新后滚动到最后一条
     */
    public void notifyDataSetInvalidated(boolean scrollToBottom) {
        mAdapter.notifyDataSetChanged();
        if (scrollToBottom) {
            // Header views come before the messages. Example: 20 messages under 1 header select
            // position 20, the last message row.
            setSelection(mAdapter.getCount() - 1 + getHeaderViewsCount());
        }
    }

    private boolean isMySend(IMMessgeBean bean) {
        // A null sender id gives false here rather than an exception.
        return mLoginUserId != null && mLoginUserId.equals(bean.getFromUserId());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Fires on any ACTION_UP at a point with no row under it, including the end of a drag that
        // finishes there. The event still goes to super, so scrolling and row clicks work as
        // usual.
        if (ev.getAction() == MotionEvent.ACTION_UP && mMessageEventListener != null
                && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
            mMessageEventListener.onEmptyTouch();
        }
        return super.onTouchEvent(ev);
    }

    private class ChatContentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mChatMessages == null ? 0 : mChatMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mChatMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row is a plain TextView, so a recycled view keeps its size, color and padding,
            // and only its text is set again.
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(getContext());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // White base text, so message content stands out on the video behind it.
                tv.setTextColor(0xFFFFFFFF);
                // Example: at density 2.0 the padding is 16 px, which gives 32 px left and right
                // and 8 px top and bottom.
                int padding = (int) (8 * getResources().getDisplayMetrics().density);
                tv.setPadding(padding * 2, padding / 2, padding * 2, padding / 2);
            }
            IMMessgeBean bean = mChatMessages.get(position);
            boolean mySend = isMySend(bean);
            // One's own rows show the nickname given to setLoginUserInfo when there is one, and
            // otherwise the name carried in the message.
            String name = mySend && mLoginNickName != null ? mLoginNickName : bean.getFromUserName();
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(name == null ? "" : name).append("：");
            // SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing over text appended later, so
            // the content keeps the default color. Example: the name "Ann" colors only "Ann：",
            // indices 0 to 4.
            sb.setSpan(new ForegroundColorSpan(mySend ? COLOR_MY_NAME : COLOR_NAME), 0, sb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(bean.getContent() == null ? "" : bean.getContent());
            // The red hint marks only one's own failed messages, matching the tap handler, which
            // asks to resend only those.
            if (mySend && bean.getMessageState() == STATE_FAILED) {
                int start = sb.length();
                sb.append("  发送失败，点击重发");
                sb.setSpan(new ForegroundColorSpan(0xFFEF4F4F), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setText(sb);
            return tv;
        }
    }

    public interface MessageEventListener {
        void onEmptyTouch();

        void onFriendAvatarClick(String userId);

        void onMyAvatarClick();

        void onMessageClick(ChatMessage chatMessage);

        void onMessageLongClick(ChatMessage chatMessage);

        void onSendAgain(IMMessgeBean bean);
    }
}
