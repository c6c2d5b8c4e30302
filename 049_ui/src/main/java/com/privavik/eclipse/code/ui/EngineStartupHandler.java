/*
 * Delays starting the engine until this process's CPU load is low, using one shared system job
 * that runs the check again and again. Each run counts an attempt. While the engine is still in
 * ABOUT_TO_BE_STARTED, the run reads the process CPU load through the JDK management bean and then
 * either starts the engine or calls the inherited trigger() again. Once the attempt count passes
 * the limit, startEngine() runs without checking. startEngine() is public, and its one-shot flag
 * lets only the first caller schedule the initialization job.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.util.AbstractDeferredJob;
import com.privavik.eclipse.code.ui.internal.APIPerformanceReporter;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public final class EngineStartupHandler extends AbstractDeferredJob {

	private static final int CPU_USAGE_CHECK_INTERVAL = 5000; //in ms
	private static final int CPU_USAGE_CHECK_MAX_ATTEMPTS = 12; //1 minute
	private static final int CPU_USAGE_BOUNDARY = 5; //in percents
	
	private static EngineStartupHandler instance = null;
	
	/**
	 * Platform.getDebugOption gives null when the option is unset, and Boolean.parseBoolean(null)
	 * is false, so tracing is off by default.
	 */
	private static final boolean DEBUG_STARTUP = Boolean.parseBoolean(Platform.getDebugOption("com.privavik.eclipse.code.ui/engine/startup/debug")); //$NON-NLS-1$ 
	
	/**
	 * These system properties override the interval, the attempt limit and the CPU boundary. A
	 * value that is not an integer makes Integer.valueOf throw NumberFormatException where it is
	 * read.
	 */
	private static final String DEBUG_CPU_USAGE_CHECK_INTERVAL = System.getProperty("com.privavik.eclipse.code.engine.startup.cpuUsageCheckInterval"); //$NON-NLS-1$
	private static final String DEBUG_CPU_USAGE_CHECK_MAX_ATTEMPTS = System.getProperty("com.privavik.eclipse.code.engine.startup.cpuUsageCheckMaxAttempts"); //$NON-NLS-1$
	private static final String DEBUG_CPU_USAGE_BOUNDARY = System.getProperty("com.privavik.eclipse.code.engine.startup.cpuUsageBoundary"); //$NON-NLS-1$
	
	private static final boolean SKIP_DEFERRED_STARTUP = Boolean.getBoolean("com.privavik.eclipse.code.engine.startup.skipStartup"); //$NON-NLS-1$
	
	private int attempt = 0;
	private boolean isEngineStartupTriggered = false;
	
	private EngineStartupHandler() {
		super("CPU Usage Check..." //$NON-NLS-1$
				, DEBUG_CPU_USAGE_CHECK_INTERVAL != null ? Integer.valueOf(DEBUG_CPU_USAGE_CHECK_INTERVAL) : CPU_USAGE_CHECK_INTERVAL);
		setSystem(true);
		setUser(false);
	}
	
	public static synchronized EngineStartupHandler getInstance() {
		if (instance == null) {
			instance = new EngineStartupHandler();
		}
		return instance;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if (SKIP_DEFERRED_STARTUP) {
			return Status.OK_STATUS;
		}

		// The counter is never reset. With the default limit of 12, the 13th run skips the check
		// and starts the engine.
		attempt++;
		
		int cpuUsageCheckMaxAttempts = DEBUG_CPU_USAGE_CHECK_MAX_ATTEMPTS != null ? Integer.valueOf(DEBUG_CPU_USAGE_CHECK_MAX_ATTEMPTS) : CPU_USAGE_CHECK_MAX_ATTEMPTS; 
		if (attempt > cpuUsageCheckMaxAttempts) {
			startEngine();
			return Status.OK_STATUS;
		}
		
		// A cancelled monitor, or an engine that has left ABOUT_TO_BE_STARTED, ends the cycle with
		// CANCEL_STATUS and triggers no further check.
		if (!monitor.isCanceled() && EngineService.getEngine().getCurrentState() == EngineState.ABOUT_TO_BE_STARTED) {
			checkCPUUsage();
			return Status.OK_STATUS;
		}
		
		return Status.CANCEL_STATUS;
	}
	
	private void checkCPUUsage() {
		int cpuUsage = -1;
		try {
			
			OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
			
			// The class is loaded reflectively so the code still runs where the com.sun.management
			// extension is absent. Any failure here leaves cpuUsage at -1.
			Class<?> osMXBeanClass = getClass().getClassLoader().loadClass("com.sun.management.OperatingSystemMXBean"); //$NON-NLS-1$
			Method getProcessCpuLoadMethod = osMXBeanClass.getMethod("getProcessCpuLoad"); //$NON-NLS-1$
			double processCpuLoad = (double) getProcessCpuLoadMethod.invoke(operatingSystemMXBean);
			// The first reading can be negative when no sample is ready yet, so the code waits one
			// second and reads again.
			if (processCpuLoad == -1.0) {
				Thread.sleep(1000);
				processCpuLoad = (double) getProcessCpuLoadMethod.invoke(operatingSystemMXBean);
			}
			// A load of 0.043 becomes 4, which is at or below the default boundary of 5, so the
			// engine starts. A cpuUsage of -1 from a failed lookup also passes the check and
			// starts the engine at once.
			cpuUsage = (int) (processCpuLoad * 100);
			
		} catch (Exception e) {
			//no need to handle it 
		}

		if (DEBUG_STARTUP) {
			printTraceMessage("CPU usage - " + cpuUsage + "%"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		int cpuUsageBoundary = DEBUG_CPU_USAGE_BOUNDARY != null ? Integer.valueOf(DEBUG_CPU_USAGE_BOUNDARY) : CPU_USAGE_BOUNDARY;
		if (cpuUsage <= cpuUsageBoundary) { //start engine as CPU usage is already low
			if (DEBUG_STARTUP) {
				printTraceMessage("CPU usage is below " + cpuUsageBoundary + "%, - starting CodeMix engine."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			startEngine();
		} else {//check CPU usage for low one
			trigger();
		}
	}
	
	public void startEngine() {
		// Cancels any pending check first, so that no further run follows a start, whoever the
		// caller is.
		cancel();
		//start engine only once
		if (isEngineStartupTriggered) {
			return;
		}
		isEngineStartupTriggered = true;

		Job job = new Job("Initializing CodeMix Engine") { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// start the performance collection
				APIPerformanceReporter.start();
				CodeService.getService().start();
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}
	
	private void printTraceMessage(String message) {
		System.err.println("+++ Engine Deferred Startup: " + message); //$NON-NLS-1$
	}
}
