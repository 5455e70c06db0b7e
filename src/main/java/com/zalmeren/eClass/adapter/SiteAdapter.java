/*
 * Shows one of three kinds of element, chosen per row by the element's runtime type. A SiteBean
 * row has a name, creation time, check-in count, an open/close toggle, an info button and a QR
 * code button. A SiteInfo row has the first check-in's user name, the last check-in time, the
 * count and an info button. A SiteInfo.SignInBean row has its ordinal and check time. Button taps
 * report the row position to the SiteListener set through setSiteListener. For an element of any
 * other type, convertView is returned unchanged, which is null when nothing was recycled.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.SiteBean;
import com.zalmeren.eClass.bean.SiteInfo;
import com.zalmeren.eClass.util.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SiteAdapter<T> extends BaseAdapter {
    private List<T> mDataList;

    private Context mContext;

    private SiteListener mSiteListener;

    public SiteAdapter(Context context, List<T> datas) {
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
        if (getItem(position) instanceof SiteBean) {
            SiteBean site = (SiteBean) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_site, parent, false);
            }
            TextView siteNameTv = ViewHolder.get(convertView, R.id.tv_site_name);
            TextView siteCreatetimeTv = ViewHolder.get(convertView, R.id.tv_site_creattime);
            TextView siteNumTv = ViewHolder.get(convertView, R.id.tv_site_num);
            TextView siteStateBtn = ViewHolder.get(convertView, R.id.btn_site_state);
            TextView siteInfoBtn = ViewHolder.get(convertView, R.id.btn_site_info);
            ImageView qrCodeIv = ViewHolder.get(convertView, R.id.tv_qr_code);

            // Date(long) takes milliseconds since the epoch, and the pattern uses the device's
            // default time zone. For example, 0 prints as 1970-01-01 00:00 under UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            siteNameTv.setText(site.getName());
            siteCreatetimeTv.setText("创建时间：" + sdf.format(new Date(site.getCreateTime())));
            siteNumTv.setText("签到次数：" + site.getSiteNumber() + "次");
            // state 1: site open, state 0: site closed
            if (site.getSiteState() == 1) {
                siteStateBtn.setText(mContext.getResources().getString(R.string.close_site));
                // Context.getColor(int) is available from API level 23.
                siteStateBtn.setTextColor(mContext.getColor(R.color.text_text_red_ee));
                siteStateBtn.setBackgroundResource(R.drawable.shape_join_circle_refuse);
            } else if (site.getSiteState() == 0) {
                siteStateBtn.setText(mContext.getResources().getString(R.string.start_site));
                siteStateBtn.setTextColor(mContext.getColor(R.color.green_color_2b));
                siteStateBtn.setBackgroundResource(R.drawable.shape_join_circle_ok);
            }
            // The position goes in the tag and is read at click time, so a recycled button reports
            // the row it was last bound to.
            siteStateBtn.setTag(position);
            siteStateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSiteListener != null) {
                        mSiteListener.onChangeState((int) v.getTag());
                    }
                }
            });
            siteInfoBtn.setTag(position);
            siteInfoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSiteListener != null) {
                        mSiteListener.onIntoInfo((int) v.getTag());
                    }
                }
            });
            qrCodeIv.setTag(position);
            qrCodeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSiteListener != null) {
                        mSiteListener.onQRCode((int) v.getTag());
                    }
                }
            });
        } else if (getItem(position) instanceof SiteInfo) {
            SiteInfo site = (SiteInfo) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_site_info, parent, false);
            }
            TextView siteNameTv = ViewHolder.get(convertView, R.id.tv_site_name);
            TextView siteLasttimeTv = ViewHolder.get(convertView, R.id.tv_site_lasttime);
            TextView siteNumTv = ViewHolder.get(convertView, R.id.tv_site_num);
            TextView siteInfoBtn = ViewHolder.get(convertView, R.id.btn_site_info);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The name comes from the first check-in. If signIn is null or empty, these text views
            // keep whatever the reused view or the layout already showed.
            if (site.getSignIn() != null && site.getSignIn().size() > 0 && site.getSignIn().get(0) != null) {
                siteNameTv.setText(site.getSignIn().get(0).getUsername());

            }
            if (site.getSignIn() != null && site.getSignIn().size() > 0) {
                // The last element's check time is shown as the latest, so this depends on signIn
                // being in check-in order.
                siteLasttimeTv.setText("最后签到时间：" + sdf.format(new Date(site.getSignIn().get(site.getSignIn().size() - 1).getCheckTime())));
                siteNumTv.setText("已签到：" + site.getSignIn().size() + "次");
            }

            siteInfoBtn.setTag(position);
            siteInfoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSiteListener != null) {
                        mSiteListener.onIntoInfo((int) v.getTag());
                    }
                }
            });
        } else if (getItem(position) instanceof SiteInfo.SignInBean) {
            SiteInfo.SignInBean site = (SiteInfo.SignInBean) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_site_num, parent, false);
            }
            TextView siteNumTv = ViewHolder.get(convertView, R.id.tv_site_nums);
            TextView siteTimeTv = ViewHolder.get(convertView, R.id.tv_site_time);
            // The ordinal is position plus one: position 0 shows as the 1st check-in.
            siteNumTv.setText("第" + (position + 1) + "次签到");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            siteTimeTv.setText(sdf.format(new Date(site.getCheckTime())));
        }
        return convertView;
    }

    /**
     * Only one listener is kept, and each call replaces it. Every click checks for null, so
     * passing null turns the callbacks off.
     */
    public void setSiteListener(SiteListener SiteListener) {
        this.mSiteListener = SiteListener;
    }

    /**
     * Each callback receives the row's position in this adapter's list.
     */
    public interface SiteListener {
        void onChangeState(int position);

        void onIntoInfo(int position);

        void onQRCode(int position);
    }


}
