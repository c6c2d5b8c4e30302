/*
 * Paste action built on AbstractSourceDelegatingAction, with a design-editor step that inserts
 * clipboard content into the Mozilla editor at the current selection.
 */
package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.webdesigner3.WebDesigner3;

import org.eclipse.jface.action.IAction;
import org.mozilla.xpcom.nsIEditor;

public class WebDesignerPasteAction extends AbstractSourceDelegatingAction {
	public WebDesignerPasteAction(WebDesigner3 webDesigner, IAction delegate) {
		super(webDesigner, delegate);

	}

	@Override
	protected void doEditorAction(nsIEditor editor) {
		// paste from the global clipboard
		editor.paste(1);
	}
}
