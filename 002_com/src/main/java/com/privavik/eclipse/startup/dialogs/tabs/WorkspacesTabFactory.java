/*
 * Builds the body of the workspace tab in the welcome dialog. It shows up to nine known workspaces
 * as rows in a bordered three-column grid. When a workbench instance exists, the current workspace
 * moves to the top and a startup-prompt checkbox plus a link to the classic selector are added.
 * Otherwise a description label is added instead. A hyperlink, and a page listener that reacts to
 * a pending temporary workspace, both open the inline new-workspace editor.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.startup.config.StartupDialogWelcomePage;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.FontProvider;
import com.privavik.eclipse.startup.dialogs.custom.PageChangedAdapter;
import com.privavik.eclipse.startup.dialogs.custom.SideTabFolder;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.model.WorkspaceData;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;
import com.privavik.eclipse.theming.core.services.ThemingConfigurationService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;
import org.osgi.service.prefs.BackingStoreException;

public class WorkspacesTabFactory extends CodeFullyTabFactory {

	/**
	 * The cap is applied before the current workspace is moved up and before duplicates are
	 * removed. A current workspace in tenth place or later is never shown, and duplicates can
	 * leave fewer than nine rows.
	 */
	private static final int MAX_WORKSPS = 9;
	private ChooseWorkspaceData launchData;
	/**
	 * Assigned only after the add link exists, because the editor is built around that link. The
	 * listeners read this field when they fire, not when they are registered.
	 */
	private LinkNewWorkspaceEditor newWorkspaceEditor;

	public WorkspacesTabFactory(AbstractWelcomeDialog hostDialog, ChooseWorkspaceData launchData) {
		// The same factory serves both a running workbench and launch time, and only the title and
		// the lower controls differ.
		super((Workbench.getInstance() != null)?"Switch Workspace":"Workspaces", hostDialog);
		this.launchData = launchData;
	}
	
	@Override
	protected void createTabArea(Composite parent, FormToolkit toolkit) {
		Composite con = toolkit.createComposite(parent, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(con);
		GridLayout layout = new GridLayout(3, false);
		con.setLayout(layout);

		// Rows keep the provider's order except for the current-workspace move below.
		List<WorkspaceData> dataList = WorkspaceDataProvider.getWorkspaceDataList(launchData).stream().limit(MAX_WORKSPS).collect(Collectors.toList());
		if (Workbench.getInstance() != null) {
			for (int i = 0; i<dataList.size(); i++) {
				WorkspaceData data = dataList.get(i);
				if (data.isCurrentWorkspace()) {
					// Example: if the current workspace is at index 3, it is removed and
					// reinserted at index 0, and entries 0 to 2 shift to 1 to 3. The break stops
					// at the first current entry, so at most one entry moves.
					if (i != 0) {
						dataList.remove(i);
						dataList.add(0, data);
					}
					break;
				}
			}
		}
		// Rows are unique by canonical path, and the first occurrence wins. After the move, a
		// current workspace therefore hides later entries that resolve to the same folder.
		Set<String> canonicalPaths = new HashSet<>();
		for (int i = 0; i<dataList.size(); i++) {
			WorkspaceData data = dataList.get(i);
			String canonical = data.getCanonicalPath();
			if (!canonicalPaths.contains(canonical)) {
				canonicalPaths.add(canonical);
				WorkspaceControl workspaceControl = new WorkspaceControl(data,this.hostDialog, launchData);
				workspaceControl.createControl(con,  toolkit);
			}
		}
		// The check uses the list size, not the number of rows created. An empty provider result
		// still gets one row for the launch data's initial default.
		if (dataList.size() == 0) {
			new WorkspaceControl(new WorkspaceData(launchData.getInitialDefault()), this.hostDialog, launchData).createControl(con,  toolkit);
		}
		
		Hyperlink addLink = toolkit.createHyperlink(con, "Add an existing or create a new workspace", SWT.NONE);
		addLink.setFont(FontProvider.getInstance().getFont("SUBTITLE_FONT"));
		addLink.setForeground(ColorProvider.getInstance().getColor("LIGHT_BLUE"));
		addLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent event) {
				newWorkspaceEditor.createControls(con, toolkit);
			}
		});
		
		// The editor receives the link so it can work relative to it inside the same grid.
		newWorkspaceEditor = new LinkNewWorkspaceEditor(hostDialog, addLink);
		
		if (Workbench.getInstance() != null) {
			// Configuration scope is shared by every workspace started from this installation, so
			// the checkbox affects all of them.
			IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode("org.eclipse.ui.ide");
			// The checkbox and the classic link go on the outer parent, not the bordered grid, so
			// they sit below the list.
			Button button = toolkit.createButton(parent, "Prompt for workspace on startup (recommended for full DevStyle Startup experience)", SWT.CHECK);
			// The checkbox mirrors this configuration-scope key and reads an unset key as true.
			// flush() writes the change at once; if it fails, only the in-memory value is updated.
			button.setSelection(node.getBoolean("SHOW_WORKSPACE_SELECTION_DIALOG", true));
			button.addSelectionListener(new SelectionAdapter() {
	
				@Override
				public void widgetSelected(SelectionEvent event) {
					node.putBoolean("SHOW_WORKSPACE_SELECTION_DIALOG", button.getSelection());
					try {
						node.flush();
					} catch (BackingStoreException e) {
						// ignored
					}
				}
			});
			GridDataFactory.fillDefaults().grab(true, false).applyTo(button);
			button.setFont(FontProvider.getInstance().getFont("SUBTITLE_FONT"));
			button.setForeground(ColorProvider.getInstance().getColor("GRAY_FG"));
			
			// After the preference dialog closes, the old dialog is shown only if enhanced startup
			// is now disabled. Leaving the setting on keeps this dialog.
			UIHelper.createUseClassicLink(parent, "Don't like this workspace selection UI? <a>Turn it off</a> and use the classic workspace selector.", 
					() -> {
						org.eclipse.ui.dialogs.PreferencesUtil.createPreferenceDialogOn(null, "com.privavik.eclipse.theming.preferences", null, null).open();
						if (!ThemingConfigurationService.getConfigurationScopeInstance().isEnhancedStartupEnabled()) {
							hostDialog.showOld();
						}		
					});
		} else {
		
		
			Label tabDescriptionLabel = toolkit.createLabel(parent, "A Workspace is a folder that contains projects and preferences, typically for sources in development together. Certain projects like those from Git may be stored elsewhere.", SWT.WRAP);
			tabDescriptionLabel.setFont(FontProvider.getInstance().getFont("SUBTITLE_FONT"));
			tabDescriptionLabel.setForeground(ColorProvider.getInstance().getColor("GRAY_FG"));
			GridDataFactory.fillDefaults().grab(true, false).applyTo(tabDescriptionLabel);
		}
		
		SideTabFolder sideTabFolder = hostDialog.getSideTabFolder();
		// Without a side tab folder, no page listener is registered, so a temporary workspace is
		// never loaded automatically.
		if (sideTabFolder!=null)
			sideTabFolder.addPageListener(new PageChangedAdapter() {
				@Override
				public void pageSelected(int index) {
					// The editor opens and is prefilled only when the workspace page is selected
					// and the provider holds a temporary workspace path.
					if (hostDialog.getPageIdx(StartupDialogWelcomePage.WORKSPACE)==index && WorkspaceDataProvider.getInstance().getTempWorkspace()!=null) { 
						newWorkspaceEditor.createControls(con, toolkit);
						newWorkspaceEditor.setText(WorkspaceDataProvider.getInstance().getTempWorkspace());
					}
				}
			});
	}

	@Override
	public String getImageId() {
		return "fontawesome:folder-open"; //$NON-NLS-1$
	}
	
}
