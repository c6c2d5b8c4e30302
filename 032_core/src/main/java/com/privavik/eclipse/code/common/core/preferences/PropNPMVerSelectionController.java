/*
 * Version combo for NPM: reads and writes the project's NPM version and fills the list from
 * NPMVersionProvider, trimmed to recent versions that are not old.
 */
package com.privavik.eclipse.code.common.core.preferences;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.npm.versions.NPMVersionProvider;
import com.privavik.eclipse.code.common.core.npm.versions.NPMVersionUtil;
import com.privavik.eclipse.code.common.core.versions.NodeConstants;
import com.privavik.eclipse.code.common.core.versions.VersionProvider;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.widgets.Composite;

public class PropNPMVerSelectionController extends PropVerSelectionController {

	public PropNPMVerSelectionController(Composite parent, NodejsPropertyPage nodejsPropertyPage) {
		super(parent, nodejsPropertyPage);
	}

	@Override
	protected void doUpdateVersions(String[] versions) {
		// An empty list skips the filtering and the versions[0] access below.
		if (versions.length == 0) {
			super.doUpdateVersions(versions);
			return;
		}
		// Compared before filtering, because the filtered array no longer equals the default list.
		boolean defaultList = Arrays.equals(versions, getDefaultVersions());
		versions = NPMVersionUtil.getFilteredVersions(getSortedVersions(versions, 3, 2, 1)).toArray(new String[0]);
		if (!defaultList) {
			// The first entry of the filtered real list goes to the label provider as the latest
			// version; the default placeholder list is left out.
			verLabelProvider.setLastVer(versions[0]);
		}
		super.doUpdateVersions(versions);
	}

	@Override
	protected String getLabel() {
		return "NPM version";
	}

	@Override
	protected void init(INodejsProject project) {
		initializeValue(project.getNpmVersion());
	}

	@Override
	public void apply(INodejsProject nodejsProject) {
		nodejsProject.setNpmVersion(getValue());
	}

	@Override
	protected String[] getDefaultVersions() {
		// The placeholder goes at index 0; initializeContent reverses the list, so it ends up last
		// in the combo.
		return ArrayUtils.add(NodeConstants.DEFAULT_NPM_VERSIONS, 0, "loading more versions...");
	}

	@Override
	protected VersionProvider getVersionProvider() {
		return NPMVersionProvider.getInstance();
	}

}
