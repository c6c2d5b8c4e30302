package com.privavik.eclipse.struts.dialogs;

import org.eclipse.core.resources.IProject;

/**
 * Shows the folders and the web pages (JSP, HTML) of a web application, and lets the user pick a page (the path of
 * a forward or an input) or any file of it.
 */
public class JspFileFilter extends XmlFileFilter {

	public JspFileFilter() {
		super(new String[] { "jsp", "jspf", "jspx", "html", "htm" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	/** A web page below the web application folder webAppPath, as its path there ("/pages/login.jsp"); null when cancelled. */
	public static Object openPathFileDialog(IProject project, String webAppPath, String title, String message) {
		return openFileDialog(project, webAppPath, title, message, new JspFileFilter());
	}

	/** Any file below the web application folder webAppPath, as its path there; null when cancelled. */
	public static Object openFileFileDialog(IProject project, String webAppPath, String title, String message) {
		return openFileDialog(project, webAppPath, title, message, new XmlFileFilter(new String[0]));
	}
}
