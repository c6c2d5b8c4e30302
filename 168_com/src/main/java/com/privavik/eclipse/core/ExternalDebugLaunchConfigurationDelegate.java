package com.privavik.eclipse.core;

import org.eclipse.jdt.internal.launching.JavaRemoteApplicationLaunchConfigurationDelegate;

/**
 * Attaches the Java debugger to a server started outside the workbench, at the host and port
 * of the configuration's connect map (socket attach).
 */
public class ExternalDebugLaunchConfigurationDelegate extends JavaRemoteApplicationLaunchConfigurationDelegate {
}
