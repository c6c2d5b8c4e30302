/*
 * Supplies a side tab titled "Updated" whose body is drawn entirely by a ReleaseNotesPresenter
 * built from the given updates provider; createContents only forwards the parent and toolkit to
 * it.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.dialogs.custom.AbstractTabFactory;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.ui.common.platform.updates.IUpdatesProvider;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Release notes display tab creator.
 */
public class ReleaseNotesTabFactory extends AbstractTabFactory {
	private ReleaseNotesPresenter presenter;

	public ReleaseNotesTabFactory(AbstractWelcomeDialog hostDialog, IUpdatesProvider updatesProvider) {
		super("Updated"); //$NON-NLS-1$
		presenter = new ReleaseNotesPresenter(updatesProvider);
	}

	@Override
	public void createContents(Composite parent, FormToolkit toolkit) {
		// The presenter is created once in the constructor, so every call here builds widgets
		// through that same presenter instance.
		presenter.createContents(parent, toolkit);
	}

	@Override
	public String getImageId() {
		return "fontawesome:question-circle";
	}
}
