/*
 * A launch configuration tab for Python programs, built from project and program fields, two
 * browse buttons and a link to the launch.json editor. It keeps these widgets in step with the
 * superclass's shared launchConfiguration. Choosing a project enables the program controls. Typing
 * or browsing for a program writes the program and a working directory (the program's parent
 * folder, passed through appendWorkspaceRootVariable) into that object. canSave gates
 * performLaunchConfigApply, and createDetailControl must run before initialzeDebugForm or
 * updateFieldsState, because those write to the widgets it creates.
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

public class PythonLaunchConfigurationSettingTab extends
		AbstractLaunchConfigurationSettingsTab {

	/**
	 * Returned by getExtensions as the file extensions this tab handles.
	 */
	public static final String[] PYTHON_FILE_EXTENSION = { "py", "cpy", "gyp", "gypi", "pyw", "rpy" };

	private Text projectText;
	private Text fileText;

	private Button projectBrowse;
	private Button fileBrowse;
	private Link link;

	@Override
	protected Composite createDetailControl(Composite parent) {

		Group group = createScriptGroup(parent);
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, true)
				.create());
		return group;
	}

	@Override
	public void initialzeDebugForm(ILaunchConfiguration configuration) {
		// Leaves the fields untouched when the tab is invalid or no launch.json project is found.
		if (isInvalid())
			return;

		IProject project = getLaunchJsonProject();
		if (project == null)
			return;

		selectedProject = getLaunchJsonProject();
		updateFieldsState();
	}

	private String initFileText() {
		return initProgramText();
	}

	private String initProgramText() {
		// Both the "${file}" placeholder and null show as an empty field; any other program string
		// is shown as is.
		if ("${file}".equals(launchConfiguration.getProgram())) {
			return "";
		}

		if (launchConfiguration.getProgram() == null) {
			return "";
		}

		return launchConfiguration.getProgram();
	}

	public boolean canSave() {
		if (isInvalid()) {
			return false;
		}

		try {
			// If the resolved program is an existing file, saving depends only on isDirty.
			// Otherwise saving is also refused while the name equals the original name. Any
			// Throwable from resolving or checking the path makes the result false.
			String program = resolveWorkspaceRootVariable(launchConfiguration
					.getProgram());
			if (!"${file}".equals(program) && new File(program).isFile()) {
				return isDirty();
			}

			if (launchConfiguration.getName().equals(launchConfiguration.getOriginalName())) {
				return false;
			}
			return isDirty();
		} catch (Throwable t) {
		}
		return false;
	}

	public void performLaunchConfigApply(ILaunchConfigurationWorkingCopy config) {
		if (!canSave()) {
			return;
		}

		// The program is read from the field rather than launchConfiguration. The unresolved text
		// is stored as the program, while the working directory comes from the resolved file's
		// parent; nothing is written if that file does not exist.
		String program = fileText.getText();

		File programFile = new File(resolveWorkspaceRootVariable(program));
		if (programFile.exists()) {
			launchConfiguration.setProgram(program);

			launchConfiguration.setCwd(appendWorkspaceRootVariable(programFile
					.getParentFile().getAbsolutePath()));

		}

	}

	private Group createScriptGroup(Composite mainSettingsComposite) {
		// Three columns hold a label, a text field and a button per row, and the link spans all
		// three.
		final Group group = new Group(mainSettingsComposite, SWT.FILL);
		group.setLayout(GridLayoutFactory.fillDefaults().create());

		Composite debugComposite = new Composite(group, SWT.NONE);
		debugComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3)
				.equalWidth(false).create());
		debugComposite.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, true).create());

		Label projectLabel = new Label(debugComposite, SWT.NONE);
		projectLabel.setText("Project:");
		projectLabel.setLayoutData(GridDataFactory.fillDefaults()
				.indent(18, 0).align(SWT.LEFT, SWT.CENTER).create());

		projectText = new Text(debugComposite, SWT.BORDER);
		projectText.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false).align(SWT.FILL, SWT.CENTER).create());

		projectText.addModifyListener(getModifyListener());

		projectBrowse = new Button(debugComposite, SWT.PUSH);
		projectBrowse.setText("Workspace...");
		projectBrowse
				.setLayoutData(GridDataFactory.fillDefaults().create());
		projectBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A null choice (for example a cancelled dialog) changes nothing. Only the first
				// chosen project becomes initialProject and triggers
				// createInitialLaunchConfiguration.
				IProject chosenProject = chooseProject();
				if (chosenProject == null)
					return;
				selectedProject = chosenProject;
				if (initialProject == null) {
					initialProject = selectedProject;
					createInitialLaunchConfiguration(selectedProject);
				}
				fileText.setEnabled(true);
				fileBrowse.setEnabled(true);
				projectText.setText(selectedProject.getName());
				updateButtons();
			};
		});

		Label shellLabel = new Label(debugComposite, SWT.NONE);
		shellLabel.setText("Program:");
		shellLabel.setLayoutData(GridDataFactory.fillDefaults()
				.indent(18, 0).align(SWT.LEFT, SWT.CENTER).create());

		fileText = new Text(debugComposite, SWT.BORDER);
		fileText.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		fileText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Every edit writes the raw text into the program at once. The working directory
				// changes only when the resolved path is an existing file other than the
				// placeholder, so a half-typed path keeps the previous directory.
				String program = fileText.getText();
				launchConfiguration.setProgram(program);
				program = resolveWorkspaceRootVariable(launchConfiguration.getProgram());

				if (!"${file}".equals(program) && new File(program).isFile()) {
					launchConfiguration.setCwd(appendWorkspaceRootVariable(new File(program).getParentFile()
							.getAbsolutePath()));
				}
				scheduleUpdateJob();
			}

		});

		// Stays disabled until a project is chosen.
		fileText.setEnabled(false);

		fileBrowse = new Button(debugComposite, SWT.PUSH);
		fileBrowse.setText("Browse...");
		fileBrowse
				.setLayoutData(GridDataFactory.fillDefaults().create());
		fileBrowse.setEnabled(false);

		fileBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IFile file = selectProgram();
				if (file != null) {
					File programFile = file.getLocation().toFile();
					if (programFile.exists()) {
						// Setting fileText also fires the modify listener above, which writes the
						// same program and working directory.
						fileText.setText(appendWorkspaceRootVariable(programFile
								.getAbsolutePath()));
						launchConfiguration.setProgram(appendWorkspaceRootVariable(programFile
								.getAbsolutePath()));
						launchConfiguration.setCwd(appendWorkspaceRootVariable(programFile
								.getParentFile().getAbsolutePath()));
					}
				}
				updateButtons();
			};
		});

		link = new Link(debugComposite, SWT.NONE);
		link.setText("For advanced configuration, open the <a>launch.json</a> editor.");
		link.setLayoutData(GridDataFactory.fillDefaults().span(3, 1)
				.align(SWT.END, SWT.CENTER).create());
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleConfigure();
			}
		});
		return group;
	}

	protected void updateFieldsState() {
		projectText.setText(selectedProject != null ? selectedProject.getName()
				: "");
		// Read before fileText.setText, because that call fires the modify listener and overwrites
		// the program with the field text. For "${file}", initFileText gives "", the listener
		// stores "", and the next lines put "${file}" back.
		String program = launchConfiguration.getProgram();
		fileText.setText(selectedProject != null ? initFileText() : "");
		if ("${file}".equals(program)) {
			launchConfiguration.setProgram(program);
		}
		fileText.setEnabled(selectedProject != null);
		fileBrowse.setEnabled(selectedProject != null);

		try {
			// The link is enabled only with a selected project and an existing launch.json; any
			// exception is logged and the link disabled.
			File file = getLaunchJsonFile();
			link.setEnabled(selectedProject != null && file != null
					&& file.exists());
		} catch (Exception ex) {
			CodeDebug.getDefault().log(ex);
			link.setEnabled(false);
		}
	}

	public String getName() {
		return "Python Debug Settings";
	}

	@Override
	protected boolean isConfPackInstalled() {
		return isPackInstalled();
	}

	@Override
	protected String getConfWarningMessage() {
		return "Running and debugging Python requires the Python Extension Pack for CodeMix.  <a>Install</a> it now.";
	}

	@Override
	protected String getMissConfiguredPackMessage() {
		return "Recommended settings for running and debugging Python are not set.  <a>Configure</a>.";
	}

	@Override
	protected String getPackID() {
		return "python";
	}

	@Override
	public boolean isValid(ILaunchConfiguration config) {
		// Clears any earlier error first; the file field is not checked when the project check
		// fails.
		setErrorMessage(null);

		if (validateProject(projectText.getText())
				&& validateFile(fileText.getText())) {
			return true;
		}

		return false;
	}

	@Override
	protected String[] getExtensions() {
		return PYTHON_FILE_EXTENSION;
	}

	@Override
	protected boolean isValidLaunchConfiguration() {
		// A missing configuration counts as invalid.
		if (launchConfiguration == null)
			return false;

		return validateProgram(launchConfiguration.getProgram());
	}
}
