// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a repository of Tern modules (plug-ins and JSON type definitions).
package tern.repository;

public interface ITernRepository {

	String getName();

	/** The modules the repository holds: the type definitions and plug-ins this stand-in knows. */
	default tern.server.ITernModule[] getModules() throws tern.TernException {
		java.util.List<tern.server.ITernModule> modules = new java.util.ArrayList<tern.server.ITernModule>();
		java.util.Collections.addAll(modules, tern.server.TernDef.values());
		java.util.Collections.addAll(modules, tern.server.TernPlugin.values());
		return modules.toArray(new tern.server.ITernModule[modules.size()]);
	}
}
