/*
 * Shows an error dialog when the Tern server reports a request timeout, pointing the user to
 * settings that reduce the work done for the affected project. onTimeout posts the work to the
 * display queue, since SWT widgets must be built on the UI thread. The message embeds three
 * anchors whose hrefs are the link constants. The dialog's link listener maps the clicked href
 * back to a property page id, plus optional page data, and opens the project's properties dialog
 * on that page.
 */
package com.privavik.eclipse.javascript.tern.server;

import com.privavik.eclipse.core.ui.dialog.MessageLinkDialog;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PreferencesUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.events.SelectionEvent;

import tern.server.ITernServer;
import tern.server.ITernServerListenerExt;
import tern.server.TernServerAdapter;

public class TernServerTimeoutListener extends TernServerAdapter implements
		ITernServerListenerExt {

	/**
	 * Each of these page paths is a slash-separated chain of page ids ending in the page to reach;
	 * both are passed together as the last argument of openPropertiesDialog.
	 */
	private static final String PERFORMANCE_PAGE = "myeclipse.root/org.eclipse.wst.jsdt.internal.ui.preferences.JavaScriptMainPage/com.privavik.eclipse.javascript.tern.properties.TernPerformancePreferencesPage";

	private static final String JAVASCRIPT_RESOURCES_PAGE = "myeclipse.root/org.eclipse.wst.jsdt.ui.propertyPages.BuildPathsPropertyPage";

	/**
	 * The link constants serve as the href values in the message and as the values compared with
	 * SelectionEvent.text in linkSelected, since an SWT link reports the href of the clicked
	 * anchor.
	 */
	private static final String PERFORMANCE_LINK = "performance";

	private static final String SOURCE_LINK = "source";

	private static final String MODULES_LINK = "modules";

	public void onTimeout(final ITernServer server) {
		PlatformUIUtil.postOnDisplayQueue(new Runnable() {
			public void run() {
				final IProject project = (IProject) server.getFileSynchronizer()
						.getProject().getAdapter(IProject.class);
				// MessageFormat fills {0} with the project name and {1} to {3} with the link
				// constants. For a project named web, the second line reads "To improve
				// performance for the web project" and the first step becomes <a
				// href="performance">limit</a>. The text contains no single quotes, which
				// MessageFormat would otherwise treat as escapes.
				String message = MessageFormat
						.format("MyEclipse Tern was unable to complete your request in time. This could happen if your project contains several large JavaScript libraries.\n\n"
								+ "To improve performance for the {0} project, you may take the following steps:\n"
								+ "- <a href=\"{1}\">limit</a> processing scope and/or lower completion proposal quality.\n"
								+ "- <a href=\"{2}\">exclude</a> libraries from the JavaScript source path. You may replace them with corresponding Tern <a href=\"{3}\">modules</a> for continued content assist support.",
								project.getName(), PERFORMANCE_LINK,
								SOURCE_LINK, MODULES_LINK);
				MessageLinkDialog.IMessageLinkDialogListener linkDialogListener = new MessageLinkDialog.IMessageLinkDialogListener() {

					public void linkSelected(SelectionEvent e) {
						String pageId = null;
						Map<String, Object> data = null;
						// The source and modules links open the same build path page and differ
						// only in the pageIndex entry, 1 or 0. An unmatched href leaves pageId and
						// data null, and both are still passed on.
						if (SOURCE_LINK.equals(e.text)) {
							pageId = "org.eclipse.wst.jsdt.ui.propertyPages.BuildPathsPropertyPage";
							data = new HashMap<String, Object>();
							data.put("pageIndex", 1);
						} else if (PERFORMANCE_LINK.equals(e.text)) {
							pageId = "com.privavik.eclipse.javascript.tern.properties.TernPerformancePreferencesPage";
						} else if (MODULES_LINK.equals(e.text)) {
							pageId = "org.eclipse.wst.jsdt.ui.propertyPages.BuildPathsPropertyPage";
							data = new HashMap<String, Object>();
							data.put("pageIndex", 0);
						}
						PreferencesUtils.openPropertiesDialog(project,
								PlatformUIUtil.getActiveShell(), pageId, data,
								new String[] { JAVASCRIPT_RESOURCES_PAGE,
										PERFORMANCE_PAGE });
					}
				};
				MessageLinkDialog.openError(PlatformUIUtil.getActiveShell(),
						"Tern Server Timeout", message, linkDialogListener);
			}
		});
	}

}
