/*
 * An output console bound to an engine stream id: it prints batches of text changes and, when its
 * page is activated, asks the engine to activate the matching stream. Activating it through
 * activate(true) skips that engine call once.
 */
package com.privavik.eclipse.code.ui.console;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.Change;
import com.privavik.eclipse.code.core.engine.model.Range;

import java.util.List;

public class OutputConsole extends AbstractMessageConsole {
  
  private boolean suppressNotification;
  private String id;

  public OutputConsole(String id, String name) {
    super(name);
    this.id = id;
  }
  
  public String getId() {
    return id;
  }

  /**
   * With resetOutput true, the next notifyAboutActivation skips the engine call; that method
   * clears the flag after one use either way.
   */
  public void activate(boolean resetOutput) {
    suppressNotification = resetOutput;
    activate();
  }
  
  public void notifyAboutActivation() {
    if (!suppressNotification)
      EngineService.getEngine().activateOutputStream(id);
    suppressNotification = false;
  }
    
  /**
   * A batch that looks like a full rewrite clears the console first; then each change's text is
   * printed as its own info line.
   */
  void printOutput(List<Change> changes) {
   if (changes.isEmpty())
     return;
   if (shouldClearConsole(changes))
     clearConsole();
   changes.forEach(change -> printInfo(change.getText()));
  }

  private boolean shouldClearConsole(List<Change> changes) {
    Range position = changes.get(0).getPosition();
    if (position.getStartLineNumber() <= 1 && position.getEndColumn() == 0)
      return true;
    boolean isBlockComming = position.getEndLineNumber() - position.getStartLineNumber() > 0;
    if (isBlockComming && changes.get(0).getText().trim().isEmpty())
      return true;
    return false;
  }
}
