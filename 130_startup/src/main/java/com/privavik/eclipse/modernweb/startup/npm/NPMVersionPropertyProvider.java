/*
 * Supplies the NPM version choices and validation for the project data model under the NPM_VERSION
 * key. Versions from the NPMVersionProvider singleton are sorted, stripped of releases below 3,
 * and cut to the last ten by NPMVersionUtil before becoming descriptors. Validation treats the
 * default marker as the system npm. It also checks the Node.js property, because a non-default
 * Node version brings its own npm. The npm command name depends on the operating system.
 */
package com.privavik.eclipse.modernweb.startup.npm;

import com.privavik.eclipse.modernweb.startup.GlobalVersionPropertyProvider;
import com.privavik.eclipse.modernweb.startup.NodeConstants;
import com.privavik.eclipse.modernweb.startup.angular.IAngularProjectDataModelProvider;
import com.privavik.eclipse.modernweb.startup.node.INodejsProjectDataModelProperties;
import com.privavik.eclipse.modernweb.startup.versions.VersionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class NPMVersionPropertyProvider extends GlobalVersionPropertyProvider {

	public NPMVersionPropertyProvider(IAngularProjectDataModelProvider hostProvider) {
		super(hostProvider);
	}
	
	@Override
	protected String[] getDefaultVersions() {
		return NodeConstants.DEFAULT_NPM_VERSIONS;
	}

	@Override
	public String getPropertyName() {
		return INodejsProjectDataModelProperties.NPM_VERSION;
	}
	
	@Override
	protected VersionProvider getVersionProvider() {
		return NPMVersionProvider.getInstance();
	}

	@Override
	protected void doUpdateVersions(String[] versionsList) {
		versions.clear();
		// This must be computed before versionsList is reassigned below, because the identity test
		// only matches the original default array instance.
		boolean defaultVersions = versionsList == getDefaultVersions();
		// An empty list skips sorting and filtering and yields no descriptors. In that case no
		// change event is fired.
		if (versionsList.length > 0) {
			versionsList = NPMVersionUtil.getFilteredVersions(getSortedVersions(versionsList, 3,2,1));
		}
		List<String> resultList = new ArrayList<>(Arrays.asList(versionsList));
		versions.addAll(createPropDescriptors(resultList,defaultVersions));
		if (hostProvider.getDataModel() != null && resultList.size() > 0) {
			hostProvider.fireModelChange(getPropertyName(), 2);
		}
	}

	@Override
	public IStatus validate() {
		String version = hostProvider.getDataModel().getStringProperty(getPropertyName());
		// For the system npm, a failing superclass status takes precedence. Otherwise, choosing a
		// specific Node.js version downgrades the result to a warning that its bundled npm will be
		// used.
		if ("DEFAULT_VER_CONSTANT".equals(version)) {
			IStatus res = super.validate();
			if (!res.isOK()) {
				return res;
			}
			String nodeVersion = hostProvider.getDataModel().getStringProperty(INodejsProjectDataModelProperties.NODEJS_VERSION);
			if (!"DEFAULT_VER_CONSTANT".equals(nodeVersion)) {
				return new Status(IStatus.WARNING, "com.privavik.eclipse.modernweb.startup", "NPM bundled with chosen Node.js version will be used instead of system one.");
			}
			return res;
		}
		return NPMVersionProvider.validateVersion(version);
	}

	@Override
	protected String getLabel() {
		return "NPM";
	}

	@Override
	protected String getConsoleCommand() {
		// Windows runs npm through the npm.cmd wrapper. Other systems use plain npm.
		return Platform.getOS().equals("win32") ? "npm.cmd" : "npm";
	}

	@Override
	protected IStatus validateDefaultVersion(String value) {
		// An empty global version string gives the not-found warning. A global major version below
		// 3 gives the old-version warning.
		if ("".equals(globalVersionProvider.getGlobalVersion())) {
			return new Status(IStatus.WARNING, "com.privavik.eclipse.modernweb.startup", "System NPM installation can't be found");
		} 
		
		if (NPMVersionProvider.getInstance().isOld(globalVersionProvider.getGlobalVersion())) {
			return new Status(IStatus.WARNING, "com.privavik.eclipse.modernweb.startup", "NPM versions below 3.x can cause problems while using Angular CLI");
		}
		return Status.OK_STATUS;		
	}

}
