// Stand-in for GEF's org.eclipse.gef (served by no registry): runs commands and keeps them for undo and redo; dirty while the top is not the saved one.
package org.eclipse.gef.commands;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Stack;

public class CommandStack {

	private final Stack<Command> undoable = new Stack<Command>();
	private final Stack<Command> redoable = new Stack<Command>();
	private final List<CommandStackListener> listeners = new ArrayList<CommandStackListener>();
	private int saveLocation;
	private int undoLimit;

	public void execute(Command command) {
		if (command == null || !command.canExecute())
			return;
		for (Command c : redoable)
			c.dispose();
		redoable.clear();
		command.execute();
		if (undoLimit > 0 && undoable.size() >= undoLimit) {
			undoable.remove(0).dispose();
			saveLocation--;
		}
		undoable.push(command);
		notifyListeners();
	}

	public boolean canUndo() {
		return !undoable.isEmpty() && undoable.peek().canUndo();
	}

	public boolean canRedo() {
		return !redoable.isEmpty();
	}

	public void undo() {
		if (!canUndo())
			return;
		Command c = undoable.pop();
		c.undo();
		redoable.push(c);
		notifyListeners();
	}

	public void redo() {
		if (!canRedo())
			return;
		Command c = redoable.pop();
		c.redo();
		undoable.push(c);
		notifyListeners();
	}

	public Command getUndoCommand() {
		return undoable.isEmpty() ? null : undoable.peek();
	}

	public Command getRedoCommand() {
		return redoable.isEmpty() ? null : redoable.peek();
	}

	public boolean isDirty() {
		return undoable.size() != saveLocation;
	}

	public void markSaveLocation() {
		saveLocation = undoable.size();
		notifyListeners();
	}

	/** Forgets all commands. */
	public void flush() {
		for (Command c : undoable)
			c.dispose();
		for (Command c : redoable)
			c.dispose();
		undoable.clear();
		redoable.clear();
		saveLocation = 0;
		notifyListeners();
	}

	public void setUndoLimit(int limit) {
		undoLimit = limit;
	}

	public void dispose() {
		flush();
	}

	public void addCommandStackListener(CommandStackListener listener) {
		listeners.add(listener);
	}

	public void removeCommandStackListener(CommandStackListener listener) {
		listeners.remove(listener);
	}

	protected void notifyListeners() {
		EventObject event = new EventObject(this);
		for (CommandStackListener l : new ArrayList<CommandStackListener>(listeners))
			l.commandStackChanged(event);
	}
}
