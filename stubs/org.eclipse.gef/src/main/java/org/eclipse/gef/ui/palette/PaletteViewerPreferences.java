// Stand-in for GEF's org.eclipse.gef (served by no registry): how a palette viewer lays its entries out.
package org.eclipse.gef.ui.palette;

public class PaletteViewerPreferences {

	public static final int LAYOUT_COLUMNS = 0;
	public static final int LAYOUT_LIST = 1;
	public static final int LAYOUT_ICONS = 2;
	public static final int LAYOUT_DETAILS = 3;

	private int layoutSetting = LAYOUT_LIST;

	public int getLayoutSetting() {
		return layoutSetting;
	}

	public void setLayoutSetting(int layoutSetting) {
		this.layoutSetting = layoutSetting;
	}
}
