/*
 * Control-panel entry that starts a Django development server as an engine shell task. isVisible
 * checks, in order, that local port 8000 is unbound, that a Python interpreter path can be
 * resolved, that this interpreter can report a Django version, and that the project holds a
 * manage.py mentioning DJANGO_SETTINGS_MODULE; any exception hides the panel. executeByHandler
 * resolves the interpreter the same way and runs manage.py runserver from that script's folder.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.ViperTaskDefinition;
import com.privavik.eclipse.code.core.engine.model.ViperTaskPresentationOptions;
import com.privavik.eclipse.code.core.extensions.Setting;
import com.privavik.eclipse.code.core.util.ExecutableLocator;
import com.privavik.eclipse.code.core.util.SettingsValidationService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Composite;

public class PythonLaunchDjandoServerElement extends AbstractGenericPanel {

	public PythonLaunchDjandoServerElement() {
		super("Run Django Server", "run-django-server");
	}

	public boolean isVisible() {
		if (file != null && file.getLocation() != null) {
			// A bound port hides the panel before the interpreter is queried or the project is
			// scanned.
			if (!isFreePort(8000))
				return false;
			// check for the availability of python.pythonPath to import django
			try {
				Setting setting = SettingsValidationService.getInstance().getSetting("python.pythonPath"); //$NON-NLS-1$
				String location = setting.getProgrammaticDefault();
				SettingsScope scope = new SettingsScope();
				scope.setScope(SettingsScope.Scope.workspace);
				// The workspace-scope value, fetched with a five-second limit, overrides the
				// setting's programmatic default only when it is non-blank; a timeout throws and
				// is logged below.
				String settingLocation = EngineService.getEngine()
						.getSettingValue("python.pythonPath", scope).get(5, TimeUnit.SECONDS);
				if (settingLocation != null && settingLocation.trim().length() > 0)
					location = settingLocation;
				if (location == null || location.trim().length() == 0)
					return false;
				String executableOutput = ExecutableLocator
						.getExecutableOutput(new String[] { location, "-m", "django", "--version" });
				// A null output, or one containing "no module" in any letter case, means the
				// interpreter cannot import Django.
				if (executableOutput == null || executableOutput.toLowerCase().contains("no module"))
					return false;
				return PythonWebUtil.isDjango(file);
			} catch (Exception e) {
				CodeUI.getDefault().log(e);
				return false;
			}
		}
		return false;
	}

	@Override
	public void executeByHandler() {
		try {
			// The current time in milliseconds becomes the task id, and below it is appended to
			// the project name to form the task group, so each launch gets its own group.
			ViperTaskDefinition task = new ViperTaskDefinition(String.valueOf(System.currentTimeMillis()));
			task.setTaskName("django-server");
			task.setLabel("django-server");
			task.setRuntime(ViperTaskDefinition.ViperRuntimeKind.SHELL);
			ViperTaskPresentationOptions presentation = new ViperTaskPresentationOptions(true, true,
					ViperTaskPresentationOptions.ViperRevealKind.ALWAYS,
					ViperTaskPresentationOptions.ViperPanelKind.DEDICATED, true);
			task.setPresentation(presentation);
			String taskGroup = file.getProject().getName() + String.valueOf(task.getId());
			task.setGroup(taskGroup);

			Setting setting = SettingsValidationService.getInstance().getSetting("python.pythonPath"); //$NON-NLS-1$
			String location = setting.getProgrammaticDefault();
			SettingsScope scope = new SettingsScope();
			scope.setScope(SettingsScope.Scope.workspace);
			String settingLocation = EngineService.getEngine().getSettingValue("python.pythonPath", scope)
					.get(5, TimeUnit.SECONDS);
			if (settingLocation != null && settingLocation.trim().length() > 0)
				location = settingLocation;
			task.setCommand(location);
			File manageScriptFile = PythonWebUtil.getManageScriptFile(file);
			// Without a manage.py in the scanned folders, nothing is run.
			if (manageScriptFile == null)
				return;
			task.setArgs(new String[] { manageScriptFile.getAbsolutePath(), "runserver" });
			// The task runs from the folder containing manage.py, which may be a subfolder of the
			// project.
			task.setWorkspaceFolder(manageScriptFile.getParentFile().getAbsolutePath());
			task.setProjectPath(file.getProject().getLocation().toOSString());
			EngineService.getEngine().runCustomTask(task);
		} catch (Exception e) {
			CodeUI.getDefault().log(e);
		}
	}

	protected void inputChanged() {
	}

	@Override
	protected void createActions(Composite mainComposite) {
		createLinkWithImage(mainComposite,
				WebIcon.lookupByID("fontawesome:play", true).createImage(linkColor, 7, 7), "Run Server", //$NON-NLS-1$
				() -> executeByHandler());
	}

	@Override
	protected String getIconID() {
		return "fontawesome:play";
	}

	/**
	 * @param port
	 * @return true if the port is unused
	 */
	private boolean isFreePort(int port) {
		ServerSocket socket = null;
		try {
			byte[] bs = new byte[4];
			bs[0] = (byte) 127; // 127.0.0.1
			bs[3] = 1;
			// Binding succeeds only if nothing holds the port at that address; the socket is
			// closed again in the finally block, and any IOException falls through to false.
			socket = new ServerSocket(port, 256, InetAddress.getByAddress(bs));
			return true;
		} catch (IOException ex) {
		} finally {
			if (socket != null)
				try {
					socket.close();
				} catch (Exception ignore) {
				}
		}

		return false;
	}
}
