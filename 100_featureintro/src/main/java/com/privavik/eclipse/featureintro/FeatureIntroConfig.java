/*
 * Supplies the product name, version, result handler and colours for the feature intro screen, and
 * writes each control's colours into a CSS-like style string. The text and background colours are
 * created on first request and cached in fields, so later calls return the same Color objects. The
 * background follows the dark-theme check from PlatformUIUtil, both as a hex string and as a Color
 * with the same RGB values (0x0C, 0x2A, 0x49 are 12, 42, 73). applyStyle walks a control tree
 * depth-first, styling children before their parent.
 */
package com.privavik.eclipse.featureintro;

import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Defines basic characteristics of UI elements for the Feature Intro screen
 */
public class FeatureIntroConfig {

    /**
     * Lookup table indexed by a 4-bit value from 0 to 15, giving one upper-case hex digit.
     */
    private static final char[] HEX = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    private String product;
    private String version;
    private IFeatureIntroResultHandler handler;
    /**
     * Both colours stay null until their getter first runs.
     */
    private Color txtcolor;
    private Color bgcolor;

    public FeatureIntroConfig(String product, String version, IFeatureIntroResultHandler handler) {
	this.product = product;
	this.version = version;
	this.handler = handler;
    }

    /**
     * Allows to clean up any text before displaying it in the screen.
     * 
     * @param text
     * @return text
     */
    public String prepareText(String text) {
	// Returns the text unchanged.
	return text;
    }

    public String getProduct() {
	return product;
    }

    public String getProductVersion() {
	return version;
    }

    public String getBackgroundHex() {
	if (PlatformUIUtil.isDarkThemeUsed()) {
	    return "#000000";
	} else {
	    return "#0C2A49";
	}
    }

    public Color getTextColor() {
	if (txtcolor == null) {
	    // Uses the calling thread's display, while the background colour uses the default display.
	    txtcolor = new Color(Display.getCurrent(), 255, 255, 255);
	}

	return txtcolor;
    }

    public Color getBackgroundColor() {
	if (bgcolor == null) {
	    // The theme is checked only on the first call; a later theme change does not alter the
	    // cached colour.
	    if (PlatformUIUtil.isDarkThemeUsed()) {
		bgcolor = new Color(Display.getDefault(), 0, 0, 0);
	    } else {
		bgcolor = new Color(Display.getDefault(), 12, 42, 73);
	    }
	}

	return bgcolor;
    }

    public String getHeaderLabel() {
	return "Introducing ";
    }

    public IFeatureIntroResultHandler getResultHandler() {
	return handler;
    }

    public void applyStyle(Control c) {
	// store the control's colours as a CSS style string, recursing into children first
	if (c instanceof Composite) {
	    Composite co = (Composite) c;
	    Control[] children = co.getChildren();
	    if (children != null) {
		for (Control next : children) {
		    if (next != null) {
			applyStyle(next);
		    }
		}
	    }
	}
	// For a white foreground on background 12,42,73 the stored string is "background-color:
	// #0C2A49; color: #FFFFFF;".
	StringBuffer buf = new StringBuffer();
	buf.append("background-color: ");
	addColor(c.getBackground(), buf);
	buf.append("; color: ");
	addColor(c.getForeground(), buf);
	buf.append(";");
	c.setData("style", buf.toString());
    }

    private void addColor(Color c, StringBuffer buf) {
	buf.append('#');
	// Each channel (0 to 255) becomes two digits: the high nibble via >> 4 and the low via & 0xF,
	// so 42 gives 2 and 10, written "2A".
	buf.append(HEX[c.getRed() >> 4]);
	buf.append(HEX[c.getRed() & 0xF]);
	buf.append(HEX[c.getGreen() >> 4]);
	buf.append(HEX[c.getGreen() & 0xF]);
	buf.append(HEX[c.getBlue() >> 4]);
	buf.append(HEX[c.getBlue() & 0xF]);
    }

}
