package com.privavik.eclipse.code.monitor.collector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * This is an "internal" provider that tracks internal CodeMix events  
 * 
 * @noimplement
 */
public interface IOnSendServerMetricsProvider {

	interface IOnSendServerMetricsCollector {
		void inc(IPath path, long by);
	}

	/**
	 * Receives a per-project result and reports counters through the collector's inc calls.
	 */
	void provideMetrics(IOnSendServerMetricsCollector collector,
			IProject project, long result);

}
