/*
 * Base class for start-tab pages that need only a project name and, inside the custom startup
 * dialog, a workspace. Subclasses call createNameAndWorkspaceGroup from their content code. Both
 * the name text and the workspace selector call validatePage when they change. validatePage checks
 * the workspace first and then the name, marks the name field, swaps the description label for the
 * error text and enables or disables finishing. performFinish passes the trimmed name as the only
 * attribute, schedules the operation, then either hands over the chosen workspace or runs the
 * scheduled operations, and closes the dialog.
 */
package com.privavik.eclipse.code.angularide.pages;

import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;
import com.privavik.eclipse.startup.wizards.WorkspaceSelector;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class SimpleProjectCreationPageFactory extends AbstractProjectCreationPageFactory {
	
	protected Text projectNameText;
	protected WorkspaceSelector workspaceSelector;
	
	public SimpleProjectCreationPageFactory(Composite parent, AbstractWelcomeDialog hostDialog, String mainPageId) {
		super(parent, hostDialog, mainPageId);
	}

	@Override
	protected Text createProjectNameText(Composite contentComposite) {
		projectNameText = super.createProjectNameText(contentComposite);
		drawRedBorder(projectNameText);
		projectNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				validatePage();
			}
		});
		return projectNameText;
	}
	
	protected void validatePage() {
		// Clears any earlier marker first; that call also enables finishing, which the
		// setCanFinish at the end then overrides.
		setWidgetErrorMarkerAndText(projectNameText, false, ""); //$NON-NLS-1$

		String error = null;
		
		String workspacePath = null;
		if (isLoadedFromCustomStartupDialog) {
			// The selector exists only in this case, created in createNameAndWorkspaceGroup. A
			// workspace error only disables finishing and skips the name check; no field is marked
			// for it.
			workspacePath = workspaceSelector.getSelection();
			error = WorkspaceDataProvider.getValidationError(workspacePath, false);				
		}

		if (error == null) { 
			error = validateProjectName(projectNameText.getText(), workspacePath);
			if (error != null) {
				setWidgetErrorMarkerAndText(projectNameText, true, error);
			}
		}

		setCanFinish(error == null);
	}
	
	protected String validateProjectName(String name, String workspacePath) {
		if (name == null || name.isEmpty()) {
			return "App name cannot be empty"; //$NON-NLS-1$
		}
		
		// Examples: "my-app2" and "a.b" pass; "my-2app" fails because the segment after the dash
		// starts with a digit; "app_1" fails on the underscore.
		if (!Pattern.matches("^[a-zA-Z][.0-9a-zA-Z]*(-[a-zA-Z][.0-9a-zA-Z]*)*$", name)) { //$NON-NLS-1$
			return "Project names must start with a letter and can only contain alphanumeric characters or dashes.\nSegments after dashes must start with a letter."; //$NON-NLS-1$
		}
		
		// Without a custom dialog the path stays null, so the check for an existing name is
		// skipped.
		if (workspacePath != null && workspacePath != null && !workspacePath.isEmpty()) {
			if (!WorkspaceDataProvider.getInstance().isAvailableName(workspacePath, name)) {
				return new StringBuilder("Project/folder ").append(name).append(" already exists in selected workspace").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}		

		return null;		
	}

	protected void setWidgetErrorMarkerAndText(Control control, boolean errorState, String errorMessage) {
		// The error state is stored on the control itself before the base marker refresh runs.
		control.setData("page_error_field", errorState); //$NON-NLS-1$
		super.refreshWidgetErrorMarker(control);
		setCanFinish(!errorState);		
		if (errorState) {
			this.titleDescLabel.setText(errorMessage);
			this.titleDescLabel.setForeground(ColorProvider.getInstance().getColor("ERROR"));
			// pack() resizes the label to fit its new text, which can be longer than the
			// description.
			this.titleDescLabel.pack();
		} else {
			this.titleDescLabel.setText(pageTitleDescText);
			this.titleDescLabel.setForeground(ColorProvider.getInstance().getColor("WHITE_FG"));
			this.titleDescLabel.pack();
		}
	}
	
	@Override
	public void refreshPage(String modelPropertyName) {
		// The selector is refreshed before the base refresh, and only when it exists.
		if (isLoadedFromCustomStartupDialog && modelPropertyName.equals("workspace_list")) {
			workspaceSelector.refresh();
		}
		super.refreshPage(modelPropertyName);
	}
	
	public void performFinish() {
		Map<String, Object> attributes = new HashMap<String, Object>();
		// Trimmed, as in getProjectName, so surrounding spaces never reach the creation operation.
		attributes.put("IProjectCreationPropertiesNew.PROJECT_NAME", projectNameText.getText().trim());
		scheduleCreationOperation(attributes);
		
		if (isLoadedFromCustomStartupDialog) {
			String selection = workspaceSelector.getSelection();
			launchWorkspaceData.workspaceSelected(selection);
		} else {
			StartupPlugin.getDefault().getStartupOperationExecutor().executeScheduled();
		}

		hostDialog.finish();
	}

	protected void createNameAndWorkspaceGroup(Composite contentComposite) {
		Label projectNameLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, "Name:"); //$NON-NLS-1$
		GridData data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		projectNameLabel.setLayoutData(data);

		createProjectNameText(contentComposite);
		
		if (isLoadedFromCustomStartupDialog) {
			workspaceSelector = new WorkspaceSelector(contentComposite, hostDialog, toolkit);
			workspaceSelector.setWorkspaceSelectionListener(
					(path) -> { validatePage(); }
					);
		}
	}
	
	@Override
	protected String getProjectName() {
		return projectNameText.getText().trim();
	}
}
