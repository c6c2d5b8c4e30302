/*
 * Counts Live Preview usage in a client metrics collector: browser connections, applied changes,
 * code actions and active minutes. A Timer task sets newMinute every 60 seconds, and the first
 * changeApplied after each reset records one usage minute, so a minute counts only if a change
 * happens in it. The static recorders copy the collector into a local once and skip it when null,
 * so calls made before startMonitoring or after stopMonitoring record nothing.
 */
package com.privavik.eclipse.webclipse.livepreview;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsLongIntRecord;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class LPMetricsProvider implements IMetricsProvider {

    /**
     * 60 × 1000 ms, one minute between resets.
     */
    private static final int RESET_DELAY = 60 * 1000;
    private static IPath PATH_LIVE_PREVIEW = new Path( "webclipse/livepreview" ); //$NON-NLS-1$
    private static IPath USAGE_MINUTES = new Path( "usage_minutes" ); //$NON-NLS-1$
    private static IPath CHANGES_COUNT = new Path( "changes_count" ); //$NON-NLS-1$
    private static IPath BROWSER_CONNECTION = new Path( "browser_connection" ); //$NON-NLS-1$

    private static IMetricsCollector clientCollector;
    private Timer timer;
    /**
     * Volatile because the timer thread writes it while editor threads read and clear it.
     */
    private static volatile boolean newMinute;

    public void startMonitoring( IMetricsCollector collector ) {
        switch( collector.getDataTarget() ) {
            case CLIENT :
                clientCollector = collector;
                break;
            default :
                break;
        }
        // Only the first start creates a timer, so starting with other targets adds no second
        // reset chain.
        if( timer == null ) {
            timer = new Timer();
            newMinute = true;
            timer.schedule( new ResetTask(), RESET_DELAY );
        }
    }

    /**
     * The timer stops only when no client collector remains; stopping a non-client target while
     * none is set also cancels it.
     */
    public void stopMonitoring( IMetricsCollector collector ) {
        switch( collector.getDataTarget() ) {
            case CLIENT :
                clientCollector = null;
                break;
            default :
                break;
        }
        // Cancelling the timer discards the pending task and ends its background thread.
        if( clientCollector == null ) {
            if( timer != null ) {
                timer.cancel();
            }
            timer = null;
        }
    }

    public void onDataStore( IMetricsCollector collector ) {
    }

    // marks the start of a new usage minute and re-arms itself while monitoring is active
    private class ResetTask extends TimerTask {

        @Override
        public void run() {
            LPMetricsProvider.newMinute = true;
            // Each run schedules the next one-shot task; once stopMonitoring sets the field to
            // null the chain ends.
            if (timer != null) {
              timer.schedule( new ResetTask(), RESET_DELAY );
            }
        }

    }

    public static void changeApplied() {
        // Example: within one window three changes arrive; the first clears the flag and adds one
        // usage minute, and all three add to the change count, giving 1 and 3.
        if( newMinute ) {
            newMinute = false;
            if( PlatformUtil.isWebclipse() ) {
                vU.UP__MjAxNTA4MTc_19( 8 );
            }
            recordUsageMinute();
        }
        recordChangeEvent();
    }

    public static void connectionAdded() {
        IMetricsCollector mc = clientCollector;
        if( mc != null ) {
            IMetricsLongIntRecord record = mc.getMetricsLongIntRecord( PATH_LIVE_PREVIEW.append( BROWSER_CONNECTION ) );
            record.inc( 1 );
        }
    }

    /**
     * The caller's string is used unchanged as the record path.
     */
    public static void recordCodeLiveAction( String path ) {
        IMetricsCollector mc = clientCollector;
        if( mc != null ) {
            IPath recordPath = new Path( path );
            mc.getMetricsLongIntRecord( recordPath ).inc( 1 );
        }
    }

    private static void recordUsageMinute() {
        IMetricsCollector mc = clientCollector;
        if( mc != null ) {
            IMetricsLongIntRecord record = mc.getMetricsLongIntRecord( PATH_LIVE_PREVIEW.append( USAGE_MINUTES ) );
            record.inc( 1 );
        }
    }

    private static void recordChangeEvent() {
        IMetricsCollector mc = clientCollector;
        if( mc != null ) {
            IMetricsLongIntRecord record = mc.getMetricsLongIntRecord( PATH_LIVE_PREVIEW.append( CHANGES_COUNT ) );
            record.inc( 1 );
        }
    }
}
