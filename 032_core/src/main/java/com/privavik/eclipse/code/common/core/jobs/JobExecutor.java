/*
 * Runs VersionsObtainJob instances asynchronously through one lazily created shared instance that
 * owns a cached thread pool. Callers get it through getInstance and pass jobs to schedule, which
 * returns at once while the job's simpleRun executes on a pooled thread.
 */
package com.privavik.eclipse.code.common.core.jobs;

import com.privavik.eclipse.code.common.core.versions.VersionsObtainJob;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

/**
 * Simple singleton to execute VersionsObtainJob
 *
 */
public class JobExecutor {

	private static JobExecutor instance = null;

	/**
	 * Daemon threads let the JVM exit while jobs are still running.
	 */
	ExecutorService service = Executors.newCachedThreadPool(new BasicThreadFactory.Builder().daemon(true).build());
	private JobExecutor() {
	}

    public static synchronized JobExecutor getInstance() {

    	if (instance == null) {
    		instance = new JobExecutor();
    	}
		return instance;
    }

	public void schedule(VersionsObtainJob job) {

		service.submit(new Runnable() {
			@Override
			public void run() {
				job.simpleRun();
			}
		});
	}
}
