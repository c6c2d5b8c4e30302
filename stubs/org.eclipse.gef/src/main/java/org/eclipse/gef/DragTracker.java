// Stand-in for GEF's org.eclipse.gef (served by no registry): what a drag that starts on an edit part does.
package org.eclipse.gef;

public interface DragTracker {

	void activate();

	void deactivate();
}
