/*
 * A lazily created single manager that registers consoles with the platform console manager: one
 * debug console, made at most once, and output consoles keyed by id. An output console whose name
 * matches a hidden pattern is never created unless the system property
 * "codemix.show.hidden.consoles" is true. Later prints or removals for such an id find nothing and
 * do nothing.
 */
package com.privavik.eclipse.code.ui.console;

import com.privavik.eclipse.code.core.engine.model.Change;
import com.privavik.eclipse.code.core.engine.model.ReplItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;

public class CodeConsoleManager {
  
  /**
   * Read once when the class loads, so the system property has to be set before the JVM starts.
   */
  private static final boolean SHOW_HIDDEN_CONSOLES = Boolean.getBoolean("codemix.show.hidden.consoles");
  
  /**
   * Each entry is a regular expression that must match the whole name, so "Main" hides only a
   * console named exactly "Main", while ".* Language Service" hides "Java Language Service".
   */
  private static final List<String> HIDDEN_CONSOLES = Arrays.asList(
      "Extensions",
      "Extension Host",
      "Main",
      "Shared",
      "Window",
      ".* Language Service"
  );

  /**
   * Keyed by id, not by name; a second create call with an id already present is ignored.
   */
  private Map<String, OutputConsole> outputConsoles = new HashMap<>();
  private DebugConsole debugConsole;
  
  private static CodeConsoleManager manager;
  
  public static CodeConsoleManager getManager() {
    if (manager == null)
      manager = new CodeConsoleManager();
    return manager;
  }
  
  public void createDebugConsole() {
    if (debugConsole == null) {
      debugConsole = new DebugConsole();
      var manager = ConsolePlugin.getDefault().getConsoleManager();
      manager.addConsoles(new IConsole[] { debugConsole });
    }
  }
  
  public void createOutputConsole(String id, String name) {
    if (!SHOW_HIDDEN_CONSOLES && HIDDEN_CONSOLES.stream().filter(n -> name.matches(n)).findAny().isPresent())
      return;
    if (!outputConsoles.containsKey(id)) {
      OutputConsole console = new OutputConsole(id, name);
      outputConsoles.put(id, console);
      var manager = ConsolePlugin.getDefault().getConsoleManager();
      manager.addConsoles(new IConsole[] { console });
    }
  }
  
  public void activateOutputConsole(String id) {
    OutputConsole console = outputConsoles.get(id);
  }
  
  public void removeOutputConsole(String type) {
    OutputConsole outputConsole = outputConsoles.remove(type);
    if (outputConsole != null) {
      var manager = ConsolePlugin.getDefault().getConsoleManager();
      manager.removeConsoles(new IConsole[] { outputConsole });
    }
  }
  
  public void printToOutputConsole(String type, List<Change> changes) {
    OutputConsole outputConsole = outputConsoles.get(type);
    if (outputConsole != null)
      outputConsole.printOutput(changes);
  }
  
  /**
   * The debug console is activated before the item is printed; createDebugConsole has to run
   * first, or debugConsole is still null here.
   */
  public void printToDebugConsole(ReplItem replItem) {
    debugConsole.activate();
    debugConsole.print(replItem);
  }

}
