/*
 * Checks device connectivity and runs the chat session. loadFriends wipes the local user and
 * message tables, resets the shared flags in Contants, then on one background thread fetches
 * contacts over HTTP, opens the WebSocket, and starts a 15-second timer that retries while no text
 * frame has arrived yet. Incoming frames are dispatched on their "opt" field; each branch writes
 * through UserDao and posts a numeric code to the caller's Handler. All state is static and shared
 * across threads: the connection wsc, the contacts list, and the Contants fields that the timer,
 * the close handler and the message branches read and set.
 */
package com.meltabex.bglast.util;

import Logi.MyLog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonObject;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.bean.MessageInfo;
import com.meltabex.bglast.bean.User;
import com.meltabex.bglast.db.UserDao;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import de.tavendo.autobahn.WebSocketException;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {
/**
 * Single connection shared by the first connect, every reconnect, outgoing opt 4 and opt 100
 * frames, and every disconnect call below.
 */
public static WebSocketConnection wsc=new WebSocketConnection();
	/**
	 * Contacts parsed from the last status-1 contacts reply with init 0; it is cleared and
	 * refilled there and later passed to updateLeastUser after a reconnect.
	 */
	public static List<User> list=new ArrayList<User>();
	/**
	 * 检查网络
	 * 
	 * @return
	 */
	public static boolean isOpenNetwork(Context context) {
		// Stays false when the service or the info array is null, so missing data reads as
		// offline.
		boolean netstate = false;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager != null) {
			NetworkInfo[] info = connManager.getAllNetworkInfo();
			if (info != null) {
				// Returns on the first CONNECTED entry; any one connected network is enough.
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						netstate = true;
						break;
					}
				}
			}
		}
		return netstate;

	}
	/**
	 * 请求联系人
	 * @param handler
	 */
	public static void loadFriends( final Handler handler) {
		// Local users and messages are deleted before anything is fetched, so the list is rebuilt
		// from the server replies.
		UserDao dao1=new UserDao(Contants.context);
		dao1.delMessage();
		dao1.delAll();
		// ltime 1 makes the timer's first tick, which runs immediately, a no-op; only later ticks
		// count as failed attempts.
		Contants.ltime=1;
		Contants.ChatListShow=0;
		Contants.websovketisConnection=false;
		Contants.websovketIsLoginConnection=false;
		Contants.HaveChat=0;
		// Network and socket work runs off the calling thread; results reach the UI only through
		// handler messages.
		new Thread() {
			@Override
			public void run() {
				// With this false, an unexpected close in onClose schedules a reconnect instead of
				// staying closed.
				Contants.isNormalColse=false;
				requestChatUser();
				startWebsocket();
				// Daemon timer, so it does not keep the process alive; it cancels itself once a
				// frame has arrived or the app is finishing.
				final Timer timer1=new Timer(true);
				TimerTask task1=new TimerTask() {
					@Override
					public void run() {
					
						if(!Contants.isFinish){
							if(!Contants.websovketisConnection){
								// Tick at 0 ms moves ltime from 1 to 2; the tick at 15000 ms and
								// each one after it with still no frame takes the else branch.
								if(Contants.ltime==1){
									Contants.ltime++;
								
									System.out.println("第一次"+Contants.ltime);
								}else{
									// Retry path: the socket is disconnected and the contacts
									// request repeated; reconnecting is left to onClose, which
									// restarts the socket while isNormalColse is false.
									MyLog.i("MyLog1", "登陆时重连");
									Contants.websovketIsLoginConnection=true;
									wsc.disconnect();
								
									requestChatUser();
									System.out.println("没连上断开"+Contants.ltime);
								}
							}else{
								// websovketisConnection is set by onTextMessage, so any received
								// frame, even an empty one, ends the retry loop.
								Contants.websovketIsLoginConnection=false;
								System.out.println("去掉定时器"+Contants.ltime);
								
							    timer1.cancel();
							}
						}else{
							System.out.println("应用关闭去掉定时器");
							timer1.cancel();
						}
					}
				}; 
				// First run at once, then every 15000 ms until cancelled.
				timer1.schedule(task1,0,15000);
			}

			// 请求联系人
			private void requestChatUser() {
				
				// Sent as a form body by POST; token, name and language come from the shared
				// Contants state.
				String url = Contants.SERVER + "contacts?";
				String params2 = "token=" + Contants.token + "&name=" + Contants.userName + "&lang="
						+ Contants.sysLanguage+"&device=1";
				String content2=HttpUtil.visitHttpByPost(url, params2);
				JSONObject jobj=null;
				// A null or empty reply is ignored silently, leaving list and the database as they
				// were.
				if (content2 != null && !"".equals(content2)) {
					try {

						jobj = new JSONObject(content2);
						System.out.println("是最近联系人列表内容:"+content2);
						int status = jobj.getInt("status");
						switch (status) {
						case 1:
							Contants.websocketSecondTime=System.currentTimeMillis();
							// After an unexpected close init is 1, so later contacts replies only
							// refresh websocketSecondTime and leave the list untouched.
							if(Contants.init==0){
							JSONArray data = jobj.getJSONArray("data");
							
							// Cleared before parsing, so a JSONException mid-array leaves list
							// partly filled and updateUser is never reached.
							if(list.size()>0){
								list.clear();
							}
							// HaveChat becomes 1 only when the server returned at least one
							// contact.
							if(data.length()==0){
								Contants.HaveChat=0;
							}else{
								Contants.HaveChat=1;
							}
							for (int i = 0; i < data.length(); i++) {

								// 调用 JSONObject的get方法获取数据
								JSONObject object = data.getJSONObject(i);
								String id = object.getString("id");
								String name = object.getString("name");
								
								String icon = "";
								// Empty icon stays ""; otherwise the URL is passed through
								// getImgBySize with size 80.
								if (object.getString("icon") != null&&!"".equals(object.getString("icon"))) {
									icon=object.getString("icon");  
									icon=ImageUtil.getImgBySize(icon, 80);
								}
								
								String lastContent =object.getString("txt");
								String updataTime=null;
								// Numeric times are stored as received; anything else is converted
								// by TimeUtil.getSZTime. The same rule is repeated for every
								// message time below.
								if(StringUtil.isNumeric(object.getString("time"))){
									updataTime=object.getString("time");
								}else{
									updataTime= TimeUtil.getSZTime(object.getString("time"));
								}
								String gender = object.getString("gender");
								// Boolean active is stored as the string "1" or "0", the form
								// updateOnline also uses.
								boolean active = object.getBoolean("active");
								String act="0";
								if(active){
									act="1";
								}
									list.add(new User(id, name, gender, icon, act, lastContent, updataTime));
							}
							
							System.out.println("1211212添加到联系人列表");
							// Only a fully parsed array reaches this write; then ChatListShow is
							// set and code 701 is posted.
							UserDao dao4 = new UserDao(Contants.context);
							dao4.updateUser(list);
							Contants.ChatListShow=1;
							handler.sendEmptyMessage(701);
							}
							break;
						default:
							break;
						}
						
					} catch (JSONException e) {
						// Parse errors are only logged; no handler message is sent, so the UI gets
						// no failure signal.
						System.out.println("获取联系人列表失败1231231312");
						e.printStackTrace();
					}
				}
			}

			// 连接websocket
			private void startWebsocket() {
				
				try {
					// Timestamp of this connect attempt, taken before the connect call returns.
					Contants.websocketFristTime=System.currentTimeMillis();
					// init=1 is always sent in the URL, independent of Contants.init.
					wsc.connect(Contants.SERVER_CHAT + "?token="
							+ Contants.token +"&init=1"+"&device=1", new WebSocketConnectionHandler() {
						
						@Override
						public void onOpen() {
							Contants.isNormalOpen=true;
						}
						
					 


						@Override
						public void onRawTextMessage(byte[] payload) {

						}

						@Override
						public void onClose(int code, String reason) {
							// Both flags drop on every close, so the next frame received is what
							// marks the link as up again.
							Contants.isNormalOpen=false;
							Contants.websovketisConnection=false;
							MyLog.i("MyLog1", "断开");
							// isNormalColse is true only after the silent-role branch of opt 100
							// sets it; any other close counts as unexpected.
							if(!Contants.isNormalColse){
								handler.sendEmptyMessage(702);
								// init 1 routes later opt 0 and contacts replies to their
								// after-reconnect handling.
								Contants.init=1;
								// One-shot timer that cancels itself inside its task, then
								// reconnects 1000 ms after the close.
								final Timer timer=new Timer(true);
								TimerTask task=new TimerTask() {
									@Override
									public void run() {
										timer.cancel();
										startWebsocket();
										System.out.println("1秒重连");
										MyLog.i("MyLog1", "重连");
									}
								};
								timer.schedule(task, 1000);
							}else{
								MyLog.i("MyLog1", "正常断开");
								// Normal close: no reconnect is scheduled and the shared
								// connection is told to disconnect.
								wsc.disconnect();
							}
						}
						@Override
						public void onBinaryMessage(byte[] payload) {
							
						}
						@Override
						public void onTextMessage(String payload) {

							System.out.println("返回数据"+payload);
							// Set before parsing, so even a malformed or empty frame stops the
							// login retry timer.
							Contants.websovketisConnection=true;
							JSONObject jsonobj0 = null;
							try {
								// A null or empty payload goes to the else branch, which answers
								// with an opt 100 frame.
								if(!"".equals(payload)&&payload!=null){
									jsonobj0 = new JSONObject(payload);
									
								int opt=jsonobj0.getInt("opt");
								// opt 1 with status 1 carries one new chat message; other statuses
								// are ignored.
								if(opt==1){
									int status=jsonobj0.getInt("status");
									switch(status){
									case 1:
//										id  消息id
//										address 收件人
//										from 发件人
//										txt 文字内容
//										url 图片 语音
//										time 发送时间
//										trans 翻译文本
										UserDao dao =new UserDao(Contants.context);
										// msgInfoList is replaced and refilled with this single
										// message so other code can read the latest one.
										Contants.msgInfoList=new ArrayList<MessageInfo>();
										List<MessageInfo> msgInfos=new ArrayList<MessageInfo>();
										List<User> list2 = new ArrayList<User>();
										JSONObject jsonObject=jsonobj0.getJSONObject("msg");
										String msgId1=jsonObject.getString("id");
										String messageReceiveId=jsonObject.getString("address");
										Contants.loopMsgSendId=jsonObject.getString("from");
										String content2=jsonObject.getString("txt");
										String transType="";
										// transType defaults to "" when absent.
										if(jsonObject.has("transType")){
											transType=jsonObject.getString("transType");
										}
										 // trans comes from "trans" when present; else a transType
										 // of "2" gives the trans_waiting resource text; else it
										 // is empty.
										 String trans="";
										 if(jsonObject.has("trans")){
											 trans=jsonObject.getString("trans");
										 }else if(transType.equals("2")){
											 trans =Contants.context.getResources().getString(R.string.trans_waiting);
										 }
										// Same numeric-or-convert rule as the contacts times.
										String time;
										if(StringUtil.isNumeric(jsonObject.getString("time"))){
											time=jsonObject.getString("time");
										}else{
											time= TimeUtil.getSZTime(jsonObject.getString("time"));
										}
										String isImage=jsonObject.getInt("msgType")+"";
										String msgUrl = null;
										if(jsonObject.has("url")){
											msgUrl = jsonObject.getString("url");
										}
										Contants.msgText=content2;
										Contants.msgInfoList.clear();
										Contants.msgInfoList.add(new MessageInfo(Contants.loopMsgSendId, msgId1, messageReceiveId, Contants.loopMsgSendId, content2, "" + trans, "1", time, isImage,msgUrl));
										// Incoming message from another user: stored with flag
										// "1", unread count msgSum raised, last-message time set
										// on the sender.
										if(!Contants.loopMsgSendId.equals(Contants.userID)){
											dao.updateLastMsgTime(Contants.loopMsgSendId, time);
											Contants.msgSum++;
											dao.addMessages(Contants.msgInfoList);
										}else if(Contants.loopMsgSendId.equals(Contants.userID)){
											dao.updateLastMsgTime(messageReceiveId, time);
											msgInfos.add(new MessageInfo(Contants.loopMsgSendId, msgId1, messageReceiveId, Contants.loopMsgSendId, content2, "" + trans, "0", time, isImage,msgUrl));
											dao.addMessages(msgInfos);
										}
										
										// The peer is the sender for incoming messages and the
										// address for own echoes; updateLeastUser1 returning false
										// triggers an opt 4 request for that peer.
										if(!Contants.loopMsgSendId.equals(Contants.userID)){
											list2.add(new User(Contants.loopMsgSendId + "", null, null, null, "1","" + content2,""+time));
											// Only the sender's id, active "1", text and time are
											// filled; the null fields are passed as null.
											if(!dao.updateLeastUser1(list2)){
												JsonObject jsonObject2=new JsonObject();
												jsonObject2.addProperty("address", Contants.loopMsgSendId);
												jsonObject2.addProperty("opt", 4);
												wsc.sendTextMessage(jsonObject2.toString());
											}
										}else if(Contants.loopMsgSendId.equals(Contants.userID)){
											list2.add(new User(messageReceiveId + "", null, null, null, null,null,null));
											if(!dao.updateLeastUser1(list2)){
												JsonObject jsonObject2=new JsonObject();
												jsonObject2.addProperty("address", messageReceiveId);
												jsonObject2.addProperty("opt", 4);
												wsc.sendTextMessage(jsonObject2.toString());
											}
										}
										// Any stored message marks the chat list as non-empty
										// before code 700 is posted.
										Contants.HaveChat=1;
										handler.sendEmptyMessage(700);
										break;
									default:
										break;
									}
									
								}else if (opt ==2){
									// opt 2 delivers a translation result for an already sent
									// message.
									Contants.msgInfoList=new ArrayList<MessageInfo>();
									UserDao dao=new UserDao(Contants.context);
									String msgid=jsonobj0.getString("msgId");
									String trans=jsonobj0.getString("transResult");
									int transType =jsonobj0.getInt("transType");
									//找到消息的发送者
									Contants.loopMsgSendId =null;
									//找到消息的接受者
									String address=null;
									// transType 1 takes sender and address from the frame; 2 means
									// the current user sent it and address stays null; any other
									// value leaves the sender null.
									if(transType==1){
										Contants.loopMsgSendId = jsonobj0.getString("from");
										address = jsonobj0.getString("address");
									}else if(transType == 2){
										Contants.loopMsgSendId =Contants.userID;
									}
									// This entry only goes into msgInfoList; the database changes
									// only through updateTrans.
									Contants.msgInfoList.add(new MessageInfo(Contants.loopMsgSendId, msgid, address, Contants.loopMsgSendId,null, "" + trans, "1", null,null,null));
									// The translation is written only if the message id is already
									// stored locally.
									boolean selectMsgId=dao.selectMsgId(msgid);
									if(selectMsgId){
										dao.updateTrans(msgid, trans);
									}
									
									handler.sendEmptyMessage(700);
									
								}else if(opt==3){
									UserDao dao =new UserDao(Contants.context);
									List<MessageInfo> msgInfos=new ArrayList<MessageInfo>();
									// opt 3 is a batch of messages; ids already in the database
									// are skipped, the rest are stored with flag "0" and no unread
									// count.
									JSONArray array=jsonobj0.getJSONArray("data");
									 for (int j = 0; j < array.length(); j++) {                        

										   JSONObject object = array.getJSONObject(j);
										
										   
											String msgId1=object.getString("id");
											String messageReceiveId=object.getString("address");
											String messageSenderId=object.getString("from");
											String content="";
											if(object.has("txt")){
												content=object.getString("txt");
											}
											String trans="";
											if(object.has("trans")){
												trans=object.getString("trans");
											}
											String time;
											if(StringUtil.isNumeric(object.getString("time"))){
												time=object.getString("time");
											}else{
												time= TimeUtil.getSZTime(object.getString("time"));
											}
											String isImage=object.getInt("msgType")+"";
											String msgUrl = null;
											if(object.has("url")){
												msgUrl=object.getString("url");
											}
											boolean selectMsgId=dao.selectMsgId(msgId1);
											if(!selectMsgId){
												msgInfos.add(new MessageInfo(messageSenderId, msgId1, messageReceiveId, messageSenderId, content, "" + trans, "0", time, isImage,msgUrl));
											}
												
												
									
											}
										// One write for the whole batch, then code 745 even when
										// nothing new was added.
										dao.addMessages(msgInfos);
										handler.sendEmptyMessage(745);
								}
								
								else if(opt == 0){
									//搜索活跃列表
									System.out.println("是最近联系人列表内容");
									// opt 0 with status 1 is the recent-activity snapshot; its
									// handling depends on Contants.init.
									int status=jsonobj0.getInt("status");
									switch(status){
									case 1:
										Contants.websocketSecondTime=System.currentTimeMillis();
										if(Contants.init==0){
											UserDao dao =new UserDao(Contants.context);
											 // Every id in "active" is marked online "1"; ids not
											 // listed are left unchanged.
											 JSONArray array=jsonobj0.getJSONArray("active");
											 for(int i=0;i<array.length();i++){
												  String actid=array.getString(i);
												  String act="1";
												  dao.updateOnline(actid, act);  //更新用户在线状态。
											  }
											// On the first-login path every "msg" item is added
											// with flag "1" and counted in msgSum, with no
											// duplicate-id check.
											List<MessageInfo> messageList=new ArrayList<MessageInfo>();
											
											JSONArray array1=jsonobj0.getJSONArray("msg");
											for (int j = 0; j < array1.length(); j++) {                        

												   JSONObject object = array1.getJSONObject(j);
												    String msgId=object.getString("id");
												    String messageReceiveId=object.getString("address");
													String messageSenderId=object.getString("from");
													String content=object.getString("txt");
													String trans="";
													if(object.has("trans")){
														trans=object.getString("trans");
													}
													String time;
													if(StringUtil.isNumeric(object.getString("time"))){
														 time=object.getString("time");
													 }else{
														 time= TimeUtil.getSZTime(object.getString("time"));
													 }
													
													 String isImage=object.getString("msgType");
													 
													 String msgUrl = null;
													 if(object.has("url")){
														 msgUrl=object.getString("url");
													 }
												     messageList.add(new MessageInfo(messageSenderId, msgId, messageReceiveId, messageSenderId, content, "" + trans, "1", time, isImage,msgUrl));
												   
												   Contants.msgSum++;
											  }
											
											 dao.addMessages(messageList);
											 Contants.ChatListShow=1;
											 handler.sendEmptyMessage(701);
										}else if(Contants.init==1){
											// After a reconnect only messages whose id is not
											// stored yet are added and counted.
											System.out.println("重连之后，获取的最近消息");
											UserDao dao =new UserDao(Contants.context);
											Contants.msgInfoList=new ArrayList<MessageInfo>();
											List<User> list2 = new ArrayList<User>();
											JSONArray array=jsonobj0.getJSONArray("msg");
											// HaveChat is set only when the array is non-empty.
											if(array.length()>0){
												Contants.HaveChat=1;
											}
											// loopMsgSendId is overwritten per item, so after the
											// loop it holds the sender of the last message;
											// msgText likewise ends as the last text.
											for (int j = 0; j < array.length(); j++) {                        

											   JSONObject object = array.getJSONObject(j);
											
											   
												String msgId1=object.getString("id");
												String messageReceiveId=object.getString("address");
												 Contants.loopMsgSendId=object.getString("from");
												String content2=object.getString("txt");
												 String trans="";
												 if(object.has("trans")){
													 trans=object.getString("trans");
												 }
													String time;
													if(StringUtil.isNumeric(object.getString("time"))){
														 time=object.getString("time");
													 }else{
														 time= TimeUtil.getSZTime(object.getString("time"));
													 }
												String isImage=object.getString("msgType");
												
												 String msgUrl = null;
												 if(object.has("url")){
													 msgUrl=object.getString("url");
												 }
												 list2.add(new User(Contants.loopMsgSendId + "", null, null, null, "1","" + content2,""+time));
												Contants.msgText=content2;
												// A User entry is added for each item even when its
												// message id is a duplicate.
												boolean selectMsgId = dao.selectMsgId(msgId1);
												if(!selectMsgId){
													Contants.msgInfoList.add(new MessageInfo(Contants.loopMsgSendId, msgId1, messageReceiveId, Contants.loopMsgSendId, content2, "" + trans, "1", time, isImage,msgUrl));
													Contants.msgSum++;
												}
												
											}
											// One updateLeastUser1 call covers all entries; on
											// false, an opt 4 request goes out only for the last
											// sender, and only if that is not the current user.
											if(!dao.updateLeastUser1(list2)){
												if(!Contants.loopMsgSendId.equals(Contants.userID)){
													JsonObject jsonObject=new JsonObject();
													jsonObject.addProperty("address", Contants.loopMsgSendId);
													jsonObject.addProperty("opt", 4);
													wsc.sendTextMessage(jsonObject.toString());
												}
											}
											dao.addMessages(Contants.msgInfoList);
											Contants.ChatListShow=1;
											// The contacts list from the last contacts reply is
											// written back after the reconnect messages.
											dao.updateLeastUser(list);
											handler.sendEmptyMessage(700);
										}
										break;
									default:
										break;
									}
										
									  

								}else if(opt == 4){//获取好友详情

									// opt 4 updates one user's online flag from "active" and posts
									// 7444.
									UserDao dao =new UserDao(Contants.context);
									JSONObject object=jsonobj0.getJSONObject("data");

									String uid=object.getString("uid");
									
									boolean active=object.getBoolean("active");
									String act="0";
									if(active){
										act="1";
									}
									dao.updateOnline(uid, act);
									handler.sendEmptyMessage(7444);
								
							}else if(opt == 5){//添加好友调用信息
									
									// opt 5 inserts a single new user built from "data" via
									// addUser.
									UserDao dao =new UserDao(Contants.context);
									List<User> list1 = new ArrayList<User>();
									JSONObject object=jsonobj0.getJSONObject("data");
									
									String id=object.getString("id");
									
									String name=object.getString("name");
									
									// The icon is always resized here, with no empty check as in
									// the contacts parsing.
									String icon=ImageUtil.getImgBySize(object.getString("icon"), 80);
									
									String lastContent =object.getString("txt");
									
									String updataTime=object.getString("time");
									
									// The raw time is kept unless it is not numeric, giving the
									// same result as the other branches.
									if(!StringUtil.isNumeric(object.getString("time"))){
										updataTime= TimeUtil.getSZTime(object.getString("time"));
									}
									String gender = object.getString("gender");
									boolean active = object.getBoolean("active");
									String act="0";
									if(active){
										act="1";
									}
										list1.add(new User(id, name, gender, icon, act, lastContent, updataTime));
									dao.addUser(list1);
									handler.sendEmptyMessage(7444);
								
							}else if(opt == 6){
									
									// opt 6 hands the "data" string to the UI as the obj of
									// message 746 without storing it.
									String zuid=jsonobj0.getString("data");
									
									Message msg=new Message();
									msg.what=746;
									msg.obj=zuid;
									handler.sendMessage(msg);
									
								
							}else if(opt == 100){
								// opt 100 is account state; each changed field is copied into
								// Contants and marks isChange.
								boolean isChange=false;
								if(Contants.userGold!=jsonobj0.getInt("gold")){
									Contants.userGold = jsonobj0.getInt("gold");
									isChange=true;
								}
								
								if(Contants.userLevel!=jsonobj0.getInt("membership")){
									Contants.userLevel=jsonobj0.getInt("membership");
									isChange=true;
								}
								if(Contants.userRole!=jsonobj0.getInt("role")){
									Contants.userRole=jsonobj0.getInt("role");
									isChange=true;
								}
								
								
								
								
								JSONObject jsonObject=jsonobj0.getJSONObject("interact");
								
								if(Contants.giftNum!=jsonObject.getInt("gift")){
									Contants.giftNum=jsonObject.getInt("gift");
									isChange=true;
								}
								if(Contants.visitorNum!=jsonObject.getInt("visitor")){
									Contants.visitorNum=jsonObject.getInt("visitor");
									isChange=true;
								}
								// "praise" is optional and counts 0 when absent; e.g. comment 3
								// with no praise gives aboutMeNum 3, and comment 3 with praise 2
								// gives 5.
								int comment=jsonObject.getInt("comment");
								int praise=0;
								if(jsonObject.has("praise")){
									praise=jsonObject.getInt("praise");
								}
								// The sum is compared, so a shift between comment and praise with
								// the same total is not a change.
								if(Contants.aboutMeNum!=comment+praise){
									Contants.aboutMeNum=comment+praise;
									isChange=true;
								}
								if(Contants.matchNum!=jsonObject.getInt("match")){
									Contants.matchNum=jsonObject.getInt("match");
									isChange=true;
								}
								if(Contants.passiveNum!=jsonObject.getInt("passive")){
									Contants.passiveNum=jsonObject.getInt("passive");
									isChange=true;
								}
								// One 749 message covers any number of changed fields.
								if(isChange){
									Message msg=new Message();
									msg.what=749;
									
									handler.sendMessage(msg);
								}
								// Silent role: isNormalColse is set before disconnect so onClose
								// takes the no-reconnect branch, and init returns to 0.
								if(Contants.userRole==Contants.SILENT){
									Contants.isNormalColse=true;
									Contants.init=0;
									Message msg=new Message();
									msg.what=747;
									handler.sendMessage(msg);
									wsc.disconnect();
								}
								// amount is checked even after the silent-role disconnect; a
								// change posts its own 748 message.
								int amount=jsonobj0.getInt("amount");
								if(amount!=Contants.userAmount){
									Contants.userAmount = amount;
									Message msg=new Message();
									msg.what=748;
									handler.sendMessage(msg);
								}
							}else if(opt==500){
								// isNormalColse is not changed here, so onClose follows whichever
								// branch the flag currently selects.
								wsc.disconnect();
								
							}
								}else{
									// Empty or null frames are answered with an opt 100 frame on
									// the same connection.
									MyLog.i("MyLog1", "因空发送心跳");
									JsonObject jsonObject =new JsonObject();
									jsonObject.addProperty("opt", 100);
			   						wsc.sendTextMessage(jsonObject.toString());
									
								}
							} catch (JSONException e) {
								// Stops parsing this frame only; database writes made before the
								// error stay in place.
								System.out.println("获取最近联系人列表解析出错××");
								e.printStackTrace();
							}
						}
					});
					
				} catch (WebSocketException e) {
					// A failed connect call disconnects and logs; no reconnect timer is scheduled
					// from this path.
					wsc.disconnect();
				
				
					e.printStackTrace();
				}
			}
		}.start();
	}
	
}
