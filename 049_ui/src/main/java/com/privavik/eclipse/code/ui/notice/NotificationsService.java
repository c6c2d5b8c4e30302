/*
 * Lazily created singleton that listens to BlinkMessageManager and manages one NoticePopup through
 * asyncExec on the UI thread. Each showNotification closes the open popup and opens a new one
 * whose counter is one more than that of the popup it closed, and stop closes the open popup.
 */
package com.privavik.eclipse.code.ui.notice;

import com.privavik.eclipse.code.livechat.core.BlinkMessageManager;
import com.privavik.eclipse.code.livechat.core.model.IBlinkEventListener;
import com.privavik.eclipse.code.livechat.core.model.MessageThread;

import org.eclipse.swt.widgets.Display;

public class NotificationsService implements IBlinkEventListener {

	private static NotificationsService instance;

	private NoticePopup activeNotification;
	
	public static NotificationsService getInstance() {
		if (instance == null) {
			instance = new NotificationsService();
			BlinkMessageManager.getInstance().addListener(instance);
		}
		return instance;
	}
	
	@Override
	public void start(MessageThread thread) {
		
	}

	@Override
	public void stop() {
		Display.getDefault().asyncExec(() -> {
			if (activeNotification != null) {
				activeNotification.close();
			}
		});
	}

	@Override
	public void showThreadMessage(MessageThread thread) {
		
	}

	@Override
	public void showNotification(MessageThread thread) {
		Display.getDefault().asyncExec(() -> {
			// Example: the first notification gets counter 1, and with a popup showing counter 2
			// the next one gets 3.
			int counter = 1;
			if (activeNotification != null) {
				counter = activeNotification.getCounter() + 1;
				activeNotification.close();
			}
			activeNotification = new NoticePopup(counter, thread);
		});
	}

	
}
