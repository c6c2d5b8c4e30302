package com.privavik.eclipse.server.ui.editor.preview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Base for self-painted canvases. It always adds DOUBLE_BUFFERED and passes each paint event to
 * doOnPaint along with the current client area.
 */
public abstract class TransPaintedCanvas extends TransCanvas {

   public TransPaintedCanvas(final Composite parent, final int style) {
      super(parent, style | SWT.DOUBLE_BUFFERED);
      addPaintListener(new PaintListener() {
         public void paintControl(PaintEvent e) {
            TransPaintedCanvas.this.onPaint(e);
         }
      });
   }
   /**
    * Overrides the paint control to retrieve the client area from the control
    * and call the abstract implementation.
    * 
    * @param e
    */
   private final void onPaint(PaintEvent e) {
      // A paint can arrive while the widget is being disposed, and getClientArea would then throw.
      if (isDisposed()) {
         return;
      }
      doOnPaint(e, getClientArea());
   }
   
   /**
    * Same as a paint method, but the client area bounds are also specified.
    * 
    * @param e
    * @param canvasBounds
    */
   protected abstract void doOnPaint(PaintEvent e, Rectangle canvasBounds);
}
