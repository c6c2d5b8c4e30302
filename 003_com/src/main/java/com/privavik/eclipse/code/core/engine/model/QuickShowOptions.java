package com.privavik.eclipse.code.core.engine.model;

/**
 * Options of a quick open list the engine asks to show.
 */
public class QuickShowOptions {

	public String descriptorId;
	private String placeholder;

	public String getDescriptorId() {
		return descriptorId;
	}

	public void setDescriptorId(String descriptorId) {
		this.descriptorId = descriptorId;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}
}
