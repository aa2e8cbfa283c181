/*
 * Collects raw LogData records instead of formatted text and hands them in batches to onLog, which
 * subclasses override and which runs on the logger thread. Each onRunning pass either delivers a
 * batch or sleeps 100 ms and adds that time to restTime.
 */
package com.tencent.wns.Debug;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class ListenerLogger extends AsyncLogger {
    
    public static class LogData {
        public int level;
        public String tag;
        public String msg;
        public Throwable tr;
        public long time;
        
        public LogData(long time, int level, String tag, String msg, Throwable tr) {
            super();
            this.level = level;
            this.tag = tag;
            this.msg = msg;
            this.tr = tr;
            this.time = time;
        }
    }
    
    protected volatile long restTime = 0;
    protected ConcurrentLinkedQueue<LogData> buffer = new ConcurrentLinkedQueue<LogData>();
    
    @Override
    public void output(long time, int level, String tag, String msg,
            Throwable tr) {
        buffer.add(new LogData(time, level, tag, msg, tr));
    }
    
    @Override
    public void onRunning() {
        // restTime counts only these 100 ms sleeps, not the AsyncLogger rest between passes. A
        // batch therefore needs eleven sleeps (1100 > 1000) after the last one, but after a quiet
        // spell the next entry goes out on the following pass. The batch size is the count seen at
        // that moment.
        if (restTime > 1000 && !buffer.isEmpty()) {
            int logCount = buffer.size();
            LogData[] logs = new LogData[logCount];
            for (int i = 0; i < logs.length; i++) {
                LogData data = buffer.poll();
                logs[i] = data;
            }
            
            restTime = 0;
            onLog(logs);
        } else {
            try {
                restTime += 100;
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    public void onLog(LogData[] logs) {
        
    }
}
