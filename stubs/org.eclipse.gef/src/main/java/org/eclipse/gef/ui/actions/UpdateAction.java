// Stand-in for GEF's org.eclipse.gef (served by no registry): an action that recomputes its enablement when asked.
package org.eclipse.gef.ui.actions;

public interface UpdateAction {

	void update();
}
