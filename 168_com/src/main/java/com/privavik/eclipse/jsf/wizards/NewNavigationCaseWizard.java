/*
 * Wizard for creating or editing a navigation case. Without a case to edit it works on a fresh
 * NavigationCase; with one it switches to editor mode and stores that case as edit data. The main
 * page is built to match the mode, and the wizard reports that it does not generate XML, returning
 * null from element2XML.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase;
import com.privavik.eclipse.jsf.facesmodel.NavigationCase;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import org.eclipse.jdt.core.IJavaProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class NewNavigationCaseWizard extends JSFXMLElementCodegenWizard {
	public NewNavigationCaseWizard(IJavaProject theProject, JSFConfig theConfig) {
		this(null, theProject, theConfig);
	}

	public NewNavigationCaseWizard(IEditableNavigationCase toEdit,
			IJavaProject theProject, JSFConfig theConfig) {
		super(theProject, theConfig);

		setWindowTitle(IWizardStrings.WIZARD_NAVIGATION_CASE);
		setDefaultPageImageDescriptor(JSFImages
				.getImageDescriptor(JSFImages.NAVCASE_WIZ_ICON));

		if (toEdit != null) {
			setIsEditor(true);
			setEditData(toEdit);
		} else {
			setEditData(new NavigationCase());
		}
	}

	protected WizardPageWithCodegenSupport createMainPage() {
		if (isEditor()) {
			// In editor mode the page is given the edited case obtained through getConfig with the
			// IEditableNavigationCase type.
			return new NewNavigationCaseWizardPage(
					(IEditableNavigationCase) getConfig(IEditableNavigationCase.class));
		} else {
			return new NewNavigationCaseWizardPage();
		}
	}

	protected Element element2XML(Document theDocument) {
		return null;
	}

	protected boolean shouldGenerateXML() {
		return false;
	}
}
