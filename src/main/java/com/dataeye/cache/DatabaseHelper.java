/*
 * Manages the SDK's SQLite file at schema version 8 with two tables: an agenda log keyed by type
 * and account id, and a history log with one data column. Creating the file, or upgrading from
 * below 8, drops and recreates both; the upgrade also drops seven older tables, so their rows are
 * lost. openDatabase returns null rather than throwing when the file cannot be opened, and
 * closeDatabase accepts null.
 */
package com.dataeye.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "dataeye_database.db", null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	createAgendaLogTable(db);
    	createHistoryLogTable(db);
    	
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int prevVersion, int newVersion) {
    	// An upgrade that starts at version 8 or later changes nothing.
    	if( prevVersion < 8 ){
    		// 删除旧的数据库表
    		db.execSQL(dropDeviceSql);
    		db.execSQL(dropUserSql);
    		db.execSQL(dropOnlineSql);
    		db.execSQL(dropPaymentSql);
    		db.execSQL(dropOssSql);
    		db.execSQL(dropEventSql);
    		db.execSQL(dropErrorReportSql);
    		
    		// 创建新的数据库表
    		createAgendaLogTable(db);
    		createHistoryLogTable(db);
    	} 
    }
    
    /**
     * Dropping first lets onUpgrade reuse this on a file where the table already exists.
     */
    private void createAgendaLogTable(SQLiteDatabase db){
    	// 删除
    	db.execSQL(dropAgendaLogSql);
    	// 创建
    	db.execSQL(createAgendaLogSql);
    }

    private void createHistoryLogTable(SQLiteDatabase db){
    	// 删除
    	db.execSQL(dropHistoryLogSql);
    	// 创建
    	db.execSQL(createHistoryLogSql);
    }
    
    /**
     * Callers must check for null, which is returned when getWritableDatabase fails.
     */
    public SQLiteDatabase openDatabase() {
		
		SQLiteDatabase ret = null;
		try {
			ret = this.getWritableDatabase();
		} catch (Exception e) {
			Logger.logDefaultError("Invoke getSQLiteDatabase error, reason:" + e.getMessage(), e);
		}
		return ret;
	}

	public void closeDatabase(SQLiteDatabase db) {
        if(db != null)
            db.close();
	}
    
    private final String dropAgendaLogSql = "DROP TABLE IF EXISTS dataeye_agenda_log";
    private final String dropHistoryLogSql = "DROP TABLE IF EXISTS dataeye_history_log";
    
    // 删除旧的数据库表
    private final String dropDeviceSql = "DROP TABLE IF EXISTS dataeye_device";
    private final String dropUserSql = "DROP TABLE IF EXISTS dataeye_user";
    private final String dropOnlineSql = "DROP TABLE IF EXISTS dataeye_online";
    private final String dropPaymentSql = "DROP TABLE IF EXISTS dataeye_payment";
    private final String dropOssSql = "DROP TABLE IF EXISTS dataeye_oss";
    private final String dropEventSql = "DROP TABLE IF EXISTS dataeye_event";
    private final String dropErrorReportSql = "DROP TABLE IF EXISTS dataeye_error_report";
    
    private final String createAgendaLogSql = "CREATE TABLE dataeye_agenda_log  (_id INTEGER PRIMARY KEY AUTOINCREMENT, type VARCHAR not null default '' , account_id VARCHAR not null default '' , agenda_data TEXT not null default ''   )";
    private final String createHistoryLogSql = "CREATE TABLE dataeye_history_log  (_id INTEGER PRIMARY KEY AUTOINCREMENT, history_data VARCHAR not null default ''   )";
    
}
