/*
 * Opens the script source as loaded from the debug target instead of a workspace copy. isEnabled
 * asks DebugTargetSourceManager to load the selected script into a file, requires an editor id for
 * that file, and remembers the file. run then opens it in its default editor. A CoreException
 * during loading is logged and disables the action.
 */
package com.privavik.eclipse.javascript.debug.ui.views.actions;

import com.privavik.eclipse.core.util.PlatformEditorUtil;
import com.privavik.eclipse.javascript.debug.core.sourcelookup.DebugTargetSourceManager;
import com.privavik.eclipse.javascript.debug.ui.JSDebugUI;
import com.privavik.eclipse.javascript.debug.ui.views.ScriptWrapper;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.wst.jsdt.debug.core.model.IScript;

public class OpenVMScriptSourceAction extends Action {

  private ISelectionProvider selectionProvider;
  /**
   * Stored only when isEnabled succeeds; a failing or non-script selection keeps the previous
   * file.
   */
  private IFile selectedFile;

  public OpenVMScriptSourceAction(ISelectionProvider selectionProvider) {
    super("Open Loaded Source", JSDebugUI
        .imageDescriptorFromPlugin("com.privavik.eclipse.javascript.debug.ui", "icons/obj16/source.gif"));
    this.selectionProvider = selectionProvider;
  }

  public boolean isEnabled() {
    ISelection selection = selectionProvider.getSelection();
    if (selection instanceof IStructuredSelection) {
      if (((IStructuredSelection) selection).size() == 1) {
        Object firstElement = ((IStructuredSelection) selection).getFirstElement();
        if (firstElement instanceof ScriptWrapper) {
          IScript script = ((ScriptWrapper) firstElement).getScript();
          try {
            // Loading runs on every enablement check; a null result disables the action.
            IFile file = DebugTargetSourceManager.getInstance().loadDebugTargetScriptSource(script);
            if (file == null) {
              return false;
            }
            // No editor id for the file means there is no editor to open it with.
            String editorId = PlatformEditorUtil.getEditorId(file);
            if (editorId == null) {
              return false;
            }
            selectedFile = file;
            return true;
          } catch (CoreException e) {
            JSDebugUI.getDefault().log(e);
            return false;
          }
        }
      }
    }
    return false;
  }

  public void run() {
    if (selectedFile != null) {
      PlatformEditorUtil.openDefaultEditor(selectedFile);
    }
  }

}
