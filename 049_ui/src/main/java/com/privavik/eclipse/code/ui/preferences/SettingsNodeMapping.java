/*
 * Holds several lists of setting-node data read through plain getters and setters, plus two
 * lookups over them. findMapping and findContent scan their lists in order and return the first
 * entry that matches, or null.
 */
package com.privavik.eclipse.code.ui.preferences;

import java.util.List;

public class SettingsNodeMapping {

	private List<SettingNodeMap> mappings;

	private List<SettingNodeContributor> contributors;

	private List<String> nodeFilters;

	/**
	 * Has no accessor in this class and is read only through findContent.
	 */
	private List<SettingNodeContent> contents;

	private List<SettingNodeRelocations> relocations;

	private List<SettingRelocation> settingRelocations;

	private List<SettingCategoryMapping> categoryMapping;

	private List<SettingGroupMapping> groupSettings;

	public List<SettingNodeMap> getMappings() {
		return mappings;
	}

	public void setMappings(List<SettingNodeMap> mappings) {
		this.mappings = mappings;
	}

	/**
	 * Returns null for a null or empty list, or when nothing matches. If ids repeat, the first
	 * entry wins; a null id throws once the list has entries.
	 */
	public SettingNodeMap findMapping(String id) {
		if (mappings == null || mappings.isEmpty())
			return null;

		for (SettingNodeMap next : mappings) {
			if (id.equals(next.getNodeid())) {
				return next;
			}
		}
		return null;
	}

	public List<SettingNodeContributor> getContributors() {
		return contributors;
	}

	public void setContributors(List<SettingNodeContributor> contributors) {
		this.contributors = contributors;
	}

	public List<String> getNodeFilters() {
		return nodeFilters;
	}

	public void setNodeFilters(List<String> nodeFilters) {
		this.nodeFilters = nodeFilters;
	}

	public List<SettingNodeRelocations> getRelocations() {
		return relocations;
	}

	public void setRelocations(List<SettingNodeRelocations> relocations) {
		this.relocations = relocations;
	}

	/**
	 * Both node id and scope must be equal, so an entry for a node under one scope isn't returned
	 * for another scope. A null or empty list gives null.
	 */
	public String findContent(String id, String scope) {
		if (contents == null || contents.isEmpty())
			return null;
		for (SettingNodeContent next : contents) {
			if (id.equals(next.getNodeid()) && scope.equals(next.getScope())) {
				return next.getContent();
			}
		}
		return null;
	}

	public List<SettingRelocation> getSettingRelocations() {
		return settingRelocations;
	}

	public void setSettingRelocations(
			List<SettingRelocation> settingRelocations) {
		this.settingRelocations = settingRelocations;
	}

	public List<SettingCategoryMapping> getCategoryMapping() {
		return categoryMapping;
	}

	public void setCategoryMapping(List<SettingCategoryMapping> categoryMapping) {
		this.categoryMapping = categoryMapping;
	}

	public List<SettingGroupMapping> getGroupSettings() {
		return groupSettings;
	}

	public void setGroupSettings(List<SettingGroupMapping> groupSettings) {
		this.groupSettings = groupSettings;
	}

}
