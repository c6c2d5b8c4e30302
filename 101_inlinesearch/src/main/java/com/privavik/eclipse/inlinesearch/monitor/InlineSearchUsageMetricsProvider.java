/*
 * Reports inline search usage to a metrics framework. Client collectors get per-action counters,
 * which other code increments through a static helper. Server collectors get a snapshot of whether
 * inline search is enabled each time data is stored. The client collector is held in a static
 * field that is set on start and cleared on stop, so increments made before start or after stop
 * are dropped.
 */
package com.privavik.eclipse.inlinesearch.monitor;

import com.privavik.eclipse.inlinesearch.core.InlineSearchManager;
import com.privavik.eclipse.monitor.collector.DataTarget;
import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsLongIntRecord;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class InlineSearchUsageMetricsProvider implements IMetricsProvider {
    /**
     * Shared by all instances; each client start overwrites it, so only the most recently started
     * client collector is kept.
     */
    private static IMetricsCollector clientCollector;

    public static IPath PATH_OLD_SEARCH_DIALOG_USED_COUNT = new Path("devstyle/inlinesearch/openOld");
    public static IPath PATH_NEXT_SEARCH_USED_COUNT = new Path("devstyle/inlinesearch/search");
    public static IPath PATH_REPLACE_USED_COUNT = new Path("devstyle/inlinesearch/replace");
    public static IPath PATH_INLINE_SEARCH_STATE = new Path("devstyle/state/inlinesearch");
    
    @Override
    public void startMonitoring(IMetricsCollector collector) {
        switch (collector.getDataTarget()) {
        case CLIENT:
            clientCollector = collector;
            break;
        case SERVER:
            break;
        }
    }

    @Override
    public void stopMonitoring(IMetricsCollector collector) {
        switch (collector.getDataTarget()) {
        case CLIENT:
            clientCollector = null;
            break;
        case SERVER:
            break;
        }
    }

    @Override
    public void onDataStore(IMetricsCollector collector) {
        if (collector.getDataTarget() == DataTarget.SERVER) {
            IMetricsLongIntRecord metricsRecord = collector.getMetricsLongIntRecord(PATH_INLINE_SEARCH_STATE);
            // Writes 1 when enabled and 0 otherwise, overwriting the stored value on each store
            // rather than accumulating.
            metricsRecord.setValue(InlineSearchManager.isInlineSearchEnabled() ? 1 : 0);
        }
    }

    /**
     * Adds one to the record at the given path; does nothing while no client collector is active.
     */
    public static void incrementInlineSearchMetrics(IPath metricPath) {
        if (clientCollector != null) {
            clientCollector.getMetricsLongIntRecord(metricPath).inc(1);
        }
        
    }
    
}
