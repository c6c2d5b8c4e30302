package com.privavik.eclipse.modernweb.angular2.ui.project;

import com.privavik.eclipse.modernweb.common.core.nodejs.internal.NodeVersionUtil;
import com.privavik.eclipse.modernweb.startup.IGlobalVersionCallback;
import com.privavik.eclipse.modernweb.startup.angular.IAngularProjectDataModelProvider;
import com.privavik.eclipse.modernweb.startup.node.NodeVersionPropertyProvider;
import com.privavik.eclipse.modernweb.startup.versions.VersionComparator;

import java.util.Collections;
import java.util.List;

/**
 * Extends the Node.js version list offered by the parent provider with the versions reported as
 * auto-installed. It adds only versions not already present, so the result holds no duplicates of
 * those. It then sorts with VersionComparator and reverses the result, so the list runs in the
 * reverse of that comparator's order.
 */
public class WorkbenchNodeVersionPropertyProvider extends NodeVersionPropertyProvider implements IGlobalVersionCallback {

	public WorkbenchNodeVersionPropertyProvider(IAngularProjectDataModelProvider provider) {
		super(provider);
	}

	@Override
	protected List<String> getNodeVersionsList(String[] initialVersions) {
		// The superclass's list is changed in place below, so it must be a mutable list.
		List<String> resultList = super.getNodeVersionsList(initialVersions);
		
		List<String> installedVersions = NodeVersionUtil.getAutoinstalledVersions();

		for (String ver : installedVersions) {
			// contains uses exact string equality, so differently written forms of the same
			// version are both kept.
			if (!resultList.contains(ver)) {
				resultList.add(ver);
			}
		}
		
		resultList.sort(new VersionComparator());
		Collections.reverse(resultList);
		return resultList;
	}

}
