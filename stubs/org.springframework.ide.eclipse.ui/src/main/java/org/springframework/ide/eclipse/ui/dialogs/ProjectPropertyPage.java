// Stand-in for Spring IDE's Spring project property page: it shows the page's description label
// and the selected project's name; the config file and config set editors are not rebuilt.
package org.springframework.ide.eclipse.ui.dialogs;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PropertyPage;

public class ProjectPropertyPage extends PropertyPage {

	public ProjectPropertyPage() {
		noDefaultAndApplyButton();
	}

	/** The project the page was opened on. */
	protected IProject getProject() {
		return getElement().getAdapter(IProject.class);
	}

	@Override
	protected Control createContents(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		IProject project = getProject();
		label.setText(project != null ? project.getName() : "");
		return label;
	}
}
