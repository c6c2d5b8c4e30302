/*
 * Counts TypeScript editor actions in a client-side metrics collector. Collectors arrive through
 * startMonitoring and stopMonitoring, and only the one whose data target is CLIENT is kept, in a
 * static field. The static record methods then add to a long counter stored under
 * webclipse/typescript plus the action's path. They do nothing while no such collector is held.
 */
package com.privavik.eclipse.typescript.metrics;

import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class TypeScriptMetricsProvider implements IMetricsProvider {

	public static enum TypeScriptAction {
		CONTENT_ASSIST$INVOKE,
		GO_TO_DEF$INVOKE,
		REFACTORING$INVOKE,
		FORMATTING$INVOKE,
		OUTLINE$NAVIGATE,
		BUILD_ON_SAVE$INVOKE,
		QUICKFIX$ACTION_INVOKE,
		QUICKFIX$APPLIED; 

		@Override
		public String toString() {
			// Lowercases the name, then maps '_' to '-' and '$' to '/', so QUICKFIX$ACTION_INVOKE
			// becomes quickfix/action-invoke.
			return name().toLowerCase().replace('_', '-').replace('$', '/');
		}
	}

	private static IMetricsCollector clientCollector;

	private static IPath TYPESCRIPT_PATH = new Path("webclipse/typescript");

	@Override
	public void startMonitoring(IMetricsCollector service) {
		switch(service.getDataTarget()) {
		case CLIENT:
			clientCollector = service;
			break;
		}
	}

	@Override
	public void stopMonitoring(IMetricsCollector collector) {
		switch(collector.getDataTarget()) {
		case CLIENT:
			clientCollector = null;
			break;
		}
	}

	@Override
	public void onDataStore(IMetricsCollector dataService) {
	}

	public static void record(TypeScriptAction action) {
		record(action, 1);
	}

	public static void record(TypeScriptAction action, int count) {
		if (clientCollector != null) {
			clientCollector.getMetricsLongIntRecord(TYPESCRIPT_PATH.append(action.toString())).inc(count);
		}
	}

}
