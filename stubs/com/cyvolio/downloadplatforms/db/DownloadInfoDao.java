/*
 * Part of the XL download SDK (com.cyvolio.downloadplatforms) that is not in the tree; stands in
 * for the SDK's own store of the tasks' byte counts (SQLite).
 */
package com.cyvolio.downloadplatforms.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvolio.downloadplatforms.entity.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one process-wide instance over a SQLite table of per-task byte counts; since task_id is
 * the primary key, queryByTaskId returns zero or one row.
 */
public class DownloadInfoDao {
    private static final String TABLE = "download_info";
    private static DownloadInfoDao sInstance;
    private final SQLiteOpenHelper mHelper;

    private DownloadInfoDao(Context context) {
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), "xl_download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (task_id INTEGER PRIMARY KEY,"
                        + " origin_res_dl_bytes INTEGER, downloaded_dl_bytes INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static synchronized DownloadInfoDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadInfoDao(context);
        }
        return sInstance;
    }

    public List<DownloadInfo> queryByTaskId(int taskId) {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT task_id, origin_res_dl_bytes,"
                + " downloaded_dl_bytes FROM " + TABLE + " WHERE task_id = ?",
                new String[] { String.valueOf(taskId) });
        try {
            while (c.moveToNext()) {
                DownloadInfo info = new DownloadInfo();
                info.mTaskId = c.getInt(0);
                info.mOriginResDlBytes = c.getLong(1);
                info.mDownloadedDlBytes = c.getLong(2);
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
