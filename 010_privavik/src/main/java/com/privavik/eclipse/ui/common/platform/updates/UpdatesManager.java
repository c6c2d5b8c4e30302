/*
 * Lazily created singleton that, when first created, reads every contribution to the
 * updateProviders extension point. It instantiates the class of the element with the lowest
 * numeric priority attribute. A missing or unparseable priority counts as Integer.MAX_VALUE and
 * can never win, because only a strictly lower value replaces the current pick; on a tie, the
 * earlier element stays. If no element qualifies or creation fails, the provider stays null and
 * hasUpdates returns false until setUpdatesProvider supplies one.
 */
package com.privavik.eclipse.ui.common.platform.updates;

import com.privavik.eclipse.core.PlatformCommonUI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class UpdatesManager {

	private static UpdatesManager instance;
	
	private IUpdatesProvider updatesProvider;

	/**
	 * Synchronized so that concurrent first calls create one instance and scan the registry once.
	 */
	public static synchronized UpdatesManager getInstance() {
		if (instance == null) {
			instance = new UpdatesManager();
		}
		return instance;
	}

	private UpdatesManager() {
		IConfigurationElement[] elements = Platform
				.getExtensionRegistry()
				.getConfigurationElementsFor(
						"com.privavik.eclipse.ui.common.platform.updateProviders");
		// Example: priorities "5", " 2 " and "2" select the second element (trimmed to 2); the
		// third element ties and does not replace it.
		int curPriority = Integer.MAX_VALUE;
		IConfigurationElement topPriorityElement = null;
		for (int i = 0; i < elements.length; i++) {
			String priorityStr = elements[i].getAttribute("priority");
			int priority = Integer.MAX_VALUE;
			try {
				priority = Integer.parseInt(priorityStr.trim());
			} catch (Exception e) {
				PlatformCommonUI.getDefault().log(e);
			}
			if (priority < curPriority) {
				curPriority = priority;
				topPriorityElement = elements[i];
			}
		}
		
		if(null != topPriorityElement){
			try {
				// Instantiates the winning element's "class" attribute; a CoreException is logged
				// and leaves updatesProvider null.
				this.updatesProvider = (IUpdatesProvider) topPriorityElement.createExecutableExtension("class");				
			} catch (CoreException e) {
				PlatformCommonUI.getDefault().log(e);
			}
		}
	}
	
	public IUpdatesProvider getUpdatesProvider() {
		return updatesProvider;
	}
	
	/**
	 * Replaces the provider chosen from the registry; passing null makes hasUpdates return false.
	 */
	public void setUpdatesProvider(IUpdatesProvider updatesProvider) {
		this.updatesProvider = updatesProvider;
	}
	
	public boolean hasUpdates(){
		return this.updatesProvider != null ? this.updatesProvider.hasUpdates() : false;
	}

}
