/*
 * Holds the outcome of one workspace check: a list of open JavaScript-nature projects plus boolean
 * flags for detected capabilities, installed features and Angular projects. Fields start empty or
 * false and are filled through setters. getjsNatureProjects hands out the live list, and callers
 * add to it directly.
 */
package com.privavik.eclipse.webclipse.evergreen.migration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class MigrationWorkspaceValidation {

	/**
	 * Created once and never replaced, so a reference taken from the getter stays tied to this
	 * object.
	 */
	private List<IProject> jsNatureProjects = new ArrayList<IProject>();

	/**
	 * Set when at least one scanned project has an Angular CLI config file.
	 */
	private boolean hasAngularPojects;

	/**
	 * True only when every web tools bundle that live preview needs is present.
	 */
	private boolean supporstLivePreview;

	private boolean livePreviewInstalled;

	private boolean slackInstalled;

	private boolean emmetInstalled;

	private boolean navigationInstalled;

	private boolean angularInstalled;

	public List<IProject> getjsNatureProjects() {
		return jsNatureProjects;
	}

	public boolean isHasAngularPojects() {
		return hasAngularPojects;
	}

	public boolean supportsLivePreview() {
		return supporstLivePreview;
	}

	public void setHasAngularProjects(boolean hasAngularProjects) {
		this.hasAngularPojects = hasAngularProjects;
	}

	public void setSupportsLivePreview(boolean supportLivePreview) {
		this.supporstLivePreview = supportLivePreview;
	}

	public boolean isLivePreviewInstalled() {
		return livePreviewInstalled;
	}

	public void setLivePreviewInstalled(boolean livePreviewInstalled) {
		this.livePreviewInstalled = livePreviewInstalled;
	}

	public void setSlackInstalled(boolean slackInstalled) {
		this.slackInstalled = slackInstalled;
	}

	public void setEmmetInstalled(boolean emmetInstalled) {
		this.emmetInstalled = emmetInstalled;
	}

	public void setNavigationInstalled(boolean navigationInstalled) {
		this.navigationInstalled = navigationInstalled;
	}

	public boolean isSlackInstalled() {
		return slackInstalled;
	}

	public boolean isEmmetInstalled() {
		return emmetInstalled;
	}

	public boolean isNavigationInstalled() {
		return navigationInstalled;
	}

	public void setAngularInstalled(boolean angularInstalled) {
		this.angularInstalled = angularInstalled;
	}

	public boolean isAngularInstalled() {
		return angularInstalled;
	}

}
