package com.privavik.eclipse.code.core.engine;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.preferences.GeneralSettingsService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Keeps track of currently registered projects. Works as a {@linkplain SessionHandler} proxy.
 */
public class ProjectRegistry {

	/**
	 * Paths currently sent to the session. Every change resends the whole set, not a delta.
	 */
	private Set<String> projects = new HashSet<>();
	private SessionHandler sessionHandler;
	
	/**
	 * Replaced when a registration starts and completed once the session acknowledges it.
	 */
	private CompletableFuture<Void> syncFuture;
	private Object lock = new Object();
	
	/**
	 * Static, so these are shared by every registry instance.
	 */
	private static Set<IProject> projectsInProgress = new HashSet<>();
	private static List<String> excludedProjects = new ArrayList<>();
	private static File tempProjectFolder;
	static {
		excludedProjects.add("RemoteSystemsTempFiles");
		// Placeholder folder in the bundle's state location, registered when no workspace project
		// qualifies.
		IPath tmpProject = Platform.getStateLocation(Platform.getBundle("com.privavik.eclipse.code.core")).append(CodeCore.getDefault().getBundle().getSymbolicName() + ".tmp-project");
		tempProjectFolder = tmpProject.toFile();
	}
	
	ProjectRegistry(SessionHandler sessionHandler) {
		this.sessionHandler = sessionHandler;
		syncFuture = CompletableFuture.completedFuture(null);
		// With a null handler, the initial list is neither stored nor sent.
		updateProjects(getInitialProjects(), Collections.emptyList());
		// Register a global listener to keep the registered projects in sync with the workspace
		ResourcesPlugin.getWorkspace().addResourceChangeListener(
			event -> {
				try {
					List<String> toRemove = new ArrayList<>();
					List<String> toAdd = new ArrayList<>();
					int type = event.getType();
					// POST_CHANGE events carry a delta. PRE_DELETE and PRE_CLOSE events carry the
					// project as the resource and no delta.
					if( event.getDelta() != null ) {
						// Handle project changes reported in the workspace delta
						event.getDelta().accept(delta -> {
							IResource resource = delta.getResource();
							int kind = delta.getKind();
							int flags = delta.getFlags();
							
							// Returning true descends from the root into its projects.
							if(resource instanceof IWorkspaceRoot) {
								return true;
							}
							if(resource instanceof IProject && resource.exists()) {
								IProject project = (IProject) resource;
								// Project changes are collected only while the engine is
								// CONNECTED.
								if(EngineService.getEngine().getCurrentState() == EngineState.CONNECTED) {
									if(kind == IResourceDelta.REMOVED) {
										// Project was removed
										toRemove.add(EngineService.getPath(resource));
									} else if(kind == IResourceDelta.ADDED) {
										// Project was added
										if(shouldRegister(project)) {
											toAdd.add(EngineService.getPath(resource));
										}
									} else if( (kind == IResourceDelta.OPEN) || (kind == IResourceDelta.CHANGED && (flags & IResourceDelta.OPEN) > 0)) {
										// Project was opened or closed
										if(project.isOpen()) {
											if(shouldRegister(project)) {
												toAdd.add(EngineService.getPath(project));
											}
										}
									}
								}
							}

							// Returning false stops the visit below project level.
							return false;
						});
					} else if (event.getResource() instanceof IProject) {
						if(type == IResourceChangeEvent.PRE_DELETE || type == IResourceChangeEvent.PRE_CLOSE) {
							// Handle deletions and closes
							toRemove.add(EngineService.getPath(event.getResource()));
							// Project settings are dropped only on delete and kept on close.
							if(type == IResourceChangeEvent.PRE_DELETE) {
								// Project is being removed from workspace
								GeneralSettingsService.INSTANCE.removeProjectSettingsFor((IProject) event.getResource());
							}
						}
					}
					
					
					if(!toAdd.isEmpty() || !toRemove.isEmpty()) {
						updateProjects(toAdd, toRemove);
						if(!toRemove.isEmpty()) {
							// give it one second
							try {
								// Holds the workspace notification thread for one second after a
								// removal.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								// skip
							}
						}
					}
				} catch( CoreException e ) {
					CodeCore.getDefault().log(e);
				}
			}
			, IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.PRE_CLOSE
		);
	}
	
