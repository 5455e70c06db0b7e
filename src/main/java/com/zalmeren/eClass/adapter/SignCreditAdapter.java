/*
 * Shows Sign records as rows with the sign name after a fixed label, the expected and actual
 * counts, and the total credit and hours as short decimals.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Sign;
import com.zalmeren.eClass.util.ViewHolder;

import java.text.DecimalFormat;
import java.util.List;

public class SignCreditAdapter<T> extends BaseAdapter {

    private List<T> mDataList;

    private Context mContext;

    public SignCreditAdapter(Context context, List<T> datas) {
        mContext = context;
        mDataList = datas;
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
        // Elements must be Sign, or this cast throws.
        Sign sign = (Sign) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sign_credit, parent, false);
        }
        TextView signNameTv = ViewHolder.get(convertView, R.id.tv_sign_name);
        TextView shouldNumTv = ViewHolder.get(convertView, R.id.tv_should_num);
        TextView realityNumTv = ViewHolder.get(convertView, R.id.tv_reality_num);
        TextView creditTv = ViewHolder.get(convertView, R.id.tv_credit);
        TextView hourTv = ViewHolder.get(convertView, R.id.tv_hour);

        // "0.##" prints at most two decimals and drops trailing zeros: 2.5 gives "2.5", 3.0 gives
        // "3", and 1.234 gives "1.23".
        DecimalFormat df = new DecimalFormat("0.##");
        signNameTv.setText("签到名称："+sign.getName());
        // Appending "" turns the count into text, because setText(int) would treat the number as a
        // string resource id.
        shouldNumTv.setText(sign.getNumber() + "");
        realityNumTv.setText(sign.getCheckNumber() + "");
        creditTv.setText(df.format(sign.getTotalSignCredit()));
        hourTv.setText(df.format(sign.getTotalSignHours()));
        return convertView;
    }

}
