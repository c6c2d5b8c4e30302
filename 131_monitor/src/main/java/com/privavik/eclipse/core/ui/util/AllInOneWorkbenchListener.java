package com.privavik.eclipse.core.ui.util;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * One listener for windows, pages, perspectives and parts of the whole workbench. Subclasses
 * override the callbacks they need. {@link #initialize()} hooks it to every open window and to
 * each window opened later; {@link #dispose()} unhooks it. Part events come through
 * {@link IPartListener} (callbacks taking an IWorkbenchPart), or through {@link IPartListener2}
 * (callbacks taking an IWorkbenchPartReference) when it is built with <code>true</code>.
 */
public class AllInOneWorkbenchListener implements IWindowListener, IPageListener, IPerspectiveListener,
		IPartListener, IPartListener2 {

	private final boolean partReferences;
	private final Set<IWorkbenchWindow> windows = new HashSet<IWorkbenchWindow>();
	private IWorkbench workbench;

	public AllInOneWorkbenchListener() {
		this(false);
	}

	/**
	 * @param partReferences
	 *            true to receive part events as IWorkbenchPartReference (IPartListener2)
	 */
	public AllInOneWorkbenchListener(boolean partReferences) {
		this.partReferences = partReferences;
	}

	/**
	 * Hooks the listener to the running workbench; does nothing when no workbench runs.
	 */
	public synchronized void initialize() {
		if (workbench != null || !PlatformUI.isWorkbenchRunning()) {
			return;
		}
		workbench = PlatformUI.getWorkbench();
		workbench.addWindowListener(this);
		for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
			hook(window);
		}
	}

	public synchronized void dispose() {
		if (workbench == null) {
			return;
		}
		workbench.removeWindowListener(this);
		for (IWorkbenchWindow window : windows.toArray(new IWorkbenchWindow[windows.size()])) {
			unhook(window);
		}
		workbench = null;
	}

	private synchronized void hook(IWorkbenchWindow window) {
		if (!windows.add(window)) {
			return;
		}
		window.addPageListener(this);
		window.addPerspectiveListener(this);
		if (partReferences) {
			window.getPartService().addPartListener((IPartListener2) this);
		} else {
			window.getPartService().addPartListener((IPartListener) this);
		}
	}

	private synchronized void unhook(IWorkbenchWindow window) {
		if (!windows.remove(window)) {
			return;
		}
		window.removePageListener(this);
		window.removePerspectiveListener(this);
		if (partReferences) {
			window.getPartService().removePartListener((IPartListener2) this);
		} else {
			window.getPartService().removePartListener((IPartListener) this);
		}
	}

	// IWindowListener

	@Override
	public void windowActivated(IWorkbenchWindow window) {
	}

	@Override
	public void windowDeactivated(IWorkbenchWindow window) {
	}

	@Override
	public void windowClosed(IWorkbenchWindow window) {
		unhook(window);
	}

	@Override
	public void windowOpened(IWorkbenchWindow window) {
		hook(window);
	}

	// IPageListener

	@Override
	public void pageActivated(IWorkbenchPage page) {
	}

	@Override
	public void pageClosed(IWorkbenchPage page) {
	}

	@Override
	public void pageOpened(IWorkbenchPage page) {
	}

	// IPerspectiveListener

	@Override
	public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
	}

	@Override
	public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
	}

	// IPartListener

	@Override
	public void partActivated(IWorkbenchPart part) {
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
	}

	// IPartListener2

	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
	}
}
