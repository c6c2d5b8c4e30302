/*
 * Draws a label itself, showing either an image or text. Text is split on line breaks, stripped of
 * trailing blanks, and either wrapped to the width or cut to one line with an ellipsis.
 * computeSize measures through calculateLine, which uses the same break search as renderLine, so
 * the measured size follows the drawing. Advanced graphics are tracked in a static flag shared by
 * every label and switched off for good the first time enabling them fails. Optional effects are a
 * white drop shadow, an underline and center or right alignment.
 */
package com.privavik.eclipse.codetogether.ui.trans;

import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * This label renders in a transparent-appropriate fashion
 * 
 */
public class TransLabel extends TransPaintedCanvas {

    protected String text = "";

    protected Image image = null;

    protected boolean dropEffect = false;

    protected final Color white;

    protected boolean underlined = false;

    protected int alignment = SWT.LEFT;

    protected boolean cropping;

    protected static boolean useAdvanced;

    static {
	// Off Windows, advanced drawing is tried at once; on Windows it is tried only for Vista or
	// later.
	boolean isWindows = "win32".equals(Platform.getOS());
	if (!isWindows)
	    useAdvanced = true;
	else {
	    useAdvanced = isWindowsVistaOrLater();
	}
    }

    public static final boolean isWindowsVistaOrLater() {
	String osLower = System.getProperty("os.name").toLowerCase();
	// Known names match exactly on the lowercased os.name. Any other name is judged by the major
	// os.version, where Vista is 6.
	if ("windows vista".equals(osLower) ||  "windows 7".equals(osLower) || "windows server 2008".equals(osLower))
	    return true;
	String version = System.getProperty("os.version", "");
	int dot = version.indexOf('.');
	try {
	    // Only the major part is parsed: "10.0" gives 10 (true), "5.1" gives 5 (false), and an
	    // empty or non-numeric version falls to false.
	    return Integer.parseInt(dot < 0 ? version : version.substring(0, dot)) >= 6;
	} catch (NumberFormatException notNumeric) {
	    return false;
	}
    }

    public TransLabel(ITransBrandingProvider branding, Composite parent) {
	super("label", branding, parent, SWT.WRAP);
	white = new Color(parent.getDisplay(), 255, 255, 255);
    }

    /**
     * Under the Eclipse dark theme the system gray is returned whatever foreground was set, and
     * renderText paints with this value.
     */
    public Color getForeground() {
	if (PlatformUIUtil.isEclipseDarkTheme()) {
	    return Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
	} else {
	    return super.getForeground();
	}
    }

    protected TransLabel(String automationID, ITransBrandingProvider branding,
	    Composite parent) {
	super(automationID, branding, parent, SWT.WRAP);
	white = new Color(parent.getDisplay(), 255, 255, 255);
    }

    public String getText() {
	return this.text;
    }

    public void setUnderlined(boolean underlined) {
	this.underlined = underlined;
    }

    public void setText(String text) {
	// Null is rejected so that rendering and measuring can split the text without checks. The
	// redraw is skipped once the widget is disposed.
	if (text == null)
	    throw new IllegalArgumentException("text cannot be null");
	this.text = text;
	if (!isDisposed())
	    redraw();
    }

    protected void doOnPaint(PaintEvent e, Rectangle controlBounds) {
	if (useAdvanced) {
	    try {
		e.gc.setAdvanced(true);
	    } catch (Exception notavailable) {
		useAdvanced = false;
	    }
	}
	// Disabled labels draw at alpha 100 instead of fully opaque.
	e.gc.setAlpha((isEnabled()) ? 255 : 100);
	// A set image replaces the text completely; no text is drawn beside it.
	if (this.image != null) {
	    drawImage(e);
	    return;
	}

	renderText(e, controlBounds);
    }

    protected void renderText(PaintEvent e, Rectangle bounds) {
	e.gc.setFont(getFont());
	e.gc.setForeground(getForeground());
	e.gc.setAntialias(SWT.ON);
	e.gc.setTextAntialias(SWT.ON);

	// renderLine moves bounds.y down after each line, so a copy keeps the caller's rectangle
	// unchanged.
	bounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);

	// CRLF is folded to LF first, so the split below does not yield an extra empty line between
	// the \r and the \n.
	String textToRender = this.text.replace("\r\n", "\n");

