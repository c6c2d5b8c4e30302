/*
 * Provides a selection-driven GEF action that switches the selected Struts 2 connections back to
 * automatic routing. It is enabled once the selection holds at least one connection edit part.
 * Running it builds one reset command for each selected connection, collects them in a single
 * compound command and hands that to Struts2CommandHelper for execution. Other selected objects,
 * such as nodes, are ignored.
 */
package com.privavik.eclipse.struts2.editor.layout;

import com.privavik.eclipse.struts2.core.Messages;
import com.privavik.eclipse.struts2.model.commands.Struts2CommandHelper;
import com.privavik.eclipse.struts2.model.parts.Struts2ConnectionEditPart;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public class Struts2ConnectionResetRoutingAction extends SelectionAction {
	/**
	 * Set as the action's id in init.
	 */
	public final static String ID= "ResetConnectionRouting";//$NON-NLS-1$

	public Struts2ConnectionResetRoutingAction(IWorkbenchPart part) {
		super(part);
	}
	
	@Override
	protected void init() {
		super.init();
		setId(ID);
		setText(Messages.Struts2ConnectionResetRoutingAction_label_txt);
	}

	@Override
	protected boolean calculateEnabled() {
		@SuppressWarnings("rawtypes")
		List selectedParts= getSelectedObjects();
		for (Object selectedObject : selectedParts) {
			if (selectedObject instanceof Struts2ConnectionEditPart) {
				return true;
			}
		}
		
		return false;
	}
	
	public void run() {
		performConnectionRouting(getSelectedObjects());
	}
	
	@SuppressWarnings("rawtypes")
	private void performConnectionRouting(List selectedObjects) {
		CompoundCommand resetRoutingCommands= new CompoundCommand();
	
		for (@SuppressWarnings("rawtypes") Iterator iter = getSelectedObjects().iterator(); iter.hasNext();) {
			Object part=  iter.next();
			// Non-connection parts are skipped, so a selection of two nodes and one connection
			// yields a compound command with one entry.
			if (part instanceof Struts2ConnectionEditPart) {
				Struts2ConnectionEditPart connectionEditPart= (Struts2ConnectionEditPart) part;
				ConnectionResetRoutingCommand routingCommand= new ConnectionResetRoutingCommand(connectionEditPart);
				resetRoutingCommands.add(routingCommand);
			}
		}

		Struts2CommandHelper.executeCommand(resetRoutingCommands);
	}
	
	/**
	 * Command which resets the routing of the given EditPart (Struts2ConnectionEditPart)
	 * to automatic routing. The command cannot be undone.
	 */
	private class ConnectionResetRoutingCommand extends Command {
		
		/**
		 * The connection whose routing execute switches to automatic; set once in the constructor.
		 */
		private Struts2ConnectionEditPart connectionEditPart;
	
		public ConnectionResetRoutingCommand(Struts2ConnectionEditPart connectionEditPart) {
			super();
			this.connectionEditPart= connectionEditPart;
		}
		
		public void execute() {
			this.connectionEditPart.setConnectionRoutingToAuto();
		}
		
		public boolean canUndo() {
			return false;
		}
	}
}
