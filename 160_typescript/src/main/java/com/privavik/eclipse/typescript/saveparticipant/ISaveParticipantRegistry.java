package com.privavik.eclipse.typescript.saveparticipant;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.IScopeContext;

/**
 * A save participant registry is used to get all known TypeScript post save
 * listeners. It is also used to determine which participants are enabled for a
 * given scope.
 * 
 * @see ISaveParticipantDescriptor
 * @see ISaveListener
 */
public interface ISaveParticipantRegistry {

	/**
	 * Returns all known save participant descriptors.
	 * 
	 * @return all known save participant descriptors
	 */
	public ISaveParticipantDescriptor[] getSaveParticipantDescriptors();

	/**
	 * Returns the save participant descriptor with the specified id or <code>null</code>
	 * if there is no participant with this id.
	 * 
	 * @param id a save participant id
	 * @return the descriptor with the specified id or <code>null</code>
	 */
	public ISaveParticipantDescriptor getSaveParticipantDescriptor(String id);

	/**
	 * Disposes this registry.
	 */
	public void dispose();

	/**
	 * Reads if the context has any settings in any save participant. Returns
	 * <code>true</code> if there are any changes in this context.
	 * 
	 * @param context the scope context
	 * @return <code>true</code> if there are any stored values in this context,
	 *         <code>false</code> otherwise.
	 */
	public boolean hasSettingsInScope(IScopeContext context);

	/**
	 * Gets all enabled save participants for the given project.
	 * 
	 * @param project the project
	 * @return all enabled save participants for the given project
	 */
	public ISaveListener[] getEnabledSaveListeners(IProject project);

	/**
	 * Gets all enabled save participants for the given scope context.
	 * 
	 * @param context the scope context
	 * @return all enabled save participants for the given context
	 */
	public ISaveListener[] getEnabledSaveListeners(IScopeContext context);

}
