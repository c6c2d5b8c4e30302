// Stand-in for Spring IDE's beans config set: a named group of the project's configs.
package org.springframework.ide.eclipse.beans.core.internal.model;

import java.util.Collections;
import java.util.Set;

import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfigSet;

public class BeansConfigSet extends ModelElement implements IBeansConfigSet {

	private final Set<IBeansConfig> configs;

	BeansConfigSet(BeansProject project, String name, Set<IBeansConfig> configs) {
		super(name, project.getElementResource());
		this.configs = configs;
	}

	/** A set of the project's configs named by their paths (names the project does not hold are left out). */
	public BeansConfigSet(BeansProject project, String name, java.util.List<String> configNames) {
		this(project, name, new java.util.LinkedHashSet<IBeansConfig>());
		for (String configName : configNames) {
			IBeansConfig config = project.getConfig(configName);
			if (config != null) {
				configs.add(config);
			}
		}
	}

	public Set<IBeansConfig> getConfigs() {
		return Collections.unmodifiableSet(configs);
	}
}
