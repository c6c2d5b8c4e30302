/*
 * Supplies the Node.js version choices and validation for the project data model under the
 * NODEJS_VERSION key. Versions come from the NodejsVersionProvider singleton and are sorted and
 * stripped of old releases before becoming property descriptors. The host data model is notified
 * only after a non-empty list is built. Validation takes one of two routes: the default marker
 * value is checked against the globally installed node, and any explicit version is checked
 * against the fetched version list.
 */
package com.privavik.eclipse.modernweb.startup.node;

import com.privavik.eclipse.modernweb.startup.GlobalVersionPropertyProvider;
import com.privavik.eclipse.modernweb.startup.NodeConstants;
import com.privavik.eclipse.modernweb.startup.angular.IAngularProjectDataModelProvider;
import com.privavik.eclipse.modernweb.startup.versions.VersionProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NodeVersionPropertyProvider extends GlobalVersionPropertyProvider  {

	public NodeVersionPropertyProvider(IAngularProjectDataModelProvider hostProvider) {
		super(hostProvider);
	}

	@Override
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
	
	/**
	 * Rebuilds the descriptor list from scratch. The identity test (==) passes true only when the
	 * exact default-versions array instance was given, not an equal copy.
	 */
	@Override
	protected void doUpdateVersions(String[] versionsList) {
		versions.clear();
		List<String> resultList = getNodeVersionsList(versionsList);
		versions.addAll(createPropDescriptors(resultList, versionsList == NodeConstants.DEFAULT_NODE_VERSIONS));
		
		// The change event is skipped while the host has no data model or when filtering left
		// nothing, e.g. when every known version is older than 6.7.
		if (hostProvider.getDataModel() != null && resultList.size() > 0) {
			hostProvider.fireModelChange(INodejsProjectDataModelProperties.NODEJS_VERSION, 2);
		}
	}

	/**
	 * Sorts the raw versions and keeps only those that NodejsVersionProvider.isOld rejects as old,
	 * so "6.6.0" is dropped and "6.7.0" kept.
	 */
	protected List<String> getNodeVersionsList(String[] versionsList) {
		List<String> resultList = new ArrayList<>();
		String[]vers = getSortedVersions(versionsList, 3, 2, 1);
		for (int i = 0; i < vers.length; i++) {
			if (!NodejsVersionProvider.getInstance().isOld(vers[i])) {
				resultList.add(vers[i]);
			}
		}
		return resultList;
	}
	
	@Override
	public IStatus validate() {
		String version = hostProvider.getDataModel().getStringProperty(getPropertyName());
		// The literal DEFAULT_VER_CONSTANT selects the system installation, which the superclass
		// validates; any other value must be a listed version.
		if ("DEFAULT_VER_CONSTANT".equals(version)) {
			return super.validate();
		}
		return NodejsVersionProvider.validateVersion(version);
	}
	
	@Override
	protected String getLabel() {
		return "Node.js";
	}
	
	@Override
	protected IStatus validateDefaultVersion(String ver) {
		// An empty global version string yields the not-found warning; otherwise a global version
		// below 6.7 gets OLD_MSG.
		if ("".equals(globalVersionProvider.getGlobalVersion())) {
			return new Status(IStatus.WARNING, "com.privavik.eclipse.modernweb.startup", "System Node installation can't be found");
		} 
		
		if (NodejsVersionProvider.getInstance().isOld(globalVersionProvider.getGlobalVersion())) {
			return new Status(IStatus.WARNING, "com.privavik.eclipse.modernweb.startup", NodejsVersionProvider.OLD_MSG);
		}
		return Status.OK_STATUS;
	}

}
