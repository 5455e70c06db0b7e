/*
 * Binds joined circles into side-list rows, each with an icon, a name, a selection highlight and a
 * new-message badge. getView reads two pieces of outside state: the selected position, set through
 * setSelectedItem, and a JSON object keyed by circle id, set through setmCircleIdKeyJson. Neither
 * setter refreshes rows, so the owner has to notify the adapter after calling them.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.MyJoinedCircles;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class MyCircleAdapter<T> extends BaseAdapter {

    private List<T> mDataList;
    private Context mContext;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedItem is called.
     */
    private int mSelectedItemPosition = -1;
    /**
     * Keys are circle ids written as decimal strings; a non-null value at a key marks that circle
     * as having new messages. While this field is null, getView leaves the badge visibility
     * unchanged.
     */
    private JSONObject mCircleIdKeyJson;

    public MyCircleAdapter(Context context, List<T> data) {
        mContext = context;
        mDataList = data;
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

        if (getItem(position) instanceof MyJoinedCircles.SimpleCircle) {
            MyJoinedCircles.SimpleCircle circle = (MyJoinedCircles.SimpleCircle) getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.left_circle_item, parent, false);
            }

            LinearLayout ll_item = ViewHolder.get(convertView, R.id.ll_circle_item);
            CircleImageView civ_circle_logo = ViewHolder.get(convertView, R.id.iv_circle_icon);
            TextView tv_circle_name = ViewHolder.get(convertView, R.id.tv_circle_name);

            ImageView iv_new_one_circle_message = ViewHolder.get(convertView, R.id.iv_new_one_circle_message);

            // Circle icons use ICON_STATE_CIRCLE and the app-wide default-logo display options.
            String logoUrl = StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, circle.getIcon(), true);
            logoUrl = StringUtils.getFullUrl(logoUrl);
            ImageLoader.getInstance().displayImage(logoUrl, civ_circle_logo, MyApplication.getInstance().mCircleDefaultLogoOptions);

            tv_circle_name.setText(circle.getName());

            // The selected row gets app_default_green and every other row gets circle_bg_left.
            // Both cases are set each time because rows are recycled.
            if (position == mSelectedItemPosition) {
                ll_item.setBackgroundColor(mContext.getResources().getColor(R.color.app_default_green));
            } else {
                ll_item.setBackgroundColor(mContext.getResources().getColor(R.color.circle_bg_left));
            }

            // Stores the row position on the badge view, for any code that reads the tag later.
            iv_new_one_circle_message.setTag(position);
            if(mCircleIdKeyJson != null){
                // isNull is true both for a missing key and for a JSON null value, and either one
                // hides the badge. For example, circle id 42 shows the badge only if the object
                // holds a non-null value under the key 42.
                if(mCircleIdKeyJson.isNull(String.valueOf(circle.getCircleId()))){
                    iv_new_one_circle_message.setVisibility(View.GONE);
                }else {
                    iv_new_one_circle_message.setVisibility(View.VISIBLE);
                }
                // The selected circle never shows a badge; this overrides the lookup above.
                if (position == mSelectedItemPosition){
                    iv_new_one_circle_message.setVisibility(View.GONE);
                }
            }

        }

        return convertView;
    }

    public void setSelectedItem(int mSelectedItemPosition) {
        this.mSelectedItemPosition = mSelectedItemPosition;
    }

    public void setmCircleIdKeyJson(JSONObject mCircleIdKeyJson) {
        this.mCircleIdKeyJson = mCircleIdKeyJson;
    }
}
