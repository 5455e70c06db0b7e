/*
 * Maps one row of the ORMLite table tb_liveRecord, naming each persisted column through a public
 * string constant so that queries and annotations share one spelling. The database assigns id on
 * insert. The three flags start false and the three long times start 0, so a freshly built record
 * stores those values unless setters change them first. Getters and setters only read and write
 * fields, and the setters for the flags drop the "is" prefix.
 */
package com.zalmeren.eClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_liveRecord")
public class LiveRecord
{
	/**
	 * Changing any of these strings renames the matching column, so an existing table built with
	 * the old name would no longer line up with this class.
	 */
	public static final String ID = "id";
	public static final String LECTUREID = "lectureId";
	public static final String LIVEID = "liveId";
	public static final String RECORDFILENAME = "recordFileName";
	public static final String ISNEEDUPLOAD = "isNeedUpload";
	public static final String NEWFILENAME = "newFileName";
	public static final String ISUPLOADSUCCESS = "isUploadSuccess";
	public static final String CHANGENAMERESULT = "changeNameResult";
	public static final String SCRIPTURL = "scriptUrl";
	public static final String STARTTIME = "startTime";
	public static final String ENDTIME = "endTime";
	public static final String BREAKDURATION = "breakDuration";

    /**
     * generatedId lets the database assign the value when the row is created, and ORMLite then
     * writes that value back into this field.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private int id;

	/**
	 * Stored as a String here, while LectureStatistics.LogListBean keeps lectureId as an int, so
	 * values pass between them only through conversion.
	 */
	@DatabaseField(columnName = LECTUREID)
	private String lectureId;

    @DatabaseField(columnName = LIVEID)
    private String liveId;

    @DatabaseField(columnName = RECORDFILENAME)
    private String recordFileName;

    @DatabaseField(columnName = ISNEEDUPLOAD)
	private boolean isNeedUpload = false;

    @DatabaseField(columnName = ISUPLOADSUCCESS)
	private boolean isUploadSuccess = false;

    @DatabaseField(columnName = NEWFILENAME)
    private String newFileName;

    @DatabaseField(columnName = CHANGENAMERESULT)
    private boolean changeNameResult = false;

	@DatabaseField(columnName = SCRIPTURL)
	private String scriptUrl;

	@DatabaseField(columnName = STARTTIME)
	private long startTime = 0;

	@DatabaseField(columnName = ENDTIME)
	private long endTime = 0;

	@DatabaseField(columnName = BREAKDURATION)
	private long breakDuration = 0;

	public long getBreakDuration()
	{
		return breakDuration;
	}

	public long getEndTime()
	{
		return endTime;
	}

	public int getId()
	{
		return id;
	}

	public String getLectureId()
	{
		return lectureId;
	}

	public String getLiveId()
	{
		return liveId;
	}

	public String getNewFileName()
	{
		return newFileName;
	}

	public String getRecordFileName()
	{
		return recordFileName;
	}

	public String getScriptUrl()
	{
		return scriptUrl;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public boolean isChangeNameResult()
	{
		return changeNameResult;
	}

	public boolean isNeedUpload()
	{
		return isNeedUpload;
	}

	public boolean isUploadSuccess()
	{
		return isUploadSuccess;
	}

	public void setBreakDuration(long breakDuration)
	{
		this.breakDuration = breakDuration;
	}

	public void setChangeNameResult(boolean changeNameResult)
	{
		this.changeNameResult = changeNameResult;
	}

	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setLectureId(String lectureId)
	{
		this.lectureId = lectureId;
	}

	public void setLiveId(String liveId)
	{
		this.liveId = liveId;
	}

	/**
	 * Writes the isNeedUpload field. The accessor pair is setNeedUpload/isNeedUpload, not names
	 * built from the field name exactly.
	 */
	public void setNeedUpload(boolean isNeedUpload)
	{
		this.isNeedUpload = isNeedUpload;
	}

	public void setNewFileName(String newFileName)
	{
		this.newFileName = newFileName;
	}

	public void setRecordFileName(String recordFileName)
	{
		this.recordFileName = recordFileName;
	}

	public void setScriptUrl(String scriptUrl)
	{
		this.scriptUrl = scriptUrl;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public void setUploadSuccess(boolean isUploadSuccess)
	{
		this.isUploadSuccess = isUploadSuccess;
	}
}
