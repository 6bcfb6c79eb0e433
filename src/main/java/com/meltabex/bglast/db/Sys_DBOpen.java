/*
 * Creates the OWNUSER table in a SQLite file named Contants.userID followed by "sys.db", at
 * version 1.
 */
package com.meltabex.bglast.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltabex.bglast.Contants;

public class Sys_DBOpen extends SQLiteOpenHelper{

	public static final  String MESSAGE_DB="sys.db";
	
	public Sys_DBOpen(Context context) {
		// The file name is fixed when the helper is built. If Contants.userID is still null then,
		// Java string concatenation gives "nullsys.db".
		super(context, Contants.userID+MESSAGE_DB, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE table IF NOT EXISTS OWNUSER" +
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,tab_name TEXT,msg_name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
