// Stand-in for Spring IDE's beans project: the configs and config sets that the project's
// .springBeans description lists (<configs><config>path</config>... and
// <configSets><configSet><name>..</name><configs><config>path</config>...).
package org.springframework.ide.eclipse.beans.core.internal.model;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfigSet;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BeansProject extends ModelElement implements IBeansProject {

	public static final String DESCRIPTION_FILE = ".springBeans";

	private final Map<String, IBeansConfig> configs = new LinkedHashMap<>();
	private final Map<String, IBeansConfigSet> configSets = new LinkedHashMap<>();

	public BeansProject(IProject project) {
		super(project.getName(), project);
		Document doc = BeansConfig.parse(project.getFile(DESCRIPTION_FILE));
		if (doc == null) {
			return;
		}
		Element root = doc.getDocumentElement();
		for (Element configsElement : BeansConfig.children(root, "configs")) {
			for (Element config : BeansConfig.children(configsElement, "config")) {
				String path = config.getTextContent().trim();
				configs.put(path, new BeansConfig(project.getFile(path)));
			}
		}
		for (Element sets : BeansConfig.children(root, "configSets")) {
			for (Element set : BeansConfig.children(sets, "configSet")) {
				Set<IBeansConfig> members = new LinkedHashSet<>();
				for (Element setConfigs : BeansConfig.children(set, "configs")) {
					for (Element config : BeansConfig.children(setConfigs, "config")) {
						IBeansConfig member = configs.get(config.getTextContent().trim());
						if (member != null) {
							members.add(member);
						}
					}
				}
				String name = BeansConfig.childText(set, "name");
				configSets.put(name, new BeansConfigSet(this, name, members));
			}
		}
	}

	public IBeansConfig getConfig(String configName) {
		return configs.get(configName);
	}

	public IBeansConfigSet getConfigSet(String configSetName) {
		return configSets.get(configSetName);
	}

	public Set<IBeansConfig> getConfigs() {
		return new LinkedHashSet<>(configs.values());
	}

	public Set<IBeansConfigSet> getConfigSets() {
		return new LinkedHashSet<>(configSets.values());
	}

	/**
	 * The highest spring-beans schema version that the project's configs name in their schema
	 * locations (for example "2.5" for spring-beans-2.5.xsd), or null when none names one.
	 */
	public String getSpringVersion() {
		String best = null;
		for (IBeansConfig config : configs.values()) {
			String version = ((BeansConfig) config).getSchemaVersion();
			if (version != null && (best == null || version.compareTo(best) > 0)) {
				best = version;
			}
		}
		return best;
	}
}
