/*
 * A clickable canvas that paints an image with a caption below it, both centered horizontally over
 * a solid fill. The paint listener measures the caption in the subtitle font on each repaint and
 * stores it in textSize, which computeSize also reads. The three-argument computeSize measures
 * first when needed, so layout can run before any paint. With centered set, the image and caption
 * are centered vertically as a block instead of starting at the top indent.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.FontProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class TitledImage extends Canvas {

    /**
     * Gap in pixels used above the image, between image and caption, and around the edges in
     * computeSize.
     */
    protected int indent = 2;

    protected String         text;
    protected Point          textSize;
    protected Image          image;
    /**
     * Fill color the paint listener uses. setBackground keeps it in step, so the constructor's
     * setBackground call replaces this default.
     */
    protected Color          bgColor = ColorProvider.getInstance().getColor("BLACK");
    private boolean centered = false;

    public TitledImage(Composite parent, String text, Image image) {
        super(parent, SWT.PUSH);
        this.text                = text;
        this.image               = image;
        
        setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
        setForeground(ColorProvider.getInstance().getColor("WHITE_FG"));
        setBackground(ColorProvider.getInstance().getColor("UNSELECTED_TAB_BG"));
        addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent event) {
                GC gc = event.gc;
                gc.setFont(FontProvider.getInstance().getFont("SUBTITLE_FONT"));
                // Measured again on every paint, so text set through setText is centered by its
                // current width.
                textSize = gc.textExtent(TitledImage.this.text);

                setForeground(getForeground());
                Point size = getSize();
                gc.setBackground(bgColor);   
                gc.fillRectangle(0, 0, size.x, size.y);
                int textX = size.x/2 - textSize.x/2;
                int startY = indent;
                
                ImageData imageData = image.getImageData();
                
                if(centered){
                    // Example: height 100, image 40, indent 2, caption 16 -> 50 - 58/2 = 21.
                    startY = size.y/2 - (imageData.height + indent + textSize.y)/2;
                }
                
				gc.drawImage(image, (size.x - imageData.width)/2, startY);
                
                // The true flag draws the caption transparently over the fill already painted.
                gc.drawText(text, textX, startY + imageData.height + indent, true);
            }
        });
    }

	@Override
	public void setBackground(Color color) {
        super.setBackground(color);
        this.bgColor = color;
    }
    
    public Point computeSize(int wHint, int hHint) {
		// Width is the wider of caption and image plus an indent on each side. Height is image
		// plus caption plus three indents. The hints are ignored, and textSize must already be
		// set.
		return new Point(Math.max(textSize.x, image.getImageData().width) + indent * 2,
                image.getImageData().height + this.textSize.y + this.indent * 3);
    }
    
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // Uses a temporary GC in the same font as painting and disposes it at once.
        if (changed || textSize == null) {
            GC gc = new GC(this);
            gc.setFont(FontProvider.getInstance().getFont("SUBTITLE_FONT"));
            textSize = gc.textExtent(text);
            gc.dispose();
        }
        return computeSize(wHint, hHint);
    }

	public boolean isCentered() {
		return centered;
	}
	public void setCentered(boolean centered) {
		// Takes effect on the next paint; no redraw is requested here.
		this.centered = centered;
	}

	public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
        // Repaints only; the preferred size is updated when layout next calls computeSize with
        // changed set.
        redraw();
    }
}
