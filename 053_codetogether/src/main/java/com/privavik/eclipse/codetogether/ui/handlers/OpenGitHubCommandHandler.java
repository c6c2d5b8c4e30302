/*
 * Command handler that opens a fixed repository address through PlatformUIUtil.openLink each time
 * it runs, returning null since there is no result.
 */
package com.privavik.eclipse.codetogether.ui.handlers;

import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenGitHubCommandHandler extends AbstractHandler {

    private static final String GITHUB_CT_URL = "https://github.com/example-org/example-repo/";

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        PlatformUIUtil.openLink(GITHUB_CT_URL);
        return null;
    }

}
