/*
 * Shows background-music entries as rows with the track name and keeps at most one row chosen,
 * with its check mark and cancel label visible. Tapping a different row moves the choice there and
 * reports its position to the listener. Tapping the chosen row again asks the listener to play.
 * Cancel clears the choice and reports -1. While setDownloadState(true) is in effect, both taps
 * are ignored. The chosen row's two indicator views are held in fields so they can be hidden at
 * once when the choice moves or is cleared.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.BgMusic;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

public class RecordBgMusicAdapter<T> extends BaseAdapter {

	private List<T> mDataList;
	private Context mContext;
	/**
	 * -1 means no row is chosen; any other value is the list position whose indicators are shown.
	 */
	private int mChoosePosition = -1;
	/**
	 * Indicator views of the chosen row, hidden directly on reselection or cancel; getView
	 * reassigns them whenever it binds the chosen position, because recycled rows change which
	 * view shows that position.
	 */
	private View mCancleView;
	private View mChooseView;
	private RecordBgMusicAdapterListener mListener;
	private boolean isDownloading;

	public RecordBgMusicAdapter(Context context, List<T> datas) {
		this.mContext = context;
		this.mDataList = datas;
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
		// The element is cast to BgMusic, so the list must hold BgMusic even though T is generic.
		BgMusic bgMusic = (BgMusic) getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bg_music, parent, false);
		}
		RelativeLayout musicLayout = ViewHolder.get(convertView, R.id.rl_bg_music);
		final ImageView chooseIv = ViewHolder.get(convertView, R.id.iv_choose);
		final TextView cancleTv = ViewHolder.get(convertView, R.id.tv_cancle_music);
		TextView musicNameTv = ViewHolder.get(convertView, R.id.tv_music_name);
		musicNameTv.setText(bgMusic.getName());

		musicLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if(isDownloading){
                    return;
                }
				// A second tap on the row that is already chosen triggers playback instead of
				// reselecting it.
				if (mChoosePosition != -1 && mChoosePosition == position) {
					if (mListener != null) {
						mListener.onPlayMusic();
					}
				} else {
					// Hides the old row's marks at once, then refreshes so every row rebinds from
					// the new mChoosePosition.
					if (mChoosePosition != -1 && mChooseView != null && mCancleView != null) {
						mChooseView.setVisibility(View.INVISIBLE);
						mCancleView.setVisibility(View.INVISIBLE);
						notifyDataSetChanged();
					}
					mChoosePosition = position;
					mChooseView = chooseIv;
					mCancleView = cancleTv;
					mChooseView.setVisibility(View.VISIBLE);
					mCancleView.setVisibility(View.VISIBLE);
					if (mListener != null) {
						mListener.onChoosePosition(position);
					}
				}
			}
		});

		cancleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(isDownloading){
                    return;
                }
				// Reset before the callback so the listener receives -1, meaning nothing is
				// chosen.
				mChoosePosition = -1;
				mChooseView.setVisibility(View.INVISIBLE);
				mCancleView.setVisibility(View.INVISIBLE);
				notifyDataSetChanged();
				mChooseView = null;
				mCancleView = null;
				if (mListener != null) {
					mListener.onChoosePosition(mChoosePosition);
				}
			}
		});

		// Every bind sets visibility from mChoosePosition, so a recycled view never keeps another
		// row's marks.
		if (mChoosePosition != -1 && mChoosePosition == position) {
			chooseIv.setVisibility(View.VISIBLE);
			cancleTv.setVisibility(View.VISIBLE);
			mChooseView = chooseIv;
			mCancleView = cancleTv;
		} else {
			chooseIv.setVisibility(View.INVISIBLE);
			cancleTv.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Only stores the position; rows show it on their next bind.
	 */
	public void setChooseMusicPosition(int position) {
		this.mChoosePosition = position;
	}

    public void setDownloadState(boolean downloadState){
        isDownloading = downloadState;
    }

	public interface RecordBgMusicAdapterListener {

		void onChoosePosition(int position);

		void onPlayMusic();
	}

	public void setRecordBgMusicAdapterListener(RecordBgMusicAdapterListener listener) {
		this.mListener = listener;
	}
}
