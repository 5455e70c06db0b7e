/*
 * Carries lecture progress and live-status changes through one broadcast action and applies them
 * to a lecture list. Both broadcastUpdateUi overloads send the same action with different extras.
 * refreshItem reads every extra with a default and finds the lecture by position or id. It then
 * updates the shared list entry, can persist it through CircleLecturesDao, and redraws the row
 * through refreshView.
 */
package com.zalmeren.eClass.broadcast;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.db.dao.CircleLecturesDao;
import com.zalmeren.eClass.util.Constants;

import java.text.DecimalFormat;
import java.util.List;

public class LectureBroadcast {
    public static String UPDATE_UI_LECTURE = "com.zalmeren.eClass.update_ui_lecture";
    /**
     * Values of the liveChangeType extra; refreshItem treats any other value, such as LIVING_END,
     * as the end of a live lecture.
     */
    public static final int FORENOTICE_TO_LIVING = 0;
    public static final int LIVING_TEACHER_STATUS = 1;
    public static final int LIVING_END = 2;

    public LectureBroadcast() {
    }


    /**
     * Progress update. A negative position makes the receiver look the lecture up by lectureId. No
     * liveChangeType is sent, so a receiver that meets a lecture whose state is not 1 reads 0,
     * FORENOTICE_TO_LIVING.
     */
    public static void broadcastUpdateUi(Context context,int position,String lectureId,int learningTime) {
        Intent intent = new Intent(UPDATE_UI_LECTURE);
        intent.putExtra("position",position);
        intent.putExtra("lectureId",lectureId);
        intent.putExtra("learningTime",learningTime);
        context.sendBroadcast(intent);
    }

    /**
     * Live-status update; no learningTime is sent, so for a state-1 lecture the scaled time is 0
     * and updates it only if its stored time is below 0.
     */
    public static void broadcastUpdateUi(Context context,int position,String lectureId,int liveChangeType,boolean isTeacherExist) {
        Intent intent = new Intent(UPDATE_UI_LECTURE);
        intent.putExtra("position",position);
        intent.putExtra("lectureId",lectureId);
        intent.putExtra("liveChangeType",liveChangeType);
        intent.putExtra("isTeacherExist",isTeacherExist);
        context.sendBroadcast(intent);
    }

    /**
     * Delegates with dealTeacherForItem false, so no two-row offset is added.
     */
    public static boolean refreshItem(Intent intent, ListView listView, List<NewChairs.LectureListEntity> lectureList,
                                      int pageSize, BaseAdapter adapter,boolean isExistHeaderView, boolean isMyLecture, int isSave){
        return refreshItem(intent,listView,lectureList,pageSize,adapter,isExistHeaderView,isMyLecture,false,isSave);
    }

