/*
 * Static helpers that create a child composite with a GridLayout of a given column count. The
 * grid-layout helper uses zero margins. The outer helper keeps SWT default margins, takes list
 * colors and has one column by default. The options helper keeps default widths but sets 4-pixel
 * vertical margins and 5 by 10 spacing.
 */
package com.privavik.eclipse.code.controls;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ControlContainerLayoutFactory {

	/**
	 * Vertical gap in pixels between rows of an options composite.
	 */
	public static final int DEFAULT_VERTICAL_SPACING = 10;

	public static Composite createGridLayoutComposite(final Composite content,
			int columns) {
		Composite options = new Composite(content, SWT.NONE);
		GridLayout optionsLayout = GridLayoutFactory.fillDefaults()
				.numColumns(columns).create();
		options.setLayout(optionsLayout);
		return options;
	}

	public static Composite createOuterComposite(final Composite content) {
		return createOuterComposite(content, 1);
	}

	public static Composite createOuterComposite(final Composite content,
			int columns) {
		Composite box = new Composite(content, SWT.NONE);

		// System colors belong to the display, so the composite uses them without disposing them.
		Color callout = Display.getDefault().getSystemColor(
				SWT.COLOR_LIST_BACKGROUND);
		box.setForeground(Display.getDefault().getSystemColor(
				SWT.COLOR_LIST_FOREGROUND));
		box.setBackground(callout);

		GridLayout layout = GridLayoutFactory.swtDefaults().numColumns(columns)
				.create();
		box.setLayout(layout);
		return box;
	}

	public static Composite createOptionsComposite(final Composite content,
			int columns) {
		Composite options = new Composite(content, SWT.NONE);
		GridLayout optionsLayout = GridLayoutFactory.swtDefaults()
				.numColumns(columns).margins(0, 4)
				.spacing(5, DEFAULT_VERTICAL_SPACING).create();
		options.setLayout(optionsLayout);
		return options;
	}

}
