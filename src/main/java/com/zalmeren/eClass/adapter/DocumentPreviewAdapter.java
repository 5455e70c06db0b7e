/*
 * Backs a list of document page images, each sized to the screen width at 16:9 and loaded from a
 * URL, with per-row panels for page actions. getView tags every clickable view with its row
 * position. The shared onClick forwards last-page, next-page, delete and replace taps to the
 * listener, while row-specific listeners toggle an operate panel or an insert panel.
 * mOperatePosition and mInsertPosition record which row has each panel open so rebinding keeps it,
 * and mLastOperateLl/mLastInsertLl hold the panel views currently shown so the next toggle or
 * clearMapValue can hide them. setIsNeedListener and setIsNeedCrop decide whether a picture tap
 * scales, crops or toggles.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.createlive.DocumentsPreviewActivity;
import com.zalmeren.eClass.util.ScreenUtils;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

public class DocumentPreviewAdapter<T> extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<T> mDataList;
    /**
     * Row whose operate panel is open, or -1 for none; getView shows the panel only on this row.
     */
    private int mOperatePosition = -1;
    private int mInsertPosition = -1;
    private LinearLayout mLastOperateLl;
    private LinearLayout mLastInsertLl;
    /**
     * When above zero, the add button refuses to open the insert panel and shows a toast instead.
     */
    private int mLinkNum;
    private boolean isNeedCrop;

    private boolean mIsNeedListener;

    /**
     * Operate and insert panels keyed by row position, filled by getView and walked by the click
     * listeners to hide every stored panel before one is shown.
     */
    private Map<Integer,View> mSaveOperateViewMap = new HashMap<>();
    private Map<Integer,View> mSaveInsertViewMap = new HashMap<>();

    private DocumentPreviewAdapterListener mListener;

    public DocumentPreviewAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
    }

    /**
     * Closes both panels and forgets the open rows; the saved view maps are left as they are.
     */
    public void clearMapValue(){
        mOperatePosition = -1;
        mInsertPosition = -1;
        operateGone();
        insertGone();
    }

    /**
     * Hides the insert panel opened last and drops the reference, so a second call does nothing.
     */
    private void insertGone(){
        if (mLastInsertLl != null){
            mLastInsertLl.setVisibility(View.GONE);
            mLastInsertLl = null;
        }
    }
    private void operateGone(){
        if (mLastOperateLl != null){
            mLastOperateLl.setVisibility(View.GONE);
            mLastOperateLl = null;
        }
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
        // Items are cast to String, so the list must hold image URLs, which pass through
        // StringUtils.getFullUrl before loading.
        String url = (String) getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_document_preview, viewGroup, false);
        }

        //预览图片按屏幕宽度16:9显示
        int width = ScreenUtils.getScreenWidth(mContext);
        FrameLayout fl = (FrameLayout) ViewHolder.get(convertView, R.id.fl_picture);
        LinearLayout.LayoutParams f1Params = (LinearLayout.LayoutParams) fl.getLayoutParams();
        f1Params.width = width;
        // Height follows the 16:9 ratio with integer division, e.g. a width of 1080 gives 1080 * 9
        // / 16 = 607.
        f1Params.height = width * 9 / 16;
        fl.setLayoutParams(f1Params);
        // Position tags are read back in the click handlers; a recycled row's views are retagged
        // on every bind so they report the row now shown.
        fl.setTag(position);

        ImageView imageView = ViewHolder.get(convertView, R.id.iv_document_picture);
        ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(url), imageView, DocumentsPreviewActivity.cacheImage());

        LinearLayout lastPage = (LinearLayout) ViewHolder.get(convertView, R.id.ll_into_last_page);
        lastPage.setTag(position);
        lastPage.setOnClickListener(this);

        LinearLayout nextPage = (LinearLayout) ViewHolder.get(convertView, R.id.ll_into_next_page);
        nextPage.setTag(position);
        nextPage.setOnClickListener(this);

        TextView deleteTv = (TextView) ViewHolder.get(convertView, R.id.tv_picture_delete);
        deleteTv.setTag(position);
        deleteTv.setOnClickListener(this);

        TextView replaceTv = (TextView) ViewHolder.get(convertView, R.id.tv_picture_replace);
        replaceTv.setTag(position);
        replaceTv.setOnClickListener(this);

        TextView addTv = (TextView) ViewHolder.get(convertView,R.id.tv_picture_add);
        addTv.setTag(position);

        final LinearLayout operateLl = (LinearLayout) ViewHolder.get(convertView, R.id.ll_picture_operate);
        operateLl.setTag(position);

        final LinearLayout insertLl = (LinearLayout) ViewHolder.get(convertView, R.id.ll_insert_page);
        insertLl.setTag(position);

        // Visibility is set in both branches because a recycled convertView may still show a panel
        // from the row it displayed before.
        if (position == mOperatePosition) {
            operateLl.setVisibility(View.VISIBLE);
        } else {
            operateLl.setVisibility(View.GONE);
        }


        if (position == mInsertPosition) {
            insertLl.setVisibility(View.VISIBLE);
        } else {
            insertLl.setVisibility(View.GONE);
        }

        // A row's panels are stored only when the map size equals its position, so entries are
        // added in order 0, 1, 2 and so on; the hiding loops rely on keys running from 0 to size -
        // 1.
        if (mSaveOperateViewMap.size() == position){
            mSaveOperateViewMap.put(position,operateLl);
            mSaveInsertViewMap.put(position,insertLl);
        }

        // Picture tap: without mIsNeedListener it only reports onScale; with it, crop mode hands
        // the row to onIntoCrop, and otherwise the operate panel toggles.
        fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!mIsNeedListener){
                    if (mListener != null) {
                        mListener.onScale(position);
                    }
                    return;
                }

                // If crop is wanted but no listener is set, the tap falls through to the panel
                // toggle.
                if (isNeedCrop && mListener != null) {
                    mListener.onIntoCrop(position);
                } else {
                    // Hides every stored panel first, so only the tapped row can end with one
                    // open.
                    for (int i = 0;i < mSaveOperateViewMap.size();i ++){
                        mSaveOperateViewMap.get(i).setVisibility(View.GONE);
                        mSaveInsertViewMap.get(i).setVisibility(View.GONE);
                    }
                    int pos = (int) v.getTag();
                    operateGone();
                    insertGone();
                    // Tapping the row whose panel is already open closes it; tapping any other row
                    // opens its operate panel and closes any insert panel.
                    if (pos == mOperatePosition) {
                        mOperatePosition = -1;
                        mInsertPosition = -1;
                    } else {
                        mInsertPosition = -1;
                        mOperatePosition = pos;
                        operateLl.setVisibility(View.VISIBLE);
                        // Remembered so that operateGone or clearMapValue can hide it later.
                        mLastOperateLl = operateLl;
                    }
                }
            }
        });

        addTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Inserting is blocked while mLinkNum is positive.
                if (mLinkNum > 0){
                    ToastUtil.showToast(mContext,R.string.can_not_add);
                    return;
                }

                for (int i = 0;i < mSaveInsertViewMap.size();i ++){
                    mSaveInsertViewMap.get(i).setVisibility(View.GONE);
                }


                int pos = (int) view.getTag();
                insertGone();
                // Same toggle as the picture tap: a second tap on the open row closes the insert
                // panel, and the operate state is left as it is.
                if (pos == mInsertPosition) {
                    mInsertPosition = -1;
                } else {
                    mInsertPosition = pos;
                    insertLl.setVisibility(View.VISIBLE);
                    mLastInsertLl = insertLl;
                }
            }
        });


        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Shared handler for the four action views; each carries its row position as a tag, which
        // is forwarded to the listener, and taps do nothing while no listener is set.
        switch (view.getId()) {
            case R.id.ll_into_last_page:
                if (mListener != null) {
                    mListener.onInsertLastPage((int) view.getTag());
                }
                break;
            case R.id.ll_into_next_page:
                if (mListener != null) {
                    mListener.onInsertNextPage((int) view.getTag());
                }
                break;
            case R.id.tv_picture_delete:
                if (mListener != null) {
                    mListener.onDeletePicture((int) view.getTag());
                }
                break;
            case R.id.tv_picture_replace:
                if (mListener != null) {
                    mListener.onReplacePicture((int) view.getTag());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Callbacks for row actions, each given the row position read from the tapped view's tag.
     */
    public interface DocumentPreviewAdapterListener {
        void onInsertLastPage(int pos);

        void onInsertNextPage(int pos);

        void onReplacePicture(int pos);

        void onDeletePicture(int pos);

        void onIntoCrop(int pos);

        void onScale(int pos);
    }

    public void setDocumentPreviewAdapterListener(DocumentPreviewAdapterListener l) {
        mListener = l;
    }

    public void setIsNeedCrop(boolean isNeed){
        isNeedCrop = isNeed;
    }

    /**
     * Must be true for picture taps to crop or toggle panels; when false, a tap only calls
     * onScale.
     */
    public void setIsNeedListener(boolean isNeed){
        mIsNeedListener = isNeed;
    }
    public void setLinkNum(int linkNum){
        this.mLinkNum = linkNum;
    }
}
