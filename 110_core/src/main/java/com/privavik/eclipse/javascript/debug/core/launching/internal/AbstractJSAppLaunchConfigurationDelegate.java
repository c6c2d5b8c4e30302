package com.privavik.eclipse.javascript.debug.core.launching.internal;

import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

/**
 * Base of the JavaScript application launch delegates; the launch's source locator comes from the
 * launch configuration type's source locator and source path computer (plugin.xml).
 */
public abstract class AbstractJSAppLaunchConfigurationDelegate extends LaunchConfigurationDelegate {
}
