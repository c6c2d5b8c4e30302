/*
 * Builds the settings form for a web PHP debug session. The form has a project chooser, a port
 * field and a link to the launch.json editor. Each port edit is parsed into the shared
 * launchConfiguration, and text that is not a number is skipped without an error. canSave requires
 * a parseable port and a dirty state, and only then does performLaunchConfigApply write the port
 * again. The first project selection creates the initial launch configuration and fills the port
 * field from it.
 */
package com.privavik.eclipse.code.debug.ui;

import com.privavik.eclipse.code.debug.CodeDebug;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationListener;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class PHPWebLaunchConfigurationSettingTab extends
		AbstractLaunchConfigurationSettingsTab implements
		ILaunchConfigurationListener {

	private Text portText;
	private Text projectText;
	private Button projectBrowse;
	private Link link;

	@Override
	protected Composite createDetailControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(GridLayoutFactory.fillDefaults().create());
		comp.setLayoutData(GridDataFactory.fillDefaults().grab(true, true)
				.align(SWT.FILL, SWT.FILL).create());

		// The group is created inside comp; the parent argument is passed along but not used for
		// layout.
		createXDebugGroup(parent, comp);

		return comp;
	}

	@Override
	public void initialzeDebugForm(ILaunchConfiguration configuration) {
		if (isInvalid()) {
			return;
		}
		IProject launchJsonProject = getLaunchJsonProject();
		if (launchJsonProject == null) {
			return;
		}
		selectedProject = getLaunchJsonProject();
		updateFieldsState();
	}

	public boolean canSave() {
		if (isInvalid()) {
			return false;
		}
		try {
			// The parse only validates: "" or "80a" throws and blocks saving. No range is checked,
			// so "99999" passes here.
			Integer.parseInt(portText.getText());
			return isDirty();
		} catch (Throwable e) {
			return false;
		}
	}

	@Override
	public void performLaunchConfigApply(
			ILaunchConfigurationWorkingCopy configuration) {
		if (!canSave()) {
			return;
		}
		// canSave has just parsed this same text, so the parse cannot fail at this point.
		launchConfiguration.setPort(Integer.parseInt(portText.getText()));
	}

	private Group createXDebugGroup(Composite parent,
			Composite mainSettingsComposite) {
		Group group = new Group(mainSettingsComposite, SWT.NONE);
		group.setLayout(GridLayoutFactory.fillDefaults().create());
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, true)
				.create());

		Composite debugComposite = new Composite(group, SWT.NONE);
		debugComposite.setLayout(GridLayoutFactory.fillDefaults()
				.numColumns(3).equalWidth(false).create());
		debugComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true,
				true).create());

		Label projectLabel = new Label(debugComposite, SWT.NONE);
		projectLabel.setText("Project:");
		projectLabel.setLayoutData(GridDataFactory.fillDefaults().indent(18, 0)
				.align(SWT.LEFT, SWT.CENTER).create());

		projectText = new Text(debugComposite, SWT.BORDER);
		projectText.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		projectText.addModifyListener(getModifyListener());

		projectBrowse = new Button(debugComposite, SWT.PUSH);
		projectBrowse.setText("Workspace...");
		projectBrowse.setLayoutData(GridDataFactory.fillDefaults().create());
		projectBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IProject chosenProject = chooseProject();
				if (chosenProject == null) {
					return;
				}
				selectedProject = chosenProject;
				// Only the first selection creates the configuration and copies its port into the
				// field; later picks change just the project name.
				if (initialProject == null) {
					initialProject = selectedProject;
					createInitialLaunchConfiguration(selectedProject);
					portText.setText(String
							.valueOf(launchConfiguration.getPort()));
				}
				projectText.setText(selectedProject.getName());
				updateButtons();
			}
		});

		Label portLabel = new Label(debugComposite, SWT.NONE);
		portLabel.setText("Port:");
		portLabel.setLayoutData(GridDataFactory.fillDefaults().indent(18, 0)
				.create());

		portText = new Text(debugComposite, SWT.BORDER);
		portText.setLayoutData(GridDataFactory.fillDefaults().span(2, 1)
				.grab(true, false).create());
		portText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					// Integer.valueOf is auto-unboxed into setPort, and an unparseable value
					// leaves the previous port in the configuration.
					launchConfiguration.setPort(Integer.valueOf(portText
							.getText()));
				} catch (Throwable t) {
					// ignored; the port is validated in isValid
				}
				scheduleUpdateJob();
			}
		});

		link = new Link(debugComposite, SWT.NONE);
		link.setText("For advanced configuration, open the <a>launch.json</a> editor.");
		link.setLayoutData(GridDataFactory.fillDefaults().span(3, 1)
				.align(SWT.RIGHT, SWT.CENTER).create());
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleConfigure();
			}
		});
		return group;

	}

	@Override
	protected void updateFieldsState() {
		// Fills the project name and port from the current selection and configuration; the link
		// is enabled only when launch.json exists, and a failure is logged and disables it.
		projectText.setText(selectedProject.getName());
		portText.setText(String.valueOf(launchConfiguration.getPort()));
		try {
			File launchJsonFile = getLaunchJsonFile();
			link.setEnabled(selectedProject != null
					&& launchJsonFile != null && launchJsonFile.exists());
		} catch (Exception e) {
			CodeDebug.getDefault().log(e);
			link.setEnabled(false);
		}
	}

	public String getName() {
		return "PHP Debug Settings";
	}

	@Override
	protected boolean isConfPackInstalled() {
		return isPackInstalled();
	}

	@Override
	protected String getConfWarningMessage() {
		return "Debugging PHP requires the PHP Extension Pack for CodeMix.  <a>Install</a> it now.";
	}

	@Override
	protected String getMissConfiguredPackMessage() {
		return "Recommended settings for debugging PHP are not set.  <a>Configure</a>.";
	}

	@Override
	protected String getPackID() {
		return "php";
	}

	public boolean isValid(ILaunchConfiguration launchConfig) {

		// Clears any earlier error, then checks the project before the port; the port is not
		// checked once the project fails.
		setErrorMessage(null);
		if (!validateProject(projectText.getText())
				|| !validatePort(portText.getText())) {
			return false;
		}
		return true;
	}

	@Override
	protected String[] getExtensions() {
		// A web session has no program file, so it declares no file extensions.
		return new String[] {};
	}

	@Override
	protected boolean isValidLaunchConfiguration() {
		if (launchConfiguration == null) {
			return false;
		}
		// The stored integer port is turned back into text so that the same validatePort check
		// used for the field applies.
		if (!validatePort(String.valueOf(launchConfiguration.getPort()))) {
			return false;
		}
		return true;
	}

}
