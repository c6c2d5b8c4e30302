/*
 * Holds the fixed set of save participants and answers which listeners should run on save. Any of
 * the synchronized queries builds the descriptor map on first use, and the map keeps registration
 * order, TSLint first and formatting second. Enabled listeners are chosen in two stages: first a
 * global save-actions switch for the scope, then each descriptor's own enabled preference.
 */
package com.privavik.eclipse.typescript.saveparticipant.internal;

import com.privavik.eclipse.typescript.saveparticipant.ISaveListener;
import com.privavik.eclipse.typescript.saveparticipant.ISaveParticipantDescriptor;
import com.privavik.eclipse.typescript.saveparticipant.ISaveParticipantPreferenceConfiguration;
import com.privavik.eclipse.typescript.saveparticipant.ISaveParticipantRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;

public final class SaveParticipantRegistry implements ISaveParticipantRegistry {

	private static final ISaveListener[] EMPTY_ARRAY = new ISaveListener[0];
	/**
	 * Keyed by listener id, so a second listener with the same id would replace the first.
	 */
	private Map<String, SaveParticipantDescriptor> fDescriptors;

	public synchronized ISaveParticipantDescriptor[] getSaveParticipantDescriptors() {
		ensureRegistered();
		return fDescriptors.values().toArray(new SaveParticipantDescriptor[fDescriptors.size()]);
	}

	public synchronized ISaveParticipantDescriptor getSaveParticipantDescriptor(String id) {
		ensureRegistered();
		return fDescriptors.get(id);
	}

	public void dispose() {
	}

	public synchronized boolean hasSettingsInScope(IScopeContext context) {
		ensureRegistered();
		for (ISaveParticipantDescriptor descriptor : fDescriptors.values()) {
			if (descriptor.getPreferenceConfiguration().hasSettingsInScope(context)) {
				return true;
			}
		}
		return false;
	}

	public ISaveListener[] getEnabledSaveListeners(IProject project) {
		// This overload is not synchronized itself; it delegates to the synchronized scope-based
		// overload.
		return getEnabledSaveListeners(new ProjectScope(project));
	}

	public synchronized ISaveListener[] getEnabledSaveListeners(IScopeContext context) {
		ensureRegistered();
		// Stays null until a listener qualifies, so no list is allocated when none does.
		ArrayList<ISaveListener> listeners = null;
		if (isSaveActionsEnabled(context)) {
			Iterator<SaveParticipantDescriptor> iterator = fDescriptors.values().iterator();
			while (iterator.hasNext()) {
				ISaveParticipantDescriptor descriptor = iterator.next();
				ISaveParticipantPreferenceConfiguration configuration = descriptor.getPreferenceConfiguration();
				if (configuration.isEnabled(context)) {
					if (listeners == null) {
						listeners = new ArrayList<ISaveListener>();
					}
					listeners.add(descriptor.getSaveListener());
				}
			}
		}
		if (listeners == null) {
			// The shared empty array is returned when save actions are off or no participant is
			// enabled.
			return EMPTY_ARRAY;
		} else {
			return listeners.toArray(new ISaveListener[listeners.size()]);
		}
	}

	private boolean isSaveActionsEnabled(IScopeContext context) {
		if (context instanceof ProjectScope) {
			// in a project
			if (context.getNode("com.privavik.eclipse.typescript").getBoolean("editor_save_participant_project_enabled", false)) {
				return context.getNode("com.privavik.eclipse.typescript")
						.getBoolean("editor_save_participant_enabled", false);
			}
		}
		// Non-project scopes and projects without their own settings use the workspace instance
		// value. Absent keys read as false, so save actions are off by default.
		return InstanceScope.INSTANCE.getNode("com.privavik.eclipse.typescript").getBoolean("editor_save_participant_enabled", false);
	}

	private void ensureRegistered() {
		if (fDescriptors == null) {
			reloadDescriptors();
		}
	}

	private void reloadDescriptors() {
		if (fDescriptors == null) {
			// LinkedHashMap keeps insertion order, which sets the order of the arrays the query
			// methods return.
			fDescriptors = new LinkedHashMap<String, SaveParticipantDescriptor>();
		} else {
			fDescriptors.clear();
		}
		ISaveListener tslinkQuickfixesListener = new TSLintSaveListener();
		fDescriptors.put(tslinkQuickfixesListener.getId(), new SaveParticipantDescriptor(tslinkQuickfixesListener, new TSLintParticipantPreferenceConfiguration(tslinkQuickfixesListener)));

		ISaveListener formatListener = new FormatAllSaveListener();
		// The format listener gets no explicit configuration, so its descriptor builds the default
		// one lazily.
		fDescriptors.put(formatListener.getId(), new SaveParticipantDescriptor(formatListener));
	}

}
