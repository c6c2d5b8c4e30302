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

	public Set<IBeansConfig> getConfigs() {
		return Collections.unmodifiableSet(configs);
	}
}
