/*
 * Base server delegate for application servers: it keeps the server-location and java-location
 * attributes in step with the assigned runtime, decides which modules may be added, finds child
 * and root modules, builds web URLs and picks deploy modes. initialize registers a global runtime
 * lifecycle listener and, when the runtime is a working copy, a property-change listener on it;
 * both lead to refreshRuntimeProps, which re-reads each runtime attribute through
 * getServerAttribute so current values are written back. serverAttributeChanged moves the
 * working-copy listener when the runtime object changes, and dispose removes both listeners.
 * getRootModules reuses canModifyModules and accepts modules rejected only with
 * ERR_CODE_OK_FOR_GET_ROOTS.
 */
package com.privavik.eclipse.server.core;

import com.privavik.eclipse.j2eedt.core.IEARProject;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.IJEEProjectModule;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;
import com.privavik.eclipse.runtime.wtp.PrivavikRuntimeDelegate;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jst.j2ee.classpathdep.IClasspathDependencyConstants;
import org.eclipse.jst.j2ee.internal.deployables.J2EEFlexProjDeployable;
import org.eclipse.jst.server.core.FacetUtil;
import org.eclipse.jst.server.core.IEnterpriseApplication;
import org.eclipse.jst.server.core.IWebModule;
import org.eclipse.jst.server.core.internal.J2EEUtil;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleDeployment;
import org.eclipse.wst.server.core.IModuleType;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeLifecycleListener;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.model.DeployMode;
import org.eclipse.wst.server.core.model.IModuleDeploymentDelegate;
import org.eclipse.wst.server.core.model.IPublishedModuleDeployment;

/**
 * Base class for application servers
 *
 */
