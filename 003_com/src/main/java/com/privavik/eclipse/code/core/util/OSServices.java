/*
 * Answers two platform questions from system properties and the environment: whether Windows is
 * Vista or later, and where the user's home directory is. Windows versions are recognized by
 * comparing the lowercased os.name with fixed names. Windows 8 is also recognized from an NT name
 * together with an os.version of at least 6.2. getUserHome works out the home directory once and
 * caches it in a static field. On Windows it prefers the USERPROFILE directory when that exists
 * and differs from user.home, and it logs that choice.
 */
package com.privavik.eclipse.code.core.util;

import com.privavik.eclipse.code.core.CodeCore;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

public class OSServices {
	/**
	 * System property name for the user home directory.
	 */
	private static final String SYSPROP_USER_HOME = "user.home"; //$NON-NLS-1$

	/**
     * System property used to override the user.home property.
     */
	private static final String OVERRIDE_USER_HOME_PROP = "com.privavik.override.user.home"; //$NON-NLS-1$
	
	/**
	 * Environment variable that getUserHome checks on Windows as the alternative home directory.
	 */
	private static final String WINDOWS_USER_PROFILE_ENV_VAR = "USERPROFILE"; //$NON-NLS-1$

	private static final String VISTA = "windows vista"; //$NON-NLS-1$
	private static final String WINDOWS7 = "windows 7"; //$NON-NLS-1$
	private static final String WINSVR2008 = "windows server 2008"; //$NON-NLS-1$
	
	/**
	 * Cache used by getUserHome. It is null until the first call, and after that the stored value
	 * is returned without checking again.
	 */
	private static File detectedUserHome = null;
	private static final String WINDOWS8 = "windows 8";
	private static final String WINDOWS10 = "windows 10";
	private static final String WINDOWSNT = "windows nt";
	private static final Version WINDOWS8OSVERSION = Version.parseVersion("6.2");
	
	/**
	 * True only when the lowercased os.name equals one of the listed names or is accepted by
	 * isWindows8. Any other name gives false.
	 */
	public static final boolean isWindowsVistaOrLater() {
		final String osLower = System.getProperty("os.name").toLowerCase();
		if ((VISTA.equals(osLower) || WINDOWS7.equals(osLower) || WINSVR2008.equals(osLower) || isWindows8(osLower) || WINDOWS10.equals(osLower))) {
			return true;
		}
		return false;
	}

	/**
	 * Example: os.name "Windows NT (unknown)" with os.version "10.0" starts with "windows nt", and
	 * 10.0 compares at or above 6.2, so it counts. An os.version of "6.1" would not.
	 */
	private static boolean isWindows8(String osLower) {
		if (WINDOWS8.equals(osLower)) {
			return true;
		}
		if (osLower != null && osLower.startsWith(WINDOWSNT) && System.getProperty("os.version") != null) {
			final Version version = Version.parseVersion(System.getProperty("os.version"));
			if (version.compareTo(WINDOWS8OSVERSION) >= 0) {
				return true;
			}
		}
		return false;
	}

	public static final File getUserHome() {
		if (detectedUserHome != null) {
			return detectedUserHome;
		}
		// user.home is the default on every platform, and only Windows gets the USERPROFILE check.
		File userHome = new File(System.getProperty(SYSPROP_USER_HOME));
		if ("win32".equals(Platform.getOS())) //$NON-NLS-1$
		{
			String alternateHomePath = System.getenv(WINDOWS_USER_PROFILE_ENV_VAR);
			if (alternateHomePath != null) {
				File alternateHome = new File(alternateHomePath);
				if (alternateHome.exists() && !userHome.equals(alternateHome)) {
					CodeCore.getDefault().log(
							MessageFormat.format("Detected incorrect user home from Java; assuming correct value as {0}", alternateHome));
					// Records the corrected path in the override property before it is used and
					// cached.
					System.setProperty(OVERRIDE_USER_HOME_PROP, alternateHomePath);
					userHome = alternateHome;
				}
			}
		}
		detectedUserHome = userHome;
		return userHome;
	}
}
