/*
 * Lays out a two-column properties form for a table cell and keeps it in sync with the cell's
 * align, valign, width, height, rowspan, colspan, nowrap, bgColor and borderColor attributes.
 * createPart builds each control and pairs it with a text, alignment, unit, checkbox or color
 * manager, registered as a listener where the control fires events. Width and height each sit in a
 * small composite with a unit combo beside the text. refresh needs the fields set by createPart:
 * it writes the current formInput values into every control and gives each text manager a
 * manipulator for its attribute.
 */
package com.privavik.eclipse.webdesigner3.properties;

import com.privavik.eclipse.core.portability.ComboPart;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.wizard.ComboConstants;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Properties form part for table cells.
 */
public class CellPropertiesFormPart extends GenericPropertiesFormPart {
	/** Horizontal and vertical alignment combos */
	private ComboPart hAlignment;
	private ComboPart vAlignment;
	private Text rowsSpanned;
	private Text colsSpanned;

	/** width/height text fields and color selectors */
	private Text width;
	private Text height;
	private ColorSelector borderColor;
	private ColorSelector bkgColor;

	/** width/height unit combos and text managers */
	private ComboPart widthUnits;
	private TextControlManager widthTextManager;
	private TextControlManager heightTextManager;
	private ComboPart heightUnits;
	
	/** text/combo managers */
	private TextControlManager rowsSpannedTextManager;
	private TextControlManager colsSpannedTextManager;
	private AlignmentComboManager vAlignmentComboManager;
	private AlignmentComboManager hAlignmentComboManager;
	private ColorControlManager borderColorManager;
	private ColorControlManager bkgColorManager;

	/** no wrap checkbox */
	private Button noWrap;

	public String getTitle() {
		return Messages.CellPropertiesFormPart_title;
	}

	public void createPart(Composite formBody, FormToolkit toolkit) {
		setupForm(2, formBody, toolkit);

		// horizontal alignment
		toolkit.createLabel(formBody, Messages.CellPropertiesFormPart_label_horizontal_align);
		hAlignment = new ComboPart();
		hAlignment.createControl(formBody, toolkit, SWT.READ_ONLY);
		hAlignment.getControl().setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		for (int i = 0; i < ComboConstants.uiCellHorzAlignments.length; i++) {
			hAlignment.add(ComboConstants.uiCellHorzAlignments[i]);
		}
		// Combo item i and htmlCellHorzAlignments[i] must describe the same alignment, because the
		// manager gets the HTML list while the combo shows uiCellHorzAlignments.
		hAlignmentComboManager = new AlignmentComboManager("align", hAlignment, ComboConstants.htmlCellHorzAlignments);
		hAlignment.addSelectionListener(hAlignmentComboManager);

		// vertical alignment
		toolkit.createLabel(formBody, Messages.CellPropertiesFormPart_label_vertical_align);
		vAlignment = new ComboPart();
		vAlignment.createControl(formBody, toolkit, SWT.READ_ONLY);
		vAlignment.getControl().setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		for (int i = 0; i < ComboConstants.uiCellVertAlignments.length; i++) {
			vAlignment.add(ComboConstants.uiCellVertAlignments[i]);
		}
		// Uses the same index pairing as the horizontal combo, here between uiCellVertAlignments
		// and htmlCellVertAlignments for the valign attribute.
		vAlignmentComboManager = new AlignmentComboManager("valign", vAlignment, ComboConstants.htmlCellVertAlignments);
		vAlignment.addSelectionListener(vAlignmentComboManager);

		// width
		toolkit.createLabel(formBody, Messages.CellPropertiesFormPart_label_width);
		// A two-column composite keeps the width text and its unit combo together in the
		// right-hand column of the form grid.
		Composite widthComposite = PropertiesUtil.createFieldComposite(formBody, toolkit, 2, false);
		width = toolkit.createText(widthComposite, "");
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		// Width hints of 30 for the text and 20 for the combo keep the pair compact, because
		// neither control is set to fill horizontally.
		gd.widthHint = 30;
		width.setLayoutData(gd);
		widthTextManager = new TextControlManager(width);
		widthUnits = new ComboPart();
		widthUnits.createControl(widthComposite, toolkit, SWT.READ_ONLY);
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gd.widthHint = 20;
		widthUnits.getControl().setLayoutData(gd);
		for (int i = 0; i < ComboConstants.sizeUnits.length; i++) {
			widthUnits.add(ComboConstants.sizeUnits[i]);
		}
		// The unit combo's manager gets no attribute name but is handed the width text and its
		// text manager, which links the unit choice to that field.
		widthUnits.addSelectionListener(new UnitComboManager(null, widthUnits, width, widthTextManager));
		toolkit.paintBordersFor(widthComposite);

		// height
		toolkit.createLabel(formBody, Messages.CellPropertiesFormPart_label_height);
		Composite heightComposite = PropertiesUtil.createFieldComposite(formBody, toolkit, 2, false);
		height = toolkit.createText(heightComposite, "");
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gd.widthHint = 30;
		height.setLayoutData(gd);
		heightTextManager = new TextControlManager(height);
		heightUnits = new ComboPart();
		heightUnits.createControl(heightComposite, toolkit, SWT.READ_ONLY);
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gd.widthHint = 20;
		heightUnits.getControl().setLayoutData(gd);
		for (int i = 0; i < ComboConstants.sizeUnits.length; i++) {
			heightUnits.add(ComboConstants.sizeUnits[i]);
		}
		heightUnits.addSelectionListener(new UnitComboManager(null, heightUnits, height, heightTextManager));
		toolkit.paintBordersFor(heightComposite);

		// rows/columns spanned
		toolkit.createLabel(formBody, Messages.CellPropertiesFormPart_label_row_span);
		// Single-column composites wrap even lone fields, so the rowspan and colspan texts get the
		// same 30-pixel hint and top alignment as width.
		Composite rowSpanComposite = PropertiesUtil.createFieldComposite(formBody, toolkit, 1, false);
		rowsSpanned = toolkit.createText(rowSpanComposite, "");
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gd.widthHint = 30;
		rowsSpanned.setLayoutData(gd);
		rowsSpannedTextManager = new TextControlManager(rowsSpanned);
		toolkit.paintBordersFor(rowSpanComposite);
		toolkit.createLabel(formBody, Messages.CellPropertiesFormPart_label_col_span);
		Composite colSpanComposite = PropertiesUtil.createFieldComposite(formBody, toolkit, 1, false);
		colsSpanned = toolkit.createText(colSpanComposite, "");
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gd.widthHint = 30;
		colsSpanned.setLayoutData(gd);
		colsSpannedTextManager = new TextControlManager(colsSpanned);
		toolkit.paintBordersFor(colSpanComposite);

		// no wrap
		toolkit.createLabel(formBody, Messages.CellPropertiesFormPart_label_no_wrap);
		Composite nowrapComposite = PropertiesUtil.createFieldComposite(formBody, toolkit, 1, false);
		noWrap = toolkit.createButton(nowrapComposite, "", SWT.CHECK);
		// This checkbox manager is only a listener and is not kept in a field; refresh sets the
		// box directly.
		noWrap.addSelectionListener(new CheckboxControlManager("nowrap", noWrap));

		// background color
		toolkit.createLabel(formBody, Messages.CellPropertiesFormPart_label_background_color);
		bkgColor = new ColorSelector(formBody);
		// The color managers are kept in fields because refresh asks each one for its current
		// color.
		bkgColorManager = new ColorControlManager("bgColor", bkgColor);
		bkgColor.addListener(bkgColorManager);

		// border color
		toolkit.createLabel(formBody, Messages.CellPropertiesFormPart_label_border_color);
		borderColor = new ColorSelector(formBody);
		borderColorManager = new ColorControlManager("borderColor", borderColor);
		borderColor.addListener(borderColorManager);

		toolkit.paintBordersFor(formBody);
	}

