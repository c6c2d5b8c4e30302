/*
 * UI hooks that UIProvider forwards: a Node notice and tab selection.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi;

import org.chromium.debug.core.model.WipTabSelector;

public interface IUIProviderDelegate {
	void showNodeNeverendingProcessBugInfo();

	WipTabSelector getWipTabSelector();
}
