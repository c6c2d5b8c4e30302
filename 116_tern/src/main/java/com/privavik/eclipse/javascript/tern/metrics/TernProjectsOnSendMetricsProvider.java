/*
 * On each send, adds one count per library and per plugin in the project's Tern configuration,
 * under javascript/tern/module/<name>. For example, lib browser and plugin node produce increments
 * at javascript/tern/module/browser and javascript/tern/module/node. Projects that have no Tern
 * project add nothing.
 */
package com.privavik.eclipse.javascript.tern.metrics;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.monitor.collector.IOnSendServerMetricsProvider;

import org.eclipse.core.resources.IProject;

import tern.ITernProject;
import tern.TernResourcesManager;

public class TernProjectsOnSendMetricsProvider implements IOnSendServerMetricsProvider {

	@Override
	public void provideMetrics(IOnSendServerMetricsCollector collector,
			IProject project, long editorTime) {
		ITernProject tProject = TernResourcesManager.getTernProject(project);
		if (tProject != null) {
			JsonArray libs = tProject.getLibs();
			for (JsonValue v : libs) {
				collector.inc(TernModulesModifyMetricsProvider.PATH_JAVASCRIPT_TERN_MODULE.append(v.asString()), 1);
			}
			JsonObject plugins = tProject.getPlugins();
			for (JsonObject.Member  member : plugins) {
				collector.inc(TernModulesModifyMetricsProvider.PATH_JAVASCRIPT_TERN_MODULE.append(member.getName()), 1);
			}
		} else {
			return;
		}
	}
	
	
	
}
