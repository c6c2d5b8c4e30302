// Stand-in for WTP's server UI (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.ui.internal.provisional;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.swt.graphics.Image;

public class UIDecoratorManager {
	private static final UIDecoratorManager CNF = new UIDecoratorManager();

	public static UIDecoratorManager getCNFUIDecorator() {
		return CNF;
	}

	/**
	 * The picture of a server state (1 starting, 2 started, 3 stopping, 4 stopped) in the given
	 * launch mode; the debug UI's shared pictures stand for the server UI's own.
	 */
	public Image getStateImage(int state, String mode, int count) {
		switch (state) {
		case 1:
		case 2:
			return DebugUITools.getImage("debug".equals(mode) ? IDebugUIConstants.IMG_ACT_DEBUG : IDebugUIConstants.IMG_ACT_RUN);
		case 3:
		case 4:
			return DebugUITools.getImage("IMG_LCL_TERMINATE");
		default:
			return null;
		}
	}
}
