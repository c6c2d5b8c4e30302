// Stand-in for WTP's IFacetedProjectWorkingCopy (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.project.facet.core;

public interface IFacetedProjectWorkingCopy {
}
