/*
 * Command handler that opens the fixed web address held in LEARNINGCENTER_URL through
 * PlatformUIUtil.openLink and returns null, because the command has no result.
 */
package com.privavik.eclipse.codetogether.ui.handlers;

import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenCodeTogetherHomePage extends AbstractHandler {

    private static final String LEARNINGCENTER_URL = "https://www.product.example";

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        PlatformUIUtil.openLink(LEARNINGCENTER_URL);
        return null;
    }

}
