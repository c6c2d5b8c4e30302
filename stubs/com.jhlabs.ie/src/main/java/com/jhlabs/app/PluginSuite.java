/* Stand-in for the JH Labs image editor engine (com.jhlabs.app.PluginSuite): a set of plug-ins, by id and name. */
package com.jhlabs.app;

public class PluginSuite {
	private final String id, name;

	public PluginSuite(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() { return id; }
	public String getName() { return name; }
	public String toString() { return name; }
}
