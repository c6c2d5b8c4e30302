package com.privavik.eclipse.webclipse.terminal.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Interface of Terminal+ view. See {@link #getPage(IProject)} for information
 * about project pages.
 * 
 * <p>
 * The terminal view may include multiple pages. Each page is active in a full
 * project or folder context. For example, the same folder project can be
 * displayed in the Terminal view user have opened this project. However,
 * bringing other open project to front will replace the terminal view contents.
 * </p>
 * <p>
 * The Terminal+ view is implemented by <code>TerminalPlusView</code>.
 * </p>
 */
public interface ITerminalView extends IViewPart {
	/**
	 * View id used by TerminalViewsManager both to find this view among a page's view references
	 * and to open it. Only the instance without a secondary id is treated as the Terminal+ view,
	 * so further instances opened under the same id are never returned.
	 */
	public final static String ID = "com.privavik.eclipse.webclipse.terminal.ui.TerminalPlusView";

	/**
	 * Returns a page for given project. If page is not found an empty one is
	 * created.
	 * 
	 * @param project
	 *            the project for which the page should be returned
	 * @return not null page.
	 */
	ITerminalProjectPage getPage(IProject project);

	/**
	 * Makes the page for the project active. This will also result in the
	 * project's terminal view being brought to front.
	 * 
	 * @param project
	 *            the project of page to be brought front. If the project is
	 *            null the page of most recently used session is selected.
	 */
	void setActivePage(IProject project);

	/**
	 * Returns project page of currenly active terminal session or most recently
	 * used page if user did not select any active tab. If page list is empty,
	 * the null is returned.
	 * 
	 * @return a project page or null
	 */
	ITerminalProjectPage getActivePage();

	/**
	 * Causes the view to be brought to front in the UI.
	 */
	void bringToFront();

	/**
	 * Returns the window page to which this terminal view is attached to.
	 * 
	 * @return not null window page.
	 */
	IWorkbenchPage getWorkbenchPage();
}
