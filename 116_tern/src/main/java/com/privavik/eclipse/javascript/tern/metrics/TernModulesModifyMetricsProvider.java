/*
 * Counts Tern module modification broadcasts into the server metrics collector. startMonitoring
 * stores a SERVER collector and registers this object with the broadcast monitor; handleEvent then
 * adds one per broadcast. PATH_JAVASCRIPT_TERN_MODULE is public and is also the prefix for the
 * per-module counts that TernProjectsOnSendMetricsProvider sends.
 */
package com.privavik.eclipse.javascript.tern.metrics;

import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsLongIntRecord;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import tern.eclipse.ide.internal.core.resources.IBroadCastListener;
import tern.eclipse.ide.internal.core.resources.IDETernProject;

public class TernModulesModifyMetricsProvider implements IMetricsProvider, IBroadCastListener {

	public static IPath PATH_JAVASCRIPT_TERN_MODULE = new Path("javascript")
			.append("tern").append("module");
	private static IPath PATH_JAVASCRIPT_TERN_MODULE_MODIFYCOUNT = PATH_JAVASCRIPT_TERN_MODULE.append("modifyCount");
	
	private IMetricsCollector serverCollector;
	
	@Override
	public void startMonitoring(IMetricsCollector collector) {
		switch (collector.getDataTarget()) {
		case SERVER:
			this.serverCollector = collector;
			break;
		}
		// Registration happens for every target, not just SERVER; handleEvent ignores broadcasts
		// until a server collector is set.
		IDETernProject.TernModuleModifyBroadCastMonitor.addListener(this);
	}

	@Override
	public void stopMonitoring(IMetricsCollector collector) {
		switch (collector.getDataTarget()) {
		case SERVER:
			this.serverCollector = null;
			break;
		}
		// The listener is removed only once no server collector is held, so stopping a non-server
		// collector while a server one is active keeps counting.
		if (this.serverCollector == null) {
			IDETernProject.TernModuleModifyBroadCastMonitor.removeListener(this);
		}
	}

	@Override
	public void onDataStore(IMetricsCollector collector) {

	}
	
	@Override
	public void handleEvent() {
		// Each broadcast adds one to javascript/tern/module/modifyCount while a server collector is held.
		IMetricsCollector collector = serverCollector;
		if (collector == null) {
			return;
		}
		IMetricsLongIntRecord record = collector.getMetricsLongIntRecord(PATH_JAVASCRIPT_TERN_MODULE_MODIFYCOUNT);
		record.inc(1l);
	}

}
