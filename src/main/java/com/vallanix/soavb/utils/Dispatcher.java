/*
 * Sends Runnables to a cached pool for immediate background work, a three-thread scheduled pool
 * for delayed work, or the main-thread Handler. One instance is created lazily on first
 * getInstance.
 */
package com.vallanix.soavb.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Dispatcher {
	/**
	 * Class initialization makes the lazy creation thread-safe without locking.
	 */
	private static class _Holder {
		private final static Dispatcher _instance = new Dispatcher();
	}
	
	public static Dispatcher getInstance() {
		return _Holder._instance;
	}


	private final Handler _handler;
	private final ExecutorService _executor;
	private final ScheduledExecutorService _scheduler;

	private Dispatcher() {
		_handler = new Handler(Looper.getMainLooper());

		_executor = Executors.newCachedThreadPool();
		_scheduler = Executors.newScheduledThreadPool(3);
	}

	public void dispatch(Runnable runnable) {
		_executor.execute(runnable);
	}

	/**
	 * The delay is in milliseconds.
	 */
	public void dispatch(Runnable runnable, int delay) {
		_scheduler.schedule(runnable, delay, TimeUnit.MILLISECONDS);
	}

	public void dispatchToUI(Runnable runnable) {
		_handler.post(runnable);
	}
}
