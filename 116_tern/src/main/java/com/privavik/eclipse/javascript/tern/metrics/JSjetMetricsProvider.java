/*
 * Counts JavaScript editing actions into the client metrics collector. startMonitoring stores the
 * collector in a static field and stopMonitoring clears it. The static record method therefore
 * counts only between those two calls and does nothing otherwise.
 */
package com.privavik.eclipse.javascript.tern.metrics;

import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsLongIntRecord;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

@SuppressWarnings("nls")
public class JSjetMetricsProvider implements IMetricsProvider {

	public static enum JSjetAction {
		CONTENT_ASSIST$INVOKE, GO_TO_DEF$INVOKE, CALL_HIERARCHY$OPEN, TYPE_HIERARCHY$OPEN, REFACTORING$INVOKE, FORMATTING$INVOKE, OUTLINE$NAVIGATE, SEARCH$INVOKE;

		@Override
		public String toString() {
			// Turns the constant name into a path: GO_TO_DEF$INVOKE becomes go-to-def/invoke, so
			// the counter lands at webclipse/jsjet/go-to-def/invoke.
			return name().toLowerCase().replace('_', '-').replace('$', '/');
		}
	}

	private static IMetricsCollector clientCollector;

	private static IPath PATH_JS_JET = new Path("webclipse/jsjet");
	
	@Override
	public void startMonitoring(IMetricsCollector collector) {
		// Only a CLIENT target is kept; any other target leaves the field as it was.
		switch (collector.getDataTarget()) {
		case CLIENT:
			clientCollector = collector;
			break;
		}
	}

	@Override
	public void stopMonitoring(IMetricsCollector collector) {
		switch (collector.getDataTarget()) {
		case CLIENT:
			clientCollector = null;
			break;
		}
	}

	@Override
	public void onDataStore(IMetricsCollector collector) {
		
	}
	
	public static void record(JSjetAction action) {
		if (clientCollector != null) {
			IMetricsLongIntRecord record = clientCollector
					.getMetricsLongIntRecord(PATH_JS_JET.append(action.toString()));
			record.inc(1);
		}
	}
}
