// Stand-in for WTP's org.eclipse.wst.common.modulecore (served by no registry): a participant that does nothing unless it overrides a step.
package org.eclipse.wst.common.componentcore.internal.flat;

import java.util.List;

import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;

public abstract class AbstractFlattenParticipant implements IFlattenParticipant {

	public void finalize(IVirtualComponent component, FlatVirtualComponent.FlatComponentTaskModel dataModel, List<IFlatResource> resources) {
	}
}
