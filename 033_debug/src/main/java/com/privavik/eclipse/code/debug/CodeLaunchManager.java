/*
 * Keeps the Eclipse launch configurations of several mapped types in step with the launch handles
 * that the debug service reports asynchronously. At startup, stored configurations whose
 * launch.json is not in an open workspace project are deleted first. A rebuild is then scheduled
 * that refills an in-memory index of handles keyed by launch.json path and launch name. For each
 * type, the rebuild diffs freshly built working copies against the stored configurations, then
 * deletes the stale ones and saves the new ones. Lookups run both ways: from a configuration's
 * attributes to its handle through the index, and from a handle to a stored configuration and on
 * to a running CodeLaunch.
 */
package com.privavik.eclipse.code.debug;

import static com.privavik.eclipse.code.debug.ICodeLaunchConfigurationConstants.ATTR_CODE_LAUNCH_NAME;
import static com.privavik.eclipse.code.debug.ICodeLaunchConfigurationConstants.ATTR_COMPOUND_LAUNCH_CONFIGURATION_NAMES;
import static com.privavik.eclipse.code.debug.ICodeLaunchConfigurationConstants.ATTR_LAUNCH_JSON_CONTENTS;
import static com.privavik.eclipse.code.debug.ICodeLaunchConfigurationConstants.ATTR_LAUNCH_JSON_PATH;

import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.LaunchConfiguration;
import com.privavik.eclipse.code.core.engine.model.LaunchConfigurations;
import com.privavik.eclipse.code.core.engine.model.LaunchHandle;
import com.privavik.eclipse.code.core.engine.model.ProcessHandle;
import com.privavik.eclipse.code.debug.model.CodeLaunch;
import com.privavik.eclipse.code.debug.ui.CodeLaunchUtil;
import com.privavik.eclipse.code.ui.common.PlatformEditorUtil;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

/**
 * An enum with one constant, so the JVM creates INSTANCE once, on first access, and runs the
 * constructor a single time.
 */
public enum CodeLaunchManager {
	INSTANCE;

	private static final String CODE_LAUNCH_CONFIG_TYPE_ID = "com.privavik.eclipse.code.debug.codeMixLaunchConfigurationType";
	private static final String CODE_LAUNCH_CONFIG_PHP_TYPE_ID = "com.privavik.eclipse.code.debug.php.codeMixLaunchConfigurationType";
	private static final String CODE_LAUNCH_CONFIG_PHP_XDEBUG_TYPE_ID = "com.privavik.eclipse.code.debug.php.xdebug.codeMixLaunchConfigurationType";
	private static final String CODE_LAUNCH_CONFIG_PYTHON_TYPE_ID = "com.privavik.eclipse.code.debug.python.codeMixLaunchConfigurationType";
	private static final String CODE_LAUNCH_CONFIG_NODE_TYPE_ID = "com.privavik.eclipse.code.debug.node.codeMixLaunchConfigurationType";
	private static final String CODE_LAUNCH_CONFIG_CHROME_TYPE_ID = "com.privavik.eclipse.code.debug.chrome.codeMixLaunchConfigurationType";
	private static final String CODE_LAUNCH_CONFIG_GO_TYPE_ID = "com.privavik.eclipse.code.debug.go.codeMixLaunchConfigurationType";
	/**
	 * {0} is the launch name and {1} the workspace folder name, so "Launch Chrome" and "web" give
	 * "Launch Chrome (web)".
	 */
	private static final String LAUNCH_CONFIG_PROJECT_NAME_PATTERN = "{0} ({1})";

	/**
	 * Resolved when INSTANCE is constructed, so the debug plugin must already be available on
	 * first use.
	 */
	private final ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
	/**
	 * The keys are also matched against LaunchHandle.getType() in the update filter, with
	 * "codemix" taking every handle whose type is missing or not a key.
	 */
	private final Map<String, ILaunchConfigurationType> codeLaunchConfigurationTypes = new HashMap<>();
	/**
	 * Static and set only inside the update callback; isUpdating exposes it.
	 */
	private static boolean updating;

