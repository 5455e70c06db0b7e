/*
 * Shows where a lecture can be got: a price label and a circle name for each LectureOrigin, cast
 * without a check. A price of 0 shows the free text or the private text, picked by isIspublic. Any
 * other price shows "¥" with two decimals from StringUtils.getKeepTwoDecimals. The second price
 * view appears only when goodsNum is above 1.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.LectureOrigin;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

public class LectureOriginAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mDataList;

    public LectureOriginAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
    }

    public int getCount() {
        return mDataList.size();
    }

    public Object getItem(int position) {
        return mDataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LectureOrigin lectureOrigin = (LectureOrigin) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lecture_origin, parent, false);
        }

        TextView tvLectureOriginPrice = ViewHolder.get(convertView, R.id.tv_lecture_origin_price);
        TextView tvLinePrice = ViewHolder.get(convertView, R.id.tv_line_price);
        TextView tvOriginCircleName = ViewHolder.get(convertView, R.id.tv_origin_circle_name);
        // This view is hidden at the start of every bind so a recycled row does not keep it. Only
        // the goodsNum above 1 branch shows it again.
        tvLinePrice.setVisibility(View.GONE);

        // Example: price 0 and public gives free_class, and price 0 and not public gives
        // lecture_private. Price 12.5 with goodsNum 3 gives the "¥" text and shows the second
        // view; with goodsNum 1 that view stays hidden.
        if (lectureOrigin.getPrice() == 0) {
            if (lectureOrigin.isIspublic()) {
                tvLectureOriginPrice.setText(mContext.getString(R.string.free_class));
            } else {
                tvLectureOriginPrice.setText(mContext.getString(R.string.lecture_private));
            }
        } else {
            // Both branches write the same price text; they differ only in whether tvLinePrice is
            // shown.
            if (lectureOrigin.getGoodsNum() > 1) {
                tvLectureOriginPrice.setText("¥" + StringUtils.getKeepTwoDecimals(lectureOrigin.getPrice()));
                tvLinePrice.setVisibility(View.VISIBLE);
            } else {
                tvLectureOriginPrice.setText("¥" + StringUtils.getKeepTwoDecimals(lectureOrigin.getPrice()));
            }
        }

        // TextUtils.isEmpty is true for both null and "", and the explicit "" clears a name left
        // by a recycled row.
        if (!TextUtils.isEmpty(lectureOrigin.getCircleName())) {
            tvOriginCircleName.setText(lectureOrigin.getCircleName());
        } else {
            tvOriginCircleName.setText("");
        }
        return convertView;
    }
}
