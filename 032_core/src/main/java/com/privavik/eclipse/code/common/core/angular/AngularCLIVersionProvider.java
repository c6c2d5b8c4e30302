/*
 * Supplies Angular CLI version lists through one shared provider and checks proposed CLI project
 * names. The job it creates wraps the caller's callback. Each result, fresh or cached, is first
 * stored in the inherited versions field with a cachedUsed flag, under a lock on the shared
 * instance, and only then passed to the caller. Name validation is static and needs no instance.
 */
package com.privavik.eclipse.code.common.core.angular;

import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;
import com.privavik.eclipse.code.common.core.versions.IVersionCallback;
import com.privavik.eclipse.code.common.core.versions.VersionProvider;
import com.privavik.eclipse.code.common.core.versions.VersionsObtainJob;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AngularCLIVersionProvider extends VersionProvider {


	/**
	 * Compared case-insensitively, so "App" or "TEST" is rejected as well.
	 */
	protected static final String[] PROJECT_NAME_RESERVED_WORDS = new String[] {"test", "ember", "ember-cli", "vendor", "app"};
	static VersionProvider instance;
	
	/**
	 * Creates the provider lazily on first call; later calls return the same object, which the
	 * callbacks below lock on.
	 */
	public static VersionProvider getInstance() {
		if(instance == null)
			instance = new AngularCLIVersionProvider();
		return instance;
		
	}
	private AngularCLIVersionProvider() {}


	
	@Override
	protected VersionsObtainJob createObtainingJob(IVersionCallback callback) {
		return new AngularCLIVersionsObtainJob(new IVersionCallback() {
			
			@Override
			public void versionsObtained(String[] versions) {
				synchronized (instance) {
					AngularCLIVersionProvider.this.versions = versions;
					cachedUsed = false;
				}
				callback.versionsObtained(versions);

			}
			
			@Override
			public void cachedVersionsObtained(String[] versions) {
				synchronized (instance) {
					AngularCLIVersionProvider.this.versions = versions;
					cachedUsed = true;
				}
				callback.cachedVersionsObtained(versions);
			}
		});
	}

	public static IStatus validateCLIProjectName(String name) {
		if(name == null || name.isEmpty())
			return CodeCommonCore.createErrorStatus("Name cannot be empty.");
		for(String reservedWord : PROJECT_NAME_RESERVED_WORDS) {
			if(name.equalsIgnoreCase(reservedWord))
				return CodeCommonCore.createErrorStatus("Project name '"+reservedWord+"' is not supported by Angular CLI");
		}
		// A pattern mismatch yields only a warning, while empty and reserved names are errors.
		if(!isCLIValidProjectName(name)) {
			return CodeCommonCore.createWarningStatus("Project names must start with a letter and can only contain alphanumeric characters or dashes.\nSegments after dashes must start with a letter.");
		}
		return Status.OK_STATUS;
		
	}

	/**
	 * For example "my-app2" matches, while "my-2app" and "app-" fail because a dash must be
	 * followed by a letter; dots are accepted inside segments.
	 */
	private static boolean isCLIValidProjectName(String s) {
	    // Dash-separated segments, each starting with a letter
      Pattern pattern = Pattern.compile("^[a-zA-Z][.0-9a-zA-Z]*(-[a-zA-Z][.0-9a-zA-Z]*)*$");
      Matcher matcher = pattern.matcher(s);
      if(matcher != null && matcher.matches()) {
        return true;
      }
      return false;
	}
}
