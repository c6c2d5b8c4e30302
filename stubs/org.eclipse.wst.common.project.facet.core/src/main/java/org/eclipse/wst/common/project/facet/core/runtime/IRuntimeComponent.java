// Stand-in for the faceted project framework's runtime component (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.project.facet.core.runtime;

/** A part of a runtime (a server, a JRE), of a type and version. */
public interface IRuntimeComponent {
	IRuntimeComponentType getRuntimeComponentType();

	IRuntimeComponentVersion getRuntimeComponentVersion();
}
