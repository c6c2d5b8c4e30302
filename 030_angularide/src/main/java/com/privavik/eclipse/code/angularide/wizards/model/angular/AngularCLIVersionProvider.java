/*
 * Lazily created singleton that fetches Angular CLI versions through AngularCLIVersionsObtainJob.
 * createObtainingJob wraps the caller's callback. Before passing the result on, the wrapper stores
 * the versions and the cachedUsed flag in the inherited fields while holding a lock on the
 * instance. The class also holds a static check of project names against CLI naming rules.
 */
package com.privavik.eclipse.code.angularide.wizards.model.angular;

import com.privavik.eclipse.modernweb.startup.versions.IVersionCallback;
import com.privavik.eclipse.modernweb.startup.versions.VersionProvider;
import com.privavik.eclipse.modernweb.startup.versions.VersionsObtainJob;
import com.privavik.eclipse.core.ui.util.StatusUtil;

import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AngularCLIVersionProvider extends VersionProvider {
	/**
	 * Compared case-insensitively, so "App" or "TEST" is rejected as well.
	 */
	protected final static String[] PROJECT_NAME_RESERVED_WORDS = new String[] {
			"test", "ember", "ember-cli", "vendor", "app" };
	static VersionProvider instance;

	/**
	 * Not synchronized; the first caller creates the instance.
	 */
	public static VersionProvider getInstance() {
		if (instance == null) {
			instance = new AngularCLIVersionProvider();
		}
		return instance;
	}

	private AngularCLIVersionProvider() {
	}

	protected VersionsObtainJob createObtainingJob(final IVersionCallback callback) {
		return new AngularCLIVersionsObtainJob(new IVersionCallback() {
			@Override
			public void versionsObtained(String[] versions) {
				// The constructor is private and only getInstance calls it, so this lock is on
				// this same object.
				synchronized (instance) {
					AngularCLIVersionProvider.this.versions = versions;
					AngularCLIVersionProvider.this.cachedUsed = false;
				}
				callback.versionsObtained(versions);
			}

			@Override
			public void cachedVersionsObtained(String[] versions) {
				synchronized (instance) {
					AngularCLIVersionProvider.this.versions = versions;
					AngularCLIVersionProvider.this.cachedUsed = true;
				}
				callback.cachedVersionsObtained(versions);
			}
		});
	}

	public static IStatus validateCLIProjectName(String name) {
		if (name == null || name.isEmpty()) {
			return StatusUtil.createErrorStatus("Name cannot be empty.");
		}
		for (String word : PROJECT_NAME_RESERVED_WORDS) {
			if (name.equalsIgnoreCase(word)) {
				return StatusUtil.createErrorStatus("Project name '" + word + "' is not supported by Angular CLI");
			}
		}
		// Each dash-separated segment must start with a letter. "my-app2" passes, while "my-2app"
		// or "2app" gets only a warning, not an error.
		if (!Pattern.matches("^[a-zA-Z][.0-9a-zA-Z]*(-[a-zA-Z][.0-9a-zA-Z]*)*$", name)) {
			return StatusUtil.createWarningStatus("Project names must start with a letter and can only contain alphanumeric characters or dashes.\nSegments after dashes must start with a letter.");
		}
		return Status.OK_STATUS;
	}
}
