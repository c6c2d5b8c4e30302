/*
 * Callback that receives the popup history as a list of popup definitions.
 */
package com.privavik.eclipse.intro.popups.service;

import java.util.List;

public interface IPopupHistoryContributor {

	void contributeToHistory(List<PopupService.PopupDefinition> history);
	
}
