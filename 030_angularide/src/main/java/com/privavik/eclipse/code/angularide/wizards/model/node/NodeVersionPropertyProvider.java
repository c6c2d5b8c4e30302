/*
 * Supplies Node.js version choices and validation, extending GlobalVersionPropertyProvider.
 * doUpdateVersions takes versions from NodejsVersionProvider, keeps a recent subset, drops those
 * isOld flags, and fires a change when the host has a model. validate sends the
 * "DEFAULT_VER_CONSTANT" value to the superclass and any other value to
 * NodejsVersionProvider.validateVersion. validateDefaultVersion judges the globally found install.
 */
package com.privavik.eclipse.code.angularide.wizards.model.node;

import com.privavik.eclipse.code.angularide.wizards.NodeConstants;
import com.privavik.eclipse.code.angularide.wizards.model.angular.IAngularProjectDataModelProvider;
import com.privavik.eclipse.code.angularide.wizards.model.version.GlobalVersionPropertyProvider;
import com.privavik.eclipse.modernweb.startup.versions.VersionProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NodeVersionPropertyProvider extends GlobalVersionPropertyProvider {

	public NodeVersionPropertyProvider(IAngularProjectDataModelProvider hostProvider) {
		super(hostProvider);
	}

	protected String getConsoleCommand() {
		return "node";
	}

	@Override
	protected String[] getDefaultVersions() {
		return NodeConstants.DEFAULT_NODE_VERSIONS;
	}

	@Override
	public String getPropertyName() {
		return INodejsProjectDataModelProperties.NODEJS_VERSION;
	}

	@Override
	protected VersionProvider getVersionProvider() {
		return NodejsVersionProvider.getInstance();
	}

	protected void doUpdateVersions(String[] versions) {
		this.versions.clear();
		List<String> resultList = getNodeVersionsList(versions);
		// Because == compares references, descriptors count as defaults only when the exact
		// NodeConstants.DEFAULT_NODE_VERSIONS array was passed in.
		this.versions.addAll(createPropDescriptors(resultList, versions == NodeConstants.DEFAULT_NODE_VERSIONS));
		if (hostProvider.getDataModel() != null && resultList.size() > 0) {
			hostProvider.fireModelChange(INodejsProjectDataModelProperties.NODEJS_VERSION, 2);
		}
	}

	protected List<String> getNodeVersionsList(String[] initialVersions) {
		List<String> resultList = new ArrayList<String>();
		// Old versions are filtered after this selection, so the final list can be shorter than
		// the counts requested here.
		String[] versions = getSortedVersions(initialVersions, 3, 2, 1);
		for (int i = 0; i < versions.length; i++) {
			if (!NodejsVersionProvider.getInstance().isOld(versions[i])) {
				resultList.add(versions[i]);
			}
		}
		return resultList;
	}

	@Override
	public IStatus validate() {
		String version = hostProvider.getDataModel().getStringProperty(getPropertyName());
		// This string stands for the globally installed Node, which the superclass validates.
		if ("DEFAULT_VER_CONSTANT".equals(version)) {
			return super.validate();
		}
		return NodejsVersionProvider.validateVersion(version);
	}

	protected String getLabel() {
		return "Node.js";
	}

	@Override
	protected IStatus validateDefaultVersion(String version) {
		// An empty global version string is taken to mean no system Node was found.
		if ("".equals(globalVersionProvider.getGlobalVersion())) {
			return new Status(IStatus.WARNING, "com.privavik.eclipse.code.angularide", "System Node installation can't be found");
		}
		if (NodejsVersionProvider.getInstance().isOld(globalVersionProvider.getGlobalVersion())) {
			return new Status(IStatus.WARNING, "com.privavik.eclipse.code.angularide", NodejsVersionProvider.OLD_MSG);
		}
		return Status.OK_STATUS;
	}

}
