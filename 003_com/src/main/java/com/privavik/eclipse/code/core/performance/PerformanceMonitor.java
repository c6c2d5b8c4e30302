/*
 * Singleton that merges CPU figures from a thread sampler and the engine monitor into sorted,
 * filtered sets, and hooks a UI-thread runnable tracker into SWT by reflection. getUtilization
 * collects ServiceUtilization entries from each requested source and keeps those the chosen
 * UtilizationOrder accepts, in that order's comparator sequence. A system job created in the
 * constructor calls reportAnomolies and reschedules itself. reportAnomolies records one metric per
 * trigger, plus one for each service whose recent average falls in a Thresholds band.
 */
package com.privavik.eclipse.code.core.performance;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class PerformanceMonitor {

	public enum UtilizationService {
		Thread, Engine
	}

	public enum UtilizationOrder {

		/**
		 * Each Most order sorts by descending value and breaks ties by name. In a TreeSet, two
		 * entries with equal value and equal name compare as equal, so only the first one added is
		 * kept. accept drops values of zero or below for the three Most orders.
		 */
		MostAllTime((u1, u2) -> {
			int o = u2.averageCPUThisVM - u1.averageCPUThisVM;
			return o != 0 ? o : u1.name.compareTo(u2.name);
		}) {
			@Override
			boolean accept(ServiceUtilization u) {
				return u.averageCPUThisVM > 0;
			}
		},

		MostRecently((u1, u2) -> {
			int o = u2.averageCPURecent - u1.averageCPURecent;
			return o != 0 ? o : u1.name.compareTo(u2.name);
		}) {
			@Override
			boolean accept(ServiceUtilization u) {
				return u.averageCPURecent > 0;
			}
		},

		MostLastSample((u1, u2) -> {
			int o = u2.averageCPULastSample - u1.averageCPULastSample;
			return o != 0 ? o : u1.name.compareTo(u2.name);
		}) {
			@Override
			boolean accept(ServiceUtilization u) {
				return u.averageCPULastSample > 0;
			}
		},

		ByName((u1, u2) -> {
			return u1.name.compareTo(u2.name);
		}) {
			@Override
			boolean accept(ServiceUtilization u) {
				return true;
			}
		};

		private Comparator<ServiceUtilization> comparator;

		private UtilizationOrder(Comparator<ServiceUtilization> comparator) {
			this.comparator = comparator;
		}

		abstract boolean accept(ServiceUtilization u);

	}

	private static final PerformanceMonitor instance = new PerformanceMonitor();

	/**
	 * Delay in milliseconds between reruns of the check job, read from the system property
	 * codemix.cpu.anomoly.check; the default 240 * 60 * 1000 is 14,400,000 ms, which is four
	 * hours.
	 */
	private static final long CHECK_ANOMOLY_INTERVAL = Long.getLong("codemix.cpu.anomoly.check", 240 * 60 * 1000);

	public static class ServiceUtilization {
		public String name;
		public int averageCPUThisVM;
		public int averageCPURecent;
		public int averageCPULastSample;
	}

	private ThreadCPUMonitor threads = new ThreadCPUMonitor();
	private EngineCPUMonitor engine = new EngineCPUMonitor();
	/**
	 * Static so that the static uiRunnableTrack can reach it; it is null while UI tracking is off.
	 */
	private static UIRunnableMonitor monitorUIThread;

	private PerformanceMonitor() {
		// The job is scheduled here and run() reschedules it, so the check repeats every
		// interval.
		Job job = new Job("Check anomolies") {
			protected IStatus run(IProgressMonitor monitor) {
				reportAnomolies("periodiccheck");
				schedule(CHECK_ANOMOLY_INTERVAL);
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule(CHECK_ANOMOLY_INTERVAL);
	}

	public static PerformanceMonitor getInstance() {
		return instance;
	}

	public void setEngineMonitorActive(boolean engineMonitoring) {
		this.engine.setMonitorActive(engineMonitoring);
	}

	public boolean isEngineMonitorActive() {
		return engine.isMonitorActive();
	}

	/**
	 * The static field is copied to a local first, so a concurrent switch-off that sets it to null
	 * between the check and the call cannot cause a NullPointerException.
	 */
	public static void uiRunnableTrack(Runnable runnable, long duration) {
		if (runnable == null)
			return;
		UIRunnableMonitor monitor = monitorUIThread;
		if (monitor != null)
			monitor.track(runnable, duration);
	}

	/**
	 * If the reflective lookup fails before a monitor is created, the failure is logged and the
	 * earlier value is returned, which is null if tracking was never started.
	 */
	public UIRunnableMonitor startTrackingUIThread() {
		setUIThreadMonitorActive(true);
		return monitorUIThread;
	}

	/**
	 * Loads RunnableLock through the SWT bundle and writes its static tracker field: the Method
	 * for uiRunnableTrack switches tracking on, and null switches it off. monitorUIThread is
	 * assigned before the field, so any call routed through the method finds a monitor already in
	 * place.
	 */
	void setUIThreadMonitorActive(boolean monitoring) {
		try {
			Class<?> runableLockClass = Platform.getBundle("org.eclipse.swt")
					.loadClass("org.eclipse.swt.widgets.RunnableLock");
			Field trackerField = runableLockClass.getDeclaredField("tracker");
			trackerField.setAccessible(true);

			Method method = null;
			if (monitoring) {
				monitorUIThread = new UIRunnableMonitor();
				method = getClass().getDeclaredMethod("uiRunnableTrack", Runnable.class, long.class);
				method.setAccessible(true);
			} else {
				monitorUIThread = null;
			}

			trackerField.set(null, method);
		} catch (Exception e) {
			CodeCore.getDefault().log("Unable to activate display thread tracking", e);
		}
	}

	public boolean isUIThreadMonitorActive() {
		try {
			Class<?> runableLockClass = Platform.getBundle("org.eclipse.swt")
					.loadClass("org.eclipse.swt.widgets.RunnableLock");
			Field trackerField = runableLockClass.getDeclaredField("tracker");

			// Tracking counts as on only while the tracker field is non-null; any reflection
			// failure counts as off.
			return trackerField.get(null) != null;
		} catch (Exception e) {
			return false;
		}
	}

	public Optional<Integer> getLastThreadCPU(long threadID) {
		return threads.getThreadCPU(threadID);
	}

	public SortedSet<ServiceUtilization> getUtilization(UtilizationOrder order, UtilizationService... services) {
		SortedSet<ServiceUtilization> result = new TreeSet<>(order.comparator);
		for (UtilizationService next : services) {
			switch (next) {
			case Thread:
				for (ServiceUtilization u : threads.getThreadUtilization()) {
					if (order.accept(u))
						result.add(u);
				}
				break;
			case Engine:
				for (ServiceUtilization u : engine.getThreadUtilization()) {
					if (order.accept(u))
						result.add(u);
				}
				break;
			}
		}
		return result;
	}

	public void start() {
		threads.schedule();
		engine.schedule();
	}

	public void reportAnomolies(String triggerPoint) {

		report(triggerPoint, "measured");

		// Example: with trigger periodiccheck, a recent average of 42 falls in timeHigh and is
		// recorded as /periodiccheck/thread/worker.job/31..50. Services at 0 are skipped by
		// accept, and values of 1 or 2 match no band.
		for (ServiceUtilization next : getUtilization(UtilizationOrder.MostRecently, UtilizationService.values())) {
			Thresholds threshold = Thresholds.valueOf(next.averageCPURecent);
			if (threshold != null) {
				report(triggerPoint, next.name, threshold.toString());
			}
		}
	}

	/**
	 * Puts a slash in front of each part, so ("periodiccheck", "measured") becomes
	 * /periodiccheck/measured, which is passed to the metrics provider with the value 1.
	 */
	private void report(String... suffix) {
		StringBuffer buf = new StringBuffer();
		for (String next : suffix) {
			buf.append('/');
			buf.append(next);
		}
		CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.WORKER$CPU, buf.toString(), 1);
	}

	private enum Thresholds {
		timeLow(3, 10), timeModerate(11, 30), timeHigh(31, 50), timeVeryHigh(51, 75), timePegged(76, 100);

		private long min;
		private long max;

		private Thresholds(long min, long max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public String toString() {
			return new StringBuilder().append(min).append("..").append(max).toString();
		}

		/**
		 * Ranges are inclusive. A value below the lowest range gives null, and one above the
		 * highest falls through to timePegged.
		 */
		public static Thresholds valueOf(long value) {
			for (Thresholds next : values()) {
				if (next.min <= value && next.max >= value)
					return next;
			}
			return value > timePegged.max ? timePegged : null;
		}
	}
}
