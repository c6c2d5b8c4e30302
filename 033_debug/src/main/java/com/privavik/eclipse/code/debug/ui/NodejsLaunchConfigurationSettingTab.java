/*
 * Builds the Node.js debug settings tab and keeps its widgets and the shared launchConfiguration
 * in step. Each edit in a field writes its value into launchConfiguration and then calls
 * scheduleUpdateJob. updateFieldsState goes the other way, filling the widgets from the
 * configuration. Because setting a widget's text fires the same modify listeners, that refresh
 * also writes values back. The program field stays disabled until a project is chosen. canSave and
 * performLaunchConfigApply gate saving on the program path pointing at a real file. Environment
 * variables round-trip as properties-format text, and arguments round-trip through DebugPlugin's
 * parse and render.
 */
package com.privavik.eclipse.code.debug.ui;

import com.privavik.eclipse.code.debug.CodeDebug;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class NodejsLaunchConfigurationSettingTab extends AbstractLaunchConfigurationSettingsTab {

	private Text projectText;
	private Text fileText;
	private Button fileBrowse;
	private Button projectBrowse;
	private Text outFilesText;
	private Link link;
	private Button sourceMapCheck;
	private Text customArgsText;
	private Text envVarsText;
	/**
	 * Returned by getExtensions, which limits the program choices to these two file types.
	 */
	private static final String[] NODE_EXTENSIONS = new String[] { "js", "ts" }; //$NON-NLS-1$ //$NON-NLS-2$

	@Override
	protected Composite createDetailControl(Composite parent) {

		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(GridLayoutFactory.fillDefaults().create());
		comp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).create());
		// setControl must come before setHelp, because the help is attached to getControl().
		setControl(comp);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getHelpContextId());

		createNodeJSGroup(comp);
		createAdvancedGroup(comp);

		return comp;
	}

	/**
	 * Adds the Node.js configuration group with project and file information.
	 */
	private Group createNodeJSGroup(Composite mainSettingsComposite) {
		Group group = new Group(mainSettingsComposite, SWT.FILL);
		group.setLayout(GridLayoutFactory.fillDefaults().create());
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		Composite debugComposite = new Composite(group, SWT.NONE);
		// Three columns hold one label, text and button per row.
		debugComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).create());
		debugComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Project selection
		Label projectLabel = new Label(debugComposite, SWT.NONE);
		projectLabel.setText("Project:"); //$NON-NLS-1$
		projectLabel.setLayoutData(GridDataFactory.fillDefaults().indent(18, 0).align(SWT.LEFT, SWT.CENTER).create());

		projectText = new Text(debugComposite, SWT.BORDER);
		projectText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		projectText.addModifyListener(getModifyListener());

		projectBrowse = new Button(debugComposite, SWT.PUSH);
		projectBrowse.setText("Workspace..."); //$NON-NLS-1$
		projectBrowse.setLayoutData(GridDataFactory.fillDefaults().create());

		projectBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IProject project = chooseProject();
				if (project == null)
					return;
				selectedProject = project;

				// initialProject is set only on the first pick, so
				// createInitialLaunchConfiguration runs once. Later picks only change
				// selectedProject and the shown name.
				if (initialProject == null) {
					initialProject = selectedProject;
					// When a project is selected the first time we create the initial launch
					// configuration
					createInitialLaunchConfiguration(selectedProject);
				}
				// The program controls start disabled and only become usable once a project
				// exists.
				fileText.setEnabled(true);
				fileBrowse.setEnabled(true);
				projectText.setText(selectedProject.getName());
				updateButtons();

			}
		});

		// File location
		Label fileLabel = new Label(debugComposite, SWT.NONE);
		fileLabel.setText("Program:"); //$NON-NLS-1$
		fileLabel.setLayoutData(GridDataFactory.fillDefaults().indent(18, 0).align(SWT.LEFT, SWT.CENTER).create());

		fileText = new Text(debugComposite, SWT.BORDER);
		fileText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		fileText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				String text = fileText.getText();
				launchConfiguration.setProgram(text);
				String program = resolveWorkspaceRootVariable(launchConfiguration.getProgram());
				// The working directory follows the program only when the resolved path is an
				// existing regular file and not the placeholder. Typing a partial path such as
				// "src/ma" therefore leaves cwd unchanged.
				if (!"${file}".equals(program) && new File(program).isFile()) { //$NON-NLS-1$
					launchConfiguration.setCwd(
							appendWorkspaceRootVariable(new File(program).getParentFile().getAbsolutePath()));
				}

				scheduleUpdateJob();
			}
		});
		fileText.setEnabled(false);

		fileBrowse = new Button(debugComposite, SWT.PUSH);
		fileBrowse.setText("Browse..."); //$NON-NLS-1$
		fileBrowse.setLayoutData(GridDataFactory.fillDefaults().create());
		fileBrowse.setEnabled(false);

		fileBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IFile iFile = selectProgram();
				if (iFile != null) {
					File file = iFile.getLocation().toFile();
					if (file.exists()) {
						// Setting fileText also fires its modify listener, which writes the
						// program and cwd a second time from the same value.
						fileText.setText(appendWorkspaceRootVariable(file.getAbsolutePath()));
						launchConfiguration.setProgram(appendWorkspaceRootVariable(file.getAbsolutePath()));
						launchConfiguration
								.setCwd(appendWorkspaceRootVariable(file.getParentFile().getAbsolutePath()));
						// A .ts program gets the dist pattern filled in, while any other program
						// clears it. Either setText fires the out-files listener, which stores the
						// value.
						if (file.getName().endsWith(".ts")) { //$NON-NLS-1$
							outFilesText.setText("${workspaceRoot}/dist/**/*.js");// TODO: Check the tsconfig.json for the outDir. //$NON-NLS-1$
						} else {
							outFilesText.setText(""); //$NON-NLS-1$
						}
					} else {
						outFilesText.setText(""); //$NON-NLS-1$
					}
				}
				updateButtons();

			}
		});
		return group;
	}

	/**
	 * Create advanced control panel.
	 */
	private void createAdvancedGroup(Composite mainComp) {
		Label groupTitle = new Label(mainComp, SWT.NONE);
		groupTitle.setText("Advanced"); //$NON-NLS-1$
		groupTitle.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BOTTOM).indent(5, 10).create());

		Group group = new Group(mainComp, SWT.FILL);
		group.setLayout(GridLayoutFactory.fillDefaults().create());
		group.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

		Composite advancedComp = new Composite(group, SWT.NONE);
		advancedComp.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).create());
		advancedComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		Label outFilesLabel = new Label(advancedComp, SWT.NONE);
		outFilesLabel.setText("Out Files Pattern:"); //$NON-NLS-1$
		outFilesLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).indent(18, 0).create());

		outFilesText = new Text(advancedComp, SWT.BORDER);
		outFilesText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());

		outFilesText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				String text = outFilesText.getText();
				// Blank or whitespace-only text clears the out-files setting. Any other text
				// becomes a one-element array, the only element that initOutFilesText shows again.
				if (text == null || "".equals(text.trim())) { //$NON-NLS-1$
					launchConfiguration.setOutFiles(null);
				} else {
					launchConfiguration.setOutFiles(new String[] { text });
				}
				scheduleUpdateJob();
			}
		});

		sourceMapCheck = new Button(advancedComp, SWT.CHECK);
		sourceMapCheck.setText("Enable support for source maps"); //$NON-NLS-1$
		sourceMapCheck.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).indent(18, 0).create());

		sourceMapCheck.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The checkbox state is copied on every click.
				launchConfiguration.setSourceMap(sourceMapCheck.getSelection());
				scheduleUpdateJob();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Label envVarsLabel = new Label(advancedComp, SWT.NONE);
		envVarsLabel.setText("Environment Variables"); //$NON-NLS-1$
		envVarsLabel.setLayoutData(
				GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BOTTOM).span(2, 1).indent(18, 0).create());

		envVarsText = new Text(advancedComp, SWT.MULTI | SWT.WRAP | SWT.BORDER);
		envVarsText.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(2, 1).create());
		envVarsText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// The text is parsed again on every change, so a half-typed line is stored as it
				// stands.
				launchConfiguration.setEnvVars(parseEnvVars(envVarsText.getText()));
				scheduleUpdateJob();
			}
		});

		Label argsLabel = new Label(advancedComp, SWT.NONE);
		argsLabel.setText("Custom arguments"); //$NON-NLS-1$
		argsLabel.setLayoutData(
				GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BOTTOM).indent(18, 0).span(2, 1).create());

		customArgsText = new Text(advancedComp, SWT.MULTI | SWT.WRAP | SWT.BORDER);
		customArgsText.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(2, 1).create());
		customArgsText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// An empty field stores null arguments, as parseArgs returns null for it.
				launchConfiguration.setArgs(parseArgs(customArgsText.getText()));
				scheduleUpdateJob();
			}
		});

		link = new Link(advancedComp, SWT.NONE);
		link.setText("For advanced configuration, open the <a>launch.json</a> editor."); //$NON-NLS-1$
		link.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).align(SWT.RIGHT, SWT.CENTER).indent(18, 0).create());

		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The link is enabled only when launch.json exists; see updateFieldsState.
				handleConfigure();
			}
		});

	}

	@Override
	public boolean canSave() {
		// With the "${file}" placeholder or a path that is no regular file, saving is refused
		// unless the configuration has been renamed. For example, program "${file}" under the
		// original name gives false, while the same program under a new name falls through to
		// isDirty. Any Throwable, such as a null path reaching new File, also gives false.
		if (isInvalid())
			return false;
		try {
			String program = resolveWorkspaceRootVariable(launchConfiguration.getProgram());
			if ("${file}".equals(program) || !new File(program).isFile()) { //$NON-NLS-1$
				if (launchConfiguration.getName().equals(launchConfiguration.getOriginalName()))
					return false;
			}

			return isDirty();
		} catch (Throwable e) {
			return false;
		}
	}

	@Override
	public void performLaunchConfigApply(ILaunchConfigurationWorkingCopy configuration) {
		// Fields are copied into launchConfiguration only when the resolved program exists. The
		// stored program keeps the unresolved text, while cwd is rebuilt from the resolved parent
		// folder.
		if (!canSave())
			return;
		String program = fileText.getText();
		File programFile = new File(resolveWorkspaceRootVariable(program));
		if (programFile.exists()) {
			launchConfiguration.setProgram(program);
			launchConfiguration
					.setCwd(appendWorkspaceRootVariable(programFile.getParentFile().getAbsolutePath()));
			String text = outFilesText.getText();
			if (text == null || "".equals(text.trim())) { //$NON-NLS-1$
				launchConfiguration.setOutFiles(null);
			} else {
				launchConfiguration.setOutFiles(new String[] { text });
			}
		}

	}

	@Override
	protected void updateFieldsState() {
		// Each setText below may fire the matching modify listener, which writes the value back
		// into launchConfiguration.
		projectText.setText(selectedProject != null ? selectedProject.getName()
				: ""); //$NON-NLS-1$
		// If we have valid launchConfiguration then we update with the values from the
		// configuration
		String program = launchConfiguration.getProgram();
		// program is read before this line because an empty fileText makes the listener store ""
		// as the program. The next lines put the "${file}" placeholder back.
		fileText.setText(selectedProject != null ? initFileText() : ""); //$NON-NLS-1$
		if ("${file}".equals(program)) { //$NON-NLS-1$
			launchConfiguration.setProgram(program);
		}
		fileText.setEnabled(selectedProject != null);
		fileBrowse.setEnabled(selectedProject != null);
		String outFilesText2 = initOutFilesText();
		outFilesText.setText(outFilesText2);
		try {
			File launchJsonFile = getLaunchJsonFile();
			// The link needs both a project and an existing launch.json. If looking up the file
			// throws, the error is logged and the link is disabled.
			link.setEnabled(selectedProject != null && launchJsonFile != null && launchJsonFile.exists());
		} catch (Exception e) {
			CodeDebug.getDefault().log(e);
			link.setEnabled(false);
		}
		sourceMapCheck.setSelection(launchConfiguration.isSourceMap());
		envVarsText.setText(initEnvVarsText(launchConfiguration.getEnvVars()));
		customArgsText.setText(initArgsText(launchConfiguration.getArgs()));
	}

	/**
	 * Produces one "key=value" line per entry, in the map's iteration order. The final trim drops
	 * the trailing separator, and an empty or null map gives "".
	 */
	private String initEnvVarsText(Map<String, String> envVars) {
		if (envVars == null || envVars.isEmpty() || envVars.size() == 0) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder variables = new StringBuilder(""); //$NON-NLS-1$
		for (Iterator<String> iterator = envVars.keySet().iterator(); iterator.hasNext();) {
			String next = iterator.next();
			variables.append(
					MessageFormat.format("{0}={1}{2}", escapeEnvVar(next), escapeEnvVar(envVars.get(next)), System.getProperty("line.separator")));//$NON-NLS-1$ //$NON-NLS-2$
		}
		return variables.toString().trim();
	}

	private static String escapeEnvVar(String value) {
		// Backslashes are doubled so Properties.load in parseEnvVars reads them back unchanged.
		// For example, value C:\bin is shown as C:\\bin and parses back to C:\bin.
		return value != null ? value.replace("\\", "\\\\") : value; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private Map<String, String> parseEnvVars(String envVars) {
		// Empty text gives null, so the configuration holds no variables. Text holding only
		// comments or blank lines gives an empty map instead.
		if (envVars == null || envVars.isEmpty() || envVars.length() == 0) {
			return null;
		}
		Map<String, String> vars = new HashMap<>();
		Properties properties = new Properties();
		try {
			// Uses properties syntax: "A=1" and "B: 2" both parse, lines starting with # are
			// skipped, and a repeated key keeps its last value.
			properties.load(new StringReader(envVars));
		} catch (IOException e) {
			// We are using a string reader so any exception should not be thrown
			CodeDebug.getDefault().log(e);
		}
		Set<Map.Entry<Object, Object>> entrySet = properties.entrySet();
		if (entrySet.isEmpty()) {
			return vars;
		}
		// Properties.load stores only strings, so these casts hold for anything read from the
		// text.
		for (Map.Entry<Object, Object> next : entrySet) {
			// You have to make the assumption that any .env file being handled by this UI
			// is a simple map of strings (i.e. no maps, arrays or other objects)
			vars.put((String) next.getKey(), (String) next.getValue());
		}
		return vars;
	}

	private String[] parseArgs(String args) {
		if (args == null || args.isEmpty() || args.length() == 0) {
			return null;
		}
		// Splits on whitespace while respecting double quotes. For example, --port 9229 "a b"
		// yields three arguments, the last being a b.
		return DebugPlugin.parseArguments(args);
	}

	private String initArgsText(String[] args) {
		if (args == null || args.length == 0) {
			return ""; //$NON-NLS-1$
		}
		StringJoiner joiner = new StringJoiner(" "); //$NON-NLS-1$
		for (String next : args) {
			// Each argument is rendered on its own so that one containing spaces is quoted and
			// survives parseArgs as a single argument.
			joiner.add(DebugPlugin.renderArguments(new String[] { next }, null));
		}
		return joiner.toString().trim();
	}

	private String initFileText() {
		return initProgramText();
	}

	private String initProgramText() {
		// Both a null program and the "${file}" placeholder show as an empty field.
		return !"${file}".equals(launchConfiguration.getProgram()) && launchConfiguration.getProgram() != null ? //$NON-NLS-1$
				launchConfiguration.getProgram()
				: ""; //$NON-NLS-1$
	}

	private String initOutFilesText() {
		String[] outFiles = launchConfiguration.getOutFiles();
		// Only the first pattern is shown; a missing array, an empty array or a null first element
		// all give "".
		if (outFiles == null || outFiles.length == 0 || outFiles[0] == null) {
			return ""; //$NON-NLS-1$
		}
		return outFiles[0];
	}

	/**
	 * Initializes the form fields from the project of the launch.json file, if
	 * there is one.
	 */
	@Override
	protected void initialzeDebugForm(ILaunchConfiguration configuration) {

		// We get the project name from launch.json if it exists.
		IProject launchJsonProject = getLaunchJsonProject();
		// Without a project for launch.json, the form keeps its current values.
		if (launchJsonProject == null) {
			return;
		}

		selectedProject = getLaunchJsonProject();
		updateFieldsState();
	}

	@Override
	public String getName() {
		return "Node.js Debug Settings"; //$NON-NLS-1$
	}

	@Override
	protected boolean isConfPackInstalled() {
		return isPackInstalled();
	}

	@Override
	protected String getConfWarningMessage() {
		return "Running and debugging Node.js requires the Node.js Extension Pack for CodeMix.  <a>Install</a> it now."; //$NON-NLS-1$
	}

	@Override
	protected String getMissConfiguredPackMessage() {
		return "Recommended settings for running and debugging Node.js are not set.  <a>Configure</a>."; //$NON-NLS-1$
	}

	@Override
	protected String getPackID() {
		return "node"; //$NON-NLS-1$
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// The previous error is cleared first. Since && short-circuits, the file is checked only
		// when the project passes.
		setErrorMessage(null);
		return validateProject(projectText.getText()) && validateFile(fileText.getText());
	}

	@Override
	protected String[] getExtensions() {
		return NODE_EXTENSIONS;
	}

	@Override
	protected boolean isValidLaunchConfiguration() {
		// Without a configuration there is nothing to validate, so it counts as invalid.
		if (launchConfiguration == null) {
			return false;
		}
		return validateProgram(launchConfiguration.getProgram());
	}
}
