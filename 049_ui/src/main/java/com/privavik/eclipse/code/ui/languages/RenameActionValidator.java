/*
 * Decides whether a rename may run on a Go file and, when it can't, explains why through
 * notifications. validate returns OK at once for non-Go files, when the skip property is set, or
 * when the Go language server is active. Otherwise it requires GOPATH and GOROOT, splits GOPATH
 * into entries, looks for gorename in each entry's bin folder, requires the project to sit under
 * one entry, and refuses main packages. The command objects below are offered in these
 * notifications, and the id of the command the user picks selects the follow-up action.
 */
package com.privavik.eclipse.code.ui.languages;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.model.ViperTaskDefinition;
import com.privavik.eclipse.code.core.engine.model.ViperTaskPresentationOptions;
import com.privavik.eclipse.code.core.languages.GoLanguageUtil;
import com.privavik.eclipse.code.core.languages.IActionValidator;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.code.ui.util.SettingsTreeService;
import com.privavik.eclipse.notifications.IMessageCommand;
import com.privavik.eclipse.notifications.INotificationHandle;
import com.privavik.eclipse.notifications.NotificationManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Validator for Rename symbol action.
 */
public class RenameActionValidator implements IActionValidator {
	
	/**
	 * Ids equal labels, and the callbacks below compare getId with these literal strings, so both
	 * must change together; setLabel does nothing, so labels stay fixed.
	 */
	private IMessageCommand installCommand = new IMessageCommand() {		
		public void setLabel(String label) {
			
		}
		@Override
		public String getLabel() {
			return "Install";
		}
		
		@Override
		public String getId() {
			return "Install";
		}
	};
	
	private IMessageCommand closeCommand = new IMessageCommand() {		
		public void setLabel(String label) {
			
		}
		@Override
		public String getLabel() {
			return "close";
		}
		
		@Override
		public String getId() {
			return "close";
		}
	};
	
	private IMessageCommand manageExtensionCommand = new IMessageCommand() {		
		public void setLabel(String label) {
			
		}
		@Override
		public String getLabel() {
			return "Manage Extensions";
		}
		
		@Override
		public String getId() {
			return "Manage Extensions";
		}
	};
	
	private IMessageCommand readMoreGoPathnCommand = new IMessageCommand() {		
		public void setLabel(String label) {
			
		}
		@Override
		public String getLabel() {
			return "Read More";
		}
		
		@Override
		public String getId() {
			return "Read More";
		}
	};

	/**
	 * Read from a JVM system property once per instance; true only when its value is "true",
	 * ignoring case.
	 */
	private boolean SKIP_RENAME_VALIDATION = Boolean.getBoolean("codmix.skip.rename.validation");
	
