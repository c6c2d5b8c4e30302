// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): the node action manager of the XML outline,
// the generic menu of AbstractNodeActionManager (edit actions of a node, Delete); the content-model driven Add
// Child/Attribute entries are not rebuilt.
package org.eclipse.wst.xml.ui.internal.contentoutline;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.ui.internal.actions.AbstractNodeActionManager;

public class XMLNodeActionManager extends AbstractNodeActionManager {

	public XMLNodeActionManager(IStructuredModel model, Viewer viewer) {
		super(model, viewer);
	}
}
