/*
 * Contract for commands shown in a chat thread: init supplies the thread and message,
 * createControl builds the widget, which may be null, and isVisible says whether it is shown.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import com.privavik.eclipse.code.livechat.core.model.Message;
import com.privavik.eclipse.code.livechat.core.model.MessageThread;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface ILiveChatCommand {

	public boolean isVisible();

	public void init(MessageThread thread, Message message);

	public Control createControl(Composite parent, Color baseBackground);

}
