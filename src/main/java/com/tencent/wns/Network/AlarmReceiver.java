/*
 * Receives alarm broadcasts and passes each intent's action string to the ServiceManager
 * singleton's onAlarmTime.
 */
package com.tencent.wns.Network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.wns.ServiceManager;

/**
 * alarm receiver
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        ServiceManager.Instance().onAlarmTime(context,intent.getAction());
	}

}
