/*
 * Collects API call counters from the engine's performance tracker at intervals and records them
 * as metrics. start schedules one system job with a ten-second delay. Its first run waits for the
 * workbench, retrying every five seconds, then registers the job as a workbench listener and
 * reschedules it hourly. Each later run reads the counters and records invocation and failure
 * totals, plus one hit each for the buckets that the average, minimum and maximum response times
 * fall into. preShutdown reads the counters one more time, so counts gathered since the last
 * hourly run are still recorded.
 */
package com.privavik.eclipse.code.ui.internal;

import com.privavik.eclipse.code.core.engine.APIPerformanceTracker;
import com.privavik.eclipse.code.core.engine.APIPerformanceTracker.Counter;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider.CodeMetricAction;

import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

public class APIPerformanceReporter extends Job implements IWorkbenchListener {

    /**
     * False until a run finds the workbench. That run sets it and adds the listener, so every
     * later run takes the reporting branch.
     */
    private boolean initialized;

    private APIPerformanceReporter() {
        super("Report API Performance");
        setSystem(true);
    }


    /**
     * Each call creates and schedules a separate job instance.
     */
    public static void start() {
        APIPerformanceReporter apiPerformanceReporter = new APIPerformanceReporter();
        apiPerformanceReporter.schedule(10_000);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        if (initialized) {
            trackMetrics();

            // report every hour
            schedule(TimeUnit.HOURS.toMillis(1));
            return Status.OK_STATUS;
        }

        IWorkbench workbench = PlatformUI.getWorkbench();
        // If the workbench is not yet available, the job reschedules itself five seconds later
        // without reporting or setting the flag.
        if (workbench == null) {
            // wait five seconds for workbench
            schedule(5_000);
            return Status.OK_STATUS;
        }

        // The flag is set before the listener is added and the hourly reschedule happens, so the
        // next run reports instead of initializing again.
        initialized = true;

        // If workbench is available, hook the lifecycle listener so we can report on exit
        PlatformUI.getWorkbench().addWorkbenchListener(this);
        
        // report every hour
        schedule(TimeUnit.HOURS.toMillis(1));
        
        return Status.OK_STATUS;
    }


    /**
     * Counters come from getAndClearCounters. The invocations > 0 guard skips the response buckets
     * for idle counters, which also keeps the average below from dividing by zero.
     */
    private void trackMetrics() {
        for (APIPerformanceTracker.Counter counter : APIPerformanceTracker.getAndClearCounters()) {
            if (counter.invocations > 0) {
                StringBuffer buf = prepareSuffix(counter);
                buf.append("/invoke/total");
                CodeMetricsProvider
                        .record(CodeMetricAction.ENGINE$API$PERFORMANCE, buf.toString(), counter.invocations);

                // The average uses integer division. For example, totalTime 250 over 3 invocations
                // gives 83, which lands in 51..100 and records the key
                // name/response/average/51..100 with a count of 1.
                report(counter, "response/average", Thresholds.valueOf(counter.totalTime / counter.invocations));
                report(counter, "response/min", Thresholds.valueOf(counter.minTime));
                report(counter, "response/max", Thresholds.valueOf(counter.maxTime));
            }

            if (counter.failures > 0) {
                StringBuffer buf = prepareSuffix(counter);
                buf.append("/failure/total");
                CodeMetricsProvider.record(CodeMetricAction.ENGINE$API$PERFORMANCE, buf.toString(), counter.failures);
            }
        }
    }

    /**
     * Records a single occurrence for the chosen bucket, so each reporting interval adds one to
     * exactly one range per response type.
     */
    private void report(Counter counter, String type, Thresholds threshold) {
        String key = keySuffix(counter, type, threshold);
        CodeMetricsProvider.record(CodeMetricAction.ENGINE$API$PERFORMANCE, key, 1);
    }


    private String keySuffix(Counter counter, String type, Thresholds threshold) {
        StringBuffer buf = prepareSuffix(counter);
        buf.append('/');
        buf.append(type);
        buf.append('/');
        buf.append(threshold.toString());
        return buf.toString();
    }

    /**
     * Drops one leading '$' from the counter name. The name must be non-empty, because charAt(0)
     * is read unconditionally.
     */
    private StringBuffer prepareSuffix(Counter counter) {
        StringBuffer buf = new StringBuffer();
        if (counter.name.charAt(0) == '$') {
            buf.append(counter.name.substring(1));
        } else {
            buf.append(counter.name);
        }
        return buf;
    }

    /**
     * Inclusive value ranges for bucketing times; a max of -1 marks the open-ended last bucket.
     */
    private enum Thresholds {
        time50(0, 50), time100(51, 100), time200(101, 200), time500(201, 500), time1000(501, 1_000), time2500(1_001,
                2_500),
        time5000(2_501, 5_000), time10000(5_001, 10_000), timeLong(10_001, -1);

        private long min;
        private long max;

        Thresholds(long min, long max) {
            this.min = min;
            this.max = max;

        }

        @Override
        public String toString() {
            // The open-ended bucket prints as its minimum followed by '+', for example 10001+. All
            // other buckets print as min..max.
            if (max == -1) {
                return min + "+";
            }
            return min + ".." + max;
        }

        /**
         * Scans the buckets in declaration order and returns the first whose inclusive range
         * contains the value. timeLong never matches in the loop because its max is -1, so values
         * above 10000 reach the final return, and so do negative values.
         */
        public static Thresholds valueOf(long value) {
            for (Thresholds next : values()) {
                if (next.min <= value && next.max >= value) {
                    return next;
                }
            }
            return timeLong;
        }

    }

    /**
     * Records the remaining counters before the workbench closes and returns true so shutdown is
     * never vetoed.
     */
    public boolean preShutdown(IWorkbench workbench, boolean forced) {
        trackMetrics();
        return true;
    }

    public void postShutdown(IWorkbench workbench) {

    }
}
