/*
 * Keeps the workspace-wide registry that lazily creates one JaxRsProjectModelProvider per REST
 * project, caches it in a map guarded by a read/write lock, and forwards each provider's
 * model-change events to every registered listener. It also watches two triggers for reloading
 * base URIs: server events from existing and later-added servers, and workspace POST_CHANGE deltas
 * touching a file named web.xml. Both paths end in reloadBaseURIs, which finds the provider for
 * the affected project and calls baseURIChange. These listeners are registered in the constructor,
 * so the first getInstance call starts the watching.
 */
package com.privavik.eclipse.rest.jaxrs.model.internal;

import com.privavik.eclipse.rest.IRestModelChangeListener;
import com.privavik.eclipse.rest.IRestProject;
import com.privavik.eclipse.rest.events.AbstractRestEvent;
import com.privavik.eclipse.rest.jaxrs.JaxRsCorePlugin;
import com.privavik.eclipse.rest.jaxrs.model.JaxRsModelProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerLifecycleListener;
import org.eclipse.wst.server.core.IServerListener;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerEvent;

public class InternalModelManager {
	/**
	 * Created on the first getInstance call; the synchronized accessor keeps concurrent first
	 * calls from building two managers and registering the listeners twice.
	 */
	private static InternalModelManager instance;
	
	public synchronized static InternalModelManager getInstance() {
		if (instance == null) {
			instance = new InternalModelManager();
		}
		return instance;
	}
	
	/**
	 * A single shared instance, so the same object can be added to and removed from servers as
	 * they appear and disappear. The first branch reloads only the modules named in the event; the
	 * second reloads every module currently on the server.
	 */
	private IServerListener serverListener = new IServerListener() {
		@Override
		public void serverChanged(ServerEvent event) {
			// event kind bits 0x20 and 8 together with publish state 0: reload the event's modules
			if ( (event.getKind() & 0x20) != 0 && (event.getKind() & 8) != 0 && event.getPublishState() == 0 ) {
				for ( IModule module : event.getModule() ) {
					reloadBaseURIs(module.getProject());
				}
			} else if ( (event.getKind() & 0x10) != 0 ) {
				for ( IModule module : event.getServer().getModules() ) {
					reloadBaseURIs(module.getProject());
				}
			}
		}
	};

	/**
	 * Guards restModelProviders only; the listener list is guarded by its own monitor.
	 */
	private ReentrantReadWriteLock providerMapLock = new ReentrantReadWriteLock();
	/**
	 * Keyed by IRestProject, so lookups depend on that type's equals and hashCode; entries are
	 * never removed here.
	 */
	private Map<IRestProject, JaxRsProjectModelProvider> restModelProviders = new HashMap<IRestProject, JaxRsProjectModelProvider>();
	/**
	 * Guarded by synchronizing on the list itself in add, remove and fire.
	 */
	private List<IRestModelChangeListener> modelChangeListeners = new ArrayList<IRestModelChangeListener>();
	/**
	 * Set once by setModelProvider; null until a JaxRsModelProvider has been constructed.
	 */
	private JaxRsModelProvider jaxRsModelProvider;

	private InternalModelManager() {
		registerServerListener();
		registerResourceListener();
	}

	private void registerResourceListener() {
		IResourceChangeListener listener = new IResourceChangeListener() {
			@Override
			public void resourceChanged(IResourceChangeEvent event) {
				if ( event.getDelta() != null ) {
					try {
						
						// A fresh visitor per event, so found starts false each time. Folders are
						// descended into until a web.xml has been seen; after that no more folders
						// are entered, though files at the same level are still visited.
						event.getDelta().accept(new IResourceDeltaVisitor() {
							private boolean found = false;
							@Override
							public boolean visit(IResourceDelta delta) throws CoreException {
								if ( delta.getResource() instanceof IContainer ) {
									// look at contents of folders
									return !found;
								} else if ( delta.getResource().getName().equals("web.xml") ) {
									// Reloads for the project that owns the changed web.xml.
									reloadBaseURIs(delta.getResource().getProject());
									found = true;
									return false;
								} else {
									return false;
								}
							}
						});
					} catch (CoreException e) {
						// A visitor failure ends the walk of this delta and is logged.
						JaxRsCorePlugin.getDefault().log(e);
					}
				}
			}
		};

		// POST_CHANGE delivers the delta after the workspace change is complete.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
	}
	
