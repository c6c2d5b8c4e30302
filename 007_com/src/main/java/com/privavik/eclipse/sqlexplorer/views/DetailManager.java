package com.privavik.eclipse.sqlexplorer.views;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Shows the details of the node selected in the Database view: the detail provider builds its
 * composite in getComposite(), which replaces the one shown before.
 */
public class DetailManager {

	private final Composite _composite;

	private final StackLayout _layout = new StackLayout();

	private IDetailProvider _provider;

	public DetailManager(Composite parent) {
		_composite = new Composite(parent, SWT.NONE);
		_composite.setLayout(_layout);
	}

	/** The composite that a provider builds its details in. */
	public Composite getComposite() {
		return _composite;
	}

	public Control getControl() {
		return _composite;
	}

	/**
	 * Shows the provider's details; an unchanged provider is only rebuilt when forced.
	 */
	public void setProvider(IDetailProvider provider, boolean forceReload) {
		if (provider == _provider && !forceReload) {
			return;
		}
		_provider = provider;
		Control[] old = _composite.getChildren();
		for (int i = 0; i < old.length; i++) {
			old[i].dispose();
		}
		if (provider != null) {
			try {
				_layout.topControl = provider.getComposite(this);
			} catch (Throwable e) {
				SQLExplorerPlugin.error(Messages.DetailManager_error_activating_plugin, e);
			}
		}
		_composite.layout(true, true);
	}
}
