// Stand-in for GEF's org.eclipse.gef (served by no registry): the command that can be neither run nor undone (a refused request).
package org.eclipse.gef.commands;

public final class UnexecutableCommand extends Command {

	public static final UnexecutableCommand INSTANCE = new UnexecutableCommand();

	private UnexecutableCommand() {
	}

	public boolean canExecute() {
		return false;
	}

	public boolean canUndo() {
		return false;
	}
}
