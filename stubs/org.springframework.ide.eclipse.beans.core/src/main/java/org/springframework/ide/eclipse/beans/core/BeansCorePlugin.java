// Stand-in for Spring IDE's beans core plug-in: hands out the beans model of the workspace.
package org.springframework.ide.eclipse.beans.core;

import org.springframework.ide.eclipse.beans.core.internal.model.BeansModel;
import org.springframework.ide.eclipse.beans.core.model.IBeansModel;

public final class BeansCorePlugin {

	private static final IBeansModel MODEL = new BeansModel();

	private BeansCorePlugin() {
	}

	public static IBeansModel getModel() {
		return MODEL;
	}
}
