/*
 * Binds purchased items, theme search results and lecture search results onto one shared row
 * layout, item_have_bought, for a list backed by a BaseAdapter. getView checks the runtime class
 * of each element. MyBought rows pick one of three layouts from mItemType, which is set through
 * setItemType. Find.Theme rows always use the topic block and Find.Lecture.ClassifyListBean rows
 * always use the lecture block, and either may add a circle row. Rows are recycled across all
 * three kinds, so each branch shows or hides the other blocks itself. Cover images go through the
 * StringUtils URL helpers and then to the shared ImageLoader instance.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Find;
import com.zalmeren.eClass.bean.MyBought;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;
import com.zalmeren.eClass.view.FlowLayout;
import com.zalmeren.eClass.view.StarBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * T is left open so the list can hold any of the three handled bean classes; elements of any other
 * class are not bound by getView.
 */
public class MyBoughtAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mDataList;
    /**
     * Formats the membership expiry on circle rows with the yyyy-MM-dd pattern, using the default
     * locale and time zone.
     */
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Chooses the MyBought layout: 1 for the lecture block, 2 for the topic block, and any other
     * value, including the default 0, for the circle block. Theme and lecture rows copy it into a
     * local before possibly overriding it.
     */
    private int mItemType;

    /**
     * The list is kept by reference and must not be null, since getCount calls size on it.
     */
    public MyBoughtAdapter(Context context, List<T> data) {
        mContext = context;
        mDataList = data;
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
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
        // The position doubles as the row id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Dispatch is by runtime class, and each branch calls getItem again for the cast.
        if (getItem(position) instanceof MyBought) {
            MyBought myBought = (MyBought) getItem(position);
            // A recycled view may come from any branch, since all three inflate item_have_bought.
            // This is why every branch resets the visibility of the blocks it does not use.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_have_bought, parent, false);
            }
            ImageView iv_item = ViewHolder.get(convertView, R.id.iv_item);
            ImageView iv_item_live = ViewHolder.get(convertView, R.id.iv_item_live);
            TextView tv_item_title = ViewHolder.get(convertView, R.id.tv_item_title);
            TextView tv_item_name = ViewHolder.get(convertView, R.id.tv_item_name);
            ImageView iv_item_identity_flag = ViewHolder.get(convertView, R.id.iv_item_identity_flag);
            TextView tv_item_jobtitle = ViewHolder.get(convertView, R.id.tv_item_jobtitle);
            LinearLayout ll_item_home = ViewHolder.get(convertView, R.id.ll_item_home);
            TextView tv_item_home_time = ViewHolder.get(convertView, R.id.tv_item_home_time);
            final FlowLayout fl_tag_name = ViewHolder.get(convertView, R.id.fl_tag_name);

            FrameLayout fl_theme_information = ViewHolder.get(convertView, R.id.fl_lecture_and_theme);
            LinearLayout ll_lecture_information = ViewHolder.get(convertView, R.id.ll_lecture_information);
            TextView tv_topic_title = ViewHolder.get(convertView, R.id.tv_topic_title);
            LinearLayout ll_topic_information = ViewHolder.get(convertView, R.id.ll_topic_information);
            StarBar sb_item_home_comment = ViewHolder.get(convertView, R.id.sb_item_home_comment);
            TextView tv_lecture_price = ViewHolder.get(convertView, R.id.tv_lecture_price);
            LinearLayout ll_circle_of_topic = ViewHolder.get(convertView, R.id.ll_circle_of_topic);

            CircleImageView civ_circle_logo = ViewHolder.get(convertView, R.id.civ_circle_logo);
            LinearLayout ll_circle_information = ViewHolder.get(convertView, R.id.ll_circle_information);
            TextView tv_circle_name = ViewHolder.get(convertView, R.id.tv_circle_name);
            TextView tv_member_term = ViewHolder.get(convertView, R.id.tv_member_term);

            // The URL is built before the type switch because every MyBought layout shows the same
            // image: in iv_item for types 1 and 2, and in civ_circle_logo otherwise.
            String logoUrl = StringUtils.getImageUrl(StringUtils.ICON_STATE_LECTURE, myBought.getUrl(), true);
            logoUrl = StringUtils.getFullUrl(logoUrl);

            // The circle-of-topic row is used only for search results, so it is always hidden for
            // purchased items.
            ll_circle_of_topic.setVisibility(View.GONE);
            // With mItemType 1, the lecture block is shown, and the price, star bar and circle
            // views are hidden.
            if (mItemType == 1) {
                fl_theme_information.setVisibility(View.VISIBLE);
                ll_lecture_information.setVisibility(View.VISIBLE);
                ll_topic_information.setVisibility(View.GONE);
                tv_lecture_price.setVisibility(View.GONE);
                sb_item_home_comment.setVisibility(View.GONE);

                civ_circle_logo.setVisibility(View.GONE);
                ll_circle_information.setVisibility(View.GONE);

                ImageLoader.getInstance().displayImage(logoUrl, iv_item);
                // State 2 shows the live badge, using one of two drawables depending on
                // isTeacherExist. State 3 shows the start-time strip formatted by
                // DateFormatUtil.getNoticeStartTime instead. Any other state hides both.
                if (myBought.getState() == 2) {
                    if (myBought.isTeacherExist()){
                        iv_item_live.setImageResource(R.drawable.living_bj);
                    }else {
                        iv_item_live.setImageResource(R.drawable.living_teacher_not_in);
                    }
                    iv_item_live.setVisibility(View.VISIBLE);
                } else {
                    iv_item_live.setVisibility(View.GONE);
                }
                if (myBought.getState() == 3) {
                    ll_item_home.setVisibility(View.VISIBLE);
                    tv_item_home_time.setText(DateFormatUtil.getNoticeStartTime(myBought.getStartTime()));
                } else {
                    ll_item_home.setVisibility(View.GONE);
                }

                tv_item_title.setText(myBought.getName());

                // A user name that StringUtils.isMobileNumber accepts is shown through
                // changeMobileNumber rather than as is. The identity flag appears only when a name
                // exists and identityCheckFlag is 1. The else branch clears both, so a recycled
                // row keeps no earlier name.
                if (!TextUtils.isEmpty(myBought.getUserName())) {
                    if (StringUtils.isMobileNumber(myBought.getUserName())){
                        tv_item_name.setText(StringUtils.changeMobileNumber(myBought.getUserName()));
                    }else {
                        tv_item_name.setText(myBought.getUserName());
                    }
                    if (myBought.getIdentityCheckFlag() == 1) {
                        iv_item_identity_flag.setVisibility(View.VISIBLE);
                    } else {
                        iv_item_identity_flag.setVisibility(View.GONE);
                    }
                } else {
                    iv_item_identity_flag.setVisibility(View.GONE);
                    tv_item_name.setText("");
                }

                if (!TextUtils.isEmpty(myBought.getJobName())) {
                    tv_item_jobtitle.setText(myBought.getJobName());
                } else {
                    tv_item_jobtitle.setText("");
                }

                // StringUtils.splitString turns the tag string into FlowLayout tags. setSingleLine
                // below runs even when the flow layout is hidden.
                if (!TextUtils.isEmpty(myBought.getTagName())) {
                    fl_tag_name.setVisibility(View.VISIBLE);
                    fl_tag_name.setTags(StringUtils.splitString(myBought.getTagName()), false);
                } else {
                    fl_tag_name.setVisibility(View.GONE);
                }
                fl_tag_name.setSingleLine();
            } else if (mItemType == 2) {
                fl_theme_information.setVisibility(View.VISIBLE);
                ll_lecture_information.setVisibility(View.GONE);
                ll_topic_information.setVisibility(View.VISIBLE);
                tv_topic_title.setVisibility(View.VISIBLE);

                civ_circle_logo.setVisibility(View.GONE);
                ll_circle_information.setVisibility(View.GONE);

                ImageLoader.getInstance().displayImage(logoUrl, iv_item);
                tv_topic_title.setText(myBought.getName());
            } else {
                fl_theme_information.setVisibility(View.GONE);
                ll_lecture_information.setVisibility(View.GONE);
                ll_topic_information.setVisibility(View.GONE);

                civ_circle_logo.setVisibility(View.VISIBLE);
                ll_circle_information.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(logoUrl, civ_circle_logo);
                tv_circle_name.setText(myBought.getName());

                tv_member_term.setText("会员有效期：" + "至" + mSimpleDateFormat.format(new Date(myBought.getInvalidTime())));
            }
        } else if (getItem(position) instanceof Find.Theme) {
            Find.Theme find = (Find.Theme) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_have_bought, parent, false);
            }
            ImageView iv_item = ViewHolder.get(convertView, R.id.iv_item);
            ImageView iv_item_live = ViewHolder.get(convertView, R.id.iv_item_live);
            TextView tv_item_title = ViewHolder.get(convertView, R.id.tv_item_title);
            TextView tv_item_name = ViewHolder.get(convertView, R.id.tv_item_name);
            ImageView iv_item_identity_flag = ViewHolder.get(convertView, R.id.iv_item_identity_flag);
            TextView tv_item_jobtitle = ViewHolder.get(convertView, R.id.tv_item_jobtitle);
            LinearLayout ll_item_home = ViewHolder.get(convertView, R.id.ll_item_home);
            TextView tv_item_home_time = ViewHolder.get(convertView, R.id.tv_item_home_time);
            final FlowLayout fl_tag_name = ViewHolder.get(convertView, R.id.fl_tag_name);
            StarBar sb_item_home_comment = ViewHolder.get(convertView, R.id.sb_item_home_comment);

            FrameLayout fl_theme_information = ViewHolder.get(convertView, R.id.fl_lecture_and_theme);
            LinearLayout ll_lecture_information = ViewHolder.get(convertView, R.id.ll_lecture_information);
            TextView tv_topic_title = ViewHolder.get(convertView, R.id.tv_topic_title);
            FrameLayout fl_topic_information = ViewHolder.get(convertView, R.id.fl_topic_information);

            TextView tv_item_home_lecture_num = ViewHolder.get(convertView, R.id.tv_item_home_lecture_num);
            TextView tv_item_home_price = ViewHolder.get(convertView, R.id.tv_item_home_price);

            LinearLayout ll_circle_of_topic = ViewHolder.get(convertView, R.id.ll_circle_of_topic);
            CircleImageView civ_circle_logo_topic = ViewHolder.get(convertView, R.id.civ_circle_logo_topic);
            TextView tv_circle_name_topic = ViewHolder.get(convertView, R.id.tv_circle_name_topic);

            CircleImageView civ_circle_logo = ViewHolder.get(convertView, R.id.civ_circle_logo);
            LinearLayout ll_circle_information = ViewHolder.get(convertView, R.id.ll_circle_information);
            TextView tv_circle_name = ViewHolder.get(convertView, R.id.tv_circle_name);
            TextView tv_member_term = ViewHolder.get(convertView, R.id.tv_member_term);

            View v_line_find = ViewHolder.get(convertView, R.id.v_line_find);

            // Themes read their image from getCoverImg, passed through the same ICON_STATE_LECTURE
            // helper as purchased items.
            String logoUrl = StringUtils.getImageUrl(StringUtils.ICON_STATE_LECTURE, find.getCoverImg(), true);
            logoUrl = StringUtils.getFullUrl(logoUrl);

            // A local copy, so the override below changes only this row and not the adapter-wide
            // mItemType.
            int itemType = mItemType;
            //未购买且属于圈子的搜索结果显示所属圈子
            if (find.getSearchFlag() == 1 && find.getGoodsId() <= 0 && !TextUtils.isEmpty(find.getCircleName())) {
                // For example, searchFlag 1, goodsId 0 and a non-empty circle name give 3, which
                // shows the circle row. With goodsId 7 the adapter's value is kept.
                itemType = 3;
            }

            // Theme rows use the topic block whatever mItemType is; only the circle row depends on
            // the type.
            fl_theme_information.setVisibility(View.VISIBLE);
            ll_lecture_information.setVisibility(View.GONE);
            tv_topic_title.setVisibility(View.VISIBLE);

            civ_circle_logo.setVisibility(View.GONE);
            ll_circle_information.setVisibility(View.GONE);

            fl_topic_information.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(logoUrl, iv_item);
            tv_topic_title.setText(find.getTitle());
            // The lecture count and price go into the topic info frame, which is shown just above.
            tv_item_home_lecture_num.setText("讲座数：" + find.getLectureNum());
            // A price shows only when the goods id is positive and the price is not negative. For
            // example, goodsId 5 with price 0 still shows a price, while goodsId 0 hides it
            // whatever the price.
            if (find.getGoodsId() > 0 && find.getPrice() >= 0) {
                tv_item_home_price.setText("¥"+ StringUtils.getKeepTwoDecimals(find.getPrice()));
                tv_item_home_price.setVisibility(View.VISIBLE);
            } else {
                tv_item_home_price.setVisibility(View.GONE);
            }
            // The divider is hidden on both kinds of search result.
            v_line_find.setVisibility(View.GONE);

            // With itemType 3, the circle row shows the circle's own icon from getIcon in the
            // small round logo, together with the circle's name.
            if (itemType == 3) {
                ll_circle_of_topic.setVisibility(View.VISIBLE);
                String iconUrl = StringUtils.getImageUrl(StringUtils.ICON_STATE_LECTURE, find.getIcon(), true);
                iconUrl = StringUtils.getFullUrl(iconUrl);
                ImageLoader.getInstance().displayImage(iconUrl, civ_circle_logo_topic);
                tv_circle_name_topic.setText(find.getCircleName());
            } else {
                ll_circle_of_topic.setVisibility(View.GONE);
            }

        } else if (getItem(position) instanceof Find.Lecture.ClassifyListBean) {
            Find.Lecture.ClassifyListBean find = (Find.Lecture.ClassifyListBean) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_have_bought, parent, false);
            }
            ImageView iv_item = ViewHolder.get(convertView, R.id.iv_item);
            ImageView iv_item_live = ViewHolder.get(convertView, R.id.iv_item_live);
            TextView tv_item_title = ViewHolder.get(convertView, R.id.tv_item_title);
            TextView tv_item_name = ViewHolder.get(convertView, R.id.tv_item_name);
            ImageView iv_item_identity_flag = ViewHolder.get(convertView, R.id.iv_item_identity_flag);
            TextView tv_item_jobtitle = ViewHolder.get(convertView, R.id.tv_item_jobtitle);
            LinearLayout ll_item_home = ViewHolder.get(convertView, R.id.ll_item_home);
            TextView tv_item_home_time = ViewHolder.get(convertView, R.id.tv_item_home_time);
            final FlowLayout fl_tag_name = ViewHolder.get(convertView, R.id.fl_tag_name);
            StarBar sb_item_home_comment = ViewHolder.get(convertView, R.id.sb_item_home_comment);
            TextView tv_lecture_price = ViewHolder.get(convertView, R.id.tv_lecture_price);

            FrameLayout fl_theme_information = ViewHolder.get(convertView, R.id.fl_lecture_and_theme);
            LinearLayout ll_lecture_information = ViewHolder.get(convertView, R.id.ll_lecture_information);
            TextView tv_topic_title = ViewHolder.get(convertView, R.id.tv_topic_title);
            FrameLayout fl_topic_information = ViewHolder.get(convertView, R.id.fl_topic_information);

            TextView tv_item_home_lecture_num = ViewHolder.get(convertView, R.id.tv_item_home_lecture_num);
            TextView tv_item_home_price = ViewHolder.get(convertView, R.id.tv_item_home_price);

            LinearLayout ll_circle_of_topic = ViewHolder.get(convertView, R.id.ll_circle_of_topic);
            CircleImageView civ_circle_logo_topic = ViewHolder.get(convertView, R.id.civ_circle_logo_topic);
            TextView tv_circle_name_topic = ViewHolder.get(convertView, R.id.tv_circle_name_topic);

            CircleImageView civ_circle_logo = ViewHolder.get(convertView, R.id.civ_circle_logo);
            LinearLayout ll_circle_information = ViewHolder.get(convertView, R.id.ll_circle_information);
            TextView tv_circle_name = ViewHolder.get(convertView, R.id.tv_circle_name);
            TextView tv_member_term = ViewHolder.get(convertView, R.id.tv_member_term);

            View v_line_find = ViewHolder.get(convertView, R.id.v_line_find);

            // Lecture results always use the lecture block and hide the topic title and info
            // frame, independent of mItemType.
            fl_theme_information.setVisibility(View.VISIBLE);
            ll_lecture_information.setVisibility(View.VISIBLE);
            tv_topic_title.setVisibility(View.GONE);
            fl_topic_information.setVisibility(View.GONE);

            civ_circle_logo.setVisibility(View.GONE);
            ll_circle_information.setVisibility(View.GONE);

            String logoUrl = StringUtils.getImageUrl(StringUtils.ICON_STATE_LECTURE, find.getCoverurl(), true);
            logoUrl = StringUtils.getFullUrl(logoUrl);
            ImageLoader.getInstance().displayImage(logoUrl, iv_item);
            // The live badge and start time follow the same rules as purchased lectures, reading
            // getState, isTeacherExist and getStarttime from the search bean.
            if (find.getState() == 2) {
                if (find.isTeacherExist()){
                    iv_item_live.setImageResource(R.drawable.living_bj);
                }else {
                    iv_item_live.setImageResource(R.drawable.living_teacher_not_in);
                }
                iv_item_live.setVisibility(View.VISIBLE);
            } else {
                iv_item_live.setVisibility(View.GONE);
            }
            if (find.getState() == 3) {
                ll_item_home.setVisibility(View.VISIBLE);
                tv_item_home_time.setText(DateFormatUtil.getNoticeStartTime(find.getStarttime()));
            } else {
                ll_item_home.setVisibility(View.GONE);
            }
            tv_item_title.setText(find.getName());

            if (!TextUtils.isEmpty(find.getUsername())) {
                if (StringUtils.isMobileNumber(find.getUsername())){
                    tv_item_name.setText(StringUtils.changeMobileNumber(find.getUsername()));
                }else {
                    tv_item_name.setText(find.getUsername());
                }
                if (find.getIdentityCheckFlag() == 1) {
                    iv_item_identity_flag.setVisibility(View.VISIBLE);
                } else {
                    iv_item_identity_flag.setVisibility(View.GONE);
                }
            } else {
                iv_item_identity_flag.setVisibility(View.GONE);
                tv_item_name.setText("");
            }

            if (!TextUtils.isEmpty(find.getJobname())) {
                tv_item_jobtitle.setText(find.getJobname());
            } else {
                tv_item_jobtitle.setText("");
            }

            // Search lectures show a star rating instead of tags; getGrade is cast to float for
            // StarBar.setStarMark.
            fl_tag_name.setVisibility(View.GONE);
            sb_item_home_comment.setVisibility(View.VISIBLE);
            sb_item_home_comment.setStarMark((float) find.getGrade());

            v_line_find.setVisibility(View.GONE);

            // The same price rule as the theme branch applies, but the text goes to
            // tv_lecture_price inside the lecture block.
            if (find.getGoodsId() > 0 && find.getPrice() >= 0) {
                tv_lecture_price.setText("¥"+ StringUtils.getKeepTwoDecimals(find.getPrice()));
                tv_lecture_price.setVisibility(View.VISIBLE);
            } else {
                tv_lecture_price.setVisibility(View.GONE);
            }

            int itemType = mItemType;
            //未购买且属于圈子的非公开搜索结果显示所属圈子
            if (find.getPublicFlag() == 0 && find.getSearchFlag() == 1 && find.getGoodsId() <= 0
                    && !TextUtils.isEmpty(find.getCircleName())) {
                // Lecture results also require publicFlag 0, so a public lecture that belongs to a
                // circle gets the circle row only when mItemType is already 3.
                itemType = 3;
            }

            if (itemType == 3) {
                ll_circle_of_topic.setVisibility(View.VISIBLE);
                String iconUrl = StringUtils.getImageUrl(StringUtils.ICON_STATE_LECTURE, find.getIcon(), true);
                iconUrl = StringUtils.getFullUrl(iconUrl);
                ImageLoader.getInstance().displayImage(iconUrl, civ_circle_logo_topic);
                tv_circle_name_topic.setText(find.getCircleName());
            } else {
                ll_circle_of_topic.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Sets the layout used for MyBought rows. Nothing here notifies observers, so rows already
     * bound change only after the owner refreshes the list.
     */
    public void setItemType(int itemType){
        this.mItemType = itemType;
    }

}
