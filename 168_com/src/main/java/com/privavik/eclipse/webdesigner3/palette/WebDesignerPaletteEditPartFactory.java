/*
 * Creates palette edit parts, returning an ActionPaletteEntryEditPart for ActionPaletteEntry
 * models and handing every other model to the standard GEF factory.
 */
package com.privavik.eclipse.webdesigner3.palette;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.PaletteEditPartFactory;

public final class WebDesignerPaletteEditPartFactory extends
		PaletteEditPartFactory {

	protected EditPart createEntryEditPart(EditPart parentEditPart, Object model) {
		if (model instanceof ActionPaletteEntry) {
			return new ActionPaletteEntryEditPart((PaletteEntry) model);
		}
		return super.createEntryEditPart(parentEditPart, model);
	}
}
