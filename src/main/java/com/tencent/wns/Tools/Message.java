/*
 * Implements a polled message queue and timer wheel for one owner. PostMessage queues callbacks
 * and SetTimer/KillTimer maintain a list of timers keyed by sink identity and id. Nothing runs on
 * its own: the owner must call RunLoopMsgAndTimer repeatedly. Each call first drains every queued
 * message, then fires every timer that is due. Both lists are concurrent queues, so posting and
 * timer changes may come from other threads or from inside callbacks.
 */
package com.tencent.wns.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Message {
	private static final String TAG = "Message";
	/**
	 * mMsgList 待处理的消息队列
	 */
	private ConcurrentLinkedQueue<MSG> mMsgList = new ConcurrentLinkedQueue<MSG>();
	/**
	 * mTimerItemList 定时器列表
	 */
	private ConcurrentLinkedQueue<TimerItem> mTimerItemList = new ConcurrentLinkedQueue<TimerItem>();

	public interface MsgProc{
		public void OnMsgProc(int uMsg, Object lParam, int wParam);
	}

	public interface TimerSink	{
		public void onTimer(int uId);
	}

	public class TimerItem {
		/**
		 * bOnce is stored as an int: 0 means periodic, 1 means a one-shot not yet fired, and 2
		 * means a one-shot already fired and waiting to be removed.
		 */
		TimerItem(TimerSink timeSink ,int uId, int uElapse,boolean bOnce ){
			this.timeSink = timeSink;
			this.uId = uId;
			this.uElapse = uElapse;
			this.bOnce = bOnce ? 1 : 0;
			this.tStart = System.currentTimeMillis();
		}


		public TimerSink timeSink;
		public int uId;
		public int uElapse;
		public long tStart;
		public int bOnce;
	};

	public class MSG {
		public int message;
		public Object lParam;
		public int wParam;
		public MsgProc msgProc;
	}


	/**
	 * PostMessage 将一个消息加入到执行队列当中
	 */
	public boolean PostMessage(int uMsg, Object lParam, int wParam, MsgProc msgProc){
		MSG msg = new MSG();
		msg.lParam = lParam;
		msg.wParam = wParam;
		msg.message = uMsg;
		msg.msgProc = msgProc;

		boolean bRet = true;
		// The check runs before the add, so the queue can reach 1001 entries before posts are
		// refused with false. ConcurrentLinkedQueue.size walks the whole queue on each call.
		if(mMsgList.size()>1000){
			WNSLog.e(TAG, "ERROR: %%%%%%%% Msg Size " + mMsgList.size()+ "  > 1000");
			bRet = false;
		}else{
			mMsgList.add(msg);
		}
		return bRet;
	}

	/**
	 * 处理消息
	 */
	private boolean MsgRunLoop(){
		boolean bFired = false;
		if(mMsgList.size()==0){
			return bFired;
		}
		
		// The loop keeps polling until the queue is empty, so messages posted by a handler during
		// the drain are also run in this pass. It returns true whenever the queue was non-empty on
		// entry.
		while(true){
			MSG msg = mMsgList.poll();
			if(msg == null){
				bFired = true;
				break;
			}
			if(msg.msgProc!=null){
				msg.msgProc.OnMsgProc(msg.message,msg.lParam,msg.wParam);				    
			}
		}
		return bFired;
	}
	/**
	 * 设置定时器 如果该定时器已经存在，只重置开始时间和是否只发生一次
	 * @param uElapse 定时器计时间隔
	 * @param timeSink 定时器事件接收者
	 * @param uId 定时器编号
	 * @param bOnce  是否只发生一次
	 */
	public void SetTimer(final int uElapse, final TimerSink timeSink ,final int uId,final boolean bOnce ){
		boolean bFindSameTimer = false;
		if(mTimerItemList.size() != 0){//如果有定时器，可能设置过了，重新设置时间
			Iterator<TimerItem> it = mTimerItemList.iterator();
			while(it.hasNext()){
				TimerItem timerItem = it.next();
				// Sinks are matched by reference. On a match, uElapse is left unchanged, so a new
				// interval passed for an existing timer is ignored.
				if(timerItem.timeSink == timeSink  && timerItem.uId == uId){
					timerItem.tStart = System.currentTimeMillis();
					timerItem.bOnce = bOnce ? 1 : 0;
					bFindSameTimer = true;
					break;
				}
			}
		}
		if(!bFindSameTimer){//重新设置新的定时器
			TimerItem item = new TimerItem(timeSink,uId,uElapse,bOnce);
			mTimerItemList.add(item);
		}
	}

	/**
	 * 清理定时器，uId为0时清理该接收者的所有定时器
	 */
	public void KillTimer(final TimerSink timeSink, final int uId){
		if(mTimerItemList.size() == 0){
			return;
		}
		Iterator<TimerItem> it = mTimerItemList.iterator();
		while(it.hasNext()){
			TimerItem timerItem = it.next();
			if(timerItem.timeSink == timeSink){
				if(timerItem.uId == uId || uId==0){
					// Removing during iteration is allowed because the queue's iterator is weakly
					// consistent and does not throw on concurrent change.
					mTimerItemList.remove(timerItem);
				}
			}
		}
	}
	/**
	 * 处理消息和定时器的执行
	 */
	public boolean RunLoopMsgAndTimer(){
		// Messages always run before timers in the same pass. The result is true if either step
		// did any work.
		boolean bMsg = MsgRunLoop();
		boolean bTimer = TimerRunLoop();
		return (bMsg | bTimer);
	}

	/**
	 * 获取已经超时的定时器列表,周期定时器会重置开始时间，未超时的定时器不会影响其运行时间
	 */
	private void GetTimeOutList(final List<TimerItem> lstTimer) {
		long tCurTime = System.currentTimeMillis();
		Iterator<TimerItem> it = mTimerItemList.iterator();
		while(it.hasNext()){
			TimerItem timerItem = it.next();

			// A one-shot timer marked 2 on a previous scan is removed here. Example: set at t=1000
			// with uElapse 500, a scan at 1600 marks it 2 and fires it, and the next scan removes
			// it.
			if (timerItem.bOnce == 2) {
				mTimerItemList.remove(timerItem);
			} else {
				long tTimeOut = timerItem.tStart + timerItem.uElapse;
				if (tTimeOut <= tCurTime) {
					if (timerItem.bOnce == 1) {
						//如果是一次性定时器，仅在执行后移除
						timerItem.bOnce = 2;
						lstTimer.add(timerItem);
					} else {
						//否则只对执行对象设置新的执行时间
						timerItem.tStart = tCurTime;
						lstTimer.add(timerItem);
					}
				}
			}
		}
	}

	private boolean IsExistTimer(TimerItem item){
		boolean bExsit = false;
		Iterator<TimerItem> it = mTimerItemList.iterator();
		while(it.hasNext()){
			TimerItem timerItem = it.next();
			// The batch holds the same objects as the list, so this mainly checks whether the item
			// is still present. It is false if KillTimer removed it during an earlier callback in
			// the batch.
			if(timerItem.timeSink == item.timeSink && timerItem.uId == item.uId &&
					timerItem.uElapse == item.uElapse && timerItem.tStart == item.tStart){
				bExsit = true;
				break;
			}
		}
		return bExsit;
	}


	private boolean TimerRunLoop() {
		boolean bFired = false;

		List<TimerItem> lstTmpTimer = new ArrayList<TimerItem>();
		GetTimeOutList(lstTmpTimer);
		if(lstTmpTimer.size() == 0)
			return false;
		Iterator<TimerItem> it = lstTmpTimer.iterator();
		while (it.hasNext()){
			TimerItem timerItem = (TimerItem)it.next();
			// A timer killed by an earlier callback in this batch is skipped even though it had
			// already been collected as due.
			if(!IsExistTimer(timerItem)){
				continue;
			}
			if(timerItem.timeSink != null)
			{
				bFired = true;
				timerItem.timeSink.onTimer(timerItem.uId);
			}
		}
		return bFired;
	}

}
