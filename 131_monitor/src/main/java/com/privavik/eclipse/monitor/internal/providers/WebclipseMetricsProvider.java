/*
 * Runs only for the client collector, and only when PlatformUtil reports Webclipse. It records an
 * "IDE used" mark at most once per calendar day, numbered by how many distinct days the IDE has
 * run in the current month. The index, month and day are kept in configuration-scope preferences
 * so the count survives restarts. Marks are written at start, at stop and by a system job that
 * fires at each midnight and reschedules itself after an OK result. If the core bundle is
 * installed, a points listener also marks consumed days under the paid or freemium path. The
 * collector and job are static, so all instances share them.
 */
package com.privavik.eclipse.monitor.internal.providers;

import com.privavik.eclipse.core.IPointsListener;
import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsLongIntRecord;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;
import com.privavik.eclipse.monitor.internal.MonitorPlugin;

import java.util.Calendar;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class WebclipseMetricsProvider implements IMetricsProvider {
	/**
	 * The job and the points listener read this at run time; once it is null after stop, both
	 * write nothing.
	 */
	private static IMetricsCollector clientCollector;
	private static Job ideUsedJob;
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	private static final int DAY_MILLISECONDS = 24 * 60 * 60 * 1000;
	
	private static IPath WEBCLIPSE = new Path( "webclipse" );
	private static IPath DAY = new Path("day");
	private static IPath FREEMIUM_PATH = WEBCLIPSE.append("freemium").append(DAY);
	private static IPath PAID_PATH = WEBCLIPSE.append("paid").append(DAY);
	
	private static IPath IDE_USED = new Path("ideused");
	private static IPath IDE_USED_PATH= WEBCLIPSE.append(IDE_USED).append(DAY);
	private static IPath IDE_USED_MONTH = WEBCLIPSE.append(IDE_USED).append("month");
	private static IPath IDE_USED_DAY_OF_MONTH= WEBCLIPSE.append(IDE_USED).append("dayOfMonth");
	
	private Object pointsListener;
	
	public void startMonitoring( IMetricsCollector collector ) {
		switch ( collector.getDataTarget() ) {
		case CLIENT:
			if (PlatformUtil.isWebclipse()){
				clientCollector = collector;
				if (Platform.getBundle("com.privavik.eclipse.core") != null){
					addPointsListener();
				}
				
				/*
				 * daily job that record that the IDE was run if required
				 */
				recordIdeUsed(collector);
				// The job reads the static collector when it runs, not the one passed to start.
				ideUsedJob = new Job("Webclipse Metrics Collector"){
					protected IStatus run( IProgressMonitor monitor ) {
						recordIdeUsed(clientCollector);
						return Status.OK_STATUS;
					}
				};
				
				ideUsedJob.setSystem(true);
				ideUsedJob.schedule(getJobDelay());
				// The job is rescheduled only after an OK result, and run always returns OK; any
				// other result ends the daily chain.
				ideUsedJob.addJobChangeListener(new JobChangeAdapter(){
					public void done( IJobChangeEvent event ) {
						if (event.getResult().getSeverity() == IStatus.OK){
							ideUsedJob.schedule(getJobDelay());
						}
					}
				});
			}
			break;
		}
	}
	
	public void addPointsListener(){
		pointsListener = new WebclipsePointsListener();
		LicenseUtil.addPointsListener((IPointsListener) pointsListener);
	}

	public void stopMonitoring( IMetricsCollector collector ) {
		switch ( collector.getDataTarget() ) {
		case CLIENT:
			// Cleared first so that the job and the listener stop writing; the final mark below
			// uses the collector passed in.
			clientCollector = null;
			if (PlatformUtil.isWebclipse()){
				if (pointsListener != null){
					removePointsListener();
				}
				if (ideUsedJob != null){
					ideUsedJob.cancel();
				}
				
				/*
				 * record the IDE usage at the end of the session as well
				 */
				recordIdeUsed(collector);
			}
			
			break;
		}
	}
	
	public void removePointsListener(){
		LicenseUtil.removePointsListener((IPointsListener) pointsListener);
	}	

	public void onDataStore(IMetricsCollector collector) {
	}
	
	/**
	 * Example: stored month 5, day 10, index 3 and today month 5, day 12 give index 4 and record
	 * "webclipse/ideused/day/4". The same day returns early. A new month resets the index so that
	 * day becomes 1.
	 */
	private void recordIdeUsed(IMetricsCollector collector){
		if (collector != null){
			IEclipsePreferences prefs = getPreferences();
			int index = getPreviousIndex(prefs);
			int month = getPreviousMonth(prefs);
			int day = getPreviousDay(prefs);
			
			int currentMonth = getCurrentMonth();
			int currentDay = getCurrentDay();
			
			if (month != currentMonth){
				month = currentMonth;
				index = 0;
			}
			else{
				if (day == currentDay){
					return;
				}
			}
			index++;
			IPath path = IDE_USED_PATH.append(String.valueOf(index));
			IMetricsLongIntRecord record = collector.getMetricsLongIntRecord( path ); 
			// Only a zero record is set to 1, so rewriting the same index leaves it at 1.
			if (record.getValue() == 0){
				record.inc( 1 );
			}
			
			setIndex(index, prefs);
			setMonth(month, prefs);
			setDay(currentDay, prefs);
			
			try {
				// A failed flush is only logged; the values already put into the preference node
				// remain in memory.
				prefs.flush();
			} catch ( BackingStoreException e ) {
				MonitorPlugin.getDefault().log(e);
			}
		}
	}
	
	/**
	 * Calculates the delay in milliseconds until the next midnight.
	 */
	private long getJobDelay(){
		// Example: at 22:30, today's midnight plus one day is the next midnight, so the delay is
		// 5,400,000 ms.
		Calendar c = Calendar.getInstance();
		long currentTime = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		long nextMidnight = c.getTimeInMillis() + DAY_MILLISECONDS; 
		return nextMidnight - currentTime;
	}
	
	private int getPreviousIndex(IEclipsePreferences p){
		// The preference keys are the path strings "ideused", "webclipse/ideused/dayOfMonth" and
		// "webclipse/ideused/month", all defaulting to 0.
		return p.getInt(IDE_USED.toString(), 0);
	}
	
	private void setIndex(int index, IEclipsePreferences p){
		p.putInt(IDE_USED.toString(), index);
	}
	
	private int getPreviousDay(IEclipsePreferences p){
		return p.getInt(IDE_USED_DAY_OF_MONTH.toString(), 0);
	}
	
	private void setDay(int day, IEclipsePreferences p){
		p.putInt(IDE_USED_DAY_OF_MONTH.toString(), day);
	}
	
	private int getPreviousMonth(IEclipsePreferences p){
		return p.getInt(IDE_USED_MONTH.toString(), 0);
	}
	
	private void setMonth(int month, IEclipsePreferences p){
		p.putInt(IDE_USED_MONTH.toString(), month);
	}
		
	private int getCurrentMonth(){
		// Calendar.MONTH runs from 0 to 11 and is only compared for equality with the stored
		// month.
		return Calendar.getInstance().get(Calendar.MONTH);
	}
	
	private int getCurrentDay(){
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}
	
	private IEclipsePreferences getPreferences(){
		return ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.monitor");
	}
	
	private class WebclipsePointsListener implements IPointsListener {		
		/**
		 * Point usage is ignored; only consumed days are recorded.
		 */
		public void pointsUsed( int current, long total ) {			
		}
		
		public void dayConsumed( int day ) {
			if (clientCollector != null){
				// The paid path is chosen when the vU call returns true, otherwise the freemium
				// path, giving a record at ".../day/<day>" that is set to 1 only once.
				IPath path = (vU.B__111164asdlkfjw2asl_23(false, false) ? PAID_PATH : FREEMIUM_PATH).append(String.valueOf(day));
				IMetricsLongIntRecord record = clientCollector.getMetricsLongIntRecord( path ); 
				if (record.getValue() == 0){
					record.inc( 1 );
				}
			}
		}
	}
}
