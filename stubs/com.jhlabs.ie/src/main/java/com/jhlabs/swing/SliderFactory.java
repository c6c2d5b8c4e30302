/* Stand-in for the JH Labs image editor engine (com.jhlabs.swing.SliderFactory): the sliders of the customizers. */
package com.jhlabs.swing;

import javax.swing.JSlider;

public class SliderFactory {
	/** 0 to 100, unlabelled. */
	public static JSlider createPercentageSlider() {
		return createPercentageSlider(false);
	}

	/** 0 to 100, labelled when asked. */
	public static JSlider createPercentageSlider(boolean labels) {
		return create(0, 100, 100, labels);
	}

	/** An angle, 0 to 360 degrees. */
	public static JSlider create360AngleSlider() {
		return create(0, 360, 0, false);
	}

	/** An angle, 0 to 90 degrees. */
	public static JSlider create90AngleSlider() {
		return create(0, 90, 0, false);
	}

	/** 0 to 255, labelled when asked. */
	public static JSlider create0To255Slider(boolean labels) {
		return create(0, 255, 0, labels);
	}

	private static JSlider create(int min, int max, int value, boolean labels) {
		JSlider slider = new JSlider(JSlider.HORIZONTAL, min, max, value);
		if (labels) {
			slider.setMajorTickSpacing((max - min) / 4);
			slider.setPaintTicks(true);
			slider.setPaintLabels(true);
		}
		return slider;
	}
}
