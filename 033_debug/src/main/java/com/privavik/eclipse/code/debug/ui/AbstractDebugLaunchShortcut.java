/*
 * Eclipse launch shortcut that takes a selected file or active editor, checks that the required
 * extension pack is configured and installed, then reuses a matching launch configuration or
 * creates one and launches it. Matching compares the platform's launch configurations of the
 * subclass's debug type against entries in the project's launch.json. Creating appends a new entry
 * to that file, saves a platform working copy, writes the file, and launches once the engine
 * reports a handle. The class is also its own default ILaunchConfigurationProcessor, and the
 * public doLaunch calls every hook through its filter argument so another processor can be used.
 * The pack field is filled by checkPackInstalled and only then enables the configuration check in
 * later launches.
 */
package com.privavik.eclipse.code.debug.ui;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.LaunchConfiguration;
import com.privavik.eclipse.code.core.engine.model.LaunchConfigurations;
import com.privavik.eclipse.code.core.engine.model.LaunchHandle;
import com.privavik.eclipse.code.core.extensions.AvailablePack;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.core.extensions.SettingsGroup;
import com.privavik.eclipse.code.debug.CodeDebug;
import com.privavik.eclipse.code.debug.CodeLaunchConfigurationWorkingCopy;
import com.privavik.eclipse.code.debug.CodeLaunchManager;
import com.privavik.eclipse.code.debug.LaunchConfigurationsWriter;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.extensions.PackConfigurationService;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.code.ui.util.SettingsTreeService;
import com.privavik.eclipse.code.vU;
import com.privavik.eclipse.notifications.IMessageCommand;
import com.privavik.eclipse.notifications.NotificationManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.progress.UIJob;

public abstract class AbstractDebugLaunchShortcut implements ILaunchShortcut, ILaunchConfigurationProcessor {

	/**
	 * Prepended only when createAndLaunch writes a launch.json that does not exist yet.
	 */
	private static final String LAUNCH_JSON_HEADER_CONTENT = "// Use IntelliSense to learn about possible attributes.\n"
			+ "// Hover to view descriptions of existing attributes.\n"
			+ "// For more information, visit: https://go.microsoft.com/fwlink/?linkid=830387\n";

	/**
	 * Placeholder used to store program and cwd paths relative to the project location, and
	 * expanded again before paths are compared.
	 */
	private static final String WORKSPACE_FOLDER = "${workspaceFolder}";

	/**
	 * Null until processPack runs, so the first launch skips the settings check in
	 * isPackCorrectlyConfigured.
	 */
	private AvailablePack pack;

	@Override
	public void launch(ISelection selection, String mode) {
		// Runs on the calling thread before any other work; a false result ends the launch here.
		if (!isPackCorrectlyConfigured()) {
			return;
		}
		vU.AS__11116alk23n42cana(() -> {
			CodeUIUtil.startCodeMixEngineIfNecessary();

			if (selection instanceof IStructuredSelection) {
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				// Only the first element of a multiple selection is launched.
				Object selectedElement = structuredSelection.getFirstElement();
				if (selectedElement instanceof IAdaptable) {
					IFile resource = ((IAdaptable) selectedElement).getAdapter(IFile.class);
					// Only files that adapt to IFile and sit in an accessible project go further;
					// anything else is silently ignored.
					if (resource != null && resource.getProject() != null && resource.getProject().isAccessible()) {
						try {
							CompletableFuture<Boolean> checkPackInstalled = checkPackInstalled();
							// Waits at most five seconds; a timeout throws, is caught below and
							// logged, and nothing is launched.
							Boolean installed = checkPackInstalled.get(5, TimeUnit.SECONDS);
							if (installed) {
								doLaunch(resource, mode);
							} else {
								showPackNotInstalled();
							}
						} catch (Throwable t) {
							CodeDebug.getDefault().log(t);
						}
					}
				}
			}

		});
	}

