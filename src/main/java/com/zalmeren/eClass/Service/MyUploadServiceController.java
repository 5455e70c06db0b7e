/*
 * Binds to MyUploadService and, once connected, fixes up the recorded begin-audio files of lives
 * and then queues their uploads. On connection it first renames each record still carrying the
 * begin-audio file name to a name built from live id, times, duration and file count, and adjusts
 * the stored times; it also appends a paused command to the lecture's commands. Then, only when
 * bound as main, it queues every record flagged for upload. addUploadTask collects the renamed
 * file paths for one live, flags the records, and passes them to the service together with the
 * user id and live duration set beforehand. mUploadService stays null until the connection
 * arrives.
 */
package com.zalmeren.eClass.Service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Command;
import com.zalmeren.eClass.bean.LiveRecord;
import com.zalmeren.eClass.dataType.ScriptCommandType;
import com.zalmeren.eClass.db.dao.CommandDao;
import com.zalmeren.eClass.db.dao.LiveRecordDao;
import com.zalmeren.eClass.util.AppDirsUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyUploadServiceController  {


    /** 上传服务是否绑定 */
    public boolean mUploadServiceBind;

    /** 上传服务 */
    public MyUploadService mUploadService;
    /**
     * Maps each record's stored file name to the File at its renamed path; entries are added in
     * addUploadTask and not removed here, so it accumulates across calls.
     */
    private HashMap<String,File> files=new HashMap<String,File>();
    private List<String> filePaths=new ArrayList<>();
    private Context mContext;
    /**
     * Both values are handed to the service in addUploadTask, so setUserId and setLiveDuration
     * need to run before a task is added.
     */
    private String mUserId;
    private long mLiveDuration;
    /**上传服务连接*/
    private ServiceConnection mUploadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the bound service to return a MyUploadService.UploadBinder; any
            // other binder type throws ClassCastException.
            mUploadService =((MyUploadService.UploadBinder) service).getService();
            // Renaming runs before the upload check so that addUploadTask finds records that
            // already carry their new file names.
            changeFileName();
            checkUploadTask();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mUploadService = null;
        }
    };
    /**
     * Handles records still named after the begin-audio file. For each one it works out a time
     * span, renames the file in the live's folder, and updates or deletes the record. The lecture
     * id and end time left by the last kept record then decide one paused command appended to that
     * lecture.
     */
    private void changeFileName(){
        long endTime=0;
        long duration=0;
        String lectureId="";
        List<LiveRecord> records= LiveRecordDao.getInstance().queryByFileName(MyApplication.getInstance()
                .getString(R.string.begin_audio_filename));
        if (records!=null&&records.size()>0){
            for (int i=0;i<records.size();i++){
                String liveId=records.get(i).getLiveId();
                List<LiveRecord> records1=LiveRecordDao.getInstance().queryByLiveId(liveId);
                int j=0;//该记录在records1中的位置
                // Walks to this record's index among all records of the same live, matching by id.
                // Because of the size-1 bound, a record that is not found, or is found last,
                // leaves j at the last index.
                while (records1!=null&&j<records1.size()-1&&records1.get(j).getId()!=records.get(i).getId()){
                    j++;
                }
                long end=0;
                // end is the end time of the following record of this live; when there is no
                // following record, the record's own start time is used.
                if (records1!=null&&j<records1.size()-1){
                    end=records1.get(j+1).getEndTime();
                }else {
                    end=records.get(i).getStartTime();
                }
                String beginAudioPath=AppDirsUtil.getLiveRecordDir()
                        +File.separator+liveId+ File.separator+MyApplication.getInstance()
                        .getString(R.string.begin_audio_filename);
                long recordEnd=records.get(i).getEndTime();
                duration=0;
                // MediaPlayer gives the begin audio's length in milliseconds. If setDataSource or
                // prepare throws IOException, duration stays 0 and the no-audio branch is taken.
                MediaPlayer mp=new MediaPlayer();
                mp.reset();
                try {
                    mp.setDataSource(beginAudioPath);
                    mp.prepare();
                    duration=mp.getDuration();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (duration>0){
                    File file=new File(AppDirsUtil.getLiveRecordDir()
                            +File.separator+liveId);
                    // getAllFiles counts the entries in the live folder, including the begin audio
                    // itself, and returns 1 when the folder cannot be listed.
                    int fileCount=getAllFiles(file);

                    // Example: end 1000 and duration 5000 give startTime 6000. With three files in
                    // the folder, the name is liveId_1000_6000_5000_3 plus the file type, and the
                    // record is stored as running from 1000 to 6000 with a break of 5000.
                    long startTime=end+duration;
                    String newFileName=liveId+"_"+end
                            +"_"+startTime+"_"+duration+"_"+fileCount+MyApplication.getInstance()
                            .getString(R.string.begin_audio_filetype);
                    records.get(i).setBreakDuration(duration);
                    records.get(i).setEndTime(startTime);
                    records.get(i).setStartTime(end);
                    LiveRecordDao.getInstance().updateLiveRecord(records.get(i));
                    renameFile(liveId,newFileName);
                    mp.release();
                    lectureId=records.get(i).getLectureId();
                    endTime=records.get(i).getEndTime();

                }else {
                    mp.release();
                    if (recordEnd>0){
                        // Without playable audio, the span is rebuilt from the stored times. With
                        // start 2000, end 2000 and recordEnd 9000, breakDuration is 0 and endTime
                        // is 9000, so the name carries 2000, 9000 and 7000. The record's times are
                        // not updated here.
                        long breakDuration=end-records.get(i).getStartTime();
                        endTime=recordEnd-breakDuration;
                        File file=new File(AppDirsUtil.getLiveRecordDir()
                                +File.separator+liveId);
                        String newFileName=liveId+"_"+end
                                +"_"+endTime+"_"+(endTime-end)+"_"+getAllFiles(file)+MyApplication.getInstance()
                                .getString(R.string.begin_audio_filetype);
                        renameFile(liveId,newFileName);
                        lectureId=records.get(i).getLectureId();
                    }else {
                        // With neither audio nor an end time, the audio file and the record are
                        // removed.
                        File audioFile=new File(beginAudioPath);
                        if (audioFile.exists()){
                            boolean deleteSuccess=audioFile.delete();
                        }
                        LiveRecordDao.getInstance().deleteByLiveRecord(records.get(i));
                    }

                }

            }
            // lectureId and endTime hold the values of the last record kept in the loop; deleted
            // records leave them unchanged.
            if (!TextUtils.isEmpty(lectureId)){
                List<Command> commandList=CommandDao.getInstance().getLectureCommands(Integer.valueOf(lectureId));
                if (commandList!=null&&commandList.size()>0&&endTime>0){
                    long marginTime=0;
                    // Scans from the newest command. If the last one is already a pause, nothing
                    // is added and the method ends. Otherwise each earlier pause adds the gap to
                    // the command after it; for example, commands at 100 (paused), 400 and 700
                    // give marginTime 300.
                    for (int i=commandList.size()-1;i>=0;i--){
                        Command command=commandList.get(i);//检查绘图之后是否直播开始了
                        if (i==commandList.size()-1){
                            if (commandList.get(i).getType()==ScriptCommandType.TYPE_PAUSED){
                                return;
                            }
                        }else {
                            if (command.getType()==ScriptCommandType.TYPE_PAUSED){

                                //计算直播绘图时间
                                marginTime+=commandList.get(i+1).getTime()-command.getTime();
                            }
                        }
                    }
                    // The new pause is placed at endTime shifted by the summed pause gaps.
                    // Integer.valueOf throws NumberFormatException if the lecture id is not
                    // numeric.
                    CommandDao.getInstance().addCommand(Integer.valueOf(lectureId),endTime+marginTime, ScriptCommandType.TYPE_PAUSED,"paused");
                }
            }

        }

    }

    /**上传任务检查*/
    private void checkUploadTask(){
        // Only a controller bound with isMain true queues stored uploads on connect; other
        // bindings only rename.
        if (!mIsMain){
            return;
        }
        List<LiveRecord> liveRecords= LiveRecordDao.getInstance().queryByNeedUpload(true);
        if (liveRecords!=null&&liveRecords.size()>0){
            for (int i=0;i<liveRecords.size();i++){
                Log.e("mjn",liveRecords.get(i).getLiveId());
                // addUploadTask runs once for each flagged record, so a live with several flagged
                // records is submitted once per record.
                addUploadTask(liveRecords.get(i).getLiveId());
            }
        }
    }

    /**添加上传任务*/
    public void addUploadTask(String liveId){
        // Loads every record of the live, retries any rename whose stored file name differs from
        // the wanted new name, and collects the renamed paths. It then flags the records for
        // upload and hands the list to the service. When the live has no records, it returns
        // before touching the service.
        Log.e("mjnaddUpload",liveId);
        List<LiveRecord> records=LiveRecordDao.getInstance().queryByLiveId(liveId);
        String path="";
        filePaths=new ArrayList<>();
        if (records==null||records.size()==0){
            return;
        }
        for (int i=0;i<records.size();i++){
            String recordFileName=records.get(i).getRecordFileName();
            // renameFile stores the wanted name even when renaming fails but keeps the old file
            // name, so this mismatch is how a failed rename is detected and retried.
            if (!recordFileName.equals(records.get(i).getNewFileName())){//检查重命名是否成功
                if (!TextUtils.isEmpty(records.get(i).getNewFileName())){//检查是否有新文件名
                    renameFile(liveId,records.get(i).getNewFileName());
                }else {
                    Log.e("mjn","无新名字");
                }
            }
            if (!TextUtils.isEmpty(records.get(i).getNewFileName())){
                // recordFileName was read before the retry above, so a record still carrying the
                // begin-audio name at that point is skipped. Such a record is not flagged for
                // upload in this pass, even if it was just renamed.
                if (recordFileName.equals(MyApplication.getInstance()
                        .getString(R.string.begin_audio_filename))){
                    continue;
                }
                String newRecordFileName=records.get(i).getNewFileName();
                path= AppDirsUtil.getLiveRecordDir()
                        +File.separator+liveId+ File.separator+newRecordFileName;
                // filePaths is renewed at the start of each call, so each call passes on only the
                // paths gathered for this live.
                files.put(records.get(i).getRecordFileName(),new File(path));
                filePaths.add(path);
            }

            records.get(i).setNeedUpload(true);
            LiveRecordDao.getInstance().updateLiveRecord(records.get(i));
        }
        mUploadService.setLiveDureation(mLiveDuration);
        // path is the last collected path, or empty when no record had a new name; in that case an
        // empty list is still sent.
        mUploadService.ossUploadFiles(path,filePaths,mUserId);
    }


    private boolean mIsMain;
    /**
     * 绑定上传服务
     * @param context 上下文
     * @return 是否已经绑定
     */
    public boolean bindResDownloadService(Context context,boolean isMain) {
        mContext=context;
        Intent intent = new Intent().setClass(mContext, MyUploadService.class);
        mIsMain=isMain;
        // The context and mIsMain are stored before binding because the later connection callback
        // reads mIsMain. The returned flag only says the bind was requested; BIND_AUTO_CREATE
        // creates the service if needed.
        mUploadServiceBind = mContext.bindService(intent, mUploadServiceConnection,
                Context.BIND_AUTO_CREATE);
        return mUploadServiceBind;
    }


    /**
     * 解绑上传服务
     * @param context 上下文
     */
    public void unBind(Context context) {
        context.unbindService(mUploadServiceConnection);
    }

    /**检查文件个数*/
    public int getAllFiles(File dir){
        // listFiles returns null when dir is not a listable directory, and 1 is returned in that
        // case.
        File[] fs = dir.listFiles();
        if(fs!=null){
            return fs.length;
        }
       else{
            return 1;
        }

    }

    public void renameFile(String liveId,String newFileName){
        String beginAudioPath= AppDirsUtil.getLiveRecordDir()
                +File.separator+liveId+ "/"+MyApplication.getInstance()
                .getString(R.string.begin_audio_filename);
        // The target stays in the same live folder: everything up to the last slash of the
        // begin-audio path, then newFileName.
        String newPath = beginAudioPath.substring(0, beginAudioPath.lastIndexOf("/")) + File.separator + newFileName;

        File file = new File(beginAudioPath);
        if (file.exists()){
            boolean success=file.renameTo(new File(newPath));
            // Only the first record of this live still named after the begin audio is updated. The
            // wanted name is always stored, but its file name changes only when renameTo succeeds;
            // addUploadTask relies on this to retry.
            List<LiveRecord> records=LiveRecordDao.getInstance().queryByLiveIdAndFileName(liveId,MyApplication.getInstance()
                    .getString(R.string.begin_audio_filename));
            if (records!=null&&records.size()>0){
                LiveRecord record=records.get(0);
                record.setChangeNameResult(success);
                record.setNewFileName(newFileName);
                if (success){
                    record.setRecordFileName(newFileName);
                }

                Log.e("mjnchangename",success+"****"+record.getRecordFileName());
                LiveRecordDao.getInstance().updateLiveRecord(record);
            }
        }else {
            // With no begin audio on disk, the records of this live named newFileName are deleted.
            LiveRecordDao.getInstance().deleteByLiveIdAndFileName(liveId,newFileName);
        }

    }
    public void setLiveDuration(long duration){
        mLiveDuration=duration;
    }
    public void setUserId(String userId){
        mUserId=userId;
    }

}
