/*
 * Runs workbench commands whose id starts with "codemix." by passing the rest of the id to the
 * engine.
 */
package com.privavik.eclipse.code.ui.bindings;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.ui.CodeUI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class GenericCodeMixCommandHandler extends AbstractHandler {

  private static final String CODEMIX_PREFIX = "codemix.";

  public Object execute(ExecutionEvent event) throws ExecutionException {
    Command command = event.getCommand();
    // A missing command or id, or an id without the prefix, is only logged as a warning.
    if (command == null || command.getId() == null
        || !command.getId().startsWith(CODEMIX_PREFIX)) {
      CodeUI
          .getDefault()
          .getLog()
          .log(
              new Status(IStatus.WARNING, "com.privavik.eclipse.code.ui",
                  "Can't execute and invalid parametrized command"));
      return null;
    }

    // Strips the prefix, for example "codemix.format" becomes the engine command "format".
    String engineCommandId = command.getId()
        .substring(CODEMIX_PREFIX.length());
    EngineService.getEngine().executeCommand(engineCommandId);
    // Returns null because nothing is handed back to the command framework.
    return null;
  }

}
