/*
 * Counts Angular tooling events, such as new or imported projects, new elements, server start and
 * stop, content assist and project updates, in a metrics collector. The monitoring framework
 * passes collectors in through startMonitoring and stopMonitoring. Only a collector whose data
 * target is CLIENT is kept, in a static field shared by every instance. Each static event method
 * appends its own sub-path to the Angular root path and adds one to the long record at that path.
 */
package com.privavik.eclipse.modernweb.common.core.monitor;

import com.privavik.eclipse.monitor.collector.DataTarget;
import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class AngularMetricsProvider implements IMetricsProvider {
    /**
     * Null until startMonitoring receives a CLIENT collector, and null again after stopMonitoring
     * receives any CLIENT collector.
     */
    private static IMetricsCollector clientCollector;

    /**
     * Root for every count path, so new-project/invoke is recorded as
     * webclipse/angular/new-project/invoke.
     */
    public static IPath PATH_ANGULAR = new Path("webclipse/angular");
    public static IPath PATH_ANGULAR_PROJECT_INVOKE_COUNT = new Path("new-project/invoke");
    public static IPath PATH_ANGULAR_IMPORTPROJECT_INVOKE_COUNT = new Path("import-project/invoke");
    public static IPath PATH_ANGULAR_NEWELEMENT_INVOKE_COUNT = new Path("new-element/invoke");
    public static IPath PATH_ANGULAR_SERVERSTART_COUNT = new Path("server/start");
    public static IPath PATH_ANGULAR_SERVERSTOP_COUNT = new Path("server/stop");
    public static IPath PATH_ANGULAR_CONTENT_ASSIST_COUNT = new Path("content-assist/invoke");
    public static IPath PATH_ANGULAR_UPDATE_COUNT = new Path("update-project/invoke");

    @Override
    public void startMonitoring(IMetricsCollector collector) {
        // Collectors for any other data target are ignored, so events are never counted there.
        switch (collector.getDataTarget()) {
        case CLIENT: {
            clientCollector = collector;
            break;
        }
        default: {
            break;
        }
        }
    }

    @Override
    public void stopMonitoring(IMetricsCollector collector) {
        switch (collector.getDataTarget()) {
        case CLIENT: {
            // The field is cleared even if the given collector is not the one that was stored.
            clientCollector = null;
            break;
        }
        default: {
            break;
        }
        }
    }

    /**
     * Left empty because each count is written into the collector's record when its event happens.
     */
    @Override
    public void onDataStore(IMetricsCollector collector) {

    }


    /**
     * An event that happens while no client collector is held is dropped, not buffered.
     */
    public static void newProjectCreated() {
        if (clientCollector != null) {
            clientCollector.getMetricsLongIntRecord(PATH_ANGULAR.append(PATH_ANGULAR_PROJECT_INVOKE_COUNT)).inc(1L);
        }
    }

    public static void projectImported() {
        if (clientCollector != null) {
            clientCollector.getMetricsLongIntRecord(PATH_ANGULAR.append(PATH_ANGULAR_IMPORTPROJECT_INVOKE_COUNT)).inc(1L);
        }
    }

    public static void newElementCreated() {
        if (clientCollector != null) {
            clientCollector.getMetricsLongIntRecord(PATH_ANGULAR.append(PATH_ANGULAR_NEWELEMENT_INVOKE_COUNT)).inc(1L);
        }
    }

    public static void serverStarted() {
        if (clientCollector != null) {
            clientCollector.getMetricsLongIntRecord(PATH_ANGULAR.append(PATH_ANGULAR_SERVERSTART_COUNT)).inc(1L);
        }
    }

    public static void serverStopped() {
        if (clientCollector != null) {
            clientCollector.getMetricsLongIntRecord(PATH_ANGULAR.append(PATH_ANGULAR_SERVERSTOP_COUNT)).inc(1L);
        }
    }

    public static void contentAssistInvoked() {
        if (clientCollector != null) {
            clientCollector.getMetricsLongIntRecord(PATH_ANGULAR.append(PATH_ANGULAR_CONTENT_ASSIST_COUNT)).inc(1L);
        }
    }

    public static void projectUpdated() {
        if (clientCollector != null) {
            clientCollector.getMetricsLongIntRecord(PATH_ANGULAR.append(PATH_ANGULAR_UPDATE_COUNT)).inc(1L);
        }
    }

}
