/*
 * Receives the outcome of DependenciesObtainJob: either the full dependency list or the exception
 * that stopped it.
 */
package com.privavik.eclipse.code.angularide.wizards.model;

import com.privavik.eclipse.core.startup.SpringDependency;

import java.util.List;

public interface IDependencyCallback {
	
	public void dependenciesObtained(List<SpringDependency> dependencies);

	public void obtainingFailed(Exception e);
}
