/*
 * Schedules HttpTaskRunnable jobs on a static bounded thread pool, guarded by two timeout
 * watchdogs, and lets callers cancel queued jobs by request tag. execute registers a job on the
 * waiting-timeout queue and then passes it to the pool; addRunningTimeout registers it on the
 * running-timeout queue. Two monitor threads start when the class loads. They drain these queues
 * in order, sleep out each job's remaining time and report 504 to any client still pending.
 * removeTask and cancelAllTasks take jobs out of all three queues, so neither the pool nor the
 * monitors act on them afterwards.
 */
package com.lenovo.ledriver.netdisk.utils;

import android.os.SystemClock;

import com.lenovo.ledriver.netdisk.http.Callback;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpTaskScheduler {

	private static int corePoolSize = 5;
	private static int maximumPoolSize = 10;
	private static int keepAliveTime = 10000;

	/**
	 * With 400 slots, the pool grows past 5 threads only once this queue is full, and it rejects
	 * work when it is full and 10 threads are busy.
	 */
	private static BlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<Runnable>(
			400);

	private static BlockingQueue<HttpTaskRunnable> runningTimeoutQueue = new LinkedBlockingQueue<HttpTaskRunnable>(
			400);

	private static BlockingQueue<HttpTaskRunnable> waitingTimeoutQueue = new LinkedBlockingQueue<HttpTaskRunnable>(
			800);

	/**
	 * Gives each pool thread a numbered name so it can be identified in stack traces.
	 */
	private static ThreadFactory threadFactory = new ThreadFactory() {

		private final AtomicInteger threadCounter = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			return (new Thread(r, "myThreadPool thread:"
					+ threadCounter.getAndIncrement()));
		}
	};

	/**
	 * keepAliveTime is interpreted in seconds, so idle extra threads linger for 10000 seconds.
	 */
	private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
			corePoolSize, maximumPoolSize, keepAliveTime,
			TimeUnit.SECONDS, taskQueue, threadFactory);

	private static Thread runningMonitorThread = new Thread(new Runnable() {
		@Override
		public void run() {
			runRunningTimeoutMonitor();
		}
	});
	
	private static Thread waitingMonitorThread = new Thread(new Runnable() {
		@Override
		public void run() {
			runWaitingTimeoutMonitor();
		}
	});

	static {
		// Both monitors start on first use of the class and loop for as long as the process lives.
		runningMonitorThread.start();
		waitingMonitorThread.start();
	}

	/**
	 * Unlike addWaitingTimeout, a full 400-slot queue makes add throw IllegalStateException to the
	 * caller. The monitor reads the job's startTime only when it takes the job.
	 */
	public static void addRunningTimeout(HttpTaskRunnable httpTask) {

		synchronized (runningTimeoutQueue) {
			NetLog.logInfo("adding timeout queue:" + httpTask);
			runningTimeoutQueue.add(httpTask);
		}

	}

	/**
	 * Collects matching jobs first and removes them afterwards, so removal does not interleave
	 * with the iteration. Only jobs still waiting in taskQueue are found; jobs already running are
	 * left alone. Every queued Runnable is cast to HttpTaskRunnable, so only such jobs may be
	 * given to this pool.
	 */
	public static void cancelAllTasks(Object requestTag) {
		NetLog.logInfo("clearAllTasks cancelJob");
		ArrayList<Runnable> taskCache = new ArrayList<Runnable>();

		for (Runnable task : taskQueue) {
			HttpTaskRunnable ht = (HttpTaskRunnable) task;
			Callback hc = null;
			if (ht.httpClient != null)
				hc = ht.httpClient.callback;

			if (hc != null) {

				// == compares identity, so a tag that is equal in content but is a different
				// instance does not match.
				if (hc.getTag() == requestTag)
					taskCache.add(task);

			} else {

				// A job without a client or callback has no tag to compare and is cancelled on
				// every call.
				taskCache.add(task);
			}
		}

		for (Runnable t : taskCache) {
			removeTask((HttpTaskRunnable) t);
		}

		NetLog.logInfo("clearAllTasks OK");
	}

	/**
	 * Returns true only when the job is registered for the waiting timeout and accepted by the
	 * pool. On rejection it stays registered, so the waiting monitor still picks it up.
	 */
	public static boolean execute(HttpTaskRunnable httpRunnable, boolean important) {
		boolean result = false;
		try {

			if (addWaitingTimeout(httpRunnable)) {
				threadPool.execute(httpRunnable);
				result = true;
			}

		} catch (RejectedExecutionException e) {
			NetLog.logDebug("Task,mThreadPool, full, discard");
		}
		
		return result;
	}

	/**
	 * A full 800-slot queue makes add throw; the exception is caught and the method returns false.
	 */
	public static boolean addWaitingTimeout(HttpTaskRunnable httpTask) {
		synchronized (waitingTimeoutQueue) {
			NetLog.logInfo("adding waiting timeout queue:" + httpTask);
			try {
				waitingTimeoutQueue.add(httpTask);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return false;
	}

	/**
	 * Example: startTime 1000, timeoutMillis 5000 and now 2500 give an elapsed time of 1500, so
	 * the monitor sleeps 3500 ms. Jobs are handled strictly in queue order.
	 */
	static void runRunningTimeoutMonitor() {
		Thread.currentThread().setName("HttpRunningTimeoutMonitor");

		while (!Thread.interrupted()) {

			try {

				HttpTaskRunnable htJob = runningTimeoutQueue.take();

				long elapsed = SystemClock.elapsedRealtime() - htJob.startTime;
				NetLog.logInfo("get from timeout queue:" + htJob);

				if (elapsed < htJob.timeoutMillis) {
					elapsed = htJob.timeoutMillis - elapsed;
					NetLog.logInfo("sleep a while to wait timeout:" + elapsed);
					Thread.sleep(elapsed);
				}

				// A missing or no longer pending client means the job finished in time; otherwise
				// it receives a 504 timeout.
				if (htJob.httpClient != null && htJob.httpClient.isPending()) {
					NetLog.logInfo(" a running task is timeout ");
					htJob.httpClient.notifyTimeout(504);
				} else {
					NetLog.logInfo(" timeout comes, http is NULL,it's OK");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * A job that is still queued then never runs and gets no timeout report. A job that a monitor
	 * has already taken, or a pool thread has already started, is not affected.
	 */
	public static void removeTask(HttpTaskRunnable t) {
		taskQueue.remove(t);
		runningTimeoutQueue.remove(t);
		waitingTimeoutQueue.remove(t);
	}

	/**
	 * Uses creationTime, so the timeout covers time spent waiting in taskQueue.
	 */
	static void runWaitingTimeoutMonitor() {
		Thread.currentThread().setName("HttpWaitingTimeoutMonitor");

		while (!Thread.interrupted()) {

			try {

				HttpTaskRunnable hr = waitingTimeoutQueue.take();
				long elapsed = SystemClock.elapsedRealtime() - hr.creationTime;
				NetLog.logInfo("waiting queue get from timeout queue:" + hr);

				if (elapsed < hr.timeoutMillis) {
					elapsed = hr.timeoutMillis - elapsed;
					NetLog.logInfo("waiting queue sleep a while to wait timeout:"+ elapsed);
					Thread.sleep(elapsed);
				}

				if (hr.httpClient != null && hr.httpClient.isPending()) {
					NetLog.logInfo("a waiting queue task is timeout");
					// Pulls the job from the pool queue so it is not run after being reported as
					// timed out.
					taskQueue.remove(hr);
					hr.httpClient.notifyTimeout(504);
				} else {
					NetLog.logInfo(" waiting queue timeout, http is NULL,it's OK");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
