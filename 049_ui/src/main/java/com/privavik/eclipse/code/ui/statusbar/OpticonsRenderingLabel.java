/*
 * Draws a single line that mixes plain text with "$(name)" icon tokens on an SWT canvas, replacing
 * each token with a square glyph from an icon font. setText stores the text, measures it in
 * calculateSize into minimumSize (which computeSize returns) and then redraws. paintControl
 * repeats the same token scan to draw text segments and icons at matching offsets. The icon
 * definitions are requested from the engine once for the whole class and arrive asynchronously, so
 * until then tokens still take up space but draw nothing. Rendered icon images live in a static
 * cache shared by every instance.
 */
package com.privavik.eclipse.code.ui.statusbar;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.IconData;
import com.privavik.eclipse.code.core.engine.model.OcticonsDefinitions;
import com.privavik.eclipse.code.ui.languages.IconDataImageDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class OpticonsRenderingLabel extends Canvas {

    /**
     * Set from the engine callback and null until that future completes.
     */
    private static OcticonsDefinitions definitions;
    /**
     * Makes only the first constructed label issue the definitions request, even when more labels
     * are created before it completes.
     */
    private static boolean definitionsRequested = false;
    /**
     * Keyed by font character code rather than token name, so unknown names that fall back to the
     * same definition share one image.
     */
    private static Map<String, Image> iconsCache = new HashMap<String, Image>();

    private String text;
    private Point minimumSize = new Point(0, 0);

    public OpticonsRenderingLabel(Composite parent) {
        super(parent, SWT.NONE);
        addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                OpticonsRenderingLabel.this.paintControl(e);
            }
        });
        if (definitions == null) {
            if (definitionsRequested == false) {
                definitionsRequested = true;
                EngineService.getEngine().getOcticonsDefinitions()
                        .thenAccept(defs -> {
                            // No redraw is triggered here, so a label painted before this point
                            // shows its icons only on its next paint.
                            definitions = defs;
                        });
            }
        }
    }

    public void setText(String text) {
        this.text = text;
        calculateSize();
        redraw();
    }

    public String getText() {
        return text;
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // Ignores both hints and returns the Point that calculateSize updates in place, so the
        // size is zero until setText has run.
        return minimumSize;
    }

    protected void paintControl(PaintEvent e) {
        GC gc = new GC(this);
        gc.setTextAntialias(SWT.ON);
        int loc;
        int loc2;
        int offsetX = 0;
        // Icons are sized to the font height so they stand as tall as the text line.
        int iconSize = gc.getFontMetrics().getHeight();
        // Centers vertically: a 20 px tall control with a 14 px font gives textY 3.
        int textY = (getBounds().height - iconSize) / 2;
        int imageY = textY;
        String render = this.text;
        // Example: "A $(sync) B" draws "A ", then the sync icon, then " B". A "$(" with no closing
        // ")" stops the scan, and the rest, marker included, is drawn as text.
        while ((loc = render.indexOf("$(")) >= 0) {
            if ((loc2 = render.indexOf(")", loc)) >= 0) {
                if (loc > 0) {
                    String segment = render.substring(0, loc);
                    gc.drawText(segment, offsetX, textY, true);
                    offsetX += gc.textExtent(segment).x;
                }
                String iconID = render.substring(loc + 2, loc2);
                if (definitions != null) {
                    String iconCode = definitions.getDefinitionsMap().get(iconID);
                    if (iconCode == null) {
                        // Unknown icon names fall back to the "code" definition.
                        iconCode = definitions.getDefinitionsMap().get("code");
                    }
                    Image image = iconsCache.get(iconCode);
                    if (image == null) {
                        IconData id = new IconData();
                        id.setFontCharacter(iconCode);
                        id.setFontPath(definitions.getOcticonsFontPath());
                        image = new IconDataImageDescriptor(id, iconSize).createImage(true);
                        iconsCache.put(iconCode, image);
                    }
                    Rectangle is = image.getBounds();
                    gc.drawImage(image,
                            0,
                            0,
                            is.width,
                            is.height,
                            offsetX + 1,
                            imageY,
                            iconSize,
                            iconSize);
                }
                // Advances even while definitions are still null, which keeps the layout identical
                // to calculateSize. The 1 px draw offset plus this 2 px step leaves a pixel of
                // space on each side of the icon.
                offsetX += iconSize + 2;
                render = render.substring(loc2 + 1);
            } else {
                break;
            }
        }
        if (render.length() > 0) {
            gc.drawText(render, offsetX, textY, true);
        }
        gc.dispose();
    }

    private void calculateSize() {
        int loc;
        int loc2;
        int offsetX = 0;
        String render = this.text;
        GC gc = new GC(this);
        gc.setTextAntialias(SWT.ON);
        int iconSize = gc.getFontMetrics().getHeight();
        while ((loc = render.indexOf("$(")) >= 0) {
            if ((loc2 = render.indexOf(")", loc)) >= 0) {
                if (loc > 0) {
                    String segment = render.substring(0, loc);
                    offsetX += gc.textExtent(segment).x;
                }
                offsetX += iconSize + 2;
                render = render.substring(loc2 + 1);
            } else {
                break;
            }
        }
        if (render.length() > 0) {
            offsetX += gc.textExtent(render).x;
        }
        gc.dispose();
        // Height is one font line; width is the summed text extents plus iconSize + 2 for each
        // complete token.
        minimumSize.y = iconSize;
        minimumSize.x = offsetX;
    }
}
