package com.privavik.eclipse.ws.xfire.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import com.privavik.eclipse.core.util.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Composite;

/**
 * This is a base class for Xfire wizard pages.
 */
public class XFireWizardPage extends NewCoreWizardPage implements
		IDialogFieldListener {

	/**
	 * Shared instance returned by the default validate(); it is not copied per page.
	 */
	public static final StatusInfo OK_STATUS = new StatusInfo();

	protected XFireWizardPage(String pageName, String pageTitle,
			String pageDescription) {
		super(pageName);
		setTitle(pageTitle);
		setDescription(pageDescription);
		// Keeps updateStatus from writing to the status line until setVisible(true) is called.
		isPageVisible = false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void createControl(Composite theParent) {
		// Dialog units must be set up here before getMaxFieldWidth can convert characters to
		// pixels.
		initializeDialogUnits(theParent);
	}

	/**
	 * Complete the creation of the control by performing initial validation and
	 * invoking <code>setControl</code>
	 * 
	 * @param parent
	 *            The composite which is the top level parent of the page
	 *            control.
	 */
	protected void completeControl(Composite parent) {
		// The control is set before validating so that validate() sees a fully created page.
		setControl(parent);
		IStatus status = validate();
		// The page is not yet visible here, so updateStatus only sets the complete flag and the
		// status line is written explicitly. Without initial validation no message is shown until
		// a field changes.
		if (doInitialValidate()) {
			updateStatus(status);
			StatusUtil.applyToStatusLine(this, status);
		} else {
			setPageComplete(status.isOK());
		}
	}

	/**
	 * Called to change the result of the status if newStatus is not OK.
	 * Otherwise the original status is returned.
	 * 
	 * @param originalStatus
	 *            This is the original status.
	 * @param newStatus
	 *            This is the new status that must be OK for the original status
	 *            to be returned.
	 * @return <code>originalStatus</code> or <code>newStatus</code>
	 */
	protected IStatus changeResult(IStatus originalStatus, IStatus newStatus) {
		// A null new status counts as OK and keeps the original.
		if (newStatus == null || newStatus.isOK()) {
			return originalStatus;
		} else {
			return newStatus;
		}
	}

	/**
	 * Determine if the page should do an initial validation of it's fields.
	 * This is done in <code>completeControl</code>. By default the page does
	 * not do an initial validation.
	 * <p>
	 * This method may be overridden as required.
	 * </p>
	 * 
	 * @return boolean <code>true</code> if validation will be done,
	 *         <code>false</code> otherwise.
	 */
	protected boolean doInitialValidate() {
		return false;
	}

	/**
	 * This is a convenience method that will, by default, be called at various
	 * times by the page. This method should be overridden in a subclass as it
	 * will take into account all of validation and return a suitable result.
	 * This method should be silent and do no UI updating although a derived
	 * implementation may wish to change UI state.
	 * 
	 * @return IStatus This result of validation.
	 */
	protected IStatus validate() {
		return OK_STATUS;
	}

	/**
	 * Get the containing wizard.
	 * 
	 * @return XFireWizard This is my containing wizard.
	 */
	protected XFireWizard getXFireWizard() {
		return (XFireWizard) getWizard();
	}

	/**
	 * This is a convenience method for getting the most severe status of an
	 * array and updating the page state. It will update the text message to be
	 * that of the most severe error and will update the page complete state.
	 * 
	 * @param fieldStatus
	 *            This is the array of status.
	 * @see #updateStatus(IStatus)
	 */
	protected void updateStatus(IStatus[] fieldStatus) {
		updateStatus(StatusUtil.getMostSevere(fieldStatus));
	}

	/**
	 * This is a convenience method for use with {@link #validate()}. It is
	 * expected that a subclass (or it's delegate) will implement a silent
	 * <code>validate()</code> method and the <code>updateStatus</code> method
	 * will be responsible for updating the Page UI based on the status.
	 * 
	 * @param status
	 *            The current status of the page.
	 * @see #validate()
	 */
	protected void updateStatus(IStatus status) {
		// Only an error blocks completion; warnings and infos still let the page finish.
		boolean pageComplete = !status.matches(IStatus.ERROR);
		setPageComplete(pageComplete);
		// Hidden pages update their complete state but leave the status line of the visible page
		// alone.
		if (isPageVisible) {
			StatusUtil.applyToStatusLine(this, status);
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Status line
	// /////////////////////////////////////////////////////////////////////////

	private boolean isPageVisible;

	// /////////////////////////////////////////////////////////////////////////
	// IWizardPage interface methods
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Records whether this page is visible, so that the status line is only
	 * updated while the page is shown.
	 * 
	 * @param visible
	 *            <code>true</code> if the page is visible, and
	 *            <code>false</code> otherwise.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Recorded after the superclass call, so updateStatus writes to the status line only while
		// this page is shown.
		isPageVisible = visible;
	}

	/**
	 * Close the current wizard by closing its shell and disposing it.
	 * 
	 * @see XFireWizard#finishPage
	 */
	protected void closeWizard() {
		// The shell is closed before the wizard is disposed; both go through getWizard(), so the
		// page must belong to a wizard with a container.
		getWizard().getContainer().getShell().close();
		getWizard().dispose();
	}

	// /////////////////////////////////////////////////////////////////////////
	// IDialogFieldListener interface methods
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Hook for subclasses, called when a field's control was pressed. Does
	 * nothing by default.
	 * 
	 * @param theField
	 *            The field that had the control pressed.
	 */
	protected void dialogFieldControlPressed(DialogField theField) {
	}

	/**
	 * Hook for subclasses, called when a custom button of a field was pressed.
	 * Does nothing by default.
	 * 
	 * @param theField
	 *            The field that had the custom button pressed.
	 * @param theIndex
	 *            The index of the custom button pressed.
	 */
	protected void dialogFieldCustomButtonPressed(DialogField theField,
			int theIndex) {
	}

	/**
	 * Implements {@link IDialogFieldListener#dialogFieldChanged(DialogField)}.
	 * Does nothing by default; subclasses can override this method.
	 * 
	 * @param theField
	 *            The field that was changed.
	 * @see IDialogFieldListener#dialogFieldChanged(DialogField)
	 */
	public void dialogFieldChanged(DialogField theField) {
	}

	/**
	 * Hook for subclasses, called when the selection of a list field has
	 * changed. Does nothing by default.
	 * 
	 * @param theField
	 *            The field for which the selection has changed.
	 */
	protected void dialogFieldListSelectionChanged(DialogField theField) {
	}

	/**
	 * Hook for subclasses, called when a field was double-clicked. Does
	 * nothing by default.
	 * 
	 * @param theField
	 *            The field that was double-clicked.
	 */
	protected void dialogFieldDoubleClicked(DialogField theField) {
	}

	// /////////////////////////////////////////////////////////////////////////
	// Misc. utility routines
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the maximum width field we will use for wizard pages.
	 */
	protected int getMaxFieldWidth() {
		// Sixty average characters in the dialog font, so the pixel width depends on the font.
		return convertWidthInCharsToPixels(60);
	}

	/**
	 * Gets the maximum width field of some number of characters.
	 */
	protected int getMaxFieldWidth(int chars) {
		return convertWidthInCharsToPixels(chars);
	}

	/**
	 * Gets the dialog settings for a particular section. The section is a child
	 * of the containing wizard's section.
	 * 
	 * @param sectionName
	 *            The name of the section of interest.
	 * @return IDialogSettings My section settings.
	 */
	protected IDialogSettings getDialogSettings(String sectionName) {
		// Get my containing wizard's dialog settings.
		IDialogSettings settings = super.getDialogSettings();

		// Get my section of interest.
		IDialogSettings wizardSection = settings.getSection(sectionName);
		// A missing section is created and stored in the wizard's settings, so later calls with
		// the same name get the same section.
		if (wizardSection == null) {
			wizardSection = settings.addNewSection(sectionName);
		}
		return wizardSection;
	}
}
