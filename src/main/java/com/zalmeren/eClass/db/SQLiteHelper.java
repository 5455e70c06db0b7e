/*
 * Defines an OrmLite open helper for "eclass.db" at schema version 23, plus a static step that can
 * place a bundled copy of that file before the helper first opens it. onUpgrade runs each
 * versionNUpdate step whose version is above the stored one, in ascending order, so a database at
 * version k gets every step from k+1 up to 23. Each step either creates tables with
 * createTableIfNotExists or adds columns with raw ALTER TABLE statements run through a DAO. DAOs
 * are cached twice: getDao keeps them in a map keyed by simple class name, and the typed getters
 * keep them in fields. Each step catches its own SQLException and prints it, so a failing
 * statement ends that step but later steps still run.
 */
package com.zalmeren.eClass.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Announcement;
import com.zalmeren.eClass.bean.AuthCode;
import com.zalmeren.eClass.bean.CacheLecture;
import com.zalmeren.eClass.bean.CloudCourseware;
import com.zalmeren.eClass.bean.CloudCoursewareSave;
import com.zalmeren.eClass.bean.CloudDocument;
import com.zalmeren.eClass.bean.Command;
import com.zalmeren.eClass.bean.Company;
import com.zalmeren.eClass.bean.LiveRecord;
import com.zalmeren.eClass.bean.MyPhoto;
import com.zalmeren.eClass.bean.NewChairs;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.PushMessageNum;
import com.zalmeren.eClass.bean.Remind;
import com.zalmeren.eClass.bean.ResDownloadTask;
import com.zalmeren.eClass.bean.SourceData;
import com.zalmeren.eClass.bean.TeachLecture;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.bean.UserEventState;
import com.zalmeren.eClass.bean.VideoFile;
import com.zalmeren.eClass.bean.circle.CircleMessage;
import com.zalmeren.eClass.db.dao.CircleLecturesDao;
import com.zalmeren.eClass.util.AppDirsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class SQLiteHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Lazily filled DAO fields, each set on the first call to its getter and then reused.
     */
    private Dao<CircleLecturesDao, String> circleLecturesDao;
    private Dao<CloudCourseware, String> cloudCoursewareDao;
    private Dao<CloudDocument, String> cloudDocumentDao;
    private Dao<CloudCourseware, String> coursewareDao;
    private Dao<ResDownloadTask, Integer> resDownloadTaskDao;
    private Dao<TeachLecture, String> teachLectureDao;
    private Dao<User, String> userDao;

    /**
     * SQLiteOpenHelper calls onUpgrade when the stored version is lower than this. A new value
     * needs a matching branch there, for example stored 20 runs steps 21, 22 and 23.
     */
    private static final int DATABASE_VERSION = 23;
    /**
     * Keys are simple class names, so entity classes must have distinct simple names to get
     * distinct DAOs.
     */
    private Map<String, Dao> daos = new HashMap<String, Dao>();

    public SQLiteHelper(Context context) {
        super(context, "eclass.db", null, DATABASE_VERSION);
    }

    // Copies the bundled database from raw resources if it does not exist yet
    public static void copyDatabaseFile(Context context) {
        // getDatabasePath resolves to the file the helper opens by the name "eclass.db". The copy
        // therefore has to run before the helper first opens the database, because after that the
        // file exists and this method returns at once.
        File file = context.getDatabasePath("eclass.db");
        if (file.exists()) {
            return;
        }
        File dir = file.getParentFile();
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // Failures are printed and the partial file is removed; the caller gets no signal
            // that the copy did not happen.
            file.createNewFile();
            inputStream = context.getResources().openRawResource(R.raw.eclass);
            // The buffer is sized from available() and filled by one read call, so the copy holds
            // as many bytes as those two calls report.
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            outputStream = new FileOutputStream(file);
            outputStream.write(bytes);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Deleting the partial file lets a later call pass the exists check and retry the
            // copy.
            file.delete();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every plain file under the given folder, recursing into subfolders. Subfolders are
     * removed only when deleteSubDir is true, and the folder passed in is kept either way.
     */
    private void deleteFolder(File file, boolean isParent, boolean deleteSubDir) {
        if (file != null && file.exists() && file.isDirectory()) {
            for (File chiFile : file.listFiles()) {
                if (chiFile.isFile()) {
                    chiFile.delete();
                } else {
                    deleteFolder(chiFile, false, deleteSubDir);
                    if (deleteSubDir)
                        chiFile.delete();
                }
            }
        }
    }

    private void version10Update(ConnectionSource connectionSource) {
        try {
            // ALTER TABLE ADD COLUMN fails when the column already exists. The catch then skips
            // the rest of this step, so the order of statements inside a step decides what still
            // runs.
            getCloudDocumentDao().executeRaw("ALTER TABLE `tb_cloud_document` ADD COLUMN number INTEGER DEFAULT 0;");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN  organizationId INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version11Update(ConnectionSource connectionSource) {
        try {
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN  organizationId INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version12Update(ConnectionSource connectionSource) {
        try {
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN loginName TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN loginType INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version13Update(ConnectionSource connectionSource) {
        try {
            getCoursewareDao().executeRaw("ALTER TABLE `tb_courseware` ADD COLUMN oriSize INTEGER DEFAULT 0;");
            getCoursewareDao().executeRaw("ALTER TABLE `tb_courseware` ADD COLUMN page INTEGER DEFAULT 0;");
            getCoursewareDao().executeRaw("ALTER TABLE `tb_courseware` ADD COLUMN publishurl TEXT DEFAULT '';");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version14Update(ConnectionSource connectionSource) {
        try {
            getCoursewareDao().executeRaw("ALTER TABLE `tb_lecture_info` ADD COLUMN coverTemp INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version15Update(ConnectionSource connectionSource) {
        try {
            getTeachLectureDao().executeRaw("ALTER TABLE `tb_lecture_info` ADD COLUMN coverTemp INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version16Update(ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists does nothing when the table exists, so running this step on a
            // database that already has these tables changes nothing.
            TableUtils.createTableIfNotExists(connectionSource, SourceData.class);
            TableUtils.createTableIfNotExists(connectionSource, NewChairs.LectureListEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version17Update(ConnectionSource connectionSource) {
        try {
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN observerFlag INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version18Update(ConnectionSource connectionSource) {
        try {
            // executeRaw sends the SQL over the shared connection, so the DAO used does not limit
            // which table is altered; this one alters tb_userEvent as well as user.
            getUserDao().executeRaw("ALTER TABLE `tb_userEvent` ADD COLUMN learningFragment TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `tb_userEvent` ADD COLUMN latestPoint INTEGER DEFAULT 0;");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN jobnumber TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN officeId INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version19Update(ConnectionSource connectionSource) {
        try {
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN identitieslevel TEXT DEFAULT '';");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version20Update(ConnectionSource connectionSource) {
        try {
            getUserDao().executeRaw("ALTER TABLE `tb_courseware` ADD COLUMN bucket TEXT DEFAULT '';");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version21Update(ConnectionSource connectionSource) {
        try {
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN studyNum TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN sfzh TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN faceState INTEGER DEFAULT 0;");
            CloudCoursewareDao().executeRaw("ALTER TABLE `tb_courseware` ADD COLUMN bucket TEXT DEFAULT '';");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version22Update(ConnectionSource connectionSource) {
        try {
            getCircleLecturesDao().executeRaw("ALTER TABLE`tb_circle_lecture` ADD COLUMN durationRule DOUBLE DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version23Update(ConnectionSource connectionSource) {
        try {
            // The backtick-quoted name parses without a space after TABLE.
            getUserDao().executeRaw("ALTER TABLE`user` ADD COLUMN age DOUBLE DEFAULT 0;");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN position TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE`user` ADD COLUMN seniority DOUBLE DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version2Update(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Company.class);
            TableUtils.createTableIfNotExists(connectionSource, User.class);
            TableUtils.createTableIfNotExists(connectionSource, VideoFile.class);
            TableUtils.createTableIfNotExists(connectionSource, AuthCode.class);
            TableUtils.createTableIfNotExists(connectionSource, MyPhoto.class);
            TableUtils.createTableIfNotExists(connectionSource, CircleMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, ResDownloadTask.class);
            TableUtils.createTableIfNotExists(connectionSource, Command.class);
            TableUtils.createTableIfNotExists(connectionSource, CloudCourseware.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes no connection source because every statement goes through DAOs.
     */
    private void version3Update() {
        try {
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN name TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN organization TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN introduce TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN office TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN job TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN identityCheckFlag INTEGER DEFAULT 0;");
            getResDownloadTaskDao().executeRaw("ALTER TABLE `tbl_res` ADD COLUMN fileSize INTEGER DEFAULT 0;");
            getResDownloadTaskDao().executeRaw("ALTER TABLE `tbl_res` ADD COLUMN downloadedSize INTEGER DEFAULT 0;");
            // Empties tbl_res and then resets its AUTOINCREMENT counter in sqlite_sequence, so new
            // download tasks are numbered from 1 again. The folder delete below then removes the
            // downloaded files so disk and table agree.
            getResDownloadTaskDao().executeRaw("delete from tbl_res;");
            getResDownloadTaskDao().executeRaw("update sqlite_sequence SET seq = 0 where name ='tbl_res';");
            deleteFolder(new File(AppDirsUtil.getDownloadsDir()), true, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version4Update(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, TeachLecture.class);
            TableUtils.createTableIfNotExists(connectionSource, CloudCoursewareSave.class);
            TableUtils.createTableIfNotExists(connectionSource, Announcement.class);
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN adminFlag INTEGER DEFAULT 0;");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN teacherFlag INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version5Update(ConnectionSource connectionSource) {
        try {
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN menuList TEXT DEFAULT '';");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version6Update(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, UserEventState.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version7Update(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Remind.class);
            TableUtils.createTableIfNotExists(connectionSource, PushMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, PushMessageNum.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version8Update(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, CacheLecture.class);
            TableUtils.createTableIfNotExists(connectionSource, LiveRecord.class);
            getResDownloadTaskDao().executeRaw("ALTER TABLE `tbl_res` ADD COLUMN liveId INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version9Update(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, CloudDocument.class);
            getCoursewareDao().executeRaw("ALTER TABLE `tb_courseware` ADD COLUMN chooseNum INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a field separate from coursewareDao, but both go through getDao, so both hold the same
     * cached DAO from the map.
     */
    public Dao<CloudCourseware, String> CloudCoursewareDao() throws SQLException {
        if (this.cloudCoursewareDao == null) {
            this.cloudCoursewareDao = getDao(CloudCourseware.class);
        }
        return this.cloudCoursewareDao;
    }

    public void close() {
        super.close();
        for (String key : daos.keySet()) {
            Dao dao = daos.get(key);
        }
    }

    /**
     * Fetches the DAO for NewChairs.LectureListEntity, the entity behind the tb_circle_lecture
     * table that version22Update alters.
     */
    public Dao<CircleLecturesDao, String> getCircleLecturesDao() throws SQLException {
        if (this.circleLecturesDao == null) {
            this.circleLecturesDao = getDao(NewChairs.LectureListEntity.class);
        }
        return this.circleLecturesDao;
    }

    public Dao<CloudDocument, String> getCloudDocumentDao() throws SQLException {
        if (cloudDocumentDao == null) {
            this.cloudDocumentDao = getDao(CloudDocument.class);
        }
        return this.cloudDocumentDao;
    }

    public Dao<CloudCourseware, String> getCoursewareDao() throws SQLException {
        if (this.coursewareDao == null) {
            this.coursewareDao = getDao(CloudCourseware.class);
        }
        return this.coursewareDao;
    }

    // Caches DAOs by simple class name
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return dao;
    }

    public Dao<ResDownloadTask, Integer> getResDownloadTaskDao() throws SQLException {
        if (this.resDownloadTaskDao == null) {
            this.resDownloadTaskDao = getDao(ResDownloadTask.class);
        }
        return this.resDownloadTaskDao;
    }

    public Dao<TeachLecture, String> getTeachLectureDao() throws SQLException {
        if (this.teachLectureDao == null) {
            this.teachLectureDao = getDao(TeachLecture.class);
        }
        return this.teachLectureDao;
    }

    public Dao<User, String> getUserDao() throws SQLException {
        if (this.userDao == null) {
            this.userDao = getDao(User.class);
        }
        return this.userDao;
    }

    /**
     * Creates nothing, so a database first made at version 23 has tables only if the file was
     * placed earlier, for example by copyDatabaseFile.
     */
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
    }

    /**
     * The branches are separate ifs rather than else-ifs, so the steps cascade. For example,
     * oldVersion 21 fails the checks up to "< 21" and runs only version22Update and
     * version23Update.
     */
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // A stored version of 1 or 2 runs both the table creation of step 2 and the column
        // additions of step 3.
        if (oldVersion < 3) {
            version2Update(connectionSource);
            version3Update();
        }
        if (oldVersion < 4) {
            version4Update(connectionSource);
        }
        if (oldVersion < 5) {
            version5Update(connectionSource);
        }
        if (oldVersion < 6) {
            version6Update(connectionSource);
        }
        if (oldVersion < 7) {
            version7Update(connectionSource);
        }
        if (oldVersion < 8) {
            version8Update(connectionSource);
        }
        if (oldVersion < 9) {
            version9Update(connectionSource);
        }
        if (oldVersion < 10) {
            version10Update(connectionSource);
        }
        if (oldVersion < 11) {
            version11Update(connectionSource);
        }
        if (oldVersion < 12) {
            version12Update(connectionSource);
        }
        if (oldVersion < 13) {
            version13Update(connectionSource);
        }
        if (oldVersion < 14) {
            version14Update(connectionSource);
        }
        if (oldVersion < 15) {
            version15Update(connectionSource);
        }
        if (oldVersion < 16) {
            version16Update(connectionSource);
        }
        if (oldVersion < 17) {
            version17Update(connectionSource);
        }
        if (oldVersion < 18) {
            version18Update(connectionSource);
        }
        if (oldVersion < 19) {
            version19Update(connectionSource);
        }
        if (oldVersion < 20) {
            version20Update(connectionSource);
        }
        if (oldVersion < 21) {
            version21Update(connectionSource);
        }
        if (oldVersion < 22) {
            version22Update(connectionSource);
        }
        if (oldVersion < 23) {
            version23Update(connectionSource);
        }
    }
}
