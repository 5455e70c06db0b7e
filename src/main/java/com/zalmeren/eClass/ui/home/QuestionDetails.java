/*
 * Custom view that inflates a question card with a title, description, asker's name, avatar and
 * time, and a row of image thumbnails. Callers fill the card through its setters. setQuestionImgLL
 * rebuilds the thumbnail row and makes each thumbnail show a larger image in a caller-owned
 * ImageView, which bindImgFullControl supplies. A tap on the card itself goes to the
 * QuestionClickListener, if one is set.
 */
package com.zalmeren.eClass.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.helper.AvatarHelper;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class QuestionDetails extends FrameLayout {

    /**
     * Kept for the dp-to-px conversion and for creating thumbnail views.
     */
    private Context mContext;

    private ImageView mQuestionInitiatorAvatarIV;
    /**
     * Set only by bindImgFullControl. Thumbnail taps draw into it and make it visible, so it must
     * be bound before any thumbnail can be tapped.
     */
    private ImageView mFullScreenGridViewIM;
    private TextView mQuestionTV;
    private TextView mQuestionInitiatorNameTV;
    private TextView mQuestionPoseTimeTV;
    private TextView mQuestionInfoTV;
    private LinearLayout mQuestionImgLL;
    private LinearLayout mWholeLl;
    private TextView mImageNote;

    private QuestionClickListener mQuestionClickListener;

    public QuestionDetails(Context context) {
        super(context);
        init(context);
    }

    // Display options for the full-screen image
    static DisplayImageOptions cacheImage() {
        // Returns a new options object on each call: a loading placeholder, memory and disk
        // caching, and EXIF orientation applied.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.picture_loading_big)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    public QuestionDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuestionDetails(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors call this method. It inflates the layout into this view, and the
     * child lookups below depend on that inflate having run first.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_question, this);
        mWholeLl = (LinearLayout) findViewById(R.id.ll_whole_question);
        mWholeLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps on the card do nothing.
                if (mQuestionClickListener != null) {
                    mQuestionClickListener.onQuestionClickListener();
                }
            }
        });

        mQuestionInitiatorAvatarIV = (ImageView) findViewById(R.id.iv_question_initiator_avatar);
        mQuestionTV = (TextView) findViewById(R.id.tv_question);
        mQuestionInitiatorNameTV = (TextView) findViewById(R.id.tv_question_initiator_name);
        mQuestionPoseTimeTV = (TextView) findViewById(R.id.tv_question_pose_time);
        mQuestionInfoTV = (TextView) findViewById(R.id.tv_full_screen_question_info);
        mQuestionImgLL = (LinearLayout) findViewById(R.id.ll_full_screen_question_img);
        mImageNote = (TextView) findViewById(R.id.img_note);

    }

    /*
     * 根据屏幕density，来实现从dp到px的转换
     * */
    public int dip2px(float dipValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 70dp at density 2.75 gives
        // 192.5 + 0.5 = 193px, where truncation alone would give 192.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Maps an original thumbnail URL to its larger display URL. It is replaced with an empty map
     * on each setQuestionImgLL call, so it only holds URLs from the current set.
     */
    private Map<String, String> showUrls;

    public void setQuestionImgLL(List<String> urls) {

        // Clears the previous thumbnails so that repeated calls do not stack rows.
        mQuestionImgLL.removeAllViews();
        showUrls = new HashMap<>();

        // One LayoutParams object is shared by every thumbnail: a 70dp square with a 10dp gap on
        // the right.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2px(70), dip2px(70));
        params.setMargins(0, 0, dip2px(10), 0);

        // An empty list adds no thumbnails.
        for (int i = 0; i != urls.size(); i++) {
            final String url = urls.get(i);
            ImageView questionImg = new ImageView(mContext);
            questionImg.setLayoutParams(params);
            questionImg.setImageResource(R.drawable.picture_loading);
            questionImg.setScaleType(ImageView.ScaleType.FIT_XY);
            // URLs on this storage host are resized through getImageUrl with the question state;
            // all other URLs go through getQuestionImageUrl. The loading drawable shows until the
            // image arrives.
            if (url.contains("oss-cn-hangzhou.aliyuncs.com")) {
                String showUrl = StringUtils.getImageUrl(StringUtils.ICON_STATE_QUESTION, url, true);
                ImageLoader.getInstance().displayImage(showUrl, questionImg);
            } else {
                String showUrl = StringUtils.getQuestionImageUrl(url, true);
                ImageLoader.getInstance().displayImage(showUrl, questionImg);
            }
            questionImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // For storage-host URLs, the large URL is built once per URL and stored in
                        // showUrls. A lookup scans the entries for a matching key and builds and
                        // stores the URL if none matches. Other URLs load unchanged.
                        if (url.contains("oss-cn-hangzhou.aliyuncs.com")) {
                            String bigShowUrl = "";
                            if (showUrls.size() == 0) {
                                bigShowUrl = StringUtils.getImageUrl(StringUtils.ICON_STATE_QUESTION_DEFAULT, url, true);
                                showUrls.put(url, bigShowUrl);
                            } else {
                                for (Map.Entry<String, String> entry : showUrls.entrySet()) {
                                    if (entry.getKey().equals(url)) {
                                        bigShowUrl = entry.getValue();
                                    }
                                }
                                if (TextUtils.isEmpty(bigShowUrl)) {
                                    bigShowUrl = StringUtils.getImageUrl(StringUtils.ICON_STATE_QUESTION_DEFAULT, url, true);
                                    showUrls.put(url, bigShowUrl);
                                }
                            }
                            ImageLoader.getInstance().displayImage(bigShowUrl, mFullScreenGridViewIM, cacheImage());

                        } else {

                            ImageLoader.getInstance().displayImage(url, mFullScreenGridViewIM, cacheImage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mFullScreenGridViewIM.setVisibility(VISIBLE);
                }
            });

            mQuestionImgLL.addView(questionImg);
        }
        // The note is shown only when the list is non-empty and its first URL is not blank. For ["
        // "] the note is hidden, although one thumbnail is still added.
        if (urls.size() > 0) {
            if (urls.get(0).trim().equals("")) {
                mImageNote.setVisibility(GONE);
            } else {
                mImageNote.setVisibility(VISIBLE);
            }
        } else {
            mImageNote.setVisibility(GONE);
        }
    }

    public void setQuestionTitle(String title) {
        mQuestionTV.setText(title);
    }

    public void setQuestionInfo(String info) {

        mQuestionInfoTV.setText(info);
    }

    public void setQuestionInitiatorName(String name) {
        mQuestionInitiatorNameTV.setText(name);
    }

    public void setQuestionInitiatorAvatar(String url) {
        AvatarHelper.getInstance().displayAvatar(url, mQuestionInitiatorAvatarIV, true);
    }

    public void setQuestionPoseTime(long time) {
        mQuestionPoseTimeTV.setText(TimeUtils.f_long_2_str(time));
    }


    /*
     * 设置文字的大小
     * */
    public void setTextSize(float size) {

        // TextView.setTextSize(float) takes scaled pixels. The same size goes to all five text
        // views but not to the thumbnails.
        mQuestionTV.setTextSize(size);
        mQuestionInitiatorNameTV.setTextSize(size);
        mQuestionPoseTimeTV.setTextSize(size);
        mQuestionInfoTV.setTextSize(size);
        mImageNote.setTextSize(size);
    }

    public void bindImgFullControl(ImageView imgFull) {
        this.mFullScreenGridViewIM = imgFull;
    }

    public void setQuestionClickListener(QuestionClickListener questionClickListener) {
        this.mQuestionClickListener = questionClickListener;
    }

    /**
     * Callback for a tap anywhere on the question card.
     */
    public interface QuestionClickListener {
        void onQuestionClickListener();
    }
}
