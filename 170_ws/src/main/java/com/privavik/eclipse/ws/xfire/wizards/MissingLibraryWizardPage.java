/*
 * Wizard page that shows the required libraries as a checked list, all checked at first, and warns
 * when the user unchecks any of them. setMissingModules supplies the list and must be called
 * before the list has any content. createControl builds the list and throws away the field's own
 * label and button box. dialogFieldChanged revalidates and updates the page status, and callers
 * read back the checked and required lists afterwards.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import com.privavik.eclipse.core.ui.util.ModuleUserLibListLabelProvider;
import com.privavik.eclipse.core.ui.wizard.dialogfield.SingleSelectCheckedListDialogField;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.ws.xfire.Messages;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class MissingLibraryWizardPage extends XFireWizardPage {

	private static final String PAGE_NAME = "MissingLibraryWizardPage"; //$NON-NLS-1$
	private static final String PAGE_TITLE = Messages.NewXFireWebProjectLibraryWizardPage_title_library_configuration;
	private static final String PAGE_DESC = Messages.MissingLibraryWizardPage_description_add_xfire_libraries;

	/**
	 * Created empty; its elements come only from setMissingModules.
	 */
	private SingleSelectCheckedListDialogField librariesDF = new SingleSelectCheckedListDialogField(
			getAdapter(), new String[] {},
			new ModuleUserLibListLabelProvider());
	private List requiredModules;

	protected MissingLibraryWizardPage() {
		super(PAGE_NAME, PAGE_TITLE, PAGE_DESC);
	}

	public void createControl(Composite theParent) {
		initializeDialogUnits(theParent);
		Composite composite = new Composite(theParent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label = new Label(composite, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalSpan = 3;
		label.setLayoutData(gd);
		label
				.setText(Messages.MissingLibraryWizardPage_label_following_libraries_required);

		Composite libHolder = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		libHolder.setLayout(layout);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		libHolder.setLayoutData(gd);

		// The field fills three grid columns; its label and button box are then disposed so only
		// the list remains, stretched horizontally.
		librariesDF.doFillIntoGrid(libHolder, 3);
		Control ctrl = librariesDF.getLabelControl(libHolder);
		ctrl.dispose();
		ctrl = librariesDF.getButtonBox(libHolder);
		ctrl.dispose();
		ctrl = librariesDF.getListControl(libHolder);
		((GridData) (ctrl.getLayoutData())).grabExcessHorizontalSpace = true;
		librariesDF.setDialogFieldListener(getAdapter());
		completeControl(composite);
	}

	public void setMissingModules(List requiredModules) {
		this.requiredModules = requiredModules;
		librariesDF.setElements(requiredModules);
		// Every module starts checked, so validate reports OK until one is unchecked.
		librariesDF.setCheckedElements(requiredModules);
	}

	protected IStatus validate() {
		if (requiredModules != null
				&& librariesDF.getCheckedSize() != requiredModules.size()) {
			return new StatusInfo(
					IStatus.WARNING,
					Messages.MissingLibraryWizardPage_warning_code_wont_compile);
		}
				
		return Util.getOKStatus();
	}

	public void dialogFieldChanged(DialogField field) {
		updateStatus(validate());
	}
	
	public List getCheckedLibraries() {
		return librariesDF.getCheckedElements();
	}
	
	public List getRequiredModules() {
		return requiredModules;
	}	
}
