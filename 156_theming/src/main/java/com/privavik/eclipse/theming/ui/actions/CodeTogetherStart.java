/*
 * Command handler that shows CodeTogetherInstallPrompt over the active shell and calls
 * CodeTogetherHook.installCodeTogether() when the dialog closes with OK. If the user asked to stop
 * seeing these actions, promotion is turned off. It is enabled only while the named bundle is not
 * installed.
 */
package com.privavik.eclipse.theming.ui.actions;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.theming.ui.internal.CodeTogetherHook;
import com.privavik.eclipse.theming.ui.internal.CodeTogetherInstallPrompt;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.window.Window;

public class CodeTogetherStart extends AbstractHandler {
    public CodeTogetherStart() {
    }

    public Object execute(ExecutionEvent event) throws ExecutionException {
        CodeTogetherInstallPrompt installPrompt = new CodeTogetherInstallPrompt(
                PlatformUIUtil.getActiveShell(), true);
        int returnValue = installPrompt.open();

        if (returnValue == Window.OK){
            CodeTogetherHook.installCodeTogether();
        }
        // Checked apart from the return code, so cancelling with the stop option still turns
        // promotion off.
        if (installPrompt.isStopShowingCodeTogetherActions())
            CodeTogetherHook.setAllowCodeTogetherPromotion(false);

        return null;
    }

    public boolean isEnabled() {
        if (Platform.getBundle("com.privavik.eclipse.codetogether.ui") == null) //$NON-NLS-1$
            return true;

        return false;
    }
}
