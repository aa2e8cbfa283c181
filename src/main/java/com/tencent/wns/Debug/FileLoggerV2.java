/*
 * Queues formatted entries and writes them from the AsyncLogger thread, which rests 2000 ms per
 * pass. Each batch of up to 21 entries is joined into one string, and its bytes go to writeToday
 * on a FileLogSystemV3. That log system is given an external-storage path and an app-files path,
 * both ending in the company name. flush sets a flag and interrupts the thread, so its rest ends
 * early and the next pass writes.
 */
package com.tencent.wns.Debug;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileLoggerV2 extends AsyncLogger {

    protected FileLogSystemV3 mLogSystem;
    protected ConcurrentLinkedQueue<String> buffer = new ConcurrentLinkedQueue<String>();
    protected ArrayList<String> logs = new ArrayList<String>();
    /**
     * volatile because flush sets it from the caller's thread while onRunning reads and clears it
     * on the logging thread.
     */
    protected volatile boolean flush = false;

    public FileLoggerV2(Context context, String company, int max_file_size, int max_file_period) {
        super();
        restTimespan = 2000;
        String externalFilesPath = 
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Tencent" + File.separator + "wns" + File.separator + company;
        String internalFilesPath = context.getFilesDir().getAbsolutePath() + File.separator + company;
        mLogSystem = new FileLogSystemV3(externalFilesPath, internalFilesPath, max_file_size, max_file_period);
        start();
    }
    
    public FileLoggerV2(Context context) {
        this(context, "default", 0, 0);
    }
    
    public FileLogSystemV3 getFileLogSystem() {
        return mLogSystem;
    }
    
    @Override
    public void output(long time, int level, String tag, String msg,
            Throwable tr) {
        buffer.add(format(time, level, tag, msg, tr));
    }
    
    private void writeToFile(ArrayList<String> logs) {
        StringBuilder builder =  new StringBuilder();
        for (String log : logs) {
            builder.append(log);
        }
        // getBytes uses the platform default charset.
        byte[] data = builder.toString().getBytes();
        mLogSystem.writeToday(data);
    }

    public void flush() {
        flush = true;
        if (thread != null && thread.isAlive()) {
            try {
                thread.interrupt(); 
            } catch (Exception e) {
            }
        }
    }
    
    @Override
    public void onRunning() {
        // Batches of at most 21 entries are written until 20 or fewer remain; the flag and hasRest
        // reset even when the queue is empty.
        while (buffer.size() > 20 || flush || hasRest > 10000) {
            flush = false;
            hasRest = 0;
            String log = buffer.poll();
            if (log != null) {
                logs.clear();
                logs.add(log);
                for (int i = 0; i < 20; i++) {
                    log = buffer.poll();
                    if (log == null) {
                        break;
                    }
                    logs.add(log);
                }
                // write to file
                if (logs.size() > 0) {
                    writeToFile(logs);
                }
            }
        }
    }
    
}
