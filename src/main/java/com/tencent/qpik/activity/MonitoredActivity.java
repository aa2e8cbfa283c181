/*
 * Keeps a list of listeners with no duplicates and calls each of them after the superclass's
 * matching Activity lifecycle method has run. Registration and removal lock the list, and each
 * callback loop iterates a snapshot array. A listener may therefore add or remove listeners,
 * itself included, while it is being notified.
 */
package com.tencent.qpik.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Activity that tells registered listeners about its lifecycle, so that work it started (such as
 * Util.startBackgroundJob) can follow it.
 */
public class MonitoredActivity extends Activity {

	private final ArrayList<LifeCycleListener> mListeners = new ArrayList<LifeCycleListener>();

	public static interface LifeCycleListener {
		public void onActivityCreated(MonitoredActivity activity);

		public void onActivityDestroyed(MonitoredActivity activity);

		public void onActivityStarted(MonitoredActivity activity);

		public void onActivityStopped(MonitoredActivity activity);
	}

	/**
	 * Implements every callback as a no-op, so a subclass overrides only the events it needs.
	 */
	public static class LifeCycleAdapter implements LifeCycleListener {
		public void onActivityCreated(MonitoredActivity activity) {
		}

		public void onActivityDestroyed(MonitoredActivity activity) {
		}

		public void onActivityStarted(MonitoredActivity activity) {
		}

		public void onActivityStopped(MonitoredActivity activity) {
		}
	}

	public void addLifeCycleListener(LifeCycleListener listener) {
		synchronized (mListeners) {
			// contains uses equals, so registering the same listener twice leaves one entry and
			// one callback per event.
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public void removeLifeCycleListener(LifeCycleListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	private LifeCycleListener[] listeners() {
		synchronized (mListeners) {
			// Copying under the lock lets the callback loops run outside it.
			return mListeners.toArray(new LifeCycleListener[mListeners.size()]);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (LifeCycleListener l : listeners()) {
			l.onActivityCreated(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (LifeCycleListener l : listeners()) {
			l.onActivityDestroyed(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (LifeCycleListener l : listeners()) {
			l.onActivityStarted(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (LifeCycleListener l : listeners()) {
			l.onActivityStopped(this);
		}
	}
}
