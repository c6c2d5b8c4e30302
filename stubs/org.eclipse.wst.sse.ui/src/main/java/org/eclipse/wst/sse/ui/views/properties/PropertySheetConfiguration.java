// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): what a structured editor's property sheet
// shows for a selection.
package org.eclipse.wst.sse.ui.views.properties;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

public class PropertySheetConfiguration {

	/** The selection whose properties the sheet shows for the part's selection: the selection itself. */
	public ISelection getInputSelection(IWorkbenchPart selectingPart, ISelection selection) {
		return selection;
	}

	/** Gives each selected object's properties: the object itself when it is a property source, else its adapter to one. */
	public IPropertySourceProvider getPropertySourceProvider(IPropertySheetPage page) {
		return new IPropertySourceProvider() {
			public IPropertySource getPropertySource(Object object) {
				return object instanceof IPropertySource ? (IPropertySource) object : Adapters.adapt(object, IPropertySource.class);
			}
		};
	}

	/** Lets go of what the configuration holds when the sheet is disposed. */
	public void unconfigure() {
	}
}
