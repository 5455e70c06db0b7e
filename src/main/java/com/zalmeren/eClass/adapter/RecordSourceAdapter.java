/*
 * Shows recorded sources as thumbnails in one of two row layouts, picked by the type given to the
 * constructor: 0 uses item_record_thum and any other value uses item_vertical_record_thum. Each
 * row shows a video frame or a scaled local image, a hidden marker, a play icon and rounded-up
 * duration for finished items, and a video badge. Every row except selectIndex also gets a dark
 * cover. The first and last rows show a spacer before or after the thumbnail, sized from the
 * screen width and, in the non-zero layout, from the height passed to setParam. setParam and
 * MoveToMiddle only store values, which getView reads on each later bind.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.RecordSource;
import com.zalmeren.eClass.dataType.ResourceType;
import com.zalmeren.eClass.util.BitmapUtil;
import com.zalmeren.eClass.util.DisplayUtil;
import com.zalmeren.eClass.util.TimeUtils;

import java.util.List;

public class RecordSourceAdapter<T> extends BaseAdapter {

    private List<T> mDataList;

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Position drawn without the dark cover; starts at 0, so the first row is uncovered until
     * MoveToMiddle changes it.
     */
    private int selectIndex = 0;

    /**
     * 0 selects item_record_thum; any other value selects item_vertical_record_thum. The
     * two-argument constructor leaves it at 0.
     */
    private int mType;

    /**
     * Height in pixels given to the start and end spacers in the non-zero layout. It stays 0 until
     * setParam is called.
     */
    private int mKongHeight;

    public RecordSourceAdapter(Context context, List<T> datas) {
        this.mContext = context;
        this.mDataList = datas;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public RecordSourceAdapter(Context context, List<T> datas, int type) {
        this.mContext = context;
        this.mDataList = datas;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mType = type;
    }

    public void setParam(int height) {
        this.mKongHeight = height;
    }

    /**
     * Only records the index; the cover moves when rows are next bound.
     */
    public void MoveToMiddle(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the element; getView reads mDataList directly instead
        // of using this.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (mType == 0) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.item_record_thum, null);
                holder.mImage = (ImageView) view.findViewById(R.id.iv_record_thum);
                holder.mPictureStartIv = (ImageView) view.findViewById(R.id.iv_record_thum_start);
                holder.mPictureEndIv = (ImageView) view.findViewById(R.id.iv_record_thum_end);
                holder.mHideIv = (ImageView) view.findViewById(R.id.iv_hide);
                holder.mCoverIv = (ImageView) view.findViewById(R.id.iv_cover_black);
                holder.mPlayIv = (ImageView) view.findViewById(R.id.iv_thum_play);
                holder.mTimeTv = (TextView) view.findViewById(R.id.tv_thum_time);
                holder.mMp4Iv = (ImageView) view.findViewById(R.id.iv_record_mp4);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            // Spacer width example: if dip2px(164) yields 492 on a 1080-pixel-wide display, each
            // spacer is at least (1080 - 492) / 2 = 294 pixels wide.
            int width = wm.getDefaultDisplay().getWidth();
            int start = DisplayUtil.dip2px(mContext, 164);
            int allParam = (width - start) / 2;
            holder.mPictureStartIv.setMinimumWidth(allParam);
            holder.mPictureEndIv.setMinimumWidth(allParam);
            // Only the first row gets a start spacer and only the last gets an end spacer. With a
            // single item, the position-0 branch wins, so just the start spacer shows.
            if (position == 0) {
                holder.mPictureStartIv.setVisibility(View.VISIBLE);
                holder.mPictureEndIv.setVisibility(View.GONE);
            } else if (position == mDataList.size() - 1) {
                holder.mPictureStartIv.setVisibility(View.GONE);
                holder.mPictureEndIv.setVisibility(View.VISIBLE);
            } else {
                holder.mPictureStartIv.setVisibility(View.GONE);
                holder.mPictureEndIv.setVisibility(View.GONE);
            }
            // Elements must be RecordSource, or this cast throws.
            RecordSource record = (RecordSource) mDataList.get(position);
            // type 2 is a video source
            if (record.getType() == ResourceType.VIDEO) {
                // For video sources, a frame is taken from the file at the source URL. The
                // retriever is released in finally, so it is freed even when setDataSource throws
                // IllegalArgumentException. Other exceptions still propagate after the release.
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    media.setDataSource(record.getSourceurl());
                    holder.mImage.setImageBitmap(media.getFrameAtTime());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        media.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Other sources are loaded through BitmapUtil.getLocalBitmap, with a 156 by 84 dp
                // box converted to pixels as the target size.
                int dipWidth = DisplayUtil.dip2px(mContext, 156);
                int dipHeight = DisplayUtil.dip2px(mContext, 84);
                holder.mImage.setImageBitmap(BitmapUtil.getLocalBitmap(
                        record.getSourceurl(), dipWidth, dipHeight, mContext));
            }
            // A hidden item shows only the hide marker, with play and time GONE. Otherwise play
            // and time appear only once the item is finished, and stay INVISIBLE before that.
            if (record.isHide()) {
                holder.mHideIv.setVisibility(View.VISIBLE);
                holder.mPlayIv.setVisibility(View.GONE);
                holder.mTimeTv.setVisibility(View.GONE);
            } else {
                holder.mHideIv.setVisibility(View.INVISIBLE);
                if (record.isFinish()) {
                    holder.mPlayIv.setVisibility(View.VISIBLE);
                    holder.mTimeTv.setVisibility(View.VISIBLE);
                    // Milliseconds are rounded up to whole seconds: 2500 gives 2 plus 1 for the
                    // 500 remainder, so 3; 3000 gives exactly 3.
                    int time = record.getTime() / 1000;
                    int num = record.getTime() % 1000;
                    if (num > 0) {
                        time++;
                    }
                    holder.mTimeTv.setText(TimeUtils.secToTime(time));
                } else {
                    holder.mPlayIv.setVisibility(View.INVISIBLE);
                    holder.mTimeTv.setVisibility(View.INVISIBLE);
                }
            }
            if (record.getType() == ResourceType.VIDEO) {
                holder.mMp4Iv.setVisibility(View.VISIBLE);
            } else {
                holder.mMp4Iv.setVisibility(View.INVISIBLE);
            }

            holder.mCoverIv.setTag(position);
            // The cover is tagged with its row position. It is hidden only on selectIndex, so
            // every other row is dimmed.
            if (position == selectIndex) {
                holder.mCoverIv.setVisibility(View.INVISIBLE);
            } else {
                holder.mCoverIv.setVisibility(View.VISIBLE);
            }
        } else {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Binds the same fields as the branch above. Only the layout and the spacer
                // heights differ.
                view = mInflater.inflate(R.layout.item_vertical_record_thum, null);
                holder.mImage = (ImageView) view.findViewById(R.id.iv_record_thum);
                holder.mPictureStartIv = (ImageView) view.findViewById(R.id.iv_record_thum_start);
                holder.mPictureEndIv = (ImageView) view.findViewById(R.id.iv_record_thum_end);
                holder.mHideIv = (ImageView) view.findViewById(R.id.iv_hide);
                holder.mCoverIv = (ImageView) view.findViewById(R.id.iv_cover_black);
                holder.mPlayIv = (ImageView) view.findViewById(R.id.iv_thum_play);
                holder.mTimeTv = (TextView) view.findViewById(R.id.tv_thum_time);
                holder.mMp4Iv = (ImageView) view.findViewById(R.id.iv_record_mp4);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int start = DisplayUtil.dip2px(mContext, 164);
            int allParam = (width - start) / 2;
            holder.mPictureStartIv.setMinimumWidth(allParam);
            holder.mPictureEndIv.setMinimumWidth(allParam);
            // Here the spacers also get MATCH_PARENT width and mKongHeight height. Because
            // LinearLayout.LayoutParams is used, the spacer's parent in this layout must be a
            // LinearLayout. A recycled view keeps these params, but its spacers are set GONE on
            // middle rows.
            if (position == 0) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, mKongHeight);
                holder.mPictureStartIv.setLayoutParams(param);

                holder.mPictureStartIv.setVisibility(View.VISIBLE);
                holder.mPictureEndIv.setVisibility(View.GONE);
            } else if (position == mDataList.size() - 1) {
                holder.mPictureStartIv.setVisibility(View.GONE);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, mKongHeight);
                holder.mPictureEndIv.setLayoutParams(param);
                holder.mPictureEndIv.setVisibility(View.VISIBLE);
            } else {
                holder.mPictureStartIv.setVisibility(View.GONE);
                holder.mPictureEndIv.setVisibility(View.GONE);
            }
            RecordSource record = (RecordSource) mDataList.get(position);
            if (record.getType() == ResourceType.VIDEO) {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    media.setDataSource(record.getSourceurl());
                    holder.mImage.setImageBitmap(media.getFrameAtTime());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        media.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                int dipWidth = DisplayUtil.dip2px(mContext, 156);
                int dipHeight = DisplayUtil.dip2px(mContext, 84);
                holder.mImage.setImageBitmap(BitmapUtil.getLocalBitmap(
                        record.getSourceurl(), dipWidth, dipHeight, mContext));
            }
            if (record.isHide()) {
                holder.mHideIv.setVisibility(View.VISIBLE);
                holder.mPlayIv.setVisibility(View.GONE);
                holder.mTimeTv.setVisibility(View.GONE);
            } else {
                holder.mHideIv.setVisibility(View.INVISIBLE);
                if (record.isFinish()) {
                    holder.mPlayIv.setVisibility(View.VISIBLE);
                    holder.mTimeTv.setVisibility(View.VISIBLE);
                    int time = record.getTime() / 1000;
                    int num = record.getTime() % 1000;
                    if (num > 0) {
                        time++;
                    }
                    holder.mTimeTv.setText(TimeUtils.secToTime(time));
                } else {
                    holder.mPlayIv.setVisibility(View.INVISIBLE);
                    holder.mTimeTv.setVisibility(View.INVISIBLE);
                }
            }
            if (record.getType() == ResourceType.VIDEO) {
                holder.mMp4Iv.setVisibility(View.VISIBLE);
            } else {
                holder.mMp4Iv.setVisibility(View.INVISIBLE);
            }

            holder.mCoverIv.setTag(position);
            if (position == selectIndex) {
                holder.mCoverIv.setVisibility(View.INVISIBLE);
            } else {
                holder.mCoverIv.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * Holds a row's child views; stored as the view's tag so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        private ImageView mImage;
        private ImageView mPictureStartIv;
        private ImageView mPictureEndIv;
        private ImageView mHideIv;
        private ImageView mCoverIv;
        private ImageView mPlayIv;
        private TextView mTimeTv;
        private ImageView mMp4Iv;
    }
}
