/*
 * Binds Questionnaire items into swipeable SlideLayout rows built from item_questionnaire_manage.
 * Each row shows a title, a publish state, a submit count and buttons for start or stop,
 * statistics, share and delete. Delete, statistics and share tag their row position and go through
 * the adapter's onClick to QuestionnaireAdapterListener. The start button gets its own listener on
 * each bind: it flips the item's run state and redraws the button in place before calling onStart.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Questionnaire;
import com.zalmeren.eClass.ui.createlive.view.SlideLayout;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

public class QuestionnaireAdapter<T> extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<T> mDataList;

    public QuestionnaireAdapter(Context context, List<T> tList) {
        this.mContext = context;
        this.mDataList = tList;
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
        // Every element is cast to Questionnaire whatever T is, so a list holding anything else
        // throws ClassCastException here.
        final Questionnaire questionnaire = (Questionnaire) getItem(position);
        View view = convertView;
        if (view == null) {
            view = new SlideLayout(mContext, R.layout.item_questionnaire_manage);
        }
        ((SlideLayout) view).resetScrollView();
        LinearLayout llLeft = ViewHolder.get(view, R.id.ll_left);
        // onClick has no case for R.id.ll_left, so clicks on this area reach its default branch.
        llLeft.setOnClickListener(this);
        llLeft.setTag(position);
        LinearLayout llDelete = ViewHolder.get(view, R.id.ll_delete_questionnaire);
        llDelete.setOnClickListener(this);
        llDelete.setTag(position);
        TextView tvTitle = ViewHolder.get(view, R.id.tv_quetionnaire_title);
        TextView tvPublish = ViewHolder.get(view, R.id.tv_quetionnaire_publish);
        TextView tvNum = ViewHolder.get(view, R.id.tv_quetionnaire_num);
        TextView tvStatistical = ViewHolder.get(view, R.id.tv_quetionnaire_statistical);
        final TextView startTv = ViewHolder.get(view, R.id.tv_quetionnaire_start);
        TextView tvShare = ViewHolder.get(view, R.id.tv_quetionnaire_share);

        tvStatistical.setTag(position);
        startTv.setTag(position);
        tvShare.setTag(position);
        tvStatistical.setOnClickListener(this);
        // The start button's adapter listener set here is replaced further down, so start taps
        // never reach onClick.
        startTv.setOnClickListener(this);
        tvShare.setOnClickListener(this);

        tvTitle.setText(questionnaire.getPaperName());
        // A publish flag of 1 means published with a green dot; any other value shows not
        // published with a yellow dot.
        if (questionnaire.getPublishFlag() == 1) {
            tvPublish.setText(R.string.questionnaire_publish);
            tvPublish.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green_round, 0, 0, 0);
        } else {
            tvPublish.setText(R.string.questionnaire_no_publish);
            tvPublish.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yellow_round, 0, 0, 0);
        }
        // The count is converted to a String because setText(int) would treat the number as a
        // string resource id.
        tvNum.setText(String.valueOf(questionnaire.getSubmitNum()));
        // Run state 0 offers "start"; any non-zero value offers "stop".
        if (questionnaire.getRunState() == 0) {//运行状态
            startTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.questionnaire_start, 0, 0, 0);
            startTv.setText(R.string.start_use);
        } else {
            startTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.questionnaire_pause, 0, 0, 0);
            startTv.setText(R.string.stop_use);
        }
        //开始问卷
        startTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle updates the model and the button directly, without
                // notifyDataSetChanged. A non-zero state such as 2 becomes 0. The model changes
                // before onStart runs, so the listener sees the new state.
                if (questionnaire.getRunState() == 0) {
                    startTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.questionnaire_pause, 0, 0, 0);
                    startTv.setText(R.string.stop_use);
                    // The listener is notified after the toggle, so with a null listener the state
                    // still flips locally.
                    questionnaire.setRunState(1);
                } else {
                    startTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.questionnaire_start, 0, 0, 0);
                    startTv.setText(R.string.start_use);
                    questionnaire.setRunState(0);
                }
                if (mListener != null) {
                    mListener.onStart((Integer) v.getTag());
                }
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatch uses the tapped view's id, and the row position comes from the tag set during
        // getView.
        switch (v.getId()) {
            case R.id.ll_delete_questionnaire:
                if (mListener != null) {
                    mListener.onDelete((Integer) v.getTag());
                }
                break;
            case R.id.tv_quetionnaire_statistical:
                if (mListener != null) {
                    mListener.onStatistical((Integer) v.getTag());
                }
                break;
            case R.id.tv_quetionnaire_share:
                if (mListener != null) {
                    mListener.onShare((Integer) v.getTag());
                }
                break;
            default:
                break;
        }
    }

    public interface QuestionnaireAdapterListener {
        void onDelete(int position);

        void onStatistical(int position);

        void onStart(int position);

        void onShare(int position);
    }

    /**
     * While this is null, delete, statistics and share taps are dropped, but the start button
     * still toggles locally.
     */
    private QuestionnaireAdapterListener mListener;

    public void setQuestionnaireAdapterListener(QuestionnaireAdapterListener listener) {
        this.mListener = listener;
    }
}
