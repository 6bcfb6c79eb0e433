package com.meltabex.bglast.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltabex.bglast.Contants;

public class UserDBHelper extends SQLiteOpenHelper {
	public static final String USER_DBNAME = "PapaDating_db.db";
	public static final String USER_NAME = "user";
	public static final String MESSAGE_NAME = "message";
	public String name;

	public UserDBHelper(Context context, String name) {
		// The file is keyed by Contants.userID, while table names are keyed by name. Several names
		// can share one file.
		super(context, Contants.userID + USER_DBNAME, null, 1);
		this.name = name;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the file is new. onOpen runs it again so a later helper with
		// another name on the same file gets its tables.
		db.execSQL("CREATE table IF NOT EXISTS " + name + USER_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,userID TEXT,name TEXT,gender TEXT,_group TEXT,contant TEXT,icon Text,online Text,lastContent Text,updateTime Text)");
		db.execSQL("CREATE table IF NOT EXISTS " + name + MESSAGE_NAME
				+ " (markId TEXT, _id INTEGER PRIMARY KEY AUTOINCREMENT,msgId TEXT,receiveId TEXT,sendId TEXT,"
				+ "content TEXT,trans TEXT,isNew Text,time Text,"
				+ "isImage Text,url Text)");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
