/*
 * Records Darkest Dark usage counts through the collector whose data target is CLIENT.
 * startMonitoring keeps that collector in a static field and stopMonitoring clears it. The static
 * rate and removedDevStylePreviewBeta methods add to records under webclipse/darkestdark only
 * while a collector is held, and do nothing otherwise.
 */
package com.privavik.eclipse.theming.ui.welcome;

import com.privavik.eclipse.monitor.collector.DataTarget;
import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class DarkestDarkMetricsProvider implements IMetricsProvider {

	private static IMetricsCollector clientCollector;
	private static IPath DARKEST_DARK_PATH = new Path("webclipse/darkestdark");

	public void onDataStore( IMetricsCollector collector ) {

	}

	public void startMonitoring( IMetricsCollector collector ) {
		// Collectors for any other data target are ignored.
		switch( collector.getDataTarget() ) {
			case CLIENT:
				clientCollector = collector;
				break;
			default:
		}

	}

	public void stopMonitoring( IMetricsCollector collector ) {
		switch( collector.getDataTarget() ) {
			case CLIENT:
				clientCollector = null;
				break;
			default:
		}
	}

	public static void rate( int rating ) {
		// Before startMonitoring, or after stopMonitoring, the rating is dropped without error.
		if( clientCollector != null )
			clientCollector.getMetricsLongIntRecord( DARKEST_DARK_PATH.append( "rate" ) ).inc( rating );
	}

	public static void removedDevStylePreviewBeta( int reasonToRemovePreview ) {
		if( clientCollector != null )
			clientCollector.getMetricsLongIntRecord( DARKEST_DARK_PATH.append( "devStyleBetaRemoved" ) ).inc( reasonToRemovePreview );
	}

}
