/*
 * Adapts the flat scroll bar framework to a terminal TextCanvas. create builds the layout that
 * positions the canvas and its two flat bars. The two listener factories forward flat-bar
 * selections to the canvas's native bars. createWatchDog wires two updaters that copy native-bar
 * state back onto the flat bars, plus a size observer on the canvas. User scrolling thus flows
 * flat bar to listener to native bar, and canvas changes flow native bar to updater to flat bar.
 * The layout and the watchdog both use a context derived from the scrollable's item height.
 */
package com.privavik.eclipse.webclipse.terminal.scrollbar.adapter;

import com.codeaffine.eclipse.swt.widget.scrollable.CompositeScrollableLayouter;
import com.codeaffine.eclipse.swt.widget.scrollable.CompositeSizeObserver;
import com.codeaffine.eclipse.swt.widget.scrollable.ScrollBarUpdater;
import com.codeaffine.eclipse.swt.widget.scrollable.ScrollableLayout;
import com.codeaffine.eclipse.swt.widget.scrollable.ScrollableLayoutFactory;
import com.codeaffine.eclipse.swt.widget.scrollable.ScrollableLayouter;
import com.codeaffine.eclipse.swt.widget.scrollable.SizeObserver;
import com.codeaffine.eclipse.swt.widget.scrollable.WatchDog;
import com.codeaffine.eclipse.swt.widget.scrollable.context.AdaptionContext;
import com.codeaffine.eclipse.swt.widget.scrollbar.FlatScrollBar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.tm.internal.terminal.textcanvas.TextCanvas;

public class TextCanvasLayoutFactory extends ScrollableLayoutFactory<TextCanvas> {

  @Override
  public Layout create( AdaptionContext<TextCanvas> context, FlatScrollBar horizontal, FlatScrollBar vertical ) {
    // The layouter treats the canvas as a plain composite.
    ScrollableLayouter layouter = new CompositeScrollableLayouter( context.getScrollable() );
    return new ScrollableLayout( newContext( context ), layouter, horizontal, vertical, getCornerOverlay() );
  }

  @Override
  public SelectionListener createHorizontalSelectionListener( AdaptionContext<TextCanvas> context ) {
    return new TextCanvasScrollSelectionListener( context.getScrollable().getControl(), SWT.HORIZONTAL );
  }
  
  @Override
  public SelectionListener createVerticalSelectionListener( AdaptionContext<TextCanvas> context ) {
    return new TextCanvasScrollSelectionListener( context.getScrollable().getControl(), SWT.VERTICAL );
  }

  @Override
  public DisposeListener createWatchDog( AdaptionContext<TextCanvas> context, FlatScrollBar horizontal, FlatScrollBar vertical ) {
    TextCanvas control = context.getScrollable().getControl();
    ScrollBarUpdater horizontalUpdater = new TextCanvasHorizontalScrollBarUpdater( control, horizontal, SWT.HORIZONTAL );
    // The orientation argument, not the class, decides which native bar each updater reads; both
    // updater classes behave the same for the same argument.
    ScrollBarUpdater verticalUpdater = new TextCanvasVerticalScrollBarUpdater( control, vertical, SWT.VERTICAL  );
    // Watches the canvas's size so the watchdog can react when it changes.
    SizeObserver sizeObserver = new CompositeSizeObserver( control );
    return new WatchDog( newContext( context ), horizontalUpdater, verticalUpdater, sizeObserver );
  }

  /**
   * Builds a fresh context that carries the scrollable's item height, so the layout and the
   * watchdog size their work from the same value.
   */
  private static AdaptionContext<TextCanvas> newContext( AdaptionContext<TextCanvas> context ) {
    return context.newContext( context.getScrollable().getItemHeight() );
  }

  @Override
  public void setThumbColor(Color thumbColor) {
	  // Overrides only to delegate unchanged to the superclass.
	  super.setThumbColor(thumbColor);
  }
   
}
