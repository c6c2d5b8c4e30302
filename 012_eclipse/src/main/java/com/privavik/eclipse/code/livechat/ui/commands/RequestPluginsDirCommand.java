/*
 * Shows a chat link naming the folder that holds the core bundle, and opens that folder in the
 * system file browser when clicked. init stores the message thread, which createControl later
 * needs both to post the shown path back into the chat and to disable the link once the thread is
 * closed, so init must run before createControl. getBundleParentDirectory supplies the path.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import com.privavik.eclipse.code.livechat.core.ThreadService;
import com.privavik.eclipse.code.livechat.core.model.Message;
import com.privavik.eclipse.code.livechat.core.model.MessageThread;
import com.privavik.eclipse.code.livechat.core.model.MessageThreadState;
import com.privavik.eclipse.code.livechat.ui.LiveChatUIPlugin;
import com.privavik.eclipse.code.ui.extensions.UIHelper;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.osgi.framework.Bundle;

public class RequestPluginsDirCommand implements ILiveChatCommand {
	private MessageThread thread;

	protected void writeContents(PrintWriter log) throws Exception {
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public void init(MessageThread thread, Message message) {
		this.thread = thread;
	}

	@Override
	public Control createControl(Composite parent, Color baseBackground) {
		String pluginsDir = null;
		try {
			// If the core bundle isn't installed, pluginsDir stays null, the link text shows null
			// and the click handler does nothing.
			pluginsDir = getBundleParentDirectory("com.privavik.eclipse.code.core");
		} catch (IOException e) {
			LiveChatUIPlugin.getDefault().log(e);
		}
		Link link = new Link(parent, SWT.NO_FOCUS);
		link.setData("skip.css.background", "true");
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.BEGINNING).applyTo(link);
		link.setFont(UIHelper.getInstance().getNormalFont());
		link.setBackground(baseBackground);
		// Final copy so the anonymous listener can capture it.
		final String locationString = pluginsDir;
		try {
			// Posts the displayed path to the thread; a send failure is ignored so the link is
			// still built.
			ThreadService.getInstance().sendMessage(thread, "@user shown path: " + locationString);
		} catch (Exception e) {
		}
		link.setText("Plugins directory: " + locationString + " <a>Show in System Explorer</a>");
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					if (locationString != null)
						Desktop.getDesktop().open(new File(locationString));
				} catch (IOException ex) {
					LiveChatUIPlugin.getDefault().log(ex);
				}
			}
		});
		
		// A closed thread keeps its link visible but no longer clickable.
		if (thread.getState() == MessageThreadState.closed)
			link.setEnabled(false);
		
		return link;
	}

	private static String getBundleParentDirectory(String bundleId) throws IOException {
		Bundle platformBundle = Platform.getBundle(bundleId);
		if (platformBundle == null) {
			return null;
		}
		// The bundle file is the bundle's jar or folder; its parent is the directory that contains
		// it, returned in canonical form with relative parts and links resolved.
		File bundleFile = FileLocator.getBundleFile(platformBundle);
		return bundleFile.getParentFile().getCanonicalPath();
	}
}
