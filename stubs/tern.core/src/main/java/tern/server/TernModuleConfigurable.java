// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: the versions of one module type
// as one module; it stands for the version it wraps (the first, unless one is chosen).
package tern.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class TernModuleConfigurable implements ITernModuleConfigurable {

	private final Map<String, ITernModule> versions = new LinkedHashMap<String, ITernModule>();
	private ITernModule wrapped;

	public TernModuleConfigurable(ITernModule module) {
		this.wrapped = module;
		addModule(module);
	}

	public void addModule(ITernModule module) {
		versions.put(module.getVersion(), module);
	}

	public ITernModule getWrappedModule() {
		return wrapped;
	}

	public boolean hasVersion() {
		return versions.size() > 1 || wrapped.getVersion() != null;
	}

	public Set<String> getAvailableVersions() {
		return versions.keySet();
	}

	public ITernModule getModuleByVersion(String version) {
		return versions.get(version);
	}

	public String getName() {
		return wrapped.getName();
	}

	public String getType() {
		return wrapped.getType();
	}

	public String getDisplayName() {
		return wrapped.getDisplayName();
	}

	public String getVersion() {
		return wrapped.getVersion();
	}

	public tern.metadata.TernModuleMetadata getMetadata() {
		return wrapped.getMetadata();
	}

	public ModuleType getModuleType() {
		return ModuleType.Configurable;
	}
}
