/*
 * Static, stateless helpers that link WST servers, faceted projects and launch configurations.
 * They resolve a launch configuration to its Privavik launch settings through adapters, and find
 * servers whose runtime matches a facet runtime by name. They also URL-encode server ids and find
 * another server of the same type that has the same attribute value.
 */
package com.privavik.eclipse.server.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;

public class ServerUtils {

	public static IPrivavikServerLaunchConfig getLaunchConfig(
			ILaunchConfiguration configuration) throws CoreException {

		// Each link in the chain (server, then provider) may be missing, and a missing link yields
		// null instead of an exception. The provider then picks the startup or shutdown settings
		// from the configuration.
		IServer server = ServerUtil.getServer(configuration);

		if (server == null)
			return null;

		IPrivavikServerLaunchConfigProvider provider = (IPrivavikServerLaunchConfigProvider) server
				.loadAdapter(IPrivavikServerLaunchConfigProvider.class, null);

		if (provider == null)
			return null;

		return provider.getServerLaunchConfig(configuration);
	}

	/**
	 * Returns the server targeted by given project.
	 * 
	 * @param project
	 *            The {@link IProject} for which to obtain the targeted server
	 * @return Returns the server. null if none found.
	 */
	public static IServer getTargetServer(IProject project) {
		try {
			// The facet runtime and the server runtime are matched only by name. A CoreException
			// anywhere in the lookup also gives null.
			if (project == null
					|| !FacetedProjectFramework.isFacetedProject(project))
				return null;

			IFacetedProject fProj = ProjectFacetsManager.create(project);
			if (fProj == null)
				return null;

			if (fProj.getPrimaryRuntime() == null)
				return null;

			IRuntime serverRuntime = ServerCore.findRuntime(fProj
					.getPrimaryRuntime().getName());
			if (serverRuntime == null) {
				return null;
			}

			// Find the server that uses the project's primary runtime.
			for (IServer server : ServerCore.getServers()) {
				if (serverRuntime.equals(server.getRuntime()))
					return server;
			}

			return null;
		} catch (CoreException e) {
			return null;
		}
	}

	/**
	 * Returns a list of servers which use given runtime.
	 * 
	 * @param runtime
	 *            The runtime to use
	 * @return List of {@link IServer}s. Never null.
	 */
	public static List<IServer> getServersWithRuntime(
			org.eclipse.wst.common.project.facet.core.runtime.IRuntime runtime) {
		if (runtime == null)
			return Collections.emptyList();

		// A facet runtime without a server runtime of the same name gives an empty list, never
		// null.
		IRuntime serverRuntime = ServerCore.findRuntime(runtime.getName());
		if (serverRuntime == null) {
			return Collections.emptyList();
		}

		List<IServer> servers = new ArrayList<IServer>();

		// Find the servers that use this runtime.
		for (IServer server : ServerCore.getServers()) {
			if (serverRuntime.equals(server.getRuntime()))
				servers.add(server);
		}

		return servers;
	}

	public static String escapeServerId(String serverId) {
		try {
			// URLEncoder turns spaces into '+' but leaves '*' alone, so '*' is replaced by hand.
			// Example: "my server*1" becomes "my+server%2A1". Every Java platform supports UTF-8,
			// so the catch only wraps the checked exception.
			return URLEncoder.encode(serverId, "UTF-8")
					.replace("*", "%2A");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * This skips the working copy's own server (same id) and servers of another type, and returns
	 * the first remaining server whose adapter reports the given attribute value. value must be
	 * non-null, since equals is called on it.
	 */
	public static IServer getDuplicateConfiguredServer(
			IServerWorkingCopy workingCopy, String attribute, String value) {
		IServer[] servers = ServerCore.getServers();
		if (servers == null || workingCopy == null)
			return null;
		for (IServer server : servers) {
			if (server.getId().equals(workingCopy.getId()))
				continue;
			if (!server.getServerType().getId()
					.equals(workingCopy.getServerType().getId()))
				continue;
			IPrivavikServer privavikServer = (IPrivavikServer) server.loadAdapter(IPrivavikServer.class, null);
			// Servers that can't be adapted to IPrivavikServer are never reported as duplicates.
			if (privavikServer == null)
				continue;
			String attrValue = privavikServer.getServerAttribute(attribute);
			if (value.equals(attrValue))
				return server;
		}
		return null;
	}
}