	for (String nextLine : textToRender.split("[\n\r]")) {
	    nextLine = cleanTrailing(nextLine);

	    // renderLine returns the unwrapped remainder of the line or null when done. In cropping
	    // mode each line is drawn once through renderCroppedLine with no wrap.
	    while (nextLine != null) {
		if (cropping) {
		    renderCroppedLine(e.gc, bounds, nextLine);
		    break;
		} else
		    nextLine = renderLine(e.gc, bounds, nextLine);
	    }
	}
    }

    private void renderCroppedLine(GC gc, Rectangle bounds, String message) {
	boolean trimmed = false;
	int ellipsisWidth = gc.textExtent("...").x;
	// Drops one trailing character at a time until the text, plus the ellipsis width once anything
	// has been cut, fits the width, or until one character is left.
	while (message.length() > 1) {
	    int width = gc.textExtent(message, SWT.TRANSPARENT).x
		    + (trimmed ? ellipsisWidth : 0);
	    if (width <= bounds.width)
		break;
	    trimmed = true;
	    message = message.substring(0, message.length() - 1);
	}
	if (trimmed)
	    message += "...";
	gc.drawString(message, bounds.x, bounds.y, true);
    }

    protected void drawImage(PaintEvent e) {
	e.gc.drawImage(image, 0, 0);
    }

    /**
     * Removes trailing tabs and spaces, so "abc \t" becomes "abc".
     */
    protected String cleanTrailing(String nextLine) {
	while ((nextLine.length() > 0 && nextLine.endsWith("\t"))
		|| nextLine.endsWith(" "))
	    nextLine = nextLine.substring(0, nextLine.length() - 1);
	return nextLine;
    }

    public void dispose() {
	super.dispose();
	white.dispose();
    }

    /**
     * Finds the longest prefix that fits: first by stepping back to earlier spaces, then, if none
     * is left, by removing one character at a time, never going below two characters. For "the
     * quick brown", when only "the quick" fits, charsToInclude goes from 15 to 9; that prefix is
     * drawn and "brown" is returned.
     */
    protected String renderLine(GC gc, Rectangle coreBounds, String nextLine) {
	int charsToInclude = nextLine.length();
	Point extent = null;
	boolean scanOnSpaces = true;
	while (charsToInclude > 2
		&& (coreBounds.width < (extent = gc.textExtent(
			nextLine.substring(0, charsToInclude), SWT.DRAW_TRANSPARENT)).x)) {
	    if (scanOnSpaces) {
		charsToInclude = nextLine.lastIndexOf(' ', charsToInclude - 1);
		if (charsToInclude == -1) {
		    charsToInclude = nextLine.length();
		    scanOnSpaces = false;
		}
	    } else
		charsToInclude--;
	}
	// extent is still null only when the loop measured nothing, i.e. the line has two characters
	// or fewer.
	if (extent == null)
	    extent = gc.textExtent(nextLine);

	Rectangle textBounds = coreBounds;

	// Center shifts the text by half the unused width and right by all of it, using the measured
	// width of the chosen prefix.
	if (alignment == SWT.CENTER) {
	    textBounds = new Rectangle(coreBounds.x
		    + (coreBounds.width - extent.x) / 2, coreBounds.y, extent.x,
		    coreBounds.height);
	} else if (alignment == SWT.RIGHT) {
	    textBounds = new Rectangle(coreBounds.x + coreBounds.width
		    - extent.x, coreBounds.y, extent.x, coreBounds.height);
	}

	// The drop effect draws a white copy at alpha 160, where advanced graphics allow it, then the
	// real text one pixel right and down in the foreground color.
	if (dropEffect) {
	    gc.setForeground(white);
	    if (useAdvanced)
		gc.setAlpha(160);
	    String lineToRender = nextLine.substring(0, charsToInclude);
	    gc.drawString(lineToRender, textBounds.x, textBounds.y, true);
	    if (underlined)
		underlineText(gc, textBounds, lineToRender);

	    gc.setForeground(getForeground());
	    if (useAdvanced)
		gc.setAlpha(255);
	    gc.drawString(nextLine.substring(0, charsToInclude),
		    textBounds.x + 1, textBounds.y + 1, true);
	    if (underlined) {
		Rectangle underlineBounds = new Rectangle(textBounds.x,
			textBounds.y, textBounds.width, textBounds.height);
		underlineBounds.x++;
		underlineBounds.y++;
		underlineText(gc, underlineBounds, lineToRender);
	    }
	} else {
	    String lineToRender = nextLine.substring(0, charsToInclude);
	    gc.drawString(lineToRender, textBounds.x, textBounds.y, true);
	    if (underlined)
		underlineText(gc, textBounds, lineToRender);
	}

	// Blank lines advance only two thirds of a line height: with a 15px extent, y moves 10px.
	if (nextLine.trim().length() == 0)
	    coreBounds.y += extent.y * 2 / 3;
	else
	    coreBounds.y += extent.y;

	// The remainder is trimmed, so a wrap at a space does not start the next line with it, and a
	// remainder of only blanks ends the line.
	if (nextLine.length() != charsToInclude) {
	    String result = nextLine.substring(charsToInclude).trim();
	    if (result.length() > 0)
		return result;
	}
	return null;
    }

    public void setAlignment(int alignment) {
	this.alignment = alignment;
    }

    protected void underlineText(GC gc, Rectangle bounds, String nextLine) {
	Point totalSize = computeTextSize(gc, nextLine);
	int descent = gc.getFontMetrics().getDescent();
	int textWidth = totalSize.x;
	int textHeight = totalSize.y + 1;

	// Places the line near the baseline: with a text height of 15 and a descent of 3, lineY is
	// bounds.y + 16 - 3 + 1 = bounds.y + 14.
	int lineY = bounds.y + textHeight - descent + 1;
	gc.drawLine(bounds.x, lineY, bounds.x + textWidth, lineY);
    }

    protected Point computeTextSize(GC gc, String line) {
	return gc.textExtent(line);
    }

    /**
     * Runs the same break search as renderLine without drawing. It adds each line's height to
     * size.y and widens size.x to the widest line.
     */
    protected String calculateLine(GC gc, Rectangle bounds, Point size,
	    String nextLine) {
	int charsToInclude = nextLine.length();
	Point extent = null;
	boolean scanOnSpaces = true;
	while (charsToInclude > 2
		&& (bounds.width < (extent = gc.textExtent(nextLine.substring(0,
			charsToInclude), SWT.DRAW_TRANSPARENT)).x)) {
	    if (scanOnSpaces) {
		charsToInclude = nextLine.lastIndexOf(' ', charsToInclude - 1);
		if (charsToInclude == -1) {
		    charsToInclude = nextLine.length();
		    scanOnSpaces = false;
		}
	    } else
		charsToInclude--;
	}
	if (extent == null)
	    extent = gc.textExtent(nextLine);
	if (nextLine.trim().length() == 0)
	    size.y += extent.y * 2 / 3;
	else
	    size.y += extent.y;
	size.x = Math.max(size.x, extent.x);

	if (nextLine.length() != charsToInclude) {
	    String result = nextLine.substring(charsToInclude).trim();
	    if (result.length() > 0)
		return result;
	}
	return null;
    }

    public Point computeSize(int wHint, int hHint, boolean changed) {
	return computeSize(wHint, hHint);
    }

    public Point computeSize(int wHint, int hHint) {
	if (image != null) {
	    // an image is always reported at its own size, ignoring the hints
	    Rectangle imgSize = image.getBounds();
	    return new Point(imgSize.width, imgSize.height);
	}

	// for text, calculate the size breakdown
	Rectangle bounds = getBounds();
	Point size = new Point(0, 0);
	// A temporary GC on this control measures the text with the same font and antialias settings
	// as painting. The finally block disposes it.
	GC gc = new GC(this);
	if (useAdvanced) {
	    try {
		gc.setAdvanced(true);
	    } catch (Exception notavailable) {
		useAdvanced = false;
	    }
	}
	gc.setAntialias(SWT.ON);
	gc.setTextAntialias(SWT.ON);
	gc.setFont(getFont());
	try {
	    // A positive width hint wraps at that width; otherwise the width is unbounded, so lines
	    // break only at explicit line breaks.
	    if (wHint > 0)
		bounds.width = wHint;
	    else
		bounds.width = Integer.MAX_VALUE;

	    String textToRender = this.text.replace("\r\n", "\n");

	    lines: for (String nextLine : textToRender.split("[\n\r]")) {
		nextLine = cleanTrailing(nextLine);
		while (nextLine != null) {
		    nextLine = calculateLine(gc, bounds, size, nextLine);
		    if (cropping) {
			// a cropped label is measured by its first line only
			break lines;
		    }
		}
	    }
	} finally {
	    gc.dispose();
	}

	// One pixel is added in each direction for the drop shadow's offset, and one pixel of height
	// for the underline.
	if (this.dropEffect) {
	    size.x++;
	    size.y++;
	}
	if (this.underlined)
	    size.y++;

	// A cropped label reports exactly the hinted width; otherwise the width is at least the hint.
	if (cropping && wHint > 0)
	    size.x = wHint;
	else if (wHint > 0)
	    size.x = Math.max(size.x, wHint);

	return size;
    }

    /**
     * Show this image instead of the text
     * 
     * @param image
     */
    public void setImage(Image image) {
	this.image = image;
	if (!isDisposed())
	    redraw();
    }

    public Image getImage() {
	return this.image;
    }

    /**
     * Turn on/off the white drop-text effect used to improve the appearance of
     * transparent labels
     * 
     * @param dropEffect
     */
    public void setDropEffect(boolean dropEffect) {
	this.dropEffect = dropEffect;
    }

    public void setEnabled(boolean enabled) {
	super.setEnabled(enabled);
	// Redraws so the alpha for the new enabled state is applied.
	redraw();
    }

    public void setCropEnabled(boolean cropping) {
	this.cropping = cropping;
    }

}
