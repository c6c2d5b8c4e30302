// Stand-in for GEF's org.eclipse.gef (served by no registry): told when the tool entry the user picked in a palette viewer changes.
package org.eclipse.gef.palette;

import org.eclipse.gef.ui.palette.PaletteViewer;

public interface PaletteListener {

	/** The viewer's active tool entry is now tool (null when none). */
	void activeToolChanged(PaletteViewer palette, ToolEntry tool);
}
