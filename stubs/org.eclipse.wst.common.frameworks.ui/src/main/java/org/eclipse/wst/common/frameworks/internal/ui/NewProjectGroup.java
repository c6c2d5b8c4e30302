// Stand-in for WTP's new project group (outside code that no registry serves): only the members the parts call.
// The project name field of a new project page, bound to the data model's project name.
package org.eclipse.wst.common.frameworks.internal.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelSynchHelper;
import org.eclipse.wst.common.frameworks.internal.operations.IProjectCreationPropertiesNew;

public class NewProjectGroup implements IProjectCreationPropertiesNew {
	public Text projectNameField;
	private final DataModelSynchHelper synchHelper;

	public NewProjectGroup(Composite parent, IDataModel model) {
		synchHelper = new DataModelSynchHelper(model);
		Composite group = new Composite(parent, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(group, SWT.NONE).setText("Project name:");
		projectNameField = new Text(group, SWT.BORDER);
		projectNameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		synchHelper.synchText(projectNameField, PROJECT_NAME, null);
	}

	public void dispose() {
		synchHelper.dispose();
	}
}
