/*
 * Extends the inherited advanced section of the guard wizard page with a caption and one radio
 * button for each guard interface, each tied to a model property supplied alongside it by
 * NewGuardDataModelProvider.
 */
package com.privavik.eclipse.code.angular.ui.wizard;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class GuardWizardPage extends ElementWizardPage {

	public GuardWizardPage(IDataModel model, String pageName, ISelection selection) {
		super(model, pageName, selection);
	}

	@Override
	public Control createAdvancedSectionContent(Composite container) {
		
		// The casts to Composite below rely on the inherited section returning a Composite.
		Control group = super.createAdvancedSectionContent(container);
		
		// empty label fills the first grid cell
		new Label((Composite) group, SWT.NONE);
		Label styleLabel = new Label((Composite) group, SWT.NONE);
		styleLabel.setText("Interfaces to implement: ");
		GridDataFactory.fillDefaults().applyTo(styleLabel);
		
		String[] guardInterfaces = NewGuardDataModelProvider.getGuardInterfaces();
		String[] guardInterfaceProps = NewGuardDataModelProvider.getGuardInterfaceProps();
		// Interface names and property keys are paired by index, so the property array must be at
		// least as long as the interface array.
		for(int i=0; i<guardInterfaces.length; i++)
			createRadioButton((Composite) group, guardInterfaces[i], guardInterfaceProps[i]);
	
		return group;
	}
}
