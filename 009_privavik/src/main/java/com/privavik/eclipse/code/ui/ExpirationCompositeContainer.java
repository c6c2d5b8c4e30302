/*
 * Control container for use inside an editor. It records the provider most recently passed to
 * showContent, draws border lines along its top and bottom edges, and hands close and success
 * handling to the two Runnables it was built with.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.controls.ContainerMode;
import com.privavik.eclipse.code.controls.ControlContainer;
import com.privavik.eclipse.code.controls.ICloseableControlContainer;
import com.privavik.eclipse.code.controls.IControlProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class ExpirationCompositeContainer extends ControlContainer implements
    ICloseableControlContainer {

  private Runnable successRunnable;
  private Runnable closeRunnable;

  private IControlProvider currentProvider;

  public ExpirationCompositeContainer(Composite parent, Runnable success, Runnable close) {
    super(parent);
    this.successRunnable = success;
    this.closeRunnable = close;
    container.addPaintListener(new PaintListener() {

      @Override
      public void paintControl(PaintEvent e) {
        Point size = container.getSize();
        e.gc.setForeground(e.gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_BORDER));
        // Draws at y = 0 and y = height - 1. For a container 50 pixels high that is rows 0 and 49,
        // the first and last visible rows.
        e.gc.drawLine(0, 0, size.x, 0);
        e.gc.drawLine(0, size.y - 1, size.x, size.y - 1);
      }
    });
  }

  @Override
  protected FillLayout setupControlLayout() {
    FillLayout layout = super.setupControlLayout();
    // The 1-pixel vertical margin keeps child content off the two rows where the border lines are
    // drawn.
    layout.marginHeight = 1;
    return layout;
  }

  @Override
  public ContainerMode getContainerMode() {
    return ContainerMode.IN_EDITOR;
  }

  @Override
  public Runnable getOnSuccessRunnable() {
    return successRunnable;
  }

  @Override
  public void showContent(IControlProvider newProvider) {
    // The provider is recorded before delegating, so getCurrentProvider reflects the request even
    // if the superclass call throws.
    currentProvider = newProvider;
    super.showContent(newProvider);
  }

  public IControlProvider getCurrentProvider() {
    return currentProvider;
  }

  @Override
  public void closeContainer() {
    // Requires a non-null close Runnable; the constructor does not check it.
    closeRunnable.run();
  }
}
