/*
 * Locates the engine's bundled files, prepares a numbered per-launch user-data folder and a
 * workspace descriptor file, builds the command-line flags, and starts and watches the external
 * engine process. getViperVSCodeParams calls prepareLaunchDataDirFor and records the flag list.
 * executeAndMonitorProcess records the executable it starts. executeVSCodeCommand replays both
 * recorded values plus one command, so it depends on both calls having run first. The port set
 * through setPort goes into the flags, and an installed extension is ignored when a folder of a
 * "pack." bundle ships the same extension at an equal or newer version.
 */
package com.privavik.eclipse.code.core.engine.app;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.eclipsesource.json.ParseException;
import com.eclipsesource.json.WriterConfig;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.ExtensionDescriptor;
import com.privavik.eclipse.code.core.ExtensionsUtil;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.google.common.io.Files;
import com.vdurmont.semver4j.Semver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.glassfish.grizzly.utils.Charsets;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public abstract class AbstractEngine implements IEngine {

	private static final String ENGINE_FOLDER = "engine";
	/**
	 * Read once when the class loads, from JVM system properties; Boolean.getBoolean is true only
	 * for the value "true" in any letter case. Each of the two switches adds one flag in
	 * getViperVSCodeParams.
	 */
	public static boolean ENABLE_LOGGING = Boolean.getBoolean("codemix.enable.engine.logging");
	public static boolean SKIP_AMPERSAND_REMOVAL = Boolean.getBoolean("codemix.skip.ampersand.removal");
	/**
	 * Passed to the engine as --viper-port; it stays 0 until setPort is called.
	 */
	private int port;
	/**
	 * Filled by getViperVSCodeParams and replayed by executeVSCodeCommand; null until the flags
	 * have been built.
	 */
	private List<String> lastVSCodeParams = null;
	/**
	 * Taken from the first argument of executeAndMonitorProcess so that later commands launch the
	 * same executable.
	 */
	private String lastVSCodeExecutable = null;

	/**
	 * Tries File.renameTo up to 60 times, sleeping one second after each failed try, so a target
	 * held open elsewhere gets about a minute to free up. An interrupted sleep is ignored and the
	 * loop goes on. The result is false only when every attempt failed.
	 */
	protected boolean renameWithRetry(final File tempApp, final File appLocation) {
		// retry the rename once per second, up to 60 attempts
		int retries = 60;
		do {
			if (tempApp.renameTo(appLocation)) {
				return true;
			}

			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		} while (--retries > 0);
		return false;
	}

	/**
	 * Empties the folders list of the workspace file; getWorkspaceFile first creates the file if
	 * it is absent.
	 */
	@Override
	public void cleanWorkspace() {
		File workspaceFile = getWorkspaceFile();
		removeWorkspaceFolders(workspaceFile);
	}
	/**
	 * Resolves the "engine" folder of the fragment named by getAppFragmentId. On an I/O failure it
	 * logs and returns null, so callers must check for null.
	 */
	protected File getRootLocation() {
		try {
			return getEmbeddedFolder(getAppFragmentId(), ENGINE_FOLDER);
		} catch (IOException e) {
			CodeCore.getDefault().log(e);
			return null;
		}
	}

	protected String normalizeWorkspacePath(File workspaceFile) {
		return workspaceFile.getAbsolutePath();
	}

	protected String normalizeExecutablePath(File exe) {
		return exe.getAbsolutePath();
	}

	/**
	 * Resolves a folder inside the bundle with the given symbolic name to a local path. It first
	 * scans the bundles known to this plug-in's context for an exact name match. If that yields
	 * nothing or no directory, it falls back to a platform:/plugin URL on macOS, or to
	 * Platform.getBundle on other systems. The fallback result is returned without a directory
	 * check, and an empty folder string resolves the bundle root.
	 */
	public static File getEmbeddedFolder(String fragmentName, String folder) throws IOException {
		File appFolder = null;

		// first try via bundleContext
		BundleContext bundleContext = CodeCore.getDefault().getBundleContext();
		if (bundleContext != null && bundleContext.getBundles() != null && bundleContext.getBundles().length > 0) {
			Bundle bundle = Arrays.stream(bundleContext.getBundles()).filter((next) -> {
				return next.getSymbolicName().equals(fragmentName);
			}).findFirst().orElse(null);
			if (bundle != null) {
				URL fileURL = bundle.getEntry(folder);
				appFolder = new File(FileLocator.resolve(fileURL).getFile());
			}
		}
		if (appFolder == null || !appFolder.isDirectory()) {
			// use fallback method
			if (Platform.getOS().equals(Platform.OS_MACOSX)) {
				URL appFolderURL = new URL("platform:/plugin/" + fragmentName + '/' + folder);
				appFolder = new File(FileLocator.resolve(appFolderURL).getFile());
			} else {
				Bundle bundle = Platform.getBundle(fragmentName);
				URL fileURL = bundle.getEntry(folder);
				appFolder = new File(FileLocator.resolve(fileURL).getFile());
			}
		}
		return appFolder;
	}

	/**
	 * pgrep -x matches the exact process name and prints one PID per match, so any output means at
	 * least one such process is running.
	 */
	protected boolean executePgrep(String processName) {
		if (executeCommand("pgrep", "-x", processName).length() > 0)
			return true;
		return false;
	}

	/**
	 * Runs tasklist filtered by image name and reports true when the executable name appears
	 * anywhere in the combined output.
	 */
	protected boolean executeTasklist(String execName) {
		String task = executeCommand("tasklist", "/FI", "\"IMAGENAME", "eq", execName + "\"");
		return task.contains(execName);
	}

	protected String executeCommand(Collection<String> arguments) {
		return executeCommand(arguments.toArray(new String[arguments.size()]));
	}

	/**
	 * Runs the command synchronously with stderr merged into stdout and joins all output lines
	 * with the line breaks dropped, e.g. lines "a" and "b" give "ab". A launch or read failure is
	 * logged and returns whatever was read so far, so an empty result can mean either no output or
	 * a failure.
	 */
	protected String executeCommand(String... arguments) {
		StringBuilder result = new StringBuilder();
		ProcessBuilder builder = new ProcessBuilder(arguments);
		builder.redirectErrorStream(true);

		try {
			Process p = builder.start();
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
					OutputStream o = p.getOutputStream()) {
				String line = null;
				while (true) {
					line = r.readLine();
					if (line == null) {
						break;
					}
					result.append(line);
				}
			}
		} catch (IOException e) {
			CodeCore.getDefault().log(e);
		}
		return result.toString();
	}

	protected Process executeAndMonitorProcess(Collection<String> arguments) throws IOException {
		return executeAndMonitorProcess(arguments.toArray(new String[arguments.size()]));
	}

	/**
	 * Starts the engine and returns at once, leaving two background threads. One drains the merged
	 * output, which keeps a full pipe from blocking the child. The other watches for an early exit
	 * and reports it.
	 */
	protected Process executeAndMonitorProcess(String... arguments) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(arguments);
		lastVSCodeExecutable = arguments[0];
		builder.redirectErrorStream(true);

		Process process;
		try {
			process = builder.start();
		} catch (IOException ioe) {
			// we were unable to start the process, can't wait for output
			EngineService.getEngine().reportEngineFailure(-1,
					"Unexpected failure launching the process.\n" + ioe.toString());
			throw ioe;
		}
		// Held in a one-slot array so both lambdas share a reference that the monitor can clear.
		// Once the slot is null, the reader keeps draining but stops buffering.
		ByteArrayOutputStream[] out = new ByteArrayOutputStream[] { new ByteArrayOutputStream() };
		ByteArrayOutputStream verboseLog;
		// In verbose debug mode the output is also split at CR or LF into debug lines. The buffer
		// is logged only when non-empty, so a CR LF pair yields one line, e.g. bytes "ab\r\ncd\n"
		// log "ab" and then "cd".
		if (CodeCore.isEngineDebugLogVerbose()) {
			verboseLog = new ByteArrayOutputStream();
		} else {
			verboseLog = null;
		}

		Thread consume = new Thread(() -> {
			try {
				InputStream in = process.getInputStream();
				int numread = 0;
				byte[] buffer = new byte[1024];
				while ((numread = in.read(buffer)) >= 0) {
					OutputStream o = out[0];
					if (o != null)
						o.write(buffer, 0, numread);
					if (verboseLog != null && numread > 0) {
						for (int i = 0; i < numread; i++) {
							if (buffer[i] == '\n' || buffer[i] == '\r') {
								if (verboseLog.size() > 0) {
									CodeCore.debug("Engine Output: " + verboseLog.toString());
									verboseLog.reset();
								}
							} else {
								verboseLog.write(buffer[i]);
							}
						}
					}
				}
			} catch (IOException e) {
			}
		}, "consume-engine");
		consume.start();

		new Thread(() -> {
			try {
				// An exit is reported only if it happens within 30 seconds of the launch. After
				// that the process is no longer watched by this thread.
				if (process.waitFor(30, TimeUnit.SECONDS)) {
					// An exit during a deliberate restart is expected and is not reported as a
					// failure.
					if (EngineService.getEngine().getCurrentState() != EngineState.RESTARTING) {
						int exitValue = process.exitValue();
						try {
							// Waits up to 5 seconds for the reader so that the final output bytes
							// are captured before logging and reporting.
							consume.join(5000);
						} catch (Exception e) {

						}
						String output = out[0].toString();
						CodeCore.getDefault().log("CodeMix Engine Process has ended unexpectedly [" + exitValue + "]: "
								+ output);
						EngineService.getEngine().reportEngineFailure(exitValue, output);
					}
				}
			} catch (Exception e) {
				CodeCore.getDefault().log(e);
			}
			// Runs whether or not the process ended, so capture stops for the rest of the
			// process's life.
			out[0] = null;
		}, "monitor-engine").start();

		return process;
	}

	/**
	 * Runs the command inside a scheduled background Job and reads its output until the stream
	 * ends. Launch or read failures are logged, and the job still finishes with an OK status.
	 */
	protected void asyncRun(String... arguments) {
		Job runJob = new Job("Run CodeMix Engine") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				StringBuilder result = new StringBuilder();
				ProcessBuilder builder = new ProcessBuilder(arguments);
				builder.redirectErrorStream(true);

				try {
					Process p = builder.start();
					try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
							OutputStream o = p.getOutputStream()) {
						String line = null;
						while (true) {
							line = r.readLine();
							if (line == null) {
								break;
							}
							result.append(line);
						}
					}
				} catch (IOException e) {
					CodeCore.getDefault().log(e);
				}
				return Status.OK_STATUS;
			}
		};
		runJob.schedule();
	}

	@Override
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Builds the engine's flags and records them for later commands. Each call prepares a new
	 * numbered user-data folder, so every call moves the launch data on again. Fragment extension
	 * folders are passed as built-in extension directories. An installed extension that is not
	 * newer than its built-in copy is passed as ignored.
	 */
	protected List<String> getViperVSCodeParams() {
		IPath stateLocation = Platform.getStateLocation(Platform.getBundle("com.privavik.eclipse.code.core"));
		File userDataFolderAsFile = prepareLaunchDataDirFor(stateLocation);
		// prepareLaunchDataDirFor only creates the new numbered folder when something is moved
		// into it, so it is created here otherwise.
		if (!userDataFolderAsFile.isDirectory()) {
			userDataFolderAsFile.mkdirs();
		}

		List<String> commands = new ArrayList<String>();
		commands.add("--viper-hide-window=" + CodeCore.shouldHideVSCodeWindow());
		commands.add("--viper-no-reconnect=true");
		commands.add("--user-data-dir=" + normalizeWorkspacePath(userDataFolderAsFile));
		commands.add("--viper-port=" + port);
		if (Platform.getOS().equals(Platform.OS_LINUX)) {
			commands.add("--no-sandbox");
		}
		if (CodeCore.isEngineDebugLogVerbose()) {
			commands.add("--viper-enable-debug-verbose=true");
		}

		File extensionsDir = CodeCore.getEngineExtensionsLocation();

		commands.add("--extensions-dir=" + extensionsDir);

		List<File> fragmentExtensionDirs = getExtensionsFragmentDirs();

		fragmentExtensionDirs.forEach(dir -> commands.add("--additional-builtin-extensions-dir=" + normalizeExecutablePath(dir)));

		calcuateExclusionList(extensionsDir, fragmentExtensionDirs)
				.forEach(ignored -> commands.add("--ignored-extension=" + ignored));
		if (SKIP_AMPERSAND_REMOVAL)
			commands.add("--skip-ampersand-removal=true");
		if (ENABLE_LOGGING)
			commands.add("--enable-logging");
		lastVSCodeParams = commands;
		return commands;
	}
	/**
	 * Parent of the numbered launch folders; it is created if missing.
	 */
	protected File getUserDataDirFor(IPath stateLocation) {
		IPath userDataFolder = stateLocation.append(".codeMixData");
		File userDataFolderAsFile = userDataFolder.toFile();
		if (!userDataFolderAsFile.exists()) {
			userDataFolderAsFile.mkdirs();
		}
		return userDataFolderAsFile;
	}

	/**
	 * Older single-folder location, read only to seed the first numbered folder. Because it is
	 * created when missing, the exists check in prepareLaunchDataDirFor always passes, and an
	 * empty folder simply transfers nothing.
	 */
	protected File getLegacyUserDataDirFor(IPath stateLocation) {
		IPath userDataFolder = stateLocation.append(".codeMixUserData");
		File userDataFolderAsFile = userDataFolder.toFile();
		if (!userDataFolderAsFile.exists()) {
			userDataFolderAsFile.mkdirs();
		}
		return userDataFolderAsFile;
	}

	protected String getWorkspacePathParam() {
		return normalizeWorkspacePath(getWorkspaceFile());
	}

	/**
	 * Workspace descriptor under the workspace's .metadata folder. It is written with an empty
	 * folders list when absent, and callers get the path even if that write failed.
	 */
	protected File getWorkspaceFile() {
		IPath workspaceRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		IPath workspaceFilePath = workspaceRoot.append(".metadata/codemix.code-workspace");
		File workspaceFile = workspaceFilePath.toFile();
		if (!workspaceFile.exists()) {
			writeInitialCodeWorkspaceFile(workspaceFile);
		}
		return workspaceFile;
	}

	/**
	 * Writes the minimal JSON with an empty folders array. An I/O failure is only logged.
	 */
	private void writeInitialCodeWorkspaceFile(File workspaceFile) {
		CodeCore.getDefault().log(
				"Initializing CodeMix Engine's settings file at " + workspaceFile.getAbsolutePath(),
				Status.INFO);
		try {
			Writer out = new FileWriter(workspaceFile);
			try {
				out.write("{\"folders\":[]}");
			} finally {
				out.flush();
				out.close();
			}
		} catch (IOException ioe) {
			CodeCore.getDefault().log(ioe);
		}
	}

	 /**
	  * Parses the file, empties its folders array and writes it back pretty-printed; JSON that is
	  * not an object is written back unchanged. If the content is not valid JSON, the file is
	  * renamed aside with the current time in milliseconds appended to its name. If renaming keeps
	  * failing for about a minute, the file is deleted instead. The empty default is then written
	  * in its place.
	  */
	 private void removeWorkspaceFolders(File workspaceFile){
		try {
			JsonValue json;
			try (FileReader reader = new FileReader(workspaceFile)) {
				json = Json.parse(reader);
			}
			if (json instanceof JsonObject) {
				JsonObject root = (JsonObject) json;
				if (root.get("folders") != null) {
					JsonArray array = root.get("folders").asArray();
					int size = array.size();
					// Removing index 0 size times clears the array, because the remaining items
					// shift forward after each removal.
					for (int i = 0; i < size; i++) {
						array.remove(0);
					}
				}
			}
			Files.write(json.toString(WriterConfig.PRETTY_PRINT).getBytes(), workspaceFile);
		} catch (ParseException e) {
			boolean moved = renameWithRetry(workspaceFile,
					new File(workspaceFile.getParentFile(), MessageFormat.format("{0}{1}", workspaceFile.getName(), String.valueOf(System.currentTimeMillis()))));
			if (!moved){
				workspaceFile.delete();
			}
			writeInitialCodeWorkspaceFile(workspaceFile);
		} catch (IOException e) {
			CodeCore.getDefault().log(e);
		}
	}

	/**
	 * Picks a fresh numbered folder for this launch. Only subfolders whose names parse as integers
	 * count. If the highest is 3, its content except caches, logs and sockets is moved into 4,
	 * then every numbered folder, 3 included, is deleted and 4 is returned. With no numbered
	 * folders, the legacy folder's content is copied into 1.
	 */
	protected File prepareLaunchDataDirFor(IPath stateLocation) {
		File basePath = getUserDataDirFor(stateLocation);
		if (!basePath.exists()) {
			basePath.mkdirs();
		}

		File[] leftovers = basePath.listFiles(f -> {
			try {
				if (!f.isDirectory()) {
					return false;
				}
				Integer.parseInt(f.getName());
				return true;
			} catch (Exception e) {
				return false;
			}
		});

		if (leftovers != null && leftovers.length != 0) {
			// Sorted in descending numeric order so that index 0 is the most recent launch.
			Arrays.sort(leftovers, (o1, o2) -> Integer.parseInt(o2.getName()) - Integer.parseInt(o1.getName()));
			File previousLaunch = leftovers[0];
			File nextLaunch = new File(basePath, String.valueOf(Integer.parseInt(previousLaunch.getName()) + 1));
			transferSafe(previousLaunch, nextLaunch, false);
			for (File next : leftovers) {
				try {
					FileUtils.deleteDirectory(next);
				} catch (Exception e) {
					CodeCore.debug("failed to clean up previous launch data directory " + next);
				}
			}
			return nextLaunch;
		}

		File targetDirectory = new File(basePath, "1");

		File legacyDirectory = getLegacyUserDataDirFor(stateLocation);
		if (legacyDirectory.exists()) {
			transferSafe(legacyDirectory, targetDirectory, true);
		}

		return targetDirectory;
	}

	/**
	 * Moves, or with copy set copies, each top-level entry except names containing Cache, logs,
	 * Workspaces and .sock or .soc files. Each entry is handled separately, so one failure is
	 * logged at debug level and the others still transfer.
	 */
	private void transferSafe(File previousLaunch, File nextLaunch, boolean copy) {
		CodeCore.debug("transfering from " + previousLaunch + " to " + nextLaunch);
		File[] children = previousLaunch.listFiles(f -> {
			String n = f.getName();
			if (n.contains("Cache") || n.equals("logs") || n.equals("Workspaces") || n.endsWith(".sock")  || n.endsWith(".soc")) {
				return false;
			}
			return true;
		});
		// listFiles gives null when the source is missing or is not a directory; nothing is
		// transferred then.
		if (children == null) {
			return;
		}

		for (File next : children) {
			try {
				if (next.isFile()) {
					if (copy) {
						FileUtils.copyFileToDirectory(next, nextLaunch, true);
					} else {
						FileUtils.moveFileToDirectory(next, nextLaunch, true);
					}
				} else if (next.isDirectory()) {
					if (copy) {
						FileUtils.copyDirectoryToDirectory(next, nextLaunch);
					} else {
						FileUtils.moveDirectoryToDirectory(next, nextLaunch, true);
					}
				}
			} catch (Exception e) {
				CodeCore.debug("failed to transfer " + next + ": " + e);
			}
		}
	}

	@Override
	public CompletableFuture<String> getStatus() {
		return executeVSCodeCommand("--status");
	}
	
	/**
	 * Relaunches the recorded executable with the recorded flags, the given command and the
	 * workspace path. The future completes with the whole output decoded as UTF-8 once the process
	 * closes its output stream, or exceptionally on an I/O failure. Both getViperVSCodeParams and
	 * executeAndMonitorProcess must have run before this.
	 */
	private CompletableFuture<String> executeVSCodeCommand(String cmd) {
		CompletableFuture<String> res = new CompletableFuture<String>();
		try {
			List<String> params = new ArrayList<String>();
			params.add(lastVSCodeExecutable);
			params.addAll(lastVSCodeParams);
			params.add(cmd);
			params.add(getWorkspacePathParam());
			
			ProcessBuilder builder = new ProcessBuilder(params);
			Process process = builder.start();
			Thread consume = new Thread(() -> {
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					InputStream in = process.getInputStream();
					int numread = 0;
					byte[] buffer = new byte[1024];
					while ((numread = in.read(buffer)) >= 0) {
						if (out != null)
							out.write(buffer, 0, numread);
					}
					
					res.complete(out.toString(Charsets.UTF8_CHARSET.toString()));
				} catch (IOException ioe) {
					res.completeExceptionally(ioe);
				}
			}, "consume-engine");
			consume.start();
			
		} catch (IOException e) {
			e.printStackTrace();
			res.completeExceptionally(e);
		}
		return res;
	}

	/**
	 *
	 * @return list of fragment extension folders
	 */
	protected static List<File> getExtensionsFragmentDirs() {
		// Only bundles whose symbolic name starts with "pack." are used, each through its root
		// folder; a root that does not resolve to a directory is skipped.
		List<File> extensionDirs = new ArrayList<File>();
		for (Bundle next : CodeCore.getDefault().getBundle().getBundleContext().getBundles()) {
			if (next == null || next.getSymbolicName() == null || !next.getSymbolicName().startsWith("pack.")) {
				continue;
			}
			try {
				File extensionsDir = getEmbeddedFolder(next.getSymbolicName(), "");
				if (extensionsDir.isDirectory()) {
					extensionDirs.add(extensionsDir);
				}
			} catch (IOException e) {
				CodeCore.getDefault()
						.log("Could not find extensions in " + next.getSymbolicName());
			}
		}
		return extensionDirs;
	}

	/**
	 * Maps each fragment extension's id to its folder, and a later fragment with the same id
	 * replaces an earlier one. An installed extension with a matching id is ignored when its
	 * version is lower or equal. For example, installed 1.2.0 against built-in 1.3.0 or 1.2.0 is
	 * ignored, while 1.4.0 is kept. A version string that Semver rejects is logged, and that
	 * extension stays enabled.
	 */
	private List<String> calcuateExclusionList(File extensionsDir, List<File> fragmentExtensionDirs) {
		List<String> excludedExtensions = new ArrayList<String>();
		Map<String, File> fragmentExtensions = new HashMap<String, File>();
		fragmentExtensionDirs.forEach(dir -> Arrays.stream(dir.listFiles()).filter(File::isDirectory).forEach(file -> {
			String[] nameVer = extractNameVerFromDirName(file);
			if (nameVer.length == 2) {
				fragmentExtensions.put(nameVer[0], file);
			}
		}));
		Arrays.stream(extensionsDir.listFiles()).filter(File::isDirectory).forEach(extensionFile -> {
			String[] nameVer = extractNameVerFromDirName(extensionFile);
			if (nameVer.length == 2 && fragmentExtensions.containsKey(nameVer[0])) {
				File builtInExtension = fragmentExtensions.get(nameVer[0]);
				String[] builtinNameVer = extractNameVerFromDirName(builtInExtension);
				try {
					Semver builtinVersion = new Semver(builtinNameVer[1]);
					Semver version = new Semver(nameVer[1]);
					if (version.compareTo(builtinVersion) <= 0) {
						excludedExtensions.add(extensionFile.getName());
					}
				} catch (Exception e) {
					CodeCore.getDefault().log(e);
				}
			}
		});
		return excludedExtensions;
	}

	/**
	 * Returns the lower-cased publisher.name id and the version. It prefers the folder's
	 * package.json and falls back to parsing the folder name through ExtensionsUtil when the file
	 * is absent or unreadable. Entries stay null when neither source yields them.
	 */
	private String[] extractNameVerFromDirName(File dir) {
		File extensionDefinitionFile = new File(dir, "package.json");
		if (extensionDefinitionFile.isFile()) {
			try {
				return extractNameVerFromPackageJson(extensionDefinitionFile);
			} catch (Exception e) {
				CodeCore.getDefault().log(e);
			}
		}
		String[] nameVer = new String[2];
		ExtensionDescriptor extDescriptor = ExtensionsUtil.getExtensionDescriptor(dir.getName());
		if (extDescriptor != null) {
			nameVer[0] = extDescriptor.getName() != null ? extDescriptor.getName().toLowerCase() : null;
			nameVer[1] = extDescriptor.getVersion() != null ? extDescriptor.getVersion().toString() : null;
		}
		return nameVer;
	}

	/**
	 * Builds the id from publisher, ".", and name, both lower-cased, e.g. "Foo" and "Bar" give
	 * "foo.bar". A name without a publisher is not used. A missing publisher or version throws, so
	 * the caller falls back to the folder name.
	 */
	private String[] extractNameVerFromPackageJson(File file) throws Exception {
		String[] nameVer = new String[2];
		com.google.gson.JsonObject jsonObject = JsonUtil.readJsonFromFile(file);
		if (jsonObject.get("publisher") != null && !jsonObject.get("publisher").isJsonNull()) {
			nameVer[0] = jsonObject.get("publisher").getAsString().toLowerCase();
		}
		if (nameVer[0] != null) {
			if ((jsonObject.get("name") != null && !jsonObject.get("name").isJsonNull())) {
				nameVer[0] += "." + jsonObject.get("name").getAsString().toLowerCase();
			}
		}
		if ((jsonObject.get("version") != null && !jsonObject.get("version").isJsonNull())) {
			nameVer[1] = jsonObject.get("version").getAsString();
		}
		if (nameVer[0] == null || nameVer[1] == null){
			throw new Exception("Can't read name version from package.json");
		}
		return nameVer;
	}
}
