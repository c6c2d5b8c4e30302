// Stand-in for Spring IDE's page that links a new beans config to the project's config sets: a
// checkbox list of the config sets.
package org.springframework.ide.eclipse.beans.ui.wizards;

import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.springframework.ide.eclipse.core.model.IModelElement;

public class LinkToBeansConfigSetWizardPage extends WizardPage {

	protected CheckboxTableViewer beansConfigSetViewer;

	public LinkToBeansConfigSetWizardPage(String pageName) {
		super(pageName);
		setTitle("Add the new config to config sets"); //$NON-NLS-1$
		setDescription("Select the config sets the new file joins."); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		beansConfigSetViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER);
		beansConfigSetViewer.getTable().setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.layout.GridData.FILL_BOTH));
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

	/** Gives the viewer the elements it lists, whatever its input. */
	protected static class BeansConfigContentProvider extends ArrayContentProvider {

		private final Set<IModelElement> elements;

		public BeansConfigContentProvider(Set<IModelElement> elements) {
			this.elements = elements;
		}

		public Object[] getElements(Object input) {
			return elements.toArray();
		}
	}
}
