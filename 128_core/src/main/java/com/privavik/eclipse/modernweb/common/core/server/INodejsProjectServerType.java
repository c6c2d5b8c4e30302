/*
 * Contract for a kind of server: its launch configuration type id, its name, a per-project
 * enablement test, and creation of a stub server for a project.
 */
package com.privavik.eclipse.modernweb.common.core.server;

import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface INodejsProjectServerType {
	
	String getLaunchConfigurationType();
	
	String getName();
	
	boolean isEnabledFor(IProject project) throws CoreException;
	
	INodejsProjectServer createStubServer(INodejsProject project) throws CoreException;
}
