/*
 * Lists Cert items by exam title in item_cert rows, reusing the recycled row when the list view
 * passes one in. The list is kept as given and must be non-null, because getCount reads its size.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Cert;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

/**
 * Certificates of a circle (Cert items), shown by the exam they were earned in.
 */
public class CertAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public CertAdapter(Context context, List<T> list) {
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
        // Ids are positions, not cert ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated with the parent for layout params but not attached; the list
            // view adds it itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cert, parent, false);
        }
        // Items of any other type leave the title unset.
        if (getItem(position) instanceof Cert) {
            Cert cert = (Cert) getItem(position);
            TextView titleTv = ViewHolder.get(convertView, R.id.tv_cert_title);
            titleTv.setText(cert.getExamTitle());
        }
        return convertView;
    }
}
