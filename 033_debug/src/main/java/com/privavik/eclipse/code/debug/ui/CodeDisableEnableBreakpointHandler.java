/*
 * Routes the enable/disable-breakpoint command to a ruler action bound to the active CodeEditor.
 * Each entry point (execute, setEnabled and updateElement) asks getAction for that action, which
 * is built the first time an editor needs it and kept in the actions map for later calls. When the
 * active editor is not a CodeEditor there is no action, so the command is disabled and running it
 * does nothing.
 */
package com.privavik.eclipse.code.debug.ui;

import com.privavik.eclipse.code.ui.editor.CodeEditor;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.debug.internal.ui.actions.breakpoints.RulerEnableDisableBreakpointAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Overrides the Enable/Disable breakpoint to point to the correct editor
 */
public class CodeDisableEnableBreakpointHandler extends AbstractHandler
    implements IElementUpdater {

  //Store the actions based on the active editor part
  private final Map<CodeEditor, IAction> actions = new WeakHashMap<CodeEditor, IAction>();
  
  public Object execute(ExecutionEvent event) throws ExecutionException {
      IAction action = getAction();
      if (action == null)
          return null;

      Object trigger = event.getTrigger();
      // When the command came from an SWT event, such as a ruler click, the event is passed on so
      // the action can use it; other triggers fall back to a plain run.
      if (trigger != null && trigger instanceof Event) {
          action.runWithEvent((Event)trigger);
      } else {
          action.run();
      }
      return null;
  }

  public void setEnabled(Object evaluationContext) {
      IAction action = getAction();
      if (action == null) {
          // With no CodeEditor active the command is greyed out rather than left enabled with
          // nothing to run.
          setBaseEnabled(false);
      } else {
          setBaseEnabled(action.isEnabled());
      }
  }

  public void updateElement(UIElement element, Map parameters) {
      IAction action = getAction();
      if (action != null) {
          // Refreshing first lets the action recompute its state before its text is copied to the
          // menu element's label.
          if (action instanceof IUpdate)
              ((IUpdate)action).update();
          element.setText(action.getText());
      }
  }
  
  /**
   * Returns the action registered with the given text editor
   * @return IAction or null if none
   */
  private IAction getAction() {
      IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
      if (!(editor instanceof CodeEditor)) {
          return null;
      }
      
      CodeEditor activeEditor = (CodeEditor)editor;
      // One action per editor, created on first use from the editor's vertical ruler info and
      // reused on every later call for that editor.
      IAction action = actions.get(activeEditor);
      if (action == null) {
          action= new RulerEnableDisableBreakpointAction(activeEditor, activeEditor.getAdapter(IVerticalRulerInfo.class));
          actions.put(activeEditor, action);
      }
      return action;
  }
  
}
