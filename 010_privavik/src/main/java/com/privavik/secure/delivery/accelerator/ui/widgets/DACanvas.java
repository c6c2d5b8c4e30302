/*
 * Abstract SWT canvas that hands each paint event to the subclass hook doOnPaint with the current
 * client area. It also records the fonts and colors made through its factory methods so that one
 * dispose listener frees them with the widget.
 */
package com.privavik.secure.delivery.accelerator.ui.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public abstract class DACanvas extends Canvas {

	private List<Color> colors = new ArrayList<Color>();
	private List<Font> fonts = new ArrayList<Font>();
	protected Color parentBackground;
	/**
	 * Static and so shared by all instances: once it is cleared after a failed advanced-graphics
	 * call, no instance tries advanced drawing until it is set true again.
	 */
	protected static boolean useAdvanced = true;
	
	public DACanvas(Composite parent, RGB parentBackground, int style) {
		super(parent, style);
		
		addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				doOnPaint(e, getClientArea());				
			}
		});
		
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				for(Color next : colors)
					next.dispose();
				for(Font next : fonts)
					next.dispose();
			}
		});
	}
	
	protected Font createFont(FontData fd) {
		Font font = new Font(getDisplay(), fd);
		fonts.add(font);
		
		return font;
	}
	
	protected Color createColor(RGB rgb) {
		Color color = new Color(getDisplay(), rgb);
		colors.add(color);
		
		return color;
	}
	
	protected abstract void doOnPaint(PaintEvent e, Rectangle clientArea);
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
	boolean isBackgroundDark() {
		// Integer mean of the three channels, where a mean below 128 counts as dark; for example
		// 100, 120 and 140 give 120, so this returns true.
		int mean = (parentBackground.getBlue() + parentBackground.getRed() + parentBackground.getGreen()) / 3;
		if (mean < 128)
			return true;
		else
			return false;
	}
}
