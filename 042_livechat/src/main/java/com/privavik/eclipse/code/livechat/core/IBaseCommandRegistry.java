package com.privavik.eclipse.code.livechat.core;

/**
 * The commands an agent may send into a thread, contributed through the extension point
 * com.privavik.livechat.commands.
 */
public interface IBaseCommandRegistry {

	/**
	 * Whether the command that the message starts with is known here.
	 */
	boolean isAvailable(String message);
}
