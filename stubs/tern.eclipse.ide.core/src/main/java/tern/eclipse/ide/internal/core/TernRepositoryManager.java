// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: the repositories of Tern modules; one default repository, with no modules (none are installed).
package tern.eclipse.ide.internal.core;

import tern.repository.ITernRepository;

public class TernRepositoryManager {

	private static final TernRepositoryManager INSTANCE = new TernRepositoryManager();
	private static final ITernRepository DEFAULT = () -> "default";

	public static TernRepositoryManager getManager() {
		return INSTANCE;
	}

	/** The repository of that name; the default one for null. */
	public ITernRepository getRepository(String name) {
		return name == null || DEFAULT.getName().equals(name) ? DEFAULT : null;
	}
}
