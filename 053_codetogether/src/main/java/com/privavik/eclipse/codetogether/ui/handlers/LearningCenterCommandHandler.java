/*
 * Command handler that opens a fixed documentation address through PlatformUIUtil.openLink and
 * returns null, because the command produces no result.
 */
package com.privavik.eclipse.codetogether.ui.handlers;

import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class LearningCenterCommandHandler extends AbstractHandler {

    private static final String LEARNINGCENTER_URL = "https://docs.product.example";

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        PlatformUIUtil.openLink(LEARNINGCENTER_URL);
        return null;
    }

}
