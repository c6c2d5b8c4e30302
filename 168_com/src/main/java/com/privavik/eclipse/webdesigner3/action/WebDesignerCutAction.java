/*
 * Cut action built on AbstractSourceDelegatingAction, with a design-editor step that cuts the
 * current selection through Mozilla's editor interface.
 */
package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.webdesigner3.WebDesigner3;

import org.eclipse.jface.action.IAction;
import org.mozilla.xpcom.nsIEditor;

public class WebDesignerCutAction extends AbstractSourceDelegatingAction {
	public WebDesignerCutAction(WebDesigner3 webDesigner, IAction delegate) {
		super(webDesigner, delegate);

	}

	@Override
	protected void doEditorAction(nsIEditor editor) {
		editor.cut();
	}
}
