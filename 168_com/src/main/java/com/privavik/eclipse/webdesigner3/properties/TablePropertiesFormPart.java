/*
 * Builds a four-column form for a table element: width and height with unit combos, cell spacing,
 * cell padding, alignment, border size and background color. createPart creates the controls and
 * their managers, and each text field gets a TextControlManager. refresh later reads the current
 * attributes from formInput, puts them into the controls and binds each text manager to a new
 * manipulator for its attribute. refresh uses the fields that createPart assigns, so createPart
 * must run first.
 */
package com.privavik.eclipse.webdesigner3.properties;

import com.privavik.eclipse.core.portability.ComboPart;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.wizard.ComboConstants;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TablePropertiesFormPart extends GenericPropertiesFormPart {

    /**
     * These unit labels fill both unit combos, and refresh maps a stored unit back to a combo
     * index through this same array. The combo items and this array must therefore keep the same
     * order.
     */
    private static String[] unitStrings = ComboConstants.sizeUnits;

    public String getTitle() {
        return Messages.TablePropertiesFormPart_title;
    }

    private Text width;
    private ComboPart widthUnits;
    private Text height;
    private ComboPart heightUnits;
    private Text cellSpacing;
    private Text cellPadding;
    private Text borderSize;
    private ColorSelector bkgColor;
    private ComboPart alignment;
    private TextControlManager widthTextManager;
    private TextControlManager heightTextManager;
    private TextControlManager cellSpacingTextManager;
    private TextControlManager cellPaddingTextManager;
    private TextControlManager borderSizeTextManager;
    private ComboPartControlManager alignmentManager;
    private ColorControlManager bkgColorManager;

    /**
     * Each row takes four cells: label, text, unit combo and an empty filler label. Rows without a
     * unit combo add two empty labels so the next label starts a new row. Alignment and background
     * color each span two cells after their label and then fill the fourth cell.
     */
    public void createPart(Composite formBody, FormToolkit toolkit) {
        setupForm(4, formBody, toolkit);
        toolkit.createLabel(formBody, Messages.TablePropertiesFormPart_label_width);
        width = toolkit.createText(formBody, ""); //$NON-NLS-1$
        GridData gd = new GridData(GridData.BEGINNING);
        // A 30-pixel width hint keeps the numeric fields narrow; the unit combos below use 20.
        gd.widthHint = 30;
        width.setLayoutData(gd);
        widthTextManager = new TextControlManager(width);

        widthUnits = new ComboPart();
        widthUnits
                .createControl(formBody, toolkit, SWT.READ_ONLY);
        gd = new GridData(GridData.BEGINNING);
        gd.widthHint = 20;
        widthUnits.getControl().setLayoutData(gd);

        for (int i = 0; i < unitStrings.length; i++) {
            widthUnits.add(unitStrings[i]);
        }
        // Selection changes in the unit combo are handled by a UnitComboManager that holds the
        // combo, the width text and the width text's manager.
        widthUnits.addSelectionListener(new UnitComboManager(null, widthUnits,
                width, widthTextManager));

        // Fourth cell of the width row.
        toolkit.createLabel(formBody, ""); //$NON-NLS-1$

        toolkit.createLabel(formBody, Messages.TablePropertiesFormPart_label_height);
        height = toolkit.createText(formBody, ""); //$NON-NLS-1$
        gd = new GridData(GridData.BEGINNING);
        gd.widthHint = 30;
        height.setLayoutData(gd);
        heightTextManager = new TextControlManager(height);

        heightUnits = new ComboPart();
        heightUnits.createControl(formBody, toolkit, SWT.READ_ONLY);
        gd = new GridData(GridData.BEGINNING);
        gd.widthHint = 20;
        heightUnits.getControl().setLayoutData(gd);

        for (int i = 0; i < unitStrings.length; i++) {
            heightUnits.add(unitStrings[i]);
        }
        heightUnits.addSelectionListener(new UnitComboManager(null,
                heightUnits, height, heightTextManager));

        toolkit.createLabel(formBody, ""); //$NON-NLS-1$

        toolkit.createLabel(formBody, Messages.TablePropertiesFormPart_label_cell_spacing);
        cellSpacing = toolkit.createText(formBody, ""); //$NON-NLS-1$
        gd = new GridData(GridData.BEGINNING);
        gd.widthHint = 30;
        cellSpacing.setLayoutData(gd);
        cellSpacingTextManager = new TextControlManager(cellSpacing);

        // Two fillers stand in for the unit combo and the fourth cell, so cell padding starts a
        // new row.
        toolkit.createLabel(formBody, ""); //$NON-NLS-1$
        toolkit.createLabel(formBody, ""); //$NON-NLS-1$

        toolkit.createLabel(formBody, Messages.TablePropertiesFormPart_label_cell_padding);
        cellPadding = toolkit.createText(formBody, ""); //$NON-NLS-1$
        gd = new GridData(GridData.BEGINNING);
        gd.widthHint = 30;
        cellPadding.setLayoutData(gd);
        cellPaddingTextManager = new TextControlManager(cellPadding);

        toolkit.createLabel(formBody, ""); //$NON-NLS-1$
        toolkit.createLabel(formBody, ""); //$NON-NLS-1$

        toolkit.createLabel(formBody, Messages.TablePropertiesFormPart_label_align);
        alignment = new ComboPart();
        alignment.createControl(formBody, toolkit, SWT.READ_ONLY);
        String[] alignmentStrings = ComboConstants.uiTableAlignments;
        for (int i = 0; i < alignmentStrings.length; i++) {
            alignment.add(alignmentStrings[i]);
        }
        // Spans the text and unit columns but does not grab extra space, so the combo keeps its
        // natural width.
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        gridData.grabExcessHorizontalSpace = false;
        alignment.getControl().setLayoutData(gridData);

        toolkit.createLabel(formBody, ""); //$NON-NLS-1$

        // The combo shows uiTableAlignments, and the manager writes the entry at the same index of
        // htmlTableAlignments into the "align" attribute. refresh relies on these two arrays being
        // parallel by index.
        alignmentManager = new AlignmentComboManager(
                "align", alignment, ComboConstants.htmlTableAlignments); //$NON-NLS-1$
        alignment.addSelectionListener(alignmentManager);

        toolkit.createLabel(formBody, Messages.TablePropertiesFormPart_label_border_size);
        borderSize = toolkit.createText(formBody, ""); //$NON-NLS-1$
        gd = new GridData(GridData.BEGINNING);
        gd.widthHint = 30;
        borderSize.setLayoutData(gd);
        borderSizeTextManager = new TextControlManager(borderSize);

        toolkit.createLabel(formBody, ""); //$NON-NLS-1$
        toolkit.createLabel(formBody, ""); //$NON-NLS-1$

        toolkit.createLabel(formBody, Messages.TablePropertiesFormPart_label_background_color);
        bkgColor = new ColorSelector(formBody);
        // Listens to color changes and applies them to the "bgColor" attribute.
        bkgColorManager = new ColorControlManager("bgColor", bkgColor); //$NON-NLS-1$
        bkgColor.addListener(bkgColorManager);

        GridData buttonData = new GridData(GridData.FILL_HORIZONTAL);
        buttonData.grabExcessHorizontalSpace = false;
        buttonData.horizontalSpan = 2;
        bkgColor.getButton().setLayoutData(buttonData);

        DialogField.createEmptySpace(formBody);
        // Draws form-style borders around the text controls created in formBody.
        toolkit.paintBordersFor(formBody);
    }

    /**
     * For width and height, getValue returns the text to show and writes the unit part into the
     * buffer. The unit is then located in unitStrings to select the combo entry, and the index is
     * -1 when the unit is not among them.
     */
    public void refresh() {
        XMLStringManipulator bean = new XMLStringComboManipulator(formInput,
                "width", widthUnits); //$NON-NLS-1$
        StringBuffer units = new StringBuffer();

        width.setText(((XMLStringComboManipulator) bean).getValue(units));
        widthTextManager.setXMLStringManipulator(bean);
        int index = PropertiesUtil.getItemIndex(unitStrings, units.toString());
        widthUnits.select(index);

        bean = new XMLStringComboManipulator(formInput, "height", //$NON-NLS-1$
                heightUnits);
        // A new buffer is needed; reusing the width buffer would append the height unit to the
        // width unit and break the lookup.
        units = new StringBuffer();

        height.setText(((XMLStringComboManipulator) bean).getValue(units));
        heightTextManager.setXMLStringManipulator(bean);
        index = PropertiesUtil.getItemIndex(unitStrings, units.toString());
        heightUnits.select(index);

        // Cell spacing, cell padding and border are plain attributes without units.
        bean = new XMLStringManipulator(formInput, "cellspacing"); //$NON-NLS-1$
        cellSpacing.setText(bean.getValue());
        cellSpacingTextManager.setXMLStringManipulator(bean);

        bean = new XMLStringManipulator(formInput, "cellpadding"); //$NON-NLS-1$
        cellPadding.setText(bean.getValue());
        cellPaddingTextManager.setXMLStringManipulator(bean);

        bean = new XMLStringManipulator(formInput, "border"); //$NON-NLS-1$
        borderSize.setText(bean.getValue());
        borderSizeTextManager.setXMLStringManipulator(bean);

        // A null color leaves the selector showing whatever color it held before, so a table
        // without a background keeps the previous table's color.
        RGB color = bkgColorManager.getColor();
        if (color != null) {
            bkgColor.setColorValue(color);
        }

        // The stored "align" value is matched ignoring case against the HTML alignment names. A
        // missing or unknown value gives index -1.
        alignmentManager.initialSelect(PropertiesUtil.getItemIndex(
                ComboConstants.htmlTableAlignments,
                (String) formInput.getPropertyValue("align"))); //$NON-NLS-1$
    }
}
