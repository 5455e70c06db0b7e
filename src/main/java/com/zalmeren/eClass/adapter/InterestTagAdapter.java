/*
 * Shows interest tags as buttons that toggle on click, and keeps each tag's chosen flag in its
 * InterestTag object. getView paints a chosen tag green with white text and any other tag in the
 * default style. A click flips the flag and repaints the same button at once, without
 * notifyDataSetChanged, then reports the position and the new state to the listener. Because the
 * flag lives in the data, the selection survives scrolling and row recycling. Items of other types
 * are skipped and convertView is returned unchanged.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.InterestTag;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

public class InterestTagAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mDataList;
    /**
     * This is optional; while it is null a click still flips the flag and the colours but tells no
     * one.
     */
    private InterestTagAdapterListener mListener;

    public InterestTagAdapter(Context context, List<T> list) {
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

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItem(position) instanceof InterestTag) {
            final InterestTag interestTag = (InterestTag) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_interest_tag, parent, false);
            }
            final Button btnTag = ViewHolder.get(convertView, R.id.btn_tag);
            btnTag.setText(interestTag.getName());

            // The flag is applied on every bind, so a recycled button never keeps the colours of
            // the tag it showed before.
            if (interestTag.isChoose()) {
                btnTag.setBackgroundResource(R.drawable.shape_interest_tag_bg_green);
                btnTag.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                btnTag.setBackgroundResource(R.drawable.shape_interest_tag_bg_default);
                btnTag.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_93));
            }

            // A new listener replaces the previous one on every bind, so a click acts on the tag
            // and position captured for this bind.
            btnTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This repaint uses the same two styles as the bind above; change both places
                    // together or rows will look different after a click than after scrolling.
                    if (interestTag.isChoose()) {
                        btnTag.setBackgroundResource(R.drawable.shape_interest_tag_bg_default);
                        btnTag.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_93));
                        interestTag.setIsChoose(false);
                        if (mListener != null) {
                            mListener.onChoose(position, false);
                        }
                    } else {
                        btnTag.setBackgroundResource(R.drawable.shape_interest_tag_bg_green);
                        btnTag.setTextColor(mContext.getResources().getColor(R.color.white));
                        interestTag.setIsChoose(true);
                        if (mListener != null) {
                            mListener.onChoose(position, true);
                        }
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * The listener is called after the tag's flag has been changed, and choose is the new value.
     */
    public interface InterestTagAdapterListener {
        void onChoose(int position, boolean choose);
    }

    public void setInterestTagAdapterListener(InterestTagAdapterListener listener) {
        mListener = listener;
    }
}
