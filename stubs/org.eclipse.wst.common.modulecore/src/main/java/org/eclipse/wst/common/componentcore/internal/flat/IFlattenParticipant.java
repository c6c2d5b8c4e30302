// Stand-in for WTP's org.eclipse.wst.common.modulecore (served by no registry): takes part in laying out a module for publishing and may replace its resources.
package org.eclipse.wst.common.componentcore.internal.flat;

import java.util.List;

import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;

public interface IFlattenParticipant {

	/** Called once the module's resources are laid out; the participant may replace entries of the list. */
	void finalize(IVirtualComponent component, FlatVirtualComponent.FlatComponentTaskModel dataModel, List<IFlatResource> resources);
}
