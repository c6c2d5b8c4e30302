// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): told before and after a model's life-cycle events (save, dirty state, release, ...).
package org.eclipse.wst.sse.core.internal.provisional;

import org.eclipse.wst.sse.core.internal.model.ModelLifecycleEvent;

public interface IModelLifecycleListener {

	void processPreModelEvent(ModelLifecycleEvent event);

	void processPostModelEvent(ModelLifecycleEvent event);
}
