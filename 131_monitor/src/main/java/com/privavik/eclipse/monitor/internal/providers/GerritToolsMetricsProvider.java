/*
 * Configures the shared command-metrics base class with the record path "webclipse/gerrit-tools"
 * and the string "com.privavik.eclipse.gerrit.tools.", adding no behavior of its own.
 */
package com.privavik.eclipse.monitor.internal.providers;

import com.privavik.eclipse.monitor.AbstractCommandsMetricsProvider;

import org.eclipse.core.runtime.Path;

public class GerritToolsMetricsProvider extends AbstractCommandsMetricsProvider {

	public GerritToolsMetricsProvider() {
		super( new Path( "webclipse/gerrit-tools" ), //$NON-NLS-1$
				"com.privavik.eclipse.gerrit.tools." ); //$NON-NLS-1$
	}
}
