/*
 * Holds the one shared source of Angular CLI versions and the Angular CLI project-name rules.
 * getInstance creates the provider on first use. createObtainingJob wraps the caller's callback so
 * that the provider first records the received versions and whether they came from cache, then
 * passes them on. validateCLIProjectName is static and needs no instance.
 */
package com.privavik.eclipse.modernweb.startup.angular;

import com.privavik.eclipse.modernweb.startup.ModernWebStartupPlugin;
import com.privavik.eclipse.modernweb.startup.versions.IVersionCallback;
import com.privavik.eclipse.modernweb.startup.versions.VersionProvider;
import com.privavik.eclipse.modernweb.startup.versions.VersionsObtainJob;

import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AngularCLIVersionProvider extends VersionProvider {
	// project names reserved by Angular CLI
	protected static final String[] PROJECT_NAME_RESERVED_WORDS = new String[] {
			"test", "ember", "ember-cli", "vendor", "app" };
	static VersionProvider instance = null;

	public static VersionProvider getInstance() {
		if (instance == null)
			instance = new AngularCLIVersionProvider();
		return instance;
	}

	private AngularCLIVersionProvider() {
	}

	@Override
	protected VersionsObtainJob createObtainingJob(IVersionCallback callback) {
		return new AngularCLIVersionsObtainJob(new IVersionCallback() {
			// The fields are set under a lock on the shared instance, and the outer callback runs
			// only after the lock is released.
			@Override
			public void versionsObtained(String[] versions) {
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

	/**
	 * Validates given name against Angular CLI rules (regex and reserved words)
	 * @param name
	 * @return OK status if name is valid, otherwise an error or warning status
	 */
	public static IStatus validateCLIProjectName(String name) {
		// A null or empty name fails with an error, and so does a reserved word, but a pattern
		// mismatch only gives a warning. For example 'App' is an error, 'my-app2' is OK, and
		// 'my-2app' is a warning because the segment after the dash starts with a digit.
		if (name != null && !name.isEmpty()) {
			for (String word : PROJECT_NAME_RESERVED_WORDS)
				// the name is checked ignoring case
				if (name.equalsIgnoreCase(word))
					return ModernWebStartupPlugin.createErrorStatus(
							"Project name '" + word
									+ "' is not supported by Angular CLI");
			if (!Pattern.matches(
					"^[a-zA-Z][.0-9a-zA-Z]*(-[a-zA-Z][.0-9a-zA-Z]*)*$", name))
				return ModernWebStartupPlugin
						.createWarningStatus("Project names must start with a letter and can only contain alphanumeric characters or dashes.\nSegments after dashes must start with a letter.");
			return Status.OK_STATUS;
		}
		return ModernWebStartupPlugin.createErrorStatus("Name cannot be empty.");
	}

}