	/**
	 * Registers seven keys. No handle type is expected to be "phpxdebug"; the filter routes PHP
	 * handles to it through isPHPXDebug instead.
	 */
	CodeLaunchManager() {
		codeLaunchConfigurationTypes.put("codemix",
				launchManager.getLaunchConfigurationType(CODE_LAUNCH_CONFIG_TYPE_ID));
		codeLaunchConfigurationTypes.put("php",
				launchManager.getLaunchConfigurationType(CODE_LAUNCH_CONFIG_PHP_TYPE_ID));
		codeLaunchConfigurationTypes.put("phpxdebug",
				launchManager.getLaunchConfigurationType(CODE_LAUNCH_CONFIG_PHP_XDEBUG_TYPE_ID));
		codeLaunchConfigurationTypes.put("python",
				launchManager.getLaunchConfigurationType(CODE_LAUNCH_CONFIG_PYTHON_TYPE_ID));
		codeLaunchConfigurationTypes.put("node",
				launchManager.getLaunchConfigurationType(CODE_LAUNCH_CONFIG_NODE_TYPE_ID));
		codeLaunchConfigurationTypes.put("chrome",
				launchManager.getLaunchConfigurationType(CODE_LAUNCH_CONFIG_CHROME_TYPE_ID));
		codeLaunchConfigurationTypes.put("go", launchManager.getLaunchConfigurationType(CODE_LAUNCH_CONFIG_GO_TYPE_ID));
	}

	/**
	 * Maps a launch.json path to a map of launch name to handle. Path equality here is textual, so
	 * a lookup finds a handle only with the same path spelling the handle reported.
	 */
	private final Map<Path, Map<String, LaunchHandle>> launchHandles = new HashMap<>();

