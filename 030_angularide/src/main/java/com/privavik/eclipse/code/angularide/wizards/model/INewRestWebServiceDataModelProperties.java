/*
 * Property keys for the artifact and group ids of a new REST web service data model.
 */
package com.privavik.eclipse.code.angularide.wizards.model;

public interface INewRestWebServiceDataModelProperties {
	
	/**
	 * Artifact ID
	 */
	public final static String ARTIFACT_ID = "artifact_id";
	
	/**
	 * Group ID
	 */
	public final static String GROUP_ID = "group_id";
	
}
