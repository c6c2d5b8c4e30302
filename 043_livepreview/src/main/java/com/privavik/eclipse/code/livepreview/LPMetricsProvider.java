/*
 * Counts live preview usage into the client metrics collector: browser connections, applied
 * changes and active minutes. A Timer on a fixed 60-second cycle sets the newMinute flag. Only the
 * first changeApplied after the flag is set counts a usage minute, so only minutes with at least
 * one change are recorded. For example, changes at 5 s, 20 s and 70 s after start record 3 changes
 * and 2 minutes. The recording methods are static and read the static clientCollector, and they
 * record nothing while no client collector is set.
 */
package com.privavik.eclipse.code.livepreview;

import com.privavik.eclipse.code.monitor.collector.DataTarget;
import com.privavik.eclipse.code.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.code.monitor.collector.IMetricsLongIntRecord;
import com.privavik.eclipse.code.monitor.collector.IMetricsProvider;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class LPMetricsProvider implements IMetricsProvider {
    /**
     * Length of one usage-minute window in milliseconds.
     */
    private static final int RESET_DELAY = 60000; // 60 seconds

    private static IPath PATH_LIVE_PREVIEW = new Path("codemix/livepreview");
    private static IPath USAGE_MINUTES = new Path("usage_minutes");
    private static IPath CHANGES_COUNT = new Path("changes_count");
    private static IPath BROWSER_CONNECTION = new Path("browser_connection");

    /**
     * Only a collector whose target is CLIENT is kept. It is static so the static recording
     * methods can reach it without an instance.
     */
    private static IMetricsCollector clientCollector;

    private Timer timer;

    /**
     * Volatile because the timer thread sets it while callers of changeApplied read and clear it
     * on other threads.
     */
    private static volatile boolean newMinute;

    @Override
    public void startMonitoring(IMetricsCollector collector) {
        switch (collector.getDataTarget()) {
        case CLIENT:
            clientCollector = collector;
            break;
        default:
            break;
        }
        // Only the first start creates the timer. Later calls, such as one for a non-client
        // collector, do not start a second reset chain. Setting newMinute makes the first change
        // after start count a minute.
        if (timer == null) {
            timer = new Timer();
            newMinute = true;
            timer.schedule(new ResetTask(timer), RESET_DELAY);
        }
    }

    @Override
    public void stopMonitoring(IMetricsCollector collector) {
        switch (collector.getDataTarget()) {
        case CLIENT:
            clientCollector = null;
            break;
        default:
            break;
        }
        // Cancelling the timer discards the pending ResetTask and ends its background thread.
        if (clientCollector == null) {
            // This also runs when a non-client collector stops while no client collector is set.
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
        }
    }

    @Override
    public void onDataStore(IMetricsCollector collector) {
    }

    public static void changeApplied() {
        if (newMinute) {
            newMinute = false;
            recordUsageMinute();
        }
        recordChangeEvent();
    }

    public static void connectionAdded() {
        // Copied to a local so that a concurrent stopMonitoring, which sets the field to null,
        // cannot cause a null dereference between the check and the use.
        IMetricsCollector mc = clientCollector;
        if (mc != null) {
            IMetricsLongIntRecord record = mc
                    .getMetricsLongIntRecord(PATH_LIVE_PREVIEW
                            .append(BROWSER_CONNECTION));
            record.inc(1L);
        }
    }

    /**
     * The path is used as given, not placed under the livepreview prefix.
     */
    public static void recordCodeLiveAction(String path) {
        IMetricsCollector mc = clientCollector;
        if (mc != null) {
            IPath recordPath = new Path(path);
            mc.getMetricsLongIntRecord(recordPath).inc(1L);
        }
    }

    private static void recordUsageMinute() {
        IMetricsCollector mc = clientCollector;
        if (mc != null) {
            IMetricsLongIntRecord record = mc
                    .getMetricsLongIntRecord(PATH_LIVE_PREVIEW
                            .append(USAGE_MINUTES));
            record.inc(1L);
        }
    }

    private static void recordChangeEvent() {
        IMetricsCollector mc = clientCollector;
        if (mc != null) {
            IMetricsLongIntRecord record = mc
                    .getMetricsLongIntRecord(PATH_LIVE_PREVIEW
                            .append(CHANGES_COUNT));
            record.inc(1L);
        }
    }

    /**
     * Each run schedules the next one-shot task. The chain ends once timer no longer refers to
     * the timer the task was scheduled on.
     */
    private class ResetTask extends TimerTask {

        /**
         * The timer this task was scheduled on. run compares it with the current timer field.
         */
        private final Timer owner;

        ResetTask(Timer owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            newMinute = true;
            if (timer == owner)
                owner.schedule(new ResetTask(owner), RESET_DELAY);
        }

    }
}
