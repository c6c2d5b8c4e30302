package com.privavik.eclipse.startup.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.ui.internal.ide.ChooseWorkspaceData;

/**
 * Watches the lock state of the recent workspaces while the startup dialog is open, and runs
 * onChange when a workspace becomes locked or free (another launch opened or closed it).
 */
@SuppressWarnings("restriction")
public class WorkspaceLockChecker {

	private static final long PERIOD_MS = 2000;

	private final ChooseWorkspaceData launchData;
	private final Runnable onChange;
	private final ScheduledExecutorService executor;
	private List<Boolean> lastState;

	public WorkspaceLockChecker(ChooseWorkspaceData launchData, Runnable onChange) {
		this.launchData = launchData;
		this.onChange = onChange;
		this.lastState = lockState();
		executor = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "Workspace lock checker");
			t.setDaemon(true);
			return t;
		});
		executor.scheduleWithFixedDelay(this::check, PERIOD_MS, PERIOD_MS, TimeUnit.MILLISECONDS);
	}

	void check() {
		List<Boolean> state = lockState();
		if (!state.equals(lastState)) {
			lastState = state;
			onChange.run();
		}
	}

	private List<Boolean> lockState() {
		List<Boolean> state = new ArrayList<>();
		for (WorkspaceData data : WorkspaceDataProvider.getWorkspaceDataList(launchData)) {
			state.add(WorkspaceDataProvider.isLocked(data));
		}
		return state;
	}

	public void shutdown() {
		executor.shutdownNow();
	}
}
