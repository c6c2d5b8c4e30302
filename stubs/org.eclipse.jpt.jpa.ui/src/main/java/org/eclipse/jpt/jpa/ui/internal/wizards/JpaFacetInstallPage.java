// Stand-in for the JPA tools' facet install wizard page (org.eclipse.jpt.jpa.ui, not on Maven Central): only the
// members the parts call. The first page of the JPA facet's install wizard; this plain stand-in offers none of the JPA
// tools' platform, connection or library controls.
package org.eclipse.jpt.jpa.ui.internal.wizards;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;

public class JpaFacetInstallPage extends JpaFacetActionPage {

	public JpaFacetInstallPage() {
		super("jpt.jpa.facet.install.page");
	}

	protected void addSubComposites(Composite composite) {
	}

	/** The faceted project being changed, as the facet wizard sets it in the page's data model. */
	protected IFacetedProjectWorkingCopy getFacetedProjectWorkingCopy() {
		return (IFacetedProjectWorkingCopy) model.getProperty("IFacetDataModelProperties.FACETED_PROJECT_WORKING_COPY");
	}
}
