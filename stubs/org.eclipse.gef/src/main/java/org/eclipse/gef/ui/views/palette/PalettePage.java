// Stand-in for GEF's org.eclipse.gef (served by no registry): a page of the Palette view that an editor hands in for its palette.
package org.eclipse.gef.ui.views.palette;

import org.eclipse.ui.part.IPage;

public interface PalettePage extends IPage {
}
