// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): an outline menu action on the nodes of an XML
// model; its undo description names the change it records.
package org.eclipse.wst.xml.ui.internal.actions;

import org.eclipse.jface.action.Action;

public abstract class NodeAction extends Action {

	public abstract String getUndoDescription();
}
