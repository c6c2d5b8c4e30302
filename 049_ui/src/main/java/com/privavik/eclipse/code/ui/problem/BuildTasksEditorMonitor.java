package com.privavik.eclipse.code.ui.problem;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Keeps one build control panel per workbench window. The panel is created on the first request
 * for its window and follows that window's editors itself; a panel disposed with its window is
 * replaced on the next request.
 */
public class BuildTasksEditorMonitor {

	private static final BuildTasksEditorMonitor INSTANCE = new BuildTasksEditorMonitor();

	private Map<IWorkbenchWindow, BuildControlPanel> panels = new HashMap<>();

	public static BuildTasksEditorMonitor getInstance() {
		return INSTANCE;
	}

	/**
	 * Must run on the UI thread. Returns null for a null or closed window.
	 */
	public synchronized BuildControlPanel getBuildControlPanelFor(IWorkbenchWindow window) {
		if (window == null || window.getShell() == null || window.getShell().isDisposed()) {
			return null;
		}
		panels.values().removeIf(BuildControlPanel::isDisposed);
		return panels.computeIfAbsent(window, BuildControlPanel::new);
	}
}
