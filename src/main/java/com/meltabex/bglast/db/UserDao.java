/*
 * Stores contacts and chat messages in two SQLite tables whose names share a prefix from
 * Util.getTableName, one ending in "user" and one in "message", both reached through a
 * UserDBHelper built with that same prefix. Contact methods work on the shared db field: each
 * reopens it for writing when an earlier call closed it, runs its SQL and in most paths closes it
 * again. Message methods instead take a local handle from the helper on every call and close it at
 * the end. The two tables meet in selectLeastUser, which joins unread messages to their senders to
 * build a contact list with unread counts. Conversations are read by pairing a contact id with
 * Contants.userID.
 */
package com.meltabex.bglast.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.bean.MessageInfo;
import com.meltabex.bglast.bean.User;
import com.meltabex.bglast.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserDao {
	private UserDBHelper helper;
	/**
	 * Shared handle for contact methods. The constructor opens it readable, most methods close it
	 * at their end, and the next method's isOpen check reopens it writable.
	 */
	private SQLiteDatabase db;
	/**
	 * Kept so every method recomputes the table prefix through Util.getTableName at call time
	 * instead of caching it.
	 */
	private Context context;

	public UserDao(Context context){
		String defaultName = Util.getTableName(context);
		this.context = context;
		helper = new UserDBHelper(context, defaultName);
		// The first contact call finds this readable handle open and uses it as is; after a close,
		// later calls get a writable one.
		db = helper.getReadableDatabase();
	}
	
	/**
	 * Returns how many contact rows carry the given id, so 0 means the contact is unknown. The
	 * number comes from the cursor's row count, not from a count query.
	 */
	public int selectUser(String id) {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String name = Util.getTableName(context) + "user";
		Cursor cursor = db.rawQuery("select * from " + name
				+ " where userID = ?", new String[] { id + "" });
		int result = cursor.getCount();
		cursor.close();
		db.close();
		return result;
	}
	
	/*
	 * 查询用户姓名
	 */
	public String selectUserName(String id) {
		// Stays empty when no row matches. If several rows share the id, the loop keeps the last
		// row's name.
		String result = "";
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String name = Util.getTableName(context) + "user";
		Cursor cursor = db.rawQuery("select * from " + name
				+ " where userID = ?", new String[] { id + "" });
		while (cursor.moveToNext()) {
			result = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		db.close();
		return result;
	}
	
	/*
	 * 模糊查询用户
	 */
	public List<User> fastSearch(String str) {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		List<User> list = new ArrayList<User>();
		String name = Util.getTableName(context) + "user";
		// Prefix match: for str "An" the pattern is "An%", which matches names starting with An.
		// An empty str matches every row.
		Cursor cursor = db.rawQuery("select * from " + name+
				" where name like ? ", new String[]{str + "%"});
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor
					.getColumnIndex("userID"));
			String n = cursor.getString(cursor.getColumnIndex("name"));
			String g = cursor.getString(cursor.getColumnIndex("gender"));
			String icon = cursor.getString(cursor.getColumnIndex("icon"));
			String online = cursor.getString(cursor.getColumnIndex("online"));
			String last = cursor.getString(cursor.getColumnIndex("lastContent"));
			String lastT = cursor.getString(cursor.getColumnIndex("updateTime"));
			User user = new User(id, n, g, icon, online, last, lastT);
			list.add(user);
		}
		cursor.close();
		db.close();
		return list;
	}

	public List<Integer> selectID() {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		List<Integer> list = new ArrayList<Integer>();
		String name = Util.getTableName(context) + "user";
		// Reads the table's _id column, not the contact id. selectUserID below reads userID and
		// takes it as an int.
		Cursor cursor = db.rawQuery("Select _id from " + name, null);
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			list.add(id);
		}
		cursor.close();
		db.close();
		return list;
	}

	public List<Integer> selectUserID() {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		List<Integer> list = new ArrayList<Integer>();
		String name = Util.getTableName(context) + "user";
		Cursor cursor = db.rawQuery("Select userID from " + name, null);
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex("userID"));
			list.add(id);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/*
	 * 联系人
	 */
	public List<User> selectLeastUser() {		
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		List<User> list = new ArrayList<User>();
		String name = Util.getTableName(context) + "user";
		String messName = Util.getTableName(context) + "message";
		// The left join keeps contacts with no unread messages. Only messages they sent with isNew
		// '1' join, and sum(isNew) per userID counts them: three unread messages from one contact
		// give msgCount 3, while a contact with none gets a NULL sum. Online contacts come first,
		// then the most recently updated.
		Cursor cursor = db.rawQuery("select *,sum(isNew) as 'msgCount' from "
				+ name + " left join " + messName + " on userID=sendId and isNew='1' "
				+ "group by userID order by online desc, updateTime desc", null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor
					.getColumnIndex("userID"));
			String n = cursor.getString(cursor.getColumnIndex("name"));
			String g = cursor.getString(cursor.getColumnIndex("gender"));
			String icon = cursor.getString(cursor.getColumnIndex("icon"));
			String online = cursor.getString(cursor.getColumnIndex("online"));
			String last = cursor.getString(cursor.getColumnIndex("lastContent"));
			String lastT = cursor.getString(cursor.getColumnIndex("updateTime"));
			int msgC = cursor.getInt(cursor.getColumnIndex("msgCount"));
			User user = new User(id, n, g, icon, online, last, lastT, msgC);
			list.add(user);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	public int selectLeastUserCount() {		
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String name = Util.getTableName(context) + "user";
		Cursor cursor = db.rawQuery("select * from "
				+ name, null);
		// Counts every contact row, the same set that selectLeastUser lists.
		int result = cursor.getCount();
		cursor.close();
		db.close();
		return result;
	}
	
	public void updateUser(List<User> lusers) {
		// An empty list leaves the table as is; otherwise the whole table is replaced. delAll
		// closes the shared handle, and addUser reopens it for the inserts.
		if (lusers.size() > 0) {
			delAll();
			addUser(lusers);
		}
	}
	
	/**
	 * Uses the caller's open handle and leaves it open; the caller closes it after its own writes.
	 */
	public List<String> selectUsers(SQLiteDatabase db) {		
		List<String> list = new ArrayList<String>();
		String name = Util.getTableName(context) + "user";
		Cursor cursor = db.rawQuery("select userId from "
				+ name, null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("userID"));
			list.add(id);
		}
		cursor.close();
		return list;
	}
	
	public void updateLeastUser(List<User> lusers) {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String name = Util.getTableName(context) + "user";
		// Ids are read once before the loop, so an id that is new and appears twice in lusers gets
		// inserted twice.
		List<String> contantId = selectUsers(db);
		//已存在的用户更新最后消息，不存在的用户插入
		for (User u : lusers) {
			// Known contacts only get their last message and time refreshed; name, icon and online
			// keep their stored values.
			if(contantId.contains(u.getId())){
				db.execSQL("update " + name + " set lastContent=?, updateTime=? where userID=?",
						new Object[]{u.getLastContent(), u.getUpdateTime(), u.getId()});
			} else{
				db.execSQL("insert into " + name
						+ " (userID,name,gender,icon,online,lastContent,updateTime) values(?,?,?,?,?,?,?)",
						new Object[] { u.getId(),u.getName(), u.getGender(),
								u.getIcon(), u.getOnline(), u.getLastContent(), u.getUpdateTime() });
			}			
		}
		db.close();
	}
	
	public boolean updateLeastUser1(List<User> lusers) {
		// Stays true for an empty list or when the first user's id is already stored. Later users
		// in the list are not checked.
		boolean result = true;
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		List<String> contantId = selectUsers(db);
		//只检查第一个用户是否已存在
		Iterator<User> iterator = lusers.iterator();
		if (iterator.hasNext()) {
			User u = iterator.next();
			if(!contantId.contains(u.getId())){
				result = false;
			}
		} else {
			// The handle is closed only on this branch. With a non-empty list it stays open, and
			// the next call's isOpen check reuses it.
			db.close();
		}
		return result;
	}
	
	public void updateOnline(String id, String online) {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String name = Util.getTableName(context) + "user";
		db.execSQL("update " + name + " set online=? where userID = ?",
					new Object[]{online, id});
		db.close();
	}
	
	public void updateLastMsgTime(String id, String updatetime) {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String name = Util.getTableName(context) + "user";
		db.execSQL("update " + name + " set updateTime=? where userID = ?",
					new Object[]{updatetime, id});
		db.close();
	}
	
	public void deleteLeast(String uId) {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String name = Util.getTableName(context) + "user";
		// Removes only the contact row; the contact's messages stay until delUserMessage clears
		// them.
		db.execSQL("delete from " + name + " where userID=?",
				new Object[] { uId });
		db.close();
	}
	
	public void update(User user) {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String name = Util.getTableName(context) + "user";
		// Gender, lastContent and updateTime keep their stored values.
		db.execSQL("update " + name + " set name=?,icon=?,online=? where userID = ?",
					new Object[]{user.getName(),user.getIcon(), user.getOnline(), user.getId()});
		db.close();
	}

	public void deletUser(User user) {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String formName = Util.getTableName(context) + "user";
		db.execSQL("delete from " + formName + " where userID = ?",
				new Object[] { user.getId() });
		db.close();
	}

	public void insertUser(User user) {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		List<String> us = selectUsers(db);
		String uid = user.getId();
		// An id that is already stored is skipped, and in that case the handle is left open.
		if (!us.contains(uid)) {
			String formName = Util.getTableName(context) + "user";
			// Only four columns are set; gender, lastContent and updateTime get whatever default
			// the table defines.
			db.execSQL("insert into "
					+ formName
					+ " (userID,name,icon,online) values(?,?,?,?)",
					new Object[] { user.getId(), user.getName(),
							user.getIcon(), user.getOnline() });
			db.close();
		}
	}

	public void addUser(List<User> users) {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		// All inserts run in one transaction. setTransactionSuccessful followed by endTransaction
		// commits it; without the first call, endTransaction would roll the inserts back.
		db.beginTransaction();
		String formName = Util.getTableName(context) + "user";
		for (User user : users) {
			db.execSQL("insert into " + formName
					+ " (userID,name,gender,icon,online,lastContent,updateTime) values(?,?,?,?,?,?,?)",
					new Object[] { user.getId(),user.getName(), user.getGender(),
							user.getIcon(), user.getOnline(),user.getLastContent(),user.getUpdateTime() });
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	public void delAll() {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String formName = Util.getTableName(context) + "user";
		// Empties the table but keeps it, unlike dellTable.
		db.execSQL("delete from " + formName);
		db.close();
	}

	public void dellTable() {
		if (!db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		String formName = Util.getTableName(context) + "user";
		// Removes the table itself, so later contact queries need it to exist again.
		db.execSQL("Drop table " + formName);
		db.close();
	}

	/*
	 * Message表的添加、修改、删除等操作
	 */
	
	/*
	 * 查询聊天记录
	 * @return 返回所有消息
	 */
	public List<MessageInfo> selectMessage(String frid) {
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		// Local handle from the helper; message methods never reassign the shared db field.
		SQLiteDatabase db = helper.getReadableDatabase();
		String formName = Util.getTableName(context) + "message";
		// Matches both directions between frid and the signed-in id in Contants.userID, oldest
		// first.
		Cursor cursor = db.rawQuery("select * from " + formName
				+ " where (sendId=? and receiveId=?) or (receiveId=? and sendId=?)"
				+ " order by time asc",
				new String[] { frid + "", Contants.userID + "",
						frid + "", Contants.userID + "" });
		while (cursor.moveToNext()) {
			String msgId = cursor.getString(cursor.getColumnIndex("msgId"));
			String receiverId = cursor.getString(cursor
					.getColumnIndex("receiveId"));
			String sendId = cursor.getString(cursor.getColumnIndex("sendId"));
			String conent = cursor.getString(cursor.getColumnIndex("content"));
			String trans = cursor.getString(cursor.getColumnIndex("trans"));
			String isNew = cursor.getString(cursor.getColumnIndex("isNew"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			String isImg = cursor.getString(cursor.getColumnIndex("isImage"));
			String url = cursor.getString(cursor.getColumnIndex("url"));
			MessageInfo message = new MessageInfo(msgId, receiverId, sendId, conent,
					trans, isNew, time,isImg, url);
			list.add(message);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 查询与该联系人最早一条消息的时间，无记录时返回当前时间
	 * */
	public String selectLastTime(String frid) {
		String day = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		String formName = Util.getTableName(context) + "message";
		Cursor cursor = db.rawQuery("select * from " + formName
				+ " where (sendId=? and receiveId=?) or (receiveId=? and sendId=?)"
				+ " order by time asc",
				new String[] { frid + "", Contants.userID + "",
						frid + "", Contants.userID + "" });
		// With rows sorted ascending, the first row is the earliest message. If there are no rows,
		// the current time in milliseconds is returned as a string.
		if(cursor.moveToFirst()){
			day = cursor.getString(cursor
					.getColumnIndex("time"));
		}
		cursor.close();
		db.close();
		if(day==null){
			day = System.currentTimeMillis() + "";
		}
		return day;
	}
	
	public String selectLastMsg(String frid) {
		String day = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		String formName = Util.getTableName(context) + "message";
		Cursor cursor = db.rawQuery("select * from " + formName
				+ " where (sendId=? and receiveId=?) or (receiveId=? and sendId=?)"
				+ " order by time asc",
				new String[] { frid + "", Contants.userID + "",
						frid + "", Contants.userID + "" });
		// The last row in ascending order is the newest message. Returns null when the
		// conversation is empty.
		if(cursor.moveToLast()){
			day = cursor.getString(cursor
					.getColumnIndex("content"));
		}
		cursor.close();
		db.close();
		return day;
	}
	
	public String selectLastTime1(String frid) {
		String day = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		String formName = Util.getTableName(context) + "message";
		Cursor cursor = db.rawQuery("select * from " + formName
				+ " where (sendId=? and receiveId=?) or (receiveId=? and sendId=?)"
				+ " order by time asc",
				new String[] { frid + "", Contants.userID + "",
						frid + "", Contants.userID + "" });
		// Same query as selectLastTime, but it reads the newest time and returns null instead of a
		// default.
		if(cursor.moveToLast()){
			day = cursor.getString(cursor
					.getColumnIndex("time"));
		}
		cursor.close();
		db.close();
		return day;
	}
	
	public int selectMsgCounts() {
		int count = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		String formName = Util.getTableName(context) + "message";
		// Counts unread messages from every contact. The aggregate yields one row, so the loop
		// runs once.
		Cursor cursor = db.rawQuery("select count(*) as 'msgCount' from "
				+ formName+ " where isNew='1'", null);
		while (cursor.moveToNext()) {
			int c = cursor.getInt(cursor.getColumnIndex("msgCount"));
			count = c;
		}
		cursor.close();
		db.close();
		return count;
	}

	/*
	 * 修改消息状态为已读
	 */
	public void update(MessageInfo msg) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String formName = Util.getTableName(context) + "message";
		// Marks a single message read by its msgId.
		db.execSQL("update " + formName + " set isNew=? where msgId = ?",
				new Object[] { "0", msg.getMsgId() });
		db.close();
	}
	
	public void updateIsNew(String sendId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String formName = Util.getTableName(context) + "message";
		// Marks everything from this sender read, which clears the rows that selectLeastUser sums
		// for that contact.
		db.execSQL("update " + formName + " set isNew='0'" + " where sendId = ?",
					new Object[]{sendId});
		db.close();
	}
	
	/*
	 * 查询id为msgId
	 */
	public Boolean selectMsgId(String msgId) {
		String MsgID = "";
		SQLiteDatabase db = helper.getWritableDatabase();
		String formName = Util.getTableName(context) + "message";
		Cursor cursor = db.rawQuery("select * from " + formName
				+ " where msgId=?", new String[] { msgId });
		while (cursor.moveToNext()) {
			MsgID = cursor.getString(cursor.getColumnIndex("msgId"));
		}
		cursor.close();
		db.close();
		// True only when a row with this msgId exists and its stored msgId is non-empty.
		if (MsgID != null && !"".equals(MsgID)) {
			return true;
		}
		return false;
	}

	public void updateTrans(String msgId, String trans) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String formName = Util.getTableName(context) + "message";
		db.execSQL("update " + formName + " set trans=? where msgId = ?",
				new Object[] { trans, msgId });
		db.close();
	}

	/*
	 * 添加消息
	 */
	public void addMessages(List<MessageInfo> msgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String formName = Util.getTableName(context) + "message";
		// Only batches of more than ten share one transaction. For example, 11 messages commit
		// together, while 10 are inserted as ten separate statements.
		if(msgs.size() > 10){
			db.beginTransaction();
		}		
		for (MessageInfo msg : msgs) {
			// The message's fid is stored as receiveId, and markId is the column that delMsg
			// groups on.
			db.execSQL(
					"insert into "
							+ formName
							+ " (markId,msgId,receiveId,sendId,content,trans,isNew,time, isImage, url) values(?,?,?,?,?,?,?,?,?,?)",
					new Object[] { msg.getMarkId(), msg.getMsgId(), msg.getFid(), msg.getSendId(),
							msg.getContent(), msg.getTrans(), msg.getIsNew(), msg.getTime(), msg.getIsImage(),
							msg.getUrl() });
		}
		if(msgs.size() > 10){
			db.setTransactionSuccessful();
			db.endTransaction();
		}		
		db.close();
	}
	
	/*
	 * 添加消息
	 */
	public void addMessage(MessageInfo msg) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String formName = Util.getTableName(context) + "message";		
		db.execSQL(
					"insert into "
							+ formName
							+ " (markId,msgId,receiveId,sendId,content,trans,isNew,time, isImage, url) values(?,?,?,?,?,?,?,?,?,?)",
					new Object[] { msg.getMarkId(), msg.getMsgId(), msg.getFid(), msg.getSendId(),
							msg.getContent(), msg.getTrans(), msg.getIsNew(), msg.getTime(), msg.getIsImage(),
							msg.getUrl()});
		db.close();
	}

	/*
	 * 删除消息
	 * @param msgId 删除单条消息
	 */
	public void delMessages(String msgId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String formName = Util.getTableName(context) + "message";
		db.execSQL("delete from " + formName + " where msgId = ?",
				new Object[] { msgId });
		db.close();
	}
	
	/*
	 * 删除某单个联系人的所有消息
	 */
	public void delUserMessage(String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String formName = Util.getTableName(context) + "message";
		// Removes the whole conversation with this contact in both directions; the contact row
		// itself stays.
		db.execSQL("delete from " + formName + " where receiveId = ? or sendId = ?",
				new Object[] { id,id });
		db.close();
	}

	/*
	 * 删除所有消息
	 */
	public void delMessage() {
		SQLiteDatabase db = helper.getWritableDatabase();
		String formName = Util.getTableName(context) + "message";
		db.execSQL("delete from " + formName);
		db.close();
	}
	
	/*
	 * 删除多余一千条以外的已读消息
	 */
	public void delMsg() {
		SQLiteDatabase db = helper.getWritableDatabase();
		String messName = Util.getTableName(context) + "message";
		// For each row, the correlated subquery picks the 1000 newest msgIds that share its
		// markId, and rows outside that set are deleted. For example, a markId with 1200 read
		// messages loses its 200 oldest.
		String sql = "delete from " + messName + " where msgId not in "
				+ "(select msgId from " + messName + " as t where t.markId="
				+ messName + ".markId order by time desc limit 1000)";
		// Appended after the subquery's closing parenthesis, so it limits the outer delete: unread
		// messages are kept even when they are older than the newest 1000.
		sql = sql + " and isNew = '0'";
		db.execSQL(sql);
		db.close();
	}
}
