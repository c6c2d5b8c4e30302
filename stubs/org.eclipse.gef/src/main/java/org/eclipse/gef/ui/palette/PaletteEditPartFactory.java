// Stand-in for GEF's org.eclipse.gef (served by no registry): makes the edit parts of a palette: one per container and
// per entry; a subclass gives its own entries their own edit parts.
package org.eclipse.gef.ui.palette;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.editparts.PaletteEditPart;

public class PaletteEditPartFactory implements EditPartFactory {

	public EditPart createEditPart(EditPart parentEditPart, Object model) {
		if (model instanceof PaletteContainer)
			return createContainerEditPart(parentEditPart, model);
		return createEntryEditPart(parentEditPart, model);
	}

	protected EditPart createContainerEditPart(EditPart parentEditPart, Object model) {
		return new PaletteEditPart((PaletteEntry) model) {
		};
	}

	protected EditPart createEntryEditPart(EditPart parentEditPart, Object model) {
		return new PaletteEditPart((PaletteEntry) model) {
		};
	}
}
