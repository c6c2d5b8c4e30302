// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): the property sheet page of the structured editors, here the workbench's own page
// with a configuration that gives the property sources and the selection the page shows.
package org.eclipse.wst.sse.ui.internal.properties;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.eclipse.wst.sse.ui.views.properties.PropertySheetConfiguration;

public class ConfigurablePropertySheetPage extends PropertySheetPage {
	private PropertySheetConfiguration configuration;

	/** Sets the configuration; its property source provider (when it gives one) makes the page's entries. */
	public void setConfiguration(PropertySheetConfiguration configuration) {
		if (this.configuration != null)
			this.configuration.unconfigure();
		this.configuration = configuration;
		IPropertySourceProvider provider = configuration == null ? null : configuration.getPropertySourceProvider(this);
		if (provider != null)
			setPropertySourceProvider(provider);
	}

	public PropertySheetConfiguration getConfiguration() {
		return configuration;
	}

	/** Shows the properties of the selection the configuration makes of the part's selection. */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		super.selectionChanged(part, configuration == null ? selection : configuration.getInputSelection(part, selection));
	}

	public void dispose() {
		if (configuration != null)
			configuration.unconfigure();
		super.dispose();
	}
}
