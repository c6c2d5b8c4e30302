package com.privavik.eclipse.lsp4e.operations.callHierarchy;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * The lower table of the call hierarchy view: the call locations of the selected element, one row
 * each with an icon, the line and the call's name.
 */
class LSCallLocationViewer extends TableViewer {

	LSCallLocationViewer(Composite parent) {
		super(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		Table table = getTable();
		table.setHeaderVisible(true);
		new TableColumn(table, SWT.NONE).setWidth(24);
		TableColumn line = new TableColumn(table, SWT.RIGHT);
		line.setText("Line"); //$NON-NLS-1$
		line.setWidth(60);
		TableColumn info = new TableColumn(table, SWT.LEFT);
		info.setText("Call"); //$NON-NLS-1$
		info.setWidth(400);
		setContentProvider(ArrayContentProvider.getInstance());
		setLabelProvider(new LSCallLocationLabelProvider());
		clearViewer();
	}

	void initContextMenu(IMenuListener menuListener, String popupId, IWorkbenchPartSite site) {
		MenuManager menuManager = new MenuManager();
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(menuListener);
		Menu menu = menuManager.createContextMenu(getTable());
		getTable().setMenu(menu);
		site.registerContextMenu(popupId, menuManager, this);
	}

	void clearViewer() {
		setInput(new Object[0]);
	}
}
