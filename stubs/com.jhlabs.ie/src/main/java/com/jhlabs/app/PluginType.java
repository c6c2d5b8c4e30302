/* Stand-in for the JH Labs image editor engine (com.jhlabs.app.PluginType): a kind of plug-in, by id and name. */
package com.jhlabs.app;

public class PluginType {
	private final String id, name;

	public PluginType(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() { return id; }
	public String getName() { return name; }
	public String toString() { return name; }
}
