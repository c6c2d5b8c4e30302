/*
 * Adds documentation links to the dashboard, ordered by the feature groups. The constructor reads
 * every "documentation" element of the capabilities extension into LearningItem records. It then
 * walks GroupsProvider's groups in priority order, and for each group it emits first the items
 * whose groupId equals the group id, then the items whose groupId is that id with the "after:"
 * prefix. Items that match no group id in either form are never shown.
 */
package com.privavik.eclipse.webclipse.dashboard.editor;

import com.privavik.eclipse.dashboard.common.DashboardUIHelper;
import com.privavik.eclipse.webclipse.dashboard.WebclipseDashboardPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.swt.widgets.Composite;

public class LearningCompositeController {

	/**
	 * A groupId such as "after:web" places the link right after the links of group "web".
	 */
	private static final String AFTER_PREFFIX = "after:";

	private class LearningItem {

		private String title;
		private String groupId;
		private String target;

		public LearningItem(String title, String groupId, String target) {
			this.title = title;
			this.groupId = groupId;
			this.target = target;
		}

	}

	public LearningCompositeController(Composite con,
			DashboardUIHelper helper, CSSEngine engine) {
		
		List<LearningItem> items = new ArrayList<>();
		try {
			IConfigurationElement[] config = Platform.getExtensionRegistry()
					.getConfigurationElementsFor(
							"com.privavik.eclipse.dashboard.common.capabilities");
			for (IConfigurationElement e : config) {
				String name = e.getName();
				if ("documentation".equals(name)) {

					String title = e.getAttribute("title");
					String groupId = e.getAttribute("groupId");
					String target = e.getAttribute("target");
					items.add(new LearningItem(title, groupId, target));
				}
			}
		} catch (Throwable e) {
			WebclipseDashboardPlugin.getDefault().log(e);
		}


		// Group order comes from GroupsProvider's priority sort, so links follow the same priority
		// order.
		for (Group group : GroupsProvider.getGroups()) {
			String id = group.getId();
			addItemsForId(con, helper, items, id);
			id = AFTER_PREFFIX + group.getId();
			addItemsForId(con, helper, items, id);
		}
	}

	/**
	 * Scans the whole list for each id, keeping registry order among links that share an id; an
	 * item whose groupId is null never matches.
	 */
	protected void addItemsForId(Composite con, DashboardUIHelper helper,
			List<LearningItem> items, String id) {
		for (LearningItem learningItem : items) {

			if (id.equals(learningItem.groupId)) {

				helper.createDocumentationLink(con, learningItem.title,
						learningItem.target);
			}
		}
	}
}
