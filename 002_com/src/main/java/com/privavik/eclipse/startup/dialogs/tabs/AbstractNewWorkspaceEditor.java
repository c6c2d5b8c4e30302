/*
 * Base for the dialog part where the user types a new workspace folder. initWorkspTextField wires
 * the text box: each edit is trimmed, stored as the temporary workspace and validated. The
 * subclass's info label then shows either the workspace description or an error. Only a valid path
 * is remembered, and only a valid path lets the Return key hand it to the host dialog. Subclasses
 * build controls in createControls and must call initWorkspTextField before setText or
 * queryWorkspace are used.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.StartupUtil;
import com.privavik.eclipse.startup.config.StartupDialogWelcomePage;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractNewWorkspaceEditor {

	/**
	 * Last path that passed validation; a later invalid edit does not clear it.
	 */
	protected String selectedWorkspace;
	protected Control initiatingControl;
	protected Text workspTextbox;
	protected AbstractWelcomeDialog hostDialog;
	private boolean canFinish;

	public AbstractNewWorkspaceEditor(AbstractWelcomeDialog hostDialog, Control initiatingControl) {
		this.hostDialog = hostDialog;
		this.initiatingControl = initiatingControl;
	}

	public abstract void createControls(Composite parent, FormToolkit toolkit);

	protected void workspaceChanged(String newWorkspace) {
		// The temporary workspace is updated on every edit, before validation and whatever its
		// result.
		WorkspaceDataProvider.getInstance().setTempWorkspace(newWorkspace);
		String validationError = WorkspaceDataProvider.getValidationError(newWorkspace, true);

		setCanFinish(validationError == null);

		if (validationError != null) {
			setErrorMsg(validationError);
		} else {
			setWorkspaceDescription(WorkspaceDataProvider.getWorkspaceDescription(newWorkspace));
			selectedWorkspace = newWorkspace;
		}
	}

	protected void setCanFinish(boolean canFinish) {
		this.canFinish = canFinish;
	}

	protected void setWorkspaceDescription(String workspaceDescription) {
		final Label infoLabel = getInfoLabel();
		infoLabel.setForeground(ColorProvider.getInstance().getColor("GRAY_FG")); //$NON-NLS-1$
		infoLabel.setText(workspaceDescription);
	}

	protected void setErrorMsg(String validationError) {
		final Label infoLabel = getInfoLabel();
		infoLabel.setForeground(ColorProvider.getInstance().getColor("ERROR")); //$NON-NLS-1$
		infoLabel.setText(validationError);
	}

	protected abstract Label getInfoLabel();

	protected void initWorkspTextField(final Text workspTextbox) {
		this.workspTextbox = workspTextbox;
		workspTextbox.setTextLimit(255);
		String initialPath = getInitialPath();
		workspTextbox.setText(initialPath);
		// Puts the caret after the prefilled folder so typing appends the new workspace name.
		workspTextbox.setSelection(initialPath.length());
		// Added after the initial text is set, so the prefilled folder is not validated until the
		// first edit; later setText calls raise Modify and are validated.
		workspTextbox.addModifyListener(e -> workspaceChanged(workspTextbox.getText().trim()));

		workspTextbox.addListener(SWT.Traverse, new Listener() {

			public void handleEvent(Event event) {
				Object data = workspTextbox.getData();
				// Return launches only while the current text is valid. The text box's data may
				// name the page the request came from; otherwise LAUNCH is assumed.
				if (event.detail == SWT.TRAVERSE_RETURN && canFinish) {
					StartupDialogWelcomePage sourcePage = StartupDialogWelcomePage.LAUNCH;
					if (data instanceof StartupDialogWelcomePage) {
						sourcePage = (StartupDialogWelcomePage) data;
					}
					launchWorkspace(sourcePage);
				}
			}
		});
	}

	/**
	 * Takes the first non-null recent workspace, or the launch data's default when there is none.
	 * Its last segment is removed and a separator appended, e.g. "/home/u/ws1" becomes "/home/u/"
	 * where the separator is "/".
	 */
	protected String getInitialPath() {
		String[] recents = hostDialog.getLaunchData().getRecentWorkspaces();
		List<String> filtered = Arrays.asList(recents).stream().filter(str -> str != null)
				.collect(Collectors.toList());
		String recentPath = null;
		if (filtered.size() == 0) {
			recentPath = hostDialog.getLaunchData().getInitialDefault();
		} else {
			recentPath = filtered.get(0);
		}
		return new Path(recentPath).removeLastSegments(1).toOSString() + File.separator;
	}

	protected void queryWorkspace() {
		String selected = StartupUtil.requestAddWorkspace(workspTextbox.getShell());
		// A null result leaves the text as is; otherwise the new text is validated through the
		// modify listener.
		if (selected != null) {
			workspTextbox.setText(selected);
			workspTextbox.forceFocus();
		}
	}

	protected void launchWorkspace(StartupDialogWelcomePage sourcePage) {
		// Nothing happens until some edit has passed validation.
		if (selectedWorkspace != null)
			hostDialog.workspaceChoosed(selectedWorkspace);
	}

	/**
	 * Requires initWorkspTextField to have run, since workspTextbox is set there.
	 */
	public void setText(String workspaceText) {
		workspTextbox.setText(workspaceText);
	}

}
