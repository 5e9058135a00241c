package com.dataeye.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.dataeye.cache.Logger;

public class DataEyeDatabaseHelper extends SQLiteOpenHelper {
    private static String databaseNameFormat = "dataeye_database_%1$s.db";
    private static final int mDatabaseVersion = 12; //修改version版本,强制DROP现有数据（注意！！！：会丢失现有数据）

    public DataEyeDatabaseHelper(Context context, String appID) {
        // Each app ID gets its own database file, e.g. appID "abc" opens
        // "dataeye_database_abc.db".
        super(context, String.format(databaseNameFormat, appID), null, mDatabaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createAgendaLogTable(sqLiteDatabase);
        createHistoryLogTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any older schema version loses all data. The legacy tables are dropped, and the two
        // create helpers drop and rebuild the log tables, so no rows survive an upgrade.
        if (oldVersion < mDatabaseVersion) {
            sqLiteDatabase.execSQL(this.dropDeviceSql);
            sqLiteDatabase.execSQL(this.dropUserSql);
            sqLiteDatabase.execSQL(this.dropOnlineSql);
            sqLiteDatabase.execSQL(this.dropPaymentSql);
            sqLiteDatabase.execSQL(this.dropOssSql);
            sqLiteDatabase.execSQL(this.dropEventSql);
            sqLiteDatabase.execSQL(this.dropErrorReportSql);
            createAgendaLogTable(sqLiteDatabase);
            createHistoryLogTable(sqLiteDatabase);
        }
    }

    private final String dropAgendaLogSql = "DROP TABLE IF EXISTS dataeye_agenda_log";
    private final String dropHistoryLogSql = "DROP TABLE IF EXISTS dataeye_history_log";
    private final String dropDeviceSql = "DROP TABLE IF EXISTS dataeye_device";
    private final String dropUserSql = "DROP TABLE IF EXISTS dataeye_user";
    private final String dropOnlineSql = "DROP TABLE IF EXISTS dataeye_online";
    private final String dropPaymentSql = "DROP TABLE IF EXISTS dataeye_payment";
    private final String dropOssSql = "DROP TABLE IF EXISTS dataeye_oss";
    private final String dropEventSql = "DROP TABLE IF EXISTS dataeye_event";
    private final String dropErrorReportSql = "DROP TABLE IF EXISTS dataeye_error_report";
    private final String createAgendaLogSql = "CREATE TABLE dataeye_agenda_log  ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "type VARCHAR not null default '' , "
            + "account_id VARCHAR not null default '' , "
            + "agenda_data TEXT not null default ''   "
            + ")";

    /**
     * Dropping first lets this run from both onCreate and onUpgrade without a "table already
     * exists" error, but it also discards any existing agenda rows.
     */
    private void createAgendaLogTable(SQLiteDatabase database) {
        database.execSQL(this.dropAgendaLogSql);
        database.execSQL(this.createAgendaLogSql);
    }

    private final String createHistoryLogSql = "CREATE TABLE dataeye_history_log  ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "history_data VARCHAR not null default ''   "
            + ")";

    /**
     * Same drop-then-create rule as the agenda table, so existing history rows are discarded.
     */
    private void createHistoryLogTable(SQLiteDatabase database) {
        database.execSQL(this.dropHistoryLogSql);
        database.execSQL(this.createHistoryLogSql);
    }

    /**
     * Returns null when the database cannot be opened; callers must check for null before use.
     */
    public SQLiteDatabase getDatabase() {
        SQLiteDatabase sdb = null;
        try {
            sdb = getWritableDatabase();
        } catch (Exception e) {
            Logger.logDefaultError("Invoke getSQLiteDatabase error, reason:" + e.getMessage(),e);
        }

        return sdb;
    }

    /**
     * A null database from getDatabase is accepted and ignored.
     */
    public void closeDatabase(SQLiteDatabase database) {
        if (database != null) {
            database.close();
        }
    }
}
