/*
 * Outline page that, after the superclass sets up its action bars, routes the workbench Delete
 * action to a DeleteElementsAction working on this page's tree viewer.
 */
package com.privavik.eclipse.jsf.outline;

import com.privavik.eclipse.jsf.action.DeleteElementsAction;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.wst.sse.ui.internal.contentoutline.ConfigurableContentOutlinePage;

public final class JSFEditorContentOutlinePage extends ConfigurableContentOutlinePage {

	public void setActionBars(IActionBars actionBars) {
		// The superclass call runs first, so this handler is set after anything it registers.
		super.setActionBars(actionBars);
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), 
				new DeleteElementsAction(getTreeViewer()));
	}
}
