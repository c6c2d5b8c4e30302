// Stand-in for WTP's org.eclipse.wst.common.ui (served by no registry): a drop of dragged objects on a target of a tree
// (location: where on the target's row, 0 top to 1 bottom; operation: the DND operation).
package org.eclipse.wst.common.ui.internal.dnd;

public interface DragAndDropCommand {

	/** Whether the drop would succeed, without changing anything. */
	boolean canExecute();

	void execute();
}
