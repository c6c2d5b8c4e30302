/*
 * Shows a 0 to 255 tolerance slider bound to a FillTool, with a three-digit readout of the current
 * value.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.image.FilterCustomizer;
import com.jhlabs.swing.SliderFactory;

import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FillToolCustomizer extends FilterCustomizer implements ChangeListener {
	private FillTool tool;
	private JSlider tolerance;
	private JLabel toleranceLabel;
	private DecimalFormat format = new DecimalFormat("###"); //$NON-NLS-1$

	public FillToolCustomizer() {
		setLayout(new SuperGridLayout(1, 0));
		add(new JLabel(Messages.getString("FillToolCustomizer_Tolerance"))); //$NON-NLS-1$
		add(tolerance = SliderFactory.create0To255Slider(false));
		tolerance.addChangeListener(this);
		add(toleranceLabel = new JLabel("000")); //$NON-NLS-1$
		// Three minimum digits make 7 show as 007, the same width as the 000 placeholder.
		format.setMinimumIntegerDigits(3);
	}

	public void setObject(Object o) {
		tool = (FillTool) o;
		// The slider notifies only when its value changes, so the readout keeps its previous text
		// if the tool's tolerance already matches.
		tolerance.setValue(tool.getTolerance());
	}

	public void stateChanged(ChangeEvent e) {
		if (tool != null) {
			int v = tolerance.getValue();
			tool.setTolerance(v);
			toleranceLabel.setText(format.format(v));
		}
	}
}
