// Stand-in for the JPA tools' facet action wizard page (org.eclipse.jpt.jpa.ui, not on Maven Central): only the members
// the parts call. A page of the JPA facet's install wizard over the facet's data model; subclasses add its controls.
package org.eclipse.jpt.jpa.ui.internal.wizards;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.web.ui.internal.wizards.DataModelFacetInstallPage;

public abstract class JpaFacetActionPage extends DataModelFacetInstallPage {

	public JpaFacetActionPage(String pageName) {
		super(pageName);
	}

	/** Adds the page's controls. */
	protected abstract void addSubComposites(Composite composite);

	protected Composite createTopLevelComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		addSubComposites(composite);
		return composite;
	}

	protected String[] getValidationPropertyNames() {
		return new String[0];
	}
}
