/*
 * Acts as the reporting plug-in's activator: the constructor records the instance in a static
 * field so getDefault, error and the path helpers can reach it, and stop clears it. It also
 * registers three icon paths with the image registry and resolves the plug-in's install directory
 * and its data subfolder as file-system paths.
 */
package com.privavik.eclipse.reporting.core;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.util.Util;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

public class ReportingCore extends PrivavikPlugin {
	// IDs
	public static final String PLUGIN_ID = "com.privavik.eclipse.reporting";

	public static final String REPORT_EXTENSION = "rptdesign"; //$NON-NLS-1$

	public static final String TEMPLATE_EXTENSION = "rpttemplate"; //$NON-NLS-1$

	public static final String LIB_EXTENSION = "rptlibrary"; //$NON-NLS-1$

	public static final String IMG_OBJ_REPORT = "icons/report.gif"; //$NON-NLS-1$

	public static final String IMG_CAPS_WIZ = "icons/wizban/create_project_wizard.gif"; //$NON-NLS-1$

	public static final String IMG_LAUNCH_WIZ = "icons/wizban/launch_wizard.gif"; //$NON-NLS-1$

	public static final String MYECLIPSE_REPORTS_DATA_HOME_VAR = "MYECLIPSE_REPORTS_DATA_HOME";

	private static ReportingCore plugin;

	public ReportingCore() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception {
		// From here on getDefault returns null, so error and the path helpers must not be called
		// after the bundle stops.
		plugin = null;
		super.stop(context);
	}

	public static ReportingCore getDefault() {
		return plugin;
	}

	public static void error(String message, Throwable t) {
		// A null message is logged as the text "null" through String.valueOf, and the ERROR
		// severity is reused as the status code.
		getDefault().getLog()
				.log(
						new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR,
								String.valueOf(message), t));
	}

	protected void initializeImageRegistry(ImageRegistry reg) {
		addImagesToRegistry(reg, new String[] { IMG_CAPS_WIZ, IMG_LAUNCH_WIZ,
				IMG_OBJ_REPORT });
	}

	public IPath computeMyEclipseMERLibPath() {
		IPath pluginPath = computeMyEclipseMERPluginPath();
		IPath dataPath = pluginPath.append("data");
		return dataPath;
	}

	public IPath computeMyEclipseMERPluginPath() {
		IPath pluginPath = Util.getPluginOSPath(this);

		String deviceId = pluginPath.getDevice();
		// Only on Windows, and only when the path has a device, is the drive letter upper-cased,
		// e.g. device "c:" becomes "C:"; otherwise the path is returned unchanged.
		if (deviceId != null && Util.isWindowsPlatform()) {
			pluginPath = pluginPath.setDevice(deviceId.toUpperCase());
		}

		return pluginPath;
	}

}
