/*
 * Source-opening variant that is enabled only when the selected script is linked to a workspace
 * file.
 */
package com.privavik.eclipse.javascript.debug.ui.views.actions;

import com.privavik.eclipse.javascript.debug.core.sourcelookup.WorkspaceSourceLinkInfoProvider;
import com.privavik.eclipse.javascript.debug.ui.views.ScriptWrapper;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;

public class OpenWorkspaceScriptSourceAction extends OpenScriptSourceAction {

  public OpenWorkspaceScriptSourceAction(ISelectionProvider selectionProvider) {
    super(selectionProvider);
    setText("Open Workspace Source");
  }

  /**
   * Stores the full check, linked status included, as the enabled state, and returns the inherited
   * single-script lookup check, which decides whether the menu item is added.
   */
  public boolean contribute() {
    setEnabled(isEnabled());
    return super.isEnabled();
  }

  @Override
  public boolean isEnabled() {
    ISelection selection = selectionProvider.getSelection();
    if (!super.isEnabled()) {
      return false;
    }

    // The inherited check passed, so the selection is structured and holds exactly one
    // ScriptWrapper.
    ScriptWrapper script = (ScriptWrapper) ((IStructuredSelection) selection).getFirstElement();

    if (WorkspaceSourceLinkInfoProvider.getLinkStatus(script.getScriptReference(), null) != WorkspaceSourceLinkInfoProvider.LinkStatus.LINKED)
      return false;

    return true;
  }
}
