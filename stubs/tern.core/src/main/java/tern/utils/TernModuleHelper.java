// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: turns modules on in a project's
// settings (.tern-project: "libs" holds type definitions, "plugins" plug-ins) and groups modules by type.
package tern.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import tern.ITernProject;
import tern.server.ITernModule;
import tern.server.ITernModuleConfigurable;
import tern.server.ModuleType;

public class TernModuleHelper {

	/**
	 * Turns the module on in the project's settings; another module of the same type (another version) is turned off.
	 * Projects that keep no JSON settings are left as they are.
	 */
	public static void update(ITernModule module, ITernProject project) {
		if (!(project instanceof JsonObject)) {
			return;
		}
		JsonObject settings = (JsonObject) project;
		ITernModule m = module instanceof ITernModuleConfigurable ? ((ITernModuleConfigurable) module).getWrappedModule() : module;
		if (m.getModuleType() == ModuleType.Def) {
			JsonValue value = settings.get("libs");
			JsonArray libs = new JsonArray();
			if (value != null && value.isArray()) {
				for (JsonValue lib : value.asArray()) {
					if (!lib.isString() || !isSameType(lib.asString(), m)) {
						libs.add(lib);
					}
				}
			}
			libs.add(m.getName());
			settings.set("libs", libs);
		} else {
			JsonValue value = settings.get("plugins");
			JsonObject plugins = new JsonObject();
			if (value != null && value.isObject()) {
				for (JsonObject.Member plugin : value.asObject()) {
					if (!isSameType(plugin.getName(), m)) {
						plugins.add(plugin.getName(), plugin.getValue());
					}
				}
			}
			plugins.add(m.getName(), new JsonObject());
			settings.set("plugins", plugins);
		}
	}

	private static boolean isSameType(String name, ITernModule module) {
		return name.equals(module.getName()) || name.equals(module.getType()) || name.startsWith(module.getType() + "_");
	}

	/** One module per type, in the order given: the module itself, or the versions of a type with several as one configurable module. */
	public static List<ITernModule> groupByType(List<ITernModule> modules) {
		Map<String, ITernModule> byType = new LinkedHashMap<String, ITernModule>();
		for (ITernModule module : modules) {
			String key = module.getType();
			ITernModule first = byType.get(key);
			if (first == null) {
				byType.put(key, module);
			} else if (first instanceof tern.server.TernModuleConfigurable) {
				((tern.server.TernModuleConfigurable) first).addModule(module);
			} else {
				tern.server.TernModuleConfigurable versions = new tern.server.TernModuleConfigurable(first);
				versions.addModule(module);
				byType.put(key, versions);
			}
		}
		return new ArrayList<ITernModule>(byType.values());
	}
}
