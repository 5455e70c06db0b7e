/*
 * Renders a mixed list in which each element's class picks the row it gets: "icon&name" strings,
 * LearningCircle, CircleState, RecordInfoResult.CircleListBean and ShareSourceReview.
 * getItemViewType and getView test the classes in the same order, so a recycled row is only handed
 * back to the branch that built it. CircleState and ShareSourceReview rows are swipeable
 * SlideLayouts with cancel and delete buttons. Each button carries its row position as a tag and
 * uses this adapter as its click listener. onClick reads the tag back and forwards it to the
 * OnPublishOperateListener given to setOnOperateListener. Cover images are loaded by ImageLoader
 * from a URL built through StringUtils.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.CircleState;
import com.zalmeren.eClass.bean.LearningCircle;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.bean.ShareSourceReview;
import com.zalmeren.eClass.ui.createlive.ReviewStatusActivity;
import com.zalmeren.eClass.ui.createlive.view.SlideLayout;
import com.zalmeren.eClass.ui.share.ShareSourceReviewActivity;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PublishCircleAdapter<T> extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private ArrayList<T> mDataList;
    /**
     * Receives cancel and delete taps from review rows; while null, those taps are dropped.
     */
    private OnPublishOperateListener mOperateListener;

    public PublishCircleAdapter(Context context, ArrayList<T> tList) {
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
    public int getViewTypeCount() {
        // Five known element classes map to types 0 to 4, and anything else falls to type 5.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // The order of these tests must stay in step with getView. Types 2 and 4 share the
        // item_review_status layout inside a SlideLayout, and type 1 inflates the same layout
        // plainly. Keeping the types apart means the SlideLayout cast in getView never receives a
        // plain inflated row. It also means text that only the ShareSourceReview branch sets, such
        // as the cancel label, never reaches a CircleState row.
        Object item = getItem(position);
        if (item instanceof String) {
            return 0;
        } else if (item instanceof LearningCircle) {
            return 1;
        } else if (item instanceof CircleState) {
            return 2;
        } else if (item instanceof RecordInfoResult.CircleListBean) {
            return 3;
        } else if (item instanceof ShareSourceReview) {
            return 4;
        }
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (getItem(position) instanceof String) {
            // item format: "icon&name"
            String[] strs = ((String) getItem(position)).split("&");
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_publish_circle, parent, false);
            }
            ImageView circleCover = (ImageView) ViewHolder.get(view, R.id.iv_circle_img);
            TextView tvCircleName = (TextView) ViewHolder.get(view, R.id.tv_circle_title);
            // split takes "&" literally. For example, "bio.png&Biology" gives ["bio.png",
            // "Biology"]. A string with no "&" yields one element, and strs[1] then throws
            // ArrayIndexOutOfBoundsException. Any parts after a second "&" are ignored.
            String icon = strs[0];
            // The raw icon goes through getImageUrl with ICON_STATE_CIRCLE and true, then through
            // getFullUrl; every branch except the plain string one repeats this same chain.
            String url = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, icon, true));
            ImageLoader.getInstance().displayImage(url, circleCover);
            tvCircleName.setText(strs[1]);
        } else if (getItem(position) instanceof LearningCircle) {
            LearningCircle circle = (LearningCircle) getItem(position);
            String icon = circle.getIcon();
            String circleName = circle.getName();
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_review_status, parent, false);
            }
            ImageView circleCover = (ImageView) ViewHolder.get(view, R.id.iv_review_circle_img);
            TextView tvCircleName = (TextView) ViewHolder.get(view, R.id.tv_review_circle_title);
            View lineV = ViewHolder.get(view, R.id.v_line_review);
            // Only the last row hides its divider; with three items, position 2 hides it. The else
            // branch is needed because a recycled view may have been the last row earlier.
            if (position == mDataList.size() - 1) {
                lineV.setVisibility(View.GONE);
            } else {
                lineV.setVisibility(View.VISIBLE);
            }
            String url = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, icon, true));
            ImageLoader.getInstance().displayImage(url, circleCover);
            tvCircleName.setText(circleName);
        } else if (getItem(position) instanceof CircleState) {
            CircleState state = (CircleState) getItem(position);
            String icon = state.getIcon();
            String circleName = state.getName();
            if (view == null) {
                // Review rows are built as a SlideLayout wrapping the layout resource, not
                // inflated against parent.
                view = new SlideLayout(mContext, R.layout.item_review_status);
            }
            ((SlideLayout) view).resetScrollView();
            CircleImageView circleCover = (CircleImageView) ViewHolder.get(view, R.id.iv_review_circle_img);
            TextView tvCircleName = (TextView) ViewHolder.get(view, R.id.tv_review_circle_title);
            View lineV = ViewHolder.get(view, R.id.v_line_review);
            RelativeLayout rlReason = ViewHolder.get(view, R.id.rl_unreview_reason);
            TextView tvReason = ViewHolder.get(view, R.id.tv_unreview_reason);
            TextView tvPublishFlag = ViewHolder.get(view, R.id.tv_publish_flag);
            TextView tvPublsihResult = ViewHolder.get(view, R.id.tv_publish_result);
            TextView tvCancle = ViewHolder.get(view, R.id.tv_cancle_publish);
            TextView tvDelete = ViewHolder.get(view, R.id.tv_delete_publish);
            if (position == mDataList.size() - 1) {
                lineV.setVisibility(View.GONE);
            } else {
                lineV.setVisibility(View.VISIBLE);
            }
            // A rejection with a non-empty remark shows the reason and the delete button. A DELETE
            // state shows only delete. Every other case shows only cancel, including a rejection
            // whose remark is empty.
            if (state.getStates() == ReviewStatusActivity.NO_PASS_CHECK && !TextUtils.isEmpty(state.getRemark())) {
                rlReason.setVisibility(View.VISIBLE);
                tvReason.setText("拒绝理由:" + state.getRemark());
                tvCancle.setVisibility(View.GONE);
                tvDelete.setVisibility(View.VISIBLE);
            } else if (state.getStates() == ReviewStatusActivity.DELETE) {
                rlReason.setVisibility(View.GONE);
                tvCancle.setVisibility(View.GONE);
                tvDelete.setVisibility(View.VISIBLE);
            } else {
                rlReason.setVisibility(View.GONE);
                tvCancle.setVisibility(View.VISIBLE);
                tvDelete.setVisibility(View.GONE);
            }
            String url = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, icon, true));
            ImageLoader.getInstance().displayImage(url, circleCover);
            tvCircleName.setText(circleName);
            // There is no else branch, so a state outside these four constants keeps whatever
            // result text the recycled row already showed.
            if (state.getStates() == ReviewStatusActivity.PASS_CHECK) {
                tvPublsihResult.setText("已通过");
            } else if (state.getStates() == ReviewStatusActivity.CHECKING) {
                tvPublsihResult.setText("审核中");
            } else if (state.getStates() == ReviewStatusActivity.NO_PASS_CHECK) {
                tvPublsihResult.setText("未通过");
            } else if (state.getStates() == ReviewStatusActivity.DELETE) {
                tvPublsihResult.setText("已撤回");
            }

            // The two flags give four exhaustive cases: public (公开), whole platform (全平台),
            // semi-public (半公开) and private (私有).
            if (state.ispublic() && state.isSearchenable()) {
                tvPublishFlag.setText("公开");
            } else if (state.ispublic() && !state.isSearchenable()) {
                tvPublishFlag.setText("全平台");
            } else if (!state.ispublic() && state.isSearchenable()) {
                tvPublishFlag.setText("半公开");
            } else if (!state.ispublic() && !state.isSearchenable()) {
                tvPublishFlag.setText("私有");
            }

            // Tags and listeners are reset on every bind, so a recycled button reports its current
            // position and not the one it was first built for.
            tvCancle.setTag(position);
            tvDelete.setTag(position);
            tvCancle.setOnClickListener(this);
            tvDelete.setOnClickListener(this);
        } else if (getItem(position) instanceof RecordInfoResult.CircleListBean) {
            RecordInfoResult.CircleListBean bean = (RecordInfoResult.CircleListBean) getItem(position);
            String icon = bean.getIcon();
            String circleName = bean.getName();
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_publish_circle, parent, false);
            }
            ImageView civCover = (ImageView) ViewHolder.get(view, R.id.iv_circle_img);
            TextView tvCircleName = (TextView) ViewHolder.get(view, R.id.tv_circle_title);
            String url = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, icon, true));
            ImageLoader.getInstance().displayImage(url, civCover);
            tvCircleName.setText(circleName);
        } else if (getItem(position) instanceof ShareSourceReview) {
            ShareSourceReview state = (ShareSourceReview) getItem(position);
            if (view == null) {
                view = new SlideLayout(mContext, R.layout.item_review_status);
            }
            ((SlideLayout) view).resetScrollView();
            CircleImageView circleCover = (CircleImageView) ViewHolder.get(view, R.id.iv_review_circle_img);
            TextView tvCircleName = (TextView) ViewHolder.get(view, R.id.tv_review_circle_title);
            View lineV = ViewHolder.get(view, R.id.v_line_review);
            RelativeLayout rlReason = ViewHolder.get(view, R.id.rl_unreview_reason);
            TextView tvReason = ViewHolder.get(view, R.id.tv_unreview_reason);
            TextView tvPublishFlag = ViewHolder.get(view, R.id.tv_publish_flag);
            TextView tvPublsihResult = ViewHolder.get(view, R.id.tv_publish_result);
            TextView tvCancle = ViewHolder.get(view, R.id.tv_cancle_publish);
            TextView tvDelete = ViewHolder.get(view, R.id.tv_delete_publish);
            String icon = state.getIcon();
            String circleName = state.getLearningName();
            String url = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, icon, true));
            ImageLoader.getInstance().displayImage(url, circleCover);
            tvCircleName.setText(circleName);
            if (position == mDataList.size() - 1) {
                lineV.setVisibility(View.GONE);
            } else {
                lineV.setVisibility(View.VISIBLE);
            }
            // An empty or missing type name hides the column label instead of showing "栏目：" with
            // nothing after it.
            if (!TextUtils.isEmpty(state.getTypeName())) {
                tvPublishFlag.setVisibility(View.VISIBLE);
                tvPublishFlag.setText("栏目：" + state.getTypeName());
            } else {
                tvPublishFlag.setVisibility(View.GONE);
            }
            // The reason box is hidden first, and the NOT_PASS_2 case below shows it again only
            // when a remark exists.
            rlReason.setVisibility(View.GONE);
            // Reviewing and passed shares offer cancel. Rejected shares and any other check state,
            // which is shown as withdrawn, offer delete.
            if (state.getCheckState() == ShareSourceReviewActivity.REVIEWING_0) {
                tvPublsihResult.setText("审核中");
                tvCancle.setVisibility(View.VISIBLE);
                tvDelete.setVisibility(View.GONE);
            } else if (state.getCheckState() == ShareSourceReviewActivity.PASS_1) {
                tvPublsihResult.setText("已通过");
                tvCancle.setVisibility(View.VISIBLE);
                tvDelete.setVisibility(View.GONE);
            } else if (state.getCheckState() == ShareSourceReviewActivity.NOT_PASS_2) {
                tvPublsihResult.setText("未通过");
                if (!TextUtils.isEmpty(state.getRemark())) {
                    rlReason.setVisibility(View.VISIBLE);
                    tvReason.setText("拒绝理由:" + state.getRemark());
                }
                tvCancle.setVisibility(View.GONE);
                tvDelete.setVisibility(View.VISIBLE);
            } else {
                tvPublsihResult.setText("已撤回");
                tvCancle.setVisibility(View.GONE);
                tvDelete.setVisibility(View.VISIBLE);
            }

            tvCancle.setTag(position);
            tvCancle.setOnClickListener(this);
            // Only this branch relabels the cancel button as "撤回分享"; CircleState rows keep the
            // layout's own text, which the separate view types keep apart.
            tvCancle.setText("撤回分享");

            tvDelete.setTag(position);
            tvDelete.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the two review buttons are routed here, and their row positions come from the tags
        // set in getView.
        switch (v.getId()) {
            case R.id.tv_cancle_publish:
                if (mOperateListener != null) {
                    mOperateListener.onCancleClick((Integer) v.getTag());
                }
                break;
            case R.id.tv_delete_publish:
                if (mOperateListener != null) {
                    mOperateListener.onDeleteClick((Integer) v.getTag());
                }
                break;

            default:
                break;
        }
    }

    public void setOnOperateListener(OnPublishOperateListener l) {
        this.mOperateListener = l;
    }

    /**
     * Positions passed to the listener index into the data list as it stood at the last bind of
     * that row.
     */
    public interface OnPublishOperateListener {
        void onCancleClick(int position);

        void onDeleteClick(int position);
    }

}
