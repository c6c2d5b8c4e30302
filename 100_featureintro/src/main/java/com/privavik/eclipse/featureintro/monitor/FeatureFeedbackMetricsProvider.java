/*
 * Counts feature feedback through the server-side metrics collector. startMonitoring keeps a
 * SERVER-target collector in a static field and stopMonitoring clears it; CLIENT collectors are
 * ignored. onFeatureFeedbackReceived adds one to the counter at
 * feedback/feature/<featureId>/<feedback>, and does nothing while no server collector is held.
 */
package com.privavik.eclipse.featureintro.monitor;

import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class FeatureFeedbackMetricsProvider implements IMetricsProvider {

	/**
	 * This is static because the feedback entry point is static.
	 */
	private static IMetricsCollector serverCollector;
	public static IPath PATH_FEATURE_FEEDBACK = new Path( "feedback/feature/" ); 
	
	@Override
	public void startMonitoring( IMetricsCollector collector ) {
		switch( collector.getDataTarget() ) {
			case CLIENT:
				break;
			case SERVER:
				serverCollector = collector;
				break;
		}
	}

	@Override
	public void stopMonitoring( IMetricsCollector collector ) {
		switch( collector.getDataTarget() ) {
			case CLIENT:
				break;
			case SERVER:
				serverCollector = null;
				break;
		}
	}

	@Override
	public void onDataStore( IMetricsCollector collector ) {
	}
	
	public static void onFeatureFeedbackReceived( String featureId, String feedbackString ) {
		if ( serverCollector != null ) {
			serverCollector.getMetricsLongIntRecord( PATH_FEATURE_FEEDBACK.append(featureId).append(feedbackString) ).inc( 1L );
		}
	}

}
