/*
 * Extends the Node.js version list with versions that NodeVersionUtil reports as auto-installed.
 * The base list from the superclass comes first, auto-installed versions that are not yet present
 * are appended, and the merged list is sorted with VersionComparator before being returned.
 */
package com.privavik.eclipse.code.angular.ui.project;

import com.privavik.eclipse.code.angular.IAngularProjectDataModelProvider;
import com.privavik.eclipse.code.angular.node.NodeVersionPropertyProvider;
import com.privavik.eclipse.code.common.core.node.NodeVersionUtil;
import com.privavik.eclipse.code.common.core.versions.IGlobalVersionCallback;
import com.privavik.eclipse.code.common.core.versions.VersionComparator;

import java.util.List;

public class WorkbenchNodeVersionPropertyProvider extends
		NodeVersionPropertyProvider implements IGlobalVersionCallback {

	public WorkbenchNodeVersionPropertyProvider(
			IAngularProjectDataModelProvider provider) {
		super(provider);
	}

	@Override
	protected List<String> getNodeVersionsList(String[] initialVersions) {
		// The superclass list is changed in place by add and sort, so it must be a modifiable
		// list.
		List<String> resultList = super.getNodeVersionsList(initialVersions);
		List<String> installedVersions = NodeVersionUtil.getAutoinstalledVersions();
		for (String ver: installedVersions) {
			// Skips versions already listed, e.g. base ["8.9.4"] with installed ["8.9.4",
			// "10.0.0"] adds only "10.0.0".
			if (!resultList.contains(ver)) {
				resultList.add(ver);
			}
		}
		// Sorting after the merge places the appended versions among the base ones instead of
		// leaving them at the end.
		resultList.sort(new VersionComparator());
		return resultList;
	}

}
