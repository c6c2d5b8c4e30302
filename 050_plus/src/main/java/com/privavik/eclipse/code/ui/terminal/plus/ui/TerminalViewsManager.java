package com.privavik.eclipse.code.ui.terminal.plus.ui;

import com.privavik.eclipse.code.ui.terminal.plus.internal.TerminalPlusPlugin;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Keeps the one Terminal+ view in use (only one instance, in any window, holds the terminals; a
 * further instance only says so) and opens it when asked.
 */
public class TerminalViewsManager {

	private static volatile ITerminalView currentTerminalView;

	public static boolean hasCurrentTerminalView() {
		return currentTerminalView != null;
	}

	/**
	 * Set by the view that holds the terminals when it is created, cleared (null) when it is
	 * disposed.
	 */
	public static void setCurrentTerminalView(ITerminalView view) {
		currentTerminalView = view;
	}

	public static ITerminalView getActiveWorkbenchPageTerminalView(boolean open) {
		return getActiveWorkbenchPageTerminalView(open, true);
	}

	/**
	 * The Terminal+ view in use; when there is none and open is set, it is opened in the active
	 * window's page (activated, or only made visible) on the UI thread.
	 *
	 * @return the view, or null when none is in use and it was not or could not be opened
	 * @exception IllegalStateException when the view has to be opened off the UI thread
	 */
	public static ITerminalView getActiveWorkbenchPageTerminalView(boolean open, boolean activate) {
		ITerminalView view = currentTerminalView;
		if (view != null || !open) {
			return view;
		}
		if (Display.getCurrent() == null) {
			throw new IllegalStateException("Cannot open Terminal+ if needed on non-UI thread"); //$NON-NLS-1$
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		if (page == null) {
			return null;
		}
		try {
			page.showView(ITerminalView.ID, null, activate ? IWorkbenchPage.VIEW_ACTIVATE : IWorkbenchPage.VIEW_VISIBLE);
		} catch (PartInitException e) {
			TerminalPlusPlugin.getDefault().log(e);
		}
		return currentTerminalView;
	}

	/**
	 * The Terminal+ views in use: none, or the current one.
	 */
	public static ITerminalView[] getTerminalViews() {
		ITerminalView view = currentTerminalView;
		return view == null ? new ITerminalView[0] : new ITerminalView[] { view };
	}
}
