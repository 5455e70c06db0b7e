/*
 * Lists a user's lectures, showing each one's cover, title, popularity and like counts, and a
 * status label and badge chosen from its publish flag and numeric state. getView first resets the
 * recycled row to a default layout, then turns on only what that flag and state call for.
 * resolveActions turns the same flag, state and ownership into four booleans that decide whether
 * the more-actions button appears and which entries the LectureActionDialog offers. Taps on the
 * row's left area and on the dialog entries are passed, by position, to the single
 * OnSlideClickListener set on the adapter.
 */
package com.zalmeren.eClass.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.TeachLecture;
import com.zalmeren.eClass.dialog.LectureActionDialog;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 讲次列表适配器
 */
public class MyTeachAdapter<T> extends BaseAdapter
{
    private List<T> mDataList;
    private Context mContext;
    /**
     * May stay null; every callback checks it first, so until a listener is set, taps on rows and
     * dialog entries do nothing.
     */
    private OnSlideClickListener mSlideClickListener;
    /**
     * Compared with each lecture's owner id turned into a string, to decide whether deleting that
     * lecture is offered.
     */
    private String mUserId;

    public MyTeachAdapter(Context context, List<T> dataList, String userId)
    {
        mContext=context;
        mDataList=dataList;
        mUserId = userId;
    }

    @Override
    public int getCount()
    {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift when lectures are added or removed.
        return position;
    }

    /**
     * 图片显示配置
     */
    public static DisplayImageOptions cacheImage()
    {
        // 默认图片与缓存设置
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.account_avatar_bg)
                .showImageOnFail(R.drawable.account_avatar_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Both fallbacks use the avatar background, so a view loaded with these options shows it
        // for an empty URI or a failed load, and results are cached in memory and on disk.
        return options;
    }

    /**
     * 初始化讲座状态
     * @param stateTextView
     */
    private void initStateData(TextView stateTextView, int lectureState)
    {
        // States 1 to 5 get the default green text and states 6 and 7 get red; any other value
        // leaves the view's text and color untouched.
        switch (lectureState)
        {
            case 1:stateTextView.setText(R.string.lecture_publish);
                stateTextView.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                break;
            case 2:
                stateTextView.setText(R.string.lecture_living);
                stateTextView.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                break;
            case 3:
                stateTextView.setText(R.string.live_notice);
                stateTextView.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                break;
            case 4:
                stateTextView.setText(R.string.lecture_create);
                stateTextView.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                break;
            case 5:
                stateTextView.setText(R.string.lecture_no_publish);
                stateTextView.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                break;
            case 6:
                stateTextView.setText(R.string.live_timeout);
                stateTextView.setTextColor(mContext.getResources().getColor(R.color.time_text_red_ef));
                break;
            case 7:
                stateTextView.setText(R.string.lecture_create_failed);
                stateTextView.setTextColor(mContext.getResources().getColor(R.color.time_text_red_ef));

                break;
        }
    }

    /**
     * Returns the flags in the order edit, copy, cancel publish, delete; getView and
     * showActionMenu read them by these indexes, so the order must stay in step with both.
     */
    private boolean[] resolveActions(final TeachLecture lecture)
    {
        boolean showEdit = false;
        boolean showCopy = false;
        boolean showCancelPublish = false;
        // Delete starts as an ownership test: true only when the lecture's user id as a string
        // equals mUserId. The unpublished branch and most published states keep this value.
        boolean showDelete = String.valueOf(lecture.getUserId()).equals(mUserId);

        // Unpublished (flag 0): edit is always offered, delete only to the owner, copy and cancel
        // never.
        if (lecture.getPublishFlag() == 0)
        {
            showEdit = true;
            if (showDelete)
            {
                showDelete = true;
            } else
            {
                showDelete = false;
            }
            showCopy = false;
            showCancelPublish = false;
        } else if (lecture.getPublishFlag() == 1)
        {
            // Published lectures: state 1 offers copy and cancel; states 3, 4, 6 and 7 offer
            // cancel only; state 5 offers edit and copy; delete follows ownership except in state
            // 2, which turns everything off. Example: an owned state-5 lecture yields {true, true,
            // false, true}.
            switch (lecture.getState())
            {
                case 1:
                    showEdit = false;
                    showCopy = true;
                    showCancelPublish = true;
                    break;
                case 2:
                    showEdit = false;
                    showCancelPublish = false;
                    showCopy = false;
                    showDelete = false;
                    break;
                case 3:
                case 4:
                case 6:
                case 7:
                    showEdit = false;
                    showCopy = false;
                    showCancelPublish = true;
                    break;
                case 5:
                    showEdit = true;
                    showCopy = true;
                    showCancelPublish = false;
                    break;
                default:
                    showEdit = false;
                    showCancelPublish = false;
                    showCopy = false;
                    break;
            }
        } else
        {
            // Any other flag value offers nothing; copy keeps its starting false.
            showEdit = false;
            showCancelPublish = false;
            showDelete = false;
        }

        return new boolean[]
                {
                        showEdit, //0
                        showCopy, //1
                        showCancelPublish,//2
                        showDelete //3
                };
    }

