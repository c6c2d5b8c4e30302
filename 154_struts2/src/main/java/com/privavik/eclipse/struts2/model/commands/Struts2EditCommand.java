package com.privavik.eclipse.struts2.model.commands;


import org.eclipse.gef.commands.Command;

/**
 * Base of the commands that carry the changes of an edited element (package, action, result,
 * include) over to the element the diagram shows.
 */
public abstract class Struts2EditCommand extends Command {

	public Struts2EditCommand() {
		super();
	}

	protected void setModelChanged(boolean changed) {
		Struts2CommandHelper.setModelChanged(changed);
	}
}
