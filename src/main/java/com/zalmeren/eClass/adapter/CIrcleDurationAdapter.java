/*
 * Lists membership pricing options. Each row shows a duration label, a price, and a struck-through
 * original price when a promotion applies. The duration code's first letter picks the unit and the
 * rest is the count, and a type of 0 adds the membership suffix to the label. The row at
 * mSelectPosition gets the green background and every other row the gray one. setSelectPosition
 * only stores the index, so the highlight moves when the rows are next drawn.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.CirclePayDetail;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

public class CIrcleDurationAdapter<T> extends BaseAdapter implements View.OnClickListener {

    /**
     * Defaults to 0, so the first row is highlighted until a position is set.
     */
    private int mSelectPosition;
    /**
     * Stays 0 with the two-argument constructor, which gives labels with the membership suffix.
     */
    private int mType;
    private Context mContext;
    private List<T> mDataList;

    public CIrcleDurationAdapter(Context mContext, List<T> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
    }

    public CIrcleDurationAdapter(Context mContext, List<T> mDataList,int type) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        this.mType=type;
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        CirclePayDetail data = (CirclePayDetail) getItem(i);
        if (view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.item_member_menu, viewGroup, false);
        }
        RelativeLayout relativeLayout = ViewHolder.get(view,R.id.rl_item_menu);
        TextView feeStatement= ViewHolder.get(view,R.id.tv_fee_statement);
        TextView originFee = ViewHolder.get(view,R.id.tv_origin_fee);
        TextView trulyFee = ViewHolder.get(view,R.id.tv_truly_fee);
        if (!TextUtils.isEmpty(data.getDuration())){
            // Example: "y1" gives "1年会员" for type 0 and "1年" otherwise, and "m6" gives a months
            // label. Any other leading letter, such as "d7", is treated as days.
            String unit = data.getDuration().substring(0,1);
            if (unit.equals("y")){
                if(mType==0){
                    feeStatement.setText(data.getDuration().substring(1)+"年会员");
                }else {
                    feeStatement.setText(data.getDuration().substring(1)+"年");
                }
            }else if (unit.equals("m")){
                if(mType==0){
                    feeStatement.setText(data.getDuration().substring(1)+"月会员");
                }else {
                    feeStatement.setText(data.getDuration().substring(1)+"月");
                }
            }else {
                if(mType==0){
                    feeStatement.setText(data.getDuration().substring(1)+"天会员");
                }else {
                    feeStatement.setText(data.getDuration().substring(1)+"天");
                }
            }
        }else {
            feeStatement.setText("");
        }

            // With a promotion price above 0, the original price is shown as given with a
            // strike-through, and the promotion price is rounded to two decimals. Otherwise the
            // original-price view is hidden and the plain price is shown with two decimals.
            if (data.getPromotionPrice()>0){
                String originPrice="¥"+data.getPrice();
                // 被删除的文字
                SpannableStringBuilder ssb = new SpannableStringBuilder(originPrice);
                StrikethroughSpan ssbss = new StrikethroughSpan();//删除线标签
                ssb.setSpan(ssbss, 0, originPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                originFee.setText(ssb);
                originFee.setVisibility(View.VISIBLE);

                trulyFee.setText("¥" + StringUtils.getKeepTwoDecimals(data.getPromotionPrice()));
            }else {
                originFee.setVisibility(View.GONE);
                trulyFee.setText("¥"+ StringUtils.getKeepTwoDecimals(data.getPrice()));
            }

        // A row matches the selection by its position, not by its data.
        if (mSelectPosition==i){
            relativeLayout.setBackgroundResource(R.drawable.green_bg_btn_default);
        }else {
            relativeLayout.setBackgroundResource(R.drawable.gray_bg_btn_default);
        }

        return view;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            default:
                break;
        }
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.mSelectPosition = selectPosition;
    }
}
