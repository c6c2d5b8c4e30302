/*
 * Control-panel entry that runs PHPUnit in a Terminal+ session for a Composer project. It is shown
 * only when composer.json lists phpunit/phpunit and an executable can be resolved, preferring the
 * project's vendor copy over one found on the system. The link and the handler share the same
 * private method.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.core.projects.util.ProjectUtil;
import com.privavik.eclipse.code.core.util.ExecutableLocator;
import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

public class PHPUnitPanel extends AbstractGenericPanel {
	public PHPUnitPanel() {
		super("Run Unit Tests", "run-phpunit");
	}

	private final static String PHPUNIT = "phpunit";
	private final static String PROJECT_PHPUNIT = "vendor/bin/phpunit";

	public boolean isVisible() {
		if (!ProjectUtil.hasComposerJson(file.getProject()))
			return false;
		Map<String, String> dependencies = ProjectUtil.getComposerJsonDependencies(file.getProject());
		if (!dependencies.containsKey("phpunit/phpunit") || phpunitExecutable() == null)
			return false;
		return true;
	}

	private String phpunitExecutable() {
		String phpunitPath = PROJECT_PHPUNIT; // try to use the local version
		// findMember is relative to the project, so the vendor path is used whenever that member
		// exists; otherwise the located global path is used, which may be null.
		if (file.getProject().findMember(phpunitPath) == null)
			phpunitPath = ExecutableLocator.getExecutablePath(PHPUNIT); // no project version, attempt to use the global
																		// one
		return phpunitPath;
	}

	protected void inputChanged() {
	}

	protected String getIconID() {
		return "fontawesome:check-square";
	}

	@Override
	protected void createActions(Composite mainComposite) {
		createLinkWithImage(mainComposite, WebIcon.lookupByID("fontawesome:play", true).createImage(linkColor, 7, 7),
				PHPUNIT, "Execute PHPUnit command in Terminal+",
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
		String phpunitExecutable = phpunitExecutable();
		// When no executable resolves at run time, the bare command name is sent instead.
		TerminalPlusUtil.executeCommand(file.getProject(), phpunitExecutable == null ? PHPUNIT : phpunitExecutable);
	}
}
