package com.privavik.eclipse.code.ui.tips;

/**
 * An interface for a live-support provider.
 */
public interface ILiveChatHandler {

	void startLiveChat(String subject, String description);
	
	void startDirectChat(String context, String subject, String description);
	
	/**
	 * Reports whether an agent can currently take a chat.
	 */
	boolean isAgentAvailable();

}
