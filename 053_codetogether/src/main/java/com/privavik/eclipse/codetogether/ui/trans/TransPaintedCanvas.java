/*
 * Base for canvases that look transparent inside a Trans popup. Each paint first copies the
 * matching region of the branding's background image, then lets an optional contributor draw over
 * it, and finally hands the client area to the subclass's doOnPaint. Double buffering is always
 * added to the given style.
 */
package com.privavik.eclipse.codetogether.ui.trans;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public abstract class TransPaintedCanvas extends TransCanvas
    implements ITransBackgroundContributorAware
{
  protected final ITransBrandingProvider branding;

  protected ITransBackgroundContributor backgroundContributor;

  public TransPaintedCanvas(String automationID, ITransBrandingProvider branding, Composite parent, int style) {
    super(automationID, parent, style | SWT.DOUBLE_BUFFERED);

    this.branding = branding;

    addPaintListener(new PaintListener() {
      public void paintControl(PaintEvent e) {
        onPaint(e);
      }
    });
  }

  /**
   * Skips painting once the control is disposed.
   */
  private final void onPaint(PaintEvent e) {
    if(isDisposed())
      return;
    
    drawTransparentBackground(getBounds(), e.gc);

    doOnPaint(e, getClientArea());
  }
  
  protected abstract void doOnPaint(PaintEvent e, Rectangle clientArea);

  /**
   * Finds this control's offset from the shell origin in display coordinates and copies that part
   * of the background image, clipped so the source never runs past the image. For example, a
   * 400x100 control at offset 20,10 in a 300x100 image copies 280x90. Disposed images are skipped,
   * and errors from drawImage are ignored.
   */
  protected void drawTransparentBackground(Rectangle shellBounds, GC gc) {
    Image backgroundImage = branding.getBackgroundImage();
    if(backgroundImage != null && !backgroundImage.isDisposed()) {
      Point shellXY = getShell().toDisplay(0, 0);
      Point ourXY = toDisplay(0, 0);
      Point offset = new Point(ourXY.x - shellXY.x, ourXY.y - shellXY.y);

      Rectangle ib = backgroundImage.getBounds();
      shellBounds.width = Math.min(shellBounds.width, ib.width - offset.x);
      shellBounds.height = Math.min(shellBounds.height, ib.height - offset.y);
      try {
        gc.drawImage(backgroundImage, offset.x, offset.y, shellBounds.width, shellBounds.height, 0, 0, shellBounds.width, shellBounds.height);
      } catch (IllegalArgumentException e) {
        }
    }

    if(backgroundContributor != null) {
      backgroundContributor.drawBackground(gc, shellBounds);
    }
  }

  public final void setBackgroundContributor(
      ITransBackgroundContributor backgroundContributor)
  {
    this.backgroundContributor = backgroundContributor;
  }
  
  public final ITransBackgroundContributor getBackgroundContributor() {
    return backgroundContributor;
  }
}
