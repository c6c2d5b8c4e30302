// Stand-in for the WTP structured source editing UI (org.eclipse.wst.sse.ui), which no registry
// serves: only the members the parts call.
package org.eclipse.wst.sse.ui.internal;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.IEditorPart;

/**
 * An action run when data is dropped onto a structured source editor: it says whether it takes the
 * dropped data, and does the drop on the target editor (true when it handled it).
 */
public abstract class AbstractDropAction {

	public boolean isSupportedData(Object data) {
		return true;
	}

	public abstract boolean run(DropTargetEvent event, IEditorPart targetEditor);
}
