/*
 * Callbacks through which the outline reconciler reports load start, load results and refresh
 * results.
 */
package com.privavik.eclipse.code.ui.outline;

import com.privavik.eclipse.code.core.engine.model.OutlineItem;

public interface IOutlineListener {

	public void refreshEnded(OutlineItem[] items);
	public void initalizationEnded(OutlineItem[] items);
	public void initializationStarted();

}
