/*
 * Base class for the preference UI and storage of one save participant. createControl builds a
 * checkbox labelled with the listener name, plus an optional subclass control. initialize must
 * follow it: it binds a scope context and wires the checkbox so that each toggle writes the
 * preference at once through enable or disable. Every setting lives in the plug-in's preference
 * node under a per-listener key. Reads fall back from the given scope to the instance scope, then
 * to the default scope, then to true.
 */
package com.privavik.eclipse.typescript.saveparticipant.internal;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import com.privavik.eclipse.typescript.saveparticipant.ISaveParticipantPreferenceConfiguration;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.osgi.service.prefs.BackingStoreException;

public abstract class AbstractSaveParticipantPreferenceConfiguration implements ISaveParticipantPreferenceConfiguration {

	static final String EDITOR_SAVE_PARTICIPANT_PREFIX = "editor_save_participant_"; //$NON-NLS-1$

	protected SelectionButtonDialogField fEnableField;
	protected Control fConfigControl;
	protected IScopeContext fContext;

	/**
	 * Holds the sub-control's enable state captured when it was disabled; null means this class
	 * has not currently disabled the control.
	 */
	protected ControlEnableState fConfigControlEnabledState;

	public Control createControl(Composite parent, IPreferencePageContainer container) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gdata = new GridData(SWT.FILL, SWT.TOP, true, false);
		composite.setLayoutData(gdata);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		fEnableField = new SelectionButtonDialogField(SWT.CHECK);
		fEnableField.setLabelText(getPostSaveListenerName());
		// The checkbox is created before createConfigControl, so it sits above the configuration
		// control in the one-column grid.
		fEnableField.doFillIntoGrid(composite, 1);

		fConfigControl = createConfigControl(composite, container);

		return composite;
	}

	public void setControlEnabled(boolean isEnabled) {
		fEnableField.setEnabled(isEnabled);
		// The sub-control is usable only when the checkbox is both enabled and ticked.
		enableConfigControl(fEnableField.isSelected() && isEnabled);
	}

	public void initialize(IScopeContext context, IAdaptable data) {
		fContext = context;
		boolean isEnabled = isEnabled(context);
		fEnableField.setSelection(isEnabled);
		// Cleared so that the next disable captures the control's state afresh for the newly bound
		// context.
		fConfigControlEnabledState = null;
		enableConfigControl(fEnableField.isSelected() && fEnableField.isEnabled());
		fEnableField.setDialogFieldListener(new IDialogFieldListener() {
			public void dialogFieldChanged(DialogField field) {
				boolean enabled = fEnableField.isSelected();
				if (enabled) {
					enable();
				} else {
					disable();
				}
				enableConfigControl(enabled);
			}
		});
	}

	public void dispose() {
	}

	public void performDefaults() {
		String key = getPreferenceKey();
		// Removing the key from this scope makes the value read below come from the instance or
		// default scope, or true if neither holds it.
		IEclipsePreferences node = fContext.getNode("com.privavik.eclipse.typescript");
		node.remove(key);
		boolean isEnabled = getBoolean(fContext, key);
		fEnableField.setSelection(isEnabled);
	}
	
	public void enable() {
		IEclipsePreferences node = fContext.getNode("com.privavik.eclipse.typescript");
		// Writes straight into the bound scope, so a toggle persists without waiting for
		// performOk.
		node.putBoolean(getPreferenceKey(), true);
	}
	
	public void disable() {
		IEclipsePreferences node = fContext.getNode("com.privavik.eclipse.typescript");
		node.putBoolean(getPreferenceKey(), false);
	}

	public boolean hasSettingsInScope(IScopeContext context) {
		try {
			IEclipsePreferences node = context.getNode("com.privavik.eclipse.typescript");
			String[] keys = node.keys();
			// Counts keys of the plug-in node; a BackingStoreException counts as having no
			// settings.
			return keys.length > 0;
		} catch (BackingStoreException e) {
			return false;
		}
	}
	
	public boolean isEnabled(IScopeContext context) {
		return getBoolean(context, getPreferenceKey());
	}
	
	public void initializeDefaultPreferences(IPreferenceStore store) {
		// Listeners start enabled in the store's defaults.
		store.setDefault(getPreferenceKey(), true);
	}

	protected abstract String getPostSaveListenerId();
	
	protected abstract String getPostSaveListenerName();
	
	/**
	 * Returns null by default, and then enableConfigControl does nothing.
	 */
	protected Control createConfigControl(Composite parent, IPreferencePageContainer container) {
		return null;
	}
	
	protected void enableConfigControl(boolean isEnabled) {
		if (fConfigControl != null) {
			// Only a change of state does anything. Enabling restores the captured state,
			// disabling captures it, and a repeated request of either kind is ignored, so the
			// saved state is never overwritten.
			if (fConfigControlEnabledState != null && isEnabled) {
				fConfigControlEnabledState.restore();
				fConfigControlEnabledState = null;
			} else if (fConfigControlEnabledState == null && !isEnabled) {
				fConfigControlEnabledState = ControlEnableState.disable(fConfigControl);
			}
		}
	}

	protected boolean getBoolean(IScopeContext context, String key) {
		IEclipsePreferences prefs;
		// hasSetting looks only at the given context; if it lacks the key, the instance scope is
		// read instead. For example, a project scope without the key and an instance value of
		// false gives false.
		if (hasSetting(context, key))
			prefs = context.getNode("com.privavik.eclipse.typescript");
		else
			prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.typescript");

		IEclipsePreferences defaultPrefs = DefaultScope.INSTANCE.getNode("com.privavik.eclipse.typescript");
		// With no value in the chosen scope and none in the default scope, the result is true.
		return prefs.getBoolean(key, defaultPrefs.getBoolean(key, true));
	}

	public boolean hasSetting(IScopeContext context, String key) {
		String val = context.getNode("com.privavik.eclipse.typescript").get(key, null);
		return val != null;
	}

	protected String getPreferenceKey() {
		// For example, the id "format_all" gives the key "editor_save_participant_format_all".
		return EDITOR_SAVE_PARTICIPANT_PREFIX + getPostSaveListenerId();
	}
}