	private void registerServerListener() {
		// Servers existing now are hooked here; the lifecycle listener below covers servers added
		// or removed later.
		for (IServer server : ServerCore.getServers()) {
			server.addServerListener(serverListener);
		}
		ServerCore.addServerLifecycleListener(new IServerLifecycleListener() {
			
			@Override
			public void serverChanged(IServer server) {
			}
			
			@Override
			public void serverRemoved(IServer server) {
				server.removeServerListener(serverListener);
			}
			
			@Override
			public void serverAdded(IServer server) {
				server.addServerListener(serverListener);
			}		
		});
	}

	/**
	 * Takes only the read lock because the map is not modified, and stops at the first provider
	 * whose project equals the given one. A project without a provider yet is ignored, as it has
	 * no model to refresh.
	 */
	private void reloadBaseURIs(IProject project) {
		providerMapLock.readLock().lock();
		try {
			for ( JaxRsProjectModelProvider provider : restModelProviders.values() ) {
				if ( project.equals(provider.getProject() )) {
					provider.baseURIChange();
					return;
				}
			}
		} finally {
			providerMapLock.readLock().unlock();
		}
	}
	
	public JaxRsModel getJaxRsModel(IRestProject project) {
		// Null when no provider can be created for the project.
		JaxRsProjectModelProvider provider = getModelProvider(project);
		if ( provider == null ) {
			return null;
		}
		return provider.getConcreteModel();
	}

	/**
	 * Double-checked lookup: the read lock serves the cached case, and only a miss takes the write
	 * lock. The read lock is released first because a ReentrantReadWriteLock cannot upgrade a held
	 * read lock; the second get under the write lock stops two threads that both missed from
	 * creating two providers. When the project has no faceted project or facet lookup throws
	 * CoreException, null is returned and nothing is cached, so the next call tries again.
	 */
	public JaxRsProjectModelProvider getModelProvider(IRestProject restProject) {
		try {
			providerMapLock.readLock().lock();
			JaxRsProjectModelProvider provider = restModelProviders.get(restProject);
			if ( provider != null ) {
				return provider;
			}
		} finally {
			providerMapLock.readLock().unlock();
		}
		try {
			providerMapLock.writeLock().lock();
			// check again now that we have a write lock
			JaxRsProjectModelProvider provider = restModelProviders.get(restProject);
			if ( provider != null ) {
				return provider;
			}
			IFacetedProject facetedProject = ProjectFacetsManager.create(restProject.getProject());
			if ( facetedProject == null )
				return null;
			JaxRsProjectModelProvider modelProvider = createModelProvider(restProject, facetedProject);
			restModelProviders.put(restProject, modelProvider);
			return modelProvider;
		} catch (CoreException e) {
			JaxRsCorePlugin.getDefault().log(e);
			return null;
		} finally {
			providerMapLock.writeLock().unlock();
		}
	}

	private JaxRsProjectModelProvider createModelProvider(IRestProject restProject, IFacetedProject facetedProject) {
		// Each provider reports changes through this callback, which passes them to the manager's
		// listeners, so listeners added later also hear from providers created earlier.
		JaxRsProjectModelProvider modelProvider = new JaxRsProjectModelProvider(restProject, 
				facetedProject, 
				new IRestModelChangeListener() {
					@Override
					public void restModelChanged(AbstractRestEvent restEvent) {
						fireRestModelChanged(restEvent);
					};
				});
		return modelProvider;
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

	protected void fireRestModelChanged(final AbstractRestEvent restEvent) {
		// Listeners are called in registration order while the list's monitor is held, so add and
		// remove calls from other threads wait until dispatch finishes.
		synchronized (modelChangeListeners) {
			for ( IRestModelChangeListener listener : modelChangeListeners ) {
				listener.restModelChanged(restEvent);
			}
		}
	}

	public void setModelProvider(JaxRsModelProvider jaxRsModelProvider) {
		// Write-once: a second registration throws rather than replacing the first.
		if ( this.jaxRsModelProvider != null ) {
			throw new UnsupportedOperationException("Model provider has already been set");
		} else {
			this.jaxRsModelProvider = jaxRsModelProvider;
		}
	}
	
	public JaxRsModelProvider getModelProvider() {
		return this.jaxRsModelProvider;
	}
}
