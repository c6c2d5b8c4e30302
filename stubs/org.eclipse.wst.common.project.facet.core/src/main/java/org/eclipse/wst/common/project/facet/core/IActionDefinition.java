// Stand-in for the faceted project framework's IActionDefinition (only the members the parts call).
package org.eclipse.wst.common.project.facet.core;

public interface IActionDefinition {
	String getId();
}
