/*
 * Runs a task over and over on one daemon thread, sleeping one period before each run, until stop
 * clears the flag and interrupts the sleep. start does nothing while a thread exists; stop drops
 * the thread so that a later start creates a fresh one.
 */
package com.jaldevex.shimujiajumenh.utils;

/**
 * 在后台线程里每隔固定毫秒数执行一次任务：start() 之后先等一个周期再执行第一次，
 * 直到 stop()。任务本身不在主线程运行，改界面要自己转到主线程。
 */
public class CycledThread {

	private final Runnable mTask;
	private final long mPeriod;
	private Thread mThread;
	private volatile boolean mRunning;

	public CycledThread(Runnable task, long periodMs) {
		mTask = task;
		mPeriod = periodMs;
	}

	public synchronized void start() {
		if (mThread != null) {
			return;
		}
		mRunning = true;
		mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (mRunning) {
					try {
						Thread.sleep(mPeriod);
					} catch (InterruptedException e) {
						break;
					}
					// Checked again after waking, so a stop that lands during the sleep skips the
					// pending run.
					if (!mRunning) {
						break;
					}
					try {
						mTask.run();
					} catch (RuntimeException e) {
						Log.w("CycledThread", "", e);
					}
				}
			}
		}, "CycledThread");
		mThread.setDaemon(true);
		mThread.start();
	}

	public synchronized void stop() {
		mRunning = false;
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}
}
