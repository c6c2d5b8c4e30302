// Stand-in for the faceted project framework's runtime component version (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.project.facet.core.runtime;

public interface IRuntimeComponentVersion {
	String getVersionString();
}