    /**
     * Position is a ListView position that already counts header rows. A visible row is the child
     * at position minus first visible, e.g. 7 with 5 first visible is child 2. Otherwise the
     * adapter builds a fresh view, not attached to the list.
     */
    private static void refreshView(int position, ListView listView, NewChairs.LectureListEntity lecture){
        int firstVisiblePos = listView.getFirstVisiblePosition();
        int lastVisiblePos = listView.getFirstVisiblePosition() + listView.getChildCount() - 1;

        final View view;
        if(position>=firstVisiblePos && position<=lastVisiblePos){
            view = listView.getChildAt(position-firstVisiblePos);
        }else {
            view = listView.getAdapter().getView(position,null,listView);
        }
        if(lecture.getState()==1){
            view.findViewById(R.id.fl_tag_name).setVisibility(View.GONE);
            TextView tv_must_see = view.findViewById(R.id.tv_must_see);
            tv_must_see.setVisibility(View.VISIBLE);
            // Both times must be positive, keeping the time divisions below off zero; otherwise
            // the label reads not watched.
            if(lecture.getLearningTime()>0 && lecture.getTotalTime()>0){
                // Uses long arithmetic and truncates to a whole percent before comparing with the
                // rule in percent: 45000 of 60000 gives 75, passing a 0.7 rule. A rule of 0 or
                // less skips this branch.
                if(lecture.getDurationRule()>0.0 && (lecture.getLearningTime()*100L/lecture.getTotalTime()
                        >=lecture.getDurationRule()*100)){
                    tv_must_see.setText(MyApplication.getInstance().getString(R.string.learning_pass));
                    // With a check rule, the score percentage picks full pass or homework failed,
                    // e.g. score 6 of 10 is 60, failing a 0.8 rule.
                    if(lecture.getCheckRule()>0){
                        double score = lecture.getScore()*100.0/lecture.getTotalscore();
                        if(score>=lecture.getCheckRule()*100){
                            tv_must_see.setText(MyApplication.getInstance().getString(R.string.learning_pass));
                        }else {
                            tv_must_see.setText(MyApplication.getInstance().getString(R.string.learning_pass_homework_no_pass));
                        }
                    }else {
                        tv_must_see.setText(MyApplication.getInstance().getString(R.string.learning_pass));
                    }
                }else{
                    // A finished lecture reads watched to the end, otherwise the truncated
                    // percentage, e.g. 30000 of 60000 shows 50%.
                    if(lecture.getLearningTime()>=lecture.getTotalTime()){
                        tv_must_see.setText(MyApplication.getInstance().getString(R.string.history_watch_end));
                    }else {
                        tv_must_see.setText(MyApplication.getInstance().getString(R.string.watch_to)+
                                new DecimalFormat("0").format(lecture.getLearningTime()*100L/lecture.getTotalTime())+"%");
                    }
                }
            }else {
                tv_must_see.setText(MyApplication.getInstance().getString(R.string.not_watch));
            }
        }else {
            // Live item: the icon shows the normal live image when the teacher is present or the
            // style is LIVE_STYLE_MAJOR, else the teacher-absent image.
            ImageView iv_item_live = view.findViewById(R.id.iv_item_live);
            LinearLayout ll_item_home = view.findViewById(R.id.ll_item_home);
            ll_item_home.setVisibility(View.GONE);
            if(lecture.isTeacherExist() || lecture.getLiveStyle()==Constants.LIVE_STYLE_MAJOR){
                iv_item_live.setImageResource(R.drawable.living_bj);
            }else {
                iv_item_live.setImageResource(R.drawable.living_teacher_not_in);
            }
            iv_item_live.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when an ended live lecture was removed while the list size was a multiple
     * of pageSize, in which case the adapter is not notified here; every other path returns false.
     */
    public static boolean refreshItem(Intent intent, ListView listView,
                                      List<NewChairs.LectureListEntity> lectureList,int pageSize,
                                      BaseAdapter adapter, boolean isExistHeaderView, boolean isMyLecture, boolean dealTeacherForItem, int isSave) {
        // Missing extras default to position 0, learningTime 0, liveChangeType 0 and
        // isTeacherExist false.
        int position = intent.getIntExtra("position",0);
        String lectureId = intent.getStringExtra("lectureId");
        // Scaled by 1000 before comparing with the stored time, e.g. 90 becomes 90000.
        int learningTime = intent.getIntExtra("learningTime",0)*1000;
        int liveChangeType = intent.getIntExtra("liveChangeType",0);
        boolean isTeacherExist = intent.getBooleanExtra("isTeacherExist",false); //直播状态下另一端老师在直播间状态
        // If no id matches, position stays negative and the bounds check below skips all work.
        if(position<0){
            for (int i = 0; i < lectureList.size(); i++) {
                if(String.valueOf(lectureList.get(i).getId()).equals(lectureId)){
                    position = i;
                    break;
                }
            }
        }
        // Adds one for a header row and two more for teacher rows: data position 3 with both
        // becomes 6.
        int listPosition = 0;
        if(position>=0 && position<lectureList.size()){
            if(isExistHeaderView) {
                listPosition = position + 1;
            }else {
                listPosition = position;
            }
            if(dealTeacherForItem){
                listPosition = listPosition +2;
            }
            NewChairs.LectureListEntity lectureListEntity;
            lectureListEntity = lectureList.get(position);
            // A null id, or one that differs from the entry at position, changes nothing, so a
            // stale position cannot update another lecture.
            if(lectureId!=null){
                if(String.valueOf(lectureListEntity.getId()).equals(lectureId)){
                    if(lectureListEntity.getState()==1){
                        if(isMyLecture){
                            return false;
                        }
                        // Progress only moves forward; an equal or smaller time leaves entry and
                        // row untouched.
                        if(lectureListEntity.getLearningTime()<learningTime){
                            lectureListEntity.setLearningTime(learningTime);
                            // Only isSave 1 mirrors the change into the CircleLecturesDao store.
                            if(isSave==1){
                                CircleLecturesDao.getInstance().save(lectureListEntity);
                            }
                            lectureList.set(position,lectureListEntity);
                            refreshView(listPosition,listView,lectureListEntity);
                        }
                    }else {
                        if(position>=0){
                            // 除开播和老师状态变化外的类型都按直播结束处理
                            if(liveChangeType!=FORENOTICE_TO_LIVING && liveChangeType!=LIVING_TEACHER_STATUS){
                                // Size is checked before removal: with pageSize 10, 20 items
                                // return true, while 19 notify the adapter here and fall through
                                // to false.
                                if(lectureList.size()%pageSize==0){
                                    if(isSave==1){
                                        CircleLecturesDao.getInstance().deleteLecture(lectureListEntity);
                                    }
                                    lectureList.remove(position);
                                    return true;
                                }else {
                                    if(isSave==1){
                                        CircleLecturesDao.getInstance().deleteLecture(lectureListEntity);
                                    }
                                    lectureList.remove(position);
                                    adapter.notifyDataSetChanged();
                                }
                            }else if(liveChangeType==FORENOTICE_TO_LIVING){
                                // Going live sets state 2 and takes the teacher flag from the
                                // intent.
                                lectureListEntity.setState(2);
                                lectureListEntity.setTeacherExist(isTeacherExist);

                                if(isSave==1){
                                    CircleLecturesDao.getInstance().save(lectureListEntity);
                                }

                                lectureList.set(position,lectureListEntity);
                                refreshView(listPosition,listView,lectureListEntity);
                            }else if(liveChangeType==LIVING_TEACHER_STATUS){

                                // Only an actual change of teacher presence is saved and redrawn.
                                if(lectureListEntity.isTeacherExist()!=isTeacherExist){
                                    lectureListEntity.setTeacherExist(isTeacherExist);
                                    if(isSave==1){
                                        CircleLecturesDao.getInstance().save(lectureListEntity);
                                    }
                                    lectureList.set(position,lectureListEntity);
                                    refreshView(listPosition,listView,lectureListEntity);
                                }
                            }
                        }
                    }
                }

            }
        }
        return false;
    }
}
