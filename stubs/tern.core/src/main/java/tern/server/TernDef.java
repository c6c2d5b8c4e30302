// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: the JSON type definitions that callers name.
package tern.server;

public enum TernDef implements ITernModule {
	browser("Browser"), ecma5("ECMAScript 5"), ecma6("ECMAScript 6"), jquery("jQuery"), underscore("Underscore");

	private final String displayName;

	TernDef(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	public String getName() {
		return name();
	}

	public String getType() {
		return name();
	}

	public ModuleType getModuleType() {
		return ModuleType.Def;
	}
}
