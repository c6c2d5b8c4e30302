/*
 * Fetches the NPM release list from the npm registry and judges whether a version is usable. One
 * lazily created instance holds the version array and a cachedUsed flag. Both are filled by the
 * callback of a private obtaining job and read by validateVersion. That method checks emptiness,
 * presence in the list, age and cache use, in that order.
 */
package com.privavik.eclipse.modernweb.startup.npm;

import com.privavik.eclipse.modernweb.startup.ModernWebStartupPlugin;
import com.privavik.eclipse.modernweb.startup.versions.IVersionCallback;
import com.privavik.eclipse.modernweb.startup.versions.VersionProvider;
import com.privavik.eclipse.modernweb.startup.versions.VersionsObtainJob;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NPMVersionProvider extends VersionProvider {

	public static final String OLD_MSG = "NPM versions below 3.x can cause problems while using Angular CLI";
	
	private static final int MIN_MAJOR = 3;
	
	/**
	 * Bound to the registry URL passed in createObtainingJob. It only changes the bundled cache
	 * file path.
	 */
	private class NPMVersionsObtainJob extends VersionsObtainJob {

		public NPMVersionsObtainJob(IVersionCallback callback, String ... url) {
			super(callback, url);
		}
		
		@Override
		protected String getBundledCacheFile() {
			return "cache/npm.json";
		}
	}

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	static NPMVersionProvider instance = null;
	
	public static final String NPM_URL = "https://registry.npmjs.org/npm";
	
	public static NPMVersionProvider getInstance() {
		if (instance == null) {
			instance = new NPMVersionProvider();
		}
		return instance;
	}
	
	private NPMVersionProvider() {
	}

	@Override
	protected VersionsObtainJob createObtainingJob(final IVersionCallback releaseCallback) {
		return new NPMVersionsObtainJob(new IVersionCallback() {
			
			@Override
			public void versionsObtained(String[] versions) {
				// The versions and cachedUsed are set together under the instance lock before the
				// caller's callback runs outside it.
				synchronized (instance) {
					NPMVersionProvider.this.versions = versions;
					cachedUsed = false;
				}
				releaseCallback.versionsObtained(versions);
			}

			@Override
			public void cachedVersionsObtained(String[] versions) {
				synchronized (instance) {
					NPMVersionProvider.this.versions = versions;
					cachedUsed = true;
				}
				releaseCallback.cachedVersionsObtained(versions);
			}
		}, NPM_URL);
	}

	/**
	 * Compares only the text before the first dot with 3. For example, "2.15.1" gives true, and
	 * "3.0.0" gives false. A string with no dot or a leading dot, such as "10" or ".5", gives
	 * false, as does a non-numeric major.
	 */
	public boolean isOld(String ver) {
		if (ver == null) {
			return false;
		}
		int idx = ver.indexOf('.');
		if (idx > 0) {
			String start = ver.substring(0, idx).trim();
			try {
				int major = Integer.parseInt(start);
				if (major < MIN_MAJOR) {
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
	 * Null is accepted, while blank or unlisted versions are errors. An old version gets OLD_MSG
	 * before the cache warning is considered.
	 */
	public static IStatus validateVersion(String version) {
		if (version == null) {
			return Status.OK_STATUS;
		}
		version = version.trim();
		if (version.isEmpty()) {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.startup", String.format("%s version should be specified", "NPM"));
		}
		if (!getInstance().isSupported(version)) {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.startup", "NPM version " + version + " does not exist");
		}
		if (getInstance().isOld(version)) {
			return new Status(IStatus.WARNING, "com.privavik.eclipse.modernweb.startup", OLD_MSG);
		}
		if (getInstance().cachedUsed) {
			return ModernWebStartupPlugin.createWarningStatus(String.format("Could not update %s version list. Please check your network connection.", "NPM"));
		}
		return Status.OK_STATUS;
	}
	
}
