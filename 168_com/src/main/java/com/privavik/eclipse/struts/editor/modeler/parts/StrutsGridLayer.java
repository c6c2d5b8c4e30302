/*
 * Draws the diagram grid in the color set in the plugin preferences.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsConstants;

import org.eclipse.gef.editparts.GridLayer;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class StrutsGridLayer extends GridLayer {
	
	public StrutsGridLayer(){
		super();
		RGB rgb = PreferenceConverter.getColor(StrutsPlugin.getDefault().getPreferenceStore(), "Grid Color");
		// The shared GRID_COLOR is replaced only when it is missing, disposed or differs from the
		// "Grid Color" preference, so every grid layer reuses one Color while the setting is
		// unchanged.
		if (StrutsConstants.GRID_COLOR == null || StrutsConstants.GRID_COLOR.isDisposed() || !rgb.equals(StrutsConstants.GRID_COLOR.getRGB()))
			StrutsConstants.GRID_COLOR = new Color(null, rgb);
		updateGridColor();
	}
	
	/**
	 * Callers can run this again after GRID_COLOR changes to repaint the grid in the new color.
	 */
	public void updateGridColor(){
		setForegroundColor(StrutsConstants.GRID_COLOR);
	}
	
}
