// Stand-in for GEF's org.eclipse.gef (served by no registry): a drag tracker that sends one request, built from the drag, to its source.
package org.eclipse.gef.tools;

import org.eclipse.gef.DragTracker;
import org.eclipse.gef.Request;

public abstract class SimpleDragTracker extends AbstractTool implements DragTracker {

	private Request sourceRequest;

	protected abstract Request createSourceRequest();

	protected Request getSourceRequest() {
		if (sourceRequest == null)
			sourceRequest = createSourceRequest();
		return sourceRequest;
	}

	protected void updateSourceRequest() {
	}
}
