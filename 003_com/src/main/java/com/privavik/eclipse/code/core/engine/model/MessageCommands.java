package com.privavik.eclipse.code.core.engine.model;

import com.privavik.eclipse.notifications.IMessageCommand;

/**
 * A button offered with an engine message: the command id run when it is pressed, and its label.
 */
public class MessageCommands implements IMessageCommand {
	private String id;
	private String label;

	public MessageCommands(String id, String label) {
		this.id = id;
		this.label = label;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}
}
