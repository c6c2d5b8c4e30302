// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: what a module's metadata says
// (here: the modules each of its versions needs).
package tern.metadata;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class TernModuleMetadata {

	private final Map<String, Collection<String>> dependencies;

	public TernModuleMetadata(Map<String, Collection<String>> dependencies) {
		this.dependencies = dependencies;
	}

	/** The names of the modules that the version (null: any) needs. */
	public Collection<String> getDependencies(String version) {
		Collection<String> names = dependencies.get(version);
		return names != null ? names : Collections.<String>emptyList();
	}
}
