/*
 * Shows category names from a generic list, inflating item_article_type for new rows and reusing
 * convertView otherwise. The element type T is not checked at construction; getView checks each
 * item when it is displayed.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.ArticleType;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

/**
 * Names of article (and topic) categories, ArticleType.ArticleTypeListBean items.
 */
public class ArticleTypeAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public ArticleTypeAdapter(Context context, List<T> list) {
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
        // Ids equal positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_article_type, parent, false);
        }
        // Only ArticleTypeListBean items set the name. For any other type the row is returned
        // without being set, so a recycled row keeps the text it had.
        if (getItem(position) instanceof ArticleType.ArticleTypeListBean) {
            ArticleType.ArticleTypeListBean type = (ArticleType.ArticleTypeListBean) getItem(position);
            TextView nameTv = ViewHolder.get(convertView, R.id.tv_article_type_name);
            nameTv.setText(type.getName());
        }
        return convertView;
    }
}
