/*
 * Lists country dialing codes, each row showing the country's name and its code prefixed with "+",
 * with a letter header on the first row of each initial-letter group. getPositionForSection maps a
 * letter to the first row whose name starts with it, for jumping to a group. Headers are decided
 * by comparing each item with the one before it, so letter groups only form when the list is
 * ordered by English name.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.NationCode;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

/**
 * 区号适配器
 */
public class NationCodeAdapter<T> extends BaseAdapter
{
    /**
     * Elements must be NationCode, since getPositionForSection casts each one to that type.
     */
    private List<T> mDataList;
    private Context mContext;

    public NationCodeAdapter(Context context, List<T> dataList)
    {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public int getCount()
    {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    /**
     * section is compared as a character code; e.g. 'C' (67) returns the index of the first
     * country whose upper-cased English initial is C, and -1 comes back when none matches. Every
     * English name must be non-empty or charAt(0) throws.
     */
    public int getPositionForSection(int section)
    {
        for (int i = 0; i < getCount(); i++)
        {
            NationCode nationCode = (NationCode) mDataList.get(i);
            char firstChar = nationCode.getEnglishCountryName().toUpperCase().charAt(0);
            if (firstChar == section)
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Items that are not NationCode get no binding, and convertView is returned just as it was
        // passed in.
        if (getItem(position) instanceof NationCode)
        {
            NationCode nationCode = (NationCode) getItem(position);

            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_nation_code, parent, false);
            }

            TextView firstCharTextView = (TextView) ViewHolder.get(convertView, R.id.tv_first_char);
            TextView nationNameTextView = (TextView) ViewHolder.get(convertView, R.id.tv_nation_name);
            TextView nationCodeTextView = (TextView) ViewHolder.get(convertView, R.id.tv_nation_code);

            // Set visible first, because a recycled row may have had its header hidden by an
            // earlier bind.
            firstCharTextView.setVisibility(View.VISIBLE);
            if (position == 0)
            {
                firstCharTextView.setText(nationCode.getEnglishCountryName().substring(0, 1));
            } else
            {
                // Example: "Denmark" after "Cuba" shows a "D" header, while "Canada" after
                // "Cameroon" hides the header.
                NationCode preNationCode = (NationCode) mDataList.get(position - 1);
                if (!nationCode.getEnglishCountryName().substring(0, 1)
                        .equals(preNationCode.getEnglishCountryName().substring(0, 1)))
                {
                    firstCharTextView.setText(nationCode.getEnglishCountryName().substring(0, 1));
                } else
                {
                    firstCharTextView.setVisibility(View.GONE);
                }
            }

            // Countries whose Chinese name contains "中国" (China) are shown by that Chinese name;
            // all others use their English name.
            if (nationCode.getChineseCountryName().contains("中国"))
            {
                nationNameTextView.setText(nationCode.getChineseCountryName());
            } else
            {
                nationNameTextView.setText(nationCode.getEnglishCountryName());
            }

            nationCodeTextView.setText("+" + nationCode.getNationCode());
        }

        return convertView;
    }
}
