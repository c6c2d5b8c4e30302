/*
 * Opens an editor on a script's source as found by the launch's source locator. isEnabled does the
 * lookup for a single selected script wrapper and caches the result, and run displays that cached
 * result in the active page. isEnabled must therefore run for the current selection before run
 * does.
 */
package com.privavik.eclipse.javascript.debug.ui.views.actions;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.javascript.debug.ui.JSDebugUI;
import com.privavik.eclipse.javascript.debug.ui.views.ScriptWrapper;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.sourcelookup.ISourceLookupResult;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.wst.jsdt.debug.internal.core.model.Script;

public class OpenScriptSourceAction extends Action {

  protected ISelectionProvider selectionProvider;
  /**
   * Set by each isEnabled call that reaches a script wrapper, even when it then returns false;
   * other selections leave the old value in place.
   */
  private ISourceLookupResult lookupResult;

  public OpenScriptSourceAction(ISelectionProvider selectionProvider) {
    super("Open Script Source", JSDebugUI.imageDescriptorFromPlugin("com.privavik.eclipse.javascript.debug.ui",
        "icons/obj16/source.gif"));
    this.selectionProvider = selectionProvider;
  }

  public boolean isEnabled() {
    ISelection selection = selectionProvider.getSelection();
    if (selection instanceof IStructuredSelection) {
      if (((IStructuredSelection) selection).size() == 1) {
        Object firstElement = ((IStructuredSelection) selection).getFirstElement();
        if (firstElement instanceof ScriptWrapper) {
          Script script = (Script) ((ScriptWrapper) firstElement).getScript();
          ISourceLookupResult ret = DebugUITools.lookupSource(script, script.getDebugTarget().getLaunch()
              .getSourceLocator());
          IEditorInput editorInput = ret.getEditorInput();
          String editorId = ret.getEditorId();
          lookupResult = ret;
          // Without both an editor input and an editor id there is nothing to open, so the action
          // is disabled.
          if (editorInput == null || editorId == null) {
            return false;
          }
          return true;
        }
      }
    }
    return false;
  }

  public void run() {
    // Repeats the enablement test because run only sees the cached result and never looks at the
    // selection itself.
    if (lookupResult != null && lookupResult.getEditorId() != null && lookupResult.getEditorInput() != null) {
      DebugUITools.displaySource(lookupResult, PlatformUIUtil.getActivePage());
    }
  }

}
