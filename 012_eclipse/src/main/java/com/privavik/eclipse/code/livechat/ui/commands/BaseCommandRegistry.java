/*
 * Reports whether a message starts with a command id known to CommandRegistry.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import com.privavik.eclipse.code.livechat.core.IBaseCommandRegistry;

public class BaseCommandRegistry implements IBaseCommandRegistry {

	public boolean isAvailable(String message) {
		// First whitespace-separated token, e.g. "cpu now" gives "cpu"; a message with leading
		// whitespace yields an empty token and so no match.
		String id = message.split("\\s")[0];
		ILiveChatCommand command = CommandRegistry.getCommandFor(id);
		if (command != null) {
			return true;
		}
		return false;
	}

}
