/*
 * Delete action built on AbstractSourceDelegatingAction, with a design-editor step that removes
 * the current selection through Mozilla's editor, passing a fixed argument of 0.
 */
package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.webdesigner3.WebDesigner3;

import org.eclipse.jface.action.IAction;
import org.mozilla.xpcom.nsIEditor;

public class WebDesignerDeleteAction extends AbstractSourceDelegatingAction {
	public WebDesignerDeleteAction(WebDesigner3 webDesigner, IAction delegate) {
		super(webDesigner, delegate);

	}

	@Override
	protected void doEditorAction(nsIEditor editor) {
		editor.deleteSelection((short) 0);
	}
}
