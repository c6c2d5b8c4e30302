/*
 * Launch delegate for web apps deployed outside the workspace tooling. Launching only returns the
 * configured initial URL. Source lookup finds the workspace resource that holds the deployed
 * files. When mapping is enabled and that resource exists, lookup tries URL-to-workspace mapping
 * before the plain filesystem container. The three constants are launch configuration attribute
 * keys shared with whatever writes the configuration.
 */
package com.privavik.eclipse.javascript.debug.core.webgeneric.launching;

import com.privavik.eclipse.javascript.debug.core.launching.IJSWebAppTypeLaunchingDelegate;
import com.privavik.eclipse.javascript.debug.core.sourcelookup.FileSystemSourceContainer;
import com.privavik.eclipse.javascript.debug.core.webgeneric.sourcelookup.GenericWebAppSourceContainer;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;

public class GenericWebAppLaunchingDelegate implements IJSWebAppTypeLaunchingDelegate {

	public static final String INITIAL_URL = "InitialURL"; //$NON-NLS-1$
	public static final String DEPLOYED_PATH = "DeployedPath"; //$NON-NLS-1$
	public static final String DO_MAPPING = "IsMapped"; //$NON-NLS-1$
	
	public String getName() {
		return "Externally Deployed";
	}

	public String launch(ILaunchConfiguration conf, ILaunch launch,
			SubMonitor monitor) throws CoreException {
		// Nothing is deployed or started here. The returned URL, empty when unset, is the whole
		// result of the launch.
		String initialUrl = conf.getAttribute(INITIAL_URL, ""); //$NON-NLS-1$
		
		return initialUrl;
	}

	public ISourceContainer[] computeSourceContainers(
			ILaunchConfiguration configuration, IProgressMonitor monitor)
			throws CoreException {
		IResource deployedResource = null;
		// The first mapped resource takes priority. The DEPLOYED_PATH attribute is only a fallback
		// when no resource is mapped.
		IResource[] mappedResources = configuration.getMappedResources();
		if (mappedResources != null && mappedResources.length > 0 ) {
			deployedResource  = mappedResources[0];
		}
		if (deployedResource == null) {
			String deployedPath = configuration.getAttribute(DEPLOYED_PATH, ""); //$NON-NLS-1$
			// findMember returns null for a path that is not in the workspace, and the method then
			// falls through to the filesystem-only branch.
			deployedResource = ResourcesPlugin.getWorkspace().getRoot().findMember(deployedPath);
		}
			
		String initialUrl = configuration.getAttribute(INITIAL_URL, ""); //$NON-NLS-1$
		// Mapping is on unless the configuration explicitly turns it off.
		boolean doMapping = configuration.getAttribute(DO_MAPPING, true);
		
		// Container order matters: the web app container is asked first, and the filesystem
		// container catches names it does not resolve.
		if (doMapping && deployedResource != null && deployedResource.exists())
			return new ISourceContainer[] { new GenericWebAppSourceContainer(initialUrl, deployedResource), new FileSystemSourceContainer() };
		else
			return new ISourceContainer[] { new FileSystemSourceContainer() };
	}



}
