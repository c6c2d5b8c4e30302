// Stand-in for WTP's org.eclipse.wst.common.ui (served by no registry): a drop command that keeps the drop's target,
// location, operations and dragged sources; canExecute tries the drop (executeHelper(true)), execute does it.
package org.eclipse.wst.common.ui.internal.dnd;

import java.util.Collection;

public abstract class DefaultDragAndDropCommand implements DragAndDropCommand {

	protected Object target;
	protected float location;
	protected int operations;
	protected int operation;
	protected Collection sources;

	public DefaultDragAndDropCommand(Object target, float location, int operations, int operation, Collection sources) {
		this.target = target;
		this.location = location;
		this.operations = operations;
		this.operation = operation;
		this.sources = sources;
	}

	public boolean canExecute() {
		return executeHelper(true);
	}

	public void execute() {
		executeHelper(false);
	}

	/** Does the drop, or only checks it when testOnly; whether it succeeds. */
	public abstract boolean executeHelper(boolean testOnly);
}
