/*
 * Wizard for nested Spring properties that installs a NestedSpringPropertiesDialog as its single
 * page. Both constructors pass their arguments to SpringPropertiesWizard unchanged.
 */
package com.privavik.eclipse.springframework.wizards;

import org.eclipse.jdt.core.IJavaProject;
import org.springframework.ide.eclipse.beans.core.internal.model.AbstractBeansConfig;

public class NestedSpringPropertiesWizard extends SpringPropertiesWizard {

	public NestedSpringPropertiesWizard(AbstractBeansConfig theConfigNode, String theTitle, String theWindowTitle,
			String theMessage, Object theEditData, int theType) {
		super(theConfigNode, theTitle, theWindowTitle, theMessage, theEditData, theType);
	}

	public NestedSpringPropertiesWizard(IJavaProject theJavaProject, String theTitle, String theWindowTitle,
			String theMessage, Object theSelectedElement, int theNormalType) {
		super(theJavaProject, theTitle, theWindowTitle, theMessage, theSelectedElement, theNormalType);
	}

	@Override
	public void addPages() {
		// A standalone wizard edits nothing, so its edit data is null. Otherwise refElement is
		// preferred and editData is the fallback: for example, a non-standalone wizard with a null
		// refElement uses editData.
		Object tempEditData = standalone?null:refElement!=null?refElement:editData;
		
		wizardPage = new NestedSpringPropertiesDialog(getJavaProject(), title, message, tempEditData, type, false);
		
		addPage(wizardPage);
	}
}
