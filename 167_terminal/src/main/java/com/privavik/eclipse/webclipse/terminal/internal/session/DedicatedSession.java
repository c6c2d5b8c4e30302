/*
 * Runs commands non-interactively in a bash terminal shown on a project page, one after another.
 * Each command gets a fresh connector, and all of them share one terminal control. invoke(label,
 * ...) wraps invokeAndWaitFor in a Job. invokeAndWaitFor builds settings per command through the
 * private invoke(command), waits on the returned process and maps its exit code to a status. The
 * public invoke(settings) creates or reconnects the control on the UI thread. After
 * convertToInteractive, which must run on the UI thread, every entry point that calls
 * checkConverted throws.
 */
package com.privavik.eclipse.webclipse.terminal.internal.session;

import com.privavik.eclipse.core.ui.util.DeadlockSafeUI;
import com.privavik.eclipse.webclipse.terminal.ITerminalCommand;
import com.privavik.eclipse.webclipse.terminal.TerminalPlugin;
import com.privavik.eclipse.webclipse.terminal.contributor.IEnvironmentCustomizer;
import com.privavik.eclipse.webclipse.terminal.internal.connector.AbstractTerminalPlusConnector;
import com.privavik.eclipse.webclipse.terminal.internal.connector.BashConnectorService;
import com.privavik.eclipse.webclipse.terminal.internal.connector.ConnectorSettings;
import com.privavik.eclipse.webclipse.terminal.internal.connector.InitializationConnector;
import com.privavik.eclipse.webclipse.terminal.internal.ui.TerminalProjectPage;
import com.privavik.eclipse.webclipse.terminal.session.IDedicatedSession;
import com.privavik.eclipse.webclipse.terminal.session.IInteractiveSession;
import com.privavik.eclipse.webclipse.terminal.session.ITerminalSession;
import com.privavik.eclipse.webclipse.terminal.ui.ITerminalView;
import com.privavik.eclipse.webclipse.terminal.ui.TerminalViewsManager;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.tm.internal.terminal.connector.TerminalConnector;
import org.eclipse.tm.internal.terminal.emulator.VT100TerminalControl;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalState;
import org.eclipse.tm.internal.terminal.provisional.api.provider.TerminalConnectorImpl;

