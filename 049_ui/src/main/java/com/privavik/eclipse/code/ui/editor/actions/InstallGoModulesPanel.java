/*
 * Offers an "Update" link that runs go mod tidy through the terminal helper in the file's project.
 * The panel shows only for .go files in a project with go.mod at its root, and only when a Go root
 * is found and exists. The handler entry does nothing, so only the link runs the command and then
 * disposes the panel container.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.core.languages.GoLanguageUtil;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Composite;

public class InstallGoModulesPanel extends AbstractGenericPanel {
	public InstallGoModulesPanel() {
		super("Update Go Modules", "install-go-modules");
	}

	@Override
	public boolean isVisible() {
		// The extension test ignores case, so main.GO qualifies; a file with no extension is
		// rejected.
		if (file == null || file.getFileExtension() == null || !file.getFileExtension().toLowerCase().equals("go")) { //$NON-NLS-1$
			return false;
		}
		IProject project = file.getProject();
		// A project's own relative path is empty, so this looks for go.mod at the project root.
		if (!project.exists(project.getProjectRelativePath().append("go.mod"))) { //$NON-NLS-1$
			return false;
		}

		try {
			// Waits at most five seconds for the Go root lookup; a timeout or failure is logged
			// and hides the panel.
			File goRootPath = GoLanguageUtil.getGoRoot().get(5, TimeUnit.SECONDS);

			if (goRootPath != null && goRootPath.exists()) {
				return true;
			}
		} catch (Exception e) {
			CodeUI.getDefault().log(e);
		}
		return false;
	}

	@Override
	public void executeByHandler() {

	}

	@Override
	protected void inputChanged() {
		// do nothing
	}

	@Override
	protected void createActions(Composite mainComposite) {
		createLinkWithImage(mainComposite, WebIcon.lookupByID("fontawesome:play", true).createImage(linkColor, 7, 7), //$NON-NLS-1$
				"Update", "Update Go Modules", () -> { //$NON-NLS-1$
					executeCommand();
					if (container != null) {
						container.dispose();
					}
				});
	}

	@Override
	protected String getIconID() {
		return "fontawesome:arrow-circle-down";
	}

	private void executeCommand() {
		ControlPanelMetricsProvider.record(getID());
		TerminalPlusUtil.executeCommand(file.getProject(), "go mod tidy");//$NON-NLS-1$
	}

}
