/*
 * Queues each formatted entry and writes the queue from its own thread, appending to a file whose
 * name comes from a pattern with '%time%' replaced by the current time. The constructor starts
 * that thread. run calls onRunning every 300 ms while logging, then calls onStop once to write
 * what is left. Callers of output share only the concurrent queue with that thread, and the batch
 * list is reused for every batch.
 */
package com.tencent.wns.Debug;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileLogger extends AsyncLogger {
    
    /**
     * Shared across instances, so getFilename formats under a lock on it.
     */
    public static SimpleDateFormat TimeFormat = new SimpleDateFormat("yyyyMM-ddHHmmss");
    
    /**
     * getLogFile picks a new name once the current file reaches this length; left at
     * Long.MAX_VALUE, the first name stays in use.
     */
    protected long MAX_FILE_SIZE;
    protected long MAX_FILE_COUNT;
    protected int ONCE_LOG_COUNT;
    
    protected String directory;
    protected String filenameFormat; 
    protected File logFile;
    protected ArrayList<String> logs;
    protected ConcurrentLinkedQueue<String> buffer;
    
    /**
     * start comes last, so the thread begins only after the directory and format are set.
     */
    public FileLogger(String directory, String filenameFormat) {
        MAX_FILE_SIZE = Long.MAX_VALUE;
        MAX_FILE_COUNT = Long.MAX_VALUE;
        ONCE_LOG_COUNT = 30;
        
        this.directory = "";
        this.filenameFormat = "";
        logFile = null;
        logs = new ArrayList<String>();
        buffer = new ConcurrentLinkedQueue<String>();
        
        setDirectory(directory);
        setFilenameFormat(filenameFormat);
        
        start();
    }
    
    @Override
    public void output(long time, int level, String tag, String msg,
            Throwable tr) {
        buffer.add(format(time, level, tag, msg, tr));
    }

    @Override
    public void onRunning() {
        // Nothing is written until more than 20 entries are queued, then batches of at most 21 are
        // written until 20 or fewer remain; a smaller backlog waits for more entries or for stop.
        while (buffer.size() > 20) {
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
    
    @Override
    public void onStop() {
        super.onStop();
        logs.clear();
        // Only the count seen now is drained; entries added while draining stay queued.
        int finalCount = buffer.size();
        for (int i = 0; i < finalCount; i++) {
            String log = buffer.poll();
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
    
    /**
     * Replaces the base loop: the 300 ms sleep follows each pass, and the method ends after one
     * onStop without the base finish check. A later start therefore creates a new thread only
     * after this one has exited.
     */
    @Override
    public void run() {
        while (isLogging) {
            onRunning();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        onStop();
    }
    
    protected File getLogFile() {
        if (logFile == null) {
            logFile = new File(getFilename());
        } else {
            if (logFile.length() >= MAX_FILE_SIZE) {
                logFile = new File(getFilename());
            }
        }
        return logFile;
    }
    
    /**
     * Opens the file in append mode for each batch; an IOException is printed and that batch is
     * lost.
     */
    private void writeToFile(List<String> logs) {
        File file = getLogFile();
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            for (String log : logs) {
                writer.write(log);
            }
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    /**
     * With directory '/sdcard/log' and format 'app_%time%.log', the result is '/sdcard/log/app_'
     * plus the time as yyyyMM-ddHHmmss plus '.log'. A format without '%time%' gives the same name
     * on every call.
     */
    public String getFilename() {
        String time;
        synchronized (TimeFormat) {
            time = TimeFormat.format(System.currentTimeMillis());
        }
        String filename = filenameFormat.replace("%time%", time);
        filename = this.directory + File.separator + filename;
        return filename;
    }

    public void setFilenameFormat(String filenameFormat) {
        this.filenameFormat = filenameFormat;
    }
    
}
