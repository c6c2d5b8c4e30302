// Stand-in for Spring IDE's beans model helpers: finding a bean by name in a config or config set.
package org.springframework.ide.eclipse.beans.core.internal.model;

import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfigSet;
import org.springframework.ide.eclipse.core.model.IModelElement;

public final class BeansModelUtils {

	private BeansModelUtils() {
	}

	/**
	 * The bean of that name in the config, or in the first config of the set that holds one; null
	 * for any other element or when no such bean is defined.
	 */
	public static IBean getBean(String name, IModelElement context) {
		if (context instanceof IBeansConfig) {
			return ((IBeansConfig) context).getBean(name);
		}
		if (context instanceof IBeansConfigSet) {
			for (IBeansConfig config : ((IBeansConfigSet) context).getConfigs()) {
				IBean bean = config.getBean(name);
				if (bean != null) {
					return bean;
				}
			}
		}
		return null;
	}
}