public abstract class PrivavikAppServer extends PrivavikServer 
	implements IModuleDeploymentDelegate, IPrivavikAppServer, IExtURLProvider {
	/**
	 * Default names refreshed by refreshRuntimeProps; each must be handled by getServerAttribute
	 * here or in the superclass.
	 */
	private static final String[] RUNTIME_ATTRIBUTES = { "server-location", "java-location" };
	
	/**
	 * This is the error code returned by canModifyModules() for containers that have non-deployable content.
	 * getRootModules() still accepts a module whose status carries this code.
	 */
	protected static final int ERR_CODE_OK_FOR_GET_ROOTS = 22;
	
	/**
	 * Registered with ServerCore in initialize and removed in dispose; it hears about every
	 * runtime in the workspace.
	 */
	private IRuntimeLifecycleListener runtimeLifecycleListener;
	/**
	 * One shared instance, so the same reference can later be passed to
	 * removePropertyChangeListener.
	 */
	private PropertyChangeListener runtimeWCListener;
	/**
	 * The runtime working copy that currently carries runtimeWCListener, or null when the runtime
	 * is absent or not a working copy.
	 */
	private IRuntimeWorkingCopy observedRuntime;
	
	@Override
	protected void initialize() {
		super.initialize();
		this.runtimeLifecycleListener = new IRuntimeLifecycleListener() {
            public void runtimeRemoved(IRuntime server) {
            }
            
            // runtimeChanged fires for any runtime, so the equals check limits refreshes to this
            // server's own runtime.
            public void runtimeChanged(IRuntime server) {
            	// check if this is the runtime of the server we're operating on
                if (server.equals(PrivavikAppServer.this.getServer().getRuntime()))
                	refreshRuntimeProps();
            }

            public void runtimeAdded(IRuntime server) {
            }
		};
		this.runtimeWCListener = new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
            	refreshRuntimeProps();
			}
		};

		ServerCore.addRuntimeLifecycleListener(runtimeLifecycleListener);
		
		// Called once at start so a runtime assigned at creation is watched and the attributes are
		// filled in right away.
		updateRuntimeListenerRegistration();
	}

	@Override
	protected void serverAttributeChanged(String attribute, String oldValue,
			String newValue) {
		// A new "runtime-obj" value means a different runtime object, so the working-copy listener
		// has to be moved to it.
		if (attribute.equals("runtime-obj")) {
			updateRuntimeListenerRegistration();
		}
	}

	/**
	 * Compares the current runtime with the one watched before: a new working copy gets the
	 * listener, and the old one loses it when the object differs. Switching from working copy A to
	 * B adds to B and removes from A; switching to a runtime that is not a working copy sets
	 * observedRuntime to null and removes from A; the same object again adds nothing.
	 */
	private void updateRuntimeListenerRegistration() {
		IRuntimeWorkingCopy oldRuntime = observedRuntime;
		if (getServer().getRuntime() != null && getServer().getRuntime().isWorkingCopy()) {
			observedRuntime = (IRuntimeWorkingCopy) getServer().getRuntime();
			if (observedRuntime != oldRuntime)
				observedRuntime.addPropertyChangeListener(runtimeWCListener);
		} else
			observedRuntime = null;

		if (observedRuntime != oldRuntime && oldRuntime != null) {
			oldRuntime.removePropertyChangeListener(runtimeWCListener);
		}
		
		// Runs even when nothing was rebound, so the attributes match the current runtime after
		// every call.
		refreshRuntimeProps();
	}

	/**
	 * The returned values are discarded; each call is made for the write-back that
	 * getServerAttribute performs on a working copy.
	 */
	private void refreshRuntimeProps() {
	    for (String attr : getRuntimeAttributes()) {
            getServerAttribute(attr);
	    }
	}

    @Override
    public void dispose() {
        // The null checks let dispose run on a delegate whose initialize never ran.
        if (runtimeLifecycleListener != null) {
            ServerCore.removeRuntimeLifecycleListener(runtimeLifecycleListener);
        }
        if (observedRuntime != null) {
            observedRuntime.removePropertyChangeListener(runtimeWCListener);
            observedRuntime = null;
        }
    	super.dispose();
    }

    /**
     * Override to define runtime attributes
     * @return
     */
    protected String[] getRuntimeAttributes() {
    	return RUNTIME_ATTRIBUTES;
    }
    
	/**
	 * Reads the location from the live runtime instead of the stored attribute and stores it back
	 * only while a server working copy exists. When the runtime or its VM install is missing, it
	 * falls through to the superclass, which returns the stored value.
	 */
	public String getServerAttribute(String attr) {
		if (attr.equals("server-location")) {
		    IRuntime runtime = getServer().getRuntime();
		    if (runtime != null) {
		        // A runtime with no location yields null, which is both stored and returned.
		        String curLoc = runtime.getLocation() != null ? runtime.getLocation().toOSString() : null;
		        if (getServerWorkingCopy() != null)
		            setAttribute("server-location", curLoc);
		        return curLoc;
		    }
		} else if (attr.equals("java-location")) {
            PrivavikRuntimeDelegate privavikRuntime = getPrivavikRuntime();
            IVMInstall install = privavikRuntime != null ? privavikRuntime.getVMInstall() : null;
            if (install != null) {
                // Unlike server-location, this uses the File's toString form of the install
                // directory.
                String curLoc = install.getInstallLocation() != null ? install.getInstallLocation().toString() : null;
                if (getServerWorkingCopy() != null)
                    setAttribute("java-location", curLoc);
                return curLoc;
            }
		}
		
		return super.getServerAttribute(attr);
	}

	/**
	 * Fails first on a missing runtime, then on the first added module whose type is not among the
	 * runtime type's module types. Facet errors are returned with ERR_CODE_OK_FOR_GET_ROOTS;
	 * lesser statuses are kept by highest severity. remove is never read, and a null add gives OK.
	 */
	public IStatus canModifyModules(IModule[] add, IModule[] remove) {
	    if (getServer().getRuntime() == null)
	        return ServerCorePlugin.createErrorStatus("Server does not have a runtime assigned");
		Set<IModuleType> types = new HashSet<IModuleType>(Arrays.asList(getServer().getRuntime().getRuntimeType().getModuleTypes()));
		IStatus res = Status.OK_STATUS;
		if (add != null) {
			for (int i = 0, size = add.length; i < size; i++) {
				IModule module = add[i];
				if (!types.contains(module.getModuleType()))
					return ServerCorePlugin.createErrorStatus("{0} {1} is not supported", new Object[] {module.getModuleType().getName(), module.getModuleType().getVersion()});
				IStatus status = verifyModuleFacets(module);
				// Example: if the first module yields WARNING and the second INFO, res stays
				// WARNING; a third module with ERROR ends the loop at once.
				if (status.getSeverity()>=IStatus.ERROR) {
				    return ServerCorePlugin.createErrorStatus(ERR_CODE_OK_FOR_GET_ROOTS, status.getMessage(), new Object[0]);
				}
				if (status.getSeverity()>res.getSeverity())
				    res = status;
			}
			return res;
		}

		return res;
	}

	/**
	 * Checks the module's project facets against the server, then recurses through
	 * getChildModules. The first error found depth-first is returned; otherwise the most severe
	 * non-error status. A module without a project skips its own check, but its children are still
	 * checked.
	 */
	private IStatus verifyModuleFacets(IModule module) {
		if (module.getProject() != null) {
			IStatus status = FacetUtil.verifyFacets(module.getProject(), getServer());
			if (status != null && !status.isOK())
				return status;
		}
		IStatus res = Status.OK_STATUS;
		for (IModule child: getChildModules(new IModule[] {module})) {
	        IStatus status = verifyModuleFacets(child);
	        if (status.getSeverity()>=IStatus.ERROR) {
                return status;
	        }
            if (status.getSeverity()>res.getSeverity())
                res = status;
		}
		return res;
	}

	/**
	 * Only the last element of the path is examined; any earlier parents have no effect on the
	 * result.
	 */
	public IModule[] getChildModules(IModule[] modulePath) {
		if (modulePath == null || modulePath.length == 0)
			return null;

		// get module
		IModule module = modulePath[modulePath.length - 1];
		
		// get module type; a module that is not a Web or EAR module has no children
		IModuleType moduleType = module.getModuleType();
		if (moduleType != null) {
			if ("jst.web".equals(moduleType.getId())) { //$NON-NLS-1$
				// convert to web module
				IWebModule webModule = (IWebModule) module.loadAdapter(IWebModule.class, null);
				if (webModule != null) {
					return webModule.getModules();
				}
			} else if ("jst.ear".equals(moduleType.getId())) { //$NON-NLS-1$
				// convert to EAR module
				IEnterpriseApplication earModule = (IEnterpriseApplication) module.loadAdapter(IEnterpriseApplication.class, null);
				if (earModule != null) {
					return earModule.getModules();
				}
			}
		}
		// An empty array covers other types, a missing type and a failed adapter; null is returned
		// only for a null or empty path.
		return new IModule[0];
	}

	/**
	 * A module whose project is a JEE project is walked with its ancestors; otherwise the web
	 * modules and enterprise applications that J2EEUtil reports for it are returned.
	 */
	public IModule[] getRootModules(IModule module) throws CoreException {
		ArrayList<IModule> result = new ArrayList<IModule>();
		
		IJEEProject project = JEEProjectManager.create(module.getProject());
		if (project != null) {
		    addProject(result, project);
		} else {
            result.addAll(Arrays.asList(J2EEUtil.getWebModules(module, null)));
            result.addAll(Arrays.asList(J2EEUtil.getEnterpriseApplications(module, null)));
		}
		
		return result.toArray(new IModule[result.size()]);
	}

	/**
	 * Adds the project's module when its type is WEB, EAR or EJB and canModifyModules either
	 * passes it or rejects it only for facets with ERR_CODE_OK_FOR_GET_ROOTS. A wrong module type
	 * or a missing runtime keeps it out. Parents are then visited whatever the outcome, so an
	 * unaccepted project still leads to accepted ancestors.
	 */
	private void addProject(ArrayList<IModule> result, IJEEProject project) {
		JEEProjectType type = project.getType();
		if (type==JEEProjectType.WEB 
				|| type==JEEProjectType.EAR 
				|| type==JEEProjectType.EJB) {// only web, ear and ejb
		    IStatus status = canModifyModules(new IModule[] {project.getModule()}, null);
		    if (status != null && (status.getSeverity()<IStatus.ERROR
		            || status.getCode()==ERR_CODE_OK_FOR_GET_ROOTS))
		        result.add(project.getModule());
		}

		// Every parent is checked and added by the recursion, which walks on up
		// the parent chain.
		List<IJEEProject> parents = project.getParentProjects();
		for (IJEEProject parent: parents) {
			addProject(result, parent);
		}
	}
	
	/**
	 * Null when the server has no runtime or the runtime cannot adapt to PrivavikRuntimeDelegate.
	 */
	public PrivavikRuntimeDelegate getPrivavikRuntime() {
		if (getServer().getRuntime() == null)
			return null;

		return (PrivavikRuntimeDelegate) getServer().getRuntime().loadAdapter(PrivavikRuntimeDelegate.class, null);
	}
	public PrivavikAppServerBehaviour getPrivavikServerDelegate() {
		return (PrivavikAppServerBehaviour) getServer().loadAdapter(PrivavikAppServerBehaviour.class, null);
	}

	/**
	 * Accepting a module change needs no work in this class.
	 */
	public void modifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor) throws CoreException {
	}
	
	public void setDefaults(IProgressMonitor monitor) {
		super.setDefaults(monitor);
		// Replaces the publishing values set by the superclass's defaults.
		setAttribute("auto-publish-setting", 2);
		setAttribute("auto-publish-time", 1);
	}
	
	public String toString() {
		return "Privavik server [" + getServer().getName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void importRuntimeConfiguration(IRuntime runtime,
			IProgressMonitor monitor) throws CoreException {
		super.importRuntimeConfiguration(runtime, monitor);
	}
	
	public void saveConfiguration(IProgressMonitor monitor) throws CoreException {
		super.saveConfiguration(monitor);
	}

	public void configurationChanged() {
		super.configurationChanged();
	}

	public URL getModuleRootURL(IModule[] modulePath) {
		if (modulePath.length == 1 && modulePath[0].getModuleType().getId().equals("jst.web")) {  //$NON-NLS-1$
			return getModuleRootURL(modulePath[0]);
		}
		
		if (modulePath.length != 2 || !modulePath[0].getModuleType().getId().equals("jst.ear") //$NON-NLS-1$ 
				|| !modulePath[1].getModuleType().getId().equals("jst.web")) //$NON-NLS-1$
			return null;
		
		String url = getServerRootURL();
		if (url == null)
			return null;
		
		// Generate a URL from the context root the EAR assigns to the web module
		IEARProject ear = JEEProjectManager.createEARProject(modulePath[0].getProject());
		IWebProject web = JEEProjectManager.createWebProject(modulePath[1].getProject());
		if (ear == null || web == null)
			return null;
		
		IJEEProjectModule module = ear.getProjectModule(web);
		if (module == null)
			return null;

		try {
			String contextRoot = module.getProperty("CONTEXT_ROOT"); //$NON-NLS-1$
			if (contextRoot == null)
				return null;
			
			url += contextRoot;
			// Appending the slash gives the URL the form of a directory, the context root.
			if (!url.endsWith("/"))
				url += "/";
			
			return new URL(url);
		} catch (MalformedURLException e) {
			ServerCorePlugin.getDefault().log(e);
			return null;
		}
	}
	
	/**
	 * Uses the web project's own context root, so the result matches a standalone deployment
	 * rather than one inside an EAR.
	 */
	public URL getModuleRootURL(IModule module) {
		// Generate a URL from the server description
		String url = getServerRootURL();
		if (url == null)
			return null;
		
		// Read the context root from the web project
		IWebProject web = JEEProjectManager.createWebProject(module.getProject());
		if (web == null)
			return null;
		
		String contextRoot = web.getContextRoot();
		if (contextRoot != null) {
			try {
				url += contextRoot;
				if (!url.endsWith("/"))
					url += "/";
				
				return new URL(url);
			} catch (MalformedURLException e) {
				ServerCorePlugin.getDefault().log(e);
				return null;
			}
		}
		
		return null;
	}

	private String getServerRootURL() {
		ServerPort[] ports = getServerPorts();
		if (ports == null)
			return null;
		
		for (ServerPort port: ports) {
			if ("http".equalsIgnoreCase(port.getProtocol())) { //$NON-NLS-1$
				String[] contentTypes = port.getContentTypes();
				if (contentTypes != null) {
					for (String contentType: contentTypes) {
						if ("web".equalsIgnoreCase(contentType)) { //$NON-NLS-1$
							String url = "http://" + getServer().getHost(); //$NON-NLS-1$
							int portnr = ServerUtil.getMonitoredPort(getServer(), port.getPort(), "web"); //$NON-NLS-1$
							if (portnr != 80)
								url += ":" + portnr; //$NON-NLS-1$
							
							return url;
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * A DEFAULT parent yields DEFAULT; any parent mode other than EXPLODED, or a project that is
	 * not a JEE project, yields PACKAGED. Under an exploded parent, a module is exploded when it
	 * is a merged utility module of a web project, or the parent is an EAR and the module is EJB,
	 * web, JCA or app client, or a utility at an empty location. Example: a utility whose location
	 * is "lib/util.jar" has two segments and is packaged.
	 */
	public DeployMode calculateDeployMode(IModuleDeployment deployment) {
        if (deployment.getParentDeployment().getDeployMode() == DeployMode.DEFAULT)
            return DeployMode.DEFAULT;
        if (deployment.getParentDeployment().getDeployMode() != DeployMode.EXPLODED) {
            return DeployMode.PACKAGED;
        }
        IJEEProject jp = JEEProjectManager.create(deployment.getProject());
        if (jp == null)
            return DeployMode.PACKAGED;
        
        JEEProjectType type = jp.getType();
        boolean isExploded;
        boolean isMergedUtilityModule;
        IJEEProjectModule module;
        IJEEProject parent = JEEProjectManager.create(deployment.getParentDeployment().getProject());
        // The && chain assigns module only once the parent is a web project that merges utility
        // modules; deployMerged then decides for that one entry.
        isMergedUtilityModule = (parent instanceof IWebProject) && 
                ((IWebProject)parent).isMergeUtilityModules() &&
                (module = parent.getProjectModule(jp))!=null &&
                module.deployMerged();
        
        isExploded = 
            ((parent instanceof IEARProject) && (type==JEEProjectType.EJB || type==JEEProjectType.WEB || type==JEEProjectType.JCA || type==JEEProjectType.APP_CLIENT || 
                (type==JEEProjectType.UTILITY && getLocation(deployment, isMergedUtilityModule).segmentCount() == 0)))
                || isMergedUtilityModule;
        return isExploded?DeployMode.EXPLODED:DeployMode.PACKAGED;
    }
    
    /**
     * Returns true for exploded and packaged deployment only
     * @return
     */
    public boolean supports(DeployMode mode) {
        if (mode == DeployMode.EXPLODED || mode == DeployMode.PACKAGED)
            return true;
        return false;
    }

    /**
     * Returns location of publishing object for this deployment
     * @param deployment
     * @param isMergedUtilityModule 
     * @return
     */
    protected IPath getLocation(IModuleDeployment deployment, boolean isMergedUtilityModule) {
        // Precedence: an explicit published location, then WEB-INF/classes for a merged utility
        // module, then the URI that the parent's deployable assigns to the module.
        if (deployment instanceof IPublishedModuleDeployment) {
            IPublishedModuleDeployment pd = (IPublishedModuleDeployment)deployment;
            if (pd.getLocation() != null)
                return new Path(((IPublishedModuleDeployment)deployment).getLocation());
        }
        if (isMergedUtilityModule)
            return IClasspathDependencyConstants.WEB_INF_CLASSES_PATH;
        
        J2EEFlexProjDeployable dpl = deployment.getParentDeployment().getModule().getAdapter(J2EEFlexProjDeployable.class);
        return new Path(dpl.getURI(deployment.getModule()));
    }


}
