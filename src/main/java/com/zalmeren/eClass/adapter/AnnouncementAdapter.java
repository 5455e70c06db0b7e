/*
 * Renders announcements as list rows and marks each title with a pinned icon, a new icon, or
 * nothing. Rows shown without an icon are also saved as read. When a push message list has been
 * supplied, getView clears the matching push notifications by posting DELETE_MESSAGES_3 messages
 * carrying message ids to the application handler, and removes those entries from the shared list.
 * mNoteIdJson remembers pinned announcements already cleared so that redrawing their rows skips
 * this work.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Announcement;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.db.dao.AnnouncementDao;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.util.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    /**
     * Keys are the ids, as strings, of pinned announcements whose push messages were already
     * cleared; only pinned rows add keys here.
     */
    private JSONObject mNoteIdJson=new JSONObject();
    /**
     * The list is supplied from outside and shrinks as getView removes handled entries.
     */
    private List<PushMessage> mPushMessageList;

    public AnnouncementAdapter(Context context, List<T> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every item is cast to Announcement, whatever T is.
        Announcement announcement = (Announcement) getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_announcement, parent, false);
        }

        TextView title = ViewHolder.get(convertView, R.id.tv_announcement_title);
        TextView time = ViewHolder.get(convertView, R.id.tv_announcement_time);
        if (announcement.getTopFlag() == 1) {
            // Four spaces are appended and the icon replaces the last one; for the title "Hi", the
            // string has length 6 and the span covers indices 5 to 6.
            ImageSpan imageSpan = new ImageSpan(mContext, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.announcement_top));
            String str = announcement.getTitle() + "    ";
            int lastIndex = str.length();
            SpannableString spannableString = new SpannableString(str);
            spannableString.setSpan(imageSpan, lastIndex - 1, lastIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            title.setText(spannableString);
        } else if (announcement.getIsRead() && AnnouncementDao.getInstance().getIsRead(announcement)
                || System.currentTimeMillis() - announcement.getPublishTime() >= 604800000) {

            // This branch is reached when the announcement is read both in the object and in
            // AnnouncementDao, or was published at least 604800000 ms (seven days) ago. Since &&
            // binds before ||, an old unread announcement also lands here and is saved as read.
            title.setLineSpacing(1f, 1f);
            title.setText(announcement.getTitle());
            if (!announcement.getIsRead()) {
                announcement.setIsRead(true);
                AnnouncementDao.getInstance().createOrUpdateFriend(announcement);
            }

        } else {
            ImageSpan imageSpan = new ImageSpan(mContext, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.announcement_new));
            String str = announcement.getTitle() + "    ";
            int lastIndex = str.length();
            SpannableString spannableString = new SpannableString(str);
            spannableString.setSpan(imageSpan, lastIndex - 1, lastIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            title.setText(spannableString);

        }

        // The pattern is formatted in the device's default time zone.
        time.setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(announcement.getPublishTime())));

        // Pinned rows already cleared, and rows with no pending pushes, return before the push
        // scan.
        if (mNoteIdJson!=null&&!mNoteIdJson.isNull(String.valueOf(announcement.getId()))){
            return convertView;
        }
        if (mPushMessageList==null||mPushMessageList.size()==0){
            return convertView;
        }

        try {
            String noteIds = "";
            if (announcement.getTopFlag() == 1) {
                for (int i = 0; i < mPushMessageList.size(); i++) {
                    // Each push message for this pinned announcement is posted for deletion
                    // separately and then removed; i-- keeps the element shifted into index i from
                    // being skipped.
                    if (mPushMessageList.get(i).getxId() == announcement.getId()) {

                        Message message = new Message();
                        message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                        message.obj = String.valueOf(mPushMessageList.get(i).getMessageId());
                        mNoteIdJson.put(String.valueOf(announcement.getId()), "noteId");
                        MyApplication.getHandlerMessafeUtil().sendMessage(message);
                        mPushMessageList.remove(i);
                        i--;
                        Log.e("mjnNoteId", announcement.getId() + "");
                    }
                }
            } else {
                for (int i = 0; i < mPushMessageList.size(); i++) {
                    // A message that is not a new-announcement push is dropped, and the scan for
                    // this row stops there.
                    if (mPushMessageList.get(i).getType() != PushType.TYPE_NEW_ANNOUNCEMENT) {
                        mPushMessageList.remove(i);
                        return convertView;
                    }
                    // On a match, this message and every one before it are removed and their ids
                    // joined. For example, ids 11, 12, 13 with a match at index 1 post "12,11" and
                    // leave only 13. i ends at -1, so the outer loop resumes at index 0.
                    if (mPushMessageList.get(i).getxId() == announcement.getId()) {
                        for (; i >= 0; i--) {
                            noteIds += mPushMessageList.get(i).getMessageId() + ",";
                            mPushMessageList.remove(i);
                        }

                        Message message = new Message();
                        message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                        message.obj = noteIds.substring(0, noteIds.length() - 1);
                        MyApplication.getHandlerMessafeUtil().sendMessage(message);
                        Log.e("mjnNote", noteIds);
                        noteIds = "";
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("mjn","note"+announcement.getId());
        return convertView;
    }

    public void setmPushMessageList(List<PushMessage> mPushMessageList) {
        this.mPushMessageList = mPushMessageList;
    }
}
