/*
 * Points the workbench's global Undo and Redo handlers at the active text editor's own actions.
 * Both setActiveEditor and dispose go through doSetActiveEditor, which skips a repeat call for the
 * same part. For a part that is not a text editor, and on dispose, both handlers are set to null.
 */
package com.privavik.eclipse.codetogether.ui.client.editor;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

public class ClClientEditorActionContributor extends EditorActionBarContributor {
  /**
   * Only these two global actions are rebound on each editor change.
   */
  private final static String ACTIONS[] = new String[] { 
      ITextEditorActionConstants.UNDO,
      ITextEditorActionConstants.REDO 
  };

  private IEditorPart fActiveEditorPart;

  public void setActiveEditor(IEditorPart targetEditor) {
    doSetActiveEditor(targetEditor);
  }

  /*
   * @see org.eclipse.ui.part.EditorActionBarContributor#dispose()
   */
  @Override
  public void dispose() {
    doSetActiveEditor(null);
    super.dispose();
  }

  protected final IAction getAction(ITextEditor editor, String actionId) {
    // Returns null for a null editor or id, which clears the global handler.
    return (editor == null || actionId == null ? null : editor.getAction(actionId));
  }

  private void doSetActiveEditor(IEditorPart part) {
    // Identity comparison, so re-activating the same part leaves the handlers untouched.
    if (fActiveEditorPart == part) {
      return;
    }
    fActiveEditorPart = part;
    ITextEditor textEditor = part instanceof ITextEditor ? (ITextEditor) part : null;
    IActionBars actionBars = getActionBars();
    for (String element : ACTIONS) {
      actionBars.setGlobalActionHandler(element, getAction(textEditor, element));
    }
  }
}
