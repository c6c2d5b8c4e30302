/*
 * Immutable holder for the prefix that IdentifiedCanvas.getAutomationPath puts before an
 * automation id.
 */
package com.privavik.popup;

public class AutomationPrefix {
	
	private String prefix;
	
	public AutomationPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	public String getPrefix() {
		return prefix;
	}

}
