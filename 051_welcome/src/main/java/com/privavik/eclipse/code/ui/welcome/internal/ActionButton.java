/*
 * Custom-painted push button with an image on the left and, to its right, a bold label above a
 * wrapped description. The constructor prepares a TextLayout for the description and adds three
 * listeners. Releasing the left button runs the supplied action. Entering or leaving the control
 * toggles a hover flag and repaints. The paint listener fills the hover or normal background,
 * draws a one-pixel border, then places the image, the label and the description. Painting also
 * stores the measured text block in textSize, which computeSize reads to report the preferred
 * size.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.extensions.UIHelper;

import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

@SuppressWarnings("restriction")
public class ActionButton extends Canvas {

	protected String label;
	/**
	 * Size of the label-plus-description block: its width is the wider of the two, and its height
	 * is the label height plus the gap plus the description height. It is set while painting or by
	 * the three-argument computeSize.
	 */
	protected Point textSize;
	/**
	 * Padding in pixels around the image and between the image and the text; it is also the top
	 * offset when the content is not centered.
	 */
	protected int indent = 8;
	/**
	 * Vertical gap in pixels between the label line and the description.
	 */
	protected int hSpacing = 4;
	protected Image leftImage;
	protected Color bgColor = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
	/**
	 * Each RGB channel of the widget background is shifted by 50: up on a dark theme, down
	 * otherwise. For example, (240,240,240) on a light theme becomes (190,190,190). This Color is
	 * created here, so dispose releases it.
	 */
	protected Color hoverColor = changeColor(bgColor, PlatformUIUtil.isDarkThemeUsed()? 50 : -50);
	private boolean centered = true;
	private boolean hovered = false;
	private TextLayout textLayout;
	
	public ActionButton(Composite parent, String label, String description, Image leftImage, Runnable action) {
		// Uses the shared bold popup font for the label and the description font from UIHelper.
		this(parent, label, description, leftImage, action, UIHelper.getInstance().getPopupMessageBoldFont(), UIHelper.getInstance().getDescriptionFont());
	}
	
	public ActionButton(Composite parent, String label, String description, Image leftImage, final Runnable action, final Font labelFont, final Font descriptionFont) {
		super(parent, SWT.PUSH);
		
		this.label = label;
		this.leftImage = leftImage;
		
		setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
		// The control font is the description font; the label font is applied to the GC only while
		// painting.
		this.setFont(descriptionFont);
		
		textLayout = new TextLayout(getDisplay());
		PixelConverter converter = new PixelConverter(this);
		// The description wraps at the pixel width of 60 average characters, so a long text
		// becomes several lines whose total height shows up in textLayout.getBounds().
		textLayout.setWidth(converter.convertWidthInCharsToPixels(60));  // limit wrapped text width
		textLayout.setAscent(4);
		textLayout.setFont(descriptionFont);		
		textLayout.setText(description);	

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Only button 1 triggers the action, and only on release, not on press.
				if (e.button == 1) {
					action.run();
				}
			}
		});
		
		addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseExit(MouseEvent event) {
				hovered = false;
				redraw();
			}

			@Override
			public void mouseEnter(MouseEvent event) {
				hovered = true;
				redraw();
			}
		});
		

		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				GC gc = event.gc;
				
				Rectangle bounds = textLayout.getBounds();				
				Point descSize = new Point(bounds.width, bounds.height);				
				
				gc.setFont(labelFont);
				Point labelSize = gc.textExtent(ActionButton.this.label);
				
				// Measured again on every paint, so textSize follows label changes made through
				// setLabel.
				ActionButton.this.textSize = new Point(Math.max(descSize.x, labelSize.x), labelSize.y + ActionButton.this.hSpacing + descSize.y);
				ActionButton.this.setForeground(ActionButton.this.getForeground());
				Point size = ActionButton.this.getSize();

				if (hovered) {
					gc.setBackground(hoverColor);
				} else {
					gc.setBackground(bgColor);
				}
				gc.fillRectangle(0, 0, size.x, size.y);

				gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
				gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
				gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));

				int curX = indent;
				// When centered, the image is vertically centered: a 60-pixel-high control with a
				// 16-pixel image puts it at y = 30 - 8 = 22. Otherwise it sits at the indent.
				int img1y = centered ? size.y / 2 - leftImage.getImageData().height / 2 : indent;
				gc.drawImage(leftImage, curX, img1y);

				// Text starts after the indent, the image width and a second indent; with a
				// 16-pixel image, x = 8 + 16 + 8 = 32.
				curX = curX + leftImage.getImageData().width + indent;
				int textY = indent;
				if (centered) {
					// Centers the label and description together as one block, using the textSize
					// measured above.
					textY = size.y / 2 - ActionButton.this.textSize.y / 2;
				}

				gc.setFont(labelFont);
				gc.drawText(ActionButton.this.label, curX, textY, true);
				textY += labelSize.y + ActionButton.this.hSpacing;

				gc.setFont(descriptionFont);
				textLayout.draw(gc, curX, textY);
			}
		});
	}
		
	/**
	 * Width is the text width plus the image width plus four indents. Height is the taller of
	 * image and text plus one indent above and one below. For example, text 200x40 and image 16x16
	 * give (248, 56). textSize must already be set by a paint or by the three-argument overload.
	 */
	public Point computeSize(int wHint, int hHint) {
		return new Point(
				textSize.x + leftImage.getImageData().width + 4 * indent, 
				Math.max(leftImage.getImageData().height, textSize.y) + 2 * indent);
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		if (changed || textSize == null) {
			// don't do this calculation all the time
			GC gc = new GC(this);
			Rectangle bounds = textLayout.getBounds();				
			
			gc.setFont(UIHelper.getInstance().getPopupMessageBoldFont());
			Point labelSize = gc.textExtent(label);
			
			textSize = new Point(Math.max(bounds.width, labelSize.x), labelSize.y + indent + bounds.height);
			gc.dispose();
		}
		return computeSize(wHint, hHint);
	}

	public boolean isCentered() {
		return centered;
	}

	/**
	 * Takes effect on the next paint; no redraw is requested here.
	 */
	public void setCentered(boolean centered) {
		this.centered = centered;
	}
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * The repaint also measures textSize again, but the parent layout is not recomputed here.
	 */
	public void setLabel(String text) {
		this.label = text;
		redraw();
	}
	
	private Color changeColor(Color original, int amount) {
		RGB orig = original.getRGB();
		// Returns a new Color that the caller owns and must dispose.
		return new Color(Display.getDefault(), orig.red + amount, orig.green + amount, orig.blue + amount);
	}
	
	@Override
	public void dispose() {
		// Releases the text layout and the hover color this button created; bgColor is a system
		// color and is not disposed here.
		textLayout.dispose();
		hoverColor.dispose();
		super.dispose();
	}
}
