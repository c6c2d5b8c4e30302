package com.privavik.eclipse.core.startup;

/**
 * One entry of the Spring Initializr dependency list: its display name, description and the id
 * that the project generator is asked for.
 */
public class SpringDependency {

	private final String name;
	private final String description;
	private final String id;

	public SpringDependency(String name, String description, String id) {
		this.name = name;
		this.description = description;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}
}
