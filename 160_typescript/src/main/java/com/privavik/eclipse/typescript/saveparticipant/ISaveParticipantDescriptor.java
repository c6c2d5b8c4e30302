package com.privavik.eclipse.typescript.saveparticipant;

/**
 * Describes an {@link ISaveListener}.
 * 
 * @see ISaveParticipantRegistry
 */
public interface ISaveParticipantDescriptor {

	/**
	 * Returns the save listener that is described by this descriptor.
	 * 
	 * @return the save listener described by this descriptor
	 */
	public ISaveListener getSaveListener();

	/**
	 * Returns the preference configuration associated with this descriptor.
	 * 
	 * @return the preference configuration associated with this descriptor
	 */
	public ISaveParticipantPreferenceConfiguration getPreferenceConfiguration();

	/**
	 * Returns the ID of this descriptor.
	 * 
	 * @return the ID of this descriptor
	 */
	public String getId();
}
