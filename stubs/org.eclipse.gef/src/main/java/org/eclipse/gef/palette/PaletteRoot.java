// Stand-in for GEF's org.eclipse.gef (served by no registry): the top container of a palette, the contents of its viewer.
package org.eclipse.gef.palette;

public class PaletteRoot extends PaletteContainer {

	public PaletteRoot() {
		super(null, null, null);
	}
}
