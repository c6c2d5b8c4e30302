/*
 * Paints either an image at its natural size or text, splitting the text at CR/LF, trimming
 * trailing blanks and word-wrapping each line to the client width, or cutting it with "..." when
 * truncation is on. computeSize reruns the same wrapping through measureLine, so it must stay in
 * step with drawTextLine. Optional shadow and underline are drawn with each row. setText, setImage
 * and setEnabled redraw; the other setters only store a flag, so callers redraw or lay out
 * afterwards. The advanced-graphics flag is static, shared by all labels and cleared the first
 * time setAdvanced throws.
 */
package com.privavik.popup;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class TextLabel extends PaintedControl {

	protected String text = "";
	protected Image image = null;
	protected boolean shadow = false;
	/**
	 * White, created per label and released in dispose().
	 */
	protected final Color shadowColor;
	protected boolean underline = false;
	protected int alignment = SWT.LEFT;
	/**
	 * When set, text is cut to fit the width with "..." instead of wrapping, and computeSize
	 * measures only the first row.
	 */
	protected boolean truncate;
	
	/**
	 * True off Windows; on Windows decided by isWindowsVista, and set to false for every label
	 * once setAdvanced throws.
	 */
	protected static boolean advancedSupported;
	static {
		if (!"win32".equals(Platform.getOS())) {
			advancedSupported = true;
		} else {
			advancedSupported = isWindowsVista();
		}
	}

	/**
	 * Exact match on the lowercased os.name; any other name is judged by the major os.version,
	 * where Vista is 6, so later Windows versions count too.
	 */
	public static final boolean isWindowsVista() {
		String OS = System.getProperty("os.name").toLowerCase();
		// windows vista = "windows vista"
		// windows 7 = windows 7
		// windows server 2008 = windows server 2008
		if (("windows vista".equals(OS)) 
					|| ("windows 7".equals(OS))
					|| ("windows server 2008".equals(OS)))
			return true;
		// For example "6.1" parses its major part 6 and gives true, "5.1" gives false, and an
		// empty or non-numeric version gives false through the catch.
		String version = System.getProperty("os.version", "");
		int dot = version.indexOf('.');
		try {
			return Integer.parseInt(dot < 0 ? version : version.substring(0, dot)) >= 6;
		} catch (NumberFormatException notNumeric) {
			return false;
		}
	}

	public TextLabel(ImageSource imageSource, Composite parent) {
		super("label", imageSource, parent, SWT.WRAP);
		shadowColor = new Color(parent.getDisplay(), 255, 255, 255);
	}

	protected TextLabel(String idSuffix, ImageSource imageSource, Composite parent) {
		super(idSuffix, imageSource, parent, SWT.WRAP);
		shadowColor = new Color(parent.getDisplay(), 255, 255, 255);
	}

	public String getText() {
		return text;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}
	
	/**
	 * Empty text is allowed; redraw is skipped on a disposed widget.
	 */
	public void setText(String text) {
		if (text == null)
			throw new IllegalArgumentException("text cannot be null");
		this.text = text;
		if (!isDisposed())
			redraw();
	}

	@Override
	protected void paintContent(PaintEvent e, Rectangle bounds) {
		// On failure the static flag is cleared, so later paints and computeSize no longer try.
		if (advancedSupported) {
			try {
				e.gc.setAdvanced(true);
			} catch (Exception ex) {
				advancedSupported = false;
			}
		}
		
		// Alpha 100 dims both image and text while the label is disabled.
		e.gc.setAlpha(isEnabled() ? 255 : 100);
		// An image replaces the text entirely.
		if (image != null) {
			drawImage(e);
		} else {
			drawText(e, bounds);
		}
	}

	/**
	 * copy is a separate rectangle because drawTextLine advances its y after each row; the client
	 * area passed in stays untouched.
	 */
	protected void drawText(PaintEvent e, Rectangle bounds) {
		e.gc.setFont(getFont());
		e.gc.setForeground(getForeground());
		e.gc.setAntialias(SWT.ON);
		e.gc.setTextAntialias(SWT.ON);
		Rectangle copy = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
		
        // regex splits at both \n and \r\n
        String[] lines = text.replace("\r\n", "\n").split("[\n\r]");
        for (String line: lines) {
        	String textLine = trimTrailing(line);
        	// drawTextLine returns the unwrapped rest of the line, or null when nothing is left.
        	while (textLine != null) {
        		if (truncate) {
        			drawTruncated(e.gc, copy, textLine);
        			break;
        		} else {
        			textLine = drawTextLine(e.gc, copy, textLine);
        		}
        	}
        }
	}

	/**
	 * Drops one character at a time until the text fits. The first check has no ellipsis, so text
	 * that already fits stays whole; later checks add the ellipsis width. At least one character
	 * is kept. Drawn left-aligned at copy.x, with no shadow or underline.
	 */
	private void drawTruncated(GC gc, Rectangle copy, String line) {
		boolean needsEllipsis = false;
		int ellipsisWidth = gc.textExtent("...").x;
		while (line.length() > 1 && gc.textExtent(line, 
							SWT.TRANSPARENT).x + (needsEllipsis ? ellipsisWidth : 0) > copy.width) {
			needsEllipsis = true;
			line = line.substring(0, line.length() - 1);
		}
		if (needsEllipsis) {
			line += "...";
		}
		gc.drawString(line, copy.x, copy.y, true);
	}

	protected void drawImage(PaintEvent e) {
		// Drawn unscaled at the top-left corner; alignment does not apply.
		e.gc.drawImage(image, 0, 0);
	}

	/**
	 * Removes trailing spaces and tabs only; for example "ab \t " becomes "ab", and leading blanks
	 * stay.
	 */
	protected String trimTrailing(String line) {
		while ((line.length() > 0 && line.endsWith("\t")) || line.endsWith(" "))
			line = line.substring(0, line.length() - 1);
		return line;
	}

	/**
	 * shadowColor is released here, after the widget.
	 */
	public void dispose() {
		super.dispose();
		shadowColor.dispose();
	}

	/**
	 * Wraps at the last space that makes the prefix fit. With width 100 and "one two three"
	 * measuring 130, len becomes 7, "one two" is drawn and "three" is returned. If no space fits,
	 * it falls back to cutting one character at a time. Text of two characters or fewer is never
	 * measured or cut.
	 */
	protected String drawTextLine(GC gc, Rectangle copy, String message) {
		Point size = null;
		int len = message.length();
		boolean canWrap = true;
		while (len > 2 && copy.width < (size = gc.textExtent(message.substring(0, len), SWT.DRAW_TRANSPARENT)).x) {
			if (canWrap) {
				len = message.lastIndexOf(' ', len - 1);
				if (len == -1) {
					len = message.length();
					canWrap = false;
				}
			} else {
				len--;
			}
		}
		// size stays null only when the loop never ran, that is for messages of at most two
		// characters.
		if (size == null)
			size = gc.textExtent(message);

		Rectangle areaToDrawAt = copy;
		// For example width 100 and text width 60 gives x offset 20 for CENTER and 40 for RIGHT;
		// wider text gives a negative offset.
		if (alignment == SWT.CENTER) {
			areaToDrawAt = new Rectangle(copy.x + (copy.width - size.x) / 2,
										 copy.y, 
										 size.x, copy.height);
		} else if (alignment == SWT.RIGHT) {
			areaToDrawAt = new Rectangle(copy.x + copy.width - size.x, copy.y, size.x, copy.height);
		}
		
		// A white copy goes at the row position, then the foreground copy one pixel right and
		// down, each with its own underline. The alpha changes apply only when advanced graphics
		// is on.
		if (shadow) {
			gc.setForeground(shadowColor);
			if (advancedSupported)
				gc.setAlpha(160);
			String toDraw = message.substring(0, len);
			gc.drawString(toDraw, areaToDrawAt.x, areaToDrawAt.y, true);
			if (underline)
				drawUnderline(gc, areaToDrawAt, toDraw);			
			gc.setForeground(getForeground());
			if (advancedSupported)
				gc.setAlpha(255);
			gc.drawString(message.substring(0, len), areaToDrawAt.x + 1, areaToDrawAt.y + 1, true);
			if (underline) {
				Rectangle drawing = new Rectangle(areaToDrawAt.x, areaToDrawAt.y, areaToDrawAt.width, areaToDrawAt.height);
				drawing.x++;
				drawing.y++;
				drawUnderline(gc, drawing, toDraw);
			}
		} else {
			String toDraw = message.substring(0, len);
			gc.drawString(toDraw, areaToDrawAt.x, areaToDrawAt.y, true);
			if (underline)
				drawUnderline(gc, areaToDrawAt, toDraw);
		}

		// A blank row advances two thirds of the text height, for example 10 pixels for a height
		// of 15.
		if (message.trim().length() == 0) {
			copy.y += (size.y * 2 / 3);
		} else {
			copy.y += size.y;
		}
		// The rest is trimmed, so leading spaces of the next row vanish; null is returned when
		// nothing but whitespace remains.
		if (message.length() != len) {
			String line = message.substring(len).trim();
			if (line.length() > 0)
				return line;
		}
		return null;
	}

	/**
	 * SWT.CENTER and SWT.RIGHT are handled; any other value draws left-aligned. No redraw follows.
	 */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	/**
	 * The top plus text height minus descent is the baseline, so the line sits two pixels below
	 * it. For example height 16 and descent 4 put it 14 pixels below the row top. It spans the
	 * measured width of the drawn text.
	 */
	protected void drawUnderline(GC gc, Rectangle areaToDrawAt, String toDraw) {
		Point size = measureText(gc, toDraw);
		FontMetrics fm = gc.getFontMetrics();
        int baseline = fm.getDescent();
		int x = size.x;
		int y = size.y + 1;
		gc.drawLine(areaToDrawAt.x, 
					areaToDrawAt.y + y - baseline + 1,
					areaToDrawAt.x + x,
					areaToDrawAt.y + y - baseline + 1);					
	}

	/**
	 * drawUnderline measures through this method.
	 */
	protected Point measureText(GC gc, String text) {
		Point textExtent = gc.textExtent(text);
		return textExtent;
	}

	/**
	 * Same wrap rule as drawTextLine, but it adds each row's height to size.y and keeps the widest
	 * row in size.x instead of drawing.
	 */
	protected String measureLine(GC gc, Rectangle copy, Point size, String message) {
		Point tmp = null;
		int len = message.length();
		boolean canWrap = true;
		while (len > 2 && copy.width < (tmp = gc.textExtent(message.substring(0, len), SWT.DRAW_TRANSPARENT)).x) {
			if (canWrap) {
				len = message.lastIndexOf(' ', len - 1);
				if (len == -1) {
					len = message.length();
					canWrap = false;
				}
			} else {
				len--;
			}
		}
		if (tmp == null)
			tmp = gc.textExtent(message);

		if (message.trim().length() == 0) {
			size.y += (tmp.y * 2 / 3);
		} else {
			size.y += tmp.y;
		}
		size.x = Math.max(size.x, tmp.x);
		if (message.length() != len) {
			String line = message.substring(len).trim();
			if (line.length() > 0)
				return line;
		}
		return null;
	}
	
	/**
	 * The changed flag is ignored.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return computeSize(wHint, hHint);
	}

	public Point computeSize(int wHint, int hHint) {
		// With an image, the hints are ignored and the image bounds are returned.
		if (image != null) {
			Rectangle imageSize = image.getBounds();
			return new Point(imageSize.width, imageSize.height);
		} else {
			// Only the width of copy matters. It is wHint when positive; otherwise
			// Integer.MAX_VALUE, so SWT.DEFAULT or 0 means no wrapping.
			Rectangle copy = getBounds();
			
			Point size = new Point(0, 0);
			// A temporary GC set up like the paint path, so measured widths match drawn ones; it
			// is disposed in the finally block.
			GC gc = new GC(this);
			if (advancedSupported) {
				try {
					gc.setAdvanced(true);
				} catch (Exception e) {
					advancedSupported = false;
				}
			}
			gc.setAntialias(SWT.ON);
			gc.setTextAntialias(SWT.ON);
			gc.setFont(getFont());
			try {
				if (wHint > 0) {
					copy.width = wHint;
				} else {
					copy.width = Integer.MAX_VALUE;
				}
		        String[] lines = text.replace("\r\n", "\n").split("[\n\r]");
		        // when truncating, only the first line is measured
		        measuring:
		        for (String line: lines) {
		        	String textLine = trimTrailing(line);
		        	while (textLine != null) {
		        		textLine = measureLine(gc, copy, size, textLine);
		        		if (truncate) {
		        			break measuring;
		        		}
		        	}
		        }
			} finally {
				gc.dispose();
			}
			
			// One extra pixel each way for the offset shadow copy, and one in height for the
			// underline.
			if (shadow) {
				size.x += 1;
				size.y += 1;
			}
			if (underline) {
				size.y += 1;
			}
			
			// For example, measured 80 with hint 120 gives 120, and measured 150 gives 150, except
			// with truncation, which always reports exactly 120.
			if (truncate && wHint > 0) {
				size.x = wHint;
			} else if (wHint > 0) {
				size.x = Math.max(size.x, wHint);
			}
			return size;
		}
	}
	
	/**
	 * null returns the label to text mode; the image is not disposed by this class.
	 */
	public void setImage(Image img) {
		this.image = img;
		if (!isDisposed())
			redraw();
	}

	public Image getImage() {
		return image;
	}

	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}

	/**
	 * Redraws because paintContent picks its alpha from isEnabled.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		redraw();
	}

	public void setTruncate(boolean truncate) {
		this.truncate = truncate;
	}
	
}
