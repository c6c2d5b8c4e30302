/*
 * Eclipse command handler that, when its command executes, opens a fixed community chat page
 * through PlatformUIUtil.openLink.
 */
package com.privavik.eclipse.codetogether.ui.handlers;

import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenGitterCommandHandler extends AbstractHandler {

  private static final String GITTER_CT_URL = "https://gitter.im/example-org/community/";

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    PlatformUIUtil.openLink(GITTER_CT_URL);
    // The command yields no result value, so null is returned.
    return null;
  }
}
