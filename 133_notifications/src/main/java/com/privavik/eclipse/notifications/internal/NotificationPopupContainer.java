/*
 * Shows notifications in a borderless tool shell placed near the bottom-right of the workbench
 * window, with one MessageComposite per notification id. open(notification) hands the work to the
 * display thread. The first call opens the window, and its createContents adds firstMessage. Later
 * calls made while the window is open add another message on top, replacing any composite with the
 * same id. ParentShellListener is registered in constrainShellSize and removed in close; on every
 * parent move or resize it recomputes the position from the parent bounds. The open flag and the
 * messages map are the state these paths share.
 */
package com.privavik.eclipse.notifications.internal;

import com.privavik.eclipse.notifications.INotificationMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * A message popup that shows one or more notifications at a certain time. It
 * uses {@link MessageComposite} for each individual notification.
 */
public class NotificationPopupContainer extends Window {

	/**
	 * Keeps the popup tied to the workbench shell: any move or resize of the parent repositions
	 * it, and disposing the parent disposes the popup shell. Any failure there, such as a null or
	 * already disposed popup shell, is swallowed so the parent's disposal goes on.
	 */
	private final class ParentShellListener implements ControlListener, DisposeListener {

		public void controlResized(ControlEvent e) {
			positionPopup();
		}

		public void controlMoved(ControlEvent e) {
			positionPopup();
		}

		public void widgetDisposed(DisposeEvent e) {
			try {
				getShell().dispose();
			} catch (Throwable dropped) {
				// Dropped!
			}
		}
	}

	/**
	 * Adds a gray border around the popup
	 */
	private final class BorderPainter implements PaintListener {
		/**
		 * Fetched lazily on the first paint; it is a system color, so it is never disposed here.
		 */
		Color borderColor;

		public void paintControl(PaintEvent e) {
			Composite comp = (Composite) e.widget;
			if (borderColor == null) {
				borderColor = e.display.getSystemColor(SWT.COLOR_GRAY);
			}
			e.gc.setForeground(borderColor);
			// drawRectangle covers width+1 by height+1 pixels, so the size minus 1 keeps the right
			// and bottom edges visible; for a 300x50 composite the last drawn column is x=299.
			e.gc.drawRectangle(0, 0, comp.getSize().x - 1, comp.getSize().y - 1);
		}
	}

	protected CompletableFuture<?>[] lastFutures = null;
	protected CompletableFuture<?> lastFinish = null;
	protected Label label;
	private ParentShellListener parentShellListener;
	private Listener traverseListener;
	private Composite mainContainer;
	/**
	 * Set only in createContents, once the contents exist; open(notification) reads it to choose
	 * between opening the window and adding to it.
	 */
	private boolean open = false;
	/**
	 * Keyed by notification id; its size also drives the vertical offset in sizeMessages.
	 */
	private Map<String, AbstractMessageComposite> messages = new HashMap<String, AbstractMessageComposite>();
	private INotificationMessage firstMessage;

