package com.privavik.eclipse.startup.operation;

import com.privavik.eclipse.core.startup.IStartupOperationHandler;
import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.config.LaunchState;
import com.privavik.eclipse.startup.config.StartupDialogConfig;
import com.privavik.eclipse.startup.config.WorkbenchPopup;
import com.privavik.eclipse.startup.config.WorkspaceSelectionState;
import com.privavik.eclipse.startup.dialogs.tabs.ReleaseNotesPresenter;
import com.privavik.eclipse.code.core.extensions.P2Utils;
import com.privavik.eclipse.ui.common.platform.updates.UpdatesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Keeps the operations that the startup dialog and its pages schedule (import a project, open a
 * file, ...) and runs them once the workbench is up. Each operation id names a handler registered
 * at the extension point com.privavik.eclipse.startup.startupOperations.
 */
public class StartupOperationsExecutor {

	public static final String EXTENSION_POINT = StartupPlugin.PLUGIN_ID + ".startupOperations";
	private static final String PROGRESS_MESSAGE = "PROGRESS_MESSAGE";

	private final List<IStartupOperationHandler> handlers = new ArrayList<>();
	private final List<Map<String, Object>> arguments = new ArrayList<>();
	private String progressTitle;
	private String progressIconId;
	private String specialProgressMessage;
	private IProgressMonitor progressMonitor;
	private Shell progressShell;

	public void scheduleOperation(String operationId, Map<String, Object> attributes) {
		IStartupOperationHandler handler = createHandler(operationId);
		if (handler == null) {
			StartupPlugin.log("No handler for startup operation " + operationId);
			return;
		}
		scheduleCustomOperation(handler, attributes);
	}

	public void scheduleOperations(IOperationScheduler scheduler, Map<String, Object> attributes) {
		scheduleOperation(scheduler.getOperationId(), attributes);
		for (IStartupOperationHandler next : scheduler.getAdditionalOperations()) {
			scheduleCustomOperation(next, attributes);
		}
	}

	public synchronized void scheduleCustomOperation(IStartupOperationHandler handler, Map<String, Object> attributes) {
		handlers.add(handler);
		arguments.add(new HashMap<>(attributes));
	}

	public boolean isHandled(String operationId) {
		return findElement(operationId) != null;
	}

	public synchronized void reset() {
		handlers.clear();
		arguments.clear();
		progressTitle = null;
		progressIconId = null;
		specialProgressMessage = null;
		progressMonitor = null;
		progressShell = null;
	}

	public synchronized boolean needsProgressDisplay() {
		return handlers.stream().anyMatch(IStartupOperationHandler::needsProgressDisplay);
	}

	/**
	 * The message of the first scheduled operation that gives one becomes the progress text.
	 */
	public synchronized void initOperationMessage() {
		specialProgressMessage = arguments.stream().map(a -> a.get(PROGRESS_MESSAGE)).filter(m -> m != null)
				.map(Object::toString).findFirst().orElse(null);
	}

	/**
	 * Runs the scheduled operations in order and forgets them; a failing one is logged and the
	 * rest still run. The progress shell, if any, is closed at the end.
	 */
	public void executeScheduled() {
		List<IStartupOperationHandler> toRun;
		List<Map<String, Object>> args;
		IProgressMonitor monitor;
		Shell shell;
		synchronized (this) {
			toRun = new ArrayList<>(handlers);
			args = new ArrayList<>(arguments);
			monitor = progressMonitor != null ? progressMonitor : new NullProgressMonitor();
			shell = progressShell;
			handlers.clear();
			arguments.clear();
		}
		for (int i = 0; i < toRun.size(); i++) {
			try {
				IStatus status = toRun.get(i).execute(args.get(i), monitor);
				if (status != null && !status.isOK()) {
					StartupPlugin.log(status);
				}
			} catch (RuntimeException e) {
				StartupPlugin.log(e);
			}
		}
		if (shell != null && !shell.isDisposed()) {
			shell.close();
		}
		synchronized (this) {
			progressMonitor = null;
			progressShell = null;
		}
	}

	private static IConfigurationElement findElement(String operationId) {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			if (element.getAttribute("id") != null && element.getAttribute("id").equals(operationId)) {
				return element;
			}
		}
		return null;
	}

	private static IStartupOperationHandler createHandler(String operationId) {
		IConfigurationElement element = findElement(operationId);
		if (element == null) {
			return null;
		}
		try {
			return (IStartupOperationHandler) element.createExecutableExtension("class");
		} catch (CoreException e) {
			StartupPlugin.log(e);
			return null;
		}
	}

	/**
	 * Shows the popups that the launch state asks for once the workbench is open (the release
	 * notes after an update).
	 */
	public static void showWorkbenchPopupDialogs() {
		StartupDialogConfig config = new StartupDialogConfig(new LaunchState(P2Utils.getProfileRegistry().getProfile("_SELF_"),
				ConfigurationScope.INSTANCE.getNode(StartupPlugin.PLUGIN_ID), WorkspaceSelectionState.PROVIDED));
		if (config.getWorkbenchPopup() == WorkbenchPopup.RELEASE_NOTES) {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			new Dialog(shell) {
				@Override
				protected Control createDialogArea(Composite parent) {
					Composite area = (Composite) super.createDialogArea(parent);
					getShell().setText("Release Notes");
					FormToolkit toolkit = new FormToolkit(parent.getDisplay());
					area.addDisposeListener(e -> toolkit.dispose());
					new ReleaseNotesPresenter(UpdatesManager.getInstance().getUpdatesProvider()).createContents(area, toolkit);
					return area;
				}

				@Override
				protected void createButtonsForButtonBar(Composite parent) {
					createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
				}
			}.open();
		}
	}

	public String getProgressTitle() {
		return progressTitle;
	}

	public void setProgressTitle(String progressTitle) {
		this.progressTitle = progressTitle;
	}

	public String getProgressIconId() {
		return progressIconId;
	}

	public void setProgressIconId(String progressIconId) {
		this.progressIconId = progressIconId;
	}

	public String getSpecialProgessMessage() {
		return specialProgressMessage;
	}

	public void setProgressMonitor(IProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
	}

	public void setProgressShell(Shell progressShell) {
		this.progressShell = progressShell;
	}
}
