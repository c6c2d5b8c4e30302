/*
 * Base for actions whose only effect is to replace what a control container shows. execute asks
 * the subclass for the next page through getNextPageProvider and passes it straight to
 * showContent.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.LinkIcon;
import com.privavik.eclipse.code.controls.IControlContainer;
import com.privavik.eclipse.code.controls.IControlProvider;

public abstract class AbstractControlContainerAction extends ContentAction {
	protected IControlContainer controlContainer;

	public AbstractControlContainerAction(IControlContainer controlContainer, String text,
			LinkIcon linkIcon) {
		super(text, linkIcon);
		this.controlContainer = controlContainer;
	}

	@Override
	public void execute() {
		controlContainer.showContent(getNextPageProvider());
	}

	/**
	 * Called on every execute, so a subclass may build a fresh provider each time.
	 */
	protected abstract IControlProvider getNextPageProvider();

}
