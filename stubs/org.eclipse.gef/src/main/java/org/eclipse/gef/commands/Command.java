// Stand-in for GEF's org.eclipse.gef (served by no registry): an undoable change of the model.
package org.eclipse.gef.commands;

public abstract class Command {

	private String label;

	public Command() {
	}

	public Command(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean canExecute() {
		return true;
	}

	public boolean canUndo() {
		return true;
	}

	public void execute() {
	}

	public void undo() {
	}

	public void redo() {
		execute();
	}

	public void dispose() {
	}

	/** A command that runs this one, then the next. */
	public Command chain(Command next) {
		if (next == null)
			return this;
		CompoundCommand c = new CompoundCommand();
		c.add(this);
		c.add(next);
		return c;
	}
}
