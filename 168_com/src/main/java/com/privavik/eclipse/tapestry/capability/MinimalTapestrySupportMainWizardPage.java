/*
 * Shows one wizard page where the user picks how Tapestry libraries reach the project: copy jars,
 * use the framework library, or add none. Radio-button changes flow through the Adapter into
 * notifyDialogFieldChanged, which writes the matching policy number into the shared
 * TapestrySupportCreationData and then revalidates. validate builds a TapestryProjectInstaller on
 * each call to check whether the project already has the framework library. updateStatus turns the
 * result into the page-complete flag and the status-line message. The creation data belongs to the
 * wizard, which reads it again when it finishes.
 */
package com.privavik.eclipse.tapestry.capability;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.tapestry.TapestryMessages;
import com.iw.plugins.spindle.ui.wizards.project.TapestryProjectInstaller;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class MinimalTapestrySupportMainWizardPage extends WizardPage  {
    
	public MinimalTapestrySupportMainWizardPage(TapestrySupportCreationData creationData) {
		super(PAGE_NAME);
		
		fCreationData= creationData;
		
		// The application name is seeded from the web project's name, passed through
		// Util.trimString, as soon as the page is constructed.
		fCreationData.setApplicationName(Util.trimString(fCreationData.getWebProject().getName()));
		
		setTitle(TapestryMessages. getString("wizard.title."+PAGE_NAME));
		setDescription(TapestryMessages.getString("wizard.description."+PAGE_NAME));
					
		// Button indices 0, 1 and 2 are the same numbers used as library policy values, so the
		// selected radio's index is stored directly as the policy.
		fTapestryLibraryChooseDF= new SelectionButtonDialogFieldGroup(SWT.RADIO, 
				new String[] { 
				TapestryMessages.getString("support.add2webinfLib"), 
				TapestryMessages.getString("support.useTapestryFramework"), 
				TapestryMessages.getString("support.dontAddTapestry"), 
		}, 3);
		fTapestryLibraryChooseDF.setLabelText(TapestryMessages.getString("support.tapestrylibraries")); //$NON-NLS-1$
		// Policy 0 (copy jars) is forced as the default, replacing any value already held in the
		// shared data.
		fCreationData.setTapestryLibraryPolicy(0);
		fTapestryLibraryChooseDF.setSelection(fCreationData.getTapestryLibraryPolicy(), true);
		// fAdapter is already set here, because instance field initializers run before the
		// constructor body even though the field is declared further down. The listener is
		// attached only after the default selection has been made.
		fTapestryLibraryChooseDF.setDialogFieldListener(fAdapter);
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite= new Composite(parent, SWT.NONE);
		int nColumns= 4;
		
		GridLayout layout= new GridLayout(nColumns, false);
		composite.setLayout(layout);
		createBlankSeparator(composite, nColumns);
		createTapestryLibsControls(composite, nColumns);
		createBlankSeparator(composite, nColumns);

		setControl(composite);

		// Called directly so that the policy and status line match the initial radio selection
		// once the controls exist.
		notifyDialogFieldChanged(fTapestryLibraryChooseDF); // initialize all fields
		
		IStatus status = validate();
		// Only an ERROR status blocks completion; a warning still lets the wizard finish.
		setPageComplete(!status.matches(IStatus.ERROR));
	}

	protected void createTapestryLibsControls(Composite composite, int nColumns) {
		fTapestryLibraryChooseDF.doFillIntoGrid(composite, nColumns);
	}

	protected void createSeparator(Composite composite, int nColumns) {
		(new Separator(SWT.SEPARATOR | SWT.HORIZONTAL)).doFillIntoGrid(composite, nColumns, convertHeightInCharsToPixels(1));
	}

	protected void createBlankSeparator(Composite composite, int nColumns) {
		(new Separator(SWT.NONE)).doFillIntoGrid(composite, nColumns, convertHeightInCharsToPixels(1));
	}
	
	public void init(IStructuredSelection selection) {
	}
	
	// -------- UI Creation ---------
	
	protected SelectionButtonDialogFieldGroup fTapestryLibraryChooseDF;
	
	
	/*
	 * A inner class to faciliate event notification from the created dialog
	 * fields. See @IDialogFieldListener
	 */
	class Adapter implements IDialogFieldListener, ISelectionChangedListener {

		public void changeControlPressed(DialogField field) {
			MinimalTapestrySupportMainWizardPage.this.notifyChangeControlPressed(field);
		}
		
		public void dialogFieldChanged(DialogField field) {
			MinimalTapestrySupportMainWizardPage.this.notifyDialogFieldChanged(field);
		}
		
		public void selectionChanged(SelectionChangedEvent event) {
			// Viewer selection changes only revalidate and never touch the library policy.
			MinimalTapestrySupportMainWizardPage.this.updateStatus(validate());
		}
	};

	/**
	 * Example: selecting the third radio sets policy 2, and validate then returns the no-copy-jars
	 * warning. If no button reports itself selected, the stored policy is left unchanged.
	 */
	public void notifyDialogFieldChanged(DialogField field) {
		if (field == fTapestryLibraryChooseDF) {
			if (fTapestryLibraryChooseDF.isSelected(0)) {
				fCreationData.setTapestryLibraryPolicy(0);
			} else if (fTapestryLibraryChooseDF.isSelected(1)) {
				fCreationData.setTapestryLibraryPolicy(1);
			} else if (fTapestryLibraryChooseDF.isSelected(2)) {
				fCreationData.setTapestryLibraryPolicy(2);
			} 
		}
		updateStatus(validate());
	}
	
	public void notifyChangeControlPressed(DialogField field) {
		System.out.println("notifyChangeControlPressed");
	}
	
	protected IStatus validate() {
	    IStatus status = validateLibChoice();
	    
	    return status;
	}

	/**
	 * An existing framework library takes precedence: its warning is returned at once and the
	 * chosen policy is not examined. Otherwise policies 0 and 1 give OK and policy 2 gives a
	 * warning, so as written this check never produces ERROR.
	 */
	protected IStatus validateLibChoice() {
	    IStatus status = StatusInfo.OK_STATUS;
		
	    TapestryProjectInstaller installer = new TapestryProjectInstaller(fCreationData, getShell());
	
	    if (installer.projectHasTapestryFrameworkLibrary()) { 
			status = new StatusInfo(IStatus.WARNING, TapestryMessages.getString("support.warning.alreadyhastaplib"));//$NON-NLS-1$
		}
	    
	    if( ! status.isOK())
	        return status;
	    
	    int policy = fCreationData.getTapestryLibraryPolicy();
	    
	    switch(policy) {
	        case 0:
        	break;
	    
	    // no Tapestry libraries are added
	    case 2:
	        status = new StatusInfo(IStatus.WARNING, TapestryMessages.getString("support.warning.nocopyjars"));//$NON-NLS-1$
	        break;
	    }
	    
	    return status;
	}
	    
	// --------

	
	protected static String PAGE_NAME = "NEW_TAPESTRYSUPPORT";
	
	// hold on to everything we know about 
	private TapestrySupportCreationData fCreationData;
	
	private Adapter fAdapter= new Adapter();
	
	private boolean fIsStatusUpdateDisabled;

	private IStatus fCurrentStatus;
	
	protected void updateStatus(IStatus status) {
		// While updates are disabled, the call is dropped entirely, leaving the page-complete flag
		// and the status line untouched.
		if (fIsStatusUpdateDisabled) {
			return;
		}		
		fCurrentStatus= status;
		
		boolean pageComplete= !status.matches(IStatus.ERROR);
		setPageComplete(pageComplete);
		// Pushes the status message onto this page's message area according to its severity.
		StatusUtil.applyToStatusLine(this, status);
	}
}
