/*
 * Selection action that toggles the detail display of each selected table edit part. When exactly
 * one table is selected, its label names the effect.
 */
package com.privavik.eclipse.erdesigner.actions;

import com.privavik.eclipse.erdesigner.part.ERTableNodeEditPart;
import com.privavik.eclipse.sqlexplorer.Messages;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public class ToggleTableDetailAction extends SelectionAction {

	public static final String TOGGLE_TABLE_DETAIL = Messages.ToggleTableDetailAction_text; 

	public ToggleTableDetailAction(IWorkbenchPart part) {
		super(part);
		setId(TOGGLE_TABLE_DETAIL);
		setText(TOGGLE_TABLE_DETAIL);
	}

	/**
	 * Enabled if any selected part is a table edit part. With a single table, the label reads hide
	 * or show detail depending on whether it is expanded. With several parts selected, the generic
	 * toggle text is restored so an earlier hide or show label does not linger.
	 */
	protected boolean calculateEnabled() {
		List parts = getSelectedObjects();
		if (parts.size() == 0)
			return false;
		for (int i = 0; i < parts.size(); i++)
			if (parts.get(i) instanceof ERTableNodeEditPart) {
				if (parts.size() == 1)
				{
					boolean expanded = ((ERTableNodeEditPart) parts.get(i)).isExpanded();
					if ( expanded )
					{
						setText(Messages.ToggleTableDetailAction_hide_detail); 
					}
					else
					{
						setText(Messages.ToggleTableDetailAction_show_detail); 
					}
				}
				else
					setText(TOGGLE_TABLE_DETAIL);
				return true;
			}
		return false;
	}

	public void run() {
		Iterator iter = getSelectedObjects().iterator();
		while (iter.hasNext()) {
			Object part = iter.next();
			// Each table toggles on its own, so in a selection of expanded and collapsed tables
			// each one swaps its own state rather than all ending up the same.
			if (part instanceof ERTableNodeEditPart)
				((ERTableNodeEditPart) part).toggleDetail();
		}
	}

}
