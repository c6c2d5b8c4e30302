/*
 * Finds and focuses terminal tabs that belong to a terminal view in another bundle, whose internal
 * classes are reached only through reflection. getTabHandle and focus both walk the pages returned
 * by getTerminalProjectPages, list each page's tabs through the reflective safeGetItems, and match
 * tabs by identity. The reflective classes, methods and field are looked up on first use, cached
 * in static fields and shared by every call. Any reflective or runtime failure makes the public
 * methods return null or false instead of throwing.
 */
package com.privavik.eclipse.codetogether.terminals;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Locates and focuses Terminal+ tabs. The Terminal+ classes live in another bundle
 * and are internal, so they are reached through reflection.
 */
@SuppressWarnings("restriction")
public enum TerminalPlusHandler {
	INSTANCE;

	/**
	 * Lazily filled caches; each stays null until its getter first loads it, then the same object
	 * is reused by all later calls.
	 */
	static Class<?> terminalProjectPageClass;
	static Class<?> terminalViewClass;
	static Method getPageMethod;
	static Method safeGetItemsMethod;
	static Method setActiveMethod;
	static Field viewField;

	public TerminalTabHandle getTabHandle(ITerminalControl control) {
		try {
			List<Object> pages = getTerminalProjectPages();
			for (Object page : pages) {
				// The private safeGetItems is invoked on the page object through reflection, so
				// its unchecked result is cast to a list of tabs.
				List<CTabItem> items = (List<CTabItem>) getSafeGetItemsMethod().invoke(page);
				for (CTabItem item : items) {
					// A tab's data holds its terminal control, so tabs are matched by reference
					// equality with the given control.
					if (control == item.getData()) {
						// The page's private view field supplies the view part that owns the
						// matched tab, which the handle needs for later focusing.
						IViewPart viewPart = (IViewPart) getViewField().get(page);
						return new TerminalTabHandle(viewPart, item, TerminalTabHandle.Originator.TERMINAL_PLUS);
					}
				}
			}
		} catch (Exception e) {
			// Failures during the lookup or the reflective calls are reported the same way as
			// having no match.
			return null;
		}
		return null;
	}

	public boolean focus(TerminalTabHandle handle) {
		try {
			List<Object> pages = getTerminalProjectPages();
			for (Object page : pages) {
				List<CTabItem> items = (List<CTabItem>) getSafeGetItemsMethod().invoke(page);
				for (CTabItem item : items) {
					// Tabs are compared by identity with the one stored in the handle, so a handle
					// only matches the exact tab it was built from.
					if (item == handle.getTabItem()) {
						// The view is activated in the workbench before the page's setActive and
						// the tab selection are applied.
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
								.activate(handle.getView());
						getSetActiveMethod().invoke(page);
						CTabFolder tabFolder = item.getParent();
						// Selecting a disposed tab or folder would throw, so the selection is
						// skipped then, but the method still reports success.
						if (tabFolder != null && !tabFolder.isDisposed() && !item.isDisposed()) {
							tabFolder.setSelection(item);
						}
						return true;
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	private List<Object> getTerminalProjectPages() throws IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException, SecurityException, ClassNotFoundException {
		List<Object> terminalProjectPages = new ArrayList<Object>();
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (activePage == null)
			return terminalProjectPages;
		for (IViewReference viewReference : activePage.getViewReferences()) {
			// getView(false) does not restore views that have not been created yet, so only views
			// already instantiated are searched.
			IViewPart viewPart = viewReference != null ? viewReference.getView(false) : null;
			if (viewPart != null && getTerminalViewClass().isAssignableFrom(viewPart.getClass())) {
				// One page is requested for every workspace project of each matching view, and
				// whatever getPage returns is added unchecked.
				IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
				for (IProject project : projects) {
					Object pageObject = getGetPageMethod().invoke(viewPart, project);
					terminalProjectPages.add(pageObject);
				}
			}
		}
		return terminalProjectPages;
	}

	private static Class<?> getTerminalProjectPageClass() throws ClassNotFoundException {
		if (terminalProjectPageClass == null) {
			// Platform.getBundle returns null when the bundle is not installed, and the resulting
			// exception surfaces in the callers' catch blocks.
			terminalProjectPageClass = Platform.getBundle("com.privavik.eclipse.webclipse.terminal")
					.loadClass("com.privavik.eclipse.webclipse.terminal.internal.ui.TerminalProjectPage");
		}
		return terminalProjectPageClass;
	}

	private static Class<?> getTerminalViewClass() throws ClassNotFoundException {
		if (terminalViewClass == null) {
			terminalViewClass = Platform.getBundle("com.privavik.eclipse.webclipse.terminal")
					.loadClass("com.privavik.eclipse.webclipse.terminal.ui.ITerminalView");
		}
		return terminalViewClass;
	}

	private static Method getGetPageMethod() throws NoSuchMethodException, SecurityException, ClassNotFoundException {
		if (getPageMethod == null) {
			getPageMethod = getTerminalViewClass().getDeclaredMethod("getPage", IProject.class);
			// setAccessible lets the non-public members of the other bundle be called.
			getPageMethod.setAccessible(true);
		}
		return getPageMethod;
	}

	private static Method getSafeGetItemsMethod() throws NoSuchMethodException, SecurityException, ClassNotFoundException {
		if (safeGetItemsMethod == null) {
			safeGetItemsMethod = getTerminalProjectPageClass().getDeclaredMethod("safeGetItems");
			safeGetItemsMethod.setAccessible(true);
		}
		return safeGetItemsMethod;
	}

	private static Field getViewField() throws NoSuchFieldException, SecurityException, ClassNotFoundException {
		if (viewField == null) {
			viewField = getTerminalProjectPageClass().getDeclaredField("view");
			viewField.setAccessible(true);
		}
		return viewField;
	}

	private static Method getSetActiveMethod() throws NoSuchMethodException, SecurityException, ClassNotFoundException {
		if (setActiveMethod == null) {
			setActiveMethod = getTerminalProjectPageClass().getDeclaredMethod("setActive");
			setActiveMethod.setAccessible(true);
		}
		return setActiveMethod;
	}

}