    /**
     * Casts mContext to Activity, so the adapter must be built with an Activity context or this
     * throws ClassCastException. Each dialog entry forwards the row position, not the lecture, to
     * the listener.
     */
    private void showActionMenu(final int position, final TeachLecture lecture, final boolean[] actions)
    {
        LectureActionDialog actionDialog = new LectureActionDialog((Activity) mContext);
        actionDialog.showEdit(actions[0]);
        actionDialog.showCopy(actions[1]);
        actionDialog.showCancelPublish(actions[2]);
        actionDialog.showDelete(actions[3]);
        actionDialog.setListener(new LectureActionDialog.OnActionClickListener()
        {
            @Override
            public void onEditClick()
            {
                if (mSlideClickListener != null)
                {
                    mSlideClickListener.onEditClick(position);
                }
            }

            @Override
            public void onCancelPublishClick()
            {
                if (mSlideClickListener != null)
                {
                    // The cancel-publish entry is reported through onCancleClick.
                    mSlideClickListener.onCancleClick(position);
                }
            }

            @Override
            public void onDeleteClick()
            {
                if (mSlideClickListener != null)
                {
                    mSlideClickListener.onDeleteClick(position);
                }
            }

            @Override
            public void onCopyClick()
            {
                if (mSlideClickListener != null)
                {
                    mSlideClickListener.onCopyClick(position);
                }
            }
        });
        actionDialog.showDialog();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // Inflated without a parent and only when there is no recycled row; later binds reuse
            // the row, which is why every view below is set or reset on each call.
            convertView = View.inflate(mContext, R.layout.item_myteach, null);
        }

        final TeachLecture teach = (TeachLecture)getItem(position);

