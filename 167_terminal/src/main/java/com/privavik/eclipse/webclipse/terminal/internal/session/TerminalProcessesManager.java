/*
 * Watches debug launches and shows every ITerminalProcess they contain in a new dedicated terminal
 * session, attaching the existing system process rather than starting a shell. start() registers
 * the listener and replays launches that already exist. servedProcesses makes each process handled
 * once. Processes whose system process is a DedicatedProcess are only recorded.
 */
package com.privavik.eclipse.webclipse.terminal.internal.session;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.webclipse.terminal.ITerminalProcess;
import com.privavik.eclipse.webclipse.terminal.TerminalPlugin;
import com.privavik.eclipse.webclipse.terminal.internal.connector.BashConnectorService;
import com.privavik.eclipse.webclipse.terminal.internal.connector.ConnectorSettings;
import com.privavik.eclipse.webclipse.terminal.session.DedicatedSessionBuilder;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.ui.WorkbenchEncoding;

public class TerminalProcessesManager implements ILaunchListener {

	/**
	 * The instance stays reachable only through its registration with the launch manager.
	 */
	public static void start() {
		new TerminalProcessesManager();
	}

	private Set<ITerminalProcess> servedProcesses = new HashSet<ITerminalProcess>();

	private TerminalProcessesManager() {
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		launchManager.addLaunchListener(this);
		ILaunch[] launches = launchManager.getLaunches();
		for (int i = 0; i < launches.length; i++) {
			// Replaying existing launches covers processes that started before start() was called.
			launchAdded(launches[i]);
		}
	}

	public void launchAdded(ILaunch launch) {
		// Added and changed launches are scanned the same way, since processes can join a launch
		// after it is added.
		launchChanged(launch);
	}

	public void launchRemoved(ILaunch launch) {
	}

	public void launchChanged(ILaunch launch) {
		for (IProcess process : launch.getProcesses()) {
			if (process instanceof ITerminalProcess
					&& !servedProcesses.contains((ITerminalProcess) process)) {
				connect((ITerminalProcess) process);
			}
		}
	}

	private void connect(ITerminalProcess process) {
		// Recorded before the DedicatedProcess check, so those processes are also skipped on later
		// launchChanged calls.
		servedProcesses.add(process);
		if (process.getSystemProcess() instanceof DedicatedProcess) {
			return;
		}
		ConnectorSettings settings = BashConnectorService.getInstance()
				.newDefaultSettings(process.getProject());
		settings.setProcess(process.getSystemProcess());
		settings.setTitle(process.getLabel());
		settings.setProject(process.getProject());
		settings.setInteractive(false);
		String encoding = process
				.getAttribute("org.eclipse.debug.ui.ATTR_CONSOLE_ENCODING"); //$NON-NLS-1$
		// The encoding comes from the process's console-encoding attribute if set; otherwise it is
		// UTF-8 on Mac and Windows and the workbench default elsewhere. An empty result leaves the
		// settings' default.
		if (encoding == null) {
			if (PlatformUtil.isMacPlatform() || PlatformUtil.isWindowsPlatform()) {
				encoding = "UTF-8"; //$NON-NLS-1$
			} else {
				encoding = WorkbenchEncoding.getWorkbenchDefaultEncoding();
			}
		}
		if (encoding != null && !""
				.equals(encoding)) { //$NON-NLS-1$
			settings.setEncoding(encoding);
		}
		DedicatedSessionBuilder builder = new DedicatedSessionBuilder();
		builder.setProject(process.getProject());
		DedicatedSession session = (DedicatedSession) builder.build();
		try {
			// Because settings carry a process, invoke skips the initialization connector;
			// failures are logged.
			session.invoke(settings, new NullProgressMonitor());
		} catch (Exception e) {
			TerminalPlugin.getDefault().log(e);
		}
	}

}
