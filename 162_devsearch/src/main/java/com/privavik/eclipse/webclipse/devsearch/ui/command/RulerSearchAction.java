/*
 * Supplies the action run from an editor's vertical ruler. It ignores the editor and ruler info,
 * runs a SearchCommand with a null execution event, and logs any ExecutionException through the
 * plug-in instead of letting it escape.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.command;

import com.privavik.eclipse.webclipse.devsearch.ui.DevSearchPlugin;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

public class RulerSearchAction extends AbstractRulerActionDelegate {

	protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
		return new Action() {

			public void run() {
				try {
					SearchCommand command = new SearchCommand();
					command.execute(null);
				} catch (ExecutionException e) {
					DevSearchPlugin.getDefault().log(e);
				}
			}
		};
	}
}
