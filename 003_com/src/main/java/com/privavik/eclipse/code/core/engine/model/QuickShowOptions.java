package com.privavik.eclipse.code.core.engine.model;

/**
 * Options of a quick open list the engine asks to show.
 */
public class QuickShowOptions {

	private String descriptorId;

	public String getDescriptorId() {
		return descriptorId;
	}

	public void setDescriptorId(String descriptorId) {
		this.descriptorId = descriptorId;
	}
}
