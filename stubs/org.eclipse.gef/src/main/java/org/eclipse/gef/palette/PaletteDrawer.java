// Stand-in for GEF's org.eclipse.gef (served by no registry): a labelled group of palette entries that the user opens or closes.
package org.eclipse.gef.palette;

import org.eclipse.jface.resource.ImageDescriptor;

public class PaletteDrawer extends PaletteContainer {

	public static final int INITIAL_STATE_OPEN = 0;
	public static final int INITIAL_STATE_CLOSED = 1;

	private int initialState = INITIAL_STATE_OPEN;

	public PaletteDrawer(String label) {
		this(label, null);
	}

	public PaletteDrawer(String label, ImageDescriptor icon) {
		super(label, null, icon);
	}

	public int getInitialState() {
		return initialState;
	}

	/** Whether the drawer shows open or closed when its viewer first shows it. */
	public void setInitialState(int state) {
		initialState = state;
	}
}
