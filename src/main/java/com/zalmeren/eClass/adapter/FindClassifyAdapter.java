/*
 * Lists lecture categories, each row holding a category name, a nested grid of that category's
 * lectures and a more button. Every getView builds a new FindLectureAdapter for the row's grid,
 * sized with the width and height given to the four-argument constructor. A lecture tap is passed
 * on as onLectureClick(row position, lecture position). mLectureList and mLectureAdapter hold only
 * the objects of the row bound last.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Find.Lecture;
import com.zalmeren.eClass.bean.Find.Lecture.ClassifyListBean;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class FindClassifyAdapter<T> extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<T> mDataList;
    /**
     * These stay 0 when the two-argument constructor is used, and that 0 is then passed to every
     * nested lecture adapter.
     */
    private int mItemWidth;
    private int mItemHeight;
    private FindClassifyAdapterListener mFindClassifyAdapterListener;

    private List<ClassifyListBean> mLectureList;
    private FindLectureAdapter<ClassifyListBean> mLectureAdapter;

    public FindClassifyAdapter(Context mContext, List<T> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Lecture lecture = (Lecture) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_lecture_classify, parent, false);
        }
        TextView classifyTv = ViewHolder.get(convertView, R.id.tv_classify_name);
        MyGridView gridView = ViewHolder.get(convertView, R.id.gv_home_classify_lecture);
        TextView moreTv = ViewHolder.get(convertView, R.id.tv_home_classify_lecture_more);
        classifyTv.setText(lecture.getClassifyname());
        // A new list and adapter on each bind mean a recycled grid never shows the previous row's
        // lectures; both fields are overwritten on every call.
        mLectureList = new ArrayList<>();
        mLectureAdapter = new FindLectureAdapter<>(mContext, mLectureList, mItemWidth, mItemHeight);
        mLectureAdapter.setFindLectureAdapterListener(new FindLectureAdapter.FindLectureAdapterListener() {
            @Override
            public void onOpen(int lecturePosition) {
                if (mFindClassifyAdapterListener != null) {
                    // position is the outer row, captured as final, and lecturePosition comes from
                    // the nested adapter: the third lecture of the second row gives (1, 2).
                    mFindClassifyAdapterListener.onLectureClick(position, lecturePosition);
                }
            }
        });
        gridView.setAdapter(mLectureAdapter);
        gridView.setTag(position);
        // A null or empty classify list leaves the grid with an empty adapter.
        if (lecture.getClassifyList() != null && lecture.getClassifyList().size() > 0) {
            mLectureList.addAll(lecture.getClassifyList());
            mLectureAdapter.notifyDataSetChanged();
        }
        moreTv.setOnClickListener(this);
        // onClick reads this row position back and passes it to onMoreClick.
        moreTv.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (mFindClassifyAdapterListener != null) {
            int position = (int) v.getTag();
            mFindClassifyAdapterListener.onMoreClick(position);
        }
    }

    public void setFindClassifyAdapterListener(FindClassifyAdapterListener findClassifyAdapterListener) {
        mFindClassifyAdapterListener = findClassifyAdapterListener;
    }

    public interface FindClassifyAdapterListener {
        void onMoreClick(int position);

        void onLectureClick(int inPosition, int exPosition);
    }

    /**
     * Use this constructor to give the nested lecture cards a size.
     */
    public FindClassifyAdapter(Context mContext, List<T> mDataList, int itemWidth, int itemHeight) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        mItemWidth = itemWidth;
        mItemHeight = itemHeight;
    }
}
