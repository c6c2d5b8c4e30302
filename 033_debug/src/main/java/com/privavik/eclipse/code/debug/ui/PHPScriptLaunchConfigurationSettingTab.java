/*
 * Builds the settings form for launching a single PHP script. The form has a project chooser, a
 * program path field and an optional PHP executable field, and each field writes straight into the
 * launchConfiguration held by the base tab. The program and executable widgets stay disabled until
 * a project is selected, either from the launch.json project in initialzeDebugForm or through the
 * Workspace button, whose first use also creates the initial launch configuration. Edits schedule
 * an update job, and canSave gates performLaunchConfigApply, which derives the working directory
 * from the program's parent folder. Paths are resolved with resolveWorkspaceRootVariable before
 * every file-system check.
 */
package com.privavik.eclipse.code.debug.ui;

import com.privavik.eclipse.code.core.util.ExecutableLocator;
import com.privavik.eclipse.code.debug.CodeDebug;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class PHPScriptLaunchConfigurationSettingTab extends
		AbstractLaunchConfigurationSettingsTab {

	/**
	 * Returned as is by getExtensions, so callers get this shared array itself and must not modify
	 * it.
	 */
	private static final String[] PHP_EXTENSIONS = new String[] { "php", "ctp",
			"php4", "php5", "phtml" };

	private Text projectText;
	private Text fileText;
	private Button projectBrowse;
	private Button fileBrowse;
	private Text runtimeExecutableText;
	private Button runtimeExecutableBrowse;
	private Link link;

	@Override
	protected Composite createDetailControl(Composite parent) {
		Composite mainControl = new Composite(parent, SWT.NONE);
		mainControl.setLayoutData(GridDataFactory.fillDefaults().grab(true,
				true).create());
		mainControl.setLayout(GridLayoutFactory.fillDefaults().create());

		Group programGroup = createScriptGroup(mainControl);
		programGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true,
				false).create());

		Group advancedGroup = createAdvancedGroup(mainControl);
		advancedGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true,
				false).create());

		return mainControl;
	}

	@Override
	public void initialzeDebugForm(ILaunchConfiguration configuration) {
		// An invalid tab state leaves the form untouched.
		if (isInvalid()) {
			return;
		}
		// The form is filled only when a launch.json project exists; otherwise selectedProject and
		// the fields keep their current state.
		IProject launchJsonProject = getLaunchJsonProject();
		if (launchJsonProject == null) {
			return;
		}
		selectedProject = getLaunchJsonProject();
		updateFieldsState();
	}

	/**
	 * The program field and the program text use the same rule, so both show the same value.
	 */
	private String initFileText() {
		return initProgramText();
	}

	/**
	 * Null maps to an empty string because SWT Text.setText rejects null.
	 */
	private String initExecutableText() {
		return launchConfiguration.getRuntimeExecutable() != null ? launchConfiguration
				.getRuntimeExecutable() : "";
	}

	/**
	 * Hides the "${file}" placeholder and null so the field shows only a concrete path; for
	 * example "${file}" gives "" and "/w/a.php" is returned unchanged.
	 */
	private String initProgramText() {
		return !"${file}".equals(launchConfiguration.getProgram())
				&& launchConfiguration.getProgram() != null ? launchConfiguration
				.getProgram() : "";
	}

	/**
	 * A program that resolves to an existing file lets the dirty state decide. Otherwise saving
	 * needs a renamed configuration that is also dirty. Any exception while resolving or checking
	 * the path counts as not savable.
	 */
	public boolean canSave() {
		if (isInvalid()) {
			return false;
		}
		try {
			// verify that the source file exists
			String program = resolveWorkspaceRootVariable(launchConfiguration
					.getProgram());
			if (!"${file}".equals(program) && new File(program).isFile()) {
				return isDirty();
			}
			// verify that the name was changed
			if (launchConfiguration.getName().equals(
					launchConfiguration.getOriginalName())) {
				// The program is missing or is the placeholder, and the name is unchanged, so
				// there is nothing worth saving.
				return false;
			}
			return isDirty();
		} catch (Throwable e) {
			return false;
		}
	}

	@Override
	public void performLaunchConfigApply(
			ILaunchConfigurationWorkingCopy configuration) {
		// Apply uses the same gate as the Save button, so a blocked save writes nothing.
		if (!canSave()) {
			return;
		}

		// The raw field text is stored, but the existence check and the working directory use the
		// resolved path; a missing file leaves program and cwd as they were.
		String program = fileText.getText();
		File programFile = new File(resolveWorkspaceRootVariable(program));
		if (programFile.exists()) {
			launchConfiguration.setProgram(program);
			launchConfiguration.setCwd(appendWorkspaceRootVariable(programFile
					.getParentFile().getAbsolutePath()));
		}
	}

	/**
	 * Lays out a three-column grid where each row holds a label, an input and a button.
	 */
	private Group createScriptGroup(Composite mainSettingsComposite) {
		Group group = new Group(mainSettingsComposite, SWT.FILL);
		group.setLayout(GridLayoutFactory.fillDefaults().create());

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
				// chooseProject returns null when the dialog is cancelled, which leaves the
				// selection unchanged.
				IProject chosenProject = chooseProject();
				if (chosenProject == null) {
					return;
				}
				selectedProject = chosenProject;
				// Only the very first selection creates the initial launch configuration; later
				// picks change just the project shown and the enabled state.
				if (initialProject == null) {
					initialProject = selectedProject;
					createInitialLaunchConfiguration(selectedProject);
				}
				fileText.setEnabled(true);
				fileBrowse.setEnabled(true);
				projectText.setText(selectedProject.getName());
				updateButtons();
			}
		});

		Label fileLabel = new Label(debugComposite, SWT.NONE);
		fileLabel.setText("Program:");
		fileLabel.setLayoutData(GridDataFactory.fillDefaults().indent(18, 0)
				.align(SWT.LEFT, SWT.CENTER).create());

		fileText = new Text(debugComposite, SWT.BORDER);
		fileText.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		// Runs on every keystroke. The program is always updated, but cwd changes only once the
		// resolved text names an existing file that is not the placeholder. While "/w/src/a.p" is
		// being typed, cwd keeps its old value; at "/w/src/a.php" it becomes the variable form of
		// "/w/src".
		fileText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String text = fileText.getText();
				launchConfiguration.setProgram(text);
				String program = resolveWorkspaceRootVariable(launchConfiguration
						.getProgram());
				if (!"${file}".equals(program) && new File(program).isFile()) {
					launchConfiguration
							.setCwd(appendWorkspaceRootVariable(new File(program)
									.getParentFile().getAbsolutePath()));
				}
				scheduleUpdateJob();
			}

		});
		// Disabled until a project is chosen; updateFieldsState and the Workspace button enable
		// it.
		fileText.setEnabled(false);

		fileBrowse = new Button(debugComposite, SWT.PUSH);
		fileBrowse.setText("Browse...");
		fileBrowse.setLayoutData(GridDataFactory.fillDefaults().create());
		fileBrowse.setEnabled(false);
		fileBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result means no program was picked, but the buttons are still refreshed
				// below.
				IFile selectProgram = selectProgram();
				if (selectProgram != null) {
					File file = selectProgram.getLocation().toFile();
					if (file.exists()) {
						// setText fires the modify listener above, which already stores program
						// and cwd; the explicit sets that follow store the same values.
						fileText.setText(appendWorkspaceRootVariable(file
								.getAbsolutePath()));
						launchConfiguration
								.setProgram(appendWorkspaceRootVariable(file
										.getAbsolutePath()));
						launchConfiguration
								.setCwd(appendWorkspaceRootVariable(file
										.getParentFile().getAbsolutePath()));
					}
				}
				updateButtons();
			}
		});

		return group;
	}

	/**
	 * The "Advanced" heading is a sibling of the group in the main composite, so it sits above the
	 * group rather than inside its border.
	 */
	private Group createAdvancedGroup(Composite mainSettingsComposite) {

		Label advancedLabel = new Label(mainSettingsComposite, SWT.NONE);
		advancedLabel.setText("Advanced");
		advancedLabel.setLayoutData(GridDataFactory.fillDefaults().indent(5, 5)
				.align(SWT.LEFT, SWT.CENTER).create());

		Group group = new Group(mainSettingsComposite, SWT.FILL);
		group.setLayout(GridLayoutFactory.fillDefaults().create());

		Composite debugComposite = new Composite(group, SWT.NONE);
		debugComposite.setLayout(GridLayoutFactory.fillDefaults()
				.numColumns(3).equalWidth(false).create());
		debugComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true,
				true).create());

		Label runtimeExecutable = new Label(debugComposite, SWT.NONE);
		runtimeExecutable.setText("PHP Executable:");
		runtimeExecutable.setLayoutData(GridDataFactory.fillDefaults()
				.indent(18, 0).align(SWT.LEFT, SWT.CENTER).create());

		runtimeExecutableText = new Text(debugComposite, SWT.BORDER);
		runtimeExecutableText.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		// Only text naming an existing file is kept; an empty value or a non-file value stores
		// null, which the hint text below describes as the workspace-default executable.
		runtimeExecutableText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String text = runtimeExecutableText.getText();
				if (text != null && !"".equals(text)
						&& new File(text).isFile()) {
					launchConfiguration.setRuntimeExecutable(text);
				} else {
					launchConfiguration.setRuntimeExecutable(null);
				}
				scheduleUpdateJob();
			}
		});
		runtimeExecutableText.setEnabled(false);
		runtimeExecutableText
				.setMessage("If not specified, workspace-default executable will be used.");

		runtimeExecutableBrowse = new Button(debugComposite, SWT.PUSH);
		runtimeExecutableBrowse.setText("Browse...");
		runtimeExecutableBrowse.setLayoutData(GridDataFactory.fillDefaults()
				.create());
		runtimeExecutableBrowse.setEnabled(false);
		runtimeExecutableBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog opens in the OS executables directory and filters on "*.exe" on
				// Windows and "*" elsewhere.
				FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
				fd.setText("Select executable file");
				fd.setFilterPath(ExecutableLocator.getOSExecutablesDirectory());
				String[] filterExt = { "win32".equals(Platform.getOS()) ? "*.exe"
						: "*" };
				fd.setFilterExtensions(filterExt);
				String result = fd.open();

				// A cancelled dialog returns null, so the field and the configuration are left
				// alone.
				if (result != null && !result.isEmpty()) {
					File file = new File(result);
					if (file.exists()) {
						// setText also triggers the modify listener, which stores the same path.
						runtimeExecutableText.setText(file.getAbsolutePath());
						launchConfiguration.setRuntimeExecutable(file
								.getAbsolutePath());
					} else {
						// A chosen path that does not exist clears both the field and the stored
						// executable.
						runtimeExecutableText.setText("");
						launchConfiguration.setRuntimeExecutable(null);
					}
				}
				updateButtons();
			}
		});

		// Spans all three columns and is right-aligned; clicking it hands off to handleConfigure.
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
		projectText.setText(selectedProject != null ? selectedProject.getName()
				: "");
		// The program is read before fileText.setText, because that call fires the modify listener
		// and overwrites the stored program with the displayed text.
		String program = launchConfiguration.getProgram();
		fileText.setText(selectedProject != null ? initFileText() : "");
		// A "${file}" program is shown as an empty field, and the listener has just stored "", so
		// the placeholder is written back here.
		if ("${file}".equals(program)) {
			launchConfiguration.setProgram(program);
		}
		runtimeExecutableText.setText(initExecutableText());
		// Every program and executable control follows the project selection, so nothing is
		// editable until a project exists.
		fileText.setEnabled(selectedProject != null);
		fileBrowse.setEnabled(selectedProject != null);
		runtimeExecutableBrowse.setEnabled(selectedProject != null);
		runtimeExecutableText.setEnabled(selectedProject != null);
		// The link is enabled only when a project is selected and its launch.json file exists; a
		// lookup failure is logged and disables the link.
		try {
			File launchJsonFile = getLaunchJsonFile();
			link.setEnabled(selectedProject != null
					&& launchJsonFile != null && launchJsonFile.exists());
		} catch (Exception ex) {
			CodeDebug.getDefault().log(ex);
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
	protected String getPackID() {
		return "php";
	}

	@Override
	protected String getMissConfiguredPackMessage() {
		return "Recommended settings for debugging PHP are not set.  <a>Configure</a>.";
	}

	/**
	 * Clears any earlier error, then checks project, program and executable in order; the first
	 * failing check stops the rest.
	 */
	public boolean isValid(ILaunchConfiguration launchConfig) {
		setErrorMessage(null);
		if (!validateProject(projectText.getText())
				|| !validateFile(fileText.getText())
				|| !validateExecutable(runtimeExecutableText.getText())) {
			return false;
		}
		return true;
	}

	@Override
	protected String[] getExtensions() {
		return PHP_EXTENSIONS;
	}

	/**
	 * Checks the stored program instead of the field text, together with the executable field
	 * text, and fails when there is no configuration yet.
	 */
	@Override
	protected boolean isValidLaunchConfiguration() {
		if (launchConfiguration == null) {
			return false;
		}
		if (!validateProgram(launchConfiguration.getProgram())
				|| !validateExecutable(runtimeExecutableText.getText())) {
			return false;
		}
		return true;
	}
}
