/*
 * Settings tab for Go launch configurations. It has a project row, a program row and a link that
 * opens the launch.json editor. createDetailControl builds the widgets, and initialzeDebugForm
 * then sets the inherited selectedProject and refreshes the widgets, so the widgets must exist
 * first. Edits to the widgets are written straight into the inherited launchConfiguration: the
 * program, and the cwd derived from the program's parent folder. canSave gates
 * performLaunchConfigApply, and validation checks both the project text and the program text.
 */
package com.privavik.eclipse.code.debug.ui;

import com.privavik.eclipse.code.debug.CodeDebug;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;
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

public class GoLaunchConfigurationSettingTab extends AbstractLaunchConfigurationSettingsTab {

	public static final String[] GO_FILE_EXTENSION = { "go" };

	private Text projectText;
	private Text fileText;
	private Button projectBrowse;
	private Button fileBrowse;
	private Link link;

	@Override
	protected Composite createDetailControl(Composite parent) {
		final Group group = createScriptGroup(parent);
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		return group;
	}

	@Override
	public void initialzeDebugForm(ILaunchConfiguration configuration) {
		if (isInvalid()) {
			return;
		}

		// No project is selected and the fields are not refreshed when no launch.json project is
		// found.
		IProject launchJsonProject = getLaunchJsonProject();
		if (launchJsonProject == null) {
			return;
		}

		selectedProject = getLaunchJsonProject();

		updateFieldsState();
	}

	private String initFileText() {
		return initProgramText();
	}

	/**
	 * Returns the program unless it is null or the "${file}" placeholder, in which case it returns
	 * "". For example, "${file}" leaves the field empty.
	 */
	private String initProgramText() {
		return (!"${file}".equals(launchConfiguration.getProgram())) && launchConfiguration.getProgram() != null
				? launchConfiguration.getProgram() : "";
	}

	@Override
	public boolean canSave() {
		if (isInvalid()) {
			return false;
		}

		try {
			// The program is resolved before the file check, so a value that carries the workspace
			// root variable can match a real file.
			String program = resolveWorkspaceRootVariable(launchConfiguration.getProgram());
			if (!("${file}".equals(program)) && new File(program).isFile()) {
				return isDirty();
			}

			// While the program is not a concrete file, the configuration can be saved only after
			// a rename, and only if it is also dirty.
			if (launchConfiguration.getName().equals(launchConfiguration.getOriginalName())) {
				return false;
			}
			return isDirty();

		} catch (Throwable e) {
			return false;
		}
	}

	@Override
	public void performLaunchConfigApply(ILaunchConfigurationWorkingCopy configuration) {
		if (!canSave()) {
			return;
		}

		// The raw text, which may still carry the workspace root variable, becomes the program.
		// Only the resolved path is used for the existence check and for the parent folder.
		String program = fileText.getText();
		File programFile = new File(resolveWorkspaceRootVariable(program));
		if (programFile.exists()) {
			launchConfiguration.setProgram(program);
			launchConfiguration.setCwd(appendWorkspaceRootVariable(programFile.getParentFile().getAbsolutePath()));
		}
	}

