// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.internal;

import java.util.Objects;

import org.eclipse.wst.server.core.IModuleType;

/** A module type and version that a runtime type declares it can run (equal by id and version). */
public class ModuleType implements IModuleType {
	private final String id;
	private final String version;

	public ModuleType(String id, String version) {
		this.id = id;
		this.version = version;
	}

	public String getId() {
		return id;
	}

	/** The id stands for the name: the stand-in ships no module type names. */
	public String getName() {
		return id;
	}

	public String getVersion() {
		return version;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof IModuleType))
			return false;
		IModuleType other = (IModuleType) obj;
		return id.equals(other.getId()) && Objects.equals(version, other.getVersion());
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, version);
	}
}
