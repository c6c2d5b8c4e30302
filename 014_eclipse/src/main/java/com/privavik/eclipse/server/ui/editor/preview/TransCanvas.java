/*
 * Canvas that takes its font from the parent shell and, unless created with NO_FOCUS, lets Escape,
 * Return, tab and page traversal move focus away from it, while mnemonic traversal is left
 * unchanged.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class TransCanvas extends Canvas {

   public TransCanvas(final Composite parent, int style) {
      super(parent, style);
      setFont(parent.getShell().getFont());
      if ((style & SWT.NO_FOCUS) == 0) {
         addListener(SWT.Traverse, new TraverseListener());
      }
   }

   /**
    * Setting doit to true lets SWT carry out the traversal instead of passing the key to the
    * canvas.
    */
   private final class TraverseListener implements Listener {
      public void handleEvent(final Event e) {
         switch (e.detail) {
         case SWT.TRAVERSE_MNEMONIC:
            break;
         case SWT.TRAVERSE_ESCAPE:
            e.doit = true;
            break;
         case SWT.TRAVERSE_RETURN:
            e.doit = true;
            break;
         case SWT.TRAVERSE_TAB_PREVIOUS:
         case SWT.TRAVERSE_TAB_NEXT:
         case SWT.TRAVERSE_PAGE_PREVIOUS:
         case SWT.TRAVERSE_PAGE_NEXT:
            e.doit = true;
            break;
         }
      }
   }
}