	public void refresh() {
		// The stored alignment text is looked up in the HTML list to get the combo index that
		// initialSelect applies.
		int idx = PropertiesUtil.getItemIndex(ComboConstants.htmlCellHorzAlignments, (String)formInput.getPropertyValue("align"));
		hAlignmentComboManager.initialSelect(idx);
		idx = PropertiesUtil.getItemIndex(ComboConstants.htmlCellVertAlignments, (String)formInput.getPropertyValue("valign"));
		vAlignmentComboManager.initialSelect(idx);
		// getValue returns the text for the width field and also receives the units buffer;
		// whatever it leaves there is looked up in sizeUnits to pick the unit combo entry.
		XMLStringManipulator manipulator = new XMLStringComboManipulator(formInput, "width", widthUnits);
		StringBuffer units = new StringBuffer();
		width.setText(((XMLStringComboManipulator)manipulator).getValue(units));
		widthTextManager.setXMLStringManipulator(manipulator);
		int index = PropertiesUtil.getItemIndex(ComboConstants.sizeUnits, units.toString());
		widthUnits.select(index);
		manipulator = new XMLStringComboManipulator(formInput, "height", heightUnits);
		// A fresh buffer is needed because the width's units would otherwise still be in it when
		// the height lookup runs.
		units = new StringBuffer();
		height.setText(((XMLStringComboManipulator)manipulator).getValue(units));
		heightTextManager.setXMLStringManipulator(manipulator);
		index = PropertiesUtil.getItemIndex(ComboConstants.sizeUnits, units.toString());
		heightUnits.select(index);
		// rowspan and colspan use the plain manipulator, with no unit handling.
		manipulator = new XMLStringManipulator(formInput, "rowspan");
		rowsSpanned.setText(manipulator.getValue());
		rowsSpannedTextManager.setXMLStringManipulator(manipulator);
		manipulator = new XMLStringManipulator(formInput, "colspan");
		colsSpanned.setText(manipulator.getValue());
		colsSpannedTextManager.setXMLStringManipulator(manipulator);
		// The checked state comes from isPropertySet rather than from the property's text.
		noWrap.setSelection(formInput.isPropertySet("nowrap"));
		// A selector is updated only when its manager returns a color; on null it keeps what it
		// showed before.
		RGB color = bkgColorManager.getColor();
		if (color != null) {
			bkgColor.setColorValue(color);
		}
		color = borderColorManager.getColor();
		if (color != null) {
			borderColor.setColorValue(color);
		}
	}
}
