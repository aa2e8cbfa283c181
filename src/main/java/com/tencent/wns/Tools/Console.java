/*
 * Runs a command line and collects its standard output under a time limit. executeCommand starts
 * the process and hands it to a Console watcher thread, then joins that thread for up to timeout
 * milliseconds. The watcher copies stdout into the shared output buffer and then stores the
 * process exit code in the shared exitCode field. After the join, a non-null exitCode means the
 * process finished, so the buffered text is returned. Otherwise the process is destroyed and the
 * result carries ERR_EXECUTE_TIMEOUT with a null result.
 */
package com.tencent.wns.Tools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Console extends Thread {
	/**
	 * Equals Integer.MIN_VALUE; it is returned both when the join times out and when the calling
	 * thread is interrupted.
	 */
	public static final int ERR_EXECUTE_TIMEOUT = 0x80000000;
	/**
	 * Equals Integer.MAX_VALUE; it is returned when exec or reading the output throws IOException.
	 */
	public static final int ERR_IO_EXCEPTION  = 0x7fffffff;

	public static class ConsoleResult {
		protected int exitCode = 0;
		protected String result = null;

		public ConsoleResult(int code, String result) {
			setExitCode(code);
			setResult(result);
		}
		public int getExitCode() {
			return this.exitCode;
		}
		public String getResult() {
			return this.result;
		}
		public void setExitCode(int exitCode) {
			this.exitCode = exitCode;
		}
		public void setResult(String result) {
			this.result = result;
		}
		public String toString() {
			return this.getResult();
		}
	}

	protected Process process = null;
	/**
	 * Stays null until waitFor returns, so a null seen after the join means the process is still
	 * running.
	 */
	protected Integer exitCode = null;
	protected ByteArrayOutputStream output = new ByteArrayOutputStream();

	public Console(Process theProcess) {
		this.process = theProcess;
	}

	public Integer getExitCode() {
		return this.exitCode;
	}

	@Override
	public void run() {
		try {
			InputStream in = this.process.getInputStream();
			byte[] buffer = new byte[4096];
			int count;
			// read blocks until the process writes or closes stdout, so waitFor is reached only
			// after stdout ends or is closed by destroyProcess.
			while ((count = in.read(buffer)) != -1) {
				this.output.write(buffer, 0, count);
			}
		} catch (IOException ignore) {
			// The stream is closed when the process is destroyed.
		}
		try {
			this.exitCode = new Integer(this.process.waitFor());
		} catch (InterruptedException ignore) {
			return;
		}
	}

	public static ConsoleResult executeCommand(String cmdString, long timeout) {
		Console watchThread = null;
		BufferedReader reader = null;
		Integer exitCode = null;
		String result = "";

		try {
			Process process = Runtime.getRuntime().exec(cmdString);
			watchThread = new Console(process);
			watchThread.start();
			// Thread.join(0) waits with no limit, so a timeout of 0 never produces
			// ERR_EXECUTE_TIMEOUT unless the caller is interrupted.
			watchThread.join(timeout);
			exitCode = watchThread.getExitCode();

			if (exitCode != null) {
				// Output collected by the watcher is read after the process has exited; lines are
				// joined with no separator.
				reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(watchThread.output.toByteArray())));                
				String line = null;
				while ((line = reader.readLine()) != null) {
					result += line;
				}
			} else {
				// Closing the streams makes the watcher's blocked read throw, so the watcher
				// thread can finish.
				destroyProcess(process);
				exitCode = new Integer(ERR_EXECUTE_TIMEOUT);
				result = null;
			}
		} catch (InterruptedException ignore) {
			// Stops the watcher and the process, and restores the caller's interrupt flag.
			watchThread.interrupt();
			destroyProcess(watchThread.process);
			Thread.currentThread().interrupt();
			exitCode = new Integer(ERR_EXECUTE_TIMEOUT);
			result = null;
		} catch (IOException exception) {
			exception.printStackTrace();
			exitCode = new Integer(ERR_IO_EXCEPTION);
			result = null;
		} finally {
			if (reader != null) {
				try {
			  	reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Every path that reaches this line has set exitCode, either from the watcher or to one of
		// the error codes.
		return new ConsoleResult(exitCode.intValue(), result);
	}

	private static void destroyProcess(Process process) {
		process.destroy();
		// All three pipes are closed, and a failed close is ignored so that the remaining pipes
		// still get closed.
		for (Closeable stream : new Closeable[] { process.getInputStream(), process.getErrorStream(), process.getOutputStream() }) {
			try {
				stream.close();
			} catch (IOException ignore) {
			}
		}
	}
}
