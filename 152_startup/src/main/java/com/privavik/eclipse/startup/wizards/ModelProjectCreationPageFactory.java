/*
 * Adds a workspace selector row and a project-name lookup for pages whose fields come from the
 * data model.
 */
package com.privavik.eclipse.startup.wizards;

import com.privavik.eclipse.startup.StartupUtil;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public abstract class ModelProjectCreationPageFactory extends
		AbstractProjectCreationPageFactory {

	// constructor
	public ModelProjectCreationPageFactory(final Composite parent,
			AbstractWelcomeDialog hostDialog, String mainPageId) {
		super(parent, hostDialog, mainPageId);
	}

	// UI
	protected void createModelWorkspaceSelector(final Composite parent,
			String propName) {

		// Fills one row of a three-column grid with a label, an editable combo and a browse link.
		// Uses synchHelper, so initDataModel must already have run.
		Label workSpaceLabel = UIHelper.createRegularLabel(parent, SWT.LEFT,
				toolkit, "Workspace:");
		GridData data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		workSpaceLabel.setLayoutData(data);

		final Combo workspaceCombo = UIHelper.createCombo(parent, SWT.NONE);
		workspaceCombo.setTextLimit(255);
		data = new GridData(SWT.FILL, SWT.TOP, true, false);
		workspaceCombo.setLayoutData(data);
		synchHelper.synchCombo(workspaceCombo, propName, null);

		// Registering the combo lets propertyChanged validate it and mark it.
		propertyWidgetMapping.put(propName, workspaceCombo);
		drawRedBorder(workspaceCombo);

		ImageHyperlink browseHyperlink = toolkit.createImageHyperlink(parent,
				SWT.NONE);
		browseHyperlink.setImage(StartupUtil.getBrowseIcon());
		GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER)
				.applyTo(browseHyperlink);
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		browseHyperlink.setLayoutData(data);

		browseHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				String selected = StartupUtil.requestAddWorkspace(parent
						.getShell());
				// A null result, as when the chooser is cancelled, leaves the combo and the model
				// unchanged; otherwise both the text and the provider's workspace list are
				// updated.
				if (selected != null) {
					workspaceCombo.setText(selected);
					provider.updateModel("workspace_list", selected, true);
				}
			}
		});

	}

	@Override
	protected String getProjectName() {
		// Returns an empty string when the name is unset, so the progress message still formats,
		// e.g. "Creating Angular project ".
		Object name = model.getProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
		if (name != null)
			return name.toString();
		else
			return "";
	}
}
