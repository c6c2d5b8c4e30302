/*
 * Counts the calls and the summed duration of runnables passed to track. Runnables are grouped by
 * a key: the describe() string of a TrackedRunnable whose track() returns true, or otherwise the
 * runnable's class.
 */
package com.privavik.eclipse.code.core.performance;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class UIRunnableMonitor {

	public static class UIWork {
		public String name;
		public int invocations;
		public long totalTime;
	}

	private Map<Object, UIWork> trackedWork = Collections.synchronizedMap(new HashMap<>());

	public Date startAt = new Date();

	public SortedSet<UIWork> getUIWork() {
		TreeSet<UIWork> work = new TreeSet<>((w1, w2) -> {
			int comp = w2.invocations - w1.invocations;
			if (comp != 0)
				return comp;

			comp = w1.name.compareTo(w2.name);
			if (comp != 0)
				return comp;

			return Integer.compare(System.identityHashCode(w1), System.identityHashCode(w2));
		});

		// Iterating a view of a synchronized map requires holding the map's lock. The returned set
		// holds the live UIWork objects, which later track calls keep updating.
		synchronized (trackedWork) {
			work.addAll(trackedWork.values());
		}
		return work;
	}

	public void stop() {
		PerformanceMonitor.getInstance().setUIThreadMonitorActive(false);
	}

	void track(Runnable runnable, long duration) {
		UIWork work = workFor(runnable);
		if (work != null) {
			work.invocations++;
			work.totalTime += duration;
		}
	}

	private UIWork workFor(Runnable runnable) {
		Object key;
		if (runnable instanceof TrackedRunnable) {
			TrackedRunnable tr = (TrackedRunnable) runnable;
			if (!tr.track())
				return null;

			key = tr.describe();
		} else {
			key = runnable.getClass();
		}

		UIWork work = trackedWork.get(key);
		if (work == null) {
			work = new UIWork();
			if (key instanceof String) {
				work.name = (String) key;
			} else {
				// A class key takes its name from the first runnable of that class that is seen.
				work.name = extractName(runnable);
			}

			trackedWork.put(key, work);
		}

		return work;
	}

	private String extractName(Object runnable) {
		Class c = runnable.getClass();

		try {
			// lambdas keep their captured target in the synthetic field arg$1
			Field f = c.getDeclaredField("arg$1");
			f.setAccessible(true);
			// If arg$1 holds null, the recursive call throws, this catch absorbs the exception,
			// and the outer class name is used instead.
			return extractName(f.get(runnable));
		} catch (Exception e) {
		}

		return c.getName();
	}
}
