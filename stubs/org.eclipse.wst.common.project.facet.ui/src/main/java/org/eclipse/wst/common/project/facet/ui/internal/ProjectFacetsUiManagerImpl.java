// Stand-in for the faceted project framework UI's ProjectFacetsUiManagerImpl: only the members the parts call.
// The stand-in has no facet images of its own: every facet shows the workbench's element image.
package org.eclipse.wst.common.project.facet.ui.internal;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;

public final class ProjectFacetsUiManagerImpl {
	private ProjectFacetsUiManagerImpl() {
	}

	public static ImageDescriptor getIcon(IProjectFacet facet) {
		return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_ELEMENT);
	}
}
