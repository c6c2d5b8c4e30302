// Stand-in for the faceted project framework UI's facets property page: a plain list of the facets
// (and their versions) that the selected project holds; facets are not changed here.
package org.eclipse.wst.common.project.facet.ui.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class FacetsPropertyPage extends PropertyPage {

	protected Control createContents(Composite parent) {
		noDefaultAndApplyButton();
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		IProject project = getElement().getAdapter(IProject.class);
		Table table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		new TableColumn(table, SWT.LEFT).setText("Project Facet");
		new TableColumn(table, SWT.LEFT).setText("Version");
		try {
			IFacetedProject faceted = ProjectFacetsManager.create(project);
			if (faceted == null) {
				new Label(composite, SWT.WRAP).setText("The project holds no facets.");
			}
			for (IProjectFacetVersion fv : faceted == null ? java.util.Collections.<IProjectFacetVersion>emptySet() : faceted.getProjectFacets()) {
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(new String[] { fv.getProjectFacet().getLabel(), fv.getVersionString() });
			}
		} catch (CoreException e) {
			new Label(composite, SWT.WRAP).setText(e.getStatus().getMessage());
		}
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
		return composite;
	}
}