	/**
	 * Resolves the handle's stored configuration, then scans every registered launch for a
	 * CodeLaunch whose configuration matches by isEqual. Returns null when either step finds
	 * nothing.
	 */
	public CodeLaunch findLaunch(ProcessHandle processHandle) {
		ILaunchConfiguration launchConfiguration = findLaunchConfiguration(processHandle.getLaunchHandle());
		if (launchConfiguration == null) {
			return null;
		}
		for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
			if (!(launch instanceof CodeLaunch)) {
				continue;
			}
			if (isEqual(launch.getLaunchConfiguration(), launchConfiguration)) {
				return (CodeLaunch) launch;
			}
		}
		return null;
	}

	/**
	 * Reads the name and path attributes and looks them up in the index. Returns null if no update
	 * has indexed that path or name, or if reading the attributes fails.
	 */
	public LaunchHandle findLaunchHandle(ILaunchConfiguration launchConfiguration) {
		try {
			String launchJsonPath = launchConfiguration.getAttribute(ATTR_LAUNCH_JSON_PATH, "");
			String launchName = launchConfiguration.getAttribute(ATTR_CODE_LAUNCH_NAME, "");
			Map<String, LaunchHandle> handlesByName = launchHandles.get(Paths.get(launchJsonPath));
			if (handlesByName == null) {
				return null;
			}
			return handlesByName.get(launchName);
		} catch (CoreException e) {
			CodeDebug.getDefault().log(e);
			return null;
		}
	}

	public ILaunchConfiguration findLaunchConfiguration(LaunchHandle launchHandle) {
		return findLaunchConfiguration(launchHandle.getName(), launchHandle.getLaunchJsonPath());
	}

	/**
	 * Searches every mapped type for a configuration with exactly this launch name whose
	 * launch.json resolves to the same file.
	 */
	public ILaunchConfiguration findLaunchConfiguration(String launchName, String launchJsonLocation) {
		Path launchJsonPath = Paths.get(launchJsonLocation);
		try {
			for (ILaunchConfigurationType nextType : codeLaunchConfigurationTypes.values()) {
				for (ILaunchConfiguration launchConfiguration : launchManager
						.getLaunchConfigurations(nextType)) {
					String launchCfgName = launchConfiguration.getAttribute(ATTR_CODE_LAUNCH_NAME, "");
					if (launchCfgName.equals(launchName)) {
						String launchCfgJsonLocation = launchConfiguration.getAttribute(ATTR_LAUNCH_JSON_PATH, "");
						Path launchCfgJsonPath = Paths.get(launchCfgJsonLocation);
						// isSameFile accepts different spellings of one file, but an IOException
						// here, for example for a path that doesn't exist, ends the whole search
						// with null rather than moving on to the next configuration.
						if (Files.isSameFile(launchJsonPath, launchCfgJsonPath)) {
							return launchConfiguration;
						}
					}
				}
			}
			
			return null;
		} catch (CoreException | IOException e) {
			CodeDebug.getDefault().log(e);
		}

		return null;
	}

	/**
	 * cleanup runs first so stale configurations are gone before the rebuild. The rebuild itself
	 * happens when the handles future completes, so startup can return before it does.
	 */
	void startup() {
		try {
			cleanup();
			updateLaunchConfigurations();
		} catch (CoreException e) {
			CodeDebug.getDefault().log(e);
		}
	}

	void shutdown() {
	}

	/**
	 * The lock covers only registering the callback. The body runs whenever the future completes,
	 * possibly on another thread, and is not held under this lock.
	 */
	synchronized void updateLaunchConfigurations() {
		CodeDebugService.getService().getLaunchHandles().thenAccept(launchHandles -> {
			try {
				updating = true;
				// The index is cleared once for the whole rebuild and refilled type by type as
				// handles pass the filter below.
				clearLaunchHandles();
				for (String nextConfigType : codeLaunchConfigurationTypes.keySet()) {
					ILaunchConfigurationType codeConfigurationType = codeLaunchConfigurationTypes.get(nextConfigType);
					List<ILaunchConfiguration> previousConfigurations = new ArrayList<>();
					List<ILaunchConfigurationWorkingCopy> incomingConfigurations = new ArrayList<>();
					try {
						// If listing fails, previousConfigurations stays empty, so nothing of this
						// type is deleted and every incoming copy is saved.
						previousConfigurations = new ArrayList<>(
								Arrays.asList(this.launchManager.getLaunchConfigurations(codeConfigurationType)));
					} catch (CoreException e) {
						CodeDebug.getDefault().log(e);
					}
					
					// True as soon as any handle's workspace folder differs from the first
					// handle's, e.g. handles from /w/app and /w/lib; names then get a folder
					// suffix. The first handle is read only inside the loop, so an empty list is
					// never indexed.
					boolean isMultiLaunch = false;
					for(LaunchHandle launchHandle : launchHandles) {
						if(!launchHandle.getWorkspaceFolderUri().equals(launchHandles.get(0).getWorkspaceFolderUri())) {
							isMultiLaunch = true;
							break;
						}
					}
					
					// Routes each handle to exactly one type. A type of null or an unmapped type
					// such as "ruby" goes to "codemix". "php" goes to "phpxdebug" or "php"
					// depending on isPHPXDebug and is rejected everywhere else. Any other type,
					// such as "node", goes to the key equal to it.
					List<LaunchHandle> filteredHandlers = launchHandles.stream().filter((next)->{
						String type = next.getType();
						if(type == null && "codemix".equals(nextConfigType)) {
							return true;
						}
						
						if(type != null && !codeLaunchConfigurationTypes.keySet().contains(type) && "codemix".equals(nextConfigType)) {
							return true;
						}
						
						if("php".equals(type) && next.isPHPXDebug() && "phpxdebug".equals(nextConfigType)) {
							return true;
						}
						
						if("php".equals(type) && !next.isPHPXDebug() && "php".equals(nextConfigType)) {
							return true;
						}
						
						if("php".equals(type)) {
							return false;
						}
						
						if(type != null && type.equals(nextConfigType)) {
							return true;
						}
						
						return false;
						
					}).collect(Collectors.toList());
					
					for (LaunchHandle launchHandle : filteredHandlers) {
						// The handle is indexed before its copy is built, so setDefaultContentAttr
						// can later find it under the same path and name.
						addLaunchHandle(launchHandle);
						ILaunchConfigurationWorkingCopy lcCandidate = new CodeLaunchConfigurationWorkingCopy(null,
								createConfigurationName(launchHandle, isMultiLaunch), codeConfigurationType);
						lcCandidate.setAttribute(ATTR_CODE_LAUNCH_NAME, launchHandle.getName());
						lcCandidate.setAttribute(ATTR_LAUNCH_JSON_PATH, launchHandle.getLaunchJsonPath());
						// "none" marks the copy as a default whose contents are still to be filled
						// from launch.json.
						lcCandidate.setAttribute(ATTR_LAUNCH_JSON_CONTENTS, "none");
						if (launchHandle.getCompoundConfigNames() != null) {
							lcCandidate.setAttribute(ATTR_COMPOUND_LAUNCH_CONFIGURATION_NAMES,
									launchHandle.getCompoundConfigNames());
						}
						incomingConfigurations.add(lcCandidate);
					}
					// Drops each pair that isEqual matches from both lists, leaving stale stored
					// configurations and genuinely new copies. Stored {A,B} and incoming {B,C} end
					// as delete A, save C, while B is left untouched.
					ListIterator<ILaunchConfigurationWorkingCopy> icIterator = incomingConfigurations.listIterator();
					while (icIterator.hasNext()) {
						ILaunchConfiguration conf = icIterator.next();
						ListIterator<ILaunchConfiguration> pcIterator = previousConfigurations.listIterator();
						while (pcIterator.hasNext()) {
							ILaunchConfiguration existingConf = pcIterator.next();
							if (isEqual(conf, existingConf)) {
								icIterator.remove();
								pcIterator.remove();
								break;
							}
						}
					}
					try {
						// Stale configurations are deleted before any save, so their names no
						// longer count as existing for the clash check below.
						for(ILaunchConfiguration lc : previousConfigurations) {
							lc.delete();
						}
						for (ILaunchConfigurationWorkingCopy lc : incomingConfigurations) {
							ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
							// Every incoming copy still carries "none" here, so each gets its
							// contents filled when its launch.json entry can be matched.
							if(isDefaultConfiguration(lc)) {
								setDefaultContentAttr(lc, isMultiLaunch);
							}
							// This check runs after setDefaultContentAttr, so that method still
							// sees the generated name. A clash with any existing configuration
							// gets a unique variant generated by the launch manager.
							if (launchManager.isExistingLaunchConfigurationName(lc.getName())) {
								lc.rename(launchManager.generateLaunchConfigurationName(lc.getName()));
							}
							lc.doSave();
						}
					} catch (CoreException e) {
						// A failure ends the remaining deletes and saves for this type only; the
						// outer loop continues with the next type.
						CodeDebug.getDefault().log(e);
					}
				}
			}finally {
				// Resets the flag even when an unchecked exception escapes the rebuild.
				updating = false;
			}
		});

	}

	/**
	 * Deletes every stored configuration whose launch.json doesn't resolve to a workspace file, or
	 * whose project is missing or closed. A CoreException propagates to startup, which then skips
	 * the rebuild.
	 */
	private synchronized void cleanup() throws CoreException {
		for (ILaunchConfigurationType nextType : codeLaunchConfigurationTypes.values()) {
			for (ILaunchConfiguration config : launchManager.getLaunchConfigurations(nextType)) {
				String launchCfgJsonLocation = config.getAttribute(ATTR_LAUNCH_JSON_PATH, "");
				Optional<IFile> launchJson = CodeUIUtil.findWorkspaceFile(launchCfgJsonLocation);
				if (launchJson.isPresent()) {
					IFile launchJsonFile = launchJson.get();
					IProject project = launchJsonFile.getProject();
					if (!project.exists() || !project.isOpen()) {
						config.delete();
					}
				} else {
					config.delete();
				}
			}
		}
	}

	/**
	 * Compares the launch name, the textual launch.json path and the compound name list, which
	 * defaults to empty. Configuration names are not compared, so a copy that differs only by name
	 * counts as equal to the stored one.
	 */
	private boolean isEqual(ILaunchConfiguration c1, ILaunchConfiguration c2) {
		try {
			if (!c1.getAttribute(ATTR_CODE_LAUNCH_NAME, "").equals(c2.getAttribute(ATTR_CODE_LAUNCH_NAME, ""))) {
				return false;
			}
			Path launchJsonPath1 = Paths.get(c1.getAttribute(ATTR_LAUNCH_JSON_PATH, ""));
			Path launchJsonPath2 = Paths.get(c2.getAttribute(ATTR_LAUNCH_JSON_PATH, ""));
			if (!launchJsonPath1.equals(launchJsonPath2)) {
				return false;
			}
			if (!c1
					.getAttribute(ATTR_COMPOUND_LAUNCH_CONFIGURATION_NAMES, new ArrayList<String>())
					.equals(c2.getAttribute(ATTR_COMPOUND_LAUNCH_CONFIGURATION_NAMES, new ArrayList<String>()))) {
				return false;
			}
			return true;
		} catch (CoreException e) {
			CodeDebug.getDefault().log(e);
		}
		return false;
	}

	/**
	 * In the multi-folder case, appends the folder name unless "(folder)" already appears in the
	 * name. From workspace folder file:/home/u/web, "Launch Chrome" becomes "Launch Chrome (web)",
	 * while "Launch Chrome (web)" stays as it is. A bad URI is logged and the plain name is used.
	 * The result is always normalized.
	 */
	private String createConfigurationName(LaunchHandle launchHandle, boolean isMultisLaunch) {
		String codeLaunchName = launchHandle.getName();
		if(isMultisLaunch) {
			try {
				URI workspaceFolderURI = URIUtil.fromString(launchHandle.getWorkspaceFolderUri());
				String workspaceFolderName = URIUtil.toFile(workspaceFolderURI).getName();
				if(!codeLaunchName.contains(MessageFormat.format("({0})", workspaceFolderName))) {
					codeLaunchName = MessageFormat.format(LAUNCH_CONFIG_PROJECT_NAME_PATTERN, codeLaunchName, workspaceFolderName);
				}
			} catch (URISyntaxException e) {
				CodeDebug.getDefault().log(e);
			}
		}
		codeLaunchName = CodeLaunchUtil.normalizeConfigurationName(codeLaunchName);
		return codeLaunchName;
	}

	private void addLaunchHandle(LaunchHandle launchHandle) {
		Path launchJsonPath = Paths.get(launchHandle.getLaunchJsonPath());

		Map<String, LaunchHandle> handlesByName = launchHandles.get(launchJsonPath);
		if (handlesByName == null) {
			handlesByName = new HashMap<>();
			launchHandles.put(launchJsonPath, handlesByName);
		}

		handlesByName.put(launchHandle.getName(), launchHandle);
	}

	private void clearLaunchHandles() {
		launchHandles.clear();
	}
	
	/**
	 * Reads false before any rebuild and after each one finishes.
	 */
	public static boolean isUpdating() {
		return updating;
	}
	
	/**
	 * True only when the contents attribute is exactly "none"; any read failure counts as false.
	 */
	private boolean isDefaultConfiguration(ILaunchConfigurationWorkingCopy lc) {
		boolean isDefault = false;
		try {
			isDefault = "none".equals(lc.getAttribute(ICodeLaunchConfigurationConstants.ATTR_LAUNCH_JSON_CONTENTS, ""));
		} catch(Exception e) {
			// Not readable, so not treated as a default configuration
		}
		return isDefault;
	}
	
	/**
	 * Finds the launch.json entry whose handle regenerates this copy's name and stores that
	 * entry's JSON and the writer's contents. Any failure leaves the copy with "none".
	 */
	private void setDefaultContentAttr(ILaunchConfigurationWorkingCopy lc, boolean isMultiLaunch) {
		try {
			String launchJson = lc.getAttribute(ICodeLaunchConfigurationConstants.ATTR_LAUNCH_JSON_PATH, "");
			if (launchJson == null) {
				return;
			}
			File launchJsonFile = new File(launchJson);
			LaunchConfigurations configurations = readLaunchConfigurationsFromFile(launchJsonFile);
			if (configurations == null || configurations.getConfigurations() == null) {
				return;
			}
	
			// Skips entries with no name or with no indexed handle. Matching by regenerated name
			// needs the same isMultiLaunch value that built the copy.
			List<LaunchConfiguration> consfList = IntStream.range(0, configurations.getConfigurations().length)
					.filter((index) -> {
						LaunchConfiguration conf = configurations.getConfigurations()[index];
						if (conf.getName() == null) {
							return false;
						}
						Path launchJsonPath = Paths.get(launchJson);
						Map<String, LaunchHandle> handles = launchHandles.get(launchJsonPath);
						if (handles != null) {
							LaunchHandle launchHandle = handles.get(conf.getName());
							if (launchHandle == null) {
								return false;
							}
							String configurationName = createConfigurationName(launchHandle, isMultiLaunch);
							return lc.getName().equals(configurationName);
						}
						return false;
					}).mapToObj((index) -> configurations.getConfigurations()[index]).collect(Collectors.toList());
			if (consfList == null || consfList.isEmpty()) {
				return;
			}
	
			// When several entries produce the same name, the first in file order is used.
			LaunchConfiguration launchConfiguration = consfList.get(0);
			lc.setAttribute(ICodeLaunchConfigurationConstants.ATTR_LAUNCH_JSON_CONTENT,
					JsonUtil.toJson(launchConfiguration.getJonElement(), true));
			// Replacing the "none" marker means isDefaultConfiguration no longer treats this copy
			// as a default.
			lc.setAttribute(ICodeLaunchConfigurationConstants.ATTR_LAUNCH_JSON_CONTENTS,
					getLaunchconfigContents(configurations, launchConfiguration, launchJsonFile));
		} catch (Exception e) {
			// Ignore it. we use defaults
		}
	}
	
	private String getLaunchconfigContents(LaunchConfigurations configurations, LaunchConfiguration launchConfiguration,
			File launchJsonFile) {
		LaunchConfigurationsWriter writer = new LaunchConfigurationsWriter(configurations, launchConfiguration,
				launchJsonFile);
		return writer.getContents();
	}
	
	/**
	 * Returns null for a null or missing file. Otherwise the file is read through its workspace
	 * IFile, and getContents(true) reads it even if the workspace is out of sync with disk.
	 */
	public static LaunchConfigurations readLaunchConfigurationsFromFile(File launchJsonFile) throws CoreException, IOException {
		if (launchJsonFile == null) {
			return null;
		}
		if (launchJsonFile.exists()) {
			IFile file = PlatformEditorUtil.getWorkspaceFile(launchJsonFile);
			InputStream contents = file.getContents(true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[2048];
				int read;
				// Copies in 2048-byte chunks until read returns -1 at end of stream.
				while ((read = contents.read(buffer)) >= 0) {
					out.write(buffer, 0, read);
				}
			} finally {
				contents.close();
			}
			// Decodes with the platform default charset.
			String fileContents = new String(out.toByteArray());
			LaunchConfigurations configurations = JsonUtil.configurationsFromJson(fileContents,
					launchJsonFile.getPath());
			// Throws if the parsed file has no JSON element, which leaves the caller with no
			// configurations.
			if (configurations.getJsonElement() == null) {
				throw new IllegalArgumentException(
						"The launch.json file format is not valid due configurations object is missing.");
			}
			return configurations;
		}
		return null;
	}

}