	/**
	 * Replacement for {@link SessionHandler#registerProjects(List)}. The main difference is that passed in 
	 * {@linkplain IProject}s are added to the currently registered projects, and the session is only
	 * updated when at least one of them is new.
	 */
	public CompletableFuture<Void> register(IProject... newProjects) {
		synchronized (lock) {
			if(sessionHandler == null) {
				return CompletableFuture.completedFuture(null);
			}
			// Drop the placeholder temp project once real projects get registered
			if( projects.size() == 1 && projects.toArray(new String[projects.size()])[0].equals(EngineService.getPath(tempProjectFolder))) {
				projects.clear();
			}
			List<String> newPaths = new ArrayList<String>();
			for (IProject project : newProjects) {
				// Projects without a local file system location are skipped.
				if( project.getLocation() != null) {
					newPaths.add(EngineService.getPath(project));
				}
			}
			// Nothing is sent when every path is already present. The set absorbs duplicates.
			if( ! projects.containsAll(newPaths)) {
				projects.addAll(newPaths);
				CompletableFuture<Void> future = new CompletableFuture<>();
				syncFuture = future;
				// A copy is sent, so later changes to the set do not alter the list in flight.
				return sessionHandler.registerProjects(new ArrayList<>(projects)).thenAccept((ignored) -> {
					synchronized (lock) {
						future.complete(null);
					}
				}).whenComplete((ignored, error) -> future.complete(null));
			} else {
				return CompletableFuture.completedFuture(null);
			}
		}
	}
	
	public CompletableFuture<Void> unregister(IProject project) {
		synchronized (lock) {
			if(sessionHandler == null) {
				return CompletableFuture.completedFuture(null);
			}
			String path = EngineService.getPath(project);
			if(projects.contains(path)) {
				projects.remove(path);
				CompletableFuture<Void> future = new CompletableFuture<>();
				syncFuture = future;
				return sessionHandler.registerProjects(new ArrayList<>(projects)).thenAccept((ignored) -> {
					synchronized (lock) {
						future.complete(null);
					}
				}).whenComplete((ignored, error) -> future.complete(null));
			} else {
				return CompletableFuture.completedFuture(null);
			}
		}
	}
	
	public CompletableFuture<Void> getSyncFuture() {
		synchronized (lock) {
			return syncFuture;
		}
	}
	
	public void setSession(SessionHandler sessionHandler) {
		synchronized (lock) {
			this.sessionHandler = sessionHandler;
			if(sessionHandler != null) {
				// A new handler receives the full current set.
				updateProjects(new ArrayList<>(projects), Collections.emptyList());
			}
		}
	}
	
	private CompletableFuture<Void> updateProjects(List<String> addedProjects, List<String> removedProjects) {
		synchronized (lock) {
			if(sessionHandler == null) {
				return CompletableFuture.completedFuture(null);
			}
			CompletableFuture<Void> future = new CompletableFuture<>();
			syncFuture = future;
			// Adds run before removes, so a path in both lists ends up removed.
			projects.addAll(addedProjects);
			projects.removeAll(removedProjects);
			return sessionHandler.registerProjects(new ArrayList<>(projects)).thenAccept((ignored) -> {
				synchronized (lock) {
					future.complete(null);
				}
			}).whenComplete((ignored, error) -> future.complete(null));
		}
		
	}
	
	/**
	 * Returns a list of projects that should be passed in to the server at startup. It eliminates those projects that are
	 * defined by {@linkplain #excludedProjects} and those rejected by {@linkplain #shouldRegister(IProject)}.
	 * Falls back to a temporary project folder when no project qualifies.
	 */
	private List<String> getInitialProjects() {
		IProject[] allProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		List<String> initialProjects = Arrays.stream(allProjects).filter(
			p -> 
				! excludedProjects.contains(p.getName())
					&&
				shouldRegister(p))
			.map( p -> EngineService.getPath(p))
			.collect(Collectors.toList());
		if(initialProjects.isEmpty()) {
			if(! tempProjectFolder.exists()) {
				tempProjectFolder.mkdirs();
				// deleteOnExit removes a directory only if it is empty at exit.
				tempProjectFolder.deleteOnExit();
			}
			initialProjects.add(EngineService.getPath(tempProjectFolder));
		}
		return initialProjects;
	}

	/**
	 * Put this project in a set of projects that are being created.
	 * This is used in {@linkplain #shouldRegister(IProject)}.
	 */
	public static void projectBeingCreated(IProject project) {
		projectsInProgress.add(project);
	}
	
	public static void projectDoneBeingCreated(IProject project) {
		projectsInProgress.remove(project);
	}
	
	/**
	 * Determines if given project should be sent to the server
	 * by considering at least one of these apply: is being created,
	 * has a .vscode/launch.json, package.json or composer.json file,
	 * or user has enabled auto register preference.
	 */
	private boolean shouldRegister( IProject project ) {
		// Projects still being created skip the location and marker-file checks.
		if(projectsInProgress.contains(project)) {
			return true;
		} else if (project.getLocation() == null) {
			return false;
		} else {
			if( ! 
				( 
					project.getFile(new Path(".vscode/launch.json")).exists() ||
					project.getFile("package.json").exists() ||
					project.getFile("composer.json").exists() ||
					GeneralSettingsService.INSTANCE.getProjectSettingsFor(project).isRegisterProjectOnStartup() 
				)
			) {
				return false;
			}
		}
		return true;
	}

}
