package com.privavik.eclipse.core.startup;

/**
 * Keys of the new Spring Maven application data model, as the model provider sets them.
 */
public interface INewSpringMavenDataModelProperties {
	String NAME = "name";
	String ARTIFACT_ID = "artifactId";
	String GROUP_ID = "groupId";
	String VERSION = "version";
	String PACKAGE_NAME = "packageName";
	String PACKAGING = "packaging";
	String TYPE = "type";
	String JAVA_VERSION = "javaVersion";
	String LANGUAGE = "language";
	String BOOT_VERSION = "bootVersion";
	String DESCRIPTION = "description";
	String DEPENDENCIES = "dependencies";
}
