/*
 * Runs HttpTaskRunnable jobs on a shared bounded thread pool and enforces a per-job timeout while
 * a job waits. submit first registers the job on a waiting-timeout queue and then hands it to the
 * pool. A monitor thread takes jobs from that queue in order and sleeps until the job's
 * creationTime plus timeoutMillis. If the job's client is still pending at that point, it drops
 * the job from the pool queue and reports a 504 timeout. A second monitor does the same for the
 * running-timeout queue, measured from startTime. All state is static and shared by these threads.
 */
package com.lenovo.ledriver.netdisk.utils;

import android.os.SystemClock;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpTaskDispatcher {

	private static int corePoolSize = 5;
	private static int maximumPoolSize = 10;
	private static int keepAliveTime = 10000;

	/**
	 * The pool keeps 5 threads while this 400-slot queue has room. Extra threads up to 10 are
	 * created only once it is full, and after that execute rejects new jobs.
	 */
	private static BlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<Runnable>(
			400);

	private static BlockingQueue<HttpTaskRunnable> runningTimeoutQueue = new LinkedBlockingQueue<HttpTaskRunnable>(
			400);

	/**
	 * Holds up to 800 jobs; add throws IllegalStateException when it is full, and
	 * addWaitingTimeout turns that into false.
	 */
	private static BlockingQueue<HttpTaskRunnable> waitingTimeoutQueue = new LinkedBlockingQueue<HttpTaskRunnable>(
			800);

	/**
	 * Numbers each pool thread with a shared counter so threads can be told apart in stack traces.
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
	 * keepAliveTime is given in seconds here, so idle threads above the core count stay alive for
	 * 10000 seconds.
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
		// Started in the static initializer, so both monitors begin on first use of the class and
		// loop for the life of the process.
		runningMonitorThread.start();
		waitingMonitorThread.start();
	}
	
	/**
	 * The lock only serializes callers of this method; the monitor's take does not use it. A full
	 * queue returns false instead of throwing.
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
			return false;
			
		}
		
	}

	/**
	 * Returns true only when the job was both registered for the timeout and accepted by the pool.
	 * If the pool rejects it, the job is already on the waiting queue, so the monitor still checks
	 * it later.
	 */
	public static boolean submit(HttpTaskRunnable httpRunnable, boolean important) {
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
	 * Takes jobs in insertion order and sleeps out each one's remaining time, so a later job with
	 * a shorter timeout is checked only after the earlier wait ends. Example: startTime 1000,
	 * timeoutMillis 5000 and now 2500 give an elapsed time of 1500, so the monitor sleeps 3500 ms
	 * before checking.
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

				// A job whose client is gone or no longer pending finished in time and is simply
				// dropped; a pending one is told it timed out with status 504.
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
	 * Measures from creationTime rather than startTime, so time spent queued counts toward the
	 * timeout.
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
					// Removing the job keeps a pool thread from later running a job already
					// reported as timed out; if the job has already started, remove finds nothing.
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
