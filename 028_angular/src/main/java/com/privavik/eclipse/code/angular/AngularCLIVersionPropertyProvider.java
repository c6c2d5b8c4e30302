/*
 * Supplies the Angular CLI version choices for the project data model and validates the chosen
 * value. The base class obtains version strings from AngularCLIVersionProvider and hands them to
 * doUpdateVersions, which rebuilds the descriptor list and tells the host model that the property
 * changed. getPropertyDescriptor and validate both read the current property value from the host's
 * data model, so that model must exist before either is called.
 */
package com.privavik.eclipse.code.angular;

import com.privavik.eclipse.code.angular.version.AbstractVersionPropertyProvider;
import com.privavik.eclipse.code.common.core.angular.AngularCLIVersionProvider;
import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;
import com.privavik.eclipse.code.common.core.util.ValidationUtil;
import com.privavik.eclipse.code.common.core.versions.VersionProvider;
import com.vdurmont.semver4j.Semver;
import com.vdurmont.semver4j.SemverException;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

public class AngularCLIVersionPropertyProvider extends AbstractVersionPropertyProvider {

	/**
	 * Empty array: it is both the fallback list and the marker that doUpdateVersions compares
	 * against to tell when no real versions were supplied.
	 */
	private static final String[] DEFAULT_CLI_VERSIONS = new String[0];

	public AngularCLIVersionPropertyProvider(IAngularProjectDataModelProvider hostProvider) {
		super(hostProvider);
	}

	@Override
	protected String[] getDefaultVersions() {
		return DEFAULT_CLI_VERSIONS;
	}

	@Override
	public String getPropertyName() {
		return IAngularProjectDataModelProperties.CLI_VERSION;
	}

	@Override
	protected VersionProvider getVersionProvider() {
		return AngularCLIVersionProvider.getInstance();
	}

	@Override
	protected void doUpdateVersions(String[] versions) {
		// The list is rebuilt from scratch on each update, so versions from an earlier fetch never
		// linger beside new ones.
		this.versions.clear();
		List<String> result = getSortedVersions(versions, 3, 2, 1);
		// The flag passed to createPropDescriptors is true only when the input is exactly the
		// empty default array.
		this.versions.addAll(createPropDescriptors(result, Arrays.equals(versions, DEFAULT_CLI_VERSIONS)));
		// The host is notified only when a data model exists and sorting produced at least one
		// version, so an empty update leaves listeners untouched.
		if (hostProvider.getDataModel() != null && result.size() > 0) {
			hostProvider.fireModelChange(getPropertyName(), 2);
		}
	}

	@Override
	public DataModelPropertyDescriptor getPropertyDescriptor() {
		// While no value is selected the UI gets the loading placeholder instead of a lookup in
		// the list.
		if (ValidationUtil.isNullOrEmpty(hostProvider.getDataModel().getStringProperty(getPropertyName()))) {
			return LOADING_ITEM_LIST_DESCRIPTOR;
		}
		return hostProvider.findDescriptor(getPropertyName(), versions);
	}

	@Override
	public IStatus validate() {
		// The cached-list warning is checked first, so it hides every other check on the value.
		if (isCachedVersionsUsed()) {
			return CodeCommonCore.createWarningStatus(String.format(
					"Could not update %s version list. Please check your network connection.", getLabel()));
		}

		String version = hostProvider.getDataModel().getStringProperty(getPropertyName());
		if (ValidationUtil.isNullOrEmpty(version)) {
			// A list holding only the loading placeholder means versions are still arriving, which
			// gets a different message from a plain missing choice.
			if (versions.size() == 1 && versions.get(0).equals(LOADING_ITEM_LIST_DESCRIPTOR)) {
				return new Status(IStatus.ERROR, AngularCorePlugin.PLUGIN_ID,
						"Angular CLI version list is empty, please wait or check your connection and proxy settings");
			}
			return new Status(IStatus.ERROR, AngularCorePlugin.PLUGIN_ID, "Angular CLI version should be specified");
		} else {
			try {
				// Parsed with NPM rules; an unparsable string lands in the SemverException branch.
				// For example, "1.0.0-beta.32" compares lower than "1.0.0-rc.0" because the
				// prerelease "beta" sorts before "rc", so it is rejected, while "1.0.0" passes.
				Semver otherVersion = new Semver(version, Semver.SemverType.NPM);
				if (otherVersion.isLowerThan("1.0.0-rc.0")) {
					return new Status(IStatus.ERROR, AngularCorePlugin.PLUGIN_ID,
							"Angular CLI versions before 1.0.0-rc.0 are not supported");
				}

			} catch (SemverException e) {
				return new Status(IStatus.ERROR, AngularCorePlugin.PLUGIN_ID,
						"Invalid Angular CLI version: " + version);
			}
		}
		return Status.OK_STATUS;
	}

	@Override
	protected String getLabel() {
		return "Angular CLI";
	}

}
