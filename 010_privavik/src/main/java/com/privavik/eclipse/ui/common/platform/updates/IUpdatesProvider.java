/*
 * Reports whether updates exist and the styled blocks used to display them.
 */
package com.privavik.eclipse.ui.common.platform.updates;

import com.privavik.eclipse.webicons.styled.IStyledBlock;

public interface IUpdatesProvider {
	
	boolean hasUpdates();
	
	IStyledBlock[] getVisibleBlocks();

}