	private Group createScriptGroup(Composite mainSettingsComposite) {
		Group group = new Group(mainSettingsComposite, SWT.SHADOW_IN);

		group.setLayout(GridLayoutFactory.fillDefaults().create());

		Composite debugComposite = new Composite(group, SWT.NONE);
		// Three columns per row: a label, a field that grabs the extra width, and a button.
		debugComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).create());
		debugComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		Label projectLabel = new Label(debugComposite, SWT.NONE);
		projectLabel.setText("Project:");
		projectLabel.setLayoutData(GridDataFactory.fillDefaults().indent(18, 0).align(SWT.LEFT, SWT.CENTER).create());

		projectText = new Text(debugComposite, SWT.BORDER);
		projectText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		projectText.addModifyListener(getModifyListener());

		projectBrowse = new Button(debugComposite, SWT.PUSH);
		projectBrowse.setText("Workspace...");
		projectBrowse.setLayoutData(GridDataFactory.fillDefaults().create());
		projectBrowse.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cancelling the chooser leaves all state and widgets unchanged.
				IProject chosenProject = chooseProject();
				if (chosenProject == null) {
					return;
				} else {
					selectedProject = chosenProject;
					// Project was chosen, so add launch configuration here
					if (initialProject == null) {
						initialProject = selectedProject;
						createInitialLaunchConfiguration(selectedProject);
					}
				}

				// The program controls are disabled until a project has been chosen.
				fileText.setEnabled(true);
				fileBrowse.setEnabled(true);

				projectText.setText(selectedProject.getName());
				updateButtons();
			}
		});

		Label fileLabel = new Label(debugComposite, SWT.NONE);
		fileLabel.setText("Program:");
		fileLabel.setLayoutData(GridDataFactory.fillDefaults().indent(18, 0).align(SWT.LEFT, SWT.CENTER).create());

		fileText = new Text(debugComposite, SWT.BORDER);
		fileText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		fileText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				String text = fileText.getText();
				// Every change, each keystroke included, is written into the program. The cwd
				// follows only when the text resolves to an existing file.
				launchConfiguration.setProgram(text);
				String program = resolveWorkspaceRootVariable(launchConfiguration.getProgram());
				if (!("${file}".equals(program)) && new File(program).isFile()) {
					launchConfiguration.setCwd(appendWorkspaceRootVariable(new File(program).getParentFile().getAbsolutePath()));
				}
				scheduleUpdateJob();
			}
		});
		fileText.setEnabled(false);

		fileBrowse = new Button(debugComposite, SWT.PUSH);
		fileBrowse.setText("Browse...");
		fileBrowse.setLayoutData(GridDataFactory.fillDefaults().create());
		fileBrowse.setEnabled(false);

		fileBrowse.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				IFile selectProgram = selectProgram();
				if (selectProgram != null) {
					File file = selectProgram.getLocation().toFile();
					if (file.exists()) {
						// Setting the text also fires the modify listener, which stores the same
						// program and cwd as the next two lines.
						fileText.setText(appendWorkspaceRootVariable(file.getAbsolutePath()));
						launchConfiguration.setProgram(appendWorkspaceRootVariable(file.getAbsolutePath()));
						launchConfiguration.setCwd(appendWorkspaceRootVariable(file.getParentFile().getAbsolutePath()));
					}
				}

				updateButtons();
			}
		});

		link = new Link(debugComposite, SWT.NONE);
		link.setText("For advanced configuration, open the <a>launch.json</a> editor.");
		link.setLayoutData(
				GridDataFactory.fillDefaults().span(3, 1).align(SWT.END, SWT.CENTER).create());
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
		projectText.setText(selectedProject != null ? selectedProject.getName() : "");
		String program = launchConfiguration.getProgram();
		// Setting the text can fire the modify listener, which overwrites the program with the
		// field's text. Because initFileText turns "${file}" into "", the placeholder captured
		// above is written back when that was the program.
		fileText.setText(selectedProject != null ? initFileText() : "");
		if ("${file}".equals(program)) {
			launchConfiguration.setProgram(program);
		}

		fileText.setEnabled(selectedProject != null);
		fileBrowse.setEnabled(selectedProject != null);

		try {
			File launchJsonFile = getLaunchJsonFile();
			// The link is enabled only with a selected project and an existing launch.json file.
			// Any exception is logged and leaves the link disabled.
			link.setEnabled(selectedProject != null && launchJsonFile != null && launchJsonFile.exists());
		} catch (Exception e) {
			CodeDebug.getDefault().log(e);
			link.setEnabled(false);
		}
	}

	@Override
	public String getName() {
		return "Go Debug Settings";
	}

	@Override
	protected boolean isConfPackInstalled() {
		return isPackInstalled();
	}

	@Override
	protected String getConfWarningMessage() {
		return "Running and debugging Go requires the Go Extension Pack for CodeMix.  <a>Install</a> it now.";
	}

	@Override
	protected String getMissConfiguredPackMessage() {
		return "Recommended settings for running and debugging Go are not set.  <a>Configure</a>.";
	}

	@Override
	protected String getPackID() {
		return "go";
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// Clears an earlier error before checking the project text first, then the program text.
		setErrorMessage(null);
		if (!(validateProject(projectText.getText()) && validateFile(fileText.getText()))) {
			return false;
		}

		return true;
	}

	@Override
	protected String[] getExtensions() {
		return GO_FILE_EXTENSION;
	}

	@Override
	protected boolean isValidLaunchConfiguration() {
		// A null launchConfiguration is invalid. Otherwise only its program is validated.
		if (launchConfiguration == null) {
			return false;
		}
		return validateProgram(launchConfiguration.getProgram());
	}

}
