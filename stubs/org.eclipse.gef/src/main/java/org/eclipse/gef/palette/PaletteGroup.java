// Stand-in for GEF's org.eclipse.gef (served by no registry): a group of palette entries shown together, without a drawer.
package org.eclipse.gef.palette;

public class PaletteGroup extends PaletteContainer {

	public PaletteGroup(String label) {
		super(label, null, null);
	}
}
