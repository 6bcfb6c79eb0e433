/*
 * Runs one heartbeat round each time it is started: sends a JSON message with opt 100 over the
 * shared WebSocket connection, resubmits every saved purchase file for the current user, and
 * schedules an AlarmManager broadcast to AlarmReceiver 10 seconds later unless Contants.isFinish
 * is set. Each purchase is posted on its own thread, and the server's status code decides whether
 * its file is deleted; files left in place are sent again on the next start.
 */
package com.meltabex.bglast.service;

import Logi.MyLog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.google.gson.JsonObject;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.broadcast.AlarmReceiver;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.NetUtil;
import com.meltabex.bglast.util.Util;

import de.tavendo.autobahn.WebSocketConnection;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LoopMsgService extends Service{

	/**
	 * Read once when the service object is created, so a connection assigned to NetUtil.wsc later
	 * is not seen by this instance.
	 */
	WebSocketConnection wsc = NetUtil.wsc;
	public AlarmManager manager;
	
	//订单本地地址
	public String sdCardPaht = Environment.getExternalStorageDirectory()
			.getAbsolutePath()+File.separator;
	/**
	 * Order files are read from this folder plus the current Contants.userID.
	 */
	public String filePath = sdCardPaht+"Pkdating/googleorder"+File.separator;
	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("ServiceonCreate");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		JsonObject json = new JsonObject();
		json.addProperty("opt", 100);
		wsc.sendTextMessage(json.toString());
		MyLog.i("MyLog1", "10发送心跳：");
		System.out.println("发送心跳1："+"："+json.toString());
		// GooglePayUtil keeps each unconfirmed order as googleorder/<userId>/<uuid>.json
		for(String googleOrder : Util.getAllFiles(filePath+Contants.userID)){
			sendPurchase(Util.getStringFromSD(googleOrder), googleOrder);
		}
		
		manager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        int time = 10*1000;
        long triggerAtTime = System.currentTimeMillis() + time;
        Intent i = new Intent(this, AlarmReceiver.class);
        // Request code 0 and an equal intent give the same PendingIntent each round, so set()
        // replaces any pending alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);           
        // Once Contants.isFinish is true no alarm is set, which ends the 10-second cycle after the
        // current round.
        if(!Contants.isFinish){
        	System.out.println("10秒重调");
        	MyLog.i("MyLog1", "10秒重调");
        	manager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pi);
        }
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		System.out.println("ServiceOnDestroy");
		MyLog.i("MyLog1", "服务被Kill");
		super.onDestroy();
	}
	
	/**
	 * Posts one saved purchase to SERVER_LOGIN + "google/callBack?" with device=1 and the current
	 * userID as both userId and otherId, appending the purchase JSON unencoded; null or empty
	 * content deletes the file with no request.
	 */
	private void sendPurchase(String jsonPurchaseInfo, final String googleOrderPath){
		if(jsonPurchaseInfo != null && !"".equals(jsonPurchaseInfo)){
			final String path = Contants.SERVER_LOGIN+"google/callBack?";
			final String requestData = "device="+1+"&userId="+Contants.userID+"&otherId="+
					Contants.userID+"&jsonPurchaseInfo="+jsonPurchaseInfo;
			MyLog.i("MyLog1", "往本地服务器发送订单"+path);
			new Thread() {
				public void run() {
					String jsonData = HttpUtil.visitHttpByPost(path, requestData);
					try {
						// A reply that is not JSON, or lacks an int "status", throws
						// JSONException, which is printed and leaves the file for the next round.
						JSONObject json = new JSONObject(jsonData);
						int state = json.getInt("status");
						// Statuses 1, 3, 4 and 5 delete the file; 2 and any other value keep it.
						switch (state) {
						//1验证订单成功
						case 1:
							System.out.println("11验证订单成功，删除本地订单文件");
							Util.delFile(googleOrderPath);
							break;
						//2不处理
						case 2:
							
							break;
						//3订单验证失败，不存在此产品或用户
						case 3:
							System.out.println("33订单验证失败，不存在此产品或用户，删除本地订单文件");
							Util.delFile(googleOrderPath);
							break;
						//4订单验证不成功，该订单已处理过
						case 4:
							System.out.println("44订单验证不成功，该订单已处理过，删除本地订单文件");
							Util.delFile(googleOrderPath);
							break;
						//5订单验证不成功，服务端接收的参数有异常
						case 5:
							System.out.println("55订单验证不成功，服务端接收的参数有异常，删除本地订单文件");
							Util.delFile(googleOrderPath);
							break;
						//其他情况，订单校验未成功，没删除
						default:
							System.out.println(state+"订单校验不成功,不删除订单文件，在心跳中会继续请求");
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}.start();
		}
		//没有订单账号直接删除
		else{
			System.out.println("订单中没有订单账号，删除本地订单文件");
			Util.delFile(googleOrderPath);
		}
	}
	
}
