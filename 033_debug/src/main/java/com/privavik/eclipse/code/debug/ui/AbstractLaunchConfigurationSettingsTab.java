/*
 * Binds an Eclipse launch configuration to one entry of a project's .vscode/launch.json and edits
 * that entry in a launch dialog tab. initializeFrom caches the configuration's attributes, parses
 * launch.json into LaunchConfigurations, picks the entry whose normalized name matches, and keeps
 * a JSON deep copy so isDirty can compare it with the entry as loaded. A StackLayout shows either
 * the subclass's detail form or a message page when the file cannot be parsed. performApply
 * serializes the edited entry back into working-copy attributes, moving it between projects when
 * the user picked another one. The tab also removes entries when their launch configurations are
 * deleted, checks asynchronously that a required extension pack is installed and configured, and
 * offers field validators to subclasses.
 */
package com.privavik.eclipse.code.debug.ui;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.core.engine.JsonFileOffset;
import com.privavik.eclipse.code.core.engine.JsonOffsetUtil;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.LaunchConfiguration;
import com.privavik.eclipse.code.core.engine.model.LaunchConfigurations;
import com.privavik.eclipse.code.core.extensions.AvailablePack;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.core.extensions.SettingsGroup;
import com.privavik.eclipse.code.debug.CodeDebug;
import com.privavik.eclipse.code.debug.CodeLaunchManager;
import com.privavik.eclipse.code.debug.LaunchConfigurationsWriter;
import com.privavik.eclipse.code.dialogs.LicenseExpirationDialog;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformEditorUtil;
import com.privavik.eclipse.code.ui.extensions.ExtensionsUIService;
import com.privavik.eclipse.code.ui.extensions.PackConfigurationService;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.code.LicenseChecker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationListener;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.AbstractTextEditor;

/**
 * Subclasses provide the detail form, pack id, program extensions and validity check; this class
 * owns the launch.json reading, entry matching, page switching and attribute writing. It registers
 * itself as a launch configuration listener in the constructor and unregisters in dispose.
 */
