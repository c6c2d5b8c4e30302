// Stand-in for GEF's org.eclipse.gef (served by no registry): the state an editor's viewers share: its command stack.
package org.eclipse.gef;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.CommandStack;

public class EditDomain {

	private CommandStack commandStack = new CommandStack();
	private final List<EditPartViewer> viewers = new ArrayList<EditPartViewer>();

	public CommandStack getCommandStack() {
		return commandStack;
	}

	public void setCommandStack(CommandStack stack) {
		commandStack = stack;
	}

	public void addViewer(EditPartViewer viewer) {
		viewer.setEditDomain(this);
		if (!viewers.contains(viewer))
			viewers.add(viewer);
	}

	public void removeViewer(EditPartViewer viewer) {
		viewers.remove(viewer);
	}
}
