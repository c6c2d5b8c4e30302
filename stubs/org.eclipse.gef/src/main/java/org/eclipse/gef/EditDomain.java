// Stand-in for GEF's org.eclipse.gef (served by no registry): the state an editor's viewers share: its command stack and the tool that takes their mouse input.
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

	private Tool activeTool;
	private org.eclipse.gef.ui.palette.PaletteViewer paletteViewer;

	/** The tool that takes the viewers' mouse input; null for the default one (select, move, delete). */
	public Tool getActiveTool() {
		return activeTool;
	}

	public void setActiveTool(Tool tool) {
		activeTool = tool;
		if (tool != null)
			tool.activate();
	}

	public void loadDefaultTool() {
		setActiveTool(null);
	}

	/** The palette whose picked entry gives the active tool. */
	public void setPaletteViewer(org.eclipse.gef.ui.palette.PaletteViewer palette) {
		paletteViewer = palette;
		palette.addPaletteListener((viewer, entry) -> setActiveTool(entry == null ? null : entry.createTool()));
	}

	public org.eclipse.gef.ui.palette.PaletteViewer getPaletteViewer() {
		return paletteViewer;
	}
}
