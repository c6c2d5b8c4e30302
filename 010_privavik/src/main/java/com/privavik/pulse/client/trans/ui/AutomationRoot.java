package com.privavik.pulse.client.trans.ui;

/**
 * This root sets the prefix in the automation ID for all the widgets under it.
 */
public class AutomationRoot {

	private String id;

	/**
	 * Set as a Composite's data; TransCanvas uses it as the prefix of automation IDs below it.
	 */
	public AutomationRoot(String id) {
		this.id = id;
	}

	public String getRoot() {
		return this.id;
	}
}
