// Stand-in for WTP's runtime preset mapping registry (outside code that no registry serves): only the members the parts call.
// Plug-ins map a runtime component (type and version) and a facet version to the preset that a new project of that
// facet version on that runtime starts from (mapping elements of the extension point org.eclipse.wst.web.runtimePresetMappings).
package org.eclipse.wst.web.internal.facet;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

public class RuntimePresetMappingRegistry {
	public static final RuntimePresetMappingRegistry INSTANCE = new RuntimePresetMappingRegistry();

	private static final String POINT = "org.eclipse.wst.web.runtimePresetMappings";

	/** The preset id that a plug-in maps the runtime component and facet version to, or null when none does. */
	public String getPresetID(String facetRuntimeTypeID, String facetRuntimeVersion, String facetID, String facetVersion) {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry == null) {
			return null;
		}
		for (IConfigurationElement mapping : registry.getConfigurationElementsFor(POINT)) {
			if (facetRuntimeTypeID.equals(mapping.getAttribute("facetRuntimeTypeID"))
					&& facetRuntimeVersion.equals(mapping.getAttribute("facetRuntimeVersion"))
					&& facetID.equals(mapping.getAttribute("facetID"))
					&& facetVersion.equals(mapping.getAttribute("facetVersion"))) {
				return mapping.getAttribute("presetID");
			}
		}
		return null;
	}
}
