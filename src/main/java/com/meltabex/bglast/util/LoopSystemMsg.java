/*
 * While Contants.isFinish is false, reposts itself every 30 seconds and sends empty message 743 to
 * the handler to trigger system-message handling; constructing it clears isFinish.
 */
package com.meltabex.bglast.util;

import android.app.Activity;
import android.os.Handler;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.activity.MainActivity;

public class LoopSystemMsg implements Runnable {

	private Handler mhandler;
	public RequestQueue queue;
	public Activity srcActivity;
	public Class<MainActivity> desActivity;

	public LoopSystemMsg(Handler handler, Activity srcActivtiy,
			Class<MainActivity> desActivity) {
		this.mhandler = handler;
		this.srcActivity = srcActivtiy;
		this.desActivity = desActivity;
		Contants.isFinish = false;
	}

	@Override
	public void run() {
		// Once isFinish is true nothing is reposted, so this is the last pass.
		if (!Contants.isFinish) {
			mhandler.postDelayed(this, 30 * 1000);
			// 通知 handler 处理系统消息
			mhandler.sendEmptyMessage(743);
		}
		if (queue == null) {
			queue = Volley.newRequestQueue(Contants.context);
		}

	}

}
