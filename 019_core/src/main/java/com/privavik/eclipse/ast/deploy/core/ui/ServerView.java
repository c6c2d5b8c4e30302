package com.privavik.eclipse.ast.deploy.core.ui;

import com.privavik.eclipse.ast.deploy.core.DeploymentCore;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.part.ViewPart;

/**
 * The Servers view: the enabled app servers with their state and launch mode, and under each
 * server its deployments (status, exploded or packaged, location), in a ServerTreeViewer.
 */
public class ServerView extends ViewPart {

	public static final String ID = "com.privavik.eclipse.ast.deploy.core.ui.ServerView"; //$NON-NLS-1$

	/** Preference: custom deployment locations are listed even when nothing is deployed there. */
	public static final String PREF_SHOW_CUSTOM_LOCATIONS = "serverview.show.custom.locations"; //$NON-NLS-1$

	private static final String[] COLUMNS = { "Server", "Status", "Mode", "Location" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	private static final int[] WIDTHS = { 220, 110, 80, 300 };

	private ServerTreeViewer viewer;

	public static boolean showCustomLocations() {
		return DeploymentCore.getDefault().getPreferenceStore().getBoolean(PREF_SHOW_CUSTOM_LOCATIONS);
	}

	public void createPartControl(Composite parent) {
		Tree tree = new Tree(parent, SWT.SINGLE | SWT.FULL_SELECTION);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		for (int i = 0; i < COLUMNS.length; i++) {
			TreeColumn column = new TreeColumn(tree, SWT.LEFT);
			column.setText(COLUMNS[i]);
			column.setWidth(WIDTHS[i]);
		}
		viewer = new ServerTreeViewer(tree);
		getSite().setSelectionProvider(viewer);
	}

	public ServerTreeViewer getViewer() {
		return viewer;
	}

	public void setFocus() {
		if (viewer != null)
			viewer.getControl().setFocus();
	}
}