	public NotificationPopupContainer(IWorkbenchWindow window) {
		super(window.getShell());

		// Keep the escape key from closing the parent shell
		traverseListener = new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					e.doit = false;
				}
			}
		};
		getParentShell().addListener(SWT.Traverse, traverseListener);
	}

	@Override
	public boolean close() {
		Shell parentShell = getParentShell();
		// Removing listeners from a disposed shell would throw an SWT widget-disposed error, so
		// removal is skipped once the parent is gone.
		if (parentShell != null && !parentShell.isDisposed()) {
			parentShell.removeListener(SWT.Traverse, traverseListener);
			if (parentShellListener != null) {
				parentShell.removeControlListener(parentShellListener);
				parentShell.removeDisposeListener(parentShellListener);
			}
		}
		return super.close();
	}

	@Override
	protected Control createContents(Composite parent) {
		// Create contents of the window
		mainContainer = new Composite(parent, SWT.DOUBLE_BUFFERED);
		mainContainer.setLayout(GridLayoutFactory.fillDefaults().margins(2, 5).spacing(0, 0).create());
		// The later hint call replaces the earlier one, so the final hint is the popup width with
		// a default height.
		mainContainer.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).hint(SWT.DEFAULT, 25)
				.grab(true, true).hint(getPopupWidthHint(), SWT.DEFAULT).create());

		// Add gray border
		mainContainer.addPaintListener(new BorderPainter());

		// firstMessage must be non-null here; open(notification) sets it before the window opens.
		createMessageOnPopup(firstMessage);

		// Mark the popup as open
		setOpen(true);

		return mainContainer;
	}

	// Popup width is 30% of the parent shell width
	protected int getPopupWidthHint() {
		// For example, a parent 1200 pixels wide gives 360.
		return (int) (getParentShell().getBounds().width * 0.30);
	}

	private void createMessageOnPopup(INotificationMessage firstMessage) {
		AbstractMessageComposite messageComposite = new MessageComposite(mainContainer, firstMessage, false, null);
		synchronized (messages) {
			// A duplicate id disposes the old composite and leaves the map size, and so the
			// vertical offset, unchanged.
			AbstractMessageComposite previous = messages.put(firstMessage.getId(), messageComposite);
			if (previous != null) {
				previous.dispose();
			}
		}

		stackMessages(messageComposite);

		if (isOpen()) {
			Shell shell = getShell();
			shell.setSize(shell.computeSize(getPopupWidthHint(), SWT.DEFAULT, true));
			positionPopup();
		}
	}

	private void stackMessages(AbstractMessageComposite messageComposite) {
		// stacking is top to bottom, so if we only have one message, no need to stack
		if (mainContainer.getChildren().length == 1) {
			return;
		}

		// the new composite goes on top of the existing ones
		Control[] children = mainContainer.getChildren();
		// GridLayout places children in z-order, so moving the new composite above the current
		// first child shows it as the top row.
		messageComposite.moveAbove(children[0]);
	}

	@Override
	protected int getShellStyle() {
		// NO_FOCUS keeps keyboard focus in the workbench, and NO_TRIM drops the title bar and
		// border.
		return SWT.NO_FOCUS | SWT.NO_TRIM | SWT.TOOL;
	}

	@Override
	protected void constrainShellSize() {
		// Window calls this while opening, after the initial size is set, so the parent listeners
		// are attached only once a shell exists.
		super.constrainShellSize();
		positionPopup();

		if (getParentShell() != null) {
			parentShellListener = new ParentShellListener();
			getParentShell().addControlListener(parentShellListener);
			getParentShell().addDisposeListener(parentShellListener);
		}
	}

	private void positionPopup() {
		Shell shell = getShell();
		if (shell == null) {
			return;
		}
		Shell parentShell = getParentShell();
		Rectangle bounds = parentShell.getBounds();

		// Width: Set width, use previously calculated height
		int shellWidth = getPopupWidthHint();
		// Only the width is forced; the height comes from the last computeSize in
		// createMessageOnPopup or from Window's initial sizing.
		shell.setBounds(0, 0, shellWidth, shell.getBounds().height);
		shell.layout(true);
		Rectangle shellBounds = shell.getBounds();

		// Position: width removed to force padding from Eclipse window bounds
		shell.setLocation(bounds.x + (bounds.width - shellBounds.width) - 10,
				bounds.y + (int) (bounds.height * 0.94) - sizeMessages());
	}

	private int sizeMessages() {
		// Each message takes about 25 pixels in height
		System.out.println(messages.size());
		return messages.size() * 25;
	}

	public void open(INotificationMessage notification) {
		// Only the first notification is kept in the field; later ones reach the popup only
		// through the runnable below.
		if (firstMessage == null) {
			firstMessage = notification;
		}
		// With blocking on, Window.open runs the event loop until the popup closes; this happens
		// inside the async runnable.
		setBlockOnOpen(true);
		// The isOpen check runs on the UI thread when the runnable executes. If two calls are
		// queued before opening, the first opens the window, and the second runs inside its event
		// loop after open is true, so it adds a message.
		getParentShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (isOpen()) {
					createMessageOnPopup(notification);
				} else {
					NotificationPopupContainer.this.open();
				}
			}
		});

	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isDisposed() {
		// Also true before createContents has run, because mainContainer is still null then.
		if (mainContainer != null && !mainContainer.isDisposed()) {
			return false;
		}
		return true;
	}
}
