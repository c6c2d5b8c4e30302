/*
 * Command for a closed chat: it renders a grey, wrapping label with a closing notice instead of a
 * link, and runs no work.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import com.privavik.eclipse.code.livechat.core.model.Message;
import com.privavik.eclipse.code.livechat.core.model.MessageThread;
import com.privavik.eclipse.code.livechat.ui.views.ThreadRenderer;
import com.privavik.eclipse.code.ui.extensions.UIHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class CloseCommand implements ILiveChatCommand {

	@Override
	public boolean isVisible() {
		return true;
	}

	/**
	 * Thread and message are ignored, so the label reads the same for any chat.
	 */
	@Override
	public void init(MessageThread thread, Message message) {
	}

	@Override
	public Control createControl(Composite parent, Color baseBackground) {
		// The label grabs horizontal space so that SWT.WRAP can wrap the text to the available
		// width.
		final Label link = new ThreadRenderer.UnstyledLabel(parent, SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(link);
		link.setFont(UIHelper.getInstance().getReducedFont());
		// Display.getCurrent() is null off the UI thread, so this method must be called on it.
		link.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
		link.setBackground(baseBackground);
		link.setText("Chat has been closed. You can reopen this chat to start a new discussion at any time.");

		return link;
	}

}
