package com.privavik.eclipse.core.ui.wizard;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.Wizard;

/**
 * Superclass for wizards that follow their page changes when shown in a PrivavikWizardDialog.
 */
public abstract class PrivavikWizard extends Wizard implements IPageChangingListener, IPageChangedListener {

	/**
	 * Called by PrivavikWizardDialog once its contents exist.
	 */
	public void registerPageListeners() {
		PrivavikWizardDialog dialog = (PrivavikWizardDialog) getContainer();
		dialog.addPageChangedListener(this);
		dialog.addPageChangingListener(this);
	}

	/** Subclasses react before a page change. */
	@Override
	public void handlePageChanging(PageChangingEvent event) {
	}

	/** Subclasses react after a page change. */
	@Override
	public void pageChanged(PageChangedEvent event) {
	}
}
