/*
 * Supplies the list of known Node.js versions through one lazily created shared instance and
 * judges single version strings against it. The job built by createObtainingJob stores each list
 * it receives in the inherited versions field, together with a flag saying whether that list came
 * from the cache, and then passes the list on to the caller's callback. validateVersion turns a
 * version string into an Eclipse status using the inherited isSupported check, the 6.7 minimum and
 * that cache flag.
 */
package com.privavik.eclipse.code.common.core.node.versions;

import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;
import com.privavik.eclipse.code.common.core.versions.IVersionCallback;
import com.privavik.eclipse.code.common.core.versions.VersionProvider;
import com.privavik.eclipse.code.common.core.versions.VersionsObtainJob;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NodejsVersionProvider extends VersionProvider {

	public static final String OLD_MSG = "Angular CLI may not work with Node.js versions below 6.7.0";

	private static final int MIN_MAJOR = 6;
	private static final int MIN_MINOR = 7;

	/**
	 * Only getInstance assigns this, because the constructor is private; the job callbacks below
	 * lock on it.
	 */
	static NodejsVersionProvider instance;

	public static NodejsVersionProvider getInstance() {
		if (instance == null) {
			instance = new NodejsVersionProvider();
		}
		return instance;
	}

	private NodejsVersionProvider() {
	}

	@Override
	protected VersionsObtainJob createObtainingJob(final IVersionCallback callback) {
		return new NodejsVersionsObtainJob(new IVersionCallback() {

			@Override
			public void versionsObtained(String[] versions) {
				// The list and the cache flag are updated together under the lock before the
				// caller is notified.
				synchronized (instance) {
					NodejsVersionProvider.this.versions = versions;
					cachedUsed = false;
				}
				callback.versionsObtained(versions);
			}

			@Override
			public void cachedVersionsObtained(String[] versions) {
				synchronized (instance) {
					NodejsVersionProvider.this.versions = versions;
					cachedUsed = true;
				}
				callback.cachedVersionsObtained(versions);
			}
		});
	}

	/**
	 * Only the first two dot-separated parts are read. For example, "6.6.0" gives major 6, equal
	 * to the minimum, and minor 6 below 7, so it returns true. "6.7.1" and "10.0" return false.
	 * "6" has one part, so it returns false. "v6.1" fails to parse, so it also returns false.
	 */
	public boolean isOld(String version) {
		// split version to major and minor
		String[] versions = version.split("\\."); //$NON-NLS-1$
		if (versions.length > 1) {
			try {
				int major = Integer.parseInt(versions[0]);
				if (major < MIN_MAJOR) {
					return true;
				}
				if (major > MIN_MAJOR) {
					return false;
				}
				int minor = Integer.parseInt(versions[1]);
				if (minor < MIN_MINOR) {
					return true;
				}
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * The checks run in a fixed order, so a blank or unsupported version is an error even when it
	 * would also be old. The cache warning is reached only for versions that pass every other
	 * check.
	 */
	public static IStatus validateVersion(String version) {
		if (version == null) {
			return Status.OK_STATUS;
		}
		version = version.trim();
		if (version.isEmpty()) {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.common.core",
					String.format("%s version should be specified", "Node.js"));
		}
		if (!NodejsVersionProvider.getInstance().isSupported(version)) {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.common.core",
					"Node.js version " + version + " does not exist");
		}
		if (NodejsVersionProvider.getInstance().isOld(version)) {
			return new Status(IStatus.WARNING, "com.privavik.eclipse.code.common.core", OLD_MSG);
		}
		if (NodejsVersionProvider.getInstance().cachedUsed) {
			return CodeCommonCore.createWarningStatus(
					String.format(
							"Could not update %s version list. Please check your network connection.",
							"Node.js"));
		}
		return Status.OK_STATUS;
	}
}
