/*
 * A message console that writes info, warning and error lines through three streams, the last two
 * tinted dark yellow and red. When a page is created it takes font and background from the debug
 * UI settings and reads a per-console "open on output" flag keyed by the console name. It then
 * listens to both preference stores, so later changes to font, background or that flag are applied
 * while the console is open. While the flag is set, every print call first shows this console in
 * the console view, and dispose removes the listeners again.
 */
package com.privavik.eclipse.code.ui.console;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import java.io.IOException;
import java.util.Optional;

import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.part.IPageBookViewPage;

public abstract class AbstractMessageConsole extends MessageConsole implements IPropertyChangeListener {
  
  /**
   * System colors belong to the display, so they are shared by all instances and never disposed
   * here.
   */
  private static final Color WARNING_COLOR = Display.getDefault().getSystemColor(SWT.COLOR_DARK_YELLOW);
  private static final Color ERROR_COLOR = Display.getDefault().getSystemColor(SWT.COLOR_RED);

  private MessageConsoleStream infoOutput;
  private MessageConsoleStream warningOutput;
  private MessageConsoleStream errorOutput;
  
  /**
   * Set from the "open on output" preference and read by each print method before writing.
   */
  private boolean bringToFront;
  
  public AbstractMessageConsole(String name) {
    // No image descriptor is given, and true lets the console manager run the lifecycle methods as
    // the console is added and removed.
    super(name, null, true);
    // All three streams write into this one console document; only warning and error get a color,
    // so info lines use the default foreground.
    infoOutput = newMessageStream();
    warningOutput = newMessageStream();
    warningOutput.setColor(WARNING_COLOR);
    errorOutput = newMessageStream();
    errorOutput.setColor(ERROR_COLOR);
  }
  
  @Override
  public IPageBookViewPage createPage(IConsoleView view) {
    IPageBookViewPage page = super.createPage(view);
    setBackground(DebugUIPlugin.getPreferenceColor("org.eclipse.debug.ui.consoleBackground"));
    setFont(JFaceResources.getFont("org.eclipse.debug.ui.consoleFont"));
    IPreferenceStore preferenceStore = CodeUI.getDefault().getPreferenceStore();
    // The key is "DEBUG.consoleOpenOnOut." plus the console name, for example
    // "DEBUG.consoleOpenOnOut.Go"; ShowStandardOutAction builds the same key.
    String openOnOutPref = new StringBuilder("DEBUG.consoleOpenOnOut.").append(getName()).toString().trim();
    // Only for the console named "Go" is an unset flag defaulted to "true" and saved so it
    // persists; for other consoles with no stored value the flag stays off.
    if ("Go".equals(getName())) {
      String value = preferenceStore.getString(openOnOutPref);
      if (value.isEmpty()) {
        preferenceStore.setValue(openOnOutPref, "true");     
        try {
          ((IPersistentPreferenceStore)preferenceStore).save();
        } catch (IOException e) {
        }
      }
    }
    // Any stored value other than the exact string "true", including an empty one, turns auto-show
    // off.
    boolean alwaysBringToFront = "true".equals(preferenceStore.getString(openOnOutPref));
    alwaysBringToFront(alwaysBringToFront);
    // Both stores are watched, and propertyChange picks out the keys it handles from whichever
    // store reports them.
    DebugUIPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
    preferenceStore.addPropertyChangeListener(this);
    return page;
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    String property = event.getProperty();
    if (property.equals("org.eclipse.debug.ui.consoleFont")) {
      setFont(JFaceResources.getFont("org.eclipse.debug.ui.consoleFont"));
    }
    else if (property.equals("org.eclipse.debug.ui.consoleBackground")) {
      setBackground(DebugUIPlugin.getPreferenceColor("org.eclipse.debug.ui.consoleBackground"));
    } else if (property.equals(new StringBuilder("DEBUG.consoleOpenOnOut.").append(getName()).toString())) {
      // getBoolean parses the stored string, so a value of "true" gives the same result here as
      // the string comparison in createPage.
      alwaysBringToFront(CodeUI.getDefault().getPreferenceStore().getBoolean(new StringBuilder("DEBUG.consoleOpenOnOut.").append(getName()).toString()));
    }
  }

  public void alwaysBringToFront(boolean force) {
    bringToFront = force;
  }

  /**
   * Opens or raises the console view and makes it display this console.
   */
  public void bringToFront() {
    ConsolePlugin.getDefault().getConsoleManager().showConsoleView(this);
  }
  
  /**
   * Returns true only when the console view exists in the active page, is visible, and is
   * currently showing this console; with no active page the result is false.
   */
  public boolean isConsoleLogVisible() {
    IWorkbenchPage activePage = PlatformUIUtil.getActivePage();
    if (activePage != null) {
      IViewPart consoleLog = activePage.findView("org.eclipse.ui.console.ConsoleView");
      if (consoleLog != null && activePage.isPartVisible(consoleLog)) {
        IConsole currentConsole = ((IConsoleView)consoleLog).getConsole();
        if (currentConsole != null && currentConsole.equals(this))
           return true;
      }
    }
    return false;
  }
  
  /**
   * The view is raised before the line is written, so the new output lands in the console the user
   * is looking at.
   */
  public void printInfo(String message) {
    if (bringToFront)
      bringToFront();
    infoOutput.println(message);
  }

  public void printWarning(String message) {
    if (bringToFront)
      bringToFront();
    warningOutput.println(message);
  }

  public void printError(String message) {
    if (bringToFront)
      bringToFront();
    errorOutput.println(message);
  }
  
  @Override
  protected void dispose() {
    // The plugins may already be stopped at shutdown, so a missing default instance is skipped
    // instead of being dereferenced.
    super.dispose();
    Optional.ofNullable(DebugUIPlugin.getDefault()).ifPresent(
        plugin -> plugin.getPreferenceStore().removePropertyChangeListener(AbstractMessageConsole.this));
    Optional.ofNullable(CodeUI.getDefault()).ifPresent(
        plugin -> plugin.getPreferenceStore().removePropertyChangeListener(AbstractMessageConsole.this));
  }
}
