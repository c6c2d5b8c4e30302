/*
 * Control-panel entry that runs the current PHP file with the php executable in a Terminal+
 * session. It is shown only for files whose lowercased extension is in the static list and when a
 * php executable can be located. The link and the handler share one private method, which records
 * a metric and passes a project-relative path.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.core.util.ExecutableLocator;
import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Composite;

public class RunPHPPanel extends AbstractGenericPanel {
	public RunPHPPanel() {
		super("Run PHP File", "run-php");
	}

	private static List<String> PHP_EXTENSIONS = new ArrayList<String>();

	static {
		PHP_EXTENSIONS.add("php");
		PHP_EXTENSIONS.add("php4");
		PHP_EXTENSIONS.add("php5");
		PHP_EXTENSIONS.add("phtml");
		PHP_EXTENSIONS.add("ctp");
	}

	public boolean isVisible() {
		if (file != null && file.getFileExtension() != null
				&& PHP_EXTENSIONS.contains(file.getFileExtension().toLowerCase())) {
			if (ExecutableLocator.getExecutablePath("php") != null)
				return true; // php available
		}
		return false;
	}

	protected void inputChanged() {
	}

	protected String getIconID() {
		return "fontawesome:bolt";
	}

	@Override
	protected void createActions(Composite mainComposite) {
		createLinkWithImage(mainComposite, WebIcon.lookupByID("fontawesome:play", true).createImage(linkColor, 7, 7),
				"Execute", "Execute PHP command in Terminal+",
				() -> {
					executeCommand();
					if (container != null)
						container.dispose();
				});
	}

	@Override
	public void executeByHandler() {
		executeCommand();
	}

	private void executeCommand() {
		ControlPanelMetricsProvider.record(getID());
		// php 'file_path'
		IPath projectLocation = file.getProject().getLocation();
		IPath fileLocation = file.getLocation();
		// Dropping as many leading segments as the project location has leaves the
		// project-relative path; for example, /home/u/site/src/index.php under /home/u/site
		// becomes src/index.php.
		String filePath = fileLocation.removeFirstSegments(projectLocation.segmentCount()).toString();
		// On Windows, a device prefix such as C: still left in the string is removed so only the
		// relative path reaches the command.
		if ("win32".equals(Platform.getOS()) && filePath.contains(fileLocation.getDevice()))
			filePath = filePath.replace(fileLocation.getDevice(), "");
		TerminalPlusUtil.executeCommand(file.getProject(), "php", filePath);
	}
}
