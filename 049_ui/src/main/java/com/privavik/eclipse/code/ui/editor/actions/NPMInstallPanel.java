/*
 * Offers to run "npm install" for the current file's project when the project has a package.json
 * but its node_modules folder is missing or empty. Both the link and executeByHandler record a
 * metric under the panel ID and send the command to a terminal for that project. The link also
 * disposes container, if it is set, afterwards.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Composite;

public final class NPMInstallPanel extends AbstractGenericPanel {

	public NPMInstallPanel() {
		super("Install Node Modules", "npm-install");
	}


	@Override
	public boolean isVisible() {

		IFile packageJsonFile = file.getProject().getFile("package.json");
		if(!packageJsonFile.exists()) {
			return false;
		}
		IFolder nodeModulesFolder = file.getProject().getFolder("node_modules");
		if(!nodeModulesFolder.exists()) {
			return true;
		} else{
			try {
				// Any member, file or folder, hides the panel; if the members cannot be listed,
				// the panel also stays hidden.
				if(nodeModulesFolder.members().length >= 1) {
					return false;
				}
			} catch (CoreException e) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void inputChanged() {
	};

	@Override
	protected String getIconID() {
		return "fontawesome:download";
	}

	@Override
	protected void createActions(Composite mainComposite) {
		createLinkWithImage(mainComposite,
				WebIcon.lookupByID("fontawesome:play", true).createImage(linkColor, 7, 7), "npm install",
				"Execute npm install command in Terminal+", () -> {
					executeCommand();
					// Disposed only after the command has been dispatched, and skipped when
					// container is null.
					if (container != null) {
						container.dispose();
					}
				});
	}

	private void executeCommand() {
		ControlPanelMetricsProvider.record(getID());
		TerminalPlusUtil.executeCommand(file.getProject(), "npm install");
	}

	@Override
	public void executeByHandler() {
		executeCommand();

	}

}
