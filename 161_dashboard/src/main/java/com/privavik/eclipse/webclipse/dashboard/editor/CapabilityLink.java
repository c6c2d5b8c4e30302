/*
 * Holds one capability entry read from the extension registry: its group id, title, link and help
 * link. It also carries the contributing bundle, the only value that can be set after
 * construction.
 */
package com.privavik.eclipse.webclipse.dashboard.editor;

import org.osgi.framework.Bundle;

public class CapabilityLink {

	private String groupId;
	private String title;
	private String link;
	private String helpLink;
	private Bundle bundle;

	public CapabilityLink(String groupId, String title, String link, String helpLink) {
		this.groupId = groupId;
		this.title = title;
		this.link = link;
		this.helpLink = helpLink;
	}
	
	public String getGroupId() {
		return groupId;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getLink() {
		return link;
	}
	
	public String getHelpLink() {
		return helpLink;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}
}
