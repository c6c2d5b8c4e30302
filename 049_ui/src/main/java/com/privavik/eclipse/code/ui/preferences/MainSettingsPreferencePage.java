/*
 * Builds a static preference page with two sections. The first covers workspace settings and ends
 * in a link that builds the preference dialog for another page by ID. The second, "Available
 * Settings", lists key setting areas in two equal columns. createContents must run before the
 * other members, since it fetches the UIHelper and creates the shared arrow image that
 * createAvailableSetting and createLink use; dispose releases that image.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class MainSettingsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private static final String AVAILABLE_SETTINGS_DESCRIPTION = "There are many settings available with CodeMix, including ones dynamically added by Code extensions.";
	private static final String AVAILABLE_SETTINGS_DESCRIPTION2 = "Key settings include:";
	private static final String AVAILABLE_SETTINGS = "Available Settings";
	private static final String WORKSPACE_SETTINGS_PAGE_ID = "com.privavik.eclipse.code.ui.preferences.settings.workspace";
	private static final String WORKSPACE_SETTINGS = "Workspace Settings";
	private static final String WORKSPACE_SETTINGS_DESCRIPTION = "Workspace Settings are stored within the workspace and can be shared with other CodeMix users of this workspace.";
	private static final String USER_SETTINGS_PAGE_ID = "com.privavik.eclipse.code.ui.preferences.settings.user";
	private static final String USER_SETTINGS_DESCRIPTION = "User Settings are stored in your user home directory and are common across other instances of CodeMix.";
	private static final String USER_SETTINGS = "User Settings";

	private UIHelper helper;
	private Image checkImg;

	@Override
	protected Control createContents(Composite parent) {
		// Kept in a field because createAvailableSetting and createLink build their widgets with
		// it.
		helper = UIHelper.getInstance();

		Composite area = new Composite(parent, SWT.NONE);

		// All margins are zero except 6 pixels at the top, so sections line up with the page edge.
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginTop = 6;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		area.setLayout(gridLayout);

		Label workspaceSettingsLabel = helper.createPageSectionTitle(area, WORKSPACE_SETTINGS);
		// The 300-pixel width hint keeps the long text from setting the page's preferred width,
		// while grab still gives the label any extra horizontal space. The 5-pixel vertical indent
		// separates this title from the content above it.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, SWT.DEFAULT)
				.indent(0, 5).applyTo(workspaceSettingsLabel);

		Label workspaceSettingsSection = helper.createPageSectionDescription(area, WORKSPACE_SETTINGS_DESCRIPTION);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, SWT.DEFAULT)
				.applyTo(workspaceSettingsSection);

		createLink(area, WORKSPACE_SETTINGS, WORKSPACE_SETTINGS_PAGE_ID);

		Label availableSettingsLabel = helper.createPageSectionTitle(area, AVAILABLE_SETTINGS);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, SWT.DEFAULT)
				.indent(0, 5).applyTo(availableSettingsLabel);

		Label availableSettingsSection = helper.createPageSectionDescription(area, AVAILABLE_SETTINGS_DESCRIPTION);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, SWT.DEFAULT)
				.applyTo(availableSettingsSection);

		Label availableSettingsSection2 = helper.createPageSectionDescription(area, AVAILABLE_SETTINGS_DESCRIPTION2);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, SWT.DEFAULT)
				.applyTo(availableSettingsSection2);

		// The outer grid holds two equal-width columns 20 pixels apart. Each side is itself a
		// two-column grid, so each createAvailableSetting call fills one row with an icon and a
		// label.
		Composite availableSettingsComp = helper.createGridComposite(area, true, false,
				GridLayoutFactory.fillDefaults().numColumns(2).spacing(20, 0).equalWidth(true).create());

		Composite availableSettingsLeft = helper.createGridComposite(availableSettingsComp, false, false,
				GridLayoutFactory.fillDefaults().numColumns(2).spacing(2, 5).create());
		Composite availableSettingsRight = helper.createGridComposite(availableSettingsComp, false, false,
				GridLayoutFactory.fillDefaults().numColumns(2).spacing(2, 5).create());

		// Without the dev style theme, the nested composites copy the page area's background so
		// that they show the same color.
		if (!PlatformUIUtil.isDevStyleInUse()) {
			availableSettingsComp.setBackground(area.getBackground());
			availableSettingsLeft.setBackground(area.getBackground());
			availableSettingsRight.setBackground(area.getBackground());
		}

		// The page owns this image: it is created once here, shared by all six rows, and disposed
		// in dispose().
		checkImg = WebIcon.lookupByID("ionicons:ios-arrow-forward", false).createImage(IconColor.gray, 8);

		createAvailableSetting(availableSettingsLeft, "Code Formatting");
		createAvailableSetting(availableSettingsLeft, "CodeLens and Code Mining");
		createAvailableSetting(availableSettingsLeft, "Code Linting");

		createAvailableSetting(availableSettingsRight, "Validation Behavior");
		createAvailableSetting(availableSettingsRight, "Code Compliance");
		createAvailableSetting(availableSettingsRight, "External Tool Paths");

		return area;
	}

	/**
	 * Adds two cells, an arrow icon label and a text label, so the parent must be a two-column
	 * grid for each pair to stay on one row.
	 */
	private void createAvailableSetting(Composite parent, String text) {
		Label checkLabel = helper.createLargeLabel(parent, null);
		checkLabel.setImage(checkImg);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(checkLabel);
		Label availableLabel = helper.createPageSectionDescription(parent, text);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(availableLabel);
		if (!PlatformUIUtil.isDevStyleInUse()) {
			checkLabel.setBackground(parent.getBackground());
			availableLabel.setBackground(parent.getBackground());
		}

	}

	/**
	 * On selection, passes the target preference page ID to PreferencesUtil with this page's shell
	 * as parent; no filter or data is given.
	 */
	private void createLink(Composite area, String text, final String target) {
		Link projectLink = helper.createSmallLink(area, text);
		projectLink.setLayoutData(GridDataFactory.fillDefaults().create());
		projectLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PreferencesUtil.createPreferenceDialogOn(getShell(), target, null, null);
			}
		});
	}

	@Override
	public void dispose() {
		// The null check covers disposal before createContents ran, and clearing the field keeps a
		// repeated dispose from releasing the image twice.
		if (checkImg != null) {
			checkImg.dispose();
			checkImg = null;
		}
		super.dispose();
	}

	@Override
	public void init(IWorkbench workbench) {
	}
}
