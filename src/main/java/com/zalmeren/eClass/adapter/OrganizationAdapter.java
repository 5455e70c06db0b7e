/*
 * Binds a list of Organization or Office objects to rows of item_organization, showing each item's
 * name in one TextView. The list is kept as the reference the caller passed, so later changes to
 * it show once the owner calls notifyDataSetChanged. The position also serves as the row id.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Office;
import com.zalmeren.eClass.bean.Organization;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

/**
 * Organizations or offices to pick from (Organization or Office items), by name.
 */
public class OrganizationAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public OrganizationAdapter(Context context, List<T> list) {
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
            // Inflates only when the ListView has no recycled row to hand back. Passing parent
            // with false applies the layout's params without attaching the view, which the
            // ListView does itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_organization, parent, false);
        }
        TextView nameTv = ViewHolder.get(convertView, R.id.tv_organization_name);
        // Items that are neither type leave the name text untouched.
        if (getItem(position) instanceof Organization) {
            nameTv.setText(((Organization) getItem(position)).getName());
        } else if (getItem(position) instanceof Office) {
            nameTv.setText(((Office) getItem(position)).getName());
        }
        return convertView;
    }
}
