// Stand-in for the JavaScript editor UI of the JavaScript development tools (org.eclipse.wst.jsdt.ui), which no registry serves: the UI plug-in's helpers.
package org.eclipse.wst.jsdt.internal.ui;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class JavaScriptPlugin {

	/** The shell of the active workbench window, or null. */
	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window == null ? null : window.getShell();
	}

	private static final JavaScriptPlugin DEFAULT = new JavaScriptPlugin();

	public static JavaScriptPlugin getDefault() {
		return DEFAULT;
	}

	/** The document provider of script files (the one the workbench registers for .js). */
	public org.eclipse.ui.texteditor.IDocumentProvider getCompilationUnitDocumentProvider() {
		return org.eclipse.ui.texteditor.DocumentProviderRegistry.getDefault().getDocumentProvider("js");
	}
}
