package com.privavik.eclipse.sqlexplorer.views;

import com.privavik.eclipse.sqlexplorer.model.ISession;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the details of the node selected in the Database view (for a table: its columns and the
 * panels that contributions add).
 */
public class TableInfoView extends ViewPart {

	private DetailManager _detailManager;

	public void createPartControl(Composite parent) {
		_detailManager = new DetailManager(parent);
	}

	/** Shows the provider's details; the same provider is only rebuilt when forced. */
	public void setInput(ISession session, IDetailProvider provider, boolean forceReload) {
		setContentDescription(session == null ? "" : session.toString() + " - " + provider); //$NON-NLS-1$ //$NON-NLS-2$
		_detailManager.setProvider(provider, forceReload);
	}

	public void setFocus() {
		_detailManager.getControl().setFocus();
	}
}
