package com.privavik.eclipse.imageeditor.util;

import java.util.Iterator;

import org.eclipse.gef.EditPart;

/**
 * Helpers of the image editor's palette.
 */
public class ImageEditorUtil {

	/** Refreshes the edit part's children, and theirs (their labels and enablement follow their entries again). */
	public static void refreshPartChildren(EditPart part) {
		if (part == null)
			return;
		for (Iterator i = part.getChildren().iterator(); i.hasNext();) {
			EditPart child = (EditPart) i.next();
			child.refresh();
			refreshPartChildren(child);
		}
	}
}
