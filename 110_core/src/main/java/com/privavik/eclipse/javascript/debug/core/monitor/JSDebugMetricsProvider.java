/*
 * Records JavaScript debug usage into a client metrics collector: launch counts per type and mode,
 * total run time per launch configuration and mode, and breakpoint hits per type. startMonitoring
 * keeps a CLIENT collector in a static field and registers as a launch listener. A launch start
 * increments a count and stamps the start time as temporary data on a time record. Termination
 * adds the elapsed milliseconds to that same record and clears the stamp. Only the two launch
 * types in the map are recorded, and the static breakpointHit entry point shares the same
 * collector and map.
 */
package com.privavik.eclipse.javascript.debug.core.monitor;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;
import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsLongIntRecord;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchesListener2;

public class JSDebugMetricsProvider implements IMetricsProvider,
		ILaunchesListener2 {
	
	/**
	 * Set only by a CLIENT collector and null otherwise; every recording path returns early while
	 * it is null.
	 */
	private static IMetricsCollector clientCollector;
	private static IPath PATH_JSDEBUG = new Path( "webclipse/jsdebug" );
	private static IPath PATH_BREAKPOINTS_COUNT = new Path( "breakpointsCount" );
	/**
	 * Maps a launch configuration type id to its path segment; launches of any unmapped type are
	 * ignored.
	 */
	private static Map<String,String> launchTypePathTypeNameMap = new HashMap<String,String>( );
	
	@Override
	public void startMonitoring(IMetricsCollector collector) {
		switch (collector.getDataTarget()) {
		case CLIENT:
			clientCollector = collector;
			break;
		default:
			break;	
		}	
	
		// The listener is registered for a collector of any target, not only CLIENT.
		DebugPlugin.getDefault( )
			.getLaunchManager( )
			.addLaunchListener( this );
		
		// Refilled on every start; put overwrites the same two keys, so repeated starts leave two
		// entries.
		initializeMap( );
		}

	private void initializeMap( )
	{
		launchTypePathTypeNameMap.put( "com.privavik.eclipse.javascript.debug.core.jsStandaloneAppLaunchConfigurationType", "JSStandaloneApp" );
		launchTypePathTypeNameMap.put( "com.privavik.eclipse.javascript.debug.core.jsWebAppLaunchConfigurationType", "JSWebApp" );
	}
	
	@Override
	public void onDataStore(IMetricsCollector collector) {
		// do nothing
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
		// The listener stays registered while a client collector is still active, for example when
		// a non-client collector is stopped.
		if( clientCollector == null )
			DebugPlugin.getDefault( )
				.getLaunchManager( )
				.removeLaunchListener( this );
	}

	@Override
	public void launchesAdded(ILaunch[] launches) {
		// Launches that start while no client collector is set get no count and no start stamp, so
		// their termination later records no time.
		if(  clientCollector == null || launches == null )
			return;
		
		for( ILaunch launch : launches ) {
			if( launch != null )
				recordMetricsOnLaunchStart( launch );
		}
	}

	@Override
	public void launchesChanged(ILaunch[] launches) {
		/* Do Nothing */		
	}
	
	@Override
	public void launchesRemoved(ILaunch[] launches) {
		/* Do Nothing */
	}

	@Override
	public void launchesTerminated(ILaunch[] launches) {
		if( clientCollector == null || launches == null )
			return;
		
		for( ILaunch launch : launches ) {
			if( launch != null )
				recordMetricsOnLaunchTerminate( launch );
		}
	}	
	
	private void recordMetricsOnLaunchStart( ILaunch launch ) {
		try {
			if( launch.getLaunchConfiguration( ) == null )
				return;
			String type = launch.getLaunchConfiguration( ).getType( ).getIdentifier( );
			String typeName = launchTypePathTypeNameMap.get( type );
			if( typeName != null ) {
				// Record launch metrics
				IMetricsLongIntRecord record = clientCollector.getMetricsLongIntRecord( PATH_JSDEBUG.append( typeName ).append( launch.getLaunchMode( ) + "Count" ) );
				record.inc(1);
				
				// Record temporary data for launch time
				IMetricsLongIntRecord recordDebugTime = getDebugTimeRecord( typeName, launch.getLaunchConfiguration( ).getName( ), launch.getLaunchMode( ) );
				// The stamp goes on a record keyed by configuration name and mode, which is how
				// termination finds the same record again.
				recordDebugTime.setTemporaryData( System.currentTimeMillis( ) );
			}
		} 
		catch (CoreException e) {}
	}
	
	private void recordMetricsOnLaunchTerminate( ILaunch launch ) {
		try {
			if( launch.getLaunchConfiguration( ) == null )
				return;
			String type = launch.getLaunchConfiguration( ).getType( ).getIdentifier( );
			String typeName = launchTypePathTypeNameMap.get( type );
			if( typeName != null ) {				
				// Record launch time if launch had been started before
				IMetricsLongIntRecord recordDebugTime = getDebugTimeRecord( typeName, launch.getLaunchConfiguration( ).getName( ), launch.getLaunchMode( ) );
				Object data = recordDebugTime.getTemporaryData( );
				// Time is added only if a start stamp exists. For example, a launch stamped at
				// 1000 ms and terminated at 61000 ms adds 60000.
				if( data instanceof Long ) {
					long totalActivationTime = System.currentTimeMillis( ) - ((Long) data); // in milliseconds
					
					recordDebugTime.inc(totalActivationTime);
					// Clearing the stamp means a second terminate event for the same launch adds
					// nothing.
					recordDebugTime.setTemporaryData( null );
				}
			}
		} 
		catch (CoreException e) {}
	}
	
	private IMetricsLongIntRecord getDebugTimeRecord( String typeName, String launchConfigName, String mode ) {
		// For example, a standalone launch configuration named app in "run" mode maps to the
		// jsdebug root, then JSStandaloneApp, then app, then runTime.
		IMetricsLongIntRecord recordDebugTime = clientCollector.getMetricsLongIntRecord( PATH_JSDEBUG.append( typeName ).append( launchConfigName ).append( mode + "Time" ) );
		return recordDebugTime;
	}
	
	public static void breakpointHit( IVirtualMachine vm ) {
		// The static field is read once into a local, so a concurrent stopMonitoring that nulls it
		// cannot affect the rest of this call.
		IMetricsCollector collector = clientCollector;
		if( collector == null ) 
			return;
		
		ILaunch launch = vm.getAdapter( ILaunch.class );
		if( launch == null || launch.getLaunchConfiguration( ) == null ) 
			return;
		
		try {
			String typeName = launchTypePathTypeNameMap.get( launch.getLaunchConfiguration( ).getType( ).getIdentifier( ) );
			if( typeName != null ) {
				// Breakpoint hits are counted per launch type only, not per configuration or mode.
				IMetricsLongIntRecord record = collector.getMetricsLongIntRecord( PATH_JSDEBUG.append( typeName ).append( PATH_BREAKPOINTS_COUNT ) );
				record.inc(1);
			}
		} catch (CoreException e) {}
	}
	
}
