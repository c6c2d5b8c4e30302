// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: the server plug-ins that callers name.
package tern.server;

public enum TernPlugin implements ITernModule {
	angular1("angular1", "angular", "AngularJS", "1"), aui2("aui2", "aui", "AlloyUI", "2"),
	dojotoolkit_1_6("dojotoolkit_1.6", "dojotoolkit", "Dojo Toolkit", "1.6"),
	dojotoolkit_1_9("dojotoolkit_1.9", "dojotoolkit", "Dojo Toolkit", "1.9"), yui3("yui3", "yui", "YUI", "3");

	private final String name;
	private final String type;
	private final String displayName;
	private final String version;

	TernPlugin(String name, String type, String displayName, String version) {
		this.name = name;
		this.type = type;
		this.displayName = displayName;
		this.version = version;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getVersion() {
		return version;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public ModuleType getModuleType() {
		return ModuleType.Plugin;
	}
}
