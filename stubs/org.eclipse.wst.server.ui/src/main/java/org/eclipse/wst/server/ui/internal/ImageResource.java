// Stand-in for WTP's server UI (outside code that no registry serves): only the members the parts call.
// The server UI's own pictures are not shipped; its start, debug and stop keys map to the debug UI's
// shared pictures for the same acts.
package org.eclipse.wst.server.ui.internal;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.resource.ImageDescriptor;

public class ImageResource {
	public static ImageDescriptor getImageDescriptor(String key) {
		if ("IMG_ELCL_START".equals(key)) {
			return DebugUITools.getImageDescriptor(IDebugUIConstants.IMG_ACT_RUN);
		}
		if ("IMG_ELCL_START_DEBUG".equals(key)) {
			return DebugUITools.getImageDescriptor(IDebugUIConstants.IMG_ACT_DEBUG);
		}
		if ("IMG_ELCL_STOP".equals(key)) {
			return DebugUITools.getImageDescriptor("IMG_LCL_TERMINATE");
		}
		return null;
	}
}
