/*
 * Tracks the terminal controls opened in the IDE and shares them with a collaboration session.
 * connect hooks each VT100 control's incoming byte pipe through reflection, so text the terminal
 * receives is also decoded and sent to the session's ITerminalService. onData feeds remote input
 * back into a control only while its context is shared with read/write permission. Each control
 * gets a descriptor keyed by a counter-based id, and setConnection, stopSharing and
 * requestReadWrite change the context state that listeners are told about. Title changes go
 * through a deferred job, and tab images, dialogs and active-tab checks run on the UI thread.
 */
package com.privavik.eclipse.codetogether.terminals;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IParticipants;
import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.comms.ITerminalManager;
import com.privavik.eclipse.codetogether.comms.ITerminalService;
import com.privavik.eclipse.codetogether.utils.AbstractDeferredJob;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.tm.internal.terminal.control.impl.ITerminalControlForText;
import org.eclipse.tm.internal.terminal.emulator.VT100TerminalControl;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;
import org.eclipse.tm.internal.terminal.textcanvas.PipedInputStream;
import org.eclipse.tm.terminal.view.ui.manager.ConsoleManager;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public final class TerminalsManagerImpl extends TerminalsManager {
	/**
	 * Groups what is known about one hooked control: its id, the control, its shared context, its
	 * tab handle and a title updater built from that same context.
	 */
	private final class TerminalDescriptor {
		String terminalId;
		ITerminalControl terminalControl;
		TerminalContext terminalContext;
		TerminalUpdater terminalUpdater;
		TerminalTabHandle tabHandle;

		public TerminalDescriptor(String terminalId, ITerminalControl terminalControl, TerminalContext terminalContext,
				TerminalTabHandle tabHandle) {
			this.terminalId = terminalId;
			this.terminalControl = terminalControl;
			this.terminalContext = terminalContext;
			this.tabHandle = tabHandle;
			this.terminalUpdater = new TerminalUpdater(terminalContext);
		}
	}

	/**
	 * Replacement for the control's input pipe with an 8192-byte buffer; writers that obtain it
	 * through getOutputStream go through OutputStreamMonitor, which passes bytes on to the pipe
	 * and copies the decoded text to the session.
	 */
	private final class PipedInputStreamMonitor extends PipedInputStream {
		final OutputStream outputStreamMonitor;

		public PipedInputStreamMonitor(String terminalId) {
			super(8192);
			outputStreamMonitor = new OutputStreamMonitor(fOutputStream, terminalId);
		}

		@Override
		public OutputStream getOutputStream() {
			return outputStreamMonitor;
		}

		@Override
		public void close() {
			// The pipe is closed before the monitor; an exception from either stops the sequence
			// and is logged rather than thrown.
			try {
				super.close();
				outputStreamMonitor.close();
			} catch (Exception e) {
				CodeTogetherCore.log("Error closing terminal input stream monitor", e);
			}
		}
	}

	private final class OutputStreamMonitor extends FilterOutputStream {
		private final String terminalId;
		/**
		 * Malformed or unmappable bytes are replaced instead of throwing, so a bad byte never
		 * interrupts forwarding.
		 */
		private final CharsetDecoder decoder = Charset.forName(DEFAULT_ENCODING).newDecoder()
				.onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
		/**
		 * Bytes of a character split across writes, carried into the next decode call; starts
		 * empty.
		 */
		private ByteBuffer pending = ByteBuffer.allocate(0);

		/**
		 * Decodes the pending bytes plus the new slice with endOfInput false, so a trailing
		 * partial sequence stays buffered. Example in UTF-8: a write of 0xC3 alone returns an
		 * empty string and leaves one pending byte; a following write of 0xA9 decodes both as "é".
		 */
		private String decode(byte[] b, int off, int len) {
			ByteBuffer in = ByteBuffer.allocate(pending.remaining() + len);
			in.put(pending).put(b, off, len);
			in.flip();
			// One char per input byte is enough room for UTF-8, where no byte sequence decodes to
			// more chars than bytes.
			CharBuffer out = CharBuffer.allocate(in.remaining());
			decoder.decode(in, out, false);
			// After decoding, the buffer's position sits past the consumed bytes, so its remaining
			// bytes are exactly the undecoded tail.
			pending = in;
			out.flip();
			return out.toString();
		}

		public OutputStreamMonitor(OutputStream out, String terminalId) {
			super(out);
			this.terminalId = terminalId;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// The OR is negative whenever any operand is, which catches a negative offset or
			// length, a range past the array end, and an off + len that overflows int.
			if ((off | len | (b.length - (len + off)) | (off + len)) < 0)
				throw new IndexOutOfBoundsException();

			// Writes byte by byte through FilterOutputStream.write(int), which goes straight to
			// the wrapped pipe; FilterOutputStream's array write would route each byte through
			// this class's write(int) and send it to the session a second time.
			for (int i = 0; i < len; i++) {
				super.write(b[off + i]);
			}

			// Decoding runs once for the whole slice, after every byte has reached the pipe.
			onData(decode(b, off, len));
		}

		@Override
		public void write(int b) throws IOException {
			super.write(b);

			onData(decode(new byte[] { (byte) b }, 0, 1));
		}

		private void onData(String data) {
			// An incomplete character decodes to nothing; an empty chunk is the receiver's stop
			// marker, so it is not sent.
			if (isConnected() && !data.isEmpty()) {
				connection.getService(ITerminalService.class)
						.thenAccept(terminalService -> terminalService.onData(terminalId, data));
			}
		}
	}

	/**
	 * Batches title changes for one terminal: titleChanged only records the newest title and
	 * triggers the job, and run later copies that title into the shared context, pushes the
	 * context to the session when connected and notifies listeners.
	 */
	private final class TerminalUpdater extends AbstractDeferredJob {
		private final TerminalContext terminalContext;
		private String title;

		public TerminalUpdater(TerminalContext terminalContext) {
			super("Terminal Title Updater", 500);
			this.terminalContext = terminalContext;
			// Starts from the context's current title, so a run before any change leaves the title
			// unchanged.
			this.title = terminalContext.title;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			terminalContext.title = title;

			if (isConnected()) {
				connection.getService(ITerminalService.class)
						.thenAccept(terminalOutputService -> terminalOutputService.updateTerminal(terminalContext));
			}
			fireContextChangedEvent();

			return Status.OK_STATUS;
		}

		void titleChanged(String title) {
			// Null or empty titles are ignored, keeping the last non-empty one.
			if (title == null || title.isEmpty())
				return;

			this.title = title;
			trigger();
		}
	}

	private static final String DEFAULT_ENCODING = "UTF-8"; //$NON-NLS-1$
	/**
	 * Evaluated once when the class loads; the Terminal Plus handler is consulted only when this
	 * bundle is present.
	 */
	private static final boolean isTerminalPlusInstalled = Platform.getBundle("com.privavik.eclipse.webclipse.terminal") != null; //$NON-NLS-1$

	/**
	 * Keyed by the id from getTerminalId; being a HashMap, its iteration order, used by
	 * getTerminalContexts and resetActiveContext, is not guaranteed to follow insertion order.
	 */
	private final Map<String, TerminalDescriptor> terminalDescriptors = new HashMap<String, TerminalDescriptor>();
	private final ListenerList<ITerminalManager.ITerminalListener> terminalListeners = new ListenerList<ITerminalManager.ITerminalListener>();

	private IBackendConnection connection;
	/**
	 * Next id to hand out: "0", "1", and so on; it is never decremented, so ids of disconnected
	 * terminals are not reused.
	 */
	private int terminalIdCounter = 0;
	private IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.codetogether.ui"); //$NON-NLS-1$

	TerminalsManagerImpl() {
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public TerminalContext[] getTerminalContexts() {
		// Refreshes each context's active flag from the UI before the contexts are returned; this
		// waits on the UI thread.
		resetActiveContext();

		TerminalContext[] contexts = new TerminalContext[terminalDescriptors.size()];
		int i = 0;
		for (TerminalDescriptor descriptor : terminalDescriptors.values()) {
			contexts[i] = descriptor.terminalContext;
			i++;
		}
		return contexts;
	}

	@Override
	public CompletableFuture<Boolean> requestReadWrite(String terminalId, String participantId) {
		CompletableFuture<Boolean> requestFuture = new CompletableFuture<Boolean>();

		TerminalDescriptor descriptor = findDescriptor(terminalId);

		if (connection == null || descriptor == null) {
			requestFuture.complete(false);
		} else {
			connection.getService(IParticipants.class).thenAccept(participantsService -> {
				participantsService.getParticipants(CodeTogetherCore.getUUID()).thenAccept(participants -> {
					for (Participant participant : participants) {
						if (participant.id.equals(participantId)) {
							showReadWriteRequest(requestFuture, descriptor.terminalContext.title, participant.name);
							return;
						}
					}
					requestFuture.complete(false);
				}).exceptionally(e -> {
					requestFuture.complete(false);
					return null;
				});
			}).exceptionally(e -> {
				requestFuture.complete(false);
				return null;
			});
		}

		// Runs for every outcome, but descriptor is touched only on true, which can only come
		// after a descriptor was found.
		requestFuture.thenAccept(accepted -> {
			if (accepted) {
				// READ_WRITE is what onData requires before passing remote input to the terminal;
				// the updater then pushes the changed context to the session.
				descriptor.terminalContext.permission = TerminalPermission.READ_WRITE;
				descriptor.terminalUpdater.trigger();

				fireContextChangedEvent();
			}
		});

		return requestFuture;
	}

	@Override
	public void stopSharing(String terminalId) {
		TerminalDescriptor descriptor = findDescriptor(terminalId);
		if (descriptor != null) {
			// Clearing shared makes onData drop further input for this terminal, and the tab gets
			// its initial image back.
			descriptor.terminalContext.shared = false;
			setTerminalTabImage(descriptor.terminalControl, false);

			if (isConnected()) {
				connection.getService(ITerminalService.class)
						.thenAccept(terminalOutputService -> terminalOutputService.closeTerminal(descriptor.terminalId));
			}
		}

		// Listeners are notified even when the id is unknown and nothing changed.
		fireContextChangedEvent();
	}

	@Override
	public void focus(String terminalId) {
		TerminalTabHandle tabHandle = findTabHandle(terminalId);
		if (tabHandle == null) {
			return;
		}
		// The standard terminal view is tried first; Terminal Plus is tried only if that handler
		// did not focus the tab and the bundle is installed.
		if (TerminalHandler.INSTANCE.focus(tabHandle)) {
			return;
		}
		if (isTerminalPlusInstalled && TerminalPlusHandler.INSTANCE.focus(tabHandle)) {
			return;
		}
	}

	@Override
	public void addTerminalListener(ITerminalManager.ITerminalListener listener) {
		terminalListeners.add(listener);
	}

	@Override
	public void removeTerminalListener(ITerminalManager.ITerminalListener listener) {
		terminalListeners.remove(listener);
	}

	@Override
	public void onData(String sessionTeamKey, String terminalId, String data) {
		// Input with no team key, or one for another session, is ignored.
		if (sessionTeamKey == null || !sessionTeamKey.equals(connection.getSessionTeamKey())) {
			return;
		}

		TerminalDescriptor descriptor = findDescriptor(terminalId);

		// Remote input reaches the terminal only while it is shared and write access has been
		// granted.
		if (descriptor == null || !descriptor.terminalContext.shared
				|| descriptor.terminalContext.permission != TerminalPermission.READ_WRITE) {
			return;
		}

		if (descriptor.terminalControl instanceof ITerminalControlForText) {
			try {
				OutputStream outputStream = ((ITerminalControlForText) descriptor.terminalControl).getOutputStream();
				// Text goes to the terminal through the control's output stream, encoded as UTF-8
				// to match the encoding used to decode its output.
				outputStream.write(data.getBytes(Charset.forName(DEFAULT_ENCODING)));
				outputStream.flush();

				// The reveal preference defaults to true; focusing touches widgets, so it is
				// queued on the display thread.
				if (shouldRevealTerminal()) {
					Display.getDefault().asyncExec(() -> focus(terminalId));
				}

			} catch (IOException e) {
				CodeTogetherCore.log(e);
			}
		}
	}

	/**
	 * Handles new and already known controls: a known one keeps its id and context, a new one gets
	 * a fresh id, a context titled from its tab text or <unknown>, and a descriptor. The stream is
	 * hooked in both cases. The descriptor must be registered before setTerminalTabImage, which
	 * looks it up and does nothing when it is missing.
	 */
	public void connect(ITerminalControl terminalControl) {
		TerminalDescriptor exisitingDescriptor = findDescriptor(terminalControl);
		String terminalId = getTerminalId(terminalControl);

		hookTerminalStream(terminalControl, terminalId);
		TerminalTabHandle tabHandle = createTabHandle(terminalControl);
		String title = tabHandle != null && tabHandle.getTabItem() != null ? tabHandle.getTabItem().getText() : "<unknown>"; //$NON-NLS-1$

		TerminalContext terminalContext;
		if (exisitingDescriptor == null) {
			terminalContext = TerminalContext.create(terminalId, title);
			terminalDescriptors.put(terminalId,
					new TerminalDescriptor(terminalId, terminalControl, terminalContext, tabHandle));
		} else {
			terminalContext = exisitingDescriptor.terminalContext;
		}

		if (isConnected()) {
			// isConnected() is true inside this branch, so the shared icon is always chosen here.
			setTerminalTabImage(terminalControl, isConnected());
			connection.getService(ITerminalService.class).thenAccept(
					terminalOutputService -> terminalOutputService.createTerminal(terminalContext.id, terminalContext.title));
		}
		fireContextChangedEvent();
	}

	/**
	 * Reuses the id of a known control; otherwise takes the next counter value, e.g. the first new
	 * control gets "0" and the counter becomes 1.
	 */
	private String getTerminalId(ITerminalControl terminalControl) {
		TerminalDescriptor descriptor = findDescriptor(terminalControl);
		if (descriptor != null) {
			return descriptor.terminalId;
		}
		return String.valueOf(terminalIdCounter++);
	}

	/**
	 * Expects a control that was passed to connect. stopSharing runs before the removal because it
	 * looks the descriptor up by id to tell the session to close the terminal.
	 */
	public void disconnect(ITerminalControl terminalControl) {
		TerminalDescriptor descriptor = findDescriptor(terminalControl);

		stopSharing(descriptor.terminalId);

		terminalDescriptors.remove(descriptor.terminalId);
	}

	public TerminalDescriptor findDescriptor(String terminalId) {
		return terminalDescriptors.get(terminalId);
	}

	/**
	 * Linear scan comparing by identity, not equals; the context overload below works the same
	 * way.
	 */
	public TerminalDescriptor findDescriptor(ITerminalControl terminalControl) {
		for (TerminalDescriptor descriptor : terminalDescriptors.values()) {
			if (descriptor.terminalControl == terminalControl) {
				return descriptor;
			}
		}
		return null;
	}

	public TerminalDescriptor findDescriptor(TerminalContext terminalContext) {
		for (TerminalDescriptor descriptor : terminalDescriptors.values()) {
			if (descriptor.terminalContext == terminalContext) {
				return descriptor;
			}
		}
		return null;
	}

	@Override
	public void setConnection(IBackendConnection connection) {
		this.connection = connection;

		// Every known terminal becomes shared when a connection is set and unshared when null is
		// passed; listeners are not notified here.
		for (TerminalDescriptor descriptor : terminalDescriptors.values()) {
			setTerminalTabImage(descriptor.terminalControl, isConnected());
			descriptor.terminalContext.shared = isConnected();
		}
	}

	public void titleChanged(ITerminalControl terminalControl, String newTitle) {
		TerminalDescriptor descriptor = findDescriptor(terminalControl);
		if (descriptor != null) {
			descriptor.terminalUpdater.titleChanged(newTitle);
		}
	}

	private boolean isConnected() {
		if (connection != null) {
			return true;
		}
		return false;
	}

	// Replaces the control's input stream with a monitor that also forwards the terminal output to the session
	private void hookTerminalStream(ITerminalControl terminalControl, String terminalId) {
		// Only VT100 controls are hooked; other controls keep their stream and their output is not
		// forwarded.
		if (terminalControl instanceof VT100TerminalControl) {
			VT100TerminalControl vt100Control = (VT100TerminalControl) terminalControl;
			try {
				// Reads and replaces the private fInputStream field by reflection; any exception
				// in this block is logged and not rethrown.
				Field fInputStreamField = VT100TerminalControl.class.getDeclaredField("fInputStream"); //$NON-NLS-1$
				fInputStreamField.setAccessible(true);

				PipedInputStreamMonitor outMonitor = new PipedInputStreamMonitor(terminalId);
				// The original object is kept so the dispose listener can dispose it once the
				// widget goes away.
				Object originalOutMonitor = fInputStreamField.get(vt100Control);
				if (originalOutMonitor instanceof org.eclipse.tm.terminal.view.ui.streams.OutputStreamMonitor) {
					org.eclipse.tm.terminal.view.ui.streams.OutputStreamMonitor fMonitor = (org.eclipse.tm.terminal.view.ui.streams.OutputStreamMonitor) originalOutMonitor;

					Field fThreadField = org.eclipse.tm.terminal.view.ui.streams.OutputStreamMonitor.class.getDeclaredField("thread"); //$NON-NLS-1$
					fThreadField.setAccessible(true);

					Thread thread = (Thread) fThreadField.get(fMonitor);
					// stop monitor
					thread.interrupt();
				}
				fInputStreamField.set(vt100Control, outMonitor);
				vt100Control.setEncoding(vt100Control.getEncoding());
				// When the control's widget is disposed, the new pipe is closed and the original
				// monitor disposed; errors are logged.
				vt100Control.getControl().addDisposeListener(event -> {
					try {
						outMonitor.close();

						if (originalOutMonitor instanceof org.eclipse.tm.terminal.view.ui.streams.OutputStreamMonitor) {
							((org.eclipse.tm.terminal.view.ui.streams.OutputStreamMonitor) originalOutMonitor).dispose();
						}
					} catch (Exception e) {
						CodeTogetherCore.log("Error closing terminal output monitor", e);
					}
				});
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
		}
	}

	private TerminalTabHandle createTabHandle(ITerminalControl terminalControl) {
		// The standard terminal view is asked first, then Terminal Plus when installed; a null
		// result makes connect title the terminal <unknown>.
		TerminalTabHandle tabHandle = TerminalHandler.INSTANCE.getTabHandle(terminalControl);

		if (tabHandle == null) {
			if (isTerminalPlusInstalled) {
				tabHandle = TerminalPlusHandler.INSTANCE.getTabHandle(terminalControl);
			}
		}
		return tabHandle;
	}

	private TerminalTabHandle findTabHandle(String terminalId) {
		TerminalDescriptor descriptor = findDescriptor(terminalId);
		if (descriptor != null) {
			return descriptor.tabHandle;
		}
		return null;
	}

	private void setTerminalTabImage(ITerminalControl terminalControl, boolean isShared) {
		TerminalDescriptor descriptor = findDescriptor(terminalControl);

		if (descriptor != null) {
			// Widget changes are queued on the UI thread, so the image updates after this method
			// returns. Shared tabs get the gray CodeTogether icon; unshared tabs get the handle's
			// initial image, or no image without a handle.
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
				CTabItem tabItem = ConsoleManager.getInstance().findConsole(descriptor.terminalControl);
				if (tabItem != null) {
					tabItem.setImage(isShared ? CodeTogetherCore.getDefault().getImage("images/codetogether-gray-16px.png") //$NON-NLS-1$
							: (descriptor.tabHandle != null ? descriptor.tabHandle.getInitialTabImage() : null));
				}
			});
		}
	}

	/**
	 * Marks at most one context active: one whose tab is selected in a visible, undisposed folder.
	 * A later match in map order replaces the candidate unless the candidate came from Terminal
	 * Plus; e.g. matches A (Terminal Plus) then B keep A, while A (standard view) then B end with
	 * B. syncExec makes the caller wait for the result.
	 */
	private void resetActiveContext() {
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			TerminalDescriptor activeContextCandidate = null;

			for (TerminalDescriptor descriptor : terminalDescriptors.values()) {
				descriptor.terminalContext.active = false;
				CTabItem tabItem = descriptor.tabHandle != null ? descriptor.tabHandle.getTabItem() : null;
				if (tabItem == null || tabItem.isDisposed()) {
					continue;
				}
				CTabFolder tabFolder = tabItem.getParent();
				if (tabFolder != null && !tabFolder.isDisposed() && tabFolder.isVisible()) {
					if (tabFolder.getSelection() == tabItem) {
						// The candidate's tabHandle is non-null here, since a candidate had to
						// have a tab item from its handle.
						if (activeContextCandidate == null
								|| (activeContextCandidate.tabHandle.getOriginator() != TerminalTabHandle.Originator.TERMINAL_PLUS)) {
							// last one should win when no terminal plus associated with this control exists
							activeContextCandidate = descriptor;
						}
					}
				}
			}
			if (activeContextCandidate != null) {
				activeContextCandidate.terminalContext.active = true;
			}
		});
	}

	private void showReadWriteRequest(CompletableFuture<Boolean> readWriteFuture, String terminalName,
			String participantName) {
		// The dialog runs later on the UI thread and its yes/no answer completes the future, so
		// the caller is not blocked.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			readWriteFuture.complete(MessageDialog.openQuestion(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Terminal Read/Write Request",
					participantName + " is requesting write access for project members to Terminal: " + terminalName
							+ ".\nWould you like to authorize this request?"));
		});
	}

	private void fireContextChangedEvent() {
		// Listeners run on the calling thread while the list's lock is held.
		synchronized (terminalListeners) {
			terminalListeners.forEach(listener -> listener.terminalContextsChanged());
		}
	}
	
	/**
	 * Read from the UI plugin's instance preferences; true when unset.
	 */
	private boolean shouldRevealTerminal() {
		return prefs.getBoolean( "codetogether.terminal.revealOnGuestActivity", true ); //$NON-NLS-1$		
	}
}
