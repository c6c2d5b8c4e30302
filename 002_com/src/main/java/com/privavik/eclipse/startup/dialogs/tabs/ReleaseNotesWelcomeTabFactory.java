/*
 * Welcome-mode form of the "Updated" release-notes tab: the WelcomeModeTabFactory base supplies
 * the page frame, and this class fills only its content area by delegating to a
 * ReleaseNotesPresenter built from the updates provider.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.ui.common.platform.updates.IUpdatesProvider;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ReleaseNotesWelcomeTabFactory extends WelcomeModeTabFactory{

	private ReleaseNotesPresenter presenter;
			
	public ReleaseNotesWelcomeTabFactory(AbstractWelcomeDialog hostDialog, IUpdatesProvider updatesProvider, int idx) {
		super("Updated", hostDialog); //$NON-NLS-1$
		presenter = new ReleaseNotesPresenter(updatesProvider);
	}

	@Override
	protected void createContentArea(Composite contentComposite, FormToolkit toolkit) {
		presenter.createContents(contentComposite, toolkit);
	}
	
	@Override
	public String getImageId() {
		// Same icon id as the plain release-notes tab, so both forms look alike in the side tab
		// folder.
		return "fontawesome:question-circle";
	}
}
