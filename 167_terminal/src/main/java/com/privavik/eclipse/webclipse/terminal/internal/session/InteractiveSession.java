/*
 * An interactive bash session bound to one terminal control. It pastes commands into the terminal
 * and routes output and exit values to at most one command listener at a time. The private
 * constructor builds the connector with a stdout listener and starts watching the project. One
 * public constructor attaches to an existing control asynchronously. The other creates the UI on a
 * view's project page, optionally showing an InitializationConnector first. write queues a UIJob
 * that waits for IDLE before pasting. StdOutListener and notifyExitValue both report to
 * activeCommandListener.
 */
package com.privavik.eclipse.webclipse.terminal.internal.session;

import com.privavik.eclipse.webclipse.terminal.internal.connector.AbstractTerminalPlusConnector;
import com.privavik.eclipse.webclipse.terminal.internal.connector.BashConnectorService;
import com.privavik.eclipse.webclipse.terminal.internal.connector.ConnectorSettings;
import com.privavik.eclipse.webclipse.terminal.internal.connector.InitializationConnector;
import com.privavik.eclipse.webclipse.terminal.internal.ui.TerminalProjectPage;
import com.privavik.eclipse.webclipse.terminal.session.IInteractiveSession;
import com.privavik.eclipse.webclipse.terminal.ui.ITerminalView;
import com.privavik.eclipse.webclipse.terminal.ui.TerminalViewsManager;
import com.privavik.eclipse.webclipse.terminal.watchservice.WatchProjectService;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.tm.internal.terminal.connector.TerminalConnector;
import org.eclipse.tm.internal.terminal.control.ITerminalViewControl;
import org.eclipse.tm.internal.terminal.emulator.VT100TerminalControl;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalState;
import org.eclipse.tm.internal.terminal.provisional.api.provider.TerminalConnectorImpl;
import org.eclipse.tm.terminal.view.core.interfaces.ITerminalServiceOutputStreamMonitorListener;
import org.eclipse.ui.progress.UIJob;

