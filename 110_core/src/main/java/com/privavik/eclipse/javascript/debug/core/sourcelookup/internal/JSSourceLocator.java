/*
 * Source lookup director for the JavaScript debugger. It registers one JSSourceLookupParticipant
 * to turn stack frames and scripts into source elements. It also rejects a fixed set of container
 * types by comparing each type's id against a static set, which keeps those types out of the
 * lookup configuration.
 */
package com.privavik.eclipse.javascript.debug.core.sourcelookup.internal;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;
import org.eclipse.debug.core.sourcelookup.containers.ProjectSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.WorkspaceSourceContainer;

public class JSSourceLocator extends AbstractSourceLookupDirector 
{ 
	/**
	 * Ids of rejected container types; matching is an exact string comparison, so any type whose
	 * id is not listed here is accepted.
	 */
	private static Set<String> filteredContainers = new HashSet<String>(Arrays.asList(new String[]{ 
			ProjectSourceContainer.TYPE_ID,
			WorkspaceSourceContainer.TYPE_ID,
			"org.eclipse.debug.ui.containerType.workingSet",
			"org.eclipse.jdt.launching.sourceContainer.javaProject",
			"org.eclipse.jdt.launching.sourceContainer.classpathVariable",
			"org.eclipse.debug.core.containerType.archive",
			"org.eclipse.debug.core.containerType.externalArchive",
			"org.eclipse.jdt.launching.sourceContainer.classpathContainer",
			"org.eclipse.debug.core.containerType.folder",
			"org.eclipse.debug.core.containerType.directory",
			}));
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector#initializeParticipants()
	 */
	public void initializeParticipants() 
	{
		// This participant is the only one added, so every lookup goes through its name decoding
		// and its fallback to debug-target sources.
		addParticipants(new ISourceLookupParticipant[]{ new JSSourceLookupParticipant()});
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector#supportsSourceContainerType(org.eclipse.debug.core.sourcelookup.ISourceContainerType)
	 */
	public boolean supportsSourceContainerType(ISourceContainerType type) 
	{
		// Membership in the filtered set means the type is unsupported, which is why the test is
		// inverted.
		return !filteredContainers.contains(type.getId());
	}
}
