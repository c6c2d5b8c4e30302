package com.privavik.eclipse.blue.websphere.deployment;

import com.privavik.eclipse.blue.websphere.Messages;
import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.blue.websphere.WebSphereServerBehaviour;
import com.privavik.eclipse.blue.websphere.admin.IWebSphereAdminClient;
import com.privavik.eclipse.blue.websphere.admin.proxy.ILooseConfigDeploymentConstants;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.FileUtils;
import com.privavik.eclipse.core.util.UIDelegationUtils;
import com.privavik.eclipse.j2eedt.core.IEARProject;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.IJEEProjectModule;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.j2eedt.core.version.EJB;
import com.privavik.eclipse.j2eedt.core.version.JEE;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;
import com.privavik.eclipse.jee.common.core.LivePreviewEnablementUtil;
import com.privavik.eclipse.server.core.deployment.ModuleFilesDeployer;

import java.io.File;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jst.common.internal.modulecore.AddMappedOutputFoldersParticipant;
import org.eclipse.jst.common.internal.modulecore.IClasspathDependencyComponent;
import org.eclipse.jst.common.internal.modulecore.IClasspathDependencyProvider;
import org.eclipse.jst.common.jdt.internal.javalite.IJavaProjectLite;
import org.eclipse.jst.common.jdt.internal.javalite.JavaCoreLite;
import org.eclipse.jst.common.jdt.internal.javalite.JavaLiteUtilities;
import org.eclipse.jst.j2ee.classpathdep.IClasspathDependencyConstants;
import org.eclipse.jst.j2ee.internal.deployables.J2EEFlexProjDeployable;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualArchiveComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.server.core.model.ActivityState;
import org.eclipse.wst.server.core.model.IPublishedModuleDeployment;
import org.eclipse.wst.server.core.model.ModuleDeltaKind;
import org.eclipse.wst.server.core.model.ModulePublishState;
import org.eclipse.wst.server.core.model.PublishDeltaKind;
import org.eclipse.wst.server.core.util.ModuleFile;
import org.eclipse.wst.web.internal.deployables.FlatComponentDeployable;

