// Stand-in for Spring IDE Web Flow's page that links a new flow to beans configs: a checkbox list of
// the project's beans configs and config sets.
package org.springframework.ide.eclipse.webflow.ui.wizards;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.springframework.ide.eclipse.core.model.IModelElement;

public class LinkToBeansConfigWizardPage extends WizardPage {

	protected CheckboxTableViewer beansConfigSetViewer;

	public LinkToBeansConfigWizardPage(String pageName) {
		super(pageName);
		setTitle("Link to beans configs"); //$NON-NLS-1$
		setDescription("Select the beans configs and config sets the flow uses."); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		beansConfigSetViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER);
		beansConfigSetViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		beansConfigSetViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((IModelElement) element).getElementName();
			}
		});
		// nothing listed until the wizard sets the project's content provider
		beansConfigSetViewer.setContentProvider(ArrayContentProvider.getInstance());
		beansConfigSetViewer.setInput(new Object[0]);
		setControl(composite);
	}
}
