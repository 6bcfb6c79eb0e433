/*
 * Reads and writes chat messages in the per-prefix message table that MessageDBOpen creates, using
 * the prefix from Util.getTableName. Each method opens the database through the helper, runs one
 * query or statement and closes it before returning, so no open handle is shared between calls.
 * isNew holds "0" for read messages: update marks one message read by msgId, and selectMessageNew
 * filters on an exact isNew value. The table name is recomputed from the context on every call,
 * while the helper keeps the file name fixed at construction.
 */
package com.meltabex.bglast.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.bean.MessageInfo;
import com.meltabex.bglast.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {

	public MessageDBOpen open;
	public Context context;
	/*
	 * message表
	 * id自增长主键
	 * msgId消息id
	 * fid接收对象id
	 * sendId发送对象id
	 * content消息内容
	 * isNew是否是新消息0表旧消息，其余表新消息
	 * time时间
	 */
	
	public MessageDao(Context context) {
		// The prefix picks both the database file and the table name, so each prefix gets its own
		// file.
		String name = Util.getTableName(context);
		this.context = context;
		open = new MessageDBOpen(context, name);
	}

	public List<MessageInfo> selectMessage(String frid) {
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		SQLiteDatabase db = open.getReadableDatabase();
		String name = Util.getTableName(context)+MessageDBOpen.MESSAGE_NAME;
		
		// Returns the conversation in both directions between frid and Contants.userID, oldest
		// first. time is TEXT, so the order is by string comparison: "9" sorts after "10".
		Cursor c = db.rawQuery("select * from "+name+" where (sendId=? and fid=?) or (fid=? and sendId=?) order by time asc", new String[]{frid+"",Contants.userID+"",frid+"",Contants.userID+""});
		// When no rows match, an empty list is returned, not null.
		while (c.moveToNext()){
			String msgId = c.getString(c.getColumnIndex("msgId"));
			String fid = c.getString(c.getColumnIndex("fid"));
			String sendId = c.getString(c.getColumnIndex("sendId"));
			String content = c.getString(c.getColumnIndex("content"));
			String trans = c.getString(c.getColumnIndex("trans"));
			String isNew = c.getString(c.getColumnIndex("isNew"));
			String time = c.getString(c.getColumnIndex("time"));
			String isImage =  c.getString(c.getColumnIndex("isImage"));
			String url  =  c.getString(c.getColumnIndex("url"));
			list.add(new MessageInfo(msgId, fid, sendId, content, trans, isNew, time, isImage, url));
		}
		c.close();
		db.close();
		return list;
	}
	
	public List<MessageInfo> selectMessageNew(String isNewM) {
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		SQLiteDatabase db = open.getReadableDatabase();
		String name = Util.getTableName(context)+MessageDBOpen.MESSAGE_NAME;
		
		// Matches isNew exactly as text. Passing "0" returns read messages; any other value
		// returns only rows stored with that exact value.
		Cursor c = db.rawQuery("select * from "+name+" where isNew=?", new String[]{isNewM+""});
		while (c.moveToNext()){
			String msgId = c.getString(c.getColumnIndex("msgId"));
			String fid = c.getString(c.getColumnIndex("fid"));
			String sendId = c.getString(c.getColumnIndex("sendId"));
			String content = c.getString(c.getColumnIndex("content"));
			String trans = c.getString(c.getColumnIndex("trans"));
			String isNew = c.getString(c.getColumnIndex("isNew"));
			String time = c.getString(c.getColumnIndex("time"));
			String isImage =  c.getString(c.getColumnIndex("isImage"));
			String url  =  c.getString(c.getColumnIndex("url"));
			list.add(new MessageInfo(msgId, fid, sendId, content, trans, isNew, time, isImage, url));
		}
		c.close();
		db.close();
		return list;
	}
	
	
	public void update(MessageInfo message) {
		SQLiteDatabase db = open.getWritableDatabase();
		String name = Util.getTableName(context)+MessageDBOpen.MESSAGE_NAME;
		String sql = "update "+name+" set isNew=? where msgId = ?";
		// Sets isNew to "0" on every row with this msgId. An absent id changes nothing, and
		// duplicate msgIds are all updated.
		db.execSQL(sql, new Object[]{"0",message.getMsgId()});
		db.close();
	}

	
	public void updateTrans(String msgId,String trans) {
		SQLiteDatabase db = open.getWritableDatabase();
		String name = Util.getTableName(context)+MessageDBOpen.MESSAGE_NAME;
		String sql = "update "+name+" set trans=? where msgId = ?";
		// Stores the translated text, matching on msgId the same way update does.
		db.execSQL(sql, new Object[]{trans,msgId});
		db.close();
	}
	
	public void addMessages(List<MessageInfo> messages){
		SQLiteDatabase db = open.getWritableDatabase();
		String name = Util.getTableName(context)+MessageDBOpen.MESSAGE_NAME;
		String sql = "insert into "+name+" (msgId,fid,sendId,content,trans,isNew,time, isImage, url)" 
				+" values(?,?,?,?,?,?,?,?,?)";
		// Each insert is a separate statement with no surrounding transaction, so a failure
		// partway leaves the earlier rows stored. An empty list only opens and closes the
		// database.
		for (MessageInfo messageInfo : messages) {
			db.execSQL(sql, new Object[]{messageInfo.getMsgId(),messageInfo.getFid(),
					messageInfo.getSendId(),messageInfo.getContent(),
					messageInfo.getTrans(),messageInfo.getIsNew(),messageInfo.getTime(),messageInfo.getIsImage(),messageInfo.getUrl()});
		}
		db.close();
	}
	
	public void addMessage(MessageInfo messageInfo){
		SQLiteDatabase db = open.getWritableDatabase();
		String name = Util.getTableName(context)+MessageDBOpen.MESSAGE_NAME;
		String sql = "insert into "+name+" (msgId,fid,sendId,content,trans,isNew,time, isImage, url)" 
				+" values(?,?,?,?,?,?,?,?,?)";
			// msgId has no unique constraint, so inserting the same id twice keeps both rows.
			db.execSQL(sql, new Object[]{messageInfo.getMsgId(),messageInfo.getFid(),
					messageInfo.getSendId(),messageInfo.getContent(),
					messageInfo.getTrans(),messageInfo.getIsNew(),messageInfo.getTime(),messageInfo.getIsImage(),messageInfo.getUrl()});
		db.close();
	}
	
	
	public void delFidMessage(String fid){
		SQLiteDatabase db = open.getWritableDatabase();
		String name = Util.getTableName(context)+MessageDBOpen.MESSAGE_NAME;
		String sql = "delete from "+name+" where fid = ?";
		// Matches only the fid column, so rows whose sendId equals the argument are kept.
		db.execSQL(sql,new Object[]{fid});
		db.close();
	}

	public void delMessage(){
		SQLiteDatabase db = open.getWritableDatabase();
		String name = Util.getTableName(context)+MessageDBOpen.MESSAGE_NAME;
		String sql = "delete from "+name;
		// Deletes every row in this prefix's table but leaves the table itself.
		db.execSQL(sql);
		db.close();
	}
}
