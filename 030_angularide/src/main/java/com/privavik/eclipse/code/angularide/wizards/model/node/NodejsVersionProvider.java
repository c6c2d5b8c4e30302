/*
 * Lazily created singleton that fetches Node.js versions through NodejsVersionsObtainJob. It
 * stores the result with a cached flag while holding a lock on the instance. It also defines how a
 * version is judged: isOld compares against a 6.7 minimum. validateVersion layers checks for
 * emptiness, existence, age and cache use.
 */
package com.privavik.eclipse.code.angularide.wizards.model.node;

import com.privavik.eclipse.modernweb.startup.versions.IVersionCallback;
import com.privavik.eclipse.modernweb.startup.versions.VersionProvider;
import com.privavik.eclipse.modernweb.startup.versions.VersionsObtainJob;
import com.privavik.eclipse.core.ui.util.StatusUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NodejsVersionProvider extends VersionProvider {
	public static final String OLD_MSG = "Angular CLI may not work with Node.js versions below 6.7.0";
	private static final int MIN_MAJOR = 6;
	private static final int MIN_MINOR = 7;
	/**
	 * The constructor is private and only getInstance creates it, so the callbacks below lock this
	 * object.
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

	protected VersionsObtainJob createObtainingJob(final IVersionCallback callback) {
		return new NodejsVersionsObtainJob(new IVersionCallback() {
			@Override
			public void versionsObtained(String[] versions) {
				synchronized (instance) {
					NodejsVersionProvider.this.versions = versions;
					NodejsVersionProvider.this.cachedUsed = false;
				}
				callback.versionsObtained(versions);
			}

			@Override
			public void cachedVersionsObtained(String[] versions) {
				synchronized (instance) {
					NodejsVersionProvider.this.versions = versions;
					NodejsVersionProvider.this.cachedUsed = true;
				}
				callback.cachedVersionsObtained(versions);
			}
		});
	}

	/**
	 * Compares only the first two dot segments. "6.6.0" is old, and "6.7.0" or "8.1" is not. A
	 * single segment such as "6", or a non-numeric one such as "v6.1", is treated as not old.
	 */
	public boolean isOld(String version) {
		String[] segments = version.split("\\.");
		if (segments.length > 1) {
			try {
				int first = Integer.parseInt(segments[0]);
				if (first < MIN_MAJOR) {
					return true;
				}
				if (first > MIN_MAJOR) {
					return false;
				}
				int second = Integer.parseInt(segments[1]);
				if (second < MIN_MINOR) {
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
	 * null counts as valid; other input is trimmed first. Only the first failing check is
	 * reported, so an old version's warning hides the cached-list warning.
	 */
	public static IStatus validateVersion(String version) {
		if (version == null) {
			return Status.OK_STATUS;
		}
		version = version.trim();
		if (version.isEmpty()) {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.angularide",
					String.format("%s version should be specified", "Node.js"));
		}
		if (!getInstance().isSupported(version)) {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.angularide", "Node.js version " + version + " does not exist");
		}
		if (NodejsVersionProvider.getInstance().isOld(version)) {
			return new Status(IStatus.WARNING, "com.privavik.eclipse.code.angularide", OLD_MSG);
		}
		if (getInstance().cachedUsed) {
			return StatusUtil.createWarningStatus(
					String.format("Could not update %s version list. Please check your network connection.", "Node.js"));
		}
		return Status.OK_STATUS;
	}
}
