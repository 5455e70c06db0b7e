/*
 * A single answer marker: a numbered index label tinted green or red by correctness, inside a
 * border layout that shows a correct outline, an incorrect outline or plain white. setItemData
 * must run first, since it stores the correctness flag that selectAnswerItem later reads; the
 * select and unselect calls then change only the border.
 */
package com.zalmeren.eClass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;

public class AnswerItemView extends LinearLayout {

    private LinearLayout mItemBorderLayout;
    private TextView mItemIndexTv;

    private boolean mIsCorrect = false;

    public AnswerItemView(Context context) {
        this(context, null);
    }

    public AnswerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Inflates the item layout into this view itself, so both lookups below find its children;
     * every other method relies on these two fields being set here.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.answer_item_view, this);
        mItemBorderLayout = (LinearLayout) findViewById(R.id.ll_item_border);
        mItemIndexTv = (TextView) findViewById(R.id.tv_item_index);
    }

    public void selectAnswerItem() {
        // mIsCorrect stays false until setItemData runs, so selecting earlier shows the incorrect
        // outline.
        if(mIsCorrect){
            mItemBorderLayout.setBackground(getResources().getDrawable(R.drawable.shape_correct_item_border));
        }else {
            mItemBorderLayout.setBackground(getResources().getDrawable(R.drawable.shape_incorrect_item_border));
        }
    }

    public void setItemData(int index, boolean isCorrect, boolean isAnswerCorreted) {
        mIsCorrect = isCorrect;
        mItemIndexTv.setText(String.valueOf(index));
        if(isCorrect){
            mItemIndexTv.setBackgroundResource(R.color.green_color_2b);
        }else{
           mItemIndexTv.setBackgroundResource(R.color.red);
        }
        // Only the border depends on this flag: true gives the incorrect outline even for a
        // correct item, and false gives plain white.
        if(isAnswerCorreted){
            mItemBorderLayout.setBackground(getResources().getDrawable(R.drawable.shape_incorrect_item_border));
        }else{
            mItemBorderLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    public void unselectAnswerItem() {
        mItemBorderLayout.setBackgroundColor(getResources().getColor(R.color.white));
    }
}
