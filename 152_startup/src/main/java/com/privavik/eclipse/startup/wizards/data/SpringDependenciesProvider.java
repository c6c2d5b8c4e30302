package com.privavik.eclipse.startup.wizards.data;

import com.privavik.eclipse.core.startup.SpringDependency;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Shared cache of the Spring dependency list. A fetched list is kept for 30 minutes (1000 * 60 *
 * 30 = 1,800,000 ms). After that it moves to oldDependencies and is fetched again on the next
 * request.
 */
public class SpringDependenciesProvider {
	
	private static final int INVALIDATE_TIMEOUT = 1000 * 60 * 30;
	
	protected List<SpringDependency> oldDependencies;
	
	protected List<SpringDependency> dependencies;
	
	static SpringDependenciesProvider instance;
	
	public static SpringDependenciesProvider getInstance() {
		if(instance == null) {
			instance = new SpringDependenciesProvider();
		}
		return instance;
	}
	
	private SpringDependenciesProvider() {}
	
	/**
	 * A cached non-empty list answers at once and nothing is fetched. Otherwise any previous list
	 * is handed over first and a fetch job starts. In that case the callback can be called twice:
	 * once with the old data, then with the new.
	 */
	public void getDependencies(IDependencyCallback callback) {
		synchronized(this) {
			if(dependencies != null && dependencies.size() > 0) {
				callback.dependenciesObtained(dependencies);
				return;
			}
			if(dependencies == null) {
				dependencies = new ArrayList<SpringDependency>();
			}
			if(oldDependencies != null) {
				callback.dependenciesObtained(oldDependencies);
			}
		}
		DependenciesObtainJob job = createObtainingJob(callback);
		job.schedule();
		
		// Each call that starts a fetch also schedules its own reset. Only a non-empty list is
		// kept as the fallback, so an empty result never replaces a usable old one.
		Job resetJob = new Job("Reset dependencies") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				synchronized(SpringDependenciesProvider.this) {
					if(dependencies != null && dependencies.size() > 0) {
						oldDependencies = dependencies;
					}
					dependencies = null;
				}
				return Status.OK_STATUS;
			}
		};
		resetJob.setUser(false);
		resetJob.setSystem(true);
		resetJob.schedule(INVALIDATE_TIMEOUT);
	}

	/**
	 * A successful result is stored on the shared instance under its lock before the caller is
	 * told. A failure leaves the cache as it was.
	 */
	protected DependenciesObtainJob createObtainingJob(IDependencyCallback callback) {
		return new DependenciesObtainJob(new IDependencyCallback() {
			
			@Override
			public void dependenciesObtained(List<SpringDependency> result) {
				synchronized(instance) {
					instance.dependencies = result;
				}
				callback.dependenciesObtained(result);
			}
			
			@Override
			public void obtainingFailed(Exception e) {
				callback.obtainingFailed(e);
			}
		}, "https://start.spring.io/ui/dependencies.json");
	}
}