	/**
	 * Returns true when no pack is known yet or the pack has no invalid settings. Otherwise it
	 * asks the user and returns false whether they click OK or Cancel, so the launch always stops;
	 * OK only opens the preferences afterwards. join blocks the caller until the check finishes.
	 */
	private boolean isPackCorrectlyConfigured() {
		if (pack == null) {
			return true;
		}

		CompletableFuture<Map<SettingsGroup, Map<String, String>>> future = PackConfigurationService.getInstance()
				.checkConfiguration(pack, true);
		Map<SettingsGroup, Map<String, String>> invalidSettings = future.join();

		if (invalidSettings == null || invalidSettings.isEmpty()) {
			return true;
		}
		boolean configure = MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
				MessageFormat.format("{0} configuration", pack.getName()),
				MessageFormat
						.format("Before you are able to launch {0} source, you must first configure "
								+ "required settings.\n\nConfigure settings now? Click OK to configure now,"
								+ " or Cancel to abort launching this configuration.", pack.getName()));
		if (configure) {
			Display.getDefault().asyncExec(() -> {
				if (invalidSettings == null || invalidSettings.isEmpty()) {
					return;
				}
				// Collects the preference page IDs for every setting in each invalid group;
				// settings with no page are skipped and the set drops duplicates.
				Iterator<SettingsGroup> sgIterator = invalidSettings.keySet().iterator();
				Set<String> nodeIds = new HashSet<>();
				while (sgIterator.hasNext()) {
					SettingsGroup settinGrp = sgIterator.next();
					for (String nextId : settinGrp.getSettings().keySet()) {
						String nodeId = SettingsTreeService.getInstance().findPrefNodeIdForSetting(nextId);
						if (nodeId != null) {
							nodeIds.add(nodeId);
						}
					}
				}
				if (nodeIds.isEmpty()) {
					return;
				}
				// The first ID taken from the HashSet becomes the initial page, so which page
				// opens first is not fixed; all IDs are passed as the pages to show.
				String prefPgeId = nodeIds.iterator().next();
				String[] otherPagesIds = new String[nodeIds.size()];
				otherPagesIds = nodeIds.toArray(otherPagesIds);
				PreferenceDialog pref = PreferencesUtil.createPreferenceDialogOn(PlatformUIUtil.getActiveShell(),
						prefPgeId, otherPagesIds, null);
				if (pref != null) {
					pref.open();
				}
			});
		}
		return false;
	}

	private void showPackNotInstalled() {
		NotificationManager.getInstance().show(
				1, null, MessageFormat.format("Please install CodeMix {0}",
						pack.getName()), new IMessageCommand[] {});
	}

	/**
	 * Uses the subclass's debug type and this object as the processor; any failure is logged
	 * instead of reaching the caller.
	 */
	private void doLaunch(IFile file, String mode) {
		try {
			IProject project = file.getProject();
			doLaunch(file, mode, project, getType(), this);
		} catch (Throwable t) {
			CodeDebug.getDefault().log(t);
		}
	}

	/**
	 * An existing configuration is searched only when launch.json exists. shouldLaunch gates only
	 * reuse here; on the create path the file and working copy are written regardless and
	 * shouldLaunch gates only the final launch job.
	 */
	public void doLaunch(IFile programFile, String mode, IProject project, CodeMixDebugType type,
			ILaunchConfigurationProcessor filter) throws CoreException, IOException {
		
		IFile launchConfigurationFile = getLaunchConfigurationFile(project);
		ILaunchConfiguration targetLaunchConfig = null;
		if (launchConfigurationFile.exists()) {
			targetLaunchConfig = filter.findLaunchConfiguration(programFile, project, launchConfigurationFile, type);
		}

		if (targetLaunchConfig != null) {
			if (filter.shouldLaunch()) {
				triggerLaunch(targetLaunchConfig, mode);
			}
		} else {
			createAndLaunch(programFile, mode, type, filter);
		}

	}

	@Override
	public void contributePropertiesToLaunchConfiguration(ILaunchConfigurationWorkingCopy launchConfig) {
	}

	/**
	 * For a file named app.js this yields the normalized form of "Launch app.js".
	 */
	protected String getExpectedConfigurationName(IFile programFile) {
		return CodeLaunchUtil.normalizeConfigurationName(MessageFormat.format("Launch {0}", programFile.getName()));
	}

	@Override
	public String getConfigurationName(IFile programFile) {
		// The launch manager turns the expected name into one that is unique among existing launch
		// configurations.
		return DebugPlugin.getDefault().getLaunchManager()
				.generateLaunchConfigurationName(getExpectedConfigurationName(programFile));
	}

	@Override
	public ILaunchConfiguration findLaunchConfiguration(IFile programFile, IProject project,
			IFile launchConfigurationFile, CodeMixDebugType type) throws CoreException, IOException {

		// Every platform configuration of this debug type is a candidate; the first one passing
		// the test below wins.
		ILaunchConfiguration[] launchConfigurations = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurations(getLaunchConfigurationType(type));
		if (launchConfigurations == null) {
			return null;
		}
		
		LaunchConfigurations configurations = AbstractLaunchConfigurationSettingsTab
				.readLaunchConfigurationsFromFile(launchConfigurationFile.getLocation().toFile());

		ILaunchConfiguration targetLaunchConfig = null;
		LaunchConfiguration[] configs = configurations.getConfigurations();
		// With no entries in launch.json the loop is skipped and only the name-based lookup at the
		// end is tried.
		if (configs != null && configs.length > 0) {
			for (ILaunchConfiguration nextConfig : launchConfigurations) {
				// When the candidate stores its own JSON the test ignores the index, so the result
				// depends only on that JSON; otherwise each launch.json entry is checked by name
				// and program.
				OptionalInt foundIndex = IntStream.range(0, configs.length).filter(index -> {
					try {
						IProject launchJsonProject = null;
						// The stored launch.json path is mapped to its workspace project so that a
						// configuration from another project's launch.json is rejected; with no
						// path or project, the project check is skipped.
						String launchJsonLocation = nextConfig.getAttribute("launchJsonPath", "");
						if (launchJsonLocation != null && !"".equals(launchJsonLocation)) {
							File file = Paths.get(launchJsonLocation).toFile();
							if (file != null && file.exists()) {
								launchJsonProject = getLaunchJsonProject(file);
							}
						}						
						String nextCodeContent = nextConfig.getAttribute("launchJsonContent", "");
						String nextConfigName = nextConfig.getAttribute("name", "");
						
						if (!"".equals(nextCodeContent)) {
							JsonObject jsonElement = (JsonObject) JsonUtil.fromJson(nextCodeContent,
									JsonElement.class);
							LaunchConfiguration codeLaunchConfig = new LaunchConfiguration(jsonElement);
							String program = codeLaunchConfig.getProgram();
							// With the project at /ws/p, "${workspaceFolder}/src/app.js" becomes
							// /ws/p/src/app.js before being compared with the file's absolute
							// path.
							program = resolveWorkspaceRootVariable(program, project);
							if (program.equals(programFile.getLocation().toFile().getAbsolutePath())) {
								if (launchJsonProject == null) {
									return true;
								} else {
									return launchJsonProject.equals(programFile.getProject());
								}
							}
						} else {
							// Without stored JSON, both the entry name and its resolved program
							// must equal the candidate's name and the file path.
							String program = configs[index].getProgram();
							program = resolveWorkspaceRootVariable(program, project);
							if (!configs[index].getName().equals(nextConfigName) || !program
									.equals(programFile.getLocation().toFile().getAbsolutePath())) {
								return false;
							} else {
								
								if (launchJsonProject == null) {
									return true;
								} else {
									return launchJsonProject.equals(programFile.getProject());
								}
							}
						}
					} catch (Throwable e) {
						// Bad JSON, JSON that is not an object, or any other exception counts as
						// no match.
						return false;
					}
					return false;
				}).findFirst();

				if (foundIndex.isPresent()) {
					targetLaunchConfig = nextConfig;
					break;
				}
			}
		}
		// Falls back to the engine's lookup by the expected (not uniquified) name and the
		// launch.json path; this also creates the folder if it is missing.
		if (targetLaunchConfig == null) {
			String configName = getExpectedConfigurationName(programFile);
			IFolder folder = project.getFolder(".vscode");
			if (!folder.exists()) {
				folder.create(true, true, new NullProgressMonitor());
			}
			IFile launchJsonFile = folder.getFile("launch.json");
			String launchJsonLocation = launchJsonFile.getLocation().toFile().getAbsolutePath();
			targetLaunchConfig = CodeLaunchManager.INSTANCE.findLaunchConfiguration(configName, launchJsonLocation);
		}
		return targetLaunchConfig;
	}

	/**
	 * Builds a new entry with a unique name, lets the filter fill it, appends it to launch.json,
	 * saves a working copy that records it, writes the file, and launches after the write
	 * completes.
	 */
	private void createAndLaunch(IFile file, String mode, CodeMixDebugType type,
			ILaunchConfigurationProcessor filter) throws CoreException {

		LaunchConfiguration configuration = CodeMixLaunchConfigurationFactory.getInstance()
				.createLaunchConfiguration(type.getId(), filter.getConfigurationName(file));
		IProject project = filter.getProject(file);
		// A filesystem location is required because program and cwd are stored relative to it.
		if (project == null || project.getLocation() == null) {
			throw new CoreException(new Status(IStatus.ERROR, "com.privavik.eclipse.code.debug", "Invalid project"));
		}
		filter.processLaunchConfiguration(configuration, file);
		IFolder folder = project.getFolder(".vscode");
		if (!folder.exists()) {
			folder.create(true, true, new NullProgressMonitor());
		}
		IFile launchJson = folder.getFile("launch.json");
		LaunchConfiguration target = configuration;
		LaunchConfigurations launchConfigurations = readLaunchConfigurations(launchJson.getLocation().toFile());
		// readLaunchConfigurations returns null when the file is missing or unreadable, so a fresh
		// list holding only the new entry is used.
		if (launchConfigurations == null) {
			launchConfigurations = new LaunchConfigurations();
			launchConfigurations.setConfigurations(new LaunchConfiguration[] { configuration });
		} else {
			LaunchConfiguration[] configurations = launchConfigurations.getConfigurations();
			// Builds an array one longer than the existing one, keeping entries in order and
			// putting the new entry last; two existing entries give indexes 0 and 1 old and 2 new.
			LaunchConfiguration[] newConfigurations = IntStream.range(0, configurations.length + 1)
					.mapToObj(i -> i <= configurations.length - 1 ? configurations[i] : target)
					.toArray(i -> new LaunchConfiguration[i]);
			launchConfigurations.setConfigurations(newConfigurations);
		}
		// The last entry passed is the new one; an existing file is rendered by
		// LaunchConfigurationsWriter, a new one as the whole set in indented JSON.
		String launchConfigContents = getLaunchConfigContents(launchConfigurations,
				launchConfigurations.getConfigurations()[launchConfigurations.getConfigurations().length - 1],
				launchJson.getLocation().toFile());
		if (!launchJson.exists()) {

			StringBuilder builder = new StringBuilder();
			builder.append(LAUNCH_JSON_HEADER_CONTENT);
			builder.append(launchConfigContents);
			launchConfigContents = builder.toString();
		}

		// The launchJsonContent attribute holds the new entry's own JSON, which
		// findLaunchConfiguration later parses to match this file again.
		ILaunchConfigurationWorkingCopy configurationCopy = new CodeLaunchConfigurationWorkingCopy(null,
				configuration.getName(), getLaunchConfigurationType(type));
		configurationCopy.setAttribute("name", configuration.getName());
		configurationCopy.setAttribute("launchJsonPath",
				launchJson.getLocation().toFile().getAbsolutePath());
		configurationCopy.setAttribute("launchJsonContent",
				JsonUtil.toJson(target.getJonElement(), true));
		configurationCopy.setAttribute("launchJsonContents", launchConfigContents);

		// Hook for processors to add attributes before the working copy is saved.
		filter.contributePropertiesToLaunchConfiguration(configurationCopy);
		final ILaunchConfiguration launchConfiguration = configurationCopy.doSave();

		// This future completes normally even when the write fails, so the launch step below still
		// runs.
		CompletableFuture<Void> contentsResult = saveLaunchConfigurations(launchConfigContents, launchJson, filter);

		contentsResult.thenAccept(ignored -> {
			Job job = new Job("Launch New Configuration") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// wait up to ten seconds for the engine to register the new configuration
					LaunchHandle handle = CodeLaunchManager.INSTANCE.findLaunchHandle(launchConfiguration);
					// One lookup before the loop plus up to ten more, one second apart; retry is
					// incremented before sleeping, so an interrupted sleep still uses up an
					// attempt.
					int retry = 0;
					while (handle == null && retry < 10) {
						try {
							retry++;
							Thread.sleep(1000l);
							handle = CodeLaunchManager.INSTANCE.findLaunchHandle(launchConfiguration);
						} catch (Throwable e) {
						}
					}
					// If the engine never registers the configuration, the error is logged and no
					// launch happens.
					if (handle == null) {
						CodeDebug.getDefault()
								.log(new StringBuilder("Can't find code launch handle for ")
										.append(launchJson.getLocation().toFile().getAbsolutePath())
										.append(" with configuration name: ").append(configuration.getName()).toString(),
										IStatus.ERROR);
					}
					if (handle != null) {
						triggerLaunch(launchConfiguration, mode);
					}
					return Status.OK_STATUS;

				}
			};
			// The job is scheduled only when launching is wanted, after a 500 ms delay; otherwise
			// the entry is saved and written but not run.
			if (filter.shouldLaunch()) {
				job.setSystem(true);
				job.schedule(500);
			}
		});

	}

	@Override
	public void processLaunchConfiguration(LaunchConfiguration configuration, IFile programFile) {
		if ("chrome".equals(configuration.getType()) || programFile.getProject() == null
				|| programFile.getProject().getLocation() == null) {
			return;
		}
		configuration
				.setProgram(appendWorkspaceRootVariable(programFile.getLocation().toFile().getAbsolutePath(), programFile.getProject()));
		configuration
		.setCwd(appendWorkspaceRootVariable(programFile.getLocation().toFile().getParentFile().getAbsolutePath(), programFile.getProject()));
		
	}

	@Override
	public IProject getProject(IFile programFile) {
		return programFile.getProject();
	}

	/**
	 * Returns a future that completes with null on success and on failure alike, logging any
	 * failure; an exception thrown while starting the save yields an already completed future.
	 */
	private CompletableFuture<Void> saveLaunchConfigurations(String contents, IFile configFile,
			ILaunchConfigurationProcessor filter) {
		try {
			CompletableFuture<Void> result = new CompletableFuture<>();

			CompletableFuture<Void> future = LaunchConfigSaveUtil.saveLaunchConfigContents(contents, configFile,
					filter.openEditor());

			future.thenAccept(v -> result.complete(null)).exceptionally(error -> {
				result.complete(null);
				CodeDebug.getDefault().log(error);
				return null;
			});

			return result;
		} catch (Exception e) {
			CodeDebug.getDefault().log(e);
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Static so other callers can render launch.json text the same way.
	 */
	public static String getLaunchConfigContents(LaunchConfigurations configurations,
			LaunchConfiguration launchConfiguration, File launchJsonFile) throws CoreException {
		String contents;
		if (launchJsonFile != null && launchJsonFile.exists()) {
			LaunchConfigurationsWriter writer = new LaunchConfigurationsWriter(configurations, launchConfiguration,
					launchJsonFile);
			contents = writer.getContents();
		} else {
			contents = JsonUtil.toJson(configurations.getJsonElement(), true);
		}
		return contents;
	}

	/**
	 * An IllegalArgumentException is logged as a warning with its message, any other exception as
	 * an error; both give null.
	 */
	private LaunchConfigurations readLaunchConfigurations(File launchJsonFile) {
		try {
			return AbstractLaunchConfigurationSettingsTab.readLaunchConfigurationsFromFile(launchJsonFile);
		} catch (IllegalArgumentException ex) {
			CodeDebug.getDefault().log(new Status(IStatus.WARNING, "com.privavik.eclipse.code.debug", ex.getMessage()));
		} catch (Exception e) {
			CodeDebug.getDefault().log(e);
		}
		return null;
	}

	/**
	 * Only builds the handle; the file may not exist, and callers check exists() where it matters.
	 */
	private IFile getLaunchConfigurationFile(IProject project) {
		IFolder folder = project.getFolder(".vscode");
		IFile launchJsonFile = folder.getFile("launch.json");
		return launchJsonFile;
	}

	@Override
	public void launch(IEditorPart editor, String mode) {
		if (!isPackCorrectlyConfigured()) {
			return;
		}
		vU.AS__11116alk23n42cana(() -> {
			CodeUIUtil.startCodeMixEngineIfNecessary();

			IFile resource = editor.getAdapter(IFile.class);
			if (resource == null) {
				IResource res = editor.getAdapter(IResource.class);
				if (res == null && editor.getEditorInput() != null) {
					res = (IResource) editor.getEditorInput().getAdapter(IFile.class);
				}
				if (res instanceof IFile) {
					resource = (IFile) res;
				}
			}

			if (resource != null && resource.getProject() != null && resource.getProject().isAccessible()) {
				IFile file = resource;
				try {
					CompletableFuture<Boolean> checkPackInstalled = checkPackInstalled();
					Boolean installed = checkPackInstalled.get(5, TimeUnit.SECONDS);
					if (installed) {
						doLaunch(file, mode);
					} else {
						showPackNotInstalled();
					}
				} catch (Throwable t) {
					CodeDebug.getDefault().log(t);
				}
			}
		});
	}

	private ILaunchConfigurationType getLaunchConfigurationType(CodeMixDebugType type) {
		return DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(type.getId());
	}

	/**
	 * Makes the path relative to the project location and prefixes the placeholder, e.g.
	 * /ws/p/src/app.js with project /ws/p gives "${workspaceFolder}/src/app.js".
	 */
	protected String appendWorkspaceRootVariable(String path, IProject project) {
		IPath targetLocation = new Path(path);
		IPath location = project.getLocation();
		IPath relativeLocation = targetLocation.makeRelativeTo(location);
		return MessageFormat.format("{0}/{1}", WORKSPACE_FOLDER, relativeLocation);
	}

	/**
	 * Null becomes an empty string, so the comparison in findLaunchConfiguration fails instead of
	 * throwing. The placeholder with its slash is removed first, then any bare placeholder, so
	 * "${workspaceFolder}" alone resolves to the project location.
	 */
	protected String resolveWorkspaceRootVariable(String path, IProject project) {
		if (path == null) {
			return "";
		}
		if (path.contains(WORKSPACE_FOLDER)) {
			IPath location = project.getLocation();
			String relativePath = path.replace(WORKSPACE_FOLDER + "/", "").replace(WORKSPACE_FOLDER, "");
			return location.append(new Path(relativePath)).makeAbsolute().toOSString();
		}
		return path;
	}

	/**
	 * The returned future completes only inside processPack, so callers must bound their wait, as
	 * both launch methods do with five seconds.
	 */
	protected CompletableFuture<Boolean> checkPackInstalled() {
		final CompletableFuture<Boolean> result = new CompletableFuture<>();

		ExtensionsService.getInstance().getAvailablePackByID(getPackID()).thenAccept(pack -> {
			processPack(pack, result);
		});

		return result;
	}

	/**
	 * Stores the pack for later configuration checks and messages, refreshes the installed list,
	 * then completes with whether an extension with the prefixed pack ID is installed. A failure
	 * while starting the refresh completes with false.
	 */
	private void processPack(AvailablePack pack, CompletableFuture<Boolean> result) {
		this.pack = pack;
		try {
			ExtensionsService.getInstance().getInstalledExtensions(true).thenAccept(extsIgnored -> {
				InstalledExtension packExtension = ExtensionsService.getInstance()
						.getInstalledExtensionById(MessageFormat.format("codemix.{0}", getPackID()), false);
				result.complete(packExtension != null);
			});
		} catch (Throwable t) {
			CodeUI.getDefault().log(t);
			result.complete(false);
		}
	}

	protected IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/**
	 * getFileForLocation gives null for paths outside the workspace; the resulting exception is
	 * logged and null is returned, which leaves the project check in findLaunchConfiguration
	 * unrestricted.
	 */
	protected IProject getLaunchJsonProject(File launchJsonFile) {
		try {
			IWorkspaceRoot workspaceRoot = getWorkspaceRoot();
			IPath launchJsonPath = new Path(launchJsonFile.getAbsolutePath());
			IFile file = workspaceRoot.getFileForLocation(launchJsonPath);

			return file.getProject();
		} catch (Exception e) {
			CodeDebug.getDefault().log(e);
			return null;
		}
	}

	/**
	 * Default processor answer; another processor can return false to create or find a
	 * configuration without running it.
	 */
	@Override
	public boolean shouldLaunch() {
		return true;
	}

	/**
	 * Passed to the launch.json save so that the written file can be opened in an editor.
	 */
	@Override
	public boolean openEditor() {
		return true;
	}

	public abstract CodeMixDebugType getType();

	public abstract String getPackID();

	/**
	 * Runs the launch in a UI job because DebugUITools.launch needs the UI thread; as a system job
	 * it is not shown to the user.
	 */
	protected void triggerLaunch(ILaunchConfiguration configuration, String mode) {
		UIJob launchJob = new UIJob("Launching Configuration...") {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				DebugUITools.launch(configuration, mode);
				return Status.OK_STATUS;
			}
		};
		launchJob.setSystem(true);
		launchJob.setUser(false);
		launchJob.schedule();
	}
}
