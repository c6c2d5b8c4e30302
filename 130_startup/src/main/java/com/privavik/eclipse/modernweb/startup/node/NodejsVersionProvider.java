/*
 * Fetches the Node.js release list and decides whether a given version string is usable. One
 * lazily created instance holds the shared version array and a cachedUsed flag. Both are set
 * together by the callback of the obtaining job and then read by validateVersion, which reports
 * the first problem it finds.
 */
package com.privavik.eclipse.modernweb.startup.node;

import com.privavik.eclipse.modernweb.startup.ModernWebStartupPlugin;
import com.privavik.eclipse.modernweb.startup.versions.IVersionCallback;
import com.privavik.eclipse.modernweb.startup.versions.VersionProvider;
import com.privavik.eclipse.modernweb.startup.versions.VersionsObtainJob;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NodejsVersionProvider extends VersionProvider {

	public static final String OLD_MSG = "Angular CLI may not work with Node.js versions below 6.7.0";

	private static final int MIN_MAJOR = 6;
	private static final int MIN_MINOR = 7;
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	static NodejsVersionProvider instance = null;
	
	public static NodejsVersionProvider getInstance() {
		if (instance == null) {
			instance = new NodejsVersionProvider();
		}
		return instance;
	}

	private NodejsVersionProvider() {
	}

	@Override
	protected VersionsObtainJob createObtainingJob(final IVersionCallback releaseCallback) {
		return new NodejsVersionsObtainJob(new IVersionCallback() {
			
			@Override
			public void versionsObtained(String[] versions) {
				// The versions and cachedUsed are updated together under the instance lock. The
				// outer callback is then called outside the lock.
				synchronized (instance) {
					NodejsVersionProvider.this.versions = versions;
					cachedUsed = false;
				}
				releaseCallback.versionsObtained(versions);
			}

			@Override
			public void cachedVersionsObtained(String[] versions) {
				synchronized (instance) {
					NodejsVersionProvider.this.versions = versions;
					// Recording that cached data was used lets validateVersion later warn about
					// the network.
					cachedUsed = true;
				}
				releaseCallback.cachedVersionsObtained(versions);
			}
		});
	}
	
	/**
	 * Compares only the first two dot-separated numbers against 6.7. For example, "6.6.1" gives
	 * true, "6.7.0" and "10.0" give false. A single part such as "6" gives false, and so does a
	 * non-numeric part as in "v5.1".
	 */
	public boolean isOld(String ver) {
		String[] parts = ver.split("\\.");
		if (parts.length > 1) {
			try {
				int major = Integer.parseInt(parts[0]);
				if (major < MIN_MAJOR) {
					return true;
				} else if (major > MIN_MAJOR) {
					return false;
				}
				int minor = Integer.parseInt(parts[1]);
				if (minor >= MIN_MINOR) {
					return false;
				}
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;

	}
	
	/**
	 * Checks run in order: null is accepted, blank and unknown versions are errors, then come the
	 * old-version warning and the cached-list warning. So an old version never reports the cache
	 * warning.
	 */
	public static IStatus validateVersion(String version) {
		if (version == null) {
			return Status.OK_STATUS;
		}
		version = version.trim();
		if (version.isEmpty()) {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.startup", String.format("%s version should be specified", "Node.js"));
		}
		if (!getInstance().isSupported(version)) {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.startup", "Node.js version " + version + " does not exist");
		}
		if (getInstance().isOld(version)) {
			return new Status(IStatus.WARNING, "com.privavik.eclipse.modernweb.startup", OLD_MSG);
		}
		if (getInstance().cachedUsed) {
			return ModernWebStartupPlugin.createWarningStatus(String.format("Could not update %s version list. Please check your network connection.", "Node.js"));
		}
		return Status.OK_STATUS;
	}
	
}
