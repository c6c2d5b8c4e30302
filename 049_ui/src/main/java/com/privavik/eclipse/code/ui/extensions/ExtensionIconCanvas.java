/*
 * A canvas that delegates all of its drawing to the given paint listener, and adopts its parent's
 * background unless the dev style theme is in use.
 */
package com.privavik.eclipse.code.ui.extensions;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class ExtensionIconCanvas extends Canvas {

	ExtensionIconCanvas(Composite parent, PaintListener paintListener) {
		super(parent, SWT.NONE);
		
		if (!PlatformUIUtil.isDevStyleInUse())
			setBackground(parent.getBackground());

		addPaintListener(paintListener);
	}

}