	@Override
	public IStatus validate(Object data) {

		if (!(data instanceof File)) {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.core", "Can't validate rename on non file data");
		}

		File file = (File) data;
		if (!file.getName().endsWith(".go") || SKIP_RENAME_VALIDATION) { //$NON-NLS-1$
			return Status.OK_STATUS;
		}
		
		try {
			// Blocks for up to 15 seconds; a timeout throws and ends in the catch below as an
			// error status.
			Boolean languageServer = GoLanguageUtil.isLanguageServerActive().get(15L, TimeUnit.SECONDS);
			if (languageServer) {
				return Status.OK_STATUS;
			}
			
			// Optional.get throws when the file is not in the workspace, which the catch below
			// turns into an error status.
			IFile programIFile = CodeUIUtil.findWorkspaceFile(file.getAbsolutePath()).get();
			
			String goPath = GoLanguageUtil.getGoPath(programIFile);
			if (goPath == null || goPath.trim().isEmpty()) {
				return new Status(IStatus.ERROR, "com.privavik.eclipse.code.ui", "GOPATH is not defined");
			}

			File goRootPath = GoLanguageUtil.getGoRoot().get(15L, TimeUnit.SECONDS);
			if (goRootPath == null || !goRootPath.exists()) {
				return new Status(IStatus.ERROR, "com.privavik.eclipse.code.ui", "GOROOT is not defined");
			}
			
	
			Set<File> goPathDirectories = getGoPathDirectories(goPath);
	
			
			boolean toolExist = false;
			// Looks for gorename.exe on Windows and gorename elsewhere; the first entry holding
			// the tool ends the search.
			for (File nextPath : goPathDirectories) {
				File goBinDir = new File(nextPath, "bin");
				File goRenameTool = "win32".equals(Platform.getOS()) ? new File(goBinDir, "gorename.exe")
						: new File(goBinDir, "gorename");
				if (goRenameTool.exists()) {
					toolExist = true;
					break;
				}
			}
	
			IStatus goPathStatus = Status.OK_STATUS;
			// Stops at the first entry that contains the project. When none does, the last failure
			// is reported, and because its message names the whole GOPATH string, it reads the
			// same whichever entry failed last. An empty set leaves the status OK.
			for (File nextPath : goPathDirectories) {
				goPathStatus = isValidGoPath(file, nextPath, goPath);
				if (goPathStatus.isOK()) {
					break;
				}
			}
	
			if (!goPathStatus.isOK()) {
				showGopathNotification(goPathStatus.getMessage());
				return goPathStatus;
			}
	
			// Checked after GOPATH, so a GOPATH problem is reported first.
			if (isMainPackage(file)) {
				NotificationManager.getInstance().show(IStatus.INFO, null,
						"Rename Symbol is discoraged on main package", new IMessageCommand[0]);
				return new Status(IStatus.ERROR, "com.privavik.eclipse.code.ui", "Can't rename on main package");
			}
	
			if (toolExist) {
				return Status.OK_STATUS;
			}
			
			// The tool is missing: notify the user, and fall through to the error status at the
			// end.
			INotificationHandle handle = NotificationManager.getInstance().show(IStatus.INFO, null,
					"The \"gorename\" command is not available. Use \"go get -v golang.org/x/tools/cmd/gorename\" to install.",
					new IMessageCommand[] { closeCommand });
	
			// Only a command with id "Install" starts the install task; any other choice does
			// nothing.
			handle.getCommandFuture().thenAccept((command) -> {
				if (command.getId().equals("Install")) {
					installGoRename(file, goRootPath);
				}
			});

		} catch (Throwable t) {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.core",
					"Can't validate rename action on file: " + file.getName(), t);
		}
		// Reached only after the missing-tool notification.
		return new Status(IStatus.ERROR, "com.privavik.eclipse.code.core",
				"Can't validate rename action on file: " + file.getName());
	}
	
	/**
	 * OK when the GOPATH entry is a path prefix of the project location, as /home/u/go is of
	 * /home/u/go/src/app; IPath compares whole segments, so /home/u/go is not a prefix of
	 * /home/u/gopher.
	 */
	private IStatus isValidGoPath(File file, File goPath, String realGoPath) {

		Optional<IFile> wFileOptional = CodeUIUtil.findWorkspaceFile(file.getAbsolutePath());
		// A file outside the workspace is logged, notified and rejected.
		if (!wFileOptional.isPresent()) {
			String message = "File is outside workspace location";
			CodeCore.getDefault().log(message);
			showGopathNotification(message);
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.ui", message);
		}
		
		IFile iFile = wFileOptional.get();
		IPath projectLocation = iFile.getProject().getLocation();
		IPath goPathLocation = new Path(goPath.getAbsolutePath());
		if (goPathLocation.isPrefixOf(projectLocation)) {
			return Status.OK_STATUS;
		}

		String message = "Project location is not inside GOPATH: [" + realGoPath + "]";
		return new Status(IStatus.ERROR, "com.privavik.eclipse.code.ui", message);
	}

	/**
	 * The first trimmed line starting with "package" decides. Splitting on whitespace and slashes
	 * turns "package main // entry" into "package", "main", "entry", giving true. Earlier lines
	 * are skipped; no package line or a read failure gives false, and the failure is logged.
	 */
	private boolean isMainPackage(File file) {
		String line;
		BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader(file));
			try {
				while ((line = reader.readLine()) != null) {
					if (line.trim().startsWith("package")) {
						String[] parts = line.trim().split("[\\s/]+");
						if (parts.length > 1 && parts[1].equals("main")) {
							return true;
						}
						return false;
					}
				}
			} finally {
				// Closes the reader even when the loop returns early.
				reader.close();
			}
		} catch (Exception e) {
			CodeUI.getDefault().log(e);
		}
		return false;
	}

	private void showGopathNotification(String message) {
		// The preference node is looked up before showing, so the callback can open the page
		// holding the GOPATH setting.
		String goPreferenceNodeId = SettingsTreeService.getInstance().findPrefNodeIdForSetting("go.gopath");
		INotificationHandle handle = NotificationManager.getInstance().show(IStatus.INFO, null, message,
				new IMessageCommand[] { readMoreGoPathnCommand, manageExtensionCommand });

		handle.getCommandFuture().thenAccept((command) -> {
			if (command.getId().equals("Manage Extensions")) {
				// asyncExec runs the dialog on the UI thread, whatever thread completes the
				// future.
				Display.getDefault().asyncExec(() -> {
					PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUIUtil.getActiveShell(),
							goPreferenceNodeId, null, null);
					dialog.open();
				});
			}
			if (command.getId().equals("Read More")) {
				PlatformUIUtil.openLink("https://docs.example/go/golang-gopath", true);
			}
		});
	}
	
	private Set<File> getGoPathDirectories(String goPath) {
		// The separator is ";" on Windows and ":" elsewhere; without one, the whole string is a
		// single entry. "/a:/b:/a" gives {/a, /b} because duplicates collapse, and StringTokenizer
		// skips empty tokens, so "/a::/b" also gives two entries.
		if (!goPath.contains("win32".equals(Platform.getOS()) ? ";" : ":")) {
			return Collections.singleton(new File(goPath));
		}
		
		Set<File> paths = new HashSet<File>();
		StringTokenizer tokenizer = new StringTokenizer(goPath, "win32".equals(Platform.getOS()) ? ";" : ":");
		while (tokenizer.hasMoreElements()) {
			paths.add(new File(tokenizer.nextToken()));
		} 
		return paths;
	}
	
	private void installGoRename(File file, File goRootDir) {
		Optional<IFile> wFileOptional = CodeUIUtil.findWorkspaceFile(file.getAbsolutePath());
		if (!wFileOptional.isPresent()) {
			CodeCore.getDefault().log("Can't find workspace file for " + file.getAbsolutePath());
			return;
		}
		
		// The go executable comes from GOROOT's bin folder, with ".exe" on Windows.
		File goRootBinDir = new File(goRootDir, "bin");
		File goExecutable = "win32".equals(Platform.getOS()) 
				? new File(goRootBinDir, "go.exe") 
				: new File(goRootBinDir, "go");
		
		IFile wFile = wFileOptional.get();
		
		// The group is the project name followed by the current time in milliseconds, so each call
		// gets a distinct group; the same millisecond value becomes the task id.
		long timetaskID = new Date().getTime();
		String taskGroup = wFile.getProject().getName() + timetaskID;
		
		ViperTaskDefinition task = new ViperTaskDefinition(String.valueOf(timetaskID++));
		task.setTaskName("gorename"); //$NON-NLS-1$
		task.setLabel("gorename"); //$NON-NLS-1$
		// Describes a shell task that runs go get -v for the gorename tool, revealed always in a
		// dedicated panel, with both the workspace folder and the project path set to the project
		// location.
		task.setRuntime(ViperTaskDefinition.ViperRuntimeKind.SHELL);
		
		ViperTaskPresentationOptions presentation = new ViperTaskPresentationOptions(
				true, true, ViperTaskPresentationOptions.ViperRevealKind.ALWAYS,
				ViperTaskPresentationOptions.ViperPanelKind.DEDICATED, false);
		task.setPresentation(presentation);
		task.setGroup(taskGroup);
		task.setCommand(goExecutable.getAbsolutePath());
		task.setArgs(new String[] { "get",  //$NON-NLS-1$
									"-v", //$NON-NLS-1$
									"golang.org/x/tools/cmd/gorename" }); //$NON-NLS-1$
		task.setWorkspaceFolder(wFile.getProject().getLocation().toOSString());
		task.setProjectPath(wFile.getProject().getLocation().toOSString());		
	}
}
