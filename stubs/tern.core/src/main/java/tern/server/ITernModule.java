// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a Tern module, a type definition
// ("libs" of .tern-project) or a server plug-in ("plugins"); its type is its name without a version.
package tern.server;

public interface ITernModule {

	String getName();

	String getType();

	ModuleType getModuleType();

	/** The name a user reads; the name unless the module has another. */
	default String getDisplayName() {
		return getName();
	}

	/** The version, or null for a module that has none. */
	default String getVersion() {
		return null;
	}

	/** What the module's metadata says, or null when it has none. */
	default tern.metadata.TernModuleMetadata getMetadata() {
		return null;
	}
}
