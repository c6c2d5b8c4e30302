package com.privavik.eclipse.migration.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An object the migration wizard migrates: it runs the object's pending migration steps.
 */
public interface IMigrationCandidate {

	/** The name the migration wizard shows. */
	String getName();

	/** Runs the migration steps that apply to the object. */
	void migrate(IProgressMonitor monitor) throws CoreException;
}
