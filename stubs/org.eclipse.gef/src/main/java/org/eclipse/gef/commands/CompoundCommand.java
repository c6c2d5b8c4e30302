// Stand-in for GEF's org.eclipse.gef (served by no registry): commands run in order and undone in reverse order.
package org.eclipse.gef.commands;

import java.util.ArrayList;
import java.util.List;

public class CompoundCommand extends Command {

	private final List commands = new ArrayList();

	public CompoundCommand() {
	}

	public CompoundCommand(String label) {
		super(label);
	}

	public void add(Command command) {
		if (command != null)
			commands.add(command);
	}

	public List getCommands() {
		return commands;
	}

	public boolean isEmpty() {
		return commands.isEmpty();
	}

	public int size() {
		return commands.size();
	}

	public boolean canExecute() {
		if (commands.isEmpty())
			return false;
		for (Object c : commands)
			if (!((Command) c).canExecute())
				return false;
		return true;
	}

	public boolean canUndo() {
		for (Object c : commands)
			if (!((Command) c).canUndo())
				return false;
		return true;
	}

	public void execute() {
		for (Object c : commands)
			((Command) c).execute();
	}

	public void undo() {
		for (int i = commands.size() - 1; i >= 0; i--)
			((Command) commands.get(i)).undo();
	}

	public void redo() {
		for (Object c : commands)
			((Command) c).redo();
	}

	/** The only command when there is one, else this. */
	public Command unwrap() {
		return commands.size() == 1 ? (Command) commands.get(0) : this;
	}

	public String getLabel() {
		String label = super.getLabel();
		if (label == null && !commands.isEmpty())
			return ((Command) commands.get(0)).getLabel();
		return label;
	}
}
