/*
 * Binds shared-source rows for a list: each item is cast to ShareSource, and its name, owner, type
 * icon, share time, visit count, summary and tags are written into a row layout that may be
 * recycled. Once setSearchKeyword has set a keyword, each occurrence in the name, owner and
 * summary is wrapped in a red font tag and rendered with Html.fromHtml. The summary's measured
 * width is compared with the constructor's width minus 20dp. An overlong summary is cut to one
 * line and gets an expand control.
 */
package com.zalmeren.eClass.ui.share;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.FlowLayout;

import java.util.List;

/**
 * 文件分享列表adapter
 *
 */
public class ShareSourceAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mDataList;
    private String mKeyword;
    /**
     * Width supplied by the caller; it is the only input to the overflow test.
     */
    private int mScreenWidthPx;
    /**
     * Recomputed on every isOverFlowed call.
     */
    private int mItemWidthPx;// text实际可显示到的宽度

    /**
     * @param context   上下文
     * @param dataList  数据源
     * @param widthPx   屏幕的宽度
     */
    public ShareSourceAdapter(Context context, List<T> dataList, int widthPx) {
        mContext = context;
        mDataList = dataList;
        mScreenWidthPx = widthPx;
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
        // The position doubles as the id, so ids follow list order rather than item identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in. ViewHolder.get looks up child
        // views of that row, so each field below is set again for every position.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_sharing_source, parent, false);
        // Every item is cast to ShareSource, whatever T is.
        ShareSource source = (ShareSource) getItem(position);
        if (source != null) {
            TextView tv_source_name = ViewHolder.get(convertView,
                    R.id.tv_source_name);
            TextView tv_source_owner = ViewHolder.get(convertView,
                    R.id.tv_source_owner);
            ImageView iv_source_type = ViewHolder.get(convertView,
                    R.id.iv_source_type);
            TextView tv_source_category = ViewHolder.get(convertView,
                    R.id.tv_source_category);
            TextView tv_source_createtime = ViewHolder.get(convertView,
                    R.id.tv_source_createtime);
            TextView tv_source_click_count = ViewHolder.get(convertView,
                    R.id.tv_source_click_count);
            RelativeLayout summary_layout = ViewHolder.get(convertView,
                    R.id.summary_layout);
            final SourceSummaryTextView tv_source_summary = ViewHolder.get(convertView,
                    R.id.tv_source_summary);
            final TextView tv_line_summary = ViewHolder.get(convertView,
                    R.id.tv_line_summary);
            FlowLayout fl_tag_name = ViewHolder.get(convertView,
                    R.id.fl_tag_name);
            final TextView tv_spread_summary = ViewHolder.get(convertView,
                    R.id.tv_spread_summary);

            // Uses plain String.replace, so matching is exact and case-sensitive. For example,
            // keyword "ab" in "labs" becomes "l<font color='#ff0000'>ab</font>s".
            if (!TextUtils.isEmpty(mKeyword)) {
                tv_source_name
                        .setText(Html.fromHtml(StringUtils.getFileNameNoPostFix(
                                source.getName(), source.getPostfix(), source.getSourceUrl())
                                .replace(
                                        mKeyword,
                                        "<font color=\'#ff0000\'>" + mKeyword + "</font>")));
                // The owner is highlighted only when present; otherwise it is cleared, so a
                // recycled row does not keep a previous owner.
                if (!TextUtils.isEmpty(source.getUserName()))
                    tv_source_owner
                            .setText(Html.fromHtml(source.getUserName()
                                    .replace(
                                            mKeyword,
                                            "<font color=\'#ff0000\'>" + mKeyword + "</font>")));
                else
                    tv_source_owner.setText("");
            } else {
                tv_source_name.setText(StringUtils.getFileNameNoPostFix(
                        source.getName(), source.getPostfix(),
                        source.getSourceUrl()));
                tv_source_owner.setText(source.getUserName());
            }
            tv_source_category.setText(source.getTypeName());
            // Types 1 to 9 each select an icon; any other value sets no image.
            if (source.getType() == 1) {
                iv_source_type
                        .setImageResource(R.drawable.cloud_jpg);
            } else if (source.getType() == 2) {
                iv_source_type
                        .setImageResource(R.drawable.cloud_mp4);
            } else if (source.getType() == 3) {
                iv_source_type
                        .setImageResource(R.drawable.cloud_ppt);
            } else if (source.getType() == 4) {
                iv_source_type
                        .setImageResource(R.drawable.cloud_doc);
            } else if (source.getType() == 5) {
                iv_source_type
                        .setImageResource(R.drawable.cloud_pdf);
            } else if (source.getType() == 6) {
                iv_source_type
                        .setImageResource(R.drawable.cloud_mp3);
            } else if (source.getType() == 7) {
                iv_source_type
                        .setImageResource(R.drawable.cloud_zip);
            } else if (source.getType() == 8) {
                iv_source_type
                        .setImageResource(R.drawable.cloud_folder);
            } else if (source.getType() == 9) {
                iv_source_type
                        .setImageResource(R.drawable.cloud_other);
            }
            tv_source_createtime.setText(TimeUtils.s_long_2_str(source
                    .getSharTime()));
            tv_source_click_count.setText(String.valueOf(source.getVisitNum()));
            if (!TextUtils.isEmpty(source.getSourceExplain())) {
                // During a search the summary goes into the one-line text view, which can carry
                // highlighting. Otherwise the expandable summary view is shown.
                if (!TextUtils.isEmpty(mKeyword)) {
                    summary_layout.setVisibility(View.GONE);
                    tv_line_summary.setVisibility(View.VISIBLE);
                    tv_line_summary.setText(Html.fromHtml("摘要：" + source.getSourceExplain().replace(
                            mKeyword, "<font color=\'#ff0000\'>" + mKeyword + "</font>")));
                } else {
                    summary_layout.setVisibility(View.VISIBLE);
                    tv_line_summary.setVisibility(View.GONE);
                    tv_source_summary.setText("摘要：" + source.getSourceExplain());
                }
            } else {
                // An empty summary still shows the label on its own.
                summary_layout.setVisibility(View.VISIBLE);
                tv_line_summary.setVisibility(View.GONE);
                tv_source_summary.setText("摘要：");
            }
            // The keyword is passed to the tag layout only during a search, before the tags are
            // set.
            if (!TextUtils.isEmpty(mKeyword))
                fl_tag_name.setKeyword(mKeyword);
            fl_tag_name.setTags(StringUtils.splitString(source.getTagName()), false);
            fl_tag_name.setSingleLine();
            // When the measured summary is wider than the limit, it is ellipsised at the end and
            // the expand control is shown. Clicking that control hides it, shows the full text and
            // hands it to addShrinkBtn.
            if (isOverFlowed(tv_source_summary)) {// 如果文本超过一行
                tv_source_summary.setSingleLine(true);
                tv_source_summary.setEllipsize(TextUtils.TruncateAt.END);
                tv_spread_summary.setVisibility(View.VISIBLE);
                tv_spread_summary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE);
                        tv_source_summary.setSingleLine(false);
                        tv_source_summary.setEllipsize(null);
                        tv_source_summary.addShrinkBtn(tv_spread_summary);
                    }
                });
            } else {
                tv_source_summary.setSingleLine(true);
                tv_spread_summary.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * 搜索时，搜索关键词显示红色
     */
    public void setSearchKeyword(String keyword) {
        // Read only in getView, so rows pick up a change when the list is redrawn.
        mKeyword = keyword;
    }

    private boolean isOverFlowed(SourceSummaryTextView tv) {
        // If dip2px turns 20dp into 60 px, a 1080 px screen gives a 1020 px limit, and any summary
        // measuring more counts as overflowed.
        mItemWidthPx = mScreenWidthPx   // 扣除边距
                - DisplayUtil.dip2px(mContext, 20);
        return tv.getMeasureTextWidth() > mItemWidthPx;
    }
}
