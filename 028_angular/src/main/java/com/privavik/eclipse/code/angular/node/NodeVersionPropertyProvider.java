/*
 * Supplies the Node.js version choices and their validation for the Angular project data model,
 * building on GlobalVersionPropertyProvider. doUpdateVersions rebuilds the inherited versions list
 * from the sorted candidates, drops those NodejsVersionProvider reports as old, adds
 * auto-installed versions, and then notifies the host model. validate sends the literal
 * DEFAULT_VER_CONSTANT straight to the superclass, but an explicit version must first pass
 * NodejsVersionProvider.validateVersion. validateDefaultVersion warns when the sentinel is chosen
 * but no global install was detected, or when the version in effect is old.
 */
package com.privavik.eclipse.code.angular.node;

import com.privavik.eclipse.code.angular.IAngularProjectDataModelProvider;
import com.privavik.eclipse.code.angular.version.GlobalVersionPropertyProvider;
import com.privavik.eclipse.code.common.core.node.NodeVersionUtil;
import com.privavik.eclipse.code.common.core.node.versions.NodejsVersionProvider;
import com.privavik.eclipse.code.common.core.versions.NodeConstants;
import com.privavik.eclipse.code.common.core.versions.VersionProvider;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NodeVersionPropertyProvider extends GlobalVersionPropertyProvider {

	public NodeVersionPropertyProvider(IAngularProjectDataModelProvider dataModelProvider) {
		super(dataModelProvider);
	}

	@Override
	protected String getConsoleCommand() {
		return "node";
	}

	@Override
	protected IStatus validateDefaultVersion(String version) {

		// The sentinel together with an empty detected global version gives the not-found warning,
		// and the age check is never reached.
		if ("DEFAULT_VER_CONSTANT".equals(version)
				&& "".equals(globalVersionProvider.getGlobalVersion())) {
			return new Status(IStatus.WARNING, "com.privavik.eclipse.code.angular",
					"System Node installation can't be found");
		}

		// The sentinel is replaced by the detected global version, and any other value is checked
		// as given; a null result skips the age check and ends in OK.
		String checkedVersion = "DEFAULT_VER_CONSTANT".equals(version)
				? globalVersionProvider.getGlobalVersion() : version;
		if (checkedVersion != null && NodejsVersionProvider.getInstance().isOld(checkedVersion)) {
			return new Status(IStatus.WARNING, "com.privavik.eclipse.code.angular",
					"Angular CLI may not work with Node.js versions below 6.7.0");
		}
		return Status.OK_STATUS;
	}

	@Override
	public IStatus validate() {
		// Assumes the host data model is already set, because unlike doUpdateVersions this path
		// has no null check.
		String version = hostProvider.getDataModel().getStringProperty(getPropertyName());
		if ("DEFAULT_VER_CONSTANT".equals(version)) {
			return super.validate();
		}

		// A failing status from the Node.js format check is returned unchanged, so the superclass
		// checks run only for versions that pass it.
		IStatus status = NodejsVersionProvider.validateVersion(version);
		if (status.isOK()) {
			return super.validate();
		}

		return status;
	}

	@Override
	public String getPropertyName() {
		return "INodejsProjectDataModelProperties.NODEJS_VERSION";
	}

	@Override
	protected String getLabel() {
		return "Node.js";
	}

	@Override
	protected String[] getDefaultVersions() {
		return NodeConstants.DEFAULT_NODE_VERSIONS;
	}

	@Override
	protected VersionProvider getVersionProvider() {
		return NodejsVersionProvider.getInstance();
	}

	@Override
	protected void doUpdateVersions(String[] versions) {
		// Clearing first means descriptors from an earlier update never stay behind.
		this.versions.clear();
		List<String> resultList = getNodeVersionsList(versions);
		// The flag is true only when the input array equals the default versions element by
		// element, compared before any filtering.
		this.versions.addAll(createPropDescriptors(resultList,
				Arrays.equals(versions, NodeConstants.DEFAULT_NODE_VERSIONS)));
		// Listeners are notified only when a data model exists and at least one version is left to
		// show.
		if (hostProvider.getDataModel() != null && resultList.size() > 0) {
			hostProvider.fireModelChange("INodejsProjectDataModelProperties.NODEJS_VERSION", 2);
		}
	}

	protected List<String> getNodeVersionsList(String[] versions) {

		// Old versions are removed after sorting, so the order that getSortedVersions gives is
		// kept.
		List<String> resultList = getSortedVersions(versions, 3, 2, 1).stream().filter(
				version -> !NodejsVersionProvider.getInstance().isOld(version)).collect(Collectors.toList());

		// Auto-installed versions are added at the end without the age filter, and the contains
		// check keeps each one to a single entry even if it is repeated.
		List<String> installedVersions = NodeVersionUtil.getAutoinstalledVersions();
		for (String ver : installedVersions) {
			if (!resultList.contains(ver)) {
				resultList.add(ver);
			}
		}

		return resultList;
	}
}
