/*
 * Holds the display data key that the splash dialog clears.
 */
package com.privavik.eclipse.startup.splash;

public class SplashShellManager {
	public static final String SPLASH_SHELL_KEY = "org.eclipse.ui.workbench.splashShell"; //$NON-NLS-1$
}
