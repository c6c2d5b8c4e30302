/*
 * The two outcomes a DependenciesObtainJob reports: the parsed dependency list, or the error that
 * stopped it.
 */
package com.privavik.eclipse.startup.wizards.data;

import com.privavik.eclipse.core.startup.SpringDependency;

import java.util.List;

public interface IDependencyCallback {
	void dependenciesObtained(List<SpringDependency> dependencies);

	void obtainingFailed(Exception error);
}
