/*
 * Hooks into console pages. For OutputConsole pages it adds a show-on-output toggle to the toolbar
 * and passes page activation on to the console so the engine's stream can follow. Other console
 * types get no toolbar item and no activation handling.
 */
package com.privavik.eclipse.code.ui.console;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsolePageParticipant;
import org.eclipse.ui.part.IPageBookViewPage;

public class OutputConsolePageParticipant implements IConsolePageParticipant {
  
  private IConsole console;
  private ShowStandardOutAction fStdOut;
  
  @Override
  public <T> T getAdapter(Class<T> adapter) {
    // No adapters are offered for any type.
    return null;
  }

  @Override
  public void init(IPageBookViewPage page, IConsole console) {
    this.console = console;
    if (this.console instanceof OutputConsole) {
      fStdOut = new ShowStandardOutAction(this.console);
      IActionBars actionBars = page.getSite().getActionBars();
      configureToolBar(actionBars.getToolBarManager());
    }
  }

  /**
   * Adds the show-on-output action to the given tool bar
   * 
   * @param mgr tool bar manager
   */
  protected void configureToolBar(IToolBarManager mgr) {
    // The toolbar must already have a group named "outputGroup", or appendToGroup throws
    // IllegalArgumentException.
    mgr.appendToGroup("outputGroup", fStdOut);
  }
  

  @Override
  public void dispose() {
    // The action exists only for output console pages, so it can be null here.
    if (fStdOut != null) {
      fStdOut.dispose();
      fStdOut = null;
    }
  }

  @Override
  public void activated() {
    if (console instanceof OutputConsole) {
      ((OutputConsole)console).notifyAboutActivation();
    }
  }

  @Override
  public void deactivated() {
  }
}
