/*
 * Job that samples each live thread's CPU time through the platform ThreadMXBean every
 * CHECK_INTERVAL milliseconds and turns the deltas into percentages of wall time. The first run
 * only stores a baseline. Each later run builds per-thread-id maps of CPU time and usage and
 * publishes them by swapping the volatile fields. It also adds per-name totals into a ring buffer
 * of up to NUM_SAMPLES entries for each normalized thread name, which getThreadUtilization reads
 * under the same lock.
 */
package com.privavik.eclipse.code.core.performance;

import com.privavik.eclipse.code.core.CodeCore;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ThreadCPUMonitor extends Job {

	private class ThreadHistory {
		long totalThreadTime = 0L;
		long[] timeSamples = new long[NUM_SAMPLES];
		int nextSample = 0;
		int numSamples = 0;
	}

	private class Counter {
		long threadTime = 0L;
	}

	private static final int CHECK_INTERVAL = Integer.getInteger("codemix.cpu.thread.interval", 15 * 1000);
	private static final int NUM_SAMPLES = Integer.getInteger("codemix.cpu.thread.samples", 20);

	private ThreadMXBean threadMxBean = ManagementFactory.getThreadMXBean();

	/**
	 * Both maps are built fresh on each run and assigned only when complete, so readers see either
	 * the previous full map or the new one. lastThreadUsage stays null until the second run.
	 */
	private volatile Map<Long, Long> lastCPUTime;
	private volatile Map<Long, Integer> lastThreadUsage;

	private final long firstCPUCheck = System.currentTimeMillis();

	private Map<String, ThreadHistory> cumulativeThreadTime = new HashMap<>();
	private long lastCPUCheck = -1L;
	private boolean running = true;

	ThreadCPUMonitor() {
		super("Monitor CodeMix CPU utilization");
		setSystem(true);
	}

	public Optional<Integer> getThreadCPU(long threadID) {
		if (lastThreadUsage == null)
			return Optional.empty();

		Integer val = lastThreadUsage.get(threadID);
		if (val == null)
			return Optional.empty();

		return Optional.of(val);
	}

	public boolean isRunning() {
		return running;
	}

	public List<PerformanceMonitor.ServiceUtilization> getThreadUtilization() {
		List<PerformanceMonitor.ServiceUtilization> utilization;
		synchronized (cumulativeThreadTime) {
			utilization = new ArrayList<>(cumulativeThreadTime.size());
			cumulativeThreadTime.forEach((name, history) -> {
				PerformanceMonitor.ServiceUtilization thread = new PerformanceMonitor.ServiceUtilization();
				thread.name = new StringBuilder("thread/").append(name).toString();
				// CPU time is in nanoseconds and the clock is in milliseconds, hence the 1E06
				// factor. Example: 3E09 ns over a 15,000 ms window gives 0.2, which becomes 20.
				// The int cast truncates, and several threads merged under one name can push the
				// value above 100.
				thread.averageCPUThisVM = (int) ((history.totalThreadTime / (((lastCPUCheck - firstCPUCheck) * 1E06)))
						* 100.0);

				long totalRecent = 0L;
				// Until the buffer fills, samples occupy slots 0 to numSamples - 1, so summing
				// that prefix covers exactly the stored samples.
				for (int i = 0; i < history.numSamples; i++) {
					totalRecent += history.timeSamples[i];
				}

				// nextSample points at the slot to be written next, so the newest sample is the
				// one before it, wrapping from 0 to NUM_SAMPLES - 1.
				int lastSample = history.nextSample - 1;
				if (lastSample == -1)
					lastSample = NUM_SAMPLES - 1;
				thread.averageCPURecent = (int) ((totalRecent / (CHECK_INTERVAL * history.numSamples * 1E06)) * 100.0);
				thread.averageCPULastSample = (int) ((history.timeSamples[lastSample] / (CHECK_INTERVAL * 1E06))
						* 100.0);

				utilization.add(thread);
			});
		}
		return utilization;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			if (lastCPUCheck == -1L) {
				lastCPUTime = new HashMap<Long, Long>();

				ThreadInfo threadInfos[] = threadMxBean.dumpAllThreads(false, false);
				lastCPUCheck = System.currentTimeMillis();
				for (ThreadInfo info : threadInfos) {
					long id = info.getThreadId();
					long cpu = threadMxBean.getThreadCpuTime(id);
					lastCPUTime.put(id, cpu);
				}
			} else {
				ThreadInfo threadInfos[] = threadMxBean.dumpAllThreads(false, false);
				long now = System.currentTimeMillis();
				long elapsed = now - lastCPUCheck;
				lastCPUCheck = now;

				Map<Long, Long> nextCPUTime = new HashMap<Long, Long>();
				Map<Long, Integer> nextThreadUsage = new HashMap<Long, Integer>();
				Map<String, Counter> cumulativeThreads = new HashMap<String, Counter>();
				for (ThreadInfo info : threadInfos) {
					processThreadInfo(info, nextCPUTime, nextThreadUsage, cumulativeThreads, elapsed);
				}

				lastCPUTime = nextCPUTime;
				lastThreadUsage = nextThreadUsage;
				trackCumulativeCPU(cumulativeThreads);
			}

			// Rescheduling sits inside the try, so an exception ends the sampling cycle, after
			// which isRunning reports false.
			schedule(CHECK_INTERVAL);
		} catch (Exception e) {
			CodeCore.getDefault().log("Unable to track for problematic CodeMix CPU utilization", e);
			running = false;
		}

		return Status.OK_STATUS;
	}

	private void processThreadInfo(ThreadInfo info, Map<Long, Long> nextCPUTime, Map<Long, Integer> nextThreadUsage,
			Map<String, Counter> cumulativeThreads, long elapsed) {
		// This try confines a failure to the current thread, so the rest of the dump is still
		// recorded.
		try {
			long id = info.getThreadId();
			long cpu = threadMxBean.getThreadCpuTime(id);
			nextCPUTime.put(id, cpu);
			Long lastCPU = lastCPUTime.get(id);
			// A thread missing from the previous sample is charged all of its CPU time so far
			// within this interval.
			long cpuTime = cpu - (lastCPU != null ? lastCPU : 0L);

			int cpuPercentage = (int) ((cpuTime / (elapsed * 1E06)) * 100.0);
			nextThreadUsage.put(id, cpuPercentage);

			// Example: "Worker-3:Job:Run" is lowered to "worker-3:job:run", cut at its last colon
			// to "worker-3:job", the remaining colon becomes a dot, and filtering leaves
			// "worker.job". Dots in the raw name are removed first, so only dots made from colons
			// survive.
			String thread = info.getThreadName().toLowerCase().replace(".", "");

			int loc = thread.lastIndexOf(':');
			if (loc > 0) {
				thread = thread.substring(0, loc).trim().replace(':', '.');
			}

			loc = thread.lastIndexOf('@');
			if (loc > 0)
				thread = thread.substring(0, loc).trim();

			// filter out non-matching characters
			String name = thread.replaceAll("[^a-z\\.]", "");

			// consolidate numbered threads
			if (name.startsWith("qtp")) {
				name = "qtp";
			}

			// consolidate outline reconciler threads
			if (name.endsWith("outlinereconciler")) {
				name = "outlinereconciler";
			}

			if (name.equals("orgeclipsejettyserversessionhashsessionmanager")) {
				name = "jettysessionmanager";
			}

			Counter counter = cumulativeThreads.get(name);
			if (counter == null) {
				counter = new Counter();
				cumulativeThreads.put(name, counter);
			}
			counter.threadTime += cpuTime;

		} catch (Exception e) {
			// unable to record, continue
		}
	}

	/**
	 * Adds one sample for each name seen in this run. A name absent from the run gets no new
	 * entry, so its history and last sample stay unchanged. With 20 slots, the 21st sample
	 * overwrites slot 0 while numSamples stays at 20.
	 */
	private void trackCumulativeCPU(Map<String, Counter> cumulativeThreads) {
		synchronized (cumulativeThreadTime) {
			cumulativeThreads.forEach((name, counter) -> {
				ThreadHistory threadTime = cumulativeThreadTime.get(name);
				if (threadTime == null) {
					threadTime = new ThreadHistory();
					cumulativeThreadTime.put(name, threadTime);
				}
				threadTime.totalThreadTime += counter.threadTime;
				threadTime.timeSamples[threadTime.nextSample] = counter.threadTime;
				threadTime.nextSample++;
				if (threadTime.nextSample >= NUM_SAMPLES)
					threadTime.nextSample = 0;
				if (threadTime.numSamples < NUM_SAMPLES)
					threadTime.numSamples++;
			});
		}
	}
}
