/*
 * Holds the layout sizes and SWT fonts for the intro UI as public fields that callers fill in
 * directly. dispose() releases all five fonts, so every font field must be assigned before it
 * runs.
 */
package com.privavik.eclipse.featureintro.ui;

import org.eclipse.swt.graphics.Font;

public class FeatureIntroMetrics {

	public int margin;
	public int headerFontSize;
	public Font headerFontBold;
	public Font headerFontNormal;
	public Font subheaderFontItalics;
	public int animationHeight;
	public int contentsWidth;
	public int windowHeight;
	public int windowWidth;
	public int headerHeight;
	public int buttonBarHeight;
	public int baseFontSize;
	public Font baseFont;
	public Font descriptionFont;

	public void dispose() {
		baseFont.dispose();
		headerFontBold.dispose();
		subheaderFontItalics.dispose();
		headerFontNormal.dispose();
		descriptionFont.dispose();
	}

}
