/*
 * Lazily builds one shared pool of five daemon threads and hands that same Executor to every
 * caller.
 */
package com.dallara.http;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络请求和后台任务共用的线程池
 */
public class AbThreadFactory {

	private static final int POOL_SIZE = 5;

	private static Executor mExecutorService = null;

	/**
	 * Threads get a running number starting at 1 and are marked daemon, so idle pool threads never
	 * keep the process alive by themselves.
	 */
	private static final ThreadFactory mThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "AbThreadFactory #" + mCount.getAndIncrement());
			thread.setDaemon(true);
			return thread;
		}
	};

	public static synchronized Executor getExecutorService() {
		if (mExecutorService == null) {
			// Core and maximum sizes are equal and the queue is unbounded, so at most five tasks
			// run at once while the rest wait; the 10-second keep-alive only applies to threads
			// above core size, and there are none.
			mExecutorService = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 10, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(), mThreadFactory);
		}
		return mExecutorService;
	}
}
