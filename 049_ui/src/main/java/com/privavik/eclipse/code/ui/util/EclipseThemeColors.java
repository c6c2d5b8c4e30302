/*
 * Supplies text and hyperlink colors that suit the current theme. Light themes get SWT system
 * colors, while dark themes get fixed RGB values kept in the shared JFace color registry under
 * plugin-specific keys.
 */
package com.privavik.eclipse.code.ui.util;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class EclipseThemeColors {
	
	private static String HYPERLINK_COLOR = "codemix.hyperlink.color"; //$NON-NLS-1$
	private static String TEXT_COLOR = "codemix.text.color"; //$NON-NLS-1$
	
	public static Color getHyperLinkColor(){
		if (!PlatformUIUtil.isEclipseOrDevStyleDark()){
			return Display.getDefault().getSystemColor(SWT.COLOR_LINK_FOREGROUND);
		}
		Color color = JFaceResources.getColorRegistry().get(HYPERLINK_COLOR);
		// Registers the value when it is missing or disposed; the registry then creates and owns
		// the Color, so callers must not dispose it.
		if (color==null || color.isDisposed()){
			JFaceResources.getColorRegistry().put(HYPERLINK_COLOR,new RGB(111,197,238));
			return JFaceResources.getColorRegistry().get(HYPERLINK_COLOR);
		}else {
			return color;
		}
	}
	
	public static Color getTextColor(){
		if (!PlatformUIUtil.isEclipseOrDevStyleDark()){
			// The light-theme result is a system color owned by the Display.
			return Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
		}
		Color color = JFaceResources.getColorRegistry().get(TEXT_COLOR);
		if (color==null || color.isDisposed()){
			JFaceResources.getColorRegistry().put(TEXT_COLOR,new RGB(205,205,205));
			return JFaceResources.getColorRegistry().get(TEXT_COLOR);
		}else {
			return color;
		}
	}
	
}
