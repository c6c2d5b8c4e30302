// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IProject;

/** A deployable module: a project that a server can run. */
public interface IModule extends org.eclipse.core.runtime.IAdaptable {
	/** The kind of module (such as jst.web), or null when unknown. */
	default IModuleType getModuleType() {
		return null;
	}

	/** The adapter of that type that the platform's adapter manager gives, or null (the monitor is not used). */
	default Object loadAdapter(Class<?> adapter, org.eclipse.core.runtime.IProgressMonitor monitor) {
		return getAdapter(adapter);
	}

	default <T> T getAdapter(Class<T> adapter) {
		return org.eclipse.core.runtime.Platform.getAdapterManager().getAdapter(this, adapter);
	}

	String getId();

	String getName();

	IProject getProject();
}
