/*
 * Draws template thumbnails in a Nebula gallery: each item's image is scaled and centred in its
 * cell, given drop shadows and a selection, hover or gray frame, and captioned with left-aligned
 * source text and right-aligned bold subtitle plus info text. When the hovered item carries a
 * theme label, the overlay step paints that label, a truncated description and two rounded buttons
 * over the image. The button rectangles are cached relative to the item origin the first time they
 * are drawn and passed on to the group renderer when it is a TemplateGroupRenderer. setHoveredItem
 * records the hovered item, redraws the one it replaces and switches to a hand cursor over the
 * cached buttons. Fonts made lazily here are disposed when the gallery is disposed.
 */
package com.privavik.eclipse.dashboard.templates;

import com.privavik.eclipse.core.util.PlatformUtil;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.nebula.widgets.gallery.AbstractGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.gallery.RendererHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class TemplatesItemRenderer extends DefaultGalleryItemRenderer {

  /**
   * Alpha of the white backdrop behind overlay text, out of the full 255, so the image shows
   * through slightly.
   */
  private static final int PART_ALPHA = 180;

  private static final int FULL_ALPHA = 255;

  /**
   * The description is shortened to fit the scaled image width minus this many pixels.
   */
  private static final int DESCR_MARGIN = 10;

  private static final int LABEL_RECT_MARGIN = 2;

  /**
   * Corner arc of the overlay buttons; the text backdrops use this value minus 2.
   */
  private static final int ITEM_BUTTON_ARC_SZ = 8;

  public static final String THEME_LABEL_ID = "ThemeLabel";

  public static final String THEME_DESCRIPTION_ID = "ThemeDescription";

  public static final String TEMPLATE_ID = "TemplateId";

  /**
   * Applied to the left caption after the state colours are set, so the caption keeps this colour
   * even when selected or hovered.
   */
  protected Color sourceColor = TemplatesColors.GRAY_COLOR;

  protected Color hoverColor = TemplatesColors.GRAY_COLOR;

  protected Font boldInfoFont;

  protected Font themeLabelFont;

  /**
   * Pixels by which the rounded selection or hover background extends past the scaled image on
   * every side.
   */
  protected int frameWidth = 4;

  /**
   * Compared by identity in draw and drawAllOverlays; in this class it is changed only through
   * setHoveredItem.
   */
  private GalleryItem hoveredItem;

  /**
   * Both button rectangles are relative to the item's bounds origin, and in this class they are
   * assigned only while still null.
   */
  protected Rectangle openWizBtnBounds;

  protected Rectangle previewBtnBounds;

  public TemplatesItemRenderer() {
    super();
    // Used as both corner arcs of the rounded background drawn behind a selected or hovered image.
    selectionRadius = 8;
  }

  public void draw(GC gc, GalleryItem item, int index, int x, int y,
      int width, int height) {
    _drawImage = item.getImage();
    _drawForegroundColor = getForeground(item);
    gc.setFont(getFont(item));
    int useableHeight = height;
    // get inner text height to draw it below image
    int fontHeight = 0;
    if (item.getText() != null && !"".equals(item.getText()) && showLabels) {
      fontHeight = gc.getFontMetrics().getHeight();
      // Reserves one text line plus 2 pixels below the image, so the scaled image never overlaps
      // the caption.
      useableHeight -= fontHeight + 2;
    }
    int imageWidth = 0;
    int imageHeight = 0;
    int xShift = 0;
    int yShift = 0;

    Point size = null;
    if (_drawImage != null) {
      Rectangle itemImageBounds = _drawImage.getBounds();

      imageWidth = itemImageBounds.width;
      imageHeight = itemImageBounds.height;

      // The image is fitted into the cell minus 8 pixels of padding and a shadow on both sides,
      // then centred; for example, a width of 200 with dropShadowsSize 5 leaves 182 pixels, and a
      // 182-wide result gives an xShift of 9.
      size = RendererHelper.getBestSize(imageWidth, imageHeight, width - 8 - 2
          * dropShadowsSize, useableHeight - 8 - 2 * dropShadowsSize);
      xShift = RendererHelper.getShift(width, size.x);
      yShift = RendererHelper.getShift(useableHeight, size.y);

      if (dropShadows) {
        Color c = null;
        // Each shadow colour index i draws a right edge and a bottom edge i pixels farther out,
        // starting with the outermost.
        for (int i = dropShadowsSize - 1; i >= 0; i--) {
          c = (Color) dropShadowsColors.get(i);
          gc.setForeground(c);
          // right line
          gc.drawLine(x + width + i - xShift - 1, y + dropShadowsSize + yShift
              + 0, x + width + i - xShift - 1, y + useableHeight + i - yShift);
          // bottom line
          gc.drawLine(x + xShift + dropShadowsSize, y + useableHeight + i
              - yShift - 1, x + width + i - xShift, y - 1 + useableHeight + i
              - yShift);
        }
      }
    }

    boolean hovered = (hoveredItem == item);

    // draw the background
    _drawBackground = selected || hovered;
    _drawBackgroundColor = null;
    if (!_drawBackground && item.getBackground(true) != null) {
      _drawBackgroundColor = getBackground(item);
      if (!RendererHelper.isColorsEquals(_drawBackgroundColor,
          galleryBackgroundColor)) {
        _drawBackground = true;
      }
    }

    // compute text location
    int textY = y + height - fontHeight;

    if (_drawBackground) {
      if (selected) {
        gc.setBackground(selectionBackgroundColor);
        gc.setForeground(selectionBackgroundColor);
      } else if (hovered) {
        gc.setBackground(hoverColor);
        gc.setForeground(hoverColor);
      } else if (_drawBackgroundColor != null) {
        gc.setBackground(_drawBackgroundColor);
      }

      // A rounded frame is drawn only when there is a scaled image; without one, the whole cell is
      // filled.
      if (showRoundedSelectionCorners && size != null) {
        // draws a rounded background around the image
        gc.fillRoundRectangle(x + xShift - frameWidth, y + yShift
            - frameWidth, size.x + frameWidth * 2, size.y + frameWidth * 2,
            selectionRadius, selectionRadius);
      } else {
        gc.fillRectangle(x, y, width, height);
      }
    } else if (size != null) {
      gc.setBackground(TemplatesColors.GRAY_COLOR);
      gc.fillRectangle(x + xShift - 1, y + yShift - 1, size.x + 2, size.y + 2);
    }

    // draw the image and the overlays if desired
    if (_drawImage != null && size != null && size.x > 0 && size.y > 0) {
      gc.drawImage(_drawImage, 0, 0, imageWidth, imageHeight, x + xShift, y
          + yShift, size.x, size.y);

      drawAllOverlays(gc, item, x, y, size, xShift, yShift);
    }

    // draw the text
    if (item.getText() != null && !"".equals(item.getText()) && showLabels) {
      if (selected) {
        gc.setForeground(selectionForegroundColor);
        gc.setBackground(selectionBackgroundColor);
      } else if (hovered) {
        gc.setForeground(hoverColor);
        gc.setBackground(hoverColor);
      } else {
        // use the item colors if there are any
        if (_drawBackgroundColor != null) {
          gc.setBackground(_drawBackgroundColor);
        } else {
          gc.setBackground(backgroundColor);
        }

        if (_drawForegroundColor != null) {
          gc.setForeground(_drawForegroundColor);
        } else {
          gc.setForeground(foregroundColor);
        }
      }

      // left aligned source text
      String leftText = item.getText(0);
      if (leftText != null) {
        gc.setForeground(sourceColor);
        gc.drawText(leftText, x + xShift, textY, true);
      }
      // right aligned subtitle text
      String boldText = item.getText(1);
      String infoText = item.getText(2);
      if (boldText != null) {
        gc.setForeground(TemplatesColors.getItemSubtitleColor());
        Font curFont = gc.getFont();
        gc.setFont(getBoldInfoFont(curFont));

        int boldWidth;
        // measure it
        int rightTextWidth = boldWidth = gc.textExtent(boldText).x;
        if (!PlatformUtil.isNullOrEmpty(infoText)) {
          gc.setFont(curFont);
          rightTextWidth += gc.textExtent(" " + infoText).x;
        }

        // draw bold text on the right
        // now compute the start of the text
        int startX = x + xShift + (size != null ? size.x : width) - rightTextWidth;

        // Measuring the info text switched back to the plain font, so the bold font is set again
        // before drawing.
        gc.setFont(getBoldInfoFont(curFont));
        gc.drawText(boldText, startX, textY, true);

        if (!PlatformUtil.isNullOrEmpty(infoText)) {
          gc.setFont(curFont);
          gc.drawText(" " + infoText, startX + boldWidth, textY, true);
        }
      }

    }
  }

  @Override
  protected void drawAllOverlays(GC gc, GalleryItem item, int x, int y,
      Point imageSize, int xShift, int yShift) {
    // The base overlays are painted first so the theme panel appears on top of them; the caller's
    // font is restored at the end.
    super.drawAllOverlays(gc, item, x, y, imageSize, xShift, yShift);
    Font curFont = gc.getFont();

    if (item == hoveredItem && item.getData(THEME_LABEL_ID) != null) {
      String themeLabel = item.getData(THEME_LABEL_ID).toString();

      gc.setForeground(TemplatesColors.INFO_COLOR);
      gc.setFont(getThemeLabelFont(item.getParent().getFont()));
      Point textExtent = gc.textExtent(themeLabel);
      // Centres the label horizontally on the image and puts it at the image's vertical middle;
      // for example, a 160-wide image and 60-wide text give an offset of 50.
      int drawX = x + xShift + (imageSize.x / 2 - textExtent.x / 2);
      int drawY = y + imageSize.y / 2;
      drawBackRect(gc, drawX, drawY, textExtent);
      gc.drawText(themeLabel, drawX, drawY, true);

      // description
      if (item.getData(THEME_DESCRIPTION_ID) != null) {
        String descr = item.getData(THEME_DESCRIPTION_ID).toString();
        gc.setFont(item.getParent().getFont());
        gc.setForeground(TemplatesColors.BLACK_COLOR);
        descr = TemplatesUIUtil.createTailLabel(descr, gc, imageSize.x - DESCR_MARGIN);
        Point descrExtent = gc.textExtent(descr);
        int descrX = x + xShift + (imageSize.x / 2 - descrExtent.x / 2);
        // The description, then the buttons, are stacked directly under the previous line using
        // the measured heights.
        int descrY = drawY + textExtent.y;
        drawBackRect(gc, descrX, descrY, descrExtent);
        gc.drawText(descr, descrX, descrY, true);

        // buttons
        String previewTxt = "Preview";
        String newProjectTxt = "New project...";
        // draw buttons
        int buttonHMargin = 5;
        int buttonVMargin = 2;
        int buttonSpacing = 10;
        Point previewExtent = gc.textExtent(previewTxt);
        // Each button pads its text by 5 pixels on both sides, giving four margins plus one
        // 10-pixel gap; both buttons use the preview text height.
        int buttonsWidth = (buttonHMargin * 4) + buttonSpacing
            + previewExtent.x + gc.textExtent(newProjectTxt).x;
        int buttonsHeight = previewExtent.y + buttonVMargin * 2;
        gc.setBackground(TemplatesColors.INFO_COLOR);
        gc.setForeground(TemplatesColors.WHITE_COLOR);
        int buttonsX = x + xShift + imageSize.x / 2 - buttonsWidth / 2;
        int buttonsY = descrY + descrExtent.y;
        // fill preview
        gc.fillRoundRectangle(buttonsX, buttonsY,
            previewExtent.x + buttonHMargin * 2, buttonsHeight,
            ITEM_BUTTON_ARC_SZ, ITEM_BUTTON_ARC_SZ);
        if (previewBtnBounds == null) {
          // Subtracting the cell origin makes the rectangle item-relative, so setHoveredItem can
          // add whichever item's bounds origin is under the mouse.
          previewBtnBounds = new Rectangle(buttonsX - x, buttonsY - y,
              previewExtent.x + buttonHMargin * 2, buttonsHeight);
          setPreviewButtonBounds(previewBtnBounds);
        }
        gc.drawText(previewTxt, buttonsX + buttonHMargin, buttonsY
            + buttonVMargin);
        // create new project
        Point newProjExtent = gc.textExtent(newProjectTxt);
        // The second button starts after the padded preview button and the gap.
        int secondButtonX = buttonsX + previewExtent.x + buttonHMargin * 2
            + buttonSpacing;
        gc.fillRoundRectangle(secondButtonX, buttonsY, newProjExtent.x
            + buttonHMargin * 2, buttonsHeight, ITEM_BUTTON_ARC_SZ,
            ITEM_BUTTON_ARC_SZ);
        if (openWizBtnBounds == null) {
          openWizBtnBounds = new Rectangle(secondButtonX - x, buttonsY - y,
              newProjExtent.x + buttonHMargin * 2, buttonsHeight);
          setOpenWizButtonBounds(openWizBtnBounds);
        }
        gc.drawText(newProjectTxt, secondButtonX + buttonHMargin, buttonsY
            + buttonVMargin);
      }
    }
    gc.setFont(curFont);
  }

  /**
   * Paints a translucent white rounded box as tall as the text and 2 pixels wider on each side,
   * then restores full opacity so later drawing is opaque.
   */
  private void drawBackRect(GC gc, int drawX, int drawY, Point textExtent) {
    gc.setBackground(TemplatesColors.WHITE_COLOR);
    gc.setAlpha(PART_ALPHA);
    gc.fillRoundRectangle(drawX - LABEL_RECT_MARGIN, drawY, textExtent.x + LABEL_RECT_MARGIN * 2,
        textExtent.y, ITEM_BUTTON_ARC_SZ - 2, ITEM_BUTTON_ARC_SZ - 2);
    gc.setAlpha(FULL_ALPHA);
  }

  private void setOpenWizButtonBounds(Rectangle bounds) {
    // The bounds are forwarded only when the gallery uses a TemplateGroupRenderer; otherwise they
    // stay only in this renderer.
    AbstractGalleryGroupRenderer groupRenderer = getGallery().getGroupRenderer();
    if (groupRenderer instanceof TemplateGroupRenderer) {
      ((TemplateGroupRenderer) groupRenderer).setOpenWizButtonBounds(bounds);
    }
  }

  private void setPreviewButtonBounds(Rectangle bounds) {
    AbstractGalleryGroupRenderer groupRenderer = getGallery().getGroupRenderer();
    if (groupRenderer instanceof TemplateGroupRenderer) {
      ((TemplateGroupRenderer) groupRenderer).setPreviewButtonBounds(bounds);
    }
  }

  /**
   * Created from the first font passed in, then reused; later arguments are ignored until dispose
   * clears the cache.
   */
  protected Font getThemeLabelFont(Font original) {
    if (themeLabelFont == null) {
      themeLabelFont = FontDescriptor.createFrom(original)
          .setStyle(SWT.BOLD).increaseHeight(2)
          .createFont(Display.getDefault());
    }
    return themeLabelFont;
  }

  protected Font getBoldInfoFont(Font original) {
    if (boldInfoFont == null) {
      // Like the theme font, this font is derived once from the first original font and kept until
      // dispose.
      boldInfoFont = FontDescriptor.createFrom(original)
          .setStyle(SWT.BOLD)
          .createFont(Display.getDefault());
    }
    return boldInfoFont;
  }

  /** The fonts made here are released with the gallery. */
  @Override
  public void setGallery(Gallery gallery) {
    super.setGallery(gallery);
    if (gallery != null) {
      gallery.addDisposeListener(e -> dispose());
    }
  }

  /**
   * Nulling the fields makes a second call do nothing and lets the getters create fresh fonts.
   */
  public void dispose() {
    if (themeLabelFont != null) {
      themeLabelFont.dispose();
      themeLabelFont = null;
    }
    if (boldInfoFont != null) {
      boldInfoFont.dispose();
      boldInfoFont = null;
    }
  }

  public void setHoveredItem(MouseEvent event, GalleryItem hoveredItem) {
    // The previously hovered item is redrawn so that its overlay panel is cleared.
    GalleryItem oldItem = this.hoveredItem;
    this.hoveredItem = hoveredItem;
    if (oldItem != null) {
      oldItem.getParent().redraw(oldItem);
    }

    if (hoveredItem != null) {
      Rectangle bounds = hoveredItem.getBounds();
      // Both rectangles are first set in the same overlay pass, the preview one before the other,
      // so a non-null openWizBtnBounds means previewBtnBounds is set too.
      if (openWizBtnBounds != null
          && (checkMatch(event, bounds.x, bounds.y, openWizBtnBounds)
          || checkMatch(event, bounds.x, bounds.y, previewBtnBounds))) {
        hoveredItem.getParent().setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
      } else {
        hoveredItem.getParent().setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
      }
    } else if (oldItem != null) { // reset to default/normal cursor
      oldItem.getParent().setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
    }
  }

  /**
   * Uses strict comparisons, so edge pixels do not count; for an item at (100, 50) and a button at
   * (20, 80, 60, 18), e.x must lie between 121 and 179.
   */
  private boolean checkMatch(MouseEvent e, int x, int y, Rectangle bounds) {
    if (e.x > x + bounds.x && e.x < x + bounds.x + bounds.width && e.y > y + bounds.y
        && e.y < y + bounds.y + bounds.height) {
      return true;
    }
    return false;
  }

}
