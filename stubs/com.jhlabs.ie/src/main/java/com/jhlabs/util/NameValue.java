/* Stand-in for the JH Labs image editor engine (com.jhlabs.util.NameValue): a value under a name (shown by its name). */
package com.jhlabs.util;

public class NameValue {
	private final String name;
	private final Object value;

	public NameValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() { return name; }
	public Object getValue() { return value; }
	public String toString() { return name; }
}