public abstract class AbstractLaunchConfigurationSettingsTab extends AbstractLaunchConfigurationTab
		implements ILaunchConfigurationListener {

	/**
	 * Stored as the message link's data by showMessage, so the link's selection handler in
	 * createMessageArea knows which action to run.
	 */
	private static final String CONFIGURE_PACK_ACTION = "configurePack";
	private static final String INSTALL_PACK_ACTION = "installPack";

	/**
	 * Prefixed to generated launch.json text when no file exists yet, in
	 * prepareLaunchConfigurations and in the fallback branch of getLaunchconfigContents.
	 */
	private static final String LAUNCH_JSON_HEADER_CONTENT = "// Use IntelliSense to learn about possible attributes.\n"
			+ "// Hover to view descriptions of existing attributes.\n"
			+ "// For more information, visit: https://go.microsoft.com/fwlink/?linkid=830387\n";

	/**
	 * normalizeConfigurationName turns each of these characters into a space, so a launch.json
	 * name such as "Run:App" compares equal to the launch configuration name "Run App".
	 */
	private final static char[] DISALLOWED_CONFIG_NAME_CHARS = new char[] { '@', '&', '\\', '/', ':', '*', '?', '\"',
			'<', '>', '|', '\0' };

	/**
	 * Placeholder for the launch.json project's location; appendWorkspaceRootVariable writes it
	 * into paths and resolveWorkspaceRootVariable expands it again.
	 */
	private static final String WORKSPACE_FOLDER = "${workspaceFolder}";

	/**
	 * The configuration last passed to initializeFrom; its name and attributes drive entry
	 * matching and file lookup.
	 */
	protected ILaunchConfiguration configuration;
	/**
	 * Parsed launch.json, read only when still null in initializeFrom, so it stays cached across
	 * later initializeFrom calls; replaced by project moves, initial creation and after apply.
	 */
	protected LaunchConfigurations launchConfigurations;
	/**
	 * Editable deep copy of the matched entry; subclasses change it through the form and
	 * performApply serializes it.
	 */
	protected LaunchConfiguration launchConfiguration;

	/**
	 * The entry as loaded or created; isDirty compares it with launchConfiguration and postApply
	 * replaces it with a fresh copy.
	 */
	private LaunchConfiguration initialLaunchConfiguration;
	/**
	 * Set by readLaunchConfigurations when an existing configuration's launch.json cannot be read,
	 * and cleared by createInitialLaunchConfiguration when the target file does not exist yet;
	 * when true the message page is shown and performApply does nothing.
	 */
	private boolean invalid = false;
	private StackLayout stackLayout;
	private Composite mainControl;

	private Composite debugControl;
	private Composite messageControl;
	private Label messageText;
	private Button configurationButton;
	private Link messageLink;
	private Composite messageArea;
	private GridData messageGridData;
	/**
	 * Filled in by processPack once the pack lookup completes; it is null until then, and the
	 * settings button and installPack use its name.
	 */
	private AvailablePack pack;
	/**
	 * Result of the constructor's bounded wait on checkPackInstalled; stays false if the check did
	 * not finish in time or failed.
	 */
	private boolean installedPack;
	protected IProject selectedProject;
	protected IProject initialProject;
	/**
	 * Shared listener that subclasses attach to their text fields; each edit calls
	 * scheduleUpdateJob from AbstractLaunchConfigurationTab so the dialog re-validates.
	 */
	private ModifyListener basicModifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent evt) {
			scheduleUpdateJob();
		}
	};
	/**
	 * Snapshot of the configuration's attributes taken in initializeFrom;
	 * getConfigurationAttribute reads it, and creation and apply paths put values here that the
	 * launch configuration only sees when copied onto a working copy.
	 */
	private Map<String, Object> configurationAttributes;
	/**
	 * Invalid settings per group from the last validatePackConfiguration; their keys are handed to
	 * the preference dialog opened by the configure link.
	 */
	private Map<SettingsGroup, Map<String, String>> invalidSettings;

	/**
	 * Registers for launch configuration events, then, when a pack id exists, waits at most 100 ms
	 * for the installed check; a timeout or failure is logged and installedPack keeps false.
	 */
	public AbstractLaunchConfigurationSettingsTab() {
		super();
		DebugPlugin.getDefault().getLaunchManager().addLaunchConfigurationListener(this);
		if (isPackRequired()) {
			CompletableFuture<Boolean> packInstalled = checkPackInstalled();
			try {
				installedPack = packInstalled.get(100, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				CodeUI.getDefault().log(e);
			}
		}
	}

	/**
	 * Builds both pages on one StackLayout; neither is shown until initializeFrom sets topControl
	 * and calls layout.
	 */
	public void createControl(Composite parent) {
		mainControl = new Composite(parent, SWT.NONE);
		stackLayout = new StackLayout();
		mainControl.setLayout(stackLayout);
		mainControl.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

		debugControl = createDebugControl(mainControl);

		messageControl = new Composite(mainControl, SWT.NONE);
		messageControl.setLayout(GridLayoutFactory.fillDefaults().create());
		messageControl.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).create());

		createMessageGroup(messageControl);

		if (isPackRequired()) {
			Button button = new Button(mainControl, SWT.PUSH);
			// pack is usually not yet stored when the controls are built, so the label falls back
			// to the pack id.
			button.setText("Configure " + (pack != null ? pack.getName() : getPackID()) + " settings");
			button.setLayoutData(GridDataFactory.fillDefaults().create());
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);

				}
			});
		}

		setControl(mainControl);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getHelpContextId());
	}

	/**
	 * Warning area first (hidden until showMessage), then a "Program to run" title, then the
	 * subclass's detail composite which grabs the remaining space.
	 */
	protected Composite createDebugControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
		comp.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

		messageArea = createMessageArea(comp);

		Label groupTitle = new Label(comp, SWT.NONE);
		groupTitle.setText("Program to run");
		groupTitle.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BOTTOM).indent(5, 10).create());

		Composite debugControl = createDetailControl(comp);
		debugControl.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		return comp;
	}

	/**
	 * Page shown when launch.json is malformed: a wrapped explanation plus a button that runs
	 * handleConfigure to open the file in an editor.
	 */
	private void createMessageGroup(Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_IN);
		group.setLayout(GridLayoutFactory.fillDefaults().create());
		group.setLayoutData(GridDataFactory.fillDefaults().indent(0, 20).grab(true, false).create());

		Composite messageComposite = new Composite(group, SWT.NONE);
		messageComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		messageComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		messageText = new Label(messageComposite, SWT.WRAP);
		messageText.setText(
				"Configuration cannot be created properly due to the format of the launch.json file is not valid. Review and fix any format problem.");
		messageText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());

		configurationButton = new Button(parent, SWT.PUSH);
		configurationButton.setText("Configuration");
		configurationButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).create());

		configurationButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleConfigure();
			}
		});

	}

	/**
	 * The warning row starts excluded from layout so it takes no space; showMessage and
	 * hideMessage flip messageGridData.exclude together with visibility and re-layout the parent.
	 */
	protected Composite createMessageArea(Composite parent) {
		Composite messageArea = new Composite(parent, SWT.NONE);
		messageArea.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).numColumns(2).create());
		messageGridData = GridDataFactory.fillDefaults().indent(5, 10).create();
		messageGridData.exclude = true;
		messageArea.setLayoutData(messageGridData);

		Label messageIcon = new Label(messageArea, SWT.NONE);
		messageIcon.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_DEC_FIELD_WARNING));
		messageIcon.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).create());

		messageLink = new Link(messageArea, SWT.NONE);
		messageLink.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

		messageLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The install action hides the warning before downloading;
				// validatePackConfiguration at the end of installPack may show it again with the
				// configure action.
				if (INSTALL_PACK_ACTION.equals(messageLink.getData())) {
					hideMessage();
					installPack();
				} else if (CONFIGURE_PACK_ACTION.equals(messageLink.getData())) {
					// The preference dialog is opened through asyncExec, outside the link's
					// selection callback; the workspace settings page receives the invalid groups
					// as its data, and after it returns the warning is hidden and the
					// configuration checked again.
					Display.getDefault().asyncExec(() -> {
						PreferenceDialog pref = PreferencesUtil.createPreferenceDialogOn(
								PlatformUIUtil.getActiveShell(),
								"com.privavik.eclipse.code.ui.preferences.settings.workspace", null,
								invalidSettings.keySet());
						if (pref != null) {
							pref.open();
							hideMessage();
							validatePackConfiguration();
						}
					});
				}
			}
		});
		return messageArea;
	}

	/**
	 * Prefers the "launchJsonPath" attribute stored on the launch configuration and falls back to
	 * the cached attributes, which creation and project moves update before the working copy is
	 * saved.
	 */
	protected File getLaunchJsonFile() throws CoreException {
		String launchJsonLocation = configuration.getAttribute("launchJsonPath", "");
		if ("".equals(launchJsonLocation)) {
			launchJsonLocation = getConfigurationAttribute("launchJsonPath", "");
		}
		return Paths.get(launchJsonLocation).toFile();
	}

	/**
	 * Called by the launch dialog each time this configuration is selected. New configurations
	 * (newConfig "true") get a project and a fresh entry and return early; others load launch.json
	 * and match their entry by name.
	 */
	public void initializeFrom(ILaunchConfiguration configuration) {
		// Brings the dialog shell to the front before any dialogs this method may open, such as
		// the project chooser.
		if (getShell() != null && !getShell().isDisposed()) {
			getShell().forceActive();
		}

		this.configuration = configuration;

		try {
			this.configurationAttributes = configuration.getAttributes();
		} catch (CoreException e) {
			CodeDebug.getDefault().log(e);
		}

		// A missing pack shows the install link; otherwise the pack configuration is checked in
		// the background and may show the configure link.
		if (!isConfPackInstalled()) {
			showMessage(getConfWarningMessage(), INSTALL_PACK_ACTION);
		} else {
			validatePackConfiguration();
		}

		try {
			// setDefaults stores "true" for freshly created configurations;
			// createInitialLaunchConfiguration turns it back to "false" in the cache.
			String newConfig = getConfigurationAttribute("newConfig", "false");

			if ("true".equals(newConfig)) {
				if (PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
					ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService()
							.getSelection();
					if (selection instanceof IStructuredSelection
							&& ((IStructuredSelection) selection).getFirstElement() instanceof IResource) {
						IResource resource = (IResource) (((IStructuredSelection) selection).getFirstElement());
						initializeProjectFromSelectedResource(resource);
					} else if (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null
							&& PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
									.getActiveEditor() != null) {
						IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
								.getActiveEditor();
						// Editors are asked for an IFile first and then any IResource; if both are
						// null, initializeProjectFromSelectedResource asks the user to choose a
						// project.
						IResource resource = (IResource) activeEditor.getAdapter(IFile.class);
						if (resource == null) {
							resource = activeEditor.getAdapter(IResource.class);
						}
						initializeProjectFromSelectedResource(resource);
					}
				}

				initialzeDebugForm(configuration);
				stackLayout.topControl = isInvalid() ? messageControl : debugControl;
				mainControl.layout();
				return;
			}
		} catch (Exception e) {
		}

		// Remembered so performApply can tell whether the user switched to a different project
		// afterwards.
		this.initialProject = getLaunchJsonProject();

		if (launchConfigurations == null) {
			launchConfigurations = readLaunchConfigurations();
		}

		// readLaunchConfigurations may have set invalid, so the page is chosen only after reading.
		if (isInvalid()) {
			stackLayout.topControl = messageControl;
			mainControl.layout();
			return;
		} else {
			stackLayout.topControl = debugControl;
			mainControl.layout();
		}

		initialLaunchConfiguration = getLaunchConfiguration();

		if (initialLaunchConfiguration == null) {
			return;
		}

		// A round trip through JSON text gives an independent copy, so form edits change
		// launchConfiguration while initialLaunchConfiguration keeps the loaded values for
		// isDirty.
		this.launchConfiguration = new LaunchConfiguration((JsonObject) JsonUtil
				.fromJson(JsonUtil.toJson(initialLaunchConfiguration.getJonElement(), true), JsonElement.class));

		initialzeDebugForm(configuration);
	}

	/**
	 * A null resource opens the project chooser; if the user cancels, the project stays null and
	 * createInitialLaunchConfiguration returns without creating anything.
	 */
	private void initializeProjectFromSelectedResource(IResource resource) {
		if (resource != null) {
			this.initialProject = resource.getProject();
			this.selectedProject = initialProject;
			createInitialLaunchConfiguration(selectedProject);
		} else {
			this.initialProject = chooseProject();
			this.selectedProject = initialProject;
			createInitialLaunchConfiguration(selectedProject);
		}
	}

	/**
	 * Returns the stored "name" attribute, or null when it is empty, missing or cannot be read.
	 */
	protected String getConfigurationName(ILaunchConfiguration configuration) {
		try {
			String configName = configuration.getAttribute("name", "");
			return "".equals(configName) ? null : configName;
		} catch (CoreException e) {
			CodeDebug.getDefault().log(e);
		}
		return null;
	}

	/**
	 * Strips trailing "(project)" suffixes from the configuration name, then looks for a
	 * launch.json entry with that normalized name. For "Launch App (demo)" in project demo, the
	 * pattern "(demo)" is cut, leaving "Launch App " which trims to "Launch App". Without a match,
	 * the entry is rebuilt from the "launchJsonContent" attribute and appended to the in-memory
	 * list.
	 */
	private LaunchConfiguration getLaunchConfiguration() {
		String launchConfigName = configuration.getName();
		IProject launchJsonProject = getLaunchJsonProject();

		if (launchJsonProject != null) {
			String targetPattern = MessageFormat.format("({0})", launchJsonProject.getName());
			// A loop, not a single cut, so names carrying the suffix several times, like
			// "X(demo)(demo)", reduce to "X".
			while (launchConfigName.endsWith(targetPattern)) {
				launchConfigName = launchConfigName.substring(0, launchConfigName.length() - targetPattern.length());
			}
		}

		String targetName = launchConfigName.trim();

		if (launchConfigurations != null && (launchConfigurations.getConfigurations() != null)) {
			List<LaunchConfiguration> configurations = IntStream
					.range(0, launchConfigurations.getConfigurations().length).filter(index -> {
						// Entries without a name are skipped instead of failing normalization.
						if (launchConfigurations.getConfigurations()[index].getName() == null) {
							return false;
						}

						String normalizedCurrentName = normalizeConfigurationName(
								launchConfigurations.getConfigurations()[index].getName());
						return targetName.equals(normalizedCurrentName);
					}).mapToObj(index -> launchConfigurations.getConfigurations()[index])
					.collect(Collectors.toList());
			
			// When several entries normalize to the same name, the first in file order wins.
			if (configurations != null && !configurations.isEmpty()) {
				return configurations.get(0);
			}
		}

		try {
			String launchConfigurationContent = configuration.getAttribute("launchJsonContent", "none");

			// "none" is the default that marks a configuration that never stored its entry JSON.
			if ("none".equals(launchConfigurationContent)) {
				return null;
			}

			LaunchConfiguration launchConfig = new LaunchConfiguration(
					(JsonObject) JsonUtil.fromJson(launchConfigurationContent, JsonElement.class));
			// The rebuilt entry takes the stripped dialog name, and resetOriginalName makes that
			// its original name too, so later lookups by original name find it.
			launchConfig.setName(targetName);
			launchConfig.resetOriginalName();

			LaunchConfiguration[] configurations = launchConfigurations.getConfigurations();
			// Builds an array one longer than the current one: with two entries, indices 0 and 1
			// copy them and index 2 holds the new entry. Only the in-memory list changes here, not
			// the file.
			LaunchConfiguration[] newConfigurations = IntStream.range(0, configurations.length + 1).mapToObj(i -> {
				return i <= (configurations.length - 1) ? configurations[i] : launchConfig;
			}).toArray(i -> new LaunchConfiguration[i]);
			launchConfigurations.setConfigurations(newConfigurations);
			return launchConfig;
		} catch (Exception e) {
			CodeDebug.getDefault().log(e);
		}
		return null;
	}

	/**
	 * Replaces each disallowed character with a space, trims, then collapses runs of whitespace.
	 * Example: "  Run: *App*  " becomes "  Run   App   ", trims to "Run   App", and collapses to
	 * "Run App".
	 */
	private String normalizeConfigurationName(String codeLaunchName) {
		for (int i = 0; i < DISALLOWED_CONFIG_NAME_CHARS.length; i++) {
			codeLaunchName = codeLaunchName.replace(DISALLOWED_CONFIG_NAME_CHARS[i], ' ');
		}

		codeLaunchName = codeLaunchName.trim();
		codeLaunchName = codeLaunchName.replaceAll("\\s+", " ");
		return codeLaunchName;
	}

	/**
	 * Reads the file named by the configuration's attributes instead of a project's file.
	 */
	private LaunchConfigurations readLaunchConfigurations() {
		return readLaunchConfigurations(null);
	}

	/**
	 * Returns the parsed list only when it has a "configurations" member; a missing file, a parse
	 * error or a missing member falls through and marks the tab invalid unless the cached
	 * newConfig is "true", since a new configuration may have no file yet.
	 */
	private LaunchConfigurations readLaunchConfigurations(IProject project) {
		try {
			// getLaunchConfigurationFile returns null when the project's launch.json does not
			// exist, and readLaunchConfigurationsFromFile then returns null too.
			File launchJsonFile = project == null ? getLaunchJsonFile() : getLaunchConfigurationFile(project);
			LaunchConfigurations configurations = readLaunchConfigurationsFromFile(launchJsonFile);
			if (configurations != null && configurations.getJsonElement() != null
					&& configurations.getJsonElement().get("configurations") != null) {
				return configurations;
			}
		} catch (IllegalArgumentException ex) {
			CodeDebug.getDefault().log(new Status(IStatus.WARNING, "com.privavik.eclipse.code.debug", ex.getMessage()));
		} catch (Exception e) {
			CodeDebug.getDefault().log(e);
		}
		String newConfig = getConfigurationAttribute("newConfig", "false");
		invalid = "false".equals(newConfig);
		return null;
	}

	/**
	 * Static so other classes can parse a launch.json on disk. Returns null for a null or absent
	 * file; the file must map to a workspace file because its text is read through IFile.
	 */
	public static LaunchConfigurations readLaunchConfigurationsFromFile(File launchJsonFile)
			throws CoreException, IOException {
		if (launchJsonFile == null) {
			return null;
		} else if (launchJsonFile.exists()) {
			IFile file = PlatformEditorUtil.getWorkspaceFile(launchJsonFile);
			// The true argument lets the read proceed even if the workspace is out of sync with
			// the file system.
			InputStream contents = file.getContents(true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[2048];
				int read;
				while ((read = contents.read(buffer)) >= 0) {
					out.write(buffer, 0, read);
				}
			} finally {
				contents.close();
			}

			// Bytes are decoded with the platform's default charset.
			String fileContents = new String(out.toByteArray());

			LaunchConfigurations configurations = JsonUtil.configurationsFromJson(fileContents,
					launchJsonFile.getPath());

			// The parsed text yields no JSON element for this file, which is reported as a format
			// error rather than returning an empty list.
			if (configurations.getJsonElement() == null) {
				throw new IllegalArgumentException(
						"The launch.json file format is not valid due configurations object is missing.");
			}

			return configurations;
		}
		return null;
	}

	/**
	 * Writes the edited entry into working-copy attributes in three stages: move to another
	 * project's launch.json if the project changed, rename the entry to match the dialog name,
	 * then store serialized JSON when new or dirty. New, invalid or not-yet-valid configurations
	 * skip all of it.
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {

		try {
			String newConfig = getConfigurationAttribute("newConfig", "false");

			// A configuration still flagged new has not had its entry created by initializeFrom,
			// so there is nothing to serialize yet.
			if ("true".equals(newConfig)) {
				return;
			}
		} catch (Exception e) {

		}

		if (isInvalid()) {
			return;
		}

		if (!isValidLaunchConfiguration()) {
			return;
		}

		String launchConfigName = configuration.getName();
		IProject launchJsonProject = getLaunchJsonProject();

		// Without a project the "(project)" suffix cannot be computed and no launch.json location
		// is known, so nothing is written.
		if (launchJsonProject == null) {
			return;
		}

		if (launchJsonProject != null) {
			String targetPattern = MessageFormat.format("({0})", launchJsonProject.getName());
			while (launchConfigName.endsWith(targetPattern)) {
				launchConfigName = launchConfigName.substring(0, launchConfigName.length() - targetPattern.length());
			}
		}

		if (initialProject != null && selectedProject != null && !initialProject.equals(selectedProject)) {
			try {
				// remove from old launch.json file
				IFolder folder = initialProject.getFolder(".vscode");
				IFile launchJson = folder.getFile("launch.json");
				configuration.setAttribute("removeLaunchJsonPath", launchJson.getLocation().toFile().getAbsolutePath());
				configuration.setAttribute("removeLaunchConfigName", initialLaunchConfiguration.getOriginalName());

				// add to new launch.json file
				folder = selectedProject.getFolder(".vscode");
				launchJson = folder.getFile("launch.json");
				// The cached attributes and the working copy both get the new path, because
				// readLaunchConfigurations and getLaunchconfigContents below look up the file
				// through the cached value.
				configurationAttributes.put("launchJsonPath", launchJson.getLocation().toFile().getAbsolutePath());
				configuration.setAttribute("launchJsonPath", launchJson.getLocation().toFile().getAbsolutePath());
				// Temporarily marks the cache as new so that reading a missing or unreadable
				// target file does not set invalid; it is set back to "false" once the contents
				// are built.
				configurationAttributes.put("newConfig", "true");

				LaunchConfigurations launchConfigurations = readLaunchConfigurations(selectedProject);
				if (launchConfigurations == null) {
					// The target project has no readable launch.json, so the moved entry starts a
					// list of its own.
					launchConfigurations = new LaunchConfigurations();
					launchConfigurations.setConfigurations(new LaunchConfiguration[] { launchConfiguration });
				} else {
					LaunchConfiguration[] configurations = launchConfigurations.getConfigurations();
					LaunchConfiguration[] newConfigurations = IntStream
							.range(0, configurations.length + 1).mapToObj(i -> {
								return i <= (configurations.length - 1) ? configurations[i] : launchConfiguration;
							}).toArray(i -> new LaunchConfiguration[i]);
					launchConfigurations.setConfigurations(newConfigurations);
				}
				this.launchConfigurations = launchConfigurations;
				configurationAttributes.put("launchJsonContent",
						JsonUtil.toJson(launchConfiguration.getJonElement(), true));
				// Passing a null project makes getLaunchconfigContents use the cached
				// "launchJsonPath", which now points at the target project's file.
				configurationAttributes.put("launchJsonContents",
						getLaunchconfigContents(launchConfigurations, launchConfiguration, null));
				configuration.setAttribute("launchJsonContent",
						JsonUtil.toJson(launchConfiguration.getJonElement(), true));
				configuration.setAttribute("launchJsonContents",
						getLaunchconfigContents(launchConfigurations, launchConfiguration, null));
				configurationAttributes.put("newConfig", "false");
			} catch (Exception e) {
				CodeDebug.getDefault().log(e);
			}
		}

		// Update the configuration name
		if (launchConfiguration != null) {
			String configName = launchConfigName.trim();
			String launchName = launchConfiguration.getName();
			String normalizedLaunchName = normalizeConfigurationName(launchName);

			if (launchJsonProject != null) {
				String targetPattern = MessageFormat.format("({0})", launchJsonProject.getName());
				while (configName.endsWith(targetPattern)) {
					configName = configName.substring(0, configName.length() - targetPattern.length());
				}
			}

			configName = configName.trim();

			if (!normalizedLaunchName.equals(configName)) {
				launchConfiguration.setName(configName);
				performLaunchConfigApply(configuration);
			}
		}

		// Default "none" survives a missing cache; it is only copied onto the working copy when
		// the configuration is new and no entry was loaded.
		String launchConfigurationContent = "none";
		try {
			launchConfigurationContent = getConfigurationAttribute("launchJsonContent", "none");
		} catch (Exception e) {
		}

		boolean newConfig = false;
		try {
			// Read from the working copy, not the cache, because the launch dialog supplies its
			// own working copy here.
			newConfig = "true".equals(configuration.getAttribute("newConfig", "false"));
		} catch (Exception e) {
		}
		// Nothing is written unless the entry is valid and either new or changed since load, which
		// avoids rewriting launch.json contents on every apply.
		if (isValidLaunchConfiguration() && (newConfig || isDirty())) {
			String jsonPath = getConfigurationAttribute("launchJsonPath", "none");
			if (!"none".equals(jsonPath)) {
				configuration.setAttribute("launchJsonPath", jsonPath);
			}
			configuration.setAttribute("name", launchConfigName);
			try {
				configuration.setAttribute("newConfig", "false");
				// A new configuration without a loaded entry copies the cached content and
				// reinitializes the form from the working copy.
				if (newConfig && launchConfiguration == null) {
					configuration.setAttribute("launchJsonContent", launchConfigurationContent);
					configuration.setAttribute("launchJsonContents",
							getConfigurationAttribute("launchJsonContents", "none"));
					initialzeDebugForm(configuration);
				} else if (launchConfiguration != null) {
					configuration.setAttribute("launchJsonContent",
							JsonUtil.toJson(launchConfiguration.getJonElement(), true));
					String launchconfigContents = getLaunchconfigContents(launchConfigurations, launchConfiguration,
							null);
					configuration.setAttribute("launchJsonContents", launchconfigContents);
					// Re-parsing the generated text keeps the in-memory list identical to what was
					// just stored in "launchJsonContents".
					launchConfigurations = JsonUtil.configurationsFromJson(launchconfigContents,
							"launch.json for " + launchJsonProject.getName());
				}

			} catch (Exception e) {
				CodeDebug.getDefault().log(e);
			}
		}
	}

	/**
	 * Reads only the cached snapshot; values are cast to String, and absent keys give the default.
	 */
	private String getConfigurationAttribute(String key, String defaultValue) {
		String currentValue = (String) configurationAttributes.get(key);
		if (currentValue != null) {
			return currentValue;
		}
		return defaultValue;
	}

	/**
	 * Flags new configurations so the next initializeFrom creates their entry; with an error-level
	 * license status it opens the expiration dialog and leaves the flag unset.
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		if (LicenseChecker.getLicenseStatus().getSeverity() != IStatus.ERROR) {
			configuration.setAttribute("newConfig", "true");
		} else {
			LicenseExpirationDialog.openDialog(null);
		}
	}

	/**
	 * Creates a new entry named after the normalized configuration name, through a factory keyed
	 * by the launch type id, adds it to the project's launch.json list in memory and updates the
	 * cached attributes; launch.json itself is not written here.
	 */
	protected void createInitialLaunchConfiguration(IProject project) {
		if (project == null || project.getLocation() == null) {
			return;
		}

		LaunchConfiguration launchConfiguration = null;

		try {
			ILaunchConfigurationType type = configuration.getType();
			String identifier = type.getIdentifier();
			String normalizedConfigurationName = normalizeConfigurationName(configuration.getName());
			launchConfiguration = CodeMixLaunchConfigurationFactory.getInstance()
					.createLaunchConfiguration(identifier, normalizedConfigurationName);

			// The factory returns null for launch types it cannot build, which the user is told
			// about instead of getting an empty form.
			if (launchConfiguration == null) {
				MessageDialog.openInformation(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Not implemented",
						"Can't create a new launch configuration for " + type.getName());
				return;
			}
		} catch (Throwable t) {
			CodeDebug.getDefault().log(t);
		}

		LaunchConfiguration target = launchConfiguration;
		LaunchConfigurations launchConfigurations = readLaunchConfigurations(project);

		// No readable launch.json: the list holds only the new entry, and a file that does not
		// exist yet is not treated as malformed, so invalid is cleared.
		if (launchConfigurations == null) {
			launchConfigurations = new LaunchConfigurations();
			launchConfigurations.setConfigurations(new LaunchConfiguration[] { launchConfiguration });

			try {
				File launchJsonFile = project == null ? getLaunchJsonFile() : getLaunchConfigurationFile(project);
				if (launchJsonFile == null || !launchJsonFile.exists()) {
					this.invalid = false;
				}
			} catch (CoreException e) {

			}
		} else {
			LaunchConfiguration[] configurations = launchConfigurations.getConfigurations();
			// Appends the new entry at the end, which is why the call below passes the last array
			// element.
			LaunchConfiguration[] newConfigurations = IntStream.range(0, configurations.length + 1).mapToObj(i -> {
				return i <= (configurations.length - 1) ? configurations[i] : target;
			}).toArray(i -> new LaunchConfiguration[i]);
			launchConfigurations.setConfigurations(newConfigurations);
		}

		// prepare the launch.json contents, creating the .vscode folder if needed
		File launchConfigurationFile = getLaunchConfigurationFile(project);
		IFile configurationsFile = prepareLaunchConfigurations(project, launchConfigurations,
				launchConfigurations.getConfigurations()[launchConfigurations.getConfigurations().length - 1]);
		// getLaunchConfigurationFile returns null for a launch.json not yet on disk, so the path
		// comes from the handle returned by prepareLaunchConfigurations.
		if (launchConfigurationFile == null) {
			launchConfigurationFile = configurationsFile.getLocation().toFile();
		}

		configurationAttributes.put("launchJsonPath", launchConfigurationFile.getAbsolutePath());
		configurationAttributes.put("launchJsonContent", JsonUtil.toJson(target.getJonElement(), true));
		configurationAttributes.put("name", launchConfiguration.getName());
		// Clearing newConfig in the cache lets a later performApply proceed past its
		// new-configuration check.
		configurationAttributes.put("newConfig", "false");

		initialLaunchConfiguration = target;
		// Same deep copy as in initializeFrom, so the form edits a separate object from the
		// baseline.
		this.launchConfiguration = new LaunchConfiguration((JsonObject) JsonUtil
				.fromJson(JsonUtil.toJson(initialLaunchConfiguration.getJonElement(), true), JsonElement.class));
		this.launchConfigurations = launchConfigurations;
	}

	/**
	 * Creates the .vscode folder if needed and builds the full launch.json text into the cached
	 * "launchJsonContents"; the returned handle may name a file that does not exist yet, and null
	 * is returned if the folder cannot be created.
	 */
	private IFile prepareLaunchConfigurations(IProject project, LaunchConfigurations configurations,
			LaunchConfiguration launchConfiguration) {
		IFolder folder = project.getFolder(".vscode");
		try {
			if (!folder.exists()) {
				folder.create(true, true, new NullProgressMonitor());
			}
			IFile launchJson = folder.getFile("launch.json");
			String contents = getLaunchconfigContents(configurations, launchConfiguration, project);

			// A file that does not exist yet gets the standard header before the JSON.
			if (!launchJson.exists()) {
				StringBuilder builder = new StringBuilder();
				builder.append(LAUNCH_JSON_HEADER_CONTENT);
				builder.append(contents);
				contents = builder.toString();
			}

			try {
				configurationAttributes.put("launchJsonContents", contents);
			} catch (Throwable t) {
				CodeDebug.getDefault().log(t);
			}
			return launchJson;
		} catch (Exception e) {
			CodeDebug.getDefault().log(e);
		}
		return null;
	}

	/**
	 * Returns the project's .vscode/launch.json only when it exists on disk, otherwise null.
	 */
	private File getLaunchConfigurationFile(IProject project) {
		IFolder folder = project.getFolder(".vscode");
		IFile launchJson = folder.getFile("launch.json");
		if (launchJson.getLocation().toFile().exists()) {
			return launchJson.getLocation().toFile();
		}
		return null;
	}

	/**
	 * For an existing file, LaunchConfigurationsWriter builds the new text from the list, the
	 * entry and that file. Otherwise the list entry with the same original name is replaced in
	 * place by the given entry and the whole list is serialized after the header.
	 */
	private String getLaunchconfigContents(LaunchConfigurations configurations, LaunchConfiguration launchConfiguration,
			IProject project) throws CoreException {
		File launchJsonFile = project == null ? getLaunchJsonFile() : getLaunchConfigurationFile(project);
		if (launchJsonFile != null && launchJsonFile.exists()) {

			LaunchConfigurationsWriter writer = new LaunchConfigurationsWriter(configurations, launchConfiguration,
					launchJsonFile);
			String contents = writer.getContents();
			return contents;
		}
		LaunchConfiguration[] configs = configurations.getConfigurations();
		OptionalInt findFirst = IntStream.range(0, configs.length)
				.filter(i -> configs[i].getOriginalName().equals(launchConfiguration.getOriginalName())).findFirst();
		if (findFirst.isPresent()) {
			configs[findFirst.getAsInt()] = launchConfiguration;
			configurations.setConfigurations(configs);
		}
		StringBuilder builder = new StringBuilder();
		builder.append(LAUNCH_JSON_HEADER_CONTENT);
		builder.append(JsonUtil.toJson(configurations.getJsonElement(), true));
		return builder.toString();
	}

	/**
	 * Lists open projects only; returns null if the user cancels.
	 */
	protected IProject chooseProject() {
		ILabelProvider labelProvider = new ResourcesLabelProvider();
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), labelProvider);
		dialog.setTitle("Project");
		dialog.setMessage("Select the base project for Debug");
		try {
			IProject[] projects = getProjects();
			dialog.setElements(projects);
		} catch (Throwable t) {
			CodeDebug.getDefault().log(t);
		}
		if (dialog.open() == Window.OK) {
			return (IProject) dialog.getFirstResult();
		}
		return null;
	}

	/**
	 * Closed projects are filtered out because their members cannot be visited.
	 */
	protected IProject[] getProjects() {
		IProject[] projects = getWorkspaceRoot().getProjects();
		if (projects == null) {
			return new IProject[0];
		}
		return IntStream.range(0, projects.length).filter(index -> {
			return projects[index].isOpen();
		}).mapToObj(index -> {
			return projects[index];
		}).toArray(i -> new IProject[i]);
	}

	/**
	 * Offers files from getPrograms in the selected project; returns null on cancel or failure.
	 */
	protected IFile selectProgram() {
		try {
			IFile[] programs = getPrograms();
			ProgramSelectionDialog dialog = new ProgramSelectionDialog(getShell(), false, selectedProject, programs, 1);
			dialog.setTitle("Program");
			dialog.setHelpAvailable(false);
			dialog.setMessage("Select the program file to Debug");
			if (dialog.open() == Window.OK) {
				return (IFile) dialog.getFirstResult();
			}
		} catch (Throwable t) {
			CodeDebug.getDefault().log(t);
		}
		return null;
	}

	/**
	 * Walks the selected project for files whose extension is listed by getExtensions, where "*"
	 * accepts any file. Inaccessible or derived folders and folders named "node_modules" or
	 * "target" are not entered. The TreeSet orders results by absolute file location and drops
	 * duplicates at the same location.
	 */
	protected IFile[] getPrograms() {
		if (selectedProject == null || selectedProject.getLocation() == null) {
			return new IFile[0];
		}
		try {
			String[] targetExtensions = getExtensions();
			SortedSet<IFile> candidates = new TreeSet<>(new Comparator<IFile>() {
				public int compare(IFile o1, IFile o2) {
					return o1.getLocation().toFile().compareTo(o2.getLocation().toFile());
				}
			});
			selectedProject.accept(new IResourceVisitor() {
				public boolean visit(IResource resource) throws CoreException {
					if (resource instanceof IFolder || resource instanceof IProject) {
						if (!resource.isAccessible() || resource.isDerived()) {
							return false;
						}
						if (("node_modules".equals(resource.getName())) || "target".equals(resource.getName())) {
							return false;
						}
						return true;
					} else if (resource instanceof IFile) {
						IFile file = (IFile) resource;
						OptionalInt found = IntStream.range(0, targetExtensions.length)
								.filter(i -> "*".equals(targetExtensions[i])
										|| targetExtensions[i].equals(file.getFileExtension()))
								.findFirst();
						if (found.isPresent()) {
							candidates.add(file);
						}
					}
					// Files have no children, so returning false here only affects containers that
					// fall through.
					return false;
				}
			});
			return candidates.toArray(new IFile[candidates.size()]);
		} catch (CoreException ex) {
			CodeDebug.getDefault().log(ex);
		}
		return new IFile[0];
	}

	public IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/**
	 * The project picked in this tab takes precedence; otherwise the launch.json path is mapped to
	 * a workspace file, and a file outside the workspace gives null.
	 */
	protected IProject getLaunchJsonProject() {
		try {
			if (selectedProject != null) {
				return selectedProject;
			} else {
				IWorkspaceRoot workspaceRoot = getWorkspaceRoot();
				IPath launchJsonPath = new Path(getLaunchJsonFile().getAbsolutePath());
				IFile file = workspaceRoot.getFileForLocation(launchJsonPath);
				if (file == null) {
					return null;
				}
				return file.getProject();
			}
		} catch (Exception e) {
			CodeDebug.getDefault().log(e);
		}
		return null;
	}

	public void updateButtons() {
		getLaunchConfigurationDialog().updateButtons();
	}

	/**
	 * Missing either entry counts as dirty, so performApply writes; otherwise the copy flags and
	 * then entry equality decide.
	 */
	public boolean isDirty() {
		if (initialLaunchConfiguration == null || launchConfiguration == null) {
			return true;
		} else {
			if (initialLaunchConfiguration.isCopy() != launchConfiguration.isCopy()) {
				return true;
			}
			return !initialLaunchConfiguration.equals(launchConfiguration);
		}
	}

	/**
	 * Opens launch.json in an editor, scrolls to this entry's line when the file parsed, and
	 * closes the launch dialog. Returns early without closing when the file does not exist.
	 */
	protected void handleConfigure() {
		try {
			String launchConfigurationName = launchConfiguration != null ? launchConfiguration.getName()
					: getConfigurationName(configuration);
			File launchJsonFile = getLaunchJsonFile();
			if (launchJsonFile == null || !launchJsonFile.exists()) {
				return;
			}
			IFile file = PlatformEditorUtil.getWorkspaceFile(launchJsonFile);
			IWorkbenchPage page = CodeUIUtil.getActiveWorkbenchPage();
			if (launchJsonFile != null && page != null) {
				IEditorPart openedEditor = IDE.openEditor(page, file);
				// When the file is invalid its structure cannot be searched, so the editor just
				// opens at its default position.
				if (openedEditor instanceof AbstractTextEditor && !isInvalid()) {
					AbstractTextEditor editor = (AbstractTextEditor) openedEditor;
					IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
					int configNameLineOffset = findConfigurationNameLineOffset(file, document,
							launchConfigurationName);
					if (configNameLineOffset != -1) {
						editor.selectAndReveal(configNameLineOffset, 0);
					}
				}
			}
			((Dialog) getLaunchConfigurationDialog()).close();
		} catch (CoreException | BadLocationException ex) {
			CodeDebug.getDefault().log(ex);
		}
	}

	/**
	 * Returns the document offset of the line where this entry's object starts, found through
	 * JsonOffsetUtil under "configurations/name"; if that finds nothing or fails, the first line
	 * matching "name" followed by the quoted name is used, and -1 means no match.
	 */
	private int findConfigurationNameLineOffset(IFile file, IDocument document, String configurationName)
			throws BadLocationException {
		JsonOffsetUtil offsetUtil = new JsonOffsetUtil();
		try {
			InputStream contents = file.getContents();
			try {
				JsonFileOffset fileOffset = offsetUtil.findJsonObjectOffsetWithKeyValue(contents,
						new Path("configurations/name"), configurationName);
				if (fileOffset != null) {
					IRegion lineRegion = document.getLineInformation(fileOffset.getStart().getLineNumber());
					return lineRegion.getOffset();
				}
			} finally {
				contents.close();
			}
		} catch (Throwable t) {
			CodeDebug.getDefault().log(t);
		}

		// fall back to a plain line search for the configuration name
		Pattern pattern = Pattern.compile("name.*" + Pattern.quote(String.valueOf(configurationName)));
		for (int line = 0; line < document.getNumberOfLines(); line++) {
			IRegion lineRegion = document.getLineInformation(line);
			String lineContents = document.get(lineRegion.getOffset(), lineRegion.getLength());
			if (pattern.matcher(lineContents).find()) {
				return lineRegion.getOffset();
			}
		}
		return -1;
	}

	public boolean isInvalid() {
		return invalid;
	}

	/**
	 * Deletes the entry of a removed launch configuration from launch.json. The file is re-read
	 * from disk so that edits made after loading are kept; if parsing fails the cached list is
	 * used instead.
	 */
	protected void removeConfiguration(ILaunchConfiguration configuration) {
		if (!containsConfiguration(launchConfigurations, configuration.getName())) {
			return;
		}

		try {
			File launchJsonFile = getLaunchJsonFile();
			if (launchConfiguration == null) {
				return;
			}
			if (launchJsonFile == null || !launchJsonFile.exists()) {
				return;
			}
			LaunchConfigurations configurations = null;
			if (launchJsonFile != null && launchJsonFile.exists()) {
				try {
					InputStream in = new FileInputStream(launchJsonFile);
					try {
						Reader reader = new InputStreamReader(in);
						JsonParser parser = new JsonParser();
						configurations = new LaunchConfigurations(parser.parse(reader));
					} finally {
						in.close();
					}
				} catch (Throwable e) {
				}
			}
			LaunchConfigurationsWriter writer = new LaunchConfigurationsWriter(
					configurations != null ? configurations : launchConfigurations,
					findConfiguration(configuration.getName()), launchJsonFile);
			// A null result from the writer means there is nothing to save.
			String contents = writer.removeConfiguration();
			if (contents != null) {
				IFolder folder = getLaunchJsonProject().getFolder(".vscode");
				IFile launchJson = folder.getFile("launch.json");
				LaunchConfigSaveUtil.saveLaunchConfigContents(contents, launchJson, true);
			}
		} catch (Throwable t) {
			CodeDebug.getDefault().log(t);
		}
	}

	/**
	 * Matches by the exact entry name after stripping the project suffix, without the character
	 * normalization used in getLaunchConfiguration; a null or empty list gives false.
	 */
	private boolean containsConfiguration(LaunchConfigurations launchConfigurations, String name) {
		IProject project = getLaunchJsonProject();
		String confName = project == null ? name.trim() : removePatternFromName(project.getName(), name);
		if (launchConfigurations == null || launchConfigurations.getJsonElement() == null
				|| launchConfigurations.getConfigurations() == null) {
			return false;
		}
		for (LaunchConfiguration next : launchConfigurations.getConfigurations()) {
			if (confName.equals(next.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same name rule as containsConfiguration; returns null when no entry matches.
	 */
	private LaunchConfiguration findConfiguration(String name) {
		IProject project = getLaunchJsonProject();
		String confName = project == null ? name.trim() : removePatternFromName(project.getName(), name);
		for (LaunchConfiguration next : launchConfigurations.getConfigurations()) {
			if (confName.equals(next.getName())) {
				return next;
			}
		}
		return null;
	}

	/**
	 * Removes every trailing "(projectName)" and trims: "Debug (demo)" with project demo gives
	 * "Debug".
	 */
	private String removePatternFromName(String projectName, String name) {
		String targetPattern = MessageFormat.format("({0})", projectName);
		while (name.endsWith(targetPattern)) {
			name = name.substring(0, name.length() - targetPattern.length());
		}
		return name.trim();
	}

	public void dispose() {
		DebugPlugin.getDefault().getLaunchManager().removeLaunchConfigurationListener(this);
		super.dispose();
	}

	public void launchConfigurationAdded(ILaunchConfiguration configuration) {
	}

	public void launchConfigurationChanged(ILaunchConfiguration configuration) {
	}

	/**
	 * Removals are ignored while CodeLaunchManager reports an update in progress.
	 */
	public void launchConfigurationRemoved(ILaunchConfiguration configuration) {
		if (CodeLaunchManager.isUpdating()) {
			return;
		}

		removeConfiguration(configuration);
	}

	/**
	 * Makes the current edited entry the new baseline, so isDirty returns false until the next
	 * change, then lets the subclass refresh its fields.
	 */
	public void postApply() {
		initialLaunchConfiguration = new LaunchConfiguration((JsonObject) JsonUtil
				.fromJson(JsonUtil.toJson(launchConfiguration.getJonElement(), true), JsonElement.class));
		updateFieldsState();
	}

	/**
	 * Rewrites an absolute path relative to the launch.json project: with the project at /ws/demo,
	 * "/ws/demo/src/app.js" becomes "${workspaceFolder}/src/app.js". Paths already holding the
	 * variable, or projects without a location, are returned unchanged.
	 */
	protected String appendWorkspaceRootVariable(String path) {
		if (path.contains(WORKSPACE_FOLDER)) {
			return path;
		}

		IPath targetLocation = new Path(path);
		IPath location = getLaunchJsonProject().getLocation();
		if (location == null) {
			return path;
		}

		IPath relativeLocation = targetLocation.makeRelativeTo(location);
		return MessageFormat.format("{0}/{1}", WORKSPACE_FOLDER, relativeLocation);
	}

	/**
	 * Reverses appendWorkspaceRootVariable: "${workspaceFolder}/src/app.js" with the project at
	 * /ws/demo becomes /ws/demo/src/app.js in OS form. The variable with its slash is removed
	 * first, then any bare occurrence.
	 */
	protected String resolveWorkspaceRootVariable(String path) {
		if (path.contains(WORKSPACE_FOLDER)) {
			IPath location = getLaunchJsonProject().getLocation();
			String relativePath = path.replace(WORKSPACE_FOLDER + "/", "").replace(WORKSPACE_FOLDER, "");
			return location.append(new Path(relativePath)).makeAbsolute().toOSString();
		}
		return path;
	}

	/**
	 * The returned future completes inside processPack after the pack lookup finishes, on whatever
	 * thread the lookup uses.
	 */
	protected CompletableFuture<Boolean> checkPackInstalled() {
		CompletableFuture<Boolean> result = new CompletableFuture<Boolean>();
		ExtensionsService.getInstance().getAvailablePackByID(getPackID())
				.thenAccept(pack -> processPack(pack, result));
		return result;
	}

	protected boolean isPackInstalled() {
		return installedPack;
	}

	/**
	 * Stores the pack, refreshes and waits for the installed-extension list, then reports whether
	 * an extension with the prefixed pack id is installed; any failure completes the future with
	 * false so waiters never hang.
	 */
	private void processPack(AvailablePack pack, CompletableFuture<Boolean> result) {
		this.pack = pack;
		try {
			ExtensionsService.getInstance().getInstalledExtensions(true).join();
			InstalledExtension packExtension = ExtensionsService.getInstance()
					.getInstalledExtensionById(MessageFormat.format("codemix.{0}", getPackID()), false);
			result.complete(packExtension != null);
		} catch (Throwable t) {
			CodeUI.getDefault().log(t);
			result.complete(false);
		}
	}

	/**
	 * Starts the pack download; while the returned status is not OK, the user is offered a retry,
	 * and each accepted retry downloads again. The configuration is checked afterwards whatever
	 * the outcome.
	 */
	private void installPack() {

		IStatus lockStatus = ExtensionsService.getInstance()
				.downloadExtension(MessageFormat.format("codemix.{0}", getPackID()));

		boolean retry = true;

		while (!lockStatus.isOK() && retry) {
			retry = ExtensionsUIService.getInstance().showMultipleInstancesErrorWithRetry(pack.getName());
			if (retry) {
				lockStatus = ExtensionsService.getInstance()
						.downloadExtension(MessageFormat.format("codemix.{0}", getPackID()));
			}
		}

		validatePackConfiguration();
	}

	/**
	 * Sets the link text and its action id, then makes the warning row take space and become
	 * visible.
	 */
	private void showMessage(String text, String actionId) {
		messageLink.setText(text);
		messageLink.setData(actionId);
		// Clears the exclusion flag, so repeated calls keep the message shown.
		messageGridData.exclude = false;
		messageArea.setVisible(!messageGridData.exclude);
		messageArea.getParent().layout();

	}

	/**
	 * Flips the exclusion flag; the link can only be clicked while the row is shown, so from its
	 * handler this hides the row.
	 */
	private void hideMessage() {
		messageGridData.exclude = !messageGridData.exclude;
		messageArea.setVisible(!messageGridData.exclude);
		messageArea.getParent().layout();
	}

	/**
	 * The check runs asynchronously and its callback may run off the UI thread, so the warning is
	 * shown through Display.asyncExec. A null or empty result leaves the current message as it is.
	 */
	protected void validatePackConfiguration() {
		CompletableFuture<Map<SettingsGroup, Map<String, String>>> future = PackConfigurationService.getInstance()
				.checkConfiguration(pack, true);
		future.thenAccept(invalidSettings -> {
			this.invalidSettings = invalidSettings;
			if (invalidSettings == null || invalidSettings.isEmpty()) {
				return;
			}
			Display.getDefault()
					.asyncExec(() -> showMessage(getMissConfiguredPackMessage(), CONFIGURE_PACK_ACTION));
		});
	}

	protected abstract String getMissConfiguredPackMessage();

	/**
	 * Looks the text up as a workspace path, then as a project name taken from its last segment,
	 * so "/ws/demo" still finds project demo. The workspace root and closed projects are rejected
	 * with an error message.
	 */
	protected boolean validateProject(String project) {
		String path = project.trim();
		IContainer container = getContainer(path);
		if (container == null) {
			container = getContainer(new File(path).getName());
		}
		if (container == null || container.equals(ResourcesPlugin.getWorkspace().getRoot())) {
			setErrorMessage("Invalid project location");
			return false;
		}
		if (!container.getProject().isOpen()) {
			setErrorMessage("Cannot save launch configuration in a closed project.");
			return false;
		}
		return true;
	}

	/**
	 * A null value fails without a message. Workspace variables are expanded before the existence
	 * check, and a path that still holds "${" is accepted even though the error message is set.
	 */
	protected boolean validateFile(String file) {
		if (file == null) {
			return false;
		}
		int len = file.trim().length();
		if (len == 0) {
			// can't be empty
			setErrorMessage("No file specified to run.");
			return false;
		}

		String fullPath = resolveWorkspaceRootVariable(file);
		File newFile = new File(fullPath);
		if (!newFile.exists()) {
			setErrorMessage("File does not exist on selected project.");
			// A variable left unresolved, such as a new configuration's "${file}", stays accepted.
			return fullPath.contains("${");
		} else if (!newFile.isFile()) {
			setErrorMessage("Name specified is not a valid file.");
			return false;
		}

		return true;
	}

	/**
	 * An empty value is allowed; otherwise the path must exist, whether file or directory.
	 */
	protected boolean validateExecutable(String file) {
		int len = file.trim().length();
		if (len == 0) {
			// can be empty
			return true;
		}
		File newFile = new File(file);
		if (!newFile.exists()) {
			setErrorMessage("Executable file does not exist.");
			return false;
		}
		return true;
	}

	protected boolean validateProgram(String file) {
		return this.validateFile(file);
	}

	/**
	 * Accepts only decimal digits from 1 to 65535 after trimming; a digit string too long for an
	 * int, like "99999999999", raises NumberFormatException and is rejected the same way.
	 */
	protected boolean validatePort(String port) {
		if (port == null) {
			return false;
		}
		port = port.trim();
		if (port.length() == 0) {
			setErrorMessage("Port is not valid.");
			return false;
		}
		if (!port.matches("\\d+")) {
			setErrorMessage("Port is not valid.");
			return false;
		}
		try {
			if (!(Integer.valueOf(port) >= 1 && Integer.valueOf(port) <= 65535)) {
				setErrorMessage("Port number is not valid.");
				return false;
			}
		} catch (NumberFormatException e) {
			setErrorMessage("Port number is not valid.");
			return false;
		}
		return true;
	}

	/**
	 * Only checks java.net.URL syntax, which also requires a protocol the JVM knows.
	 */
	protected boolean validateURL(String url) {
		try {
			new URL(url);
		} catch (MalformedURLException e) {
			setErrorMessage("URL format not valid.");
			return false;
		}
		return true;
	}

	/**
	 * findMember resolves a workspace-relative path; anything that is not a folder, project or
	 * root gives null.
	 */
	private IContainer getContainer(String path) {
		Path containerPath = new Path(path);
		IResource member = getWorkspaceRoot().findMember(containerPath);
		return member instanceof IContainer ? (IContainer) member : null;
	}

	protected ModifyListener getModifyListener() {
		return basicModifyListener;
	}

	/**
	 * A null pack id means the subclass needs no pack, which skips the constructor check and the
	 * settings button.
	 */
	private boolean isPackRequired() {
		if (getPackID() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Called by performApply after renaming the entry, so the subclass can store its own
	 * attributes.
	 */
	protected abstract void performLaunchConfigApply(ILaunchConfigurationWorkingCopy configuration);

	protected abstract Composite createDetailControl(Composite parent);

	/**
	 * Fills the form from the configuration and the current launchConfiguration; called from
	 * initializeFrom and from performApply for new configurations.
	 */
	protected abstract void initialzeDebugForm(ILaunchConfiguration configuration);

	protected abstract boolean isConfPackInstalled();

	protected abstract String getConfWarningMessage();

	protected abstract String getPackID();

	protected abstract void updateFieldsState();

	/**
	 * File extensions offered by getPrograms; "*" accepts every file.
	 */
	protected abstract String[] getExtensions();

	/**
	 * Gates performApply, which skips all writes when this returns false.
	 */
	protected abstract boolean isValidLaunchConfiguration();

}
