/*
 * Supplies the NPM version choices and their validation for the Angular project data model,
 * building on GlobalVersionPropertyProvider. doUpdateVersions sorts the candidates, filters them
 * with NPMVersionUtil and puts descriptors into the inherited list. validate checks the
 * DEFAULT_VER_CONSTANT sentinel through the superclass and then compares it with the Node.js
 * property in the same model. An explicit version is checked only by NPMVersionProvider. The
 * console command depends on the operating system, so version detection runs npm.cmd on Windows.
 */
package com.privavik.eclipse.code.angular.npm;

import com.privavik.eclipse.code.angular.IAngularProjectDataModelProvider;
import com.privavik.eclipse.code.angular.version.GlobalVersionPropertyProvider;
import com.privavik.eclipse.code.common.core.npm.versions.NPMVersionProvider;
import com.privavik.eclipse.code.common.core.npm.versions.NPMVersionUtil;
import com.privavik.eclipse.code.common.core.versions.NodeConstants;
import com.privavik.eclipse.code.common.core.versions.VersionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class NPMVersionPropertyProvider extends GlobalVersionPropertyProvider {

	public NPMVersionPropertyProvider(IAngularProjectDataModelProvider dataModelProvider) {
		super(dataModelProvider);
	}

	@Override
	protected String[] getDefaultVersions() {
		return NodeConstants.DEFAULT_NPM_VERSIONS;
	}

	@Override
	public String getPropertyName() {
		return "INodejsProjectDataModelProperties.NPM_VERSION";
	}

	@Override
	protected VersionProvider getVersionProvider() {
		return NPMVersionProvider.getInstance();
	}

	@Override
	protected void doUpdateVersions(String[] versions) {
		this.versions.clear();
		// The default flag is worked out from the raw input, before sorting and filtering can
		// change the list.
		boolean isDefault = Arrays.equals(versions, getDefaultVersions());
		List<String> resultList = new ArrayList<String>(Arrays.asList(versions));
		// An empty input stays an empty copy and skips sorting and filtering, so no descriptors
		// are made and no change is fired.
		if (resultList.size() > 0) {
			resultList = NPMVersionUtil.getFilteredVersions(getSortedVersions(versions, 3, 2, 1));
		}
		this.versions.addAll(createPropDescriptors(resultList, isDefault));

		if (hostProvider.getDataModel() != null && resultList.size() > 0) {
			hostProvider.fireModelChange(getPropertyName(), 2);
		}
	}

	@Override
	public IStatus validate() {
		String version = hostProvider.getDataModel().getStringProperty(getPropertyName());
		if ("DEFAULT_VER_CONSTANT".equals(version)) {

			IStatus res = super.validate();
			// A failure from the superclass takes priority over the Node.js-related warning below.
			if (!res.isOK()) {
				return res;
			}

			String nodeVersion = hostProvider.getDataModel()
					.getStringProperty("INodejsProjectDataModelProperties.NODEJS_VERSION");

			// When a specific Node.js version is selected, the system NPM version that was just
			// validated is not the one used, so the result becomes a warning. A sentinel Node.js
			// value keeps the superclass result.
			if (!"DEFAULT_VER_CONSTANT".equals(nodeVersion)) {
				return new Status(IStatus.WARNING, "com.privavik.eclipse.code.angular",
						"NPM bundled with chosen Node.js version will be used instead of system one.");
			}

			return res;
		}

		// Explicit NPM versions skip super.validate entirely, unlike the Node.js provider, which
		// runs it after its own check passes.
		return NPMVersionProvider.validateVersion(version);
	}

	@Override
	protected String getLabel() {
		return "NPM";
	}

	@Override
	protected String getConsoleCommand() {
		return Platform.getOS().equals("win32") ? "npm.cmd" : "npm";
	}

	@Override
	protected IStatus validateDefaultVersion(String version) {
		// Both checks look at the detected global NPM version. An empty value gives the not-found
		// warning before the age check can run.
		if ("".equals(globalVersionProvider.getGlobalVersion())) {
			return new Status(IStatus.WARNING, "com.privavik.eclipse.code.angular",
					"System NPM installation can't be found");
		}
		if (NPMVersionProvider.getInstance().isOld(globalVersionProvider.getGlobalVersion())) {
			return new Status(IStatus.WARNING, "com.privavik.eclipse.code.angular",
					"NPM versions below 3.x can cause problems while using Angular CLI");
		}
		return Status.OK_STATUS;
	}
}
