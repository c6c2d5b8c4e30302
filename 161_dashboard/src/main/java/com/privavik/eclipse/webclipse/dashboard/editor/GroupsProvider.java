/*
 * Reads the dashboard's feature groups from the capabilities extension point once and caches them
 * in a lazily created singleton. The private constructor collects "group" elements into Group
 * objects, including an optional image resolved from the contributing bundle. It also gathers the
 * ids named by "installed" elements, sorts the groups by priority, and then flags each group whose
 * id was seen as installed. getGroups is the only entry point and returns the same cached array on
 * every call.
 */
package com.privavik.eclipse.webclipse.dashboard.editor;

import com.privavik.eclipse.webclipse.dashboard.WebclipseDashboardPlugin;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

public class GroupsProvider {

	/**
	 * Created on the first getGroups call; never reset, so later changes to the registry are not
	 * picked up.
	 */
	private static GroupsProvider instance = null;

	private Group[] groups;

	private GroupsProvider() {
		// read groups declaration from extension
		List<Group> resultList = new ArrayList<>();
		// Installed ids are gathered separately and applied only after all groups exist, so an
		// "installed" element works whether it comes before or after its "group".
		Set<String> installedGroups = new HashSet<String>();
		try {
			IConfigurationElement[] config = Platform.getExtensionRegistry()
					.getConfigurationElementsFor(
							"com.privavik.eclipse.dashboard.common.capabilities");
			for (IConfigurationElement e : config) {
				String name = e.getName();
				if ("group".equals(name)) {
					String id = e.getAttribute("id");
					String absentTitle = e.getAttribute("absentTitle");
					String featureId = e.getAttribute("featureId");
					String priorityStr = e.getAttribute("priority");
					String requiredBundle = e.getAttribute("requiredBundle");
					String minVersion = e.getAttribute("minVersion");
					String product = e.getAttribute("product");
					int priority = 0;
					try {
						// A missing priority gives 0, and an unparsable one is logged and also
						// left at 0; surrounding spaces are trimmed, so " 7 " becomes 7.
						priority = priorityStr != null ? Integer.parseInt(priorityStr.trim()) : 0;
					} catch (NumberFormatException nfe) {
						WebclipseDashboardPlugin.getDefault().log("Invalid group priority " + priorityStr);
					}
					Group group = new Group(id, absentTitle, featureId, priority, requiredBundle, minVersion, product);
					// read image
					String imgPath = e.getAttribute("image");
					if (imgPath !=null) {
						// The image path is relative to the bundle that contributed the element,
						// found through the contributor's name.
						IContributor contributor = e.getContributor();
						if (contributor instanceof RegistryContributor) {
								Bundle bundle = Platform
										.getBundle(contributor.getName());
								URL imgEntry = bundle.getEntry(imgPath);
								// A path that does not exist in the bundle leaves the group with
								// no image.
								if (imgEntry != null)
									group.setImage(ImageDescriptor
											.createFromURL(imgEntry));

						}
					}
					resultList.add(group);
				} else if ("installed".equals(name)) {
					installedGroups.add(e.getAttribute("groupId"));
				}
			}
			// If an exception is thrown earlier in the loop, this sort is skipped and the groups
			// read so far are kept in registry order.
			Collections.sort(resultList);
		} catch (Throwable e) {
			WebclipseDashboardPlugin.getDefault().log(e);
		}
		groups = resultList.toArray(new Group[0]);
		for (Group group : groups) {
			if (installedGroups.contains(group.getId()))
				group.setInstalled(true);
		}
	}

	/**
	 * Synchronized so concurrent first calls build only one instance; every caller receives the
	 * same array object.
	 */
	public static synchronized Group[] getGroups() {
		if (instance == null)
			instance = new GroupsProvider();
		return instance.groups;
	}
}
