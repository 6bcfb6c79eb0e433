/*
 * Starts LoopMsgService each time a broadcast reaches this receiver, whatever the intent's action
 * or extras.
 */
package com.meltabex.bglast.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltabex.bglast.service.LoopMsgService;

public class AlarmReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent it = new Intent(context,LoopMsgService.class);
		context.startService(it);
	}
	
}
