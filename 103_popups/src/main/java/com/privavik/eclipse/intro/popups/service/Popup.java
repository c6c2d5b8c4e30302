/*
 * Shows a borderless, always-on-top tool shell next to a target, filled by an IPopupContent and
 * placed and drawn by its PopupTarget. The constructor builds the shell under the target's parent
 * shell, has the content render into mainComposite, hides the shell, hands itself to the target
 * and installs a Closer. Closer listens to the target control, its shell and that shell's parent,
 * and shows or hides the popup as focus, activation and visibility change. Moves of the parent
 * shell trigger a deferred relocation. Acknowledging records the id with PopupService, disposes
 * the shell and may start a close animation.
 */
package com.privavik.eclipse.intro.popups.service;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.intro.popups.animation.AnimateClose;
import com.privavik.eclipse.intro.popups.animation.CloseAnimationService;
import com.privavik.eclipse.intro.popups.content.IPopupContent;
import com.privavik.eclipse.intro.popups.content.IPopupUXCallback;
import com.privavik.eclipse.intro.popups.content.UIHelper;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public final class Popup implements IPopupUXCallback {
	private Composite mainComposite;
	private Shell shell;
	protected PopupTarget popupTarget;
	protected UIHelper helper;
	protected Control contentControl;
	protected Color borderColor;
	private Closer closer;
	private String infoID;

	private ControlListener shellResizeListener = new ControlListener() {		
		@Override
		public void controlResized(ControlEvent e) {
			positionChanged();
		}
		
		@Override
		public void controlMoved(ControlEvent e) {
			positionChanged();
		}
	};

	/**
	 * The order matters. The shell must exist before the content and helper are created, the
	 * content must be created before the target lays the popup out, and the Closer is installed
	 * last so its first events find a complete popup.
	 */
	Popup(String id, IPopupContent contentProvider, PopupTarget target) {
		infoID = id;
		popupTarget = target;
		shell = new Shell(target.getParentShell(), SWT.NO_TRIM | SWT.TOOL | SWT.ON_TOP | SWT.NO_FOCUS);
		// Follows the parent shell so the popup moves with the window; dispose removes this
		// listener again.
		target.getParentShell().addControlListener(shellResizeListener);
		// isPopupShell reads this marker, so when another popup's shell is active, Closer still
		// counts that as a reason to keep this popup shown.
		shell.setData("codemix.infopopup.shell", "true");

		contentProvider.init(this);
		this.helper = new UIHelper(shell);
		mainComposite = new Composite(shell, SWT.NONE);
		// Under the dark theme the shell opts out of CSS background styling and both the shell and
		// the composite use the system widget background.
		if ( isDevStyleInUse() ) {
			shell.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			shell.setData("org.eclipse.e4.ui.css.id", "PopupTip"); //$NON-NLS-1$ //$NON-NLS-2$
			Color blockColor = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			shell.setBackground(blockColor);
			mainComposite.setBackground(blockColor);
		}
		contentControl = contentProvider.createContents(helper, mainComposite);
		// The popup starts hidden; Closer or updateVisibility decides when it appears.
		setVisible(false); //by default show all popups hidden
		target.initPopup(this);

		// The border colour is filled in lazily with system gray unless it was set beforehand.
		// Drawing the outlines is left to the target.
		shell.addPaintListener(e -> {
			if (borderColor == null) {
				borderColor = e.display.getSystemColor(SWT.COLOR_GRAY);
			}
			e.gc.setAlpha(255);
			e.gc.setForeground(borderColor);
			popupTarget.drawLines(e.gc);
		});

		closer = new Closer();
		closer.install();
	}

	/**
	 * Deferred with asyncExec so the move or resize event finishes first. The shell is checked
	 * again because it may have been disposed in the meantime.
	 */
	protected void positionChanged() {
		Display.getDefault().asyncExec(()-> {
			if ( shell == null || shell.isDisposed() ) {
				return;
			}
			updateLocation();
		});
	}

	public Shell getShell() {
		return shell;
	}

	public Composite getMainComposite() {
		return mainComposite;
	}

	/**
	 * Does nothing once the shell is disposed, so repeated calls are harmless. Listeners are
	 * detached before the shell goes away.
	 */
	protected void dispose() {
		if ( shell == null || shell.isDisposed() ) {
			return;
		}
		if ( popupTarget != null && popupTarget.getParentShell() != null ) {
			popupTarget.getParentShell().removeControlListener(shellResizeListener);
		}
		shell.removeControlListener(shellResizeListener);
		if (closer != null) {
			closer.uninstall();
		}
		shell.dispose();
	}

	/**
	 * A popup whose shell is null counts as not disposed.
	 */
	public boolean isDisposed() {
		if ( shell != null && shell.isDisposed() )
			return true;
		
		return false;
	}
	
	public boolean isVisible() {
		return shell.isVisible();
	}
	
	/**
	 * Asks the target to reposition before showing, so the shell appears at the target's current
	 * location instead of at stale bounds.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			popupTarget.targetPositionChanged();
		}
		shell.setVisible(visible);
	}
	
	public void acknowledgeAndClose() {
		PopupService.getInstance().trackAcknowledgedPopup(infoID);
		// The content's display bounds and the parent shell are read before dispose, because the
		// widgets cannot be queried afterwards.
		Point startXY = mainComposite.toDisplay(0, 0);
		Point startSize = mainComposite.getSize();
		Rectangle start = new Rectangle(startXY.x, startXY.y, startSize.x,
				startSize.y);
		Shell parent = (Shell) shell.getParent();
		dispose();
		Rectangle target = CloseAnimationService.getInstance()
				.getAnimationTarget();
		// With no animation target, the popup simply closes.
		if (target == null)
			return;

		double distX = target.x - startXY.x;
		double distY = target.y - startXY.y;
		// The last AnimateClose argument is min(10, distance/50). For example, start (100,100) and
		// target (400,500) give a distance of 500 and a value of 10, while any distance under 50
		// gives 0.
		int distance = (int) Math.sqrt(distX * distX + distY * distY);
		new AnimateClose(parent, start, CloseAnimationService.getInstance()
				.getAnimationTargetProvider(), Math.min(10, distance / 50))
				.start();
	}
	
	/**
	 * Records the acknowledgement like acknowledgeAndClose but disposes at once, with no
	 * animation.
	 */
	public void acknowledgeAndCloseWOAnimation() {
		PopupService.getInstance().trackAcknowledgedPopup(infoID);

		dispose();
	}
	
	public static boolean isPopupShell(Shell shell) {
		if (shell == null || shell.isDisposed())
			return false;
		else
			return "true".equals(shell.getData("codemix.infopopup.shell"));
	}

	// Shows or hides the popup as the target control and its shells gain or lose
	// focus, activation or visibility, and disposes the popup with the control.
	class Closer implements FocusListener, DisposeListener, ShellListener,
			Listener {
		/**
		 * The target control and its shell, captured by install and cleared by uninstall.
		 */
		private Control control;
		private Shell controlShell;

		/**
		 * Does nothing when the target has no live control, which leaves the popup hidden for
		 * good.
		 */
		protected void install() {
			control = popupTarget.getTargetControl();
			if ( control == null || control.isDisposed() )
				return;

			controlShell = control.getShell();
			// Compares the shell with the control so that a control which is itself a shell does
			// not get a second focus listener through control.addFocusListener below.
			if ( controlShell != control )
				controlShell.addFocusListener(this);
			// Also watches the parent shell, so activating or leaving the owning window
			// re-evaluates visibility.
			if ( controlShell.getParent() != null ) {
				controlShell.getParent().addFocusListener(this);
				((Shell)controlShell.getParent()).addShellListener(this);
			}

			controlShell.addShellListener(this);
			controlShell.addListener(SWT.Show, this);
			controlShell.addListener(SWT.Hide, this);
			control.addFocusListener(this);
			control.addDisposeListener(this);

			// Watching the popup's own shell keeps it shown while the user interacts with it.
			shell.addShellListener(this);
			shell.addFocusListener(this);
		}

		protected void uninstall() {
			if ( this.control != null ) {
				if ( okToUse(controlShell) ) {
					controlShell.removeFocusListener(this);
					controlShell.removeShellListener(this);
					controlShell.removeListener(SWT.Show, this);
					controlShell.removeListener(SWT.Hide, this);
					if ( controlShell.getParent() != null ) {
						controlShell.getParent().removeFocusListener(this);
						((Shell)controlShell.getParent()).removeShellListener(this);
					}
				}
				// control is cleared before the listeners are removed, so that any later event
				// fails okToUse and showIfAppropriate and hideIfAppropriate return early.
				Control control = this.control;
				this.control = null;
				if ( okToUse(control) ) {
					control.removeFocusListener(this);
					control.removeDisposeListener(this);
				}
			}
		}

		@Override
		public void focusGained(FocusEvent e) {
			showIfAppropriate();
		}

		@Override
		public void focusLost(FocusEvent e) {
			hideIfAppropriate();
		}

		@Override
		public void widgetDisposed(DisposeEvent e) {
			dispose();
		}

		private boolean okToUse(Widget widget) {
			if ( widget == null || widget.isDisposed() )
				return false;
			return true;
		}

		@Override
		public void shellActivated(ShellEvent e) {
			showIfAppropriate();
		}

		@Override
		public void shellClosed(ShellEvent e) {
			hideIfAppropriate();
		}

		@Override
		public void shellDeactivated(ShellEvent e) {
			// Deferred so the check reads the active shell after the deactivation event has been
			// handled.
			if ( okToUse(control) )
				control.getDisplay().asyncExec(()-> hideIfAppropriate());
		}

		@Override
		public void shellDeiconified(ShellEvent e) {
			showIfAppropriate();
		}

		@Override
		public void shellIconified(ShellEvent e) {
			hideIfAppropriate();
		}

		@Override
		public void handleEvent(Event event) {
			switch ( event.type ) {
			case SWT.Show:
				showIfAppropriate();
				break;
			case SWT.Hide:
				hideIfAppropriate();
				break;
			}
		}

		/**
		 * Shows the popup only when the target allows it and the active shell is a popup shell or
		 * is controlShell itself or one of its ancestors. Even then it mirrors controlShell's
		 * visibility.
		 */
		protected void showIfAppropriate() {
			if ( !okToUse(control) || isDisposed() )
				return;

			if ( !popupTarget.canBeVisible() )
				return;

			Display display = control.getDisplay();
			Shell activeShell = display.getActiveShell();
			if ( isPopupShell(activeShell)
					|| (control != null && isInParentageOf(controlShell, activeShell))) {
				setVisible(controlShell.isVisible());
			}
		}

		/**
		 * Hides the popup when controlShell is hidden, or when the active shell is neither a popup
		 * shell nor in the control's parent chain. The check runs again asynchronously with the
		 * same captured active shell, after re-reading disposal and controlShell's visibility.
		 */
		protected void hideIfAppropriate() {
			if ( !okToUse(control) || isDisposed() )
				return;

			Display display = control.getDisplay();
			Shell activeShell = display.getActiveShell();
			if ((!controlShell.isVisible()
						|| (!isPopupShell(activeShell)
				&& (control == null || !isInParentageOf(controlShell,
							activeShell))))) {
				setVisible(false);
			}
			display.asyncExec(()-> {
				if ( okToUse(control) && !isDisposed()
						&& (!controlShell.isVisible() || (!isPopupShell(activeShell) 
						&& (control == null || !isInParentageOf(controlShell, activeShell)) ))) {
					setVisible(false);
				}
			});			
		}

		/**
		 * Walks from shell up through its parents looking for activeShell. For example, with a
		 * dialog whose parent is the workbench window, either the dialog or the window counts as a
		 * match. When the workbench has no active shell the result is false.
		 */
		protected boolean isInParentageOf(Shell shell, Shell activeShell) {
			if (shell == null)
				return false;
			if ( ! isActiveWorkbench() )
				return false;

			do {
				if (shell == activeShell)
					break;
				shell = (Shell) shell.getParent();
			} while (shell != null);
			if (shell == activeShell)
				return true;
			return false;
		}
	}
	
	/**
	 * True whenever any shell of the workbench display is active.
	 */
	boolean isActiveWorkbench() {
		Display display = PlatformUIUtil.getWorkbench().getDisplay();
		Shell active = display.getActiveShell();
		if ( active != null )
			return true;
		return false;
	}

	@Override
	public boolean supportsAcknowledgement() {
		return true;
	}

	@Override
	public void updateLocation() {
		mainComposite.layout(true, true);
		popupTarget.targetPositionChanged();
	}

	/**
	 * Showing goes through Closer so the activation rules still apply, while hiding is immediate.
	 */
	public void updateVisibility() {
		boolean targetSaysVisible = popupTarget.canBeVisible();
		if (targetSaysVisible && !isVisible()) {
			closer.showIfAppropriate();
		}
		if (!targetSaysVisible && isVisible()) {
			setVisible(false);
		}		
	}
	
	/**
	 * True only when the theming bundle is installed and the saved theme id preference equals the
	 * dark theme id. A missing preference returns false.
	 */
	public static boolean isDevStyleInUse() {
		// check theming support
		if ( Platform.getBundle("com.privavik.eclipse.theming.ui") == null ) { // $NON-NLS-1$
			return false;
		}		
		// check the dev style
		return "com.privavik.eclipse.themes.dark".equals(InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme").get("themeid", null)); // $NON-NLS-1$ //$NON-NLS-2$
	}
}
