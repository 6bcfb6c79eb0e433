/*
 * Polls every 10 seconds on the given Handler until Contants.isFinish is set. Each pass sends a
 * heartbeat {"opt":100} over the shared WebSocket when it is connected, then resends any stored
 * purchase receipts. Receipts are files in a per-user directory. Each one is posted URL-encoded on
 * its own background thread and is deleted or kept depending on the server's status reply.
 */
package com.meltabex.bglast.util;

import Logi.MyLog;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.activity.MainActivity;
import com.meltabex.bglast.bean.User;

import de.tavendo.autobahn.WebSocketConnection;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoopMsg implements Runnable {

	private Handler mhandler;
	public RequestQueue queue;
	public Activity srcActivity;
	public Class<MainActivity> desActivity;
	/**
	 * Static and shared by every instance; each pass clears it and nothing here fills it.
	 */
	public static List<User> list = new ArrayList<User>();
	public Map<String, String> map = new HashMap<String, String>();
	 /**
	  * Read from NetUtil once, when the instance is created, so a later reassignment of
	  * NetUtil.wsc is not seen.
	  */
	 WebSocketConnection wsc = NetUtil.wsc;
	/**
	 * Receipts are read from this directory plus the user ID, for example ".../googleorder/42" for
	 * userID 42.
	 */
	public String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "Pkdating/googleorder"+File.separator;

	public LoopMsg(Handler handler, Activity srcActivtiy,
			Class<MainActivity> desActivity) {
		this.mhandler = handler;
		this.srcActivity = srcActivtiy;
		this.desActivity = desActivity;
		// Clearing the shared flag here lets a new instance loop again even after an earlier one
		// was stopped.
		Contants.isFinish = false;
	}

	@Override
	public void run() {
		list.clear();
		if (!Contants.isFinish) {
			// The next pass is queued before the work; once isFinish is true, the pending callback
			// is removed instead.
			mhandler.postDelayed(this, 10 * 1000);
		} else {
			mhandler.removeCallbacks(this);
		}
		
		if (queue == null) {
			queue = Volley.newRequestQueue(Contants.context);
		}
		// When no mark exists, the current time in milliseconds becomes the mark.
		if (Contants.mark == null || "".equals(Contants.mark)) {
			Contants.mark = Calendar.getInstance().getTimeInMillis() + "";
		}
		if(Contants.websovketisConnection){
			 JsonObject jsonObject = new JsonObject();
			 jsonObject.addProperty("opt", 100);
			 wsc.sendTextMessage(jsonObject.toString());
			 MyLog.i("MyLog1","正常10秒心跳");
			 System.out.println("发送心跳：1："+jsonObject.toString());
		}
		//发送购买收据
		if(Contants.IS_GOOGLE_PLAY){
			List<String> allFiles =  Util.getAllFiles(filePath+Contants.userID);
			if (allFiles.size() > 0 && allFiles != null) {
				// Every file still present is posted again on each pass until a reply deletes it.
				for(String googleOrder : allFiles){
					//给服务器发送订单
					sendPurchase(Util.getStringFromSD(googleOrder),googleOrder);
				}
			}
		}
	
		
	}

	private void sendPurchase(final String purchase ,final String googleOrderPath) {
		// A null or empty receipt deletes its file at once, without contacting the server.
		if (purchase != null && !"".equals(purchase)) {
			final String path = Contants.SERVER_LOGIN + "google/callBack?";
			// userId and otherId both carry the current user ID; only the receipt text is encoded.
			final String requestData =  
					"device=1&userId=" + Contants.userID + "&otherId=" + Contants.userID
					+"&jsonPurchaseInfo="  + encodeParam(purchase);
			MyLog.i("MyLog1","往本地服务器发送订单"+path+requestData);
			new Thread() {
				public void run() {
					String itemList = HttpUtil.visitHttpByPost(path,
							requestData);
					try {
						// A reply that is not JSON or has no status ends in the catch, so the file
						// is kept for retry.
						int status = new JSONObject(itemList).getInt("status");
						switch (status) {
						case 1:
							System.out.println("11验证订单成功，删除本地订单文件");
							Util.delFile(googleOrderPath);
							break;
						// Status 2, like any unlisted status, keeps the file so the next heartbeat
						// pass sends it again.
						case 2:
							break;
						case 3:
							System.out.println("33订单验证失败，不存在此产品或用户，删除本地订单文件");
							Util.delFile(googleOrderPath);
							break;
						case 4:
							System.out.println("44订单验证不成功，该订单已处理过，删除本地订单文件");
							Util.delFile(googleOrderPath);
							break;
						case 5:
							System.out.println("55订单验证不成功，服务端接收的参数有异常，删除本地订单文件");
							Util.delFile(googleOrderPath);
							break;
						case 6:
							System.out.println("66订单验证不成功，服务端接收的参数有异常，删除本地订单文件");
							Util.delFile(googleOrderPath);
							break;
						default:
							System.out.println(status+"订单校验不成功,不删除订单文件，在心跳中会继续请求");
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			System.out.println("订单中没有订单账号，删除本地订单文件");
			Util.delFile(googleOrderPath);
		}
	}

	private static String encodeParam(String value) {
		try {
			// Every Java platform must support UTF-8, so the catch below is not expected to run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
