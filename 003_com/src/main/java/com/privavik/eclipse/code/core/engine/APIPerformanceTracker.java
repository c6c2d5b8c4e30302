/*
 * Collects per-name timing statistics for API calls in a static map and forwards each timed call
 * to registered listeners. Callers record a call with trackInvoke or a failure with trackError,
 * and getAndClearCounters hands back the accumulated Counters and starts a fresh period. Counter
 * updates share the class lock, while the listener list has its own lock.
 */
package com.privavik.eclipse.code.core.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class APIPerformanceTracker {

	public final static class Counter {

		public String name;
		public int invocations;
		public int failures;
		public long totalTime;
		/**
		 * -1 means no sample yet, and the first recorded call replaces both; e.g. calls of 5 ms
		 * then 3 ms give min 3, max 5, total 8 and invocations 2.
		 */
		public long minTime = -1;
		public long maxTime = -1;

		@Override
		public String toString() {
			return name;
		}
	}

	private final static long AN_HOUR = TimeUnit.HOURS.toMillis(1);

	private static Map<String, Counter> counters = new HashMap<>();
	private static List<IAPIPerformanceListener> listeners = new ArrayList<>();

	public static void trackInvoke(String name, long startedAt) {
		if (name == null) {
			return;
		}
		long elapsed = System.currentTimeMillis() - startedAt;
		
		// Only durations from 0 up to just under an hour are counted, which discards clock jumps
		// and stale start times; listeners below still get the raw value, even a negative one.
		if (elapsed >= 0 && elapsed < AN_HOUR) {
			synchronized (APIPerformanceTracker.class) {
			Counter counter = getCounterFor(name);
			counter.totalTime += elapsed;
			counter.invocations++;
			if (elapsed < counter.minTime
					|| counter.minTime == -1) {
				counter.minTime = elapsed;
			}
			if (elapsed > counter.maxTime) {
				counter.maxTime = elapsed;
			}
			}
		}
		
		// Listeners run on the caller's thread while the list lock is held, so a listener that
		// blocks delays every tracked call.
		synchronized (listeners) {
			for (IAPIPerformanceListener listener: listeners) {
				listener.apiInvoked(name, elapsed);
			}
		}
	}

	public static void trackError(String name) {
		if (name == null)
			return;
		synchronized (APIPerformanceTracker.class) {
			Counter counter = getCounterFor(name);
			counter.failures++;
		}
	}

	/**
	 * Returns the counters and empties the map, so the next call for a name starts a new Counter
	 * and the returned objects are no longer updated.
	 */
	public synchronized static Counter[] getAndClearCounters() {
		Counter[] result = counters
				.values()
				.toArray(new Counter[counters.size()]);
		counters.clear();
		return result;
	}

	private synchronized static Counter getCounterFor(String name) {
		Counter counter = counters.get(name);
		if (counter == null) {
			counter = new Counter();
			counter.name = name;
			counters.put(name, counter);
		}
		return counter;
	}
	
	public static void addListener(IAPIPerformanceListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public static void removeListener(IAPIPerformanceListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
}