public class InteractiveSession extends AbstractSession implements
		IInteractiveSession {

	private final ConnectorSettings settings;
	private final TerminalConnector terminalConnector;
	private final AbstractTerminalPlusConnector connector;
	private ITerminalControl control;
	private File workingDirectory;
	/**
	 * Set inside write's UI job just before pasting, and cleared by notifyExitValue once the exit
	 * value arrives.
	 */
	private InteractiveCommandListener activeCommandListener;
	/**
	 * Covers the gap between write returning and the job pasting the command, while
	 * activeCommandListener is still null.
	 */
	private volatile boolean commandPending;

	private InteractiveSession(IProject project, ConnectorSettings settings) {
		super(project, settings.getTitle());
		this.settings = settings;
		// Installed before the connector is created, so the connector is built from settings that
		// already carry this listener.
		this.settings.setStdOutListeners(new ITerminalServiceOutputStreamMonitorListener[] { new StdOutListener() });
		this.connector = BashConnectorService.getInstance().newConnector(
				settings);
		this.terminalConnector = new TerminalConnector(new TerminalConnector.Factory() {
			public TerminalConnectorImpl makeConnector() throws Exception {
				return connector;
			}
		}, project.getName() + "-interactive", project.getName(), false); //$NON-NLS-1$
		WatchProjectService.watchProject(project);
	}

	/**
	 * Connection happens asynchronously, so the terminal may not be connected yet when this
	 * constructor returns.
	 */
	public InteractiveSession(final ITerminalControl control, IProject project,
			ConnectorSettings settings) {
		this(project, settings);
		this.control = control;
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				((VT100TerminalControl) control).setConnector(terminalConnector);
				((VT100TerminalControl) control).connectTerminal();
			}
		});
	}

	public InteractiveSession(final ITerminalView view, final IProject project,
			final ConnectorSettings settings, IProgressMonitor monitor)
			throws CoreException {
		this(project, settings);

		final boolean hasInitWork = settings.getCustomizations()
				.hasInitializationWork();
		TerminalConnector initialConnector;
		if (hasInitWork) {
			initialConnector = new TerminalConnector(new TerminalConnector.Factory() {
				public TerminalConnectorImpl makeConnector() throws Exception {
					return new InitializationConnector();
				}
			}, project.getName() + "-" + System.currentTimeMillis() + "-", //$NON-NLS-1$ //$NON-NLS-2$
					project.getName(), false);
		} else
			initialConnector = terminalConnector;

		// syncExec blocks the caller until the control exists, which performInitialization below
		// depends on.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				ITerminalView view_ = view;
				if (view_ == null) {
					view_ = TerminalViewsManager
							.getActiveWorkbenchPageTerminalView(true);
				}
				if (view_ == null) {
					throw new IllegalStateException("Cannot open Terminal+ View"); //$NON-NLS-1$
				}
				TerminalProjectPage page = (TerminalProjectPage) view_
						.getPage(getProject());
				control = page.createSessionUI(InteractiveSession.this,
						settings, initialConnector);
			}
		});

		if (hasInitWork) {
			settings.getCustomizations()
					.performInitialization(control, monitor);
			// switch to real connector
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					((VT100TerminalControl) control).setConnector(terminalConnector);
					((ITerminalViewControl) control).connectTerminal();
				}
			});
		}
	}

	@Override
	public Mode getMode() {
		return Mode.INTERACTIVE;
	}

	@Override
	public void setTerminalState(TerminalState state) {
		// Only CLOSED has an effect, disposing the session; other terminal states leave the state
		// unchanged.
		if (state == TerminalState.CLOSED) {
			this.state = State.DISPOSED;
			notifyChanged();
		}
	}

	@Override
	public void write(String command, boolean clearLine, boolean focusConsole,
			InteractiveCommandListener listener) throws IOException {
		// A second command with a listener is rejected while one is still queued or waiting for
		// its exit value.
		if ((activeCommandListener != null || commandPending) && listener != null) {
			throw new IllegalStateException(
					"An active command is already running -- only one command may be run at a time"); //$NON-NLS-1$
		}
		if (listener != null) {
			commandPending = true;
		}
		// The job reschedules itself every 100 ms until the control exists and the session is
		// IDLE. The focused flag makes the focus step run only once across those retries.
		UIJob job = new UIJob("") { //$NON-NLS-1$
			boolean focused = false;

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				ITerminalViewControl viewControl = (ITerminalViewControl) control;
				if (viewControl == null) {
					schedule(100);
					return Status.OK_STATUS;
				}

				if (focusConsole && !focused) {
					ITerminalView view = TerminalViewsManager
							.getActiveWorkbenchPageTerminalView(true);
					view.bringToFront();
					IProject actualProject = getProject();
					if (actualProject != null)
						view.setActivePage(actualProject);
					focused = true;
					viewControl.setFocus();
				}

				if (InteractiveSession.this.getState() != State.IDLE) {
					schedule(100);
					return Status.OK_STATUS;
				}

				if (clearLine) {
					// Ctrl-U (0x15) makes the shell discard any partly typed input line.
					viewControl.sendKey((char) 0x15);
				}
				// The listener is set before pasting so no output from this command is missed; a
				// null listener here also detaches any previous one.
				activeCommandListener = listener;
				viewControl.pasteString(command);
				if (listener != null) {
					// The pending flag is cleared only after the listener is set, so write's guard
					// sees at least one of the two throughout.
					commandPending = false;
					listener.commandSent();
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}

	@Override
	public boolean isWorkingDirectory(File dir) {
		// A null on either side counts as not matching.
		if (workingDirectory == null || dir == null)
			return false;
		return workingDirectory.equals(dir);
	}

	public void setWorkingDirectory(File dir) {
		this.workingDirectory = dir;
	}

	public void notifyExitValue(int exitValue) {
		// The field is read once, so the same listener is both notified and cleared; clearing it
		// lets the next write with a listener proceed.
		InteractiveCommandListener listener = activeCommandListener;
		if (listener != null) {
			listener.commandCompleted(exitValue);
			activeCommandListener = null;
		}
	}

	public class StdOutListener implements
			ITerminalServiceOutputStreamMonitorListener {
		/**
		 * Forwards each chunk of terminal output to the active listener, and drops it when none is
		 * set.
		 */
		public void onContentReadFromStream(byte[] data, int length) {
			InteractiveCommandListener listener = activeCommandListener;
			if (listener != null) {
				listener.receivedContent(data, length);
			}
		}
	}

}
