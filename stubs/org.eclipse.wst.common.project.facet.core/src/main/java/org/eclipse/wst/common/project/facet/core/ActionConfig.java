// Stand-in for WTP's facet action configuration (outside code that no registry serves): only the members the parts call.
// The configuration of an action whose facet version names no config factory: the version and the working copy it is for;
// other plug-ins adapt it to their own configuration types (the module core adapts it to a facet install data model).
package org.eclipse.wst.common.project.facet.core;

public class ActionConfig {
	private final IFacetedProjectWorkingCopy fpjwc;
	private final IProjectFacetVersion fv;

	public ActionConfig(IFacetedProjectWorkingCopy fpjwc, IProjectFacetVersion fv) {
		this.fpjwc = fpjwc;
		this.fv = fv;
	}

	public IFacetedProjectWorkingCopy getFacetedProjectWorkingCopy() {
		return fpjwc;
	}

	public IProjectFacetVersion getProjectFacetVersion() {
		return fv;
	}
}
