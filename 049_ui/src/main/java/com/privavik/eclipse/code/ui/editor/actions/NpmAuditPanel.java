/*
 * Control-panel entry that runs npm audit in a Terminal+ session for the current file's project.
 * It appears only when the project has a package.json at its root and its npm version, when known,
 * is newer than the minimum. The link and the handler share one private method, which records a
 * metric and sends the command.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.project.NodejsProjectManager;
import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.vdurmont.semver4j.Semver;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class NpmAuditPanel extends AbstractGenericPanel {
	private static final String AUDIT_MINIMUM_VERSION = "5.10";

	public NpmAuditPanel() {
		super("Perform NPM Audit", "npm-audit");
	}

	public boolean isVisible() {
		IFile packageJsonFile = file.getProject().getFile("package.json");
		if (!packageJsonFile.exists())
			return false; // no NPM project
		boolean available = true;
		// Any failure while adapting the project or parsing a version is swallowed and leaves
		// available true, so the panel is shown; a null npm version has the same result.
		try {
			INodejsProject project = NodejsProjectManager.adapt(file.getProject());
			String npmVer = project.getNpmVersion();
			if (npmVer != null) {
				Semver minimumVersion = new Semver(AUDIT_MINIMUM_VERSION, Semver.SemverType.NPM);
				Semver projectVersion = new Semver(npmVer, Semver.SemverType.NPM);
				// isLowerThan is strict, so a reported version equal to the minimum hides the
				// panel while, for example, 6.4.1 passes.
				available = minimumVersion.isLowerThan(projectVersion);
			}
		} catch (Exception e) {
		}
		return available;
	}

	protected void inputChanged() {
	}

	public boolean supportsEditorPanel() {
		return false;
	}

	protected String getIconID() {
		return "flatgenuitec:node";
	}

	@Override
	protected void createActions(Composite mainComposite) {
		Image img = WebIcon.lookupByID("fontawesome:play", true).createImage(linkColor, 7, 7); //$NON-NLS-1$
		createLinkWithImage(mainComposite, img, "npm audit", "Execute NPM Audit command in Terminal+",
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
		TerminalPlusUtil.executeCommand(file.getProject(), "npm audit");		
	}
}
