// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): the property sheet page of the structured editors, here the workbench's own page.
package org.eclipse.wst.sse.ui.internal.properties;

import org.eclipse.ui.views.properties.PropertySheetPage;

public class ConfigurablePropertySheetPage extends PropertySheetPage {
}
