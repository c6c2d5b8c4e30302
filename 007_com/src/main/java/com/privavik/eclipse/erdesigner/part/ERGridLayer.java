package com.privavik.eclipse.erdesigner.part;

import com.privavik.eclipse.erdesigner.ERDConstants;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import org.eclipse.gef.editparts.GridLayer;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Grid Layer drawn in the grid color taken from the preferences.
 */
public class ERGridLayer extends GridLayer {
	
	public ERGridLayer() {
		// The color comes from the "Grid Color" preference and is stored in the shared
		// ERDConstants.GRID_COLOR field, so a new layer replaces it for all readers when the preference changed.
		RGB rgb = PreferenceConverter.getColor(SQLExplorerPlugin.getDefault().getPreferenceStore(), "Grid Color");
		if (ERDConstants.GRID_COLOR == null || ERDConstants.GRID_COLOR.isDisposed() || !rgb.equals(ERDConstants.GRID_COLOR.getRGB()))
			ERDConstants.GRID_COLOR = new Color(null, rgb);
		updateGridColor();
	}

    public void updateGridColor()
    {
    	setForegroundColor(ERDConstants.GRID_COLOR);
    }

}
