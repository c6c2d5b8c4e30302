/*
 * Opens the live chat view in the active workbench page and hands it a chat to begin, through one
 * shared instance. A direct chat first passes its topic, description and login message to the view
 * class statically, then shows the view and asks that instance to finish the chat. A live chat
 * shows the view and queues a new-thread provider built from the topic and description. Agent
 * availability is read from ThreadService.
 */
package com.privavik.eclipse.code.livechat.ui;

import com.privavik.eclipse.code.livechat.core.ThreadService;
import com.privavik.eclipse.code.livechat.ui.views.LiveChatView;
import com.privavik.eclipse.code.livechat.ui.views.NewThreadContentProvider;
import com.privavik.eclipse.code.ui.tips.ILiveChatHandler;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * A handler that opens the live chat view and starts chats.
 *
 */
public class LiveChatHandler implements ILiveChatHandler {

	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance
	 * handed out by getInstance.
	 */
	private static LiveChatHandler instance = new LiveChatHandler();

	private LiveChatHandler() {
	}

	public static LiveChatHandler getInstance() {
		return instance;
	}

	/**
	 * Start a chat with an agent
	 */
	public void startDirectChat(String topic, String description, String loginMessage) {
		// Static call made before the view is shown; finishDirectChat then runs on whichever view
		// instance showView returns.
		LiveChatView.openDirectToChat(topic, description, loginMessage);
		try {
			// showView opens or activates the view with this id, and the cast expects that id to
			// be a LiveChatView; on PartInitException the error is only logged and no chat starts.
			LiveChatView chatView = (LiveChatView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("com.privavik.eclipse.code.livechat.ui.views.LiveChatView");
			chatView.finishDirectChat();
		} catch (PartInitException e) {
			LiveChatUIPlugin.getDefault().log(e);
		}
	}

	public void startLiveChat(String topic, String description) {
		try {
			LiveChatView chatView = (LiveChatView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("com.privavik.eclipse.code.livechat.ui.views.LiveChatView");
			// Mode NEW with no fourth argument, so only topic and description describe the new
			// thread.
			chatView.showWhenReady(
					new NewThreadContentProvider(NewThreadContentProvider.NewThreadMode.NEW, topic, description, null));
		} catch (PartInitException e) {
			LiveChatUIPlugin.getDefault().log(e);
		}
	}

	public boolean isAgentAvailable() {
		return ThreadService.getInstance().isAgentAvailable();
	}

}
