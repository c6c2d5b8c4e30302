package com.privavik.eclipse.typescript.saveparticipant;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The TypeScript save participant preference configuration interface allows to configure the
 * display in the save preference page of the IDE.
 * 
 * @see ISaveParticipantDescriptor
 */
public interface ISaveParticipantPreferenceConfiguration {

	/**
	 * Creates the configuration control.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param container
	 *            the preference page container
	 * @return the control
	 */
	public Control createControl(Composite parent, IPreferencePageContainer container);

	/**
	 * Sets the enable state of this control.
	 * 
	 * @param isSaveActionEnabled <code>true</code> to enable this control,
	 *            <code>false</code> to disable it
	 */
	public void setControlEnabled(boolean isSaveActionEnabled);

	/**
	 * Initializes the specific preferences in the given scope.
	 * 
	 * @param context
	 *            the scope context
	 * @param data
	 *            data to pass to the page
	 */
	public void initialize(IScopeContext context, IAdaptable data);

	/**
	 * Performs a save of the changes that have been made in the specific UI.
	 */
	public void performOk();

	/**
	 * Performs changes to be made for restoring preference values to defaults.
	 */
	public void performDefaults();

	/**
	 * Called before this page is disposed.
	 */
	public void dispose();

	/**
	 * Enable this save participant.
	 */
	public void enable();

	/**
	 * Disable this save participant.
	 */
	public void disable();

	/**
	 * Returns whether this save participant is enabled.
	 * 
	 * @param context
	 *            the context to take the information from
	 * @return <code>true</code> if the description is set to be enabled, <code>false</code> otherwise
	 */
	public boolean isEnabled(IScopeContext context);

	/**
	 * Reads if the context has settings in this scope. Returns <code>true</code> if there are any changes in this context.
	 * 
	 * @param context
	 *            the scope context
	 * @return <code>true</code> if there are any stored values in this context,
	 *         <code>false</code> otherwise.
	 */
	public boolean hasSettingsInScope(IScopeContext context);

	/**
	 * Initializes the default values in the preference store.
	 * 
	 * @param store
	 *            the preference store to write the default values to.
	 */
	public void initializeDefaultPreferences(IPreferenceStore store);
}
