// Stand-in for the EasyStruts library's plug-in class (no registry serves EasyStruts): the workbench access its callers use.
package org.easystruts.eclipse;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public final class EasyStrutsPlugin {

	private EasyStrutsPlugin() {
	}

	/** The active workbench window; null off the UI thread or when no window is active. */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	/** The plug-in id, under which it logs. */
	public static final String PLUGIN_ID = "org.easystruts.eclipse"; //$NON-NLS-1$

	private static final EasyStrutsPlugin DEFAULT = new EasyStrutsPlugin();

	/** The plug-in, for its log. */
	public static EasyStrutsPlugin getDefault() {
		return DEFAULT;
	}

	/** The workbench. */
	public IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	/** The shell of the active workbench window; null when no window is active. */
	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window == null ? null : window.getShell();
	}

	/** A trace line of the class, written when the platform runs in debug mode. */
	public static void println(Class source, String message) {
		if (Platform.inDebugMode())
			System.out.println(source.getName() + ": " + message); //$NON-NLS-1$
	}

	/** A trace line of the object's class. */
	public static void println(Object source, String message) {
		println(source.getClass(), message);
	}

	/** Writes the error to the platform log. */
	public void log(Throwable e) {
		Platform.getLog(EasyStrutsPlugin.class).log(new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(e.getMessage()), e));
	}
}
