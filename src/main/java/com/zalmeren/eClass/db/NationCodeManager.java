/*
 * Supplies country rows (Chinese name, English name and code) from a SQLite file that is first
 * copied from the app's assets into the app's databases folder. openDatabase opens that file if it
 * is present; otherwise it streams the asset "nationcode.db" to that path and calls itself again
 * to open the copy, returning null if the copy fails. query runs a selection on the "nationCode"
 * table of a database opened this way and maps each row into a NationCode bean. Callers must call
 * openDatabase first and pass its non-null result to query.
 */
package com.zalmeren.eClass.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalmeren.eClass.bean.NationCode;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 *<p> 查询国家名对应国家码
 *
 */
public class NationCodeManager {

    /**
     * Name of the copy under databases/; it differs from the asset name "nationcode.db" read
     * during the copy.
     */
    private String DB_NAME = "myNationCode.db";
    private Context mContext;

    public NationCodeManager(Context context){
        mContext = context;
    }

    /**
     * Holds the rows of the most recent successful query; query replaces it, so a list returned
     * earlier keeps its own rows.
     */
    public List<NationCode> mBeanLists = new ArrayList<>();

    public SQLiteDatabase openDatabase(Context context){
        // The folder comes from mContext's package name, while the asset is read through the
        // context argument.
        String databaseFilename = "data/data/"
                +mContext.getPackageName()
                +"/databases/"
                + DB_NAME;
        File databaseFile = new File(databaseFilename);
        if (databaseFile.exists()) {//判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库
            Log.i("test", "存在数据库");
            return SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
        }else {
            // 欲导入的数据库
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                //用输入流来读取数据库文件，并存储到文件夹中
                is = context.getAssets().open("nationcode.db");
                // Creates the databases folder on a first run, since FileOutputStream cannot
                // create missing parent folders.
                databaseFile.getParentFile().mkdirs();
                fos = new FileOutputStream(databaseFile);
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, so the loop ends after the last chunk has been
                // written.
                while ((length = is.read(buffer))>0){
                    fos.write(buffer,0,length);
                }
                // Both streams are closed before the recursive call; that call now finds the file
                // and takes the exists branch, so it recurses only once.
                fos.flush();
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                closeQuietly(fos);
                closeQuietly(is);
                // Removing the partial file means the next call retries the copy instead of
                // opening a truncated file as if it were complete.
                databaseFile.delete();
                return null;
            }
            // 再次打开数据库文件
            return openDatabase(context);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    // 读取数据库 myNationCode.db 文件中数据的方法
    public List<NationCode> query(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        // Each call starts a list of its own, so the rows of an earlier call are not mixed in.
        mBeanLists = new ArrayList<>();
        try {
            // groupBy, having and orderBy are null, so rows come back in SQLite's own order;
            // columns should be null or name all three fields read below.
            cursor = db.query("nationCode",columns,selection,selectionArgs,null,null,null);
            while (cursor.moveToNext()){
                String ChineseCountryName = cursor.getString(cursor.getColumnIndex("ChineseCountryName"));
                String EnglishCountryName = cursor.getString(cursor.getColumnIndex("EnglishCountryName"));
                String NationCode = cursor.getString(cursor.getColumnIndex("NationCode"));
                NationCode mBeanList = new NationCode();
                mBeanList.setChineseCountryName(ChineseCountryName);
                mBeanList.setEnglishCountryName(EnglishCountryName);
                mBeanList.setNationCode(NationCode);
                mBeanLists.add(mBeanList);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            // Null rather than a partial list, although mBeanLists may still hold the rows added
            // before the failure.
            return null;
        }
        return mBeanLists;
    }
}
