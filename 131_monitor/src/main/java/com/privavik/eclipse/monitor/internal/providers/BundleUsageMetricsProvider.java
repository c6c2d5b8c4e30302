/*
 * Adds to per-bundle records for every installed bundle whose symbolic name starts with
 * "com.privavik", but only when a server-target collector stores data. Each record is keyed
 * "bundle/<symbolic name>". An active bundle's value starts at 1 and grows by one on each store.
 * An inactive bundle whose record is still zero is marked -1. Start and stop do nothing, so all
 * work happens in onDataStore.
 */
package com.privavik.eclipse.monitor.internal.providers;

import com.privavik.eclipse.monitor.collector.DataTarget;
import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsLongIntRecord;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;
import com.privavik.eclipse.monitor.internal.MonitorPlugin;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class BundleUsageMetricsProvider implements IMetricsProvider {
	private static IPath PATH_BUNDLE = new Path( "bundle" ); //$NON-NLS-1$

	public BundleUsageMetricsProvider() {
	}

	public void startMonitoring( IMetricsCollector collector ) {
	}

	public void stopMonitoring( IMetricsCollector collector ) {
	}

	public void onDataStore( IMetricsCollector collector ) {
		if ( collector.getDataTarget() == DataTarget.SERVER ) {
			for ( Bundle bundle : getBundleContext().getBundles() ) {
				String bundleId = bundle.getSymbolicName();
				if ( isInteresting( bundleId ) ) {
					IMetricsLongIntRecord record = collector
							.getMetricsLongIntRecord( PATH_BUNDLE
									.append( bundleId ) );
					if ( bundle.getState() == Bundle.ACTIVE ) {
						// A value of 0 (new record) or -1 (seen only while inactive) is reset to 1
						// rather than incremented, so -1 never becomes 0.
						if ( record.getValue() <= 0 )
							record.setValue( 1 );
						else
							record.inc( 1 );
					} else {
						// Only an untouched record is marked -1, so a positive count from earlier
						// active stores is kept.
						if ( record.getValue() == 0 )
							record.setValue( -1 );
					}
				}
			}
		}
	}

	private boolean isInteresting( String name ) {
		return name.startsWith( "com.privavik" ); //$NON-NLS-1$
	}

	private BundleContext getBundleContext() {
		return MonitorPlugin.getDefault().getBundle().getBundleContext();
	}
}