        final LinearLayout ll_left = (LinearLayout) ViewHolder.get(convertView, R.id.ll_left);
        // The click handler below uses the captured position rather than reading this tag back.
        ll_left.setTag(position);//通过setTag将position存储到左边
        // A new listener is set on every bind, so a recycled row reports its current position and
        // not the one it was first built for.
        ll_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mSlideClickListener != null)
                {
                    mSlideClickListener.onOpenClick(position);
                }
            }
        });

        ImageView imageView = (ImageView)ViewHolder.get(convertView, R.id.iv_item);
        ImageView live_imageView = (ImageView)ViewHolder.get(convertView, R.id.iv_item_live);
        ImageView iv_lecture_state = (ImageView)ViewHolder.get(convertView, R.id.iv_lecture_state);
        TextView titleTextView = (TextView) ViewHolder.get(convertView, R.id.tv_item_title);
        TextView tv_state = (TextView)ViewHolder.get(convertView, R.id.tv_state_name);
        LinearLayout ll_hot = (LinearLayout)ViewHolder.get(convertView, R.id.ll_hot);
        TextView hotTextView = (TextView) ViewHolder.get(convertView, R.id.tv_teach_hot);
        TextView likeTextView = (TextView) ViewHolder.get(convertView, R.id.tv_teach_like);
        TextView createTimeTextView = (TextView) ViewHolder.get(convertView, R.id.tv_create_time);
        LinearLayout ll_home = (LinearLayout)ViewHolder.get(convertView, R.id.ll_item_home);
        TextView tv_home_time = (TextView)ViewHolder.get(convertView, R.id.tv_item_home_time);
        //更多操作
        TextView tvMoreAction = (TextView) ViewHolder.get(convertView, R.id.tv_more_action);

        // The cover url is built by StringUtils from the lecture's cover with ICON_STATE_LECTURE
        // and then passed through getFullUrl.
        final String url = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_LECTURE, teach.getCoverurl(), true));

        ImageLoader.getInstance().displayImage(url, imageView);

        // Default layout for every bind: both badges and the start-time section are hidden, the
        // counts are shown and the creation time is hidden. The branches below only switch on what
        // a state needs, so without this reset a recycled row could keep the previous lecture's
        // badge.
        live_imageView.setVisibility(View.GONE);
        iv_lecture_state.setVisibility(View.GONE);
        ll_home.setVisibility(View.GONE);
        ll_hot.setVisibility(View.VISIBLE);
        createTimeTextView.setVisibility(View.GONE);

        // Label and number are joined by one space, e.g. a join count of 120 shows the teach_hot
        // text, a space, then 120.
        hotTextView.setText(mContext.getResources().getString(R.string.teach_hot)+" "+teach.getJoinnum());
        likeTextView.setText(mContext.getResources().getString(R.string.teach_like)+" "+teach.getPraisepoint());

        // The flags are computed once per bind and captured by the click listener, so the menu
        // matches the lecture the row showed when it was bound.
        final boolean[] actions = resolveActions(teach);

        // The button appears when at least one action is allowed; a published state-2 lecture has
        // all four false, so it is hidden.
        tvMoreAction.setVisibility((actions[0] || actions[1]
                || actions[2] || actions[3]) ? View.VISIBLE : View.GONE);

        tvMoreAction.setTag(position);

        tvMoreAction.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showActionMenu(position, teach, actions);
            }
        });


        // Unpublished lectures: state 5 uses the standard label and the not-published badge, while
        // any other state shows the creation time in place of the counts, with the live_no_publish
        // label in green.
        if (teach.getPublishFlag() ==0)
        {
            if (teach.getState() == 5)
            {
                initStateData(tv_state, teach.getState());
                live_imageView.setVisibility(View.VISIBLE);
                live_imageView.setImageResource(R.drawable.lecture_no_publish);
            }else
            {
                ll_home.setVisibility(View.GONE);
                ll_hot.setVisibility(View.GONE);
                createTimeTextView.setVisibility(View.VISIBLE);
                // The prefix means "Creation time:"; the time is formatted by TimeUtils as year to
                // minute.
                createTimeTextView.setText("创建时间："+TimeUtils.long_to_yMdHm_str(teach.getCreatetime()));
                live_imageView.setVisibility(View.VISIBLE);
                live_imageView.setImageResource(R.drawable.live_no_publish);
                tv_state.setText(R.string.live_no_publish);
                tv_state.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
            }

        }else if (teach.getPublishFlag() ==1)
        {
            // The label comes from initStateData first, then the badge is picked per state; state
            // 1 adds no badge.
            initStateData(tv_state, teach.getState());

            if (teach.getState() ==2)
            {
                // A live lecture gets the living badge when the teacher is present or the live
                // style is Constants.LIVE_STYLE_MAJOR, and the teacher-not-in badge otherwise.
                if (teach.isTeacherExist() || teach.getLiveStyle()==Constants.LIVE_STYLE_MAJOR)
                {
                    live_imageView.setImageResource(R.drawable.living_bj);
                }else
                {
                    live_imageView.setImageResource(R.drawable.living_teacher_not_in);
                }
                live_imageView.setVisibility(View.VISIBLE);
                ll_home.setVisibility(View.GONE);
            }else if (teach.getState() ==3)
            {
                live_imageView.setVisibility(View.GONE);
                ll_home.setVisibility(View.VISIBLE);
                // An upcoming lecture shows its start time, formatted by DateFormatUtil, in place
                // of a badge.
                tv_home_time.setText(DateFormatUtil.getNoticeStartTime(teach.getStarttime()));
            } else if (teach.getState() ==4)
            {
                live_imageView.setVisibility(View.GONE);
                // States 4 and 7 use the separate state icon rather than the live badge; the reset
                // at the top hides it again for other lectures.
                iv_lecture_state.setVisibility(View.VISIBLE);
                iv_lecture_state.setImageResource(R.drawable.lecture_create);
                ll_home.setVisibility(View.GONE);
            }else if (teach.getState() ==5)
            {
                live_imageView.setVisibility(View.VISIBLE);
                live_imageView.setImageResource(R.drawable.lecture_no_publish);
            }else if (teach.getState() ==6)
            {
                live_imageView.setVisibility(View.VISIBLE);
                live_imageView.setImageResource(R.drawable.live_timeout);
            }else if (teach.getState() ==7)
            {
               iv_lecture_state.setVisibility(View.VISIBLE);
               iv_lecture_state.setImageResource(R.drawable.lecture_create_failed);
            }
        }
        titleTextView.setText(teach.getName());

        return convertView;
    }

    //建立两者之间的联系
    public void setOnSlideClickListener(OnSlideClickListener onSlideClickListener)
    {
        // Replaces any earlier listener; passing null makes later taps do nothing.
        this.mSlideClickListener=onSlideClickListener;
    }

    /**
     * 点击事件
     *  建立两者之间的接口和监听
     */
    public interface OnSlideClickListener
    {
        /**
         * Fired from the row's left area; the other four methods are fired from entries in the
         * action dialog.
         */
        public void onOpenClick(int position);
        public void onEditClick(int position);
        public void onCancleClick(int position);
        public void onDeleteClick(int position);
        public void onCopyClick(int position);
    }
}
