/*
 * Singleton that finds model providers in the plugin extension registry, loads each project once
 * on a background job, and passes provider change events on to registered listeners from a
 * separate system job. Each provider gets the notification job as its listener. Reported events
 * are collected in an ordered set, and the job, once scheduled, drains the set and calls every
 * listener for each event. A project is queued for loading the first time getRestProject sees it,
 * and project equality decides whether it was seen before.
 */
package com.privavik.eclipse.rest.internal;

import com.privavik.eclipse.rest.IRestModelChangeListener;
import com.privavik.eclipse.rest.IRestModelProvider;
import com.privavik.eclipse.rest.IRestProject;
import com.privavik.eclipse.rest.RestCorePlugin;
import com.privavik.eclipse.rest.events.AbstractRestEvent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class InternalRestProjectManager {

	private static final String EXT_MODEL_PROVIDERS = "modelProviders";
	private static final String EL_MODEL_PROVIDER = "model-provider";
	private static final String ATTR_CLASS = "class";
	private static final String ATTR_ID = "id";
	private static final String ATTR_SOURCE_FILES_EXTS = "source-files-exts";

	/**
	 * Volatile, so the double-checked lazy creation in getInstance publishes a fully built manager
	 * to other threads.
	 */
	private static volatile InternalRestProjectManager instance = null;

	public static InternalRestProjectManager getInstance() {
		if (instance == null) {
			synchronized (InternalRestProjectManager.class) {
				if (instance == null) {
					instance = new InternalRestProjectManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Filled once in the constructor and handed out directly by getModelProviders, without
	 * locking.
	 */
	private List<IRestModelProvider> providers;
	private List<IRestModelChangeListener> listeners;
	/**
	 * Despite its name this field holds the notification job; every provider reports its change
	 * events to it.
	 */
	private ModelChangeNotificationJob providersChangeListener;
	private InitialModelLoadJob initialLoadJob;
	/**
	 * Union of the comma-separated extensions from all providers. StringUtils.split drops empty
	 * entries but does not trim, so "a, b" stores "a" and " b".
	 */
	private Set<String> sourceFileExtensions;

	public InternalRestProjectManager() {
		listeners = new ArrayList<>();
		providers = new ArrayList<>();
		sourceFileExtensions = new HashSet<>();
		providersChangeListener = new ModelChangeNotificationJob();
		initialLoadJob = new InitialModelLoadJob();
		// Reads the extensions contributed to this plugin's modelProviders point; elements with
		// any other name are ignored.
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
				.getExtensionPoint("com.privavik.eclipse.rest.core", EXT_MODEL_PROVIDERS);
		for (IConfigurationElement el : extensionPoint.getConfigurationElements()) {
			if (el.getName().equals(EL_MODEL_PROVIDER)) {
				try {
					IRestModelProvider provider = (IRestModelProvider)el.createExecutableExtension(ATTR_CLASS);
					// Checked only when assertions are enabled; otherwise a mismatched id is
					// accepted without notice.
					assert provider.getType().equals(el.getAttribute(ATTR_ID));
					providers.add(provider);
					// The provider reports its changes through the notification job, which batches
					// them for the listeners.
					provider.setListener(providersChangeListener);
					String exts = el.getAttribute(ATTR_SOURCE_FILES_EXTS);
					if (exts != null) {
						for (String ext : StringUtils.split(exts, ',')) {
							sourceFileExtensions.add(ext);
						}
					}
				} catch (CoreException e) {
					// A provider that fails to instantiate is logged and skipped, and the other
					// providers stay registered.
					RestCorePlugin.getDefault().log(e);
				}
			}
		}
	}

	/**
	 * Returns a fresh wrapper on each call. RestProject equality follows the IProject, so the load
	 * job treats a repeat request as already loaded and schedules nothing.
	 */
	public IRestProject getRestProject(IProject project) {
		if (project == null)
			throw new NullPointerException();
		IRestProject prj = new RestProject(project);
		initialLoadJob.load(prj);
		return prj;
	}

	/**
	 * Returns the live internal list, not a copy.
	 */
	public List<IRestModelProvider> getModelProviders() {
		return providers;
	}

	/**
	 * The listener list is locked on its own monitor because the notification job copies it from
	 * another thread.
	 */
	public void addModelProjectChangeListener(IRestModelChangeListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeModelProjectChangeListener(IRestModelChangeListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public boolean isSupportedSourceFileExtension(String ext) {
		return sourceFileExtensions.contains(ext);
	}

	/**
	 * Background job that loads each newly seen project. loadedProjects remembers every project
	 * ever queued, so a project is not loaded again after its queue entry is drained.
	 */
	private class InitialModelLoadJob extends Job {

		private Set<IRestProject> loadedProjects;
		private List<IRestProject> queue;

		public InitialModelLoadJob() {
			super("Loading REST model...");
			loadedProjects = new HashSet<>();
			queue = new ArrayList<>();
		}

		public void load(IRestProject project) {
			synchronized (queue) {
				// The check and the add run under the queue lock, so two concurrent callers cannot
				// both enqueue the same project.
				if (!loadedProjects.contains(project)) {
					loadedProjects.add(project);
					queue.add(project);
					// Scheduling a job that is already running makes it run again afterwards, so
					// projects queued during a run are picked up by the next run.
					schedule();
				}
			}
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			IRestProject[] toLoad;
			// Copy and clear under the lock, so loading runs without blocking new load requests.
			synchronized (queue) {
				toLoad = queue.toArray(new IRestProject[queue.size()]);
				queue.clear();
			}
			// Ten work units per project and provider pair: two projects and three providers give
			// 60 units, and each loadModels call uses 10 of them.
			SubMonitor mon = SubMonitor.convert(monitor, toLoad.length*providers.size()*10);
			for (IRestProject project : toLoad) {
				mon.setTaskName(MessageFormat.format("Loading models for project {0}", project.getName()));
				for (IRestModelProvider provider : providers) {
					mon.subTask("");
					// The child monitor suppresses beginTask and setTaskName, so a provider cannot
					// replace the per-project task name set above.
					provider.loadModels(project, mon.newChild(10, SubMonitor.SUPPRESS_BEGINTASK+SubMonitor.SUPPRESS_SETTASKNAME));
				}
			}
			mon.done();
			return Status.OK_STATUS;
		}

	}

	/**
	 * System job that delivers provider events to listeners away from the reporting thread. Its
	 * LinkedHashSet queue keeps arrival order and drops an event equal to one still pending.
	 */
	private class ModelChangeNotificationJob extends Job implements IRestModelChangeListener {

		Set<AbstractRestEvent> eventQueue;

		public ModelChangeNotificationJob() {
			super("Rest Model change notification");
			setSystem(true);
			eventQueue = new LinkedHashSet<>();
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			AbstractRestEvent[] events;
			synchronized (eventQueue) {
				events = eventQueue.toArray(new AbstractRestEvent[eventQueue.size()]);
				eventQueue.clear();
			}
			for (AbstractRestEvent event : events) {
				IRestModelChangeListener[] current;
				synchronized (listeners) {
					// The listeners are copied again for each event, so a listener added during
					// delivery receives the later events of the same batch.
					current = listeners.toArray(new IRestModelChangeListener[listeners.size()]);
				}
				for (IRestModelChangeListener listener : current) {
					try {
						listener.restModelChanged(event);
					} catch (Exception e) {
						RestCorePlugin.getDefault().log(e);
					}
				}
			}
			return Status.OK_STATUS;
		}

		@Override
		public void restModelChanged(AbstractRestEvent restEvent) {
			synchronized (eventQueue) {
				// Adding and scheduling happen inside the lock that run uses for draining, so an
				// event added during a run is handled by the rescheduled run.
				eventQueue.add(restEvent);
				schedule();
			}
		}

	}

}
