/*
 * Connects remote terminals from a backend session to the Eclipse Terminals view. Each terminal id
 * maps to a ClTerminal, which carries the data, in `terminals`, and to a TerminalContext, which
 * holds its title, permission and active flag, in `terminalContexts`. initializeTerminals stores
 * the contexts and starts one TerminalOpener job per terminal. All these jobs share one scheduling
 * rule, so they run one at a time. Each job picks a free tab title on the UI thread, launches the
 * terminal through the launcher delegate and waits for the delegate's done callback. Outgoing
 * input goes through sendData, which checks the team key and the permission first. Listeners hear
 * of every change to the context set.
 */
package com.privavik.eclipse.codetogether.terminals;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.comms.ITerminalManager;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClTerminalService;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.PopupUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.tm.internal.terminal.control.ITerminalViewControl;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;
import org.eclipse.tm.terminal.view.core.interfaces.ITerminalService;
import org.eclipse.tm.terminal.view.core.interfaces.constants.ITerminalsConnectorConstants;
import org.eclipse.tm.terminal.view.ui.interfaces.ILauncherDelegate;
import org.eclipse.tm.terminal.view.ui.interfaces.ITerminalsView;
import org.eclipse.tm.terminal.view.ui.launcher.LauncherDelegateManager;
import org.eclipse.tm.terminal.view.ui.manager.ConsoleManager;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public final class ClTerminalsManagerImpl extends ClTerminalsManager {

	/**
	 * Asks the user whether to request write access, asks the host through the terminal service,
	 * then shows the outcome in a popup.
	 */
	private final class ReadWriteRequestor {
		
		/**
		 * Keyed by terminal id, so each terminal has at most one pending question or request at a
		 * time. The entry is removed once the user declines, the host answers or the request fails.
		 */
		private final Map<String, CompletableFuture<Boolean>> pendingRequests = new ConcurrentHashMap<>();
		
		/**
		 * Returns at once and does nothing if a request for this terminal is already pending. If
		 * the user says yes, the host is asked. If the host grants access, the context's
		 * permission becomes READ_WRITE and goes through updateTerminal, so the tab and the
		 * listeners refresh. Each path removes the pending entry, including a declined question
		 * and a failed future, so a later request can start.
		 */
		public void sendRequest(String terminalId, String participantId) {

			TerminalContext context = getTerminalContext(terminalId);
			CompletableFuture<Boolean> pendingRequestFuture = showRequest(context);
			
			if (pendingRequestFuture != null) {
				pendingRequestFuture.thenAccept(send -> {
					// The connection is read again here, after the user has answered. If
					// setConnection(null) ran meanwhile, the request ends without contacting the
					// host.
					if (send && connection != null) {
						connection.<IClTerminalService>getService(IClTerminalService.class).thenAccept(terminalService -> {
							terminalService.requestReadWrite(terminalId, participantId).thenAccept(result -> {
								if (result) {
									// Permission have been change, update the current context, then, update client
									context.permission = TerminalPermission.READ_WRITE;
									updateTerminal(context);
									showResult(context, true);
								} else {
									showResult(context, false);
								}
								pendingRequests.remove(context.id);
							}).exceptionally(error -> {
								pendingRequests.remove(context.id);
								return null;
							});
						}).exceptionally(error -> {
							pendingRequests.remove(context.id);
							return null;
						});
					} else {
						pendingRequests.remove(context.id);
					}
				});
			}
		}
		
		/**
		 * putIfAbsent checks and registers in one atomic step, so a second call for the same
		 * terminal gets null. The question dialog must run on the SWT display thread, hence
		 * asyncExec. The future completes with true when the user picks Yes.
		 */
		private CompletableFuture<Boolean> showRequest(TerminalContext context) {
			CompletableFuture<Boolean> pendingRequestFuture = new CompletableFuture<>();
			if (pendingRequests.putIfAbsent(context.id, pendingRequestFuture) != null) {
				return null;
			}

		    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> pendingRequestFuture.complete(
	            MessageDialog.openQuestion(
            		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
            		"Terminal Read/Write Request", 
		        	new StringBuilder("Would you like to ask the host for write access to the \"").append(context.title).append("\" terminal?").toString())
		    ));
		    return pendingRequestFuture;
		}

		/**
		 * Posted to the display thread because the popup is an SWT widget; `accepted` picks both
		 * the message and the icon.
		 */
		private void showResult(TerminalContext context, boolean accepted) {
		    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
		    	
				String message = accepted
						? new StringBuilder("You now have write access to \"").append(context.title).append("\".").toString()
						: new StringBuilder("Your request for write access to \"").append(context.title).append("\" was denied.").toString();
	
				PopupUtil.showTemporaryPopup("Terminal Read/Write Request", message, accepted ? PopupUtil.ImageType.CHECK : PopupUtil.ImageType.CLOSE);
		    });
		}
		
	}
	
	/**
	 * Use this to ensure that any modifications of terminals are done serially.
	 */

	private final class TerminalOpener extends Job {
		/**
		 * Id under which the ClTerminal and the TerminalContext are registered.
		 */
		private final String terminalId;
		/**
		 * The real title, which replaces the temporary unique title once the terminal is open.
		 */
		private final String title;
		/**
		 * Completed by the done callback; createTerminal hands this future to callers.
		 */
		private final CompletableFuture<Void> openFuture;

		/**
		 * The constructor schedules the job itself, so building an instance starts the open. The
		 * rule is set before schedule(), and setSystem(true) keeps the job out of the progress UI.
		 */
		public TerminalOpener(String terminalId, String title) {
			super("Opening Remote Terminal");
			setUser(false);
			setSystem(true);
			// The rule conflicts only with itself, so opener jobs run strictly one after another.
			super.setRule(terminalOpenerRule);
			this.terminalId = terminalId;
			this.title = title;
			this.openFuture = new CompletableFuture<>();
			schedule();
		}

		/**
		 * Blocks on openFuture.join() until the launcher reports done. Because of this, the shared
		 * rule serializes whole terminal opens and not just the start of each job. The job stays
		 * running until the callback fires.
		 */
		@Override
		protected IStatus run(IProgressMonitor monitor) {

			// Looks the context up again by id, gives the tab its icon, then retitles it with the
			// real title through updateTerminal. The status passed in is not inspected.
			ITerminalService.Done terminalDoneCallback = new ITerminalService.Done() {
				@Override
				public void done(final IStatus status) {
					TerminalContext context = getTerminalContext(terminalId);
					setTerminalTabImage(context);
					updateTerminal(context);
					openFuture.complete(null);
				}
			};
			
			CompletableFuture<String> uniqueTitleFuture = makeUniqueTmpTitle();
			uniqueTitleFuture
			.thenAcceptAsync(uniqueTmpTitle -> {
				doCreateTerminal(terminalId, uniqueTmpTitle, title, terminalDoneCallback);
			});

			openFuture.join();
			
			return Status.OK_STATUS;
		}
	}

	/**
	 * Banner lines written into each terminal once it opens; initializeTerminals picks one of
	 * them.
	 */
	public static String READONLY_TERMINAL_CONNTECT_MSG = "> Connection established. Waiting for host output...";
	public static String READWRITE_TERMINAL_CONNTECT_MSG = "> Team-writable connection established. Hit <Enter> for prompt.";

	/**
	 * One ClTerminal per id. doCreateTerminal fills it, focus drops an entry whose tab is gone,
	 * and losing the connection clears it.
	 */
	private final Map<String, ClTerminal> terminals = new ConcurrentHashMap<>();
	/**
	 * A synchronized LinkedHashMap keeps insertion order, so contexts are listed in the order
	 * terminals were added. Iterating it needs the map's own lock.
	 */
	private final Map<String, TerminalContext> terminalContexts = Collections.synchronizedMap(new LinkedHashMap<>());

	private final ListenerList<ITerminalManager.ITerminalListener> terminalListeners = new ListenerList<>();

	private final ISchedulingRule terminalOpenerRule = new ISchedulingRule() {
		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			if (rule == this)
				return true;
			return false;
		}

		@Override
		public boolean contains(ISchedulingRule rule) {
			if (rule == this)
				return true;
			return false;
		}
	};

	private final ReadWriteRequestor readWriteRequestor = new ReadWriteRequestor();
	
	/**
	 * Null while there is no session; sendData and requestReadWrite do nothing then.
	 */
	private IClBackendConnection connection;

	ClTerminalsManagerImpl() {
		// nothing yet
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	/**
	 * Copies the values under the map's lock, so the caller gets a consistent snapshot; an empty
	 * map gives a zero-length array.
	 */
	@Override
	public TerminalContext[] getTerminalContexts() {
		synchronized (terminalContexts) {
			if (terminalContexts.isEmpty()) {
				return new TerminalContext[0];
			}
			return terminalContexts.values().toArray(new TerminalContext[terminalContexts.size()]);
		}
	}

	/**
	 * The returned future is always completed with null. The real outcome arrives later through
	 * updateTerminal and the result popup.
	 */
	@Override
	public CompletableFuture<Boolean> requestReadWrite(String terminalId, String participantId) {
		if (connection != null) {
			readWriteRequestor.sendRequest(terminalId, participantId);
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Does nothing for an unknown id. If the terminal's tab is missing or disposed, it drops the
	 * ClTerminal and reopens the terminal with the stored title; otherwise it selects the tab. In
	 * both cases it then brings the Terminals view forward.
	 */
	@Override
	public void focus(String terminalId) {
		final ClTerminal terminal = terminals.get(terminalId);

		if (terminal != null) {
			CTabItem tabItem = ConsoleManager.getInstance().findConsole(terminal.getTerminalControl());
			if (tabItem == null || tabItem.isDisposed()) {
				terminals.remove(terminalId);
				createTerminal(terminalId, terminalContexts.get(terminalId).title);
			} else {
				CTabFolder tabFolder = tabItem.getParent();
				tabFolder.setSelection(tabItem);
			}
			try {
				PlatformUI.getWorkbench()
				    .getActiveWorkbenchWindow()
				    .getActivePage()
				    .showView("org.eclipse.tm.terminal.view.ui.TerminalsView");
			} catch (PartInitException e) {
				// if it does not exist, it will be created, ignore
			}
		}
	}

	@Override
	public void stopSharing(String terminalId) {
	}

	@Override
	public void addTerminalListener(ITerminalManager.ITerminalListener listener) {
		terminalListeners.add(listener);
	}

	@Override
	public void removeTerminalListener(ITerminalManager.ITerminalListener listener) {
		terminalListeners.remove(listener);
	}

	//
	// Terminal Operations
	//

	public void onData(final String terminalId, final String data) {
		// Passes output received from the host to the terminal's ClTerminal.
		ClTerminal terminal = terminals.get(terminalId);
		terminal.onData(data);
	}

	/**
	 * Each context is stored before its terminal is created, so doCreateTerminal reuses it instead
	 * of building a read-only default. When a terminal opens it receives a banner. The read-write
	 * banner needs a permission that is neither null nor READ_ONLY and a team key that is not
	 * blank. For example, READ_WRITE with a key of "  " trims to empty and gets the read-only
	 * banner.
	 */
	public CompletableFuture<Void> initializeTerminals(final TerminalContext[] contexts) {
		AtomicReference<String> activeTerminalId = new AtomicReference<>(null);
		List<CompletableFuture<Void>> terminalOpenedFutures = new ArrayList<>();
		
		for (TerminalContext context : contexts) {
			// If several contexts are marked active, the last one wins focus.
			if (context.active) {
				activeTerminalId.set(context.id);
			}
			terminalContexts.put(context.id, context);
			final CompletableFuture<Void> contextOpenFuture = createTerminal(context.id, context.title);
			terminalOpenedFutures.add(contextOpenFuture);
			contextOpenFuture.thenAccept((dc) -> {
				onData(context.id, 
						(context.permission != null 
						&& context.permission != TerminalPermission.READ_ONLY 
						&& connection.getSessionTeamKey() != null 
						&& !connection.getSessionTeamKey().trim().isEmpty()
							)
							? READWRITE_TERMINAL_CONNTECT_MSG
							: READONLY_TERMINAL_CONNTECT_MSG);
			});
		}
		
		// Completes once all terminals are open, without waiting for focus, which is only posted
		// to the UI queue.
		CompletableFuture<Void> terminalsInitializedFuture = new CompletableFuture<Void>();
		CompletableFuture
		.allOf(terminalOpenedFutures.toArray(new CompletableFuture[terminalOpenedFutures.size()]))
		.thenRunAsync(() -> {
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
				String terminalId = activeTerminalId.get();
				if (terminalId != null) {
					PlatformUI.getWorkbench().getDisplay().asyncExec(() -> focus(terminalId));
				}
			});
			terminalsInitializedFuture.complete(null);
		});
		return terminalsInitializedFuture;
	}

	/**
	 * Creating the opener schedules it; the returned future completes when the launcher reports
	 * the terminal open.
	 */
	public CompletableFuture<Void> createTerminal(final String terminalId, final String title) {
		return new TerminalOpener(terminalId, title).openFuture;
	}

	/**
	 * Retitles the tab on the UI thread only when a ClTerminal exists. It always stores the
	 * context, replacing any entry with the same id, and notifies listeners. The opener's done
	 * callback also uses it to swap the temporary title for the real one.
	 */
	public void updateTerminal(TerminalContext terminalContext) {
		ClTerminal terminal = terminals.get(terminalContext.id);
		if (terminal != null) {		
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
				ITerminalControl control = terminal.getTerminalControl();
				CTabItem tabItem = ConsoleManager.getInstance().findConsole(control);
				tabItem.setText(terminalContext.title);
			});
		}
		terminalContexts.put(terminalContext.id, terminalContext);
		synchronized (terminalListeners) {
			terminalListeners.forEach((listener) -> listener.terminalContextsChanged());
		}
	}

	/**
	 * Removes the context and disconnects the terminal, but the ClTerminal stays in `terminals`.
	 */
	public void closeTerminal(final String terminalId) {
		terminalContexts.remove(terminalId);
		
		ClTerminal terminal = terminals.get(terminalId);
		terminal.disconnect();

		synchronized (terminalListeners) {
			terminalListeners.forEach((listener) -> listener.terminalContextsChanged());
		}
	}

	/**
	 * Binds the control created by the Terminals view to the ClTerminal that doCreateTerminal
	 * registered for this id, then adjusts its colours.
	 */
	public ClTerminal connect(ITerminalControl terminalControl, final String terminalId) {
		ClTerminal terminal = terminals.get(terminalId);
		terminal.connect(terminalControl);
		setupControlColors(terminalControl);
		return terminal;
	}

	public ClTerminal getTerminal(String terminalId) {
		return terminals.get(terminalId);
	}

	public TerminalContext getTerminalContext(String terminalId) {
		return terminalContexts.get(terminalId);
	}

	public void changePermissions(final TerminalContext terminalContext) {
	}

	/**
	 * A non-null connection simply replaces the old one. Null closes every terminal and clears
	 * both maps.
	 */
	public void setConnection(IClBackendConnection connection) {
		this.connection = connection;
		if(connection == null) {
			for(String terminalId : this.terminals.keySet()) {
				closeTerminal(terminalId);
			}
			terminals.clear();
			terminalContexts.clear();
		}
	}

	/**
	 * Does nothing without a connection. Without a team key it shows a popup on the UI thread and
	 * drops the input. On a read-only terminal it asks for write access instead of sending, and
	 * the input is dropped. Otherwise the input goes to the terminal service together with the
	 * team key, asynchronously.
	 */
	public void sendData(String terminalId, String data) {
		if (connection != null) {
			if(connection.getSessionTeamKey() == null || connection.getSessionTeamKey().isEmpty()) {				
				Display.getDefault().asyncExec(() ->
					PopupUtil.createPopup(
						"Terminals",
						"For security reasons, to use write-access with this Terminal, you must connect via CodeTogether Projects",
						PopupUtil.ImageType.EXCLAMATION,
						new String[] { "Ok" }
					).open()
				);
				return;
			}		
			TerminalContext terminalContext = getTerminalContext(terminalId);

			if (terminalContext.permission == TerminalPermission.READ_ONLY) {
				if(connection.getSessionTeamKey() != null && !connection.getSessionTeamKey().isEmpty()){
					requestReadWrite(terminalId, connection.getParticipantID());	
				}				
				return;
			}

			CompletableFuture<IClTerminalService> terminalServiceFuture = connection.<IClTerminalService>getService(IClTerminalService.class);
			terminalServiceFuture.thenAccept((terminalService) -> {
				terminalService.sendData(connection.getSessionTeamKey(), terminalId, data);
			});
		}
	}
	

	/**
	 * Turns off inverted colours only when the dev style theme is in use and the terminal control
	 * bundle has major version 5 or higher; in every other case the control is left as is.
	 */
	private void setupControlColors(ITerminalControl control) {
		if (control instanceof ITerminalViewControl) {
			ITerminalViewControl viewControl = (ITerminalViewControl) control;
			if (PlatformUIUtil.isDevStyleInUse()) {
				Bundle tm = Platform.getBundle("org.eclipse.tm.terminal.control");
				if ((tm != null) && (tm.getVersion().getMajor() >= 5)) {
					viewControl.setInvertedColors(false);
				}
			}
		}
	}

	/**
	 * Reuses the stored context, or creates a read-only shared default. It registers a new
	 * ClTerminal before launching, so a connect() call for this id finds it.
	 */
	private void doCreateTerminal(final String terminalId, final String uniqueTmpTitle, final String title, ITerminalService.Done terminalDoneCallback) {
		TerminalContext terminalContext = terminalContexts.get(terminalId);
		if (terminalContext == null) {
			terminalContext = TerminalContext.create(terminalId, title);
		}

		// Replaces any earlier ClTerminal for this id, such as one dropped by focus when its tab
		// was closed.
		ClTerminal terminal = new ClTerminal(terminalId);
		terminals.put(terminalId, terminal);

		terminalContexts.put(terminalId, terminalContext);

		openTerminal(terminalContext.id, uniqueTmpTitle, title, terminalDoneCallback);


		synchronized (terminalListeners) {
			terminalListeners.forEach((listener) -> listener.terminalContextsChanged());
		}
	}

	/**
	 * The temporary title becomes the visible tab title. The terminal id and the real title travel
	 * to the launcher as custom properties. The launcher delegate calls terminalDoneCallback when
	 * it finishes.
	 */
	private void openTerminal(String terminalId, String uniqueTmpTitle, String title, ITerminalService.Done terminalDoneCallback) {
		Map<String, Object> properties = getCommonProperties();
		properties.put(ITerminalsConnectorConstants.PROP_TITLE, uniqueTmpTitle);
		properties.put(ITerminalConstants.PROP_CL_TERMINAL_ID, terminalId);
		properties.put(ITerminalConstants.PROP_CL_TERMINAL_TITLE, title);
		String delegateId = (String) properties.get(ITerminalsConnectorConstants.PROP_DELEGATE_ID);
		ILauncherDelegate delegate = LauncherDelegateManager.getInstance().getLauncherDelegate(delegateId, false);
		delegate.execute(properties, terminalDoneCallback);
	}

	/**
	 * Selects the custom launcher delegate and connector. A new mutable map is built on each call,
	 * so callers can add keys to it.
	 */
	private Map<String, Object> getCommonProperties() {
		HashMap<String, Object> properties = new HashMap<>();
		properties.put(ITerminalsConnectorConstants.PROP_DELEGATE_ID, ITerminalConstants.PROP_CL_TERMINAL_LAUNCHER_DELEGATE);
		properties.put(ITerminalsConnectorConstants.PROP_TERMINAL_CONNECTOR_ID, ITerminalConstants.PROP_CL_TERMINAL_LAUNCHER_CONNECTOR);
		return properties;
	}

	/**
	 * On the UI thread, collects the tab texts of every open Terminals view and returns the first
	 * unused name among "Terminal", "Terminal 1", "Terminal 2" and so on. For example, with
	 * "Terminal" and "Terminal 1" already taken, the result is "Terminal 2". With no active page,
	 * "Terminal" is returned unchecked.
	 */
	private CompletableFuture<String> makeUniqueTmpTitle() {
		CompletableFuture<String> future = new CompletableFuture<String>();
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			String proposal = "Terminal";
			String title = proposal;
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			if (page != null) {
				List<String> titles = new ArrayList<String>();
				for (IViewReference ref : page.getViewReferences()) {
					IViewPart part = ref != null ? ref.getView(false) : null;
					if (part instanceof ITerminalsView) {
						CTabFolder tabFolder = part.getAdapter(CTabFolder.class);
						if (tabFolder != null) {
							for (CTabItem item : tabFolder.getItems()) {
								titles.add(item.getText());
							}
						}
					}
				}
				int index = 0;
				while (titles.contains(title)) {
					title = proposal + " " + ++index;
				}
				future.complete(title);
			} else {
				future.complete(proposal);
			}
		});
		return future;
	}

	/**
	 * Finds the tab on the UI thread and sets the plugin's gray 16-pixel icon; does nothing if no
	 * ClTerminal is registered.
	 */
	private void setTerminalTabImage(TerminalContext terminalContext) {
		ClTerminal terminal = terminals.get(terminalContext.id);
		if (terminal != null) {
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
				CTabItem tabItem = ConsoleManager.getInstance().findConsole(terminal.getTerminalControl());
				Image image = CodeTogetherCore.getDefault().getImage("images/codetogether-gray-16px.png");
				tabItem.setImage(image);
			});
		}
	}

}
