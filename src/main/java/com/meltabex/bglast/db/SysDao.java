/*
 * Keeps a small OWNUSER table in Sys_DBOpen's per-user file that maps a user id to its tab_name
 * and msg_name. Reads return either one IDTable for an id or the list of all stored ids.
 * updateTable writes a row for an id.
 */
package com.meltabex.bglast.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltabex.bglast.bean.IDTable;

import java.util.ArrayList;
import java.util.List;

public class SysDao {

	private Sys_DBOpen helper;

	public SysDao(Context context) {
		helper = new Sys_DBOpen(context);
	}

	public IDTable selectTable(String id) {
		SQLiteDatabase dbR = helper.getReadableDatabase();

		Cursor c = dbR.rawQuery("select * from OWNUSER where id = ?", new String[] { id + "" });
		// Stays null when no row has this id, so callers get null rather than an empty IDTable.
		IDTable table = null;
		// Only the first matching row is read. Both branches close the cursor and the database
		// before returning.
		if (c.moveToFirst()) {
			String userId = c.getString(c.getColumnIndex("id"));
			String tab_name = c.getString(c.getColumnIndex("tab_name"));
			String msg_name = c.getString(c.getColumnIndex("msg_name"));
			table = new IDTable(userId, tab_name, msg_name);
			c.close();
			dbR.close();
		} else {
			c.close();
			dbR.close();
		}
		return table;
	}

	public List<String> selectTable() {
		SQLiteDatabase dbR = helper.getReadableDatabase();
		Cursor c = dbR.rawQuery("select * from OWNUSER", null);
		List<String> IdList = new ArrayList<String>();
		while (c.moveToNext()) {
			String userId = c.getString(c.getColumnIndex("id"));
			IdList.add(userId);
		}
		c.close();
		dbR.close();
		return IdList;
	}

	public void updateTable(IDTable table) {
		SQLiteDatabase dbW = helper.getWritableDatabase();
		// The id's old row is removed first, so each id keeps one row with the latest names.
		dbW.execSQL("delete from OWNUSER where id = ?", new String[] { table.getId() });
		// The delete and the insert run without a transaction, so a failed insert leaves the id
		// with no row.
		String sql = "insert into OWNUSER (id,tab_name,msg_name)" + " values(?,?,?)";
		dbW.execSQL(sql,new String []{ table.getId(), table.getTab_name(), table.getMsg_name() });
		dbW.close();
	}

}
