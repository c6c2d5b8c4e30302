/*
 * Validates a Go debug launch through an ordered chain of checks that stops at the first failure.
 * An active Go language server makes the launch valid at once. Otherwise launch.json must be in
 * the workspace, hold a configuration with the handle's name, and name an existing .go file in
 * package main. Then GOROOT must resolve, GOPATH must be set, and some GOPATH entry's bin
 * directory must hold the dlv executable. Failures are logged, and failures from the program-file
 * check onward are also shown as notifications whose commands open the Go download page or a
 * preference page. Any throwable, including a timeout on the 15-second waits, is logged and makes
 * the launch invalid.
 */
package com.privavik.eclipse.code.debug.validator;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.LaunchConfiguration;
import com.privavik.eclipse.code.core.engine.model.LaunchConfigurations;
import com.privavik.eclipse.code.core.engine.model.LaunchHandle;
import com.privavik.eclipse.code.core.engine.model.ViperTaskDefinition;
import com.privavik.eclipse.code.core.engine.model.ViperTaskPresentationOptions;
import com.privavik.eclipse.code.core.languages.GoLanguageUtil;
import com.privavik.eclipse.code.debug.CodeDebug;
import com.privavik.eclipse.code.debug.ILaunchHandleValidator;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.notifications.IMessageCommand;
import com.privavik.eclipse.notifications.INotificationHandle;
import com.privavik.eclipse.notifications.NotificationManager;
import com.google.gson.JsonElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class GoLaunchValidator implements ILaunchHandleValidator {
	/**
	 * Token that resolveWorkspaceRootVariable replaces with the project folder above .vscode.
	 */
	private static final String WORKSPACE_FOLDER = "${workspaceFolder}"; //$NON-NLS-1$;
	private IMessageCommand installCommand = new IMessageCommand() {

		@Override
		public void setLabel(String label) {

		}

		@Override
		public String getLabel() {
			return "Install"; //$NON-NLS-1$; //$NON-NLS-1$;
		}

		@Override
		public String getId() {
			return "Install"; //$NON-NLS-1$;
		}
	};

	/**
	 * Its id "go.install.page" makes showErrorNotification open the download page in the external
	 * browser.
	 */
	private IMessageCommand installGoCommand = new IMessageCommand() {

		@Override
		public void setLabel(String label) {

		}

		@Override
		public String getLabel() {
			return "Open Page"; //$NON-NLS-1$;
		}

		@Override
		public String getId() {
			return "go.install.page"; //$NON-NLS-1$;
		}
	};

	/**
	 * Its id is passed directly as the preference page id when the user picks this command.
	 */
	private IMessageCommand mangageExtensionCommand = new IMessageCommand() {

		@Override
		public void setLabel(String label) {

		}

		@Override
		public String getLabel() {
			return "Manage Extension"; //$NON-NLS-1$;
		}

		@Override
		public String getId() {
			return "ms-vscode.Go"; //$NON-NLS-1$;
		}
	};

	/**
	 * showErrorNotification has no branch for this id. It is offered only on the dlv notification,
	 * whose choice is not observed.
	 */
	private IMessageCommand closeCommand = new IMessageCommand() {

		@Override
		public void setLabel(String label) {

		}

		@Override
		public String getLabel() {
			return "Close"; //$NON-NLS-1$;
		}

		@Override
		public String getId() {
			return "close"; //$NON-NLS-1$;
		}
	};

	@Override
	public boolean isValid(LaunchHandle handle) {
		try {
			// Waits up to 15 seconds. A timeout, or a null result that fails to unbox, lands in
			// the outer catch and returns false.
			Boolean isLangServerActive = GoLanguageUtil.isLanguageServerActive().get(15, TimeUnit.SECONDS);
			if (isLangServerActive) {
				return true;
			}

			File file = new File(handle.getLaunchJsonPath());
			Optional<IFile> wFileOptional = CodeUIUtil.findWorkspaceFile(file.getAbsolutePath());
			if (!wFileOptional.isPresent()) {
				CodeDebug.getDefault()
						.log("Launch json not in workspace : " + handle.getLaunchJsonPath()); //$NON-NLS-1$;
				return false;
			}

			IFile launchJsonFile = wFileOptional.get();
			LaunchConfigurations launchConfigurations = new LaunchConfigurations(
					JsonUtil.readJsonFromFile(file, JsonElement.class));
			// Matches on exact name only. Type is not compared and nothing is trimmed, and the
			// first match wins.
			LaunchConfiguration launchConfiguration = Arrays.stream(launchConfigurations.getConfigurations()) //
					.filter(next -> next.getName().equals(handle.getName())) //
					.findFirst().orElse(null);

			if (launchConfiguration == null) {
				CodeDebug.getDefault().log(
						"Can't find launch configuration for : " + handle.getName()); //$NON-NLS-1$;
				return false;
			}

			if (launchConfiguration.getProgram() == null || launchConfiguration.getProgram().isEmpty()) {
				CodeDebug.getDefault().log("Invalid program on launch configuration"); //$NON-NLS-1$;
				return false;
			}
			// Expands ${workspaceFolder} before the existence check, so a program written relative
			// to the project is found.
			String realProgram = resolveWorkspaceRootVariable(launchConfiguration.getProgram(), launchJsonFile);
			File programFile = new File(realProgram);
			if (!programFile.exists()) {
				showErrorNotification("Invalid program on launch.json, file does not exist", null); //$NON-NLS-1$;
				CodeDebug.getDefault().log("Invalid program on launch configuration, file does not exist"); //$NON-NLS-1$;
				return false;
			}
			// The suffix test is case-sensitive, so "main.GO" is rejected.
			if (!programFile.getName().endsWith(".go")) //$NON-NLS-1$;
			{
				showErrorNotification("Invalid program on launch configuration, file is not a go file", null); //$NON-NLS-1$;
				CodeDebug.getDefault().log("Invalid program on launch configuration, file is not a go file"); //$NON-NLS-1$;
				return false;
			}

			boolean isMain = isMainPackage(programFile);
			if (!isMain) {
				showErrorNotification("The Go Language can't run file that are out of the main package", null); //$NON-NLS-1$;
				CodeDebug.getDefault().log("Invalid program on launch configuration, go can't run non main files"); //$NON-NLS-1$;
				return false;
			}

			Future<File> goRootFuture = GoLanguageUtil.getGoRoot();
			File goRootPath = goRootFuture.get(15, TimeUnit.SECONDS);
			if (goRootPath == null || !goRootPath.exists()) {
				showErrorNotification(
						"The Go runtime cannot be located. If Go has not been installed yet, open the Go home page to download and install it. Or, if it has already been installed, navigate to the settings page to configure it.", //$NON-NLS-1$;
						new IMessageCommand[] { installGoCommand, mangageExtensionCommand });
				CodeDebug.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.debug", //$NON-NLS-1$;
						"GOROOT is not defined"));

				return false;
			}

			// get() throws if the program lies outside the workspace. The outer catch then returns
			// false without showing any notification.
			IFile programIFile = CodeUIUtil.findWorkspaceFile(programFile.getAbsolutePath()).get();
			String goPath = GoLanguageUtil.getGoPath(programIFile);
			if (goPath == null || goPath.trim().isEmpty()) {
				showErrorNotification("GOPATH is not defined, navigate to the settings page to configure it.", //$NON-NLS-1$;
						new IMessageCommand[] { mangageExtensionCommand });
				CodeDebug.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.debug", //$NON-NLS-1$;
						"GOPATH is not defined")); //$NON-NLS-1$;

				return false;
			}

			// Any directory holding the OS-specific dlv binary makes the launch valid, so the
			// HashSet's iteration order doesn't affect the result.
			Set<File> goPathDirectories = getGoPathDirectories(goPath);
			for (File goPathPath : goPathDirectories) {
				File goBinDir = new File(goPathPath, "bin"); //$NON-NLS-1$;
				final File goDebugTool = Platform.OS_WIN32.equals(Platform.getOS()) ? new File(goBinDir, "dlv.exe") //$NON-NLS-1$;
						: new File(goBinDir, "dlv"); //$NON-NLS-1$;
				if (!goDebugTool.exists()) {
					continue;
				}
				return true;
			}

			// Reached only when no GOPATH entry's bin directory holds dlv.
			NotificationManager.getInstance().show(1, null,
					"The \"dlv\" command is not available. \n\n Install Go Tools from the CodeMix Control Panel for debugging of Go source code.",
					new IMessageCommand[] { closeCommand });
			return false;
		} catch (Throwable t) {
			CodeDebug.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.debug", //$NON-NLS-1$;
					"Error running validation for go launch handle:", t)); //$NON-NLS-1$;
			return false;
		}

	}

	/**
	 * A null commands argument becomes an empty array. The callback dispatches on the chosen
	 * command's id and runs each action asynchronously on the display thread.
	 */
	private void showErrorNotification(String message, IMessageCommand[] commands) {
		if (commands == null) {
			commands = new IMessageCommand[] {};
		}
		INotificationHandle notificationHandle = NotificationManager.getInstance()
				.show(3, null, message, commands);
		notificationHandle.getCommandFuture().thenAccept(command -> {
			if ("go.install.page".equals(command.getId())) { //$NON-NLS-1$;
				Display.getDefault().asyncExec(() -> {
					IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
					try {
						IWebBrowser browser = support.getExternalBrowser();
						browser.openURL(new URL("https://golang.org/dl/"));
					} catch (Exception e) {
						CodeUI.getDefault().log(e);
					}
				});
			}

			if ("ms-vscode.Go".equals(command.getId())) { //$NON-NLS-1$;
				Display.getDefault().asyncExec(() -> {
					PreferenceDialog pref = PreferencesUtil.createPreferenceDialogOn(PlatformUIUtil.getActiveShell(),
							command.getId(), null, null);
					if (pref != null) {
						pref.open();
					}
				});
			}
		});
	}

	private Set<File> getGoPathDirectories(String goPath) {
		// Splits on ";" on Windows and ":" elsewhere. For example, "/home/u/go:/opt/go" gives two
		// directories. StringTokenizer skips empty tokens, so "a::b" gives two, and the set
		// removes duplicates.
		String separator = Platform.OS_WIN32.equals(Platform.getOS()) ? ";" : ":"; //$NON-NLS-1$; //$NON-NLS-2$;

		if (!goPath.contains(separator)) {
			// A value with no separator is taken as a single directory.
			return Collections.singleton(new File(goPath));
		}

		Set<File> paths = new HashSet<>();
		StringTokenizer tokenizer = new StringTokenizer(goPath,
				Platform.OS_WIN32.equals(Platform.getOS()) ? ";" : ":"); //$NON-NLS-1$; //$NON-NLS-2$;
		while (tokenizer.hasMoreElements()) {
			paths.add(new File(tokenizer.nextToken()));
		}

		return paths;
	}

	/**
	 * Decides from the first line whose trimmed text starts with "package". "package main // x"
	 * passes, while "package mainly" and "package util" fail. A file with no such line, or a read
	 * error (which is logged), gives false.
	 */
	private boolean isMainPackage(File programFile) {
		// parse until find package main ...
		// if no package main declared, return false
		try {
			BufferedReader reader = new BufferedReader(new FileReader(programFile));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (!line.trim().startsWith("package")) //$NON-NLS-1$;
						continue;

					if (line.trim().matches("package\\s+main\\b.*")) //$NON-NLS-1$;
						return true;
					else
						return false;

				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			CodeDebug.getDefault().log(e);
		}

		return false;
	}

	/**
	 * Builds a shell task definition that runs "go get -v" for the delve debugger with the go
	 * binary from GOROOT/bin. Its workspace folder and project path are the project's location. A
	 * file outside the workspace is logged and nothing is built.
	 */
	private void installGoDebug(File file, File goRootDir) {
		Optional<IFile> wFileOptional = CodeUIUtil.findWorkspaceFile(file.getAbsolutePath());

		if (!wFileOptional.isPresent()) {
			CodeCore.getDefault().log("Can't find workspace file for " + file.getAbsolutePath()); //$NON-NLS-1$;
			return;
		}

		File goRootBinDir = new File(goRootDir, "bin"); //$NON-NLS-1$;
		File goExe = Platform.OS_WIN32.equals(Platform.getOS()) ? new File(goRootBinDir, "go.exe") //$NON-NLS-1$;
				: new File(goRootBinDir, "go"); //$NON-NLS-1$;

		IFile wFile = wFileOptional.get();
		// The millisecond timestamp serves as the task id and as a suffix on the project name to
		// form the group.
		long id = new Date().getTime();
		String group = wFile.getProject().getName() + String.valueOf(id);

		ViperTaskDefinition def = new ViperTaskDefinition(String.valueOf(id++));
		def.setTaskName("dlv"); //$NON-NLS-1$;
		def.setLabel("dlv"); //$NON-NLS-1$;
		def.setRuntime(ViperTaskDefinition.ViperRuntimeKind.SHELL);

		ViperTaskPresentationOptions pres = new ViperTaskPresentationOptions(true, true,
				ViperTaskPresentationOptions.ViperRevealKind.ALWAYS,
				ViperTaskPresentationOptions.ViperPanelKind.DEDICATED, false);

		def.setPresentation(pres);

		def.setGroup(group);
		def.setCommand(goExe.getAbsolutePath());
		def.setArgs(new String[] { "get", "-v", "github.com/go-delve/delve/cmd/dlv" });
		def.setWorkspaceFolder(wFile.getProject().getLocation().toOSString());
		def.setProjectPath(wFile.getProject().getLocation().toOSString());
	}

	/**
	 * With launch.json at /ws/proj/.vscode/launch.json, dropping two segments gives /ws/proj, and
	 * "${workspaceFolder}/cmd/main.go" resolves to /ws/proj/cmd/main.go. Paths without the token
	 * come back unchanged.
	 */
	protected String resolveWorkspaceRootVariable(String path, IFile launchJsonFile) {
		if (path.contains(WORKSPACE_FOLDER)) {
			IPath workspaceLocation = launchJsonFile.getLocation().removeLastSegments(2); // .vscode/launch.json
			String relative = path.replace(WORKSPACE_FOLDER + "/", "").replace(WORKSPACE_FOLDER, ""); //$NON-NLS-1$;
			return workspaceLocation.append(new Path(relative)).makeAbsolute().toOSString();
		}

		return path;
	}

}
