/*
 * Describes one pack: a named group of extension ids with its dependencies, lists that drive
 * suggestions, a new-project template with files to open, getting-started tutorials and settings
 * groups, plus the extension entry that stands for the pack itself. Packs are identified by id
 * alone, so two instances with the same id are equal whatever else differs.
 */
package com.privavik.eclipse.code.core.extensions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AvailablePack {
	/**
	 * Extension and dependency ids are kept as arrays that the getters and setters pass through as
	 * the same array objects.
	 */
	private String[] extensions;
	private String[] depends;
	private String name;
	private String id;
	private List<String> suggestOnEdit;
	private List<String> suggestInWorkspace;
	private List<String> suggestPackageJson;
	private String newProjectTemplateURL;
	private List<String> newProjectOpenFiles;
	private String version;
	private String reportingID;
	/**
	 * Tutorials and settings groups start as empty lists and only grow through the add methods; no
	 * setter replaces them.
	 */
	private List<GettingStarted> gettingStarted = new ArrayList<>();
	private List<SettingsGroup> settingsGroups = new ArrayList<>();
	private AvailableExtension packExtension;
	
	/**
	 * A non-static inner class, so each tutorial is tied to the pack that created it through
	 * addGettingStarted.
	 */
	public class GettingStarted {
		 String id;
		 String name;
		 String url;
		 
		 public GettingStarted(String id, String name, String url) {
			 this.id = id;
			 this.name = name;
			 this.url = url;
		 }
		 
		 public String getId() {
			 return id;
		 }
	
		 public String getName() {
			 return name;
		 }
	
		 public String getUrl() {
			 return url;
		 }
	}
	
	/**
	 * Only the id is set; equals and hashCode dereference it, so it must not be null.
	 */
	public AvailablePack(String id) {
		this.id = id;
	}
	
	public String[] getExtensions() {
		return extensions;
	}
	
	public void setExtensions(String[] extensions) {
		this.extensions = extensions;
	}
	
	public String[] getDepends() {
		return depends;
	}
	
	public void setDepends(String[] depends) {
		this.depends = depends;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}

	public String getReportingID() {
		return reportingID;
	}
	
	public void setReportingID(String reportingID) {
		this.reportingID = reportingID;
	}

	public void setSuggestOnEdit(List<String> suggestOnEdit) {
		this.suggestOnEdit = suggestOnEdit;
	}
	
	public List<String> getSuggestOnEdit() {
		return suggestOnEdit;
	}
	
	public void setSuggestInWorkspace(List<String> suggestInWorkspace) {
		this.suggestInWorkspace = suggestInWorkspace;
	}
	
	public List<String> getSuggestInWorkspace() {
		return suggestInWorkspace;
	}
	
	public void setSuggestPackageJson(List<String> suggestPackageJson) {
		this.suggestPackageJson = suggestPackageJson;
	}
	
	public List<String> getSuggestPackageJson() {
		return suggestPackageJson;
	}

	public void setNewProjectTemplateURL(String newProjectTemplateURL) {
		this.newProjectTemplateURL = newProjectTemplateURL;
	}
	
	public String getNewProjectTemplateURL() {
		return newProjectTemplateURL;
	}

	public void setNewProjectOpenFiles(List<String> newProjectOpenFiles) {
		this.newProjectOpenFiles = newProjectOpenFiles;
	}
	
	public List<String> getNewProjectOpenFiles() {
		return newProjectOpenFiles;
	}
	
	@Override
	public int hashCode() {
		return id.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AvailablePack))
			return false;
		return ((AvailablePack)obj).id.equals(id);
	}
	
	@Override
	public String toString() {
		// Gives for example "web: Web Pack" for id web and name Web Pack, or "web: null" before a
		// name is set.
		return id + ": " + name;
	}
	
	public void addGettingStarted(String id, String name, String url) {
		gettingStarted.add(new GettingStarted(id, name, url));
	}
	
	/**
	 * Linear scan by tutorial id; when ids repeat, the first one added wins, and an unknown id
	 * yields null.
	 */
	public GettingStarted getGettingStarted(String id) {
		for (GettingStarted gs : gettingStarted) {
			if (gs.id.equals(id)) {
				return gs;
			}
		}
		
		return null;
	}
	
	public List<GettingStarted> getTutorials() {
		// Returns the live list, so tutorials added later also appear in a list obtained earlier.
		return gettingStarted != null ? gettingStarted : Collections.emptyList();
	}
	
	public void addSettingsGroup(SettingsGroup group) {
		settingsGroups.add(group);
	}
	
	public List<SettingsGroup> getSettingsGroups() {
		// Also the live list; callers adding to it change the pack.
		return settingsGroups;
	}
	
	public void setPackExtension(AvailableExtension extension) {
		this.packExtension = extension;
	}

	public AvailableExtension getPackExtension() {
		return packExtension;
	}}
