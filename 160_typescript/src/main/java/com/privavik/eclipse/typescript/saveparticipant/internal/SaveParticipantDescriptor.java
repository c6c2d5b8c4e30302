/*
 * Pairs one save listener with its preference configuration and takes its id from the listener. A
 * configuration passed to the constructor is used as given. Otherwise one is built on first
 * request and cached, and it takes its preference key and checkbox label from the listener's id
 * and name.
 */
package com.privavik.eclipse.typescript.saveparticipant.internal;

import com.privavik.eclipse.typescript.saveparticipant.ISaveListener;
import com.privavik.eclipse.typescript.saveparticipant.ISaveParticipantDescriptor;
import com.privavik.eclipse.typescript.saveparticipant.ISaveParticipantPreferenceConfiguration;

import org.eclipse.core.runtime.Assert;

public class SaveParticipantDescriptor implements ISaveParticipantDescriptor {

	private final ISaveListener fPostSaveListener;
	private ISaveParticipantPreferenceConfiguration fPreferenceConfiguration;

	/**
	 * Creates a new descriptor.
	 * 
	 * @param saveAction
	 *            a save action
	 * @param preferenceConfiguration
	 *            a preference configuration
	 */
	SaveParticipantDescriptor(ISaveListener saveAction, ISaveParticipantPreferenceConfiguration preferenceConfiguration) {
		this(saveAction);
		fPreferenceConfiguration = preferenceConfiguration;
	}

	/**
	 * Creates a new descriptor.
	 * 
	 * @param saveAction
	 *            a save action
	 */
	SaveParticipantDescriptor(ISaveListener saveAction) {
		// Null is rejected here because getId and the default configuration both dereference the
		// listener.
		Assert.isNotNull(saveAction);
		fPostSaveListener = saveAction;
	}

	public ISaveListener getSaveListener() {
		return fPostSaveListener;
	}

	public ISaveParticipantPreferenceConfiguration getPreferenceConfiguration() {
		if (fPreferenceConfiguration == null)
			fPreferenceConfiguration = createPreferenceConfiguration();
		return fPreferenceConfiguration;
	}

	public String getId() {
		return fPostSaveListener.getId();
	}

	private ISaveParticipantPreferenceConfiguration createPreferenceConfiguration() {
		return new AbstractSaveParticipantPreferenceConfiguration() {
			
			@Override
			protected String getPostSaveListenerId() {
				return fPostSaveListener.getId();
			}
			
			@Override
			protected String getPostSaveListenerName() {
				return fPostSaveListener.getName();
			}
			
			// Nothing is done on OK, because the checkbox listener in the base class already
			// writes each change to the preferences.
			public void performOk() {}
		};
	}

}
