/*
 * Schedules one-shot, device-waking alarms through AlarmManager and can chain them into a
 * repeating timer. Call init first so a receiver is registered for the action built from
 * ALARM_ACTION plus the alarm name. setAlarm arms a broadcast of that action. When it arrives,
 * onReceiveBroadcast asks the listener for the next interval and re-arms. cancel removes the
 * pending alarm, and uninit unregisters the receiver.
 */
package com.tencent.wns.Network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

/**
 * alarm service
 */
public class AlarmService {
	/**不再定时*/
	public static final long CANCEL_NOW = -1;
	/**沿用上次的定时时长*/
	public static final long LIKE_LAST_TIME = 0;
	
	/**闹钟动作的前缀*/
	static public final String ALARM_ACTION = "com.tencent.wns.alarm.";
	
	public interface OnAlarmListener {
        /**
         * 定时到达时回调
         * @param service 触发的AlarmService
         * @return 下一次定时的时长，<br>
         * 如果该值为{@link #LIKE_LAST_TIME}，表示新的定时长度和上次定时一样；<br> 
         * 如果该值为{@link #CANCEL_NOW}，表示不再定时；<br>
         * 如果是正数，表示新的定时长度，单位：毫秒。
         */
		public abstract long onAlarmTime(AlarmService service);
	}
	
	
	/**
	 * 构造AlarmService，没有名字
	 */
	public AlarmService(Context context) {
		// Instances that share a name share one action, so one broadcast reaches every registered
		// receiver with that name.
		this(context, "DEFAULT");
	}
	
	
	/**
	 * 构造AlarmService，指定名字
	 */
	public AlarmService(Context context, String alarmName) {
		this.context = context;
		this.alarmName = alarmName;
	}
	
	/**
	 * 初始化服务，将广播Alarm对应的消息
	 */
	public void init() {
		IntentFilter intentFilter = new IntentFilter(ALARM_ACTION + alarmName);
		alarmReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				onReceiveBroadcast(ctx, intent);
			}
			
		};
		// Without this registration the alarm still fires, but onReceiveBroadcast never runs and
		// no listener is called.
		context.registerReceiver(alarmReceiver, intentFilter);
		
	}
	
	/**
	 * 设定下次定时的时间
	 * @param timeOrLengthofWait 等待的时长，单位：毫秒
	 * @param listener 定时到达时的回调
	 * @return 是否设置成功
	 */
	public boolean setAlarm(long timeOrLengthofWait,OnAlarmListener listener) {
		boolean success = true;
		try {
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            int wakeup = AlarmManager.ELAPSED_REALTIME_WAKEUP;
            // The interval is stored before scheduling so that a later LIKE_LAST_TIME result can
            // reuse it; it is kept even if scheduling throws.
            this.lastInterval = timeOrLengthofWait; //记录该次定时时长
            this.listener = listener;
			// The delay counts from boot time, including sleep. For example, an elapsedRealtime of
			// 10000 plus 5000 fires at 15000.
			long when = SystemClock.elapsedRealtime() + timeOrLengthofWait;
			
			Intent intentToFire = new Intent(ALARM_ACTION + alarmName);
			// The action and request code are the same each time, so the PendingIntent matches the
			// earlier one and set replaces any alarm still pending.
			pendingIntent = PendingIntent.getBroadcast(context, 0, intentToFire, 0);
			alarmManager.set(wakeup, when, pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		
		return success;
	}
	
	/**
	 * 执行广播
	 * @param ctx
	 * @param intent
	 */
	public void onReceiveBroadcast(Context ctx, Intent intent) {
		if (null != listener) {
            long nextInteval = listener.onAlarmTime(this);
            // Only results of 0 or more re-arm the alarm. A result of 0 becomes lastInterval, for
            // example 30000. A result of -1 or lower stops the chain.
            if (nextInteval > CANCEL_NOW) {
                if (nextInteval == LIKE_LAST_TIME) {
                    nextInteval = this.lastInterval;
                }
                this.setAlarm(nextInteval,listener);
            }
		}
	}
	
	/**
	 * 取消Alarm
	 * @return 是否取消成功
	 */
	public boolean cancel() {
		boolean success = true;
		try {
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			if (pendingIntent != null){
				alarmManager.cancel(pendingIntent);
			}
			pendingIntent = null;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		
		return success;
	}
	
	/**
	 * 释放对象资源
	 */
	public void uninit() {
		if (null != alarmReceiver) {
			// The field is cleared afterwards so a second uninit does not unregister again, which
			// would throw.
			context.unregisterReceiver(alarmReceiver);
		}
		alarmReceiver = null;
	}
	
	
	public String toString() {
		return "Alarm." + alarmName;
	}
	
	private Context context = null;
	private String alarmName = "DEFAULT";
	private OnAlarmListener listener = null;
	private PendingIntent pendingIntent;
    /**
     * Stays 0 until the first setAlarm call records a real interval.
     */
    private long lastInterval = LIKE_LAST_TIME;
	public BroadcastReceiver alarmReceiver = null;
	

}
