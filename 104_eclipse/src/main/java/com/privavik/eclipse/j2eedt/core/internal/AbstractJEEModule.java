package com.privavik.eclipse.j2eedt.core.internal;

import com.privavik.eclipse.j2eedt.core.IJEEModule;
import com.privavik.eclipse.j2eedt.core.IJEEProject;

import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

/**
 * Abstract J2EE project module.
 * 
 */
public abstract class AbstractJEEModule implements IJEEModule {

	/**
	 * Both fields are set once in the constructor and never reassigned, so a module keeps the same
	 * parent and reference for its whole life.
	 */
	protected final IJEEProject parentProject;
	protected final IVirtualReference reference;

	/**
	 * Constructor. Initializes parent project and reference.
	 * 
	 * @param parentProject
	 * @param reference
	 */
	public AbstractJEEModule(IJEEProject parentProject,
			IVirtualReference reference) {
		this.parentProject = parentProject;
		this.reference = reference;
	}

	/**
	 * @return the parentProject
	 */
	@Override
	public final IJEEProject getParentProject() {
		return parentProject;
	}

	/**
	 * Retuns the archive name from virtual reference.
	 * 
	 * @return the archiveName
	 */
	public final String getArchiveName() {
		// Read from the reference on every call rather than cached here; the reference must be
		// non-null.
		return reference.getArchiveName();
	}

	/**
	 * @return the reference
	 */
	@Override
	public final IVirtualReference getReference() {
		return reference;
	}

}
