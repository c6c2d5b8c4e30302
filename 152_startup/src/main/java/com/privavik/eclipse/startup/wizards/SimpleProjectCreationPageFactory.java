/*
 * Supplies the shared name field, workspace selector, validation and finish logic for project
 * pages that collect only a name and, in the custom startup dialog, a workspace. Subclasses call
 * createNameAndWorkspaceGroup to build the fields. Every name edit and every workspace selection
 * then goes through validatePage, which updates the error marker, the description label and the
 * finish state. performFinish passes the trimmed name to the scheduled operation.
 */
package com.privavik.eclipse.startup.wizards;

import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;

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
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
		return projectNameText;
	}

	/**
	 * Requires workspaceSelector to exist when the page is in the custom startup dialog, which
	 * createNameAndWorkspaceGroup ensures. Clearing the error first briefly enables finishing; the
	 * last line sets the final state. A workspace error disables finishing but puts no marker on
	 * the name field.
	 */
	protected void validatePage() {
		setWidgetErrorMarkerAndText(projectNameText, false, ""); // clear
		String error = null;
		String workspacePath = null;
		if (isLoadedFromCustomStartupDialog) {
			workspacePath = workspaceSelector.getSelection();
			error = WorkspaceDataProvider.getValidationError(workspacePath, false);
		}
		if (error == null) {
			error = validateProjectName(projectNameText.getText(), workspacePath);
			if (error != null)
				setWidgetErrorMarkerAndText(projectNameText, true, error);
		}
		setCanFinish(error == null);
	}

	protected String validateProjectName(String projectName, String workspacePath) {
		if (projectName == null || projectName.isEmpty())
			return "App name cannot be empty"; // cannot finish
		// Segments are split by single dashes, and each must start with a letter followed by
		// letters, digits or dots: "my-app2" and "a.b" pass, but "1app", "my-2app" and "app-"
		// fail.
		if (!Pattern.matches("^[a-zA-Z][.0-9a-zA-Z]*(-[a-zA-Z][.0-9a-zA-Z]*)*$", projectName)) {
			return "Project names must start with a letter and can only contain alphanumeric characters or dashes.\nSegments after dashes must start with a letter.";
		}
		// Name availability is checked only when a non-empty workspace path is known, so outside
		// the custom dialog only emptiness and format are checked.
		if (workspacePath != null && workspacePath != null && !workspacePath.isEmpty()) {
			boolean available = WorkspaceDataProvider.getInstance().isAvailableName(workspacePath, projectName);
			if (!available) { // name in use
				return "Project/folder " + projectName + " already exists in selected workspace";
			}
		}
		return null;
	}

	/**
	 * When there is an error, the page description label shows the message in the error colour;
	 * otherwise the normal description is restored. The label is packed to fit its new text.
	 */
	protected void setWidgetErrorMarkerAndText(Control control, boolean errorState, String errorMessage) {
		control.setData("page_error_field", errorState);
		super.refreshWidgetErrorMarker(control);
		setCanFinish(!errorState);
		if (errorState) {
			titleDescLabel.setText(errorMessage);
			titleDescLabel.setForeground(ColorProvider.getInstance().getColor("ERROR"));
			titleDescLabel.pack();
		} else {
			titleDescLabel.setText(pageTitleDescText);
			titleDescLabel.setForeground(ColorProvider.getInstance().getColor("WHITE_FG"));
			titleDescLabel.pack();
		}
	}

	@Override
	public void refreshPage(String modelPropertyName) {
		// The selector is refreshed before the shared refresh, and only when the workspace list
		// changed.
		if (isLoadedFromCustomStartupDialog && modelPropertyName.equals("workspace_list")) {
			workspaceSelector.refresh();
		}
		super.refreshPage(modelPropertyName);
	}

	@Override
	public void performFinish() {
		Map<String, Object> attributes = new HashMap<String, Object>();
		// The name is trimmed here and in getProjectName, so surrounding spaces never reach the
		// operation.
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
		// add fields for name
		Label projectNameLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, "Name:");
		GridData data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		projectNameLabel.setLayoutData(data);
		createProjectNameText(contentComposite);

		if (isLoadedFromCustomStartupDialog) {
			workspaceSelector = new WorkspaceSelector(contentComposite, hostDialog, toolkit);
			workspaceSelector.setWorkspaceSelectionListener(path -> {
				validatePage();
			});
		}
	}

	@Override
	protected String getProjectName() {
		return projectNameText.getText().trim();
	}

}
