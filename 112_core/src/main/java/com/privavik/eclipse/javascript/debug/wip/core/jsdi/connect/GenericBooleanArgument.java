/*
 * Describes an on/off option that a connector offers, whose key, label, description and default
 * come from a Type constant. Connectors build one per flag in defaultArguments and store it under
 * the type's key. attach later reads the flag back from the string map under that same key.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi.connect;

import org.eclipse.wst.jsdt.debug.core.jsdi.connect.Connector;

public class GenericBooleanArgument implements Connector.BooleanArgument {
	private static final long serialVersionUID = 1L;
	
	public enum Type {
		ENABLE_PROTOCOL_CONSOLE("enable-console", false, "Show debugger network communication console", "Show debugger network communication console"),
		DISABLE_BROWSER_CACHE("disable-browser-cache", true, "Disable browser cache", "Disable browser cache"),
		ENABLE_HOT_SWAP("enable-hot-swap", true, "Hot-swap JavaScript code to browser", "Hot-swap JavaScript code to browser"),
		ENABLE_SOURCE_MAPS("enable-source-maps", true, "Enable support for source maps", "Enable support for source maps"),
		/**
		 * Shares the key "enable-source-maps" with ENABLE_SOURCE_MAPS, so either constant's key
		 * finds the same map entry, and only the label and description differ.
		 */
		ENABLE_SOURCE_MAPS_V8("enable-source-maps", true, "Enable support for source maps (only Node.js supported)", 
				"Enable support for source maps (only Node.js supported)"),
		ENABLE_IS_ALIVE_PROBE("enable-is-alive-probe", true, "Automatically terminate unresponsive node.js processes",
				"In node.js 0.11.15 and higher, processes being debugged never end. Our probe can automatically terminate such processes, "
				+ "if node.js side of the debugger becomes unresponsive, which usually means that process should normally finish. "
				+ "You can disable this behaviour, but if you do so, to end your debugging session, "
				+ "you will have to manually terminate the process in the Console/Debug view or select Run > Terminate.");
	

		private String key;
		private String label;
		private String descr;
		private boolean defaultVal;
		
		private Type(String key, boolean defaultVal, String label, String descr) {
			this.key = key;
			this.label = label;
			this.descr = descr;
			this.defaultVal = defaultVal;
		}
		
		public String key() {
			return key;
		}
	}

	/**
	 * The constructor overwrites this with the type's default, so the false here never shows.
	 */
	private boolean fValue= false;
	private Type type;

	public GenericBooleanArgument(Type type) {
		this.type = type;
		fValue = type.defaultVal;
	}
	
	public String description() {
		return type.descr;
	}
	public String label() {
		return type.label;
	}
	public boolean mustSpecify() {
		return true;
	}
	public String name() {
		// Returns the key, so an argument's name matches the map key it is stored under.
		return type.key;
	}
	/**
	 * Boolean.valueOf gives true only for "true" ignoring case, while "yes", "1" or null all give
	 * false.
	 */
	public void setValue(String value) {
		//set the boolean value
		fValue = Boolean.valueOf(value);
	}
	public String value() {
		//return the boolean value as a string
		return Boolean.toString(fValue);
	}
	public boolean booleanValue() {
		return fValue;
	}
	public boolean isValid(String value) {
		// Any non-null string is accepted, since setValue maps every other text to false.
		if (value != null) {
			return true;
		}
		return false;
	}
	public void setValue(boolean booleanValue) {
		fValue = booleanValue;
	}
    

}
