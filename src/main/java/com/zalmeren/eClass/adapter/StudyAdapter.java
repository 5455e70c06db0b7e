/*
 * Binds each Study to an item_study row: the circle name, the count of unpassed lectures, and four
 * credit lines. Six of the row's TextViews are made clickable through setClick. setClick tags each
 * view with the position and maps a fixed code from 0 to 5 onto one StudyListener callback. The
 * listener is set separately with setStudyListener and looked up only when a view is tapped, so
 * taps made before it is set do nothing.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Study;
import com.zalmeren.eClass.util.ViewHolder;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A user's study record per circle (Study items): the circle, the lectures not yet passed, and the
 * lecture, teaching, sign-in and other credits and hours. Each block reports the row's position to
 * the StudyListener, as does the certificate button.
 */
public class StudyAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    /**
     * Null until setStudyListener is called, and every click handler returns early while it is
     * null.
     */
    private StudyListener mStudyListener;

    public StudyAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_study, parent, false);
        }
        // Non-Study items are returned unbound, with no text or click handlers set.
        if (!(getItem(position) instanceof Study)) {
            return convertView;
        }
        Study study = (Study) getItem(position);
        TextView circleNameTv = ViewHolder.get(convertView, R.id.tv_study_circle_name);
        TextView noReadTv = ViewHolder.get(convertView, R.id.tv_study_lecture_unpass);
        TextView lectureTv = ViewHolder.get(convertView, R.id.tv_study_lecture_credit);
        TextView teachTv = ViewHolder.get(convertView, R.id.tv_study_teach_credit);
        TextView signTv = ViewHolder.get(convertView, R.id.tv_study_sign_credit);
        TextView otherTv = ViewHolder.get(convertView, R.id.tv_study_other_credit);
        TextView checkTv = ViewHolder.get(convertView, R.id.tv_study_check_cert);

        // One formatter is shared by all four credit lines. "0.##" keeps at most two decimals and
        // rounds half-even: 2.0 shows "2", and 0.125 shows "0.12".
        DecimalFormat df = new DecimalFormat("0.##");
        circleNameTv.setText(study.getCircleName());
        // For example, three unpassed lectures show as "未通过讲座：3个".
        noReadTv.setText("未通过讲座：" + study.getLectureUnpass() + "个");
        // creditData stays null until the server sends it; the credits then show as 0.
        Study.CreditDataBean credit = study.getCreditData();
        double lectureCredit = credit == null ? 0 : credit.getTotalLectureCredit();
        double lectureHours = credit == null ? 0 : credit.getTotalLectureHours();
        double teachCredit = credit == null ? 0 : credit.getTeachCredit();
        double signCredit = credit == null ? 0 : credit.getTotalSignCredit();
        double signHours = credit == null ? 0 : credit.getTotalSignHours();
        double otherCredit = credit == null ? 0 : credit.getOtherCredit();
        double otherHours = credit == null ? 0 : credit.getOtherHours();
        // The teaching line shows credit only, while the lecture, sign-in and other lines show
        // credit and hours. For example, credit 2.5 and hours 10 give "讲座学分：2.5  学时：10".
        lectureTv.setText("讲座学分：" + df.format(lectureCredit) + "  学时：" + df.format(lectureHours));
        teachTv.setText("授课学分：" + df.format(teachCredit));
        signTv.setText("签到学分：" + df.format(signCredit) + "  学时：" + df.format(signHours));
        otherTv.setText("其他学分：" + df.format(otherCredit) + "  学时：" + df.format(otherHours));

        // Each listener reads the position from the tag set on this bind.
        setClick(noReadTv, position, 0);
        setClick(lectureTv, position, 1);
        setClick(teachTv, position, 2);
        setClick(signTv, position, 3);
        setClick(otherTv, position, 4);
        // Code 5 falls to the default branch and calls onCheck, as would any code other than 0 to
        // 4.
        setClick(checkTv, position, 5);
        return convertView;
    }

    /**
     * Stores position as the view's tag and installs a listener that, on tap, dispatches by which.
     * The codes are 0 unpassed lectures, 1 lecture, 2 teaching, 3 sign-in and 4 other, and
     * anything else goes to onCheck. which is final so the anonymous class can capture it.
     */
    private void setClick(View view, int position, final int which) {
        view.setTag(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStudyListener == null) {
                    return;
                }
                // The tag holds the Integer boxed by setTag above, and the cast unboxes it.
                int position = (int) v.getTag();
                switch (which) {
                    case 0:
                        mStudyListener.onLectureNoReadClick(position);
                        break;
                    case 1:
                        mStudyListener.onLectureSiteClick(position);
                        break;
                    case 2:
                        mStudyListener.onTeachSiteClick(position);
                        break;
                    case 3:
                        mStudyListener.onSignSiteClick(position);
                        break;
                    case 4:
                        mStudyListener.onOtherSiteClick(position);
                        break;
                    default:
                        mStudyListener.onCheck(position);
                        break;
                }
            }
        });
    }

    /**
     * May be called before or after the list is shown, since the handlers look it up only when
     * tapped.
     */
    public void setStudyListener(StudyListener listener) {
        mStudyListener = listener;
    }

    /**
     * All callbacks receive adapter positions, which index the list the adapter shows.
     */
    public interface StudyListener {
        void onLectureSiteClick(int position);

        void onTeachSiteClick(int position);

        void onSignSiteClick(int position);

        void onOtherSiteClick(int position);

        void onCheck(int position);

        /**
         * Fired for the unpassed-lectures line, code 0.
         */
        void onLectureNoReadClick(int position);
    }
}
