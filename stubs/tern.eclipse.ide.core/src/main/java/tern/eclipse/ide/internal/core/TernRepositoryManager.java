// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: the repositories of Tern modules; one default repository, with no modules (none are installed).
package tern.eclipse.ide.internal.core;

import tern.repository.ITernRepository;

public class TernRepositoryManager {

	private static final TernRepositoryManager INSTANCE = new TernRepositoryManager();
	private static final ITernRepository DEFAULT = () -> "default";

	public static TernRepositoryManager getManager() {
		return INSTANCE;
	}

	/** The modules among those given that the project's settings turn on ("libs" for definitions, "plugins" for plug-ins). */
	public java.util.List<tern.server.ITernModule> getCheckedModules(tern.eclipse.ide.core.IIDETernProject project,
			java.util.List<tern.server.ITernModule> modules) {
		java.util.List<tern.server.ITernModule> checked = new java.util.ArrayList<tern.server.ITernModule>();
		if (!(project instanceof com.eclipsesource.json.JsonObject)) {
			return checked;
		}
		com.eclipsesource.json.JsonObject settings = (com.eclipsesource.json.JsonObject) project;
		com.eclipsesource.json.JsonValue libs = settings.get("libs");
		com.eclipsesource.json.JsonValue plugins = settings.get("plugins");
		for (tern.server.ITernModule module : modules) {
			if (module instanceof tern.server.TernModuleConfigurable) {
				// the version that the project turns on
				tern.server.TernModuleConfigurable versions = (tern.server.TernModuleConfigurable) module;
				for (String version : versions.getAvailableVersions()) {
					if (isOn(versions.getModuleByVersion(version), libs, plugins)) {
						checked.add(versions.getModuleByVersion(version));
						break;
					}
				}
			} else if (isOn(module, libs, plugins)) {
				checked.add(module);
			}
		}
		return checked;
	}

	private static boolean isOn(tern.server.ITernModule module, com.eclipsesource.json.JsonValue libs, com.eclipsesource.json.JsonValue plugins) {
		if (module.getModuleType() == tern.server.ModuleType.Def) {
			return libs != null && libs.isArray() && libs.asArray().values().contains(com.eclipsesource.json.Json.value(module.getName()));
		}
		return plugins != null && plugins.isObject() && plugins.asObject().get(module.getName()) != null;
	}

	/** The module of the project's repository with that name, or null. */
	public tern.server.ITernModule findTernModule(String name, tern.eclipse.ide.core.IIDETernProject project) {
		try {
			for (tern.server.ITernModule module : project.getRepository().getModules()) {
				if (module.getName().equals(name)) {
					return module;
				}
			}
		} catch (tern.TernException e) {
			// an unreadable repository has no modules
		}
		return null;
	}

	/** The modules of the project's repository with the given comma-separated names; unknown names are left out. */
	public tern.server.ITernModule[] getTernModules(String names, tern.eclipse.ide.internal.core.resources.IDETernProject project)
			throws tern.TernException {
		java.util.List<tern.server.ITernModule> found = new java.util.ArrayList<tern.server.ITernModule>();
		if (names != null) {
			for (String name : names.split(",")) {
				for (tern.server.ITernModule module : project.getRepository().getModules()) {
					if (module.getName().equals(name.trim())) {
						found.add(module);
					}
				}
			}
		}
		return found.toArray(new tern.server.ITernModule[found.size()]);
	}

	/** The repository of that name; the default one for null. */
	public ITernRepository getRepository(String name) {
		return name == null || DEFAULT.getName().equals(name) ? DEFAULT : null;
	}
}
