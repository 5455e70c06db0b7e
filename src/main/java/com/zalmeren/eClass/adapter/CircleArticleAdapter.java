/*
 * Lists learning-circle articles with their title, creation time and a read or unread label,
 * casting each item to Article.ArticleListBean and inflating item_circle_article only when no view
 * is recycled.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Article;
import com.zalmeren.eClass.util.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 学习圈文章适配器
 */
public class CircleArticleAdapter<T> extends BaseAdapter {
    private List<T> mDataList;
    private Context mContext;

    public CircleArticleAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mDataList = list;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        Article.ArticleListBean articlesBean = (Article.ArticleListBean) getItem(position);
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_circle_article, viewGroup, false);
        }
        TextView tvArticleTitle = (TextView) ViewHolder.get(view, R.id.tv_article_title);
        TextView tvArticleTime = (TextView) ViewHolder.get(view, R.id.tv_article_time);
        TextView tvReadState = (TextView) ViewHolder.get(view, R.id.tv_read_state);
        tvArticleTitle.setText(articlesBean.getName());
        // A new formatter is built for every row. createTime is passed to new Date(long), so it is
        // read as epoch milliseconds and shown as year, month and day, then 24-hour time, in the
        // device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        tvArticleTime.setText(sdf.format(new Date(articlesBean.getCreateTime())));
        // Any viewTime above 0 counts as read and shows 已读 in green; 0 or less shows 未读 in red.
        if (articlesBean.getViewTime() > 0) {
            tvReadState.setText("已读");
            tvReadState.setTextColor(mContext.getResources().getColor(R.color.green_color_2b));
        } else {
            tvReadState.setText("未读");
            tvReadState.setTextColor(mContext.getResources().getColor(R.color.flowlayout_red));
        }
        return view;
    }
}
