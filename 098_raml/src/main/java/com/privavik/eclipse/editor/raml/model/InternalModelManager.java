/*
 * Keeps one list of RAML file loaders per REST project and passes model changes from those loaders
 * on to registered listeners. initLoaders must run for a project first: it walks the project for
 * files ending in .raml, builds a loader per file and schedules a background job that loads it.
 * After that, a workspace listener registered in the constructor adds loaders for newly added
 * .raml files, but only in projects already in the map. A read/write lock guards the loader map,
 * and the listener list is guarded by its own monitor.
 */
package com.privavik.eclipse.editor.raml.model;

import com.privavik.eclipse.editor.raml.RamlFileLoader;
import com.privavik.eclipse.editor.raml.RamlPlugin;
import com.privavik.eclipse.rest.IRestModelChangeListener;
import com.privavik.eclipse.rest.IRestProject;
import com.privavik.eclipse.rest.events.AbstractRestEvent;
import com.privavik.eclipse.rest.model.IRestModel;
import com.privavik.eclipse.rest.model.IRestModelRoot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class InternalModelManager {

	/**
	 * Collects every file whose name ends in .raml during a proxy walk; returning true lets the
	 * walk descend into every folder.
	 */
	private class RamlFileVisitor implements IResourceProxyVisitor {

		private List<IFile> ramlFiles = new ArrayList<IFile>();

		public RamlFileVisitor() {
			super();
		}

		public List<IFile> getRamlFiles() {
			return ramlFiles;
		}

		public boolean visit(IResourceProxy resourceProxy) throws CoreException {
			if (resourceProxy.getType() == IResource.FILE && resourceProxy.getName().endsWith(RAML_EXT)) {
				ramlFiles.add((IFile) resourceProxy.requestResource());
			}
			return true;
		}

	}

	/**
	 * Containers return true so the visit reaches their children, and files return false since
	 * they have none. Only added .raml files get a loader; changed or removed files are left
	 * alone.
	 */
	private class FileAddedVisitor implements IResourceDeltaVisitor {
		public boolean visit(IResourceDelta delta) throws CoreException {
			if (delta.getResource() instanceof IContainer)
				return true;

			if (delta.getKind() == IResourceDelta.ADDED && delta.getResource().getName().endsWith(RAML_EXT)
					&& delta.getResource().getType() == IResource.FILE) {
				addLoader((IFile) delta.getResource());
			}

			return false;
		}
	}

	/**
	 * Loads one file's model off the calling thread as an Eclipse job; it always reports OK, so a
	 * loader that cannot load is simply skipped.
	 */
	private class RamlLoadJob extends Job {

		private RamlFileLoader loader;

		public RamlLoadJob(RamlFileLoader loader) {
			super("RAML Model Loading Job");
			this.loader = loader;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			if (loader.canLoad()) {
				loader.load();
			}
			return Status.OK_STATUS;
		}

	}

	private static final String RAML_EXT = ".raml";
	private static InternalModelManager instance;

	public static synchronized InternalModelManager getInstance() {
		if (instance == null) {
			instance = new InternalModelManager();
		}
		return instance;
	}

	/**
	 * Guards ramlLoaders. Methods holding the write lock also call getLoaders and getRestProject,
	 * which take the read lock; a ReentrantReadWriteLock lets the write-lock holder do that.
	 */
	private ReentrantReadWriteLock loadersMapLock = new ReentrantReadWriteLock();
	private Map<IRestProject, List<RamlFileLoader>> ramlLoaders;
	private List<IRestModelChangeListener> modelChangeListeners;
	private RamlModelProvider ramlModelProvider;

	private InternalModelManager() {
		ramlLoaders = new HashMap<IRestProject, List<RamlFileLoader>>();
		modelChangeListeners = new ArrayList<IRestModelChangeListener>();
		registerResourceListener();
	}

	/**
	 * Finds the file whose loader holds the same model as the root, searching only the root's
	 * project; returns null when nothing matches.
	 */
	public IResource getFile(IRestModelRoot root) {
		try {
			loadersMapLock.readLock().lock();
			List<RamlFileLoader> loaders = getLoaders(root.getRestProject());
			IRestModel model = root.getModel();
			for (RamlFileLoader loader : loaders) {
				if (model.equals(loader.getModel()))
					return loader.getResource();
			}
		} finally {
			loadersMapLock.readLock().unlock();
		}
		return null;
	}

	/**
	 * Returns the stored list itself rather than a copy, so callers holding the write lock can
	 * change it in place. A project never passed to initLoaders gets an empty list.
	 */
	public List<RamlFileLoader> getLoaders(IRestProject restProject) {
		try {
			loadersMapLock.readLock().lock();
			List<RamlFileLoader> loaders = ramlLoaders.get(restProject);
			if (loaders != null)
				return loaders;
		} finally {
			loadersMapLock.readLock().unlock();
		}
		return Collections.emptyList();
	}

	/**
	 * Replaces any earlier list for the project with a fresh scan. If the walk fails, the error is
	 * logged and loaders are still made for the files found before the failure.
	 */
	public void initLoaders(IRestProject restProject) {
		List<RamlFileLoader> loaders = new ArrayList<RamlFileLoader>();
		try {
			loadersMapLock.writeLock().lock();
			RamlFileVisitor visitor = new RamlFileVisitor();
			try {
				restProject.getProject().accept(visitor, IContainer.INCLUDE_TEAM_PRIVATE_MEMBERS);
			} catch (CoreException e) {
				RamlPlugin.getDefault().log(e);
			}
			List<IFile> ramlFiles = visitor.getRamlFiles();
			for (IFile resource : ramlFiles) {
				RamlFileLoader loader = createLoader(resource, restProject);
				loaders.add(loader);
			}
			ramlLoaders.put(restProject, loaders);
		} finally {
			loadersMapLock.writeLock().unlock();
		}
	}

	public void addRestModelChangeListener(IRestModelChangeListener listener) {
		synchronized (modelChangeListeners) {
			modelChangeListeners.add(listener);
		}
	}

	public void removeRestModelChangeListener(IRestModelChangeListener listener) {
		synchronized (modelChangeListeners) {
			modelChangeListeners.remove(listener);
		}
	}

	/**
	 * The provider can be set only once; a second call throws, even with the same provider.
	 */
	public void setModelProvider(RamlModelProvider RamlModelProvider) {
		if (this.ramlModelProvider != null) {
			throw new UnsupportedOperationException("Model provider has already been set");
		}
		this.ramlModelProvider = RamlModelProvider;
	}

	public RamlModelProvider getModelProvider() {
		return ramlModelProvider;
	}

	/**
	 * Works because getLoaders hands back the list stored in the map.
	 */
	public void removeLoader(IRestProject restProject, RamlFileLoader loader) {
		try {
			loadersMapLock.writeLock().lock();
			List<RamlFileLoader> loaders = getLoaders(restProject);
			loaders.remove(loader);
		} finally {
			loadersMapLock.writeLock().unlock();
		}
	}

	/**
	 * Listeners run while the list's monitor is held, so adding or removing a listener waits until
	 * delivery ends.
	 */
	protected void fireRestModelChanged(AbstractRestEvent restEvent) {
		synchronized (modelChangeListeners) {
			for (IRestModelChangeListener listener : modelChangeListeners) {
				listener.restModelChanged(restEvent);
			}
		}
	}

	/**
	 * Forwards the new loader's change events to this manager's listeners and schedules its load
	 * at once, so the loader is returned before its model is loaded.
	 */
	private RamlFileLoader createLoader(IFile resource, IRestProject project) {
		RamlFileLoader loader = new RamlFileLoader(resource, project, new IRestModelChangeListener() {

			@Override
			public void restModelChanged(AbstractRestEvent restEvent) {
				fireRestModelChanged(restEvent);
			}
		});
		Job loadJob = new RamlLoadJob(loader);
		loadJob.schedule();
		return loader;
	}

	private void registerResourceListener() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(new IResourceChangeListener() {
			public void resourceChanged(IResourceChangeEvent event) {
				if (event.getDelta() != null) {
					try {
						event.getDelta().accept(new FileAddedVisitor());
					} catch (CoreException e) {
						RamlPlugin.getDefault().log(e);
					}
				}
			}
		}, IResourceChangeEvent.POST_CHANGE);
	}

	/**
	 * A file that already has a loader gets no second one, so repeated add events for the same
	 * file create no duplicates.
	 */
	private void addLoader(IFile resource) {
		try {
			loadersMapLock.writeLock().lock();
			IRestProject restProject = getRestProject(resource);
			if (restProject != null) {
				List<RamlFileLoader> loaders = getLoaders(restProject);
				for (RamlFileLoader loader : loaders) {
					if (resource.equals(loader.getResource())) {
						return;
					}
				}
				RamlFileLoader loader = createLoader(resource, restProject);
				loaders.add(loader);
			}
		} finally {
			loadersMapLock.writeLock().unlock();
		}
	}

	/**
	 * Returns null when the file's project has no entry in the loader map.
	 */
	private IRestProject getRestProject(IResource resource) {
		try {
			loadersMapLock.readLock().lock();
			IProject project = resource.getProject();
			Set<IRestProject> restProjects = ramlLoaders.keySet();
			for (IRestProject restProject : restProjects) {
				if (restProject.getProject().equals(project)) {
					return restProject;
				}
			}
		} finally {
			loadersMapLock.readLock().unlock();
		}
		return null;
	}

}