public class DedicatedSession extends AbstractSession implements
		IDedicatedSession {

	/**
	 * Created by the first invoke(settings) on the UI thread and reused by later commands, which
	 * only reconnect it to a new connector.
	 */
	private ITerminalControl control;
	private final IProject project;
	private final String identifier;
	private ITerminalView view;
	/**
	 * Volatile because conversion happens on the UI thread while checkConverted also runs on job
	 * threads.
	 */
	private volatile boolean converted;

	public DedicatedSession(IProject project, String identifier,
			ITerminalView view) {
		// A null title makes the base class use its default "Terminal".
		super(project, null);
		this.project = project;
		this.view = view;
		this.identifier = identifier;
	}

	public void writeToTerminal(final String text) {
		checkConverted();
		// The write runs later on the UI thread and relies on control having been set by an
		// earlier invoke; any exception there is logged, not returned to the caller.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					control.getRemoteToTerminalOutputStream().write(
							text.getBytes(control.getEncoding()));
				} catch (Exception e) {
					TerminalPlugin.getDefault().log(e);
				}
			}
		});
	}

	@Override
	public void invoke(final String label,
			final List<? extends ITerminalCommand> commands,
			final IDedicatedSessionCallback callback) {
		checkConverted();
		// Without a callback, the job's result is the command status and a cancel is rethrown.
		// With a callback, the callback receives done or canceled and the job itself always
		// reports OK.
		Job j = new Job(label) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					IStatus status = invokeAndWaitFor(commands, monitor);
					if (callback == null) {
						return status;
					}
					callback.done(DedicatedSession.this, status);
					return Status.OK_STATUS;
				} catch (OperationCanceledException ex) {
					if (callback != null) {
						callback.canceled();
						return Status.OK_STATUS;
					}
					throw ex;
				}
			}

		};
		j.schedule();
	}

	@Override
	public IStatus invokeAndWaitFor(List<? extends ITerminalCommand> commands,
			IProgressMonitor m) {
		checkConverted();
		// Each command gets 5 units, 1 for starting it and 4 once it finishes, plus 1 extra; for
		// example, 3 commands make 16 units.
		SubMonitor monitor = SubMonitor.convert(m, commands.size() * 5 + 1);
		monitor.setTaskName("Executing commands in terminal"); //$NON-NLS-1$
		try {
			for (ITerminalCommand command : commands) {
				if (monitor.isCanceled())
					throw new OperationCanceledException();
				monitor.subTask(command.getCommand());
				IDedicatedProcess dedicatedProcess = invoke(command,
						monitor.newChild(1));
				monitor.setTaskName(command.getCommand());
				monitor.subTask(""); //$NON-NLS-1$
				dedicatedProcess.waitFor(monitor);
				monitor.worked(4);
				int exitCode = dedicatedProcess.getExitCode();
				IStatus status = command.getExitStatus(exitCode);
				// The first command whose status is ERROR or worse stops the loop and its status
				// is returned; warnings let the next command run.
				if (status.getSeverity() >= IStatus.ERROR)
					return status;
				if (monitor.isCanceled())
					throw new OperationCanceledException();
			}
		} catch (OperationCanceledException ex) {
			// Cancellation is rethrown here so the Throwable branch below does not turn it into an
			// ERROR status.
			throw ex;
		} catch (Throwable t) {
			// Any other failure, including a CoreException from building settings or from
			// validate, becomes an ERROR status carrying the message and cause.
			return new Status(
					IStatus.ERROR,
					"com.privavik.eclipse.webclipse.terminal", "Unexpected error:\n " + t.getMessage(), t); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	@Override
	public void asyncConvertToInteractive() {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				convertToInteractive();
			}

		});
	}

	@Override
	public IInteractiveSession convertToInteractive() {
		checkConverted();
		// findDisplay returns a display only for the thread that owns one, which is how a non-UI
		// caller is detected.
		if (Display.findDisplay(Thread.currentThread()) == null) {
			throw new IllegalStateException(
					"Convert to interactive must be run in UI thread"); //$NON-NLS-1$
		}
		// The session is marked converted and disposed before the page builds the interactive
		// session, so listeners see DISPOSED and any later call on this object throws.
		converted = true;
		state = State.DISPOSED;
		notifyChanged();
		return getPage().convertToInteractive(this);
	}

	@Override
	public boolean isConvertedToInteractive() {
		return converted;
	}

	@Override
	public Mode getMode() {
		return Mode.DEDICATED;
	}

	public void setTerminalState(TerminalState state) {
		// Once disposed, terminal state changes are ignored. CLOSED maps to IDLE, meaning ready
		// for the next command, and every other state maps to RUNNING.
		if (this.state == State.DISPOSED)
			return;
		if (state == TerminalState.CLOSED)
			this.state = State.IDLE;
		else
			this.state = State.RUNNING;
		notifyChanged();
	}

	public String getIdentifier() {
		return identifier;
	}

	private void checkConverted() {
		if (converted)
			throw new IllegalStateException(
					"Dedicated session has already been converted to interactive session."); //$NON-NLS-1$
	}

	private TerminalProjectPage getPage() {
		// Falls back to the active workbench page's terminal view and keeps it in view for later
		// calls.
		if (view == null) {
			view = TerminalViewsManager.getActiveWorkbenchPageTerminalView(true);
		}
		if (view == null) {
			throw new IllegalStateException("Cannot open Terminal+ View"); //$NON-NLS-1$
		}
		return (TerminalProjectPage) view.getPage(project);
	}

	private IDedicatedProcess invoke(ITerminalCommand command,
			IProgressMonitor monitor) throws CoreException {
		// Of the 100 units, 20 go to creating default settings and 80 to connecting and
		// initializing.
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		ConnectorSettings settings = BashConnectorService.getInstance()
				.newDefaultSettings(project, subMonitor.newChild(20));
		if (command.getWorkingDirectory() != null) {
			settings.setWorkingDir(command.getWorkingDirectory());
		}
		// The command string is appended after the default shell arguments.
		settings.getArguments().add(command.getCommand());
		command.customizeEnvironment((IEnvironmentCustomizer) settings.getCustomizations());
		command.validate();
		settings.setInteractive(false);
		settings.setTitle(command.getTitle());
		settings.setPrintCommand(true);
		settings.setProject(project);
		return invoke(settings, subMonitor.newChild(80));
	}

	public IDedicatedProcess invoke(final ConnectorSettings settings,
			IProgressMonitor monitor) throws CoreException {
		checkConverted();
		final AbstractTerminalPlusConnector connector = BashConnectorService
				.getInstance().newConnector(settings);
		// The id joins the project name with the current time; the factory hands back the
		// connector already built above.
		final TerminalConnector c = new TerminalConnector(
				new TerminalConnector.Factory() {
					public TerminalConnectorImpl makeConnector()
							throws Exception {
						return connector;
					}
				}, project.getName() + "-" + System.currentTimeMillis(), //$NON-NLS-1$
				project.getName(), false);
		// The state is set without notifying; setTitle below notifies only if the title actually
		// changes.
		state = State.RUNNING;
		if (settings.getTitle() != null)
			setTitle(settings.getTitle());
		else
			setTitle("Terminal"); //$NON-NLS-1$
		// Initialization runs only when no existing process is attached and the customizations ask
		// for it. In that case an InitializationConnector is shown first, and the real connector
		// is swapped in after performInitialization.
		final boolean hasInitWork = settings.getProcess() == null
				&& settings.getCustomizations().hasInitializationWork();
		TerminalConnector c2;
		if (hasInitWork) {
			c2 = new TerminalConnector(new TerminalConnector.Factory() {
				public TerminalConnectorImpl makeConnector() throws Exception {
					return new InitializationConnector();
				}
			}, project.getName() + "-" + System.currentTimeMillis() + "-", //$NON-NLS-1$ //$NON-NLS-2$
					project.getName(), false);
		} else
			c2 = c;
		// The first call creates the control on the project page; later calls reconnect the
		// existing control to the new connector.
		DeadlockSafeUI.syncExec(new Runnable() {
			public void run() {
				if (control == null) {
					control = getPage().createSessionUI(DedicatedSession.this,
							settings, c2);
				} else {
					((VT100TerminalControl) control).setConnector(c2);
					((VT100TerminalControl) control).connectTerminal();
				}
			}
		});
		if (hasInitWork) {
			// Runs on the calling thread, after the syncExec above has set control.
			settings.getCustomizations().performInitialization(control, monitor);
			// switch to real connector
			DeadlockSafeUI.syncExec(new Runnable() {
				public void run() {
					((VT100TerminalControl) control).setConnector(c);
					((VT100TerminalControl) control).connectTerminal();
				}
			});
		}
		// The connector itself serves as the process handle that invokeAndWaitFor waits on and
		// reads the exit code from.
		return connector;
	}
}
