/*
 * Runs VersionsObtainJob instances on a lazily created singleton cached thread pool, which spawns
 * threads as needed and reuses idle ones; VersionProvider uses it when the job manager is
 * suspended.
 */
package com.privavik.eclipse.modernweb.startup.versions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JobExecutor {
  private static JobExecutor instance;

  ExecutorService service;

  private JobExecutor() {
    service = Executors.newCachedThreadPool();
  }

  public static synchronized JobExecutor getInstance() {
    if (instance == null) {
      instance = new JobExecutor();
    }
    return instance;

  }

  public void schedule(final VersionsObtainJob job) {
    service.submit(new Runnable() {

      @Override
      public void run() {
        job.simpleRun();
      }
    });
    
  }

}
