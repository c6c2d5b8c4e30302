package com.privavik.eclipse.code.ui.bindings;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

/**
 * Key binding lookups for commands.
 */
public class KeyUtil {

	/**
	 * The active key binding of the command in display form (e.g. "Ctrl+Shift+P"), or null when
	 * the command has none or the workbench is not running.
	 */
	public static String getFormattedKeybindingFor(String commandId) {
		if (!PlatformUI.isWorkbenchRunning())
			return null;
		IBindingService bindingService = PlatformUI.getWorkbench().getService(IBindingService.class);
		return bindingService != null ? bindingService.getBestActiveBindingFormattedFor(commandId) : null;
	}
}
