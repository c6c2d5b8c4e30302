/*
 * A lazily created singleton that runs each VersionsObtainJob's simpleRun on one shared cached
 * thread pool, which reuses idle threads or starts new ones.
 */
package com.privavik.eclipse.code.common.core.versions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JobExecutor {
	
	private static JobExecutor instance;
	ExecutorService service = Executors.newCachedThreadPool();
	private JobExecutor() {
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance and one pool.
	 */
	public static synchronized JobExecutor getInstance() {
		if(instance == null) {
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
