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

	/** The config of the file, or null when the project lists no config of it. */
	public IBeansConfig getConfig(org.eclipse.core.resources.IFile file) {
		for (IBeansConfig config : configs.values()) {
			if (config instanceof BeansConfig && file.equals(((BeansConfig) config).getConfigFile())) {
				return config;
			}
		}
		return null;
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

	/** The paths of the project's configs. */
	public Set<String> getConfigNames() {
		return new LinkedHashSet<>(configs.keySet());
	}

	/** Replaces the project's config sets and writes the description. */
	public void setConfigSets(java.util.List sets) {
		configSets.clear();
		for (Object set : sets) {
			IBeansConfigSet configSet = (IBeansConfigSet) set;
			configSets.put(configSet.getElementName(), configSet);
		}
		save();
	}

	/** Adds the file as a config (by its project-relative path) and writes the description. */
	void addConfig(org.eclipse.core.resources.IFile file) {
		String path = file.getProjectRelativePath().toString();
		if (!configs.containsKey(path)) {
			configs.put(path, new BeansConfig(file));
			save();
		}
	}

	/** Writes the configs and config sets to the .springBeans description, in the form the constructor reads. */
	void save() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<beansProjectDescription>\n\t<configs>\n");
		for (String path : configs.keySet()) {
			xml.append("\t\t<config>").append(escape(path)).append("</config>\n");
		}
		xml.append("\t</configs>\n\t<configSets>\n");
		for (IBeansConfigSet set : configSets.values()) {
			xml.append("\t\t<configSet>\n\t\t\t<name>").append(escape(set.getElementName())).append("</name>\n\t\t\t<configs>\n");
			for (IBeansConfig config : set.getConfigs()) {
				xml.append("\t\t\t\t<config>").append(escape(config.getElementName())).append("</config>\n");
			}
			xml.append("\t\t\t</configs>\n\t\t</configSet>\n");
		}
		xml.append("\t</configSets>\n</beansProjectDescription>\n");
		writeDescription((IProject) getElementResource(), xml.toString());
	}

	static void writeDescription(IProject project, String content) {
		org.eclipse.core.resources.IFile file = project.getFile(DESCRIPTION_FILE);
		java.io.InputStream in = new java.io.ByteArrayInputStream(content.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		try {
			if (file.exists()) {
				file.setContents(in, true, false, null);
			} else {
				file.create(in, true, null);
			}
		} catch (org.eclipse.core.runtime.CoreException e) {
			throw new IllegalStateException("Could not write " + file.getFullPath(), e);
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
