/*
 * Supplies the list of published NPM versions through one shared provider and checks a chosen
 * version against it. createObtainingJob wraps the caller's callback. The wrapper updates the
 * inherited versions and cachedUsed fields under a lock on the singleton, then tells the caller.
 * validateVersion later reads those fields through isSupported and cachedUsed. isOld flags
 * versions whose major number is below 3.
 */
package com.privavik.eclipse.code.common.core.npm.versions;

import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;
import com.privavik.eclipse.code.common.core.versions.IVersionCallback;
import com.privavik.eclipse.code.common.core.versions.VersionProvider;
import com.privavik.eclipse.code.common.core.versions.VersionsObtainJob;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NPMVersionProvider extends VersionProvider {

	public static final String OLD_MSG = "NPM versions below 3.x can cause problems while using Angular CLI";

	private static final int MIN_MAJOR = 3;

	public static final String NPM_URL = "https://registry.npmjs.org/npm";

	/**
	 * Created lazily by getInstance; the callbacks in createObtainingJob lock on it while they
	 * replace the shared list.
	 */
	static NPMVersionProvider instance;

	public static NPMVersionProvider getInstance() {
		if (instance == null) {
			instance = new NPMVersionProvider();
		}
		return instance;
	}

	private NPMVersionProvider() {
	}

	@Override
	protected VersionsObtainJob createObtainingJob(final IVersionCallback provider) {
		return new NPMVersionsObtainJob(new IVersionCallback() {
			@Override
			public void versionsObtained(String[] versions) {
				// A fresh list clears cachedUsed, so validateVersion stops warning about the
				// network.
				synchronized (instance) {
					NPMVersionProvider.this.versions = versions;
					NPMVersionProvider.this.cachedUsed = false;
				}
				provider.versionsObtained(versions);
			}

			@Override
			public void cachedVersionsObtained(String[] versions) {
				synchronized (instance) {
					NPMVersionProvider.this.versions = versions;
					NPMVersionProvider.this.cachedUsed = true;
				}
				provider.cachedVersionsObtained(versions);
			}
		}, NPM_URL);
	}

	/**
	 * Reads the text before the first dot as the major number. "2.15.1" gives 2, which is below
	 * MIN_MAJOR, so the result is true; "10.2.0" gives false. A string with no dot, a leading dot,
	 * or a non-numeric major such as "latest" counts as not old.
	 */
	public boolean isOld(String version) {
		if (version == null) {
			return false;
		}
		int idx = version.indexOf('.');
		if (idx > 0) {
			String start = version.substring(0, idx).trim();
			try {
				int first = Integer.parseInt(start);
				if (first < MIN_MAJOR) {
					return true;
				}
				return false;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Checks run from most to least severe, and the first match wins. Null means the feature is
	 * switched off and passes. A blank or unknown version is an error. After that, an old version
	 * or a list read from cache gives a warning.
	 */
	public static IStatus validateVersion(String version) {
		if (version == null) {
			return Status.OK_STATUS;
		}
		version = version.trim();
		if (version.isEmpty()) {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.common.core",
					String.format("%s version should be specified", "NPM"));
		}
		if (!getInstance().isSupported(version)) {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.common.core",
					"NPM version " + version + " does not exist");
		}
		if (getInstance().isOld(version)) {
			return new Status(IStatus.WARNING, "com.privavik.eclipse.code.common.core",
					NPMVersionProvider.OLD_MSG);
		}

		if (getInstance().cachedUsed) {
			return CodeCommonCore.createWarningStatus(String.format("Could not update %s version list. Please check your network connection.", "NPM"));
		}

		return Status.OK_STATUS;
	}

	private class NPMVersionsObtainJob extends VersionsObtainJob {

		public NPMVersionsObtainJob(IVersionCallback provider, String... url) {
			super("Obtaining NPM versions", provider, url);
		}

		@Override
		protected String getBundledCacheFile() {
			// The bundled cache path handed to the base job for this provider.
			return "cache/npm.json";
		}

	}

}
