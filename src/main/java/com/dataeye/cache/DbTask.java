/*
 * Runs a subclass's database work as a Runnable: opens the database, calls execute, and passes its
 * result to the listener when one is set.
 */
package com.dataeye.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

abstract class DbTask implements Runnable {
	
	
	protected SQLiteDatabase database;
	protected Cursor cursor;
	public DbCallback listener;

	public abstract Object execute(SQLiteDatabase database);

	@Override
	public void run() {
		try {
			this.database = DbManager.getHelper().openDatabase();

			if (listener != null)
				this.listener.onResult(this.execute(database), this.database);
			else
				this.execute(this.database);

		} catch ( Throwable t) {
			t.printStackTrace();
		} finally {
			// Runs even when execute throws, keeping TaskExecutor's running count in step, then
			// closes any cursor the subclass left and the database.
			TaskExecutor.runningTasks.decrementAndGet();
			closeResources(this.database, this.cursor);
		}
	}

	

	public void closeResources(SQLiteDatabase db, Cursor c) {
		if (c != null) {
			c.close();
		}
		DbManager.getHelper().closeDatabase(db);
	}

}
