/*
 * Version combo for Node.js: reads and writes the project's Node.js version and fills the list
 * from NodejsVersionProvider plus any versions that are already installed automatically.
 */
package com.privavik.eclipse.code.common.core.preferences;

import com.privavik.eclipse.code.common.core.node.NodeVersionUtil;
import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.versions.NodejsVersionProvider;
import com.privavik.eclipse.code.common.core.versions.NodeConstants;
import com.privavik.eclipse.code.common.core.versions.VersionComparator;
import com.privavik.eclipse.code.common.core.versions.VersionProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.widgets.Composite;

public class PropNodejsVerSelectionController extends PropVerSelectionController {

	public PropNodejsVerSelectionController(Composite parent, NodejsPropertyPage nodejsPropertyPage) {
		super(parent, nodejsPropertyPage);
	}

	@Override
	protected String getLabel() {
		return "Node.js version";
	}

	@Override
	protected void doUpdateVersions(String[] versions) {
		// Checked on the raw input, before installed versions are merged in and the list is
		// re-sorted.
		boolean defaultList = Arrays.equals(versions, getDefaultVersions());

		List<String> resultList = getSortedVersions(versions, 3, 2, 1);
		List<String> installedVersions = NodeVersionUtil.getAutoinstalledVersions();
		// Adds installed versions that are missing from the fetched list, so they can still be
		// picked; contains keeps out duplicates.
		for (String ver : installedVersions) {
			if (!resultList.contains(ver)) {
				resultList.add(ver);
			}
		}

		// Re-sorted after merging so that added versions take their place in VersionComparator
		// order instead of sitting at the end.
		Collections.sort(resultList, new VersionComparator());

		// The isEmpty check guards get(0) when neither source gives a version.
		if (!defaultList && !resultList.isEmpty()) {
			verLabelProvider.setLastVer(resultList.get(0));
		}

		super.doUpdateVersions(resultList.toArray(new String[0]));
	}

	@Override
	protected void init(INodejsProject project) {
		initializeValue(project.getNodejsVersion());
	}

	@Override
	public void apply(INodejsProject nodejsProject) {
		nodejsProject.setNodejsVersion(getValue());
	}

	@Override
	protected String[] getDefaultVersions() {
		return ArrayUtils.add(NodeConstants.DEFAULT_NODE_VERSIONS, 0, "loading more versions...");
	}

	@Override
	protected VersionProvider getVersionProvider() {
		return NodejsVersionProvider.getInstance();
	}

}
