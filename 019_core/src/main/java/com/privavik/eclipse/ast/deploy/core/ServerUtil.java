package com.privavik.eclipse.ast.deploy.core;

import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * Server helpers of the deployment core.
 */
public class ServerUtil {

	/**
	 * The URL under which a server on this machine listening on the given HTTP port serves a
	 * resource of a deployed web project: the project's context root, then the resource's path
	 * below the web root (nothing for a resource outside it). Null when the resource is not in a
	 * web project.
	 */
	public static String getURL(IResource resource, IAppServer server, int port) {
		if (resource == null || resource.getProject() == null)
			return null;
		IWebProject web = JEEProjectManager.createWebProject(resource.getProject());
		if (web == null)
			return null;
		StringBuilder url = new StringBuilder("http://localhost:").append(port); //$NON-NLS-1$
		String contextRoot = web.getContextRoot();
		if (contextRoot != null && contextRoot.length() > 0) {
			if (!contextRoot.startsWith("/")) //$NON-NLS-1$
				url.append('/');
			url.append(contextRoot);
		}
		if (url.charAt(url.length() - 1) != '/')
			url.append('/');
		IPath webRoot = web.getFullWebRootPath();
		IPath path = resource.getFullPath();
		if (webRoot != null && webRoot.isPrefixOf(path) && path.segmentCount() > webRoot.segmentCount())
			url.append(path.removeFirstSegments(webRoot.segmentCount()).makeRelative().toString());
		return url.toString();
	}
}
