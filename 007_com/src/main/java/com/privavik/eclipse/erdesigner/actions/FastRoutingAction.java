/*
 * Check-box action that turns fast connection routing on or off for the editor's diagram, keeping
 * no checked state of its own.
 */
package com.privavik.eclipse.erdesigner.actions;

import com.privavik.eclipse.erdesigner.ERDesignerEditor;
import com.privavik.eclipse.sqlexplorer.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPart;

public class FastRoutingAction extends Action
{
	public static final String FAST_ROUTING = Messages.FastRoutingAction_text;

	private ERDesignerEditor editor;
	/**
	 * @param part
	 */
	public FastRoutingAction(IWorkbenchPart part)
	{
		super(FAST_ROUTING, Action.AS_CHECK_BOX);
		this.editor = (ERDesignerEditor) part;
		setId(FAST_ROUTING);
	}
	
	protected boolean calculateEnabled()
	{
		return true;
	}
	
	/**
	 * Reads the flag from the diagram on every call, so the check mark follows the model; run
	 * flips it by negating this value.
	 */
	public boolean isChecked()
	{
		return editor.getDiagram().getFastRouting();
	}

	/**
	 * Toggles fast routing on the diagram.
	 */
	@Override
	public void run()
	{
		editor.getDiagram().setFastRouting(!isChecked());
	}
}
