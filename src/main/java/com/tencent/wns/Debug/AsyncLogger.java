/*
 * Runs a logger's work on one background thread: while the logging flag is set the thread rests
 * and then calls onRunning, and once stop clears the flag it calls onStop. The synchronized start
 * and finish share that flag, so a start that arrives after stop but before the thread exits makes
 * the same thread run its loop again instead of ending.
 */
package com.tencent.wns.Debug;

public class AsyncLogger extends ILogger implements Runnable {
    protected Thread thread;
    protected volatile boolean isLogging = false;
    protected long restTimespan = 300L; 
    protected volatile long hasRest = 0; 
    
    public synchronized void start() {
        // Starting again while the thread is alive keeps that thread running.
        isLogging = true;
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this);
            thread.start();
        }
    }
    
    private synchronized boolean finish() {
        if (isLogging) {
            return false;
        }
        thread = null;
        return true;
    }
    
    public void stop() {
        isLogging = false;
    }
    
    @Override
    public void output(long time, int level, String tag, String msg, Throwable tr) {
    }
    
    public void onRunning() {
    }
    
    public void onStop() {
    }

    @Override
    public void run() {
        do {
            while (isLogging) {
                haveARest();
                onRunning();
            }
            onStop();
        } while (!finish());
    }
    
    public void haveARest() {
        if (restTimespan > 0) {
            try {
                Thread.sleep(restTimespan);
            } catch (InterruptedException e) {
                // an interrupt only ends the rest early
            }
            // The full timespan is added even when an interrupt ended the sleep early; subclasses
            // compare this total and reset it.
            hasRest += restTimespan;
        }
    }
}
