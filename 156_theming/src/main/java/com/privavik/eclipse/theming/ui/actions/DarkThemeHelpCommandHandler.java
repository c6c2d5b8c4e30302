/*
 * Command handler that opens a fixed forum page through PlatformUIUtil.openLink and returns null,
 * since the command produces no result value.
 */
package com.privavik.eclipse.theming.ui.actions;

import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Command handler that opens the help forum.
 */
public class DarkThemeHelpCommandHandler extends AbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        PlatformUIUtil.openLink("https://www.devstyle-forums.example/forums/topics/devstyle/");
        return null;
    }
}
