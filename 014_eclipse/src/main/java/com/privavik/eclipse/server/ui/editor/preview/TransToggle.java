/*
 * Draws an on/off switch: a rounded track that is green when selected and enabled, and a knob
 * toggleSize wide at the left edge when off and the right edge when on. A mouse press or the space
 * key flips the state, repaints, and notifies each registered SelectionListener; setSelected
 * changes the state and repaints without notifying anyone. Colors are system colors chosen at
 * construction, with light and dark roles swapped under the Eclipse dark theme when dev style is
 * not in use.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class TransToggle extends TransPaintedCanvas {
   public class KeyListener implements Listener {

      public void handleEvent(Event event) {
         // Only the space key on KeyDown toggles, and the key event itself is passed on to the
         // listeners.
         switch (event.type) {
         case SWT.KeyDown:
            if (event.keyCode == ' ') {
               selected = !selected;
               redraw();
               fireSelectionListener(event);
            }
            break;
         }
      }
   }
   /**
    * Static, so once setAdvanced throws on any toggle, no instance tries advanced graphics again.
    */
   private static boolean useAdvanced = true;
   private Color black;
   private Color white;
   private Color green;
   private Color lightGray;
   private Color darkGray;
   private Color gray;
   private int margin = 3;
   private boolean selected = false;
   private int toggleSize = 12;
   /**
    * Plain list: the same listener added twice is notified twice.
    */
   private List<SelectionListener> listeners = new ArrayList<SelectionListener>();
   private String text;
   
   public TransToggle(Composite parent) {
      super(parent, SWT.DOUBLE_BUFFERED);
      if (!PlatformUIUtil.isDevStyleInUse() && PlatformUIUtil.isEclipseDarkTheme()) {
         // In the dark theme the field names describe light-theme roles: "black" and "darkGray"
         // hold white, and "white" holds black.
         black = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
         darkGray = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
         gray = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
         lightGray = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
         white = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
      } else {        
         black = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
         darkGray = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
         gray = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
         lightGray = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
         white = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
      }
      green = Display.getCurrent().getSystemColor(SWT.COLOR_GREEN);
      addMouseListener(new MouseListener() {

         public void mouseUp(MouseEvent e) {
         }

         public void mouseDown(MouseEvent e) {
            // Toggles on press, not on release. The Event is filled with display and widget
            // because SelectionEvent takes those from it.
            selected = !selected;
            redraw();
            Event event = new Event();
            event.display = getDisplay();
            event.widget = TransToggle.this;
            fireSelectionListener(event);
         }

         public void mouseDoubleClick(MouseEvent e) {
         }
      });
      addListener(SWT.KeyDown, new KeyListener());
   }

   public void dispose() {
      super.dispose();
   }

   public boolean getSelection() {
      return selected;
   }
   
   public void setSelected(boolean selected) {
      // Repaints but fires no selection listeners.
      this.selected = selected;
      redraw();
   }
   
   public void setToggleSize(int toggleSize) {
      // Triggers no repaint or relayout; the new size applies at the next paint and computeSize.
      this.toggleSize = toggleSize;
   }
   
   public int getToggleSize() {
      return toggleSize;
   }

   /**
    * Paints the track across the whole client area, then the knob at full height. For example,
    * with width 30 and toggleSize 12, the knob starts at x 18 when selected and at x 0 when not.
    */
   protected void doOnPaint(PaintEvent e, Rectangle canvasBounds) {
      if (isDisposed()) {
         return;
      }

      if (useAdvanced) {
         try {
            e.gc.setAdvanced(true);
         } catch (Exception e1) {
            useAdvanced = false;
         }
      }

      // A disabled toggle draws a white track even when selected.
      if (selected && this.isEnabled()) {
         e.gc.setAlpha(255);
         e.gc.setBackground(green);
         e.gc.setForeground(darkGray);
      } else {
         e.gc.setAlpha(255);
         e.gc.setBackground(white);
         e.gc.setForeground(this.isEnabled()?darkGray:gray);
      }
      fillRoundRectangle(e, canvasBounds);

      // Alpha is reset because fillRoundRectangle leaves it at 180.
      e.gc.setAlpha(255);
      e.gc.setBackground(this.isEnabled()?lightGray:white);
      e.gc.setForeground(this.isEnabled()?darkGray:gray);
      int toggleX = canvasBounds.x + (selected?canvasBounds.width - toggleSize:0);
      fillRoundRectangle(e, new Rectangle(toggleX, canvasBounds.y, toggleSize, canvasBounds.height));
   }

   /**
    * Fills the shape opaque, then draws five inset outlines with alpha falling from 40 to 5 to
    * shade the inside, and finishes with a 180-alpha border on the outer edge.
    */
   protected void fillRoundRectangle(PaintEvent e, Rectangle bounds) {
      e.gc.fillRoundRectangle(bounds.x + 0, bounds.y + 0, bounds.width, bounds.height, 10, 10);
      e.gc.setAlpha(40);
      e.gc.drawRoundRectangle(bounds.x + 1, bounds.y + 1, bounds.width - 3, bounds.height - 3, 10, 10);
      e.gc.setAlpha(30);
      e.gc.drawRoundRectangle(bounds.x + 2, bounds.y + 2, bounds.width - 5, bounds.height - 5, 9, 9);
      e.gc.setAlpha(20);
      e.gc.drawRoundRectangle(bounds.x + 3, bounds.y + 3, bounds.width - 7, bounds.height - 7, 9, 9);
      e.gc.setAlpha(10);
      e.gc.drawRoundRectangle(bounds.x + 4, bounds.y + 4, bounds.width - 9, bounds.height - 9, 8, 8);
      e.gc.setAlpha(5);
      e.gc.drawRoundRectangle(bounds.x + 5, bounds.y + 5, bounds.width - 11, bounds.height - 11, 8, 8);
      e.gc.setAlpha(180);
      e.gc.drawRoundRectangle(bounds.x + 0, bounds.y + 0, bounds.width - 1, bounds.height - 1, 10, 10);
   }

   /**
    * The hints and the changed flag are ignored; the size depends only on margin and toggleSize.
    */
   public Point computeSize(int wHint, int hHint, boolean changed) {
      return computeSize(wHint, hHint);
   }

   public Point computeSize(int wHint, int hHint) {
      // With the defaults margin 3 and toggleSize 12, the width is max(12, 15) + 12 = 27 and the
      // height is 5 + 6 = 11.
      return new Point(Math.max(6 + (2 * margin), toggleSize + margin) + toggleSize, 5 + (2 * margin));
   }

   /**
    * Only computeSize reads margin, and changing it triggers no layout.
    */
   public void setMargin(int margin) {
      this.margin = margin;
   }

   public int getMargin() {
      return margin;
   }
   
   public void addSelectionListener(SelectionListener listener) {
      listeners.add(listener);
   }
   
   public void removeSelectionListener(SelectionListener listener) {
      listeners.remove(listener);
   }
   
   /**
    * Builds a new SelectionEvent for each listener from the same Event.
    */
   protected void fireSelectionListener(Event e) {
      for (SelectionListener next : listeners) {
         next.widgetSelected(new SelectionEvent(e));
      }
   }

   /**
    * The text is stored but not drawn by doOnPaint.
    */
   public void setText (String text) {
      this.text = text;
   }
   
   public String getText() {
      return text;
   }
   
   
}
