package com.privavik.eclipse.meexplorer.navigator;

import com.privavik.eclipse.meexplorer.MEExplorerPlugin;
import com.privavik.eclipse.meexplorer.MEExplorerPluginConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The row under the explorer's search field that says which file name filter is applied, with a
 * button that clears it. It starts hidden and excluded from the layout; MENavigatorSearchHandler
 * shows it while a filter is applied.
 */
public class FilteringStatusComposite {

	private Composite treeFilterStatusComposite;
	private Label filterStatusLabel;
	private Label compositeCloseButtonLabel;

	/**
	 * Creates the row in the given two-column grid, spanning both columns.
	 */
	public void createContents(Composite parent) {
		treeFilterStatusComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 2;
		treeFilterStatusComposite.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		data.exclude = true;
		treeFilterStatusComposite.setLayoutData(data);
		treeFilterStatusComposite.setVisible(false);

		Label filterIconLabel = new Label(treeFilterStatusComposite, SWT.NONE);
		filterIconLabel.setImage(MEExplorerPlugin.getDefault().getImage(MEExplorerPluginConstants.FILTER_IMAGE));

		filterStatusLabel = new Label(treeFilterStatusComposite, SWT.NONE);
		filterStatusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		compositeCloseButtonLabel = new Label(treeFilterStatusComposite, SWT.NONE);
		compositeCloseButtonLabel.setImage(MEExplorerPlugin.getDefault().getImage(MEExplorerPluginConstants.CLOSE_IMAGE));
		compositeCloseButtonLabel.setToolTipText("Clear the filter"); //$NON-NLS-1$
	}

	public Composite getTreeFilterStatusComposite() {
		return treeFilterStatusComposite;
	}

	public Label getFilterStatusLabel() {
		return filterStatusLabel;
	}

	public Label getCompositeCloseButtonLabel() {
		return compositeCloseButtonLabel;
	}
}
