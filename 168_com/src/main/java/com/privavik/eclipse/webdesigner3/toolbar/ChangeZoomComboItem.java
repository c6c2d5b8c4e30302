/*
 * Supplies a toolbar combo that lists fixed zoom percentages for the design view. The shown value
 * comes from the editor's zoom level, or an empty string when the editor is not editable. Choosing
 * an entry applies that percentage and returns focus to the editor.
 */
package com.privavik.eclipse.webdesigner3.toolbar;

import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.design.MozillaEditor;

import org.eclipse.swt.events.SelectionEvent;

/**
 * Change zoom.
 * 
 *
 */
public class ChangeZoomComboItem extends Webdesigner3ComboContributionItem {

	/**
	 * Combo rows map to these entries by position, so row 4 applies "100%".
	 */
	private String[] zoomLevels = { "10%", "25%", "50%", "75%", "100%", "125%", "150%", "175%", "200%" };

	public ChangeZoomComboItem(WebDesigner3 theWebDesigner) {
		super(theWebDesigner);
		setInitStrings(zoomLevels);
	}

	public String getCurrentValue() {
		MozillaEditor mozillaEditor = getWebDesigner().getDesignEditSystem().getMozillaEditor();
		if (mozillaEditor.isEditable()) {
			return mozillaEditor.getZoomLevel();
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	@Override
	protected void handleWidgetSelected(SelectionEvent theEvent) {
		super.handleWidgetSelected(theEvent);

		// value selected in the combo box
		String zoomLevel = zoomLevels[getCombo().getSelectionIndex()];

		// set zoom level and attach back focus to the mozilla editor
		MozillaEditor mozillaEditor = getWebDesigner().getDesignEditSystem().getMozillaEditor();
		mozillaEditor.setZoomLevel(zoomLevel);
		mozillaEditor.setFocus();
	}

}
