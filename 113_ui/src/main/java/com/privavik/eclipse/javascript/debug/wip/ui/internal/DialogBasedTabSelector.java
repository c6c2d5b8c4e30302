package com.privavik.eclipse.javascript.debug.wip.ui.internal;

import java.io.IOException;
import java.util.List;

import org.chromium.debug.core.model.WipTabSelector;
import org.chromium.sdk.wip.WipBrowser;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Lets the user pick the browser tab to debug. A single tab that no debugger holds is taken
 * without asking; no tab, or a cancelled dialog, gives null.
 */
public class DialogBasedTabSelector implements WipTabSelector {

	public static final DialogBasedTabSelector WIP_INSTANCE = new DialogBasedTabSelector();

	public WipBrowser.WipTabConnector selectTab(BrowserAndBackend browserAndBackend) throws IOException {
		final List<? extends WipBrowser.WipTabConnector> tabs = browserAndBackend.getBrowser()
				.getTabs(browserAndBackend.getBackend());
		if (tabs.isEmpty()) {
			return null;
		}
		if (tabs.size() == 1 && !tabs.get(0).isAlreadyAttached()) {
			return tabs.get(0);
		}
		final WipBrowser.WipTabConnector[] result = new WipBrowser.WipTabConnector[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				ListDialog dialog = new ListDialog(Display.getDefault().getActiveShell());
				dialog.setTitle("Select Tab");
				dialog.setMessage("Select the browser tab to debug:");
				dialog.setContentProvider(ArrayContentProvider.getInstance());
				dialog.setLabelProvider(new LabelProvider() {
					@Override
					public String getText(Object element) {
						return label((WipBrowser.WipTabConnector) element);
					}
				});
				dialog.setInput(tabs);
				if (dialog.open() == Window.OK && dialog.getResult().length > 0) {
					result[0] = (WipBrowser.WipTabConnector) dialog.getResult()[0];
				}
			}
		});
		return result[0];
	}

	/**
	 * "Title - URL", marked when another debugger holds the tab.
	 */
	static String label(WipBrowser.WipTabConnector tab) {
		String text = tab.getTitle() == null || tab.getTitle().isEmpty() ? tab.getUrl()
				: tab.getTitle() + " - " + tab.getUrl(); //$NON-NLS-1$
		return tab.isAlreadyAttached() ? text + " (already attached)" : text;
	}
}
