// Stand-in for the EasyStruts library (no registry serves it): the image of an element of a struts-config tree, from the
// workbench's shared images.
package org.easystruts.eclipse.editor;

import org.easystruts.struts.config.ActionConfigView;
import org.easystruts.struts.config.ApplicationConfig;
import org.easystruts.struts.config.ConfigWriter;
import org.easystruts.struts.config.ControllerConfig;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public final class ImageProvider {

	private ImageProvider() {
	}

	/** A file for a struts-config, a folder for a group of elements (an array), an element for one; null for anything else. */
	public static ImageDescriptor create(Object element) {
		String image;
		if (element instanceof ApplicationConfig)
			image = ISharedImages.IMG_OBJ_FILE;
		else if (element instanceof Object[])
			image = ISharedImages.IMG_OBJ_FOLDER;
		else if (element instanceof ConfigWriter || element instanceof ActionConfigView || element instanceof ControllerConfig)
			image = ISharedImages.IMG_OBJ_ELEMENT;
		else
			return null;
		return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(image);
	}
}
