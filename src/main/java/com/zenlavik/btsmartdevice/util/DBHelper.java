/*
 * Builds at most one DBHelper per process, on the first getInstance call. That call opens
 * bdnotification.db and creates RUN_DATA when the file is new; later calls return the same object
 * and its RunDataDao.
 */
package com.zenlavik.btsmartdevice.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenlavik.btsmartdevice.data.greendao.dao.RunDataDao;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/** The app's one SQLite database and its DAOs. */
public class DBHelper {
    private static final String DB_NAME = "bdnotification.db";
    private static DBHelper instance;
    private final RunDataDao runDao;

    private DBHelper(Context context) {
        // Uses the application context, so the singleton holds no activity; the schema version is
        // 1.
        SQLiteOpenHelper openHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                RunDataDao.createTable(new StandardDatabase(db), true);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // getWritableDatabase opens or creates the file here, on the calling thread, and runs
        // onCreate the first time.
        DaoConfig config = new DaoConfig(new StandardDatabase(openHelper.getWritableDatabase()), RunDataDao.class);
        // With no identity scope, each load builds new RunData objects instead of reusing cached
        // ones.
        config.initIdentityScope(IdentityScopeType.None);
        runDao = new RunDataDao(config);
    }

    /**
     * Synchronized, so two threads can't each build a helper.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    public RunDataDao getRunDao() {
        return runDao;
    }
}
