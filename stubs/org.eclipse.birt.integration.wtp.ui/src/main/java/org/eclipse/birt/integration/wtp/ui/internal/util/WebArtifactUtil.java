// Stand-in for BIRT's web tools integration (org.eclipse.birt.integration.wtp.ui, served by no registry): reads and sets
// the values of a context-param map (param name -> ContextParamBean).
package org.eclipse.birt.integration.wtp.ui.internal.util;

import java.util.Map;

import org.eclipse.birt.integration.wtp.ui.internal.webapplication.ContextParamBean;

public final class WebArtifactUtil {

	private WebArtifactUtil() {
	}

	/** The value of the param, or null when the map has none. */
	public static String getContextParamValue(Map map, String name) {
		Object bean = map == null ? null : map.get(name);
		return bean instanceof ContextParamBean ? ((ContextParamBean) bean).getValue() : null;
	}

	/** Sets the value of the param, adding the param when the map has none. */
	@SuppressWarnings("unchecked")
	public static void setContextParamValue(Map map, String name, String value) {
		Object bean = map.get(name);
		if (bean instanceof ContextParamBean) {
			((ContextParamBean) bean).setValue(value);
		} else {
			map.put(name, new ContextParamBean(name, value));
		}
	}
}
