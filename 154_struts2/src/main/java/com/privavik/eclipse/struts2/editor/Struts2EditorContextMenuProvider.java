/*
 * Builds the flow editor's context menu from actions in the given registry. It adds the standard
 * groups first, then undo, redo and delete, then two layout actions only when they are enabled,
 * and finally an export-image action.
 */
package com.privavik.eclipse.struts2.editor;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.actions.ActionFactory;

public class Struts2EditorContextMenuProvider extends ContextMenuProvider 
{
	private ActionRegistry actionRegistry;

	public Struts2EditorContextMenuProvider(EditPartViewer viewer,ActionRegistry actionRegistry) 
	{
		super(viewer);
		this.actionRegistry = actionRegistry;
	}

	public void buildContextMenu(IMenuManager menu) 
	{
		GEFActionConstants.addStandardActionGroups(menu);
		
		// Undo, redo and delete are appended whether or not they are enabled.
		menu.appendToGroup(GEFActionConstants.GROUP_UNDO,getAction(ActionFactory.UNDO.getId()));
		menu.appendToGroup(GEFActionConstants.GROUP_UNDO,getAction(ActionFactory.REDO.getId()));
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT,getAction(ActionFactory.DELETE.getId()));
		
		if (isAppendTogroup("Auto Layout"))
		{
			menu.appendToGroup(GEFActionConstants.GROUP_REST,getAction("Auto Layout"));
		}
		
		if (isAppendTogroup("ResetConnectionRouting"))
		{
			menu.appendToGroup(GEFActionConstants.GROUP_REST,getAction("ResetConnectionRouting"));
		}

		String ID="com.privavik.eclipse.modeling.action.exportimage";
		// The export-image action is appended without an enabled check.
		menu.appendToGroup(GEFActionConstants.GROUP_REST,getAction(ID));

	}

	private boolean isAppendTogroup(String actionId) {
		IAction action = getAction(actionId);
		// Every id looked up must be registered, since the returned action is used without a null
		// check.
		return action.isEnabled();
	}

	private IAction getAction(String actionId)
	{
	    return actionRegistry.getAction(actionId);
	}
}
