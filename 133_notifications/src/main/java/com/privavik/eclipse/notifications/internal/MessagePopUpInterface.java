/*
 * Shows one notification in a trimless, non-focusing shell that is a child of the workbench
 * window's shell and sits at its bottom right. The constructor builds the shell and a
 * MessageComposite and creates the result future. That future is later completed with how the
 * popup ended: escape or the close icon, an action button, a timeout, or an API close. Popups
 * stack: one with a reference popup sits 5 pixels above it, otherwise 40 pixels above the parent's
 * bottom edge. A PositionListener on both shells re-runs positioning on every move or resize.
 */
package com.privavik.eclipse.notifications.internal;

import com.privavik.eclipse.notifications.INotificationMessage;
import com.privavik.eclipse.notifications.INotificationPopup;
import com.privavik.eclipse.notifications.NotificationManager;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.progress.UIJob;

public class MessagePopUpInterface implements INotificationPopup {

	private INotificationMessage message;
	private Shell shell;
	private MessagePopUpInterface referenceLocator;
	private CompletableFuture<NotificationResult> result;
	private INotificationExpansionLocation locationListener;

	/**
	 * The positioning flag stops a move event raised by positionPopup's own setLocation from
	 * re-entering it; resize events are not guarded.
	 */
	private final class PositionListener implements ControlListener {
		private boolean positioning = false;

		public void controlResized(ControlEvent e) {
			positionPopup();
		}

		public void controlMoved(ControlEvent e) {
			if (this.positioning) {
				return;
			}
			this.positioning = true;
			try {
				positionPopup();
			} finally {
				this.positioning = false;
			}
		}
	}

	public MessagePopUpInterface(IWorkbenchWindow window,
			INotificationMessage message, MessagePopUpInterface referenceLocator) {
		this.referenceLocator = referenceLocator;
		this.message = message;
		shell = new Shell(window.getShell(), SWT.NO_FOCUS | SWT.NO_TRIM);
		// Escape completes the future as closed by the user and closes the shell. Clearing detail
		// and doit stops the key from traversing any further.
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					result.complete(NotificationResult.CLOSED_BY_USER);
					shell.close();
					e.detail = SWT.TRAVERSE_NONE;
					e.doit = false;
				}
			}
		});
		PositionListener positionListener = new PositionListener();

		shell.addControlListener(positionListener);
		// Listening on the parent shell keeps the popup pinned when the window moves or resizes.
		// The dispose listener removes it so the parent stops calling into a dead popup.
		final Shell parentShell = getParentShell();
		parentShell.addControlListener(positionListener);
		shell.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event e) {
				if (!parentShell.isDisposed()) {
					parentShell.removeControlListener(positionListener);
				}
			}
		});
		shell.setLayout(GridLayoutFactory.fillDefaults().create());
		createContents(shell);
		// Packing resizes the shell, which fires controlResized and places the popup before it is
		// shown.
		shell.pack();
		shell.layout(true, true);
	}

	public CompletableFuture<NotificationResult> show() {
		this.shell.setVisible(true);
		return result;
	}

	/**
	 * Works like show, but also schedules a system UI job 60 seconds later. That job marks the
	 * message closed, completes the future with TIMED_OUT and disposes the shell; if the shell is
	 * already gone, the job does nothing.
	 */
	public CompletableFuture<NotificationResult> showWithTiming() {
		Job job = new UIJob("Close") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				if (shell == null || shell.isDisposed()
						|| shell.getDisplay() == null)
					return Status.OK_STATUS;
				message.closed();
				result.complete(NotificationResult.TIMED_OUT);
				shell.close();
				shell.dispose();
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule(60000);
		this.shell.setVisible(true);
		return result;
	}

	/**
	 * Creates the result future before the composite so buttons, the close icon and escape all
	 * complete the same future. Expand toggles are passed on to the relocation listener. The close
	 * icon completes the future with CLOSED_BY_USER and disposes the shell.
	 */
	protected void createContents(Composite parent) {
		this.result = new CompletableFuture<>();
		MessageComposite notification = new MessageComposite(parent,
				this.message, this.result);
		notification
				.addExpandListener(new INotificationExpandedListener() {
					@Override
					public void notificationExpanded(INotificationMessage message) {
						locationListener.location(message);
					}
				});
		notification.addCloseNotificationListener(new INotificationCloseListener() {
			
			@Override
			public void closeNotification(INotificationMessage message) {
				result.complete(NotificationResult.CLOSED_BY_USER);
				shell.close();
				shell.dispose();
			}
		});
	}

	/**
	 * Keeps the right edge 10 pixels inside the parent's. For example, a parent at x=0 with width
	 * 1000 and a popup of width 300 gives x=690. With parent y=0, height 800 and popup height 100,
	 * no reference gives y=660, and a reference at y=660 gives y=555.
	 */
	private void positionPopup() {
		Shell parentShell = getParentShell();
		if (parentShell == null || shell.isDisposed()) {
			return;
		}
		Rectangle parentBounds = parentShell.getBounds();
		Rectangle shellBounds = shell.getBounds();
		int positionX = parentBounds.x + (parentBounds.width - shellBounds.width)
				- 10;
		Point location;
		if (referenceLocator != null && !referenceLocator.isDisposed()) {
			Rectangle locatorBounds = referenceLocator.getShellBounds();
			location = new Point(positionX, locatorBounds.y
					- (shellBounds.height + 5));
		} else {
			location = new Point(positionX, parentBounds.y
					+ parentBounds.height - (shellBounds.height + 40));
		}
		// Skipping an unchanged location avoids a needless move event.
		if (!location.equals(this.shell.getLocation())) {
			this.shell.setLocation(location);
		}
	}

	public boolean isDisposed() {
		return this.shell.isDisposed();
	}

	public Rectangle getShellBounds() {
		return this.shell.getBounds();
	}

	public INotificationMessage getMessage() {
		return this.message;
	}

	public void close() {
		if (!this.shell.isDisposed()) {
			this.shell.close();
		}
	}

	/**
	 * Lets the owner restack this popup onto another reference, or onto none with null, and
	 * repositions it at once.
	 */
	public void relocate(MessagePopUpInterface referenceLocator) {
		this.referenceLocator = referenceLocator;
		positionPopup();
	}

	public void addRelocationListener(INotificationExpansionLocation listener) {
		this.locationListener = listener;
	}

	/**
	 * Returns null once either shell is disposed, which makes positionPopup return early.
	 */
	private Shell getParentShell() {
		if (!this.shell.isDisposed() && this.shell.getParent() != null
				&& !this.shell.getParent().isDisposed()) {
			return this.shell.getParent().getShell();
		}
		return null;
	}

	/**
	 * Completes the future as closed by the API, then asks the notification manager to hide this
	 * message by its id.
	 */
	@Override
	public void closeNotification() {
		this.result.complete(NotificationResult.CLOSED_BY_API);
		NotificationManager.getInstance().hide(message.getId());
	}

	@Override
	public boolean isShowing() {
		return !shell.isDisposed();
	}
}
