package com.zalbeza.nationtv.live.connection;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs every HttpConnection off the UI thread. push hands the request to a small fixed pool of
 * worker threads, so at most POOL_SIZE requests are in flight and the rest wait in order. The
 * request is kept in the running list until it reports didComplete.
 */
public class ConnectionManager {
	private static final int POOL_SIZE = 4;

	private static ConnectionManager instance;

	private final ArrayList<HttpConnection> running = new ArrayList<HttpConnection>();
	private final ExecutorService executor;

	private ConnectionManager() {
		final AtomicInteger count = new AtomicInteger();
		executor = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "HttpConnection-" + count.incrementAndGet());
				// Workers never keep the process alive on their own.
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	/**
	 * Queues the request; its run method is called on a worker thread. HttpConnection.run reports
	 * didComplete itself only when no exception was thrown, so it is also dropped here once run
	 * returns, whatever the outcome.
	 */
	public void push(final HttpConnection connection) {
		synchronized (running) {
			running.add(connection);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					connection.run();
				} finally {
					didComplete(connection);
				}
			}
		});
	}

	/**
	 * Called by the request when it has finished; it is dropped from the running list.
	 */
	public void didComplete(HttpConnection connection) {
		synchronized (running) {
			running.remove(connection);
		}
	}
}