public class LooseConfigDeploymentPublisher extends AbstractDeploymentPublisher
		implements IDeploymentPublisher, ILooseConfigDeploymentConstants {

	private boolean performDeploy;

	private boolean fullMode;

	private boolean livePreview;

	private CoreException wrapperError;

	public LooseConfigDeploymentPublisher(WebSphereServerBehaviour serverBehaviour,
			IPublishedModuleDeployment rootDeployment) {
		super(serverBehaviour, rootDeployment);
		livePreview = LivePreviewEnablementUtil.isEnabled(serverBehaviour.getServer());
	}

	@Override
	public String getType() {
		return "loose-config"; //$NON-NLS-1$
	}

	@Override
	public void publishDeployment(PublishDeltaKind publishDelta, SubMonitor monitor) throws CoreException {
		// In general, we publish deployments only when we have access to the
		// admin client
		IWebSphereAdminClient adminClient = serverBehaviour.getAdminClient();
		// Without an admin client nothing is published or undeployed, and no state is changed.
		if (adminClient == null)
			return;

		assert rootDeployment.getModuleDeltaKind() != ModuleDeltaKind.DEPLOY_MODE_CHANGED : "Deploy mode cannot be changed for in-workspace deploy mode"; //$NON-NLS-1$

		// We have been requested to remove the deployment
		if (rootDeployment.getModuleDeltaKind() == ModuleDeltaKind.REMOVED) {
			// Have the admin client remove the old deployment
			undeploy(rootDeployment, adminClient, monitor);
			// Clearing the attribute drops the stored loose config for the removed application.
			rootDeployment.setAttribute("loose-app-config", null); //$NON-NLS-1$
			return;
		}

		// If we need to deploy and the module is currently started, we need to
		// stop it
		if ((publishDelta == PublishDeltaKind.PUBLISH_FULL || publishDelta == PublishDeltaKind.PUBLISH_CLEAN
				|| rootDeployment.getModuleDeltaKind() == ModuleDeltaKind.DEPLOY_MODE_CHANGED)
				&& rootDeployment.getModuleState() == ActivityState.STATE_STARTED) {
			try {
				// A failed stop is ignored, so the redeploy below still runs.
				serverBehaviour.stopModule(rootDeployment.getModulePath(), monitor.newChild(1));
			} catch (Exception e) {
				// Ignore exceptions. If module cannot be stopped, don't abort
				// but continue the publish operation
			}
		}

		String appName = rootDeployment.getAttribute("app-name"); //$NON-NLS-1$

		// fullMode also decides, in createWrappingEAR and calculateLocationAndHotSync, whether
		// assembled content is wiped and recopied.
		fullMode = (publishDelta == PublishDeltaKind.PUBLISH_CLEAN || publishDelta == PublishDeltaKind.PUBLISH_FULL);

		// Incremental publishes that skip these cases only hot-sync files into existing locations
		// without calling the admin client.
		performDeploy = fullMode || // full publish request
				appName == null || // there is no application name (not
									// published)
				rootDeployment.getModuleDeltaKind() == ModuleDeltaKind.ADDED ||
				// module/project added
				rootDeployment.getModulePublishState() == ModulePublishState.PUBLISH_STATE_FULL; // ModulePublishState
																									// indicates
																									// full
																									// publish
																									// request

		checkDeployment(publishDelta);

		// Phase 1 - gather resources and prepare deployment descriptor
		monitor.beginTask("", 1000); //$NON-NLS-1$

		if (publishDelta == PublishDeltaKind.PUBLISH_CLEAN) {
			// cleanup the temporary location
			cleanupDeployment(monitor.newChild(100));
		}

		monitor.subTask("Creating deployment config"); //$NON-NLS-1$
		// The 100 units for cleanup come first. What is left, 900, is shared between config
		// creation and the deploy call.
		monitor.setWorkRemaining(900);
		// The split is chosen from performDeploy before config creation, but building the config
		// can still switch performDeploy on, so Phase 2 reads the field again afterwards.
		HashMap<String, Object> configuration = createDeploymentConfig(monitor.newChild(performDeploy ? 500 : 900));

		// Phase 2 - initiate the deployment
		if (performDeploy) {
			appName = adminClient.deployApplication(configuration, monitor.newChild(400));
			rootDeployment.setAttribute("app-name", appName); //$NON-NLS-1$
			// These attributes persist what was deployed, so later incremental publishes can
			// compare against them.
			rootDeployment.setAttribute("loose-app-config", (String) configuration.get("loose.app.config")); //$NON-NLS-1$ //$NON-NLS-2$
			rootDeployment.setAttribute("ear-acp-location", //$NON-NLS-1$
					jeeProject.getType() == JEEProjectType.EAR ? rootDeployment.getLocation() : null);
			rootDeployment.storeDeployMode();
		}

		// Reset module status and publish state
		rootDeployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_NONE);
		rootDeployment.setModuleStatus(null);

		if (performDeploy) {
			// If we deployed something new, we have to start it
			rootDeployment.setModuleState(ActivityState.STATE_STOPPED);
			// The state is set to stopped first so that the start request starts the newly
			// deployed application.
			serverBehaviour.getServer().startModule(rootDeployment.getModulePath(), null);
		} else if (shouldUpdateState()) {
			serverBehaviour.updateDeploymentStateAsync(rootDeployment);
		}

		storeLastUpdateTime();
	}

	@Override
	public void cleanupDeployment(SubMonitor monitor) throws CoreException {
		monitor.beginTask("", 1); //$NON-NLS-1$
		monitor.subTask("Removing deployment contents"); //$NON-NLS-1$

		// Clean up the loose application config file
		rootDeployment.setAttribute("loose-app-config", null); //$NON-NLS-1$

		// Clean up the temporary assembly directory
		File tempLoc = getTempAssemblyLocation().toFile();
		// A failed delete is only logged, so a clean publish still goes on.
		if (tempLoc.exists()) {
			try {
				FileUtils.deleteDirectory(tempLoc);
			} catch (CoreException exception) {
				// Log the exception but do not make it fail the publish
				WebSpherePlugin.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.blue.websphere.core", //$NON-NLS-1$
						MessageFormat.format("Unable to cleanup temporary deployment location {0}", tempLoc.toString()), //$NON-NLS-1$
						exception));
			}
		}
	}

	private int getServerVersion() {
		String type = serverBehaviour.getServer().getServerType().getId();
		int index = type.lastIndexOf('v');
		try {
			// parse the digits following the 'v'
			int result = Integer.parseInt(type.substring(index + 1));
			// The digits after the last 'v' of the server type id become the version, and a single
			// digit is scaled so that "v9" gives 90 while "v85" stays 85. If the id has no 'v',
			// the whole id is parsed, and a non-numeric tail gives -1.
			if (result < 10) {
				result *= 10;
			}
			return result;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Creates a deployment configuration which the proxy and admin client can use
	 * to perform the deployment.
	 * 
	 * @throws CoreException
	 */
	@SuppressWarnings("unchecked")
	private HashMap<String, Object> createDeploymentConfig(SubMonitor monitor) throws CoreException {
		// re-create the deployment configuration
		monitor.beginTask("", 1000); //$NON-NLS-1$

		HashMap<String, Object> res = new HashMap<String, Object>();
		List<Map<String, Object>> modules = new ArrayList<Map<String, Object>>();
		Set<String> processedProjects = new HashSet<String>();

		res.put("deployment-mode", "loose-config"); //$NON-NLS-1$ //$NON-NLS-2$

		res.put("use-metadata-from-binary", //$NON-NLS-1$
				Boolean.toString(ProjectDeploymentUtils.isUseMetadataFromBinary(jeeProject.getProject())));

		res.put("process-embedded-configuration", //$NON-NLS-1$
				Boolean.toString(ProjectDeploymentUtils.isProcessEmbeddedConfiguration(jeeProject.getProject())));

		// Config name is the archive name without its extension
		String archiveName = jeeProject.getArchiveName();
		if (archiveName.endsWith(".ear") && jeeProject.getType() == JEEProjectType.EAR //$NON-NLS-1$
				|| archiveName.endsWith(".jar") && jeeProject.getType() == JEEProjectType.EJB //$NON-NLS-1$
				|| archiveName.endsWith(".war") && jeeProject.getType() == JEEProjectType.WEB) { //$NON-NLS-1$
			// Only a matching extension is stripped, e.g. "shop.war" on a web project gives
			// "shop". "shop.jar" on a web project is kept whole.
			archiveName = archiveName.substring(0, archiveName.length() - 4);
		}
		res.put("name", archiveName); //$NON-NLS-1$

		String loc;
		if (jeeProject.getType() == JEEProjectType.EAR) {
			loc = calculateLocationAndHotSync(jeeProject, rootDeployment, monitor.newChild(400));
		} else {
			loc = createWrappingEAR(jeeProject, rootDeployment);
		}
		res.put("uri", loc); //$NON-NLS-1$
		res.put("bin", loc); //$NON-NLS-1$
		res.put("res", loc); //$NON-NLS-1$

		res.put("loose.config", getLooseConfigPath(false)); //$NON-NLS-1$
		res.put("loose.app.config", getLooseConfigPath(true)); //$NON-NLS-1$

		res.put("modules", modules); //$NON-NLS-1$
		// The flag is true only when the project spec matches JEE 6.0.
		res.put("generate.loose.archive", jeeProject.getJEESpec().matches(JEE.V_6_0, null)); //$NON-NLS-1$
		res.put("websphere.version", getServerVersion()); //$NON-NLS-1$

		if (jeeProject.getType() == JEEProjectType.EAR) {
			processProject(jeeProject, rootDeployment, modules, processedProjects, null, monitor.newChild(600));
		} else {
			processProjectWithWrapper(jeeProject, rootDeployment, modules, processedProjects, null,
					monitor.newChild(600));
			if (wrapperError != null)
				throw wrapperError;
		}
		removeDuplicates(modules, false);

		return res;
	}

	private String createWrappingEAR(IJEEProject jeeProject, IPublishedModuleDeployment rootDeployment)
			throws PrivavikCoreException {
		// application.xml is regenerated only on a full publish or a newly added module. Otherwise
		// the existing wrapper directory is reused.
		boolean performFullDeployment = fullMode || rootDeployment.getModuleDeltaKind() == ModuleDeltaKind.ADDED;

		IPath location = getTempAssemblyLocationForProject(jeeProject).addFileExtension("ear");

		if (performFullDeployment) {
			// Generate an application.xml for non-ear wrapping projects
			File appXml = location.append("META-INF").append("application.xml").toFile(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			ProjectDeploymentUtils.generateEARWrapper(jeeProject, appXml);
		}

		return location.toOSString();
	}

	private void removeDuplicates(List<Map<String, Object>> modules, boolean suppressNested) {
		Set<String> uris = new HashSet<>();

		Iterator<Map<String, Object>> it = modules.iterator();
		while (it.hasNext()) {
			Map<String, Object> cur = it.next();
			// Entries without a "type" are plain JARs from addJarConfig. The first one with a
			// given name wins and later ones are dropped. Typed entries are kept.
			if (cur.get("type") == null) { //$NON-NLS-1$
				if (uris.contains(cur.get("name"))) { //$NON-NLS-1$
					// Duplicate name
					it.remove();
				} else {
					uris.add((String) cur.get("name")); //$NON-NLS-1$
				}
			} else if (!suppressNested) {
				// Only one level of nested libraries is deduplicated. The recursive call passes
				// suppressNested, so deeper lists are left as they are.
				List<Map<String, Object>> nestedModules = (List<Map<String, Object>>) cur.get("libraries"); //$NON-NLS-1$
				if (nestedModules != null)
					removeDuplicates(nestedModules, true);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void processProjectWithWrapper(IJEEProject jeeProject, IPublishedModuleDeployment rootDeployment,
			List<Map<String, Object>> modules, Set<String> processedProjects,
			Object object, SubMonitor monitor) {
		// add the wrapper to the list of processed project
		processedProjects.add(jeeProject.getName());
		wrapperError = null;

		try {
			monitor.setWorkRemaining(200);
			addProjectModuleConfig(jeeProject, null, rootDeployment, processedProjects, modules, null,
					monitor.newChild(100));
		} catch (CoreException e) {
			WebSpherePlugin.getDefault()
					.log("Error processing project " + jeeProject.getName(), e); //$NON-NLS-1$
			wrapperError = e;
		}

		// remove from processed list
		processedProjects.remove(jeeProject.getName());
	}

	private void processProject(IJEEProject project, IPublishedModuleDeployment deployment,
			List<Map<String, Object>> modules, Set<String> processedProjects,
			List<Map<String, Object>> modulesOfParent, SubMonitor monitor) {
		// performDeploy is a field shared across the whole recursive walk. Once set it stays set,
		// so an added, mode-changed or removed child anywhere forces a redeploy of the root
		// application.
		if (!performDeploy) {
			performDeploy |= deployment.getModuleDeltaKind() == ModuleDeltaKind.ADDED
					|| deployment.getModuleDeltaKind() == ModuleDeltaKind.DEPLOY_MODE_CHANGED;
		}

		// Check if we need too remove or add modules
		if (!performDeploy) {
			for (IPublishedModuleDeployment dpl : deployment.getChildDeployments()) {
				if (dpl.getModuleDeltaKind() == ModuleDeltaKind.REMOVED) {
					performDeploy = true;
					break;
				}
			}
		}

		boolean isBuildInMetadataLocation = Boolean.parseBoolean(deployment.getAttribute("metadata-build")); //$NON-NLS-1$

		// Iterate through the deployable module references. We can have various
		// types of modules here but we
		// need only those that have access to J2EEFlexProjDeployable
		monitor.beginTask("", 200); //$NON-NLS-1$
		J2EEFlexProjDeployable deployable = (J2EEFlexProjDeployable) deployment.getModule()
				.loadAdapter(J2EEFlexProjDeployable.class, null);
		if (deployable == null) {
			WebSpherePlugin.getDefault().log("Cannot acquire J2EEFlexProjDeployable object for module " //$NON-NLS-1$
					+ deployment.toString());
			return;
		}

		for (IPublishedModuleDeployment childDeployment : deployment.getChildDeployments()) {
			if (childDeployment.getModuleDeltaKind() != ModuleDeltaKind.REMOVED
					&& acceptChild(isBuildInMetadataLocation, childDeployment, deployable, modules, modulesOfParent,
							monitor.newChild(50))) {
				IJEEProject childProject = JEEProjectManager.create(childDeployment.getProject());
				if (childProject == null) {
					// we don't know how to handle this
					continue;
				}

				String name = childProject.getName();
				// The set guards only against cycles along the current path. The name is removed
				// afterwards so the same project can still be processed under another container.
				if (!processedProjects.contains(name)) {
					processedProjects.add(name);
					try {
						monitor.setWorkRemaining(200);
						addProjectModuleConfig(childProject, deployable, childDeployment, processedProjects, modules,
								modulesOfParent, monitor.newChild(100));
					} catch (CoreException e) {
						WebSpherePlugin.getDefault().log("Error processing project " + name, e); //$NON-NLS-1$
						childDeployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_FULL);
						childDeployment.setModuleStatus(e.getStatus());
					}

					// allow projects to be processed in other
					// contexts/containers
					processedProjects.remove(name);
				}
			}
		}
	}

    protected boolean acceptChild(boolean isBuildInMetadataLocation, IPublishedModuleDeployment childDeployment, J2EEFlexProjDeployable parentDeployable, List<Map<String, Object>> modules, List<Map<String, Object>> modulesOfParent, SubMonitor monitor) {
        FlatComponentDeployable deployable = (FlatComponentDeployable) childDeployment.getModule().loadAdapter(FlatComponentDeployable.class, monitor);
        IVirtualComponent component = deployable != null ? deployable.getComponent() : null;

        if (component instanceof IClasspathDependencyComponent ||
                component instanceof VirtualArchiveComponent) {
            // handle java lite components
            try {
                // Archive-like components are handled here as JARs and return false below, so
                // processProject never treats them as projects. Name and folder come from the
                // parent's path, e.g. "lib/a.jar" gives "a.jar" in "lib".
                File f = ((IAdaptable) component).getAdapter(File.class);
                IPath path = new Path(parentDeployable.getPath(childDeployment.getModule()));

                // process the JAR
                handleJarModule(isBuildInMetadataLocation, childDeployment, new ModuleFile(f, path.lastSegment(), 
                                    path.removeLastSegments(1)),
                                modules, modulesOfParent, monitor);
                childDeployment.setLocation(path.toString());
                childDeployment.storeDeployMode();

                // mark module as published
                childDeployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_NONE);
                childDeployment.setModuleStatus(null);
            } catch (PrivavikCoreException ex) {
                // There was an exception while processing the module assemble
                childDeployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_FULL);
                IStatus status = new MultiStatus(serverBehaviour.getServer().getName(),
                        0,
                        new IStatus[] { ex.getStatus() },
                        "Deployment failed", //$NON-NLS-1$
                        null);
                childDeployment.setModuleStatus(status);
            } catch (Exception e) {
                // There was an exception while processing the module assemble
                childDeployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_FULL);
                IStatus status = new MultiStatus(serverBehaviour.getServer().getName(),
                                                 0,
                                                 new IStatus[] { new Status(IStatus.ERROR,
                                                         serverBehaviour.getServer().getName(),
                                                         e.getMessage(), e) },
                                                 "Deployment failed",  //$NON-NLS-1$
                                                 null);
                childDeployment.setModuleStatus(status);
            }
            return false;
        } else if (component != null && !(component instanceof IClasspathDependencyProvider)) {
            // we don't know how to handle this component!
            // we need to abort the publish until we know how to handle it
            childDeployment.setModuleStatus(new Status(IStatus.ERROR, 
                    serverBehaviour.getServer().getServerType().getId(),
                    "Unsupported module type")); //$NON-NLS-1$
            childDeployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_FULL);
            return false;
        } else {
            // any other component can be handled
            return true;
        }
    }

    private void handleJarModule(boolean isBuildInMetadataLocation, IPublishedModuleDeployment childDeployment,
                                 ModuleFile moduleFile, List<Map<String, Object>> modules,
                                 List<Map<String, Object>> modulesOfParent, SubMonitor monitor) 
    		throws PrivavikCoreException {
	    if (childDeployment.getModule().getModuleType() == null) {
	        childDeployment.setModuleStatus(new Status(IStatus.ERROR, 
	                serverBehaviour.getServer().getServerType().getId(),
	                "Module type is null")); //$NON-NLS-1$
	        childDeployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_FULL);
	        return;
	    }
	    JEEProjectType type = JEEProjectType.forId(childDeployment.getModule().getModuleType().getId());
	    if (type == null) {
	        // we don't know how to handle this component!
	        // we need to abort the publish until we know how to handle it
	        childDeployment.setModuleStatus(new Status(IStatus.ERROR, 
	                serverBehaviour.getServer().getServerType().getId(),
	                "Unsupported module type " //$NON-NLS-1$
	                            + childDeployment.getModule().getModuleType().getId()));
	        childDeployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_FULL);
	        return;
	    }
	
	    // When metadata is built, utility JARs are left out of the module list.
	    if (isBuildInMetadataLocation && type == JEEProjectType.UTILITY) {
	        // utility JARs are not added to the configuration when the
	        // metadata is built
	        return;
	    }

        // add the JAR location to the deployment configuration
        File f = moduleFile.getAdapter(File.class);
        addJarConfig(type, moduleFile.getModuleRelativePath(), moduleFile.getName(),
                f.getAbsolutePath(), modules, modulesOfParent);
    }

	private void addJarConfig(JEEProjectType type, IPath runtimePath, String moduleName, String osLocation,
			List<Map<String, Object>> modules, List<Map<String, Object>> modulesOfParent) {
		HashMap<String, Object> res = new HashMap<String, Object>();

		// special handling for libraries
		if (IClasspathDependencyConstants.RUNTIME_MAPPING_INTO_CONTAINER_PATH.isPrefixOf(runtimePath)) {
			runtimePath = runtimePath.removeFirstSegments(1);
			modules = modulesOfParent;
		}

		// A null type marks a plain library JAR, which removeDuplicates treats as a candidate for
		// deduplication.
		if (type != null)
			res.put("type", type.ordinal()); //$NON-NLS-1$
		res.put("name", runtimePath.makeRelative().append(moduleName).toString()); //$NON-NLS-1$

		res.put("bin", osLocation); //$NON-NLS-1$
		res.put("res", osLocation); //$NON-NLS-1$

		modules.add(res);
	}

	/**
	 * Extracts data for the given module
	 * 
	 * @param project
	 *            IJEEProject object
	 * @param parentDeployable
	 *            Parent deployable object for retrieved the URI
	 * @param deployment
	 *            Reference to the deployment object for project
	 * @param processedProjects
	 * @throws CoreException
	 */
	private void addProjectModuleConfig(IJEEProject project, J2EEFlexProjDeployable parentDeployable,
			IPublishedModuleDeployment deployment,
			Set<String> processedProjects, List<Map<String, Object>> modules,
			List<Map<String, Object>> modulesOfParent, SubMonitor monitor)
			throws CoreException {
		if (project != null) {
			if (deployment == null) {
				throw new IllegalStateException(
						"Deployment cannot be null at this point. Error for project: " + project.getName()); //$NON-NLS-1$
			}

			// A module the parent cannot place gets no entry and is skipped silently.
			String uri = parentDeployable != null ? parentDeployable.getPath(deployment.getModule())
					: project.getArchiveName();
			if (uri == null) {
				return;
			}

			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("type", project.getType().ordinal()); //$NON-NLS-1$

			monitor.beginTask("", 1000); //$NON-NLS-1$

			String loc = calculateLocationAndHotSync(project, deployment, monitor.newChild(600));
			List<Map<String, Object>> projectModules = new ArrayList<Map<String, Object>>();
			// The current list is passed as modulesOfParent, so children can push "../" entries up
			// one level.
			processProject(project, deployment, projectModules, processedProjects, modules, monitor.newChild(400));
			
			// check if metadata is built - then we don't need to do anything
            if (!Boolean.parseBoolean(deployment.getAttribute("metadata-build"))) { //$NON-NLS-1$
	            // Process the classpath entries mapped into the deployment.
	            processClasspathEntries(project.getJavaProject(), projectModules, modules);
            }

			// Nested entries are only recorded for web modules, as "libraries". For other types
			// they are logged and left out.
			if (!projectModules.isEmpty()) {
				if (project.getType() == JEEProjectType.WEB) {
					res.put("libraries", projectModules); //$NON-NLS-1$
				} else {
					WebSpherePlugin.getDefault().log(MessageFormat.format("Project {0} has mapped components, which cannot be handled by in-workspace deployment.", project.getName())); //$NON-NLS-1$
				}
			}

			// A URI such as "../shared.jar" belongs beside this module in the parent list. It is
			// stored there as "shared.jar".
			if (uri.startsWith("../")) { //$NON-NLS-1$
				// jar from other container, we'll add it to proper place
				uri = uri.substring("../".length()); //$NON-NLS-1$
				modules = modulesOfParent;
			}

			res.put("name", uri); //$NON-NLS-1$
			res.put("bin", loc); //$NON-NLS-1$
			res.put("res", loc); //$NON-NLS-1$

			modules.add(res);
		}
	}

	/**
	 * Calculate output folder location for project.
	 */
	private String calculateLocationAndHotSync(IJEEProject project, IPublishedModuleDeployment deployment,
			SubMonitor monitor) throws CoreException {
		String loc = null;

		boolean isSimpleDA = !livePreview && isSimpleDA(project);

		if (isSimpleDA) {
			if (project.getType() == JEEProjectType.EAR) {
				loc = project.getRootFolder().getUnderlyingFolder().getLocation().toOSString();
			} else if (project.getType() != JEEProjectType.WEB) {
				// non-web module, get the java output folder(s)
				HashMap<IContainer, IPath> mappings = AddMappedOutputFoldersParticipant
						.getMappedJavaOutputContainers(project.getProject());
				for (Map.Entry<IContainer, IPath> entry : mappings.entrySet()) {
					// An output container mapped with no runtime path is the module root, which
					// can be served directly.
					if (entry.getValue().segmentCount() == 0) {
						loc = entry.getKey().getLocation().toOSString();
						break;
					}
				}
				if (loc == null) {
					// Without a root-mapped container, the Java output folder is resolved to a
					// file system path.
					loc = getOSLocation(project.getJavaProject().getOutputLocation()).toOSString();
				}
			} else {
				// web project
				loc = project.getRootFolder().getUnderlyingFolder().getLocation().toOSString();
			}
		} else {
			loc = getTempAssemblyLocationForProject(project).toOSString();
		}

		boolean performFullDeployment = fullMode || deployment.getModuleDeltaKind() == ModuleDeltaKind.ADDED;
		// A changed output location always forces a redeploy and a full copy, because the server
		// config still points at the old directory.
		if (!loc.equals(deployment.getLocation())) {
			performDeploy = true;
			performFullDeployment = true;

			deployment.setLocation(loc);
		}

		// record whether the deployment is using complex repackaging
		deployment.setAttribute("metadata-build", Boolean.toString(!isSimpleDA)); //$NON-NLS-1$
		deployment.storeDeployMode();

		if (!isSimpleDA) {
			File assemblyLoc = new File(loc);
			MultiStatus status = new MultiStatus("com.privavik.eclipse.blue.websphere.core", 0, //$NON-NLS-1$
					MessageFormat.format("Cannot assemble contents of project {0} in a temporary location {1}", //$NON-NLS-1$
							project.getName(), assemblyLoc.toString()),
					null);
			ModuleFilesDeployer deployer = new ModuleFilesDeployer(new ArrayList<>(), assemblyLoc, status);

			// Full copies wipe the directory first. Otherwise only the published delta is applied,
			// removals before saves, and NO_CHANGE touches nothing.
			if (performFullDeployment) {
				// full deployment of all module content
				// clean up any existing content
				if (assemblyLoc.exists()) {
					try {
						FileUtils.deleteDirectory(assemblyLoc);
					} catch (CoreException ex) {
						// the exception is logged but not rethrown
						WebSpherePlugin.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.blue.websphere.core", //$NON-NLS-1$
								MessageFormat.format(
										"There was an error. Contents of project {0} could not be correctly assembled in a temporary location {1}", //$NON-NLS-1$
										project.getName(), assemblyLoc.toString()),
								ex));
					}
				}
				// copy the full module contents
				monitor.subTask(MessageFormat.format("Deploying {0}...", project.getName()));
				deployer.saveResources(deployment.getResources(), monitor);
			} else if (deployment.getModuleDeltaKind() != ModuleDeltaKind.NO_CHANGE) {
				monitor.beginTask("", 1000); //$NON-NLS-1$
				monitor.subTask(MessageFormat.format("Hot syncing {0}...", project.getName()));
				deployer.removeResources(deployment.getPublishedResourceDelta(), monitor.newChild(300));
				deployer.saveResources(deployment.getPublishedResourceDelta(), monitor.newChild(700));
			}
			// The deployer collects copy and delete failures in status rather than throwing, so
			// they surface only here, after all resources were tried.
			if (status.getSeverity() >= IStatus.ERROR) {
				throw new CoreException(status);
			}
		}
		
		deployment.setAttribute("location-browse", "not-supported"); //$NON-NLS-1$ //$NON-NLS-2$

		// Reset module status and publish state for every child deployment
		if (deployment != rootDeployment) {
			deployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_NONE);
			deployment.setModuleStatus(null);
		}
		return loc;
	}

	private IPath getTempAssemblyLocationForProject(IJEEProject project) {
		return getTempAssemblyLocation().append(project.getName());
	}

	private IPath getTempAssemblyLocation() {
		return serverBehaviour.getTempServerAssemblyLocation().append(rootDeployment.getProject().getName());
	}

	private boolean isSimpleDA(IJEEProject project) {
		List<AddMappedOutputFoldersParticipant.ComponentResourceProxy> proxies = new ArrayList<>(
				Arrays.asList(AddMappedOutputFoldersParticipant.findAllMappingProxies(project.getProject())));
		// Every project counts its default output folder as one mapping. For an EAR or web
		// project, one leftover mapping to the module root is tolerated. Other modules lose that
		// allowance further down.
		int allowedMappings = 1; // the default project output folder is defined
									// as mapped, so we add it automatically
		if (project.getType() != JEEProjectType.EAR) {
			IJavaProjectLite javaProjectLite = JavaCoreLite.create(project.getProject());
			HashMap<IContainer, IPath> mappings = new HashMap<IContainer, IPath>();
			IFile classpathFile = project.getProject().getFile(".classpath"); //$NON-NLS-1$
			if (javaProjectLite.exists() && classpathFile.exists()) {
				IClasspathEntry[] entries = javaProjectLite.readRawClasspath();
				for (IClasspathEntry entry : entries) {
					if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
						// we have a source path, see if there are any associated mappings
						IPath cpePath = entry.getPath();
						// Iterates backwards because matched proxies are removed by index.
						for (int p = proxies.size() - 1; p >= 0; p--) {
							if (cpePath.equals(new Path(project.getName())
									.append(proxies.get(p).source).makeAbsolute())) {
								IContainer outputContainer = JavaLiteUtilities.getJavaOutputContainer(javaProjectLite,
										entry);
								// Only the first proxy per output container is consumed. Any
								// further proxy for the same container stays in the list and
								// counts against allowedMappings.
								if (!mappings.containsKey(outputContainer)) {
									mappings.put(outputContainer, proxies.get(p).runtimePath);
									proxies.remove(p);
								}
							}
						}
					}
				}
			}
			// More than one distinct output container cannot be served straight from the
			// workspace.
			if (mappings.size() > 1) {
				return false; // too many mappings
			}
			if (project.getType() == JEEProjectType.WEB) {
				// for web projects, make sure the classes are mapped to
				// WEB-INF/classes
				IPath mappingPath = IClasspathDependencyConstants.WEB_INF_CLASSES_PATH.makeRelative();
				IPath expectedOutput = project.getRootFolder().getWorkspaceRelativePath().append(mappingPath);
				boolean correctMappingFound = false;
				for (Map.Entry<IContainer, IPath> mapping : mappings.entrySet()) {
					if (mapping.getValue().makeRelative().equals(mappingPath)
							&& mapping.getKey().getFullPath().equals(expectedOutput)) {
						correctMappingFound = true;
						break;
					}
				}
				if (!correctMappingFound) {
					// the java output folder is not mapped to WEB-INF/classes
					return false;
				}
			} else {
				allowedMappings = 0; // no extra mapping is allowed
			}
		}

		// Example: a utility project with one leftover proxy fails (allowed 0). A web project with
		// one leftover proxy mapped to "/" passes, but one mapped to "lib" fails because it has a
		// segment.
		if (proxies.size() > allowedMappings || (proxies.size() > 0 && proxies.get(0).runtimePath.segmentCount() > 0)) {
			// more mappings are available or a folder is mapped below the root,
			// which we don't want
			return false;
		}

		return true;
	}

	/**
	 * Processes the given classpath entries and adds the resources to the
	 * deployment.
	 * 
	 * @param javaProject
	 *            Java project for resolving paths
	 * @param modules
	 *            Collection of modules that the nested resources should be added
	 *            to
	 * @param modulesOfParent
	 *            Collection of modules for the EAR project
	 * @throws JavaModelException
	 */
	private void processClasspathEntries(IJavaProject javaProject, List<Map<String, Object>> modules,
			List<Map<String, Object>> modulesOfParent) throws JavaModelException {
		for (IClasspathEntry entry : javaProject.getRawClasspath()) {
			IPath runtimePath = null;
			for (IClasspathAttribute attr : entry.getExtraAttributes()) {
				// Only entries that carry the component dependency attribute are deployed. Its
				// value is the runtime path, made relative.
				if (attr.getName().equals(IClasspathDependencyConstants.CLASSPATH_COMPONENT_DEPENDENCY)) {
					runtimePath = new Path(attr.getValue()).makeRelative();
					break;
				}
			}
			if (runtimePath != null) {
				switch (entry.getEntryKind()) {
				case IClasspathEntry.CPE_LIBRARY: {
					// add the resource
					IPath loc = getOSLocation(entry.getPath());
					addJarConfig(null, runtimePath, loc.lastSegment(), loc.toOSString(), modules, modulesOfParent);
					break;
				}

				case IClasspathEntry.CPE_VARIABLE: {
					// resolve the variable and try to find the local path
					IPath lib = JavaCore.getClasspathVariable(entry.getPath().toString());
					// A variable that does not resolve is skipped without an entry.
					if (lib != null) {
						IPath loc = getOSLocation(lib);
						addJarConfig(null, runtimePath, loc.lastSegment(), loc.toOSString(), modules, modulesOfParent);
					}
					break;
				}

				case IClasspathEntry.CPE_CONTAINER: {
					IClasspathContainer con = JavaCore.getClasspathContainer(entry.getPath(), javaProject);
					// Only application containers contribute JARs. Within them, only library
					// entries are added.
					if (con.getKind() == IClasspathContainer.K_APPLICATION) {
						IClasspathEntry[] libJars = con.getClasspathEntries();
						if (libJars != null) {
							for (IClasspathEntry libEntry : libJars) {
								if (libEntry.getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
									// add the resource
									IPath loc = getOSLocation(libEntry.getPath());
									addJarConfig(null, runtimePath, loc.lastSegment(), loc.toOSString(), modules,
											modulesOfParent);
								}
							}
						}
					}

					break;
				}
				}
			}
		}
	}

	/**
	 * Retrieves the loose config path on the local file system.
	 * 
	 * @param forACP
	 *            if true, returns the path of the application loose config
	 * 
	 */
	private String getLooseConfigPath(boolean forACP) {
		// Both files live in the per-root temp assembly directory, which cleanupDeployment
		// deletes.
		IPath location = getTempAssemblyLocation().append(forACP ? "loose-config-acp.xmi" : "loose-config.xmi"); //$NON-NLS-1$ //$NON-NLS-2$
		File f = location.toFile();
		String path = f.toString();
		// On Windows, use the URL form of the path without the "file:" prefix
		if (Platform.getOS() != null && Platform.getOS().startsWith("win")) { //$NON-NLS-1$
			try {
				String result = new File(path).toURI().toURL().toString();
				if (result.startsWith("file:") && result.length() > 5) { //$NON-NLS-1$
					result = result.substring(5);
				}
				return result;
			} catch (MalformedURLException e) {
				// return the default
				return path;
			}
		}

		return path;
	}

	private void checkDeployment(PublishDeltaKind publishKind) throws PrivavikCoreException {
		// The EJB check runs only for newly added modules or full publishes. Clean and incremental
		// publishes skip it.
		if (rootDeployment.getModuleDeltaKind() != ModuleDeltaKind.ADDED
				&& publishKind != PublishDeltaKind.PUBLISH_FULL) {
			return;
		}

		if (jeeProject == null || !(jeeProject.getType() == JEEProjectType.EAR
				|| jeeProject.getType() == JEEProjectType.EJB || jeeProject.getType() == JEEProjectType.WEB)) {
			throw new PrivavikCoreException(Messages.LooseConfigDeploymentStrategy_err_ear_web_ejb_projects_supported,
					WebSpherePlugin.getDefault());
		}

		try {
			StringBuilder b = new StringBuilder();
			List<IJEEProject> ejbModules;
			switch (jeeProject.getType()) {
			case EAR:
				ejbModules = new ArrayList<IJEEProject>();
				for (IJEEProjectModule mod : ((IEARProject) jeeProject)
						.getProjectModules(JEEProjectType.EJB)) {
					ejbModules.add(mod.getModuleProject());
				}
				break;
			case EJB:
				ejbModules = Collections.singletonList(jeeProject);
				break;
			default:
				ejbModules = Collections.emptyList();
			}
			for (IJEEProject proj : ejbModules) {
				// EJB 3.0 modules need no check. Older EJB projects are expected to have a source
				// folder named ".ejbdeploy". Projects without one are listed, and if the user
				// declines the question the deployment is cancelled by throwing.
				if (proj.getJEESpec().matches(EJB.V_3_0, null)) {
					// we don't need to check on EJB 3.0 projects
					continue;
				}

				// check if we have built the deployable
				IJavaProject jp = proj.getJavaProject();
				boolean found = false;
				for (IClasspathEntry e : jp.getRawClasspath()) {
					if (e.getEntryKind() == IClasspathEntry.CPE_SOURCE
							&& (e.getPath().lastSegment().equals(".ejbdeploy"))) { //$NON-NLS-1$
						found = true;
						break;
					}
				}
				if (!found) {
					b.append("\n- " + proj.getName()); //$NON-NLS-1$
				}
			}
			if (b.length() > 0) {
				if (!UIDelegationUtils.open(UIDelegationUtils.DialogType.QUESTION, true,
						Messages.RemoteWebsphereServer_dialog_title_deployment,
						Messages.LooseConfigDeploymentStrategy_warning_ejb_tool_not_run, b.toString())) {
					throw new PrivavikCoreException("Deployment cancelled by the user", WebSpherePlugin.getDefault()); //$NON-NLS-1$
				}
			}
		} catch (CoreException e) {
			throw new PrivavikCoreException(WebSpherePlugin.getDefault(), e);
		}
	}

	private IPath getOSLocation(IPath pathToAdd) {
		if (pathToAdd == null) {
			return null;
		}
		// Resolution order: an existing workspace member, then an existing absolute file,
		// otherwise the path appended to the workspace root location. A null input returns null.
		IResource outPutResource = ResourcesPlugin.getWorkspace().getRoot().findMember(pathToAdd);
		if (outPutResource != null && outPutResource.exists()) {
			return outPutResource.getLocation();
		}
		if (new File(pathToAdd.toOSString()).exists()) {
			// try getting an absolute path
			return pathToAdd;
		}

		return ResourcesPlugin.getWorkspace().getRoot().getLocation().append(pathToAdd);
	}

	@Override
	public boolean needsNormalDeployment() {
		return false;
	}
}
