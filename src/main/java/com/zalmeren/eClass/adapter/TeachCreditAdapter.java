/*
 * Binds TeachSite items to item_teach_credit rows, each showing the taught lecture's name and its
 * teaching credit. The credit goes through DecimalFormat("0.##"), so 1.0 shows "1" and 0.333 shows
 * "0.33". Items of any other type are returned unbound.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.TeachSite;
import com.zalmeren.eClass.util.ViewHolder;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Teaching credits in one circle (TeachSite items): the lecture taught and its credit.
 */
public class TeachCreditAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public TeachCreditAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_teach_credit, parent, false);
        }
        // Non-TeachSite items skip binding.
        if (getItem(position) instanceof TeachSite) {
            TeachSite site = (TeachSite) getItem(position);
            TextView nameTv = ViewHolder.get(convertView, R.id.tv_teach_name);
            TextView creditTv = ViewHolder.get(convertView, R.id.tv_teach_credit);
            // Rounds half-even at the second decimal: 0.125 becomes "0.12" and 0.375 becomes
            // "0.38".
            DecimalFormat df = new DecimalFormat("0.##");
            nameTv.setText(site.getName());
            creditTv.setText(df.format(site.getTeachCredit()));
        }
        return convertView;
    }
}
