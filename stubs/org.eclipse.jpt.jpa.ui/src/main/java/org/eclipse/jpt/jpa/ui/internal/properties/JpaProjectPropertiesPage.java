// Stand-in for the JPA tools UI: the JPA project properties page; a page for a project whose content is the groups that
// subclasses build (the code generation group).
package org.eclipse.jpt.jpa.ui.internal.properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

public class JpaProjectPropertiesPage extends PropertyPage {

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		buildCodeGenGroup(composite);
		return composite;
	}

	/** Adds the code generation group; none here. */
	protected void buildCodeGenGroup(Composite parent) {
	}

	/** The project the page is opened on. */
	protected IProject getProject() {
		return getElement() == null ? null : getElement().getAdapter(IProject.class);
	}
}
