/*
 * Canvas drawn as a flat button: it paints a one-pixel border and centered text, and fills with a
 * shaded hover color while the pointer is over it. The mouse-track listener flips hovered and
 * requests a redraw, and onPaint reads that flag. The hover color is derived from the widget
 * background on first paint and released in dispose.
 */
package com.privavik.eclipse.codetogether.ui.views;

import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class FlatButton extends Canvas
{
  protected Color hoverColor;
  private String text;
  private int index;

  private boolean hovered = false;

  public FlatButton(String text, Composite parent, int style)
  {
    super(parent, style);
    this.text = text;
    setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
    addPaintListener(new PaintListener()
    {
      public void paintControl(PaintEvent e)
      {
        onPaint(e);
      }
    });
    addMouseTrackListener(new MouseTrackAdapter()
    {
      public void mouseExit(MouseEvent event)
      {
        hovered = false;
        redraw();
      }

      public void mouseEnter(MouseEvent event)
      {
        hovered = true;
        redraw();
      }
    });
  }

  public void setText(String text)
  {
    this.text = text;
    redraw();
  }

  public String getText()
  {
    return text;
  }

  private void onPaint(PaintEvent e)
  {
    // Dev style dark lightens each channel by 50, the dark theme darkens by 100 and other themes
    // darken by 50; e.g. a background of 240,240,240 darkened by 50 gives 190,190,190.
    if (hoverColor == null)
    {
      hoverColor = changeColor(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND),
          PlatformUIUtil.isDevStyleDark() ? 50 : (PlatformUIUtil.isDarkThemeUsed() ? -100 : -50));
    }

    Rectangle buttonBounds = getClientArea();
    GC gc = e.gc;
    if (hovered)
    {
      gc.setBackground(hoverColor);
      gc.fillRectangle(0, 0, buttonBounds.width, buttonBounds.height);
    }
    gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BORDER));
    // The foreground becomes white only in the Eclipse dark theme; otherwise the GC keeps its
    // default foreground for border and text.
    if (PlatformUIUtil.isEclipseDarkTheme())
    {
      gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
    }
    gc.setLineWidth(1);
    // Width and height minus one keep the right and bottom edges inside the client area.
    gc.drawRectangle(0, 0, buttonBounds.width - 1, buttonBounds.height - 1);

    gc.setTextAntialias(SWT.ON);

    Point textExtent = gc.textExtent(text);
    int textWidth = textExtent.x;
    int textHeight = textExtent.y;
    // Centers the text: a 100-pixel-wide button with 40-pixel-wide text starts it at x = 30.
    int textX = buttonBounds.width / 2 - textWidth / 2;
    int textY = buttonBounds.height / 2 - textHeight / 2;

    // Drawn transparent, so the hover fill stays visible behind the text.
    gc.drawText(text, textX, textY, true);
  }

  @Override
  public Point computeSize(int wHint, int hHint, boolean changed)
  {
    GC gc = new GC(this);
    Point textExtent = gc.textExtent(text);
    gc.dispose();

    textExtent.x += 20;
    textExtent.y += 10;

    return textExtent;
  }

  public int getIndex()
  {
    return index;
  }

  /**
   * Adds amount to each channel and clamps to 0..255, so a channel of 30 darkened by 50 becomes 0;
   * the returned Color is new and must be disposed by the caller.
   */
  private Color changeColor(Color original, int amount)
  {
    RGB orig = original.getRGB();
    int red = Math.max(0, Math.min(255, orig.red + amount));
    int green = Math.max(0, Math.min(255, orig.green + amount));
    int blue = Math.max(0, Math.min(255, orig.blue + amount));

    return new Color(Display.getDefault(), red, green, blue);
  }

  @Override
  public void dispose()
  {
    // the hover color is only created on first paint
    if (hoverColor != null)
    {
      hoverColor.dispose();
    }
    super.dispose();
  }
}
