/*
 * Opens a per-user SQLite file named name + "message.db", which holds one message table named name
 * + "message", at schema version 3.
 */
package com.meltabex.bglast.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MessageDBOpen extends SQLiteOpenHelper{

	public static final  String MESSAGE_DB="message.db";
	public static final String MESSAGE_NAME="message";
	public String name;
	public MessageDBOpen(Context context, String name) {
		super(context, name+MESSAGE_DB, null, 3);
		this.name = name;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE table IF NOT EXISTS "+name+MESSAGE_NAME+
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT,msgId TEXT,fid TEXT,sendId TEXT," +
				"content TEXT,trans TEXT,isNew Text,time Text," +
				"isImage Text,url Text)");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("chendi", "onUpgrade");
		// Every upgrade from an older version runs only this ALTER, which adds the url column.
		// onCreate already includes url, so freshly created files never take this path.
		String sql = "alter table "+name+MESSAGE_NAME+" add column url TEXT NULL";
		db.execSQL(sql);
	}

}
