/*
 * Counts extension installs and uninstalls as per-extension counters in the client metrics
 * collector. startMonitoring keeps a client-target collector and subscribes an inner listener to
 * the extensions service. That listener turns each event into a call to the static record methods,
 * which drop the count while no client collector is set.
 */
package com.privavik.eclipse.code.core.metrics;

import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.IExtensionsListener;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.code.monitor.collector.IMetricsProvider;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.Path;

public class CodeExtensionsMetricsProvider implements IMetricsProvider {

	/**
	 * The lower-case name of each constant becomes the last path segment of a counter, so ENABLED
	 * becomes "enabled".
	 */
	public static enum ExtensionState {
        INSTALLED,
        UNINSTALLED,
        ENABLED;

        public String toString() {
            return name().toLowerCase();
        }
    }

    /**
     * This field is static, so all instances and the static record methods share one collector. It
     * is null until a client-target collector arrives, and null again after that collector is
     * stopped.
     */
    private static IMetricsCollector clientCollector;
    private final IExtensionsListener extensionsListener = new ExtensionsListener();
    private static String CODE_EXTENSIONS_PATH_PATTERN = "codemix/extensions/{0}";


    @Override
    public void startMonitoring(IMetricsCollector collector) {
        switch (collector.getDataTarget()) {
        case CLIENT:
            clientCollector = collector;
            break;
        default:
            break;
        }
        // The listener is registered on every call, whatever the collector's target, and
        // stopMonitoring does not undo it. After stopping, events still arrive, but record ignores
        // them.
        ExtensionsService.getInstance().registerExtensionsListener(extensionsListener);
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
    }

    @Override
    public void onDataStore(IMetricsCollector collector) {}

    public static void record(ExtensionState state, String extensionId) {
        record(state, extensionId, 1);
    }

    public static void record(ExtensionState state, String extensionId, int count) {
        if(clientCollector != null) {
            // The id fills the {0} placeholder and the state is appended as a further segment. For
            // example, id "a.b" with INSTALLED increments the counter at extensions/a.b/installed
            // under the fixed prefix, and an id containing '/' adds extra segments.
            clientCollector.getMetricsLongIntRecord(new Path(MessageFormat.format(CODE_EXTENSIONS_PATH_PATTERN, extensionId)).append(state.toString()))
                    .inc(count);
        }
    }

    private final class ExtensionsListener implements IExtensionsListener {

        @Override public void extensionsInstalled(InstalledExtension extension) { 
            record(ExtensionState.INSTALLED,extension.getId());
        }
        @Override
        public void extensionsUninstalled(List<InstalledExtension> uninstalledExt) {
            // Each uninstalled extension gets its own increment of one.
            for (InstalledExtension extension : uninstalledExt)
                record(ExtensionState.UNINSTALLED,extension.getId());
        }
        @Override public void extensionsInstallFailed(String errorMessage) { }
        @Override public void extensionsUninstallFailed(List<InstalledExtension> failed) {  }
        @Override public void extensionsInstallStarted(List<String> extensionIds) { }
        @Override public void extensionsManagementStarting() { }
        @Override public void extensionsManagementEnded() { }
    }
}
