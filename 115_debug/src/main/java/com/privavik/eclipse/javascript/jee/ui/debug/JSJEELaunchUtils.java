/*
 * Finds the workspace servers that can host a Java EE project and picks a default among them.
 * getServersList keeps each server whose runtime type lists a module type id equal to the
 * project's facet id. It can put the NOT_SPECIFIED marker first, then sorts by name.
 * getServerForProjectRuntime searches such an array for the server tied to the project's primary
 * runtime.
 */
package com.privavik.eclipse.javascript.jee.ui.debug;

import com.privavik.eclipse.j2eedt.core.IJEEProject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.server.core.IModuleType;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;

public class JSJEELaunchUtils {

	/**
	 * Marker for a "no server chosen" entry; it is not an IServer, so compare it by reference.
	 */
	public static final Object NOT_SPECIFIED = new Object();

	public static Object[] getServersList(IJEEProject project,
			boolean addUnspecified) {
		List <Object> result = new ArrayList <Object>();
		if (addUnspecified)
			result.add(NOT_SPECIFIED);
		if (project != null) {
			String type = project.getType().getFacet().getId();
			for (IServer server : ServerCore.getServers()) {
				IRuntime runtime = server.getRuntime();
				if (runtime != null) {
					IRuntimeType rtType = runtime.getRuntimeType();
					if (rtType!=null) {
						for (IModuleType mType : rtType.getModuleTypes()) {
							if (type.equals(mType.getId())) {
								result.add(server);
								// One matching module type is enough, and the break keeps a server
								// from being added twice.
								break;
							}
						}
					}
				}
			}
		}
		if (!result.isEmpty())
			sortServerList(result);
		return result.toArray();
	}

	private static void sortServerList(List<Object> result) {
		Collections.sort(result, new Comparator <Object>() {
			public int compare(Object o1, Object o2) {
				// Servers sort by name, and anything that is not a server sorts before every
				// server, so NOT_SPECIFIED stays first.
				if (o1 instanceof IServer && o2 instanceof IServer) {
					return (((IServer)o1).getName()).compareTo(((IServer)o2).getName());
				} else if (o1 instanceof IServer) {
					return 1;
				} else if (o2 instanceof IServer) {
					return -1;
				} else {
					return 0;
				}
			}
		});
	}

	public static IServer getServerForProjectRuntime(IJEEProject project, Object[] servers) {
		IFacetedProject fp = project.getFacetedProject();
		org.eclipse.wst.common.project.facet.core.runtime.IRuntime primaryRuntime = fp.getPrimaryRuntime();
		if (primaryRuntime != null) {
			for (Object obj : servers) {
				if(obj instanceof IServer){
					IServer server = (IServer)obj;
					// Compares the server runtime's id with the facet runtime's name; the first
					// hit in array order wins, and null means no match or no primary runtime.
					if (server.getRuntime().getId().equals(primaryRuntime.getName())) {
						return server;
					}
				}
			}
		}
		return null;
	}
}
