// Stand-in for Spring IDE's namespace selection page of the new beans config wizard: a plain page
// (no namespace choice; the new config declares the beans namespace).
package org.springframework.ide.eclipse.beans.ui.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NamespaceSelectionWizardPage extends WizardPage {

	public NamespaceSelectionWizardPage(String pageName) {
		super(pageName);
		setTitle("XSD namespaces"); //$NON-NLS-1$
		setDescription("The new configuration declares the beans namespace."); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText("http://www.springframework.org/schema/beans"); //$NON-NLS-1$
		setControl(label);
	}
}
