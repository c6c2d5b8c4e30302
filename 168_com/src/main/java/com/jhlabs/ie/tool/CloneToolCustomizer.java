/*
 * Adds aligned and paint-with-source-colour check boxes to the brush customizer for a CloneTool.
 * setObject lets the parent bind the brush first, then loads both boxes from the tool.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CloneToolCustomizer extends BrushToolCustomizer implements ChangeListener {
	private CloneTool tool;
	private JCheckBox aligned;
	private JCheckBox autoPickColor;

	public CloneToolCustomizer() {
		add(aligned = new JCheckBox(Messages.getString("CloneToolCustomizer_Aligned"))); //$NON-NLS-1$
		add(autoPickColor = new JCheckBox(Messages.getString("CloneToolCustomizer_Paint_with_source_color"))); //$NON-NLS-1$
		aligned.addChangeListener(this);
		autoPickColor.addChangeListener(this);
	}

	public void setObject(Object o) {
		super.setObject(o);
		tool = (CloneTool) o;
		aligned.setSelected(tool.isAligned());
		autoPickColor.setSelected(tool.getAutoPickColor());
	}

	/**
	 * Check-box changes go straight to the tool, and every other source goes to the brush
	 * customizer. The setSelected calls in setObject land here and write back the same values.
	 */
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		if (tool != null) {
			if (source == aligned)
				tool.setAligned(aligned.isSelected());
			else if (source == autoPickColor)
				tool.setAutoPickColor(autoPickColor.isSelected());
			else
				super.stateChanged(e);
		}
	}
}
