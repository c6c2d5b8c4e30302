/*
 * Edits a JSF data table tag. createPart lays out a four-column grid of text fields, unit combos,
 * an alignment combo, a colour selector, a rendered checkbox and a list of parameter child
 * elements, and gives each editable control a manager that writes changes to formInput. refresh
 * binds each text manager to a fresh XMLStringManipulator for its attribute and loads the current
 * values into the widgets, so createPart must run before refresh. setElement has to come before
 * createPart, because the parameter list takes theElement as its input there. Parameters are added
 * and edited through JSFParameterDialog and written back by toXml, which drops empty attributes.
 */
package com.privavik.eclipse.webdesigner3.properties.jsf;

import com.privavik.eclipse.core.portability.ComboPart;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.properties.ElementList;
import com.privavik.eclipse.webdesigner3.properties.GenericPropertiesFormPart;
import com.privavik.eclipse.webdesigner3.properties.IElementEditor;
import com.privavik.eclipse.webdesigner3.properties.PropertiesUtil;
import com.privavik.eclipse.webdesigner3.wizard.ComboConstants;
import com.privavik.eclipse.webdesigner3.wizard.jsf.JSFParameterDialog;
import com.privavik.eclipse.webdesigner3.wizard.jsf.Parameter;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.Element;

public final class JSFDataTablePropertiesFormPart 
extends GenericPropertiesFormPart implements IElementEditor {
	/**
	 * Supplies the three parameter table columns, in the same order as the headers given to
	 * ElementList: 0 is name, 1 is value, 2 is binding. No column has an image.
	 */
	private static final class ParameterLabelProvider extends LabelProvider
	implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			Element el = (Element)element;
			switch(columnIndex) {
			case 0: return notNull(el.getAttribute("name")); //$NON-NLS-1$
			case 1: return notNull(el.getAttribute("value")); //$NON-NLS-1$
			case 2: return notNull(el.getAttribute("binding")); //$NON-NLS-1$				
			// Reaching this means the table asked for a column beyond the three declared ones.
			default: throw new IllegalStateException(String.valueOf(columnIndex));
			}
		}				
	}

	/**
	 * Lets the parameter list create and edit param child elements through JSFParameterDialog. add
	 * returns a new element or null when the dialog is cancelled, and edit changes the selected
	 * element in place.
	 */
	private final class ParameterAdapter implements ElementList.Adapter{
		public IDOMElement add() {
			JSFParameterDialog dlg = new JSFParameterDialog(null);
			if (dlg.open() == Dialog.OK) {
				// createElement only makes the node in theElement's document without inserting it,
				// so the returned element still has to be placed by the list. The tag name carries
				// the page's own prefix for the JSF core taglib.
				IDOMElement selected = 
					(IDOMElement)theElement.getOwnerDocument().createElement(getParameterTag());
				toXml(dlg.getParameter(), selected);
				return selected;
			}			
			return null;
		}
		public IDOMElement edit(IDOMElement selectedItem) {
			JSFParameterDialog dlg = new JSFParameterDialog(null);
			// The existing attributes are copied into a Parameter so that the dialog opens
			// prefilled; notNull turns a null attribute into an empty string.
			Parameter parameter = new Parameter();
			parameter.setBinding(notNull(selectedItem.getAttribute("binding"))); //$NON-NLS-1$
			parameter.setName(notNull(selectedItem.getAttribute("name"))); //$NON-NLS-1$
			parameter.setValue(notNull(selectedItem.getAttribute("value"))); //$NON-NLS-1$
			dlg.setParameter(parameter);
			if (dlg.open() == Dialog.OK) {
				toXml(dlg.getParameter(), selectedItem);
			}			
			// Always null, because the selected element has already been updated in place rather
			// than replaced.
			return null;
		}			
	}

	/**
	 * Writes the literal string "true" or "false" to its property on every toggle of the checkbox,
	 * so once the box is clicked the attribute is always present.
	 */
	protected class BooleanControlManager extends SelectionControlManager {
		protected Button button;
		protected String property;
	
		public BooleanControlManager(String property, Button button) {
		  this.property = property;
		  this.button = button;
		}

		public void widgetSelected(SelectionEvent e) {
			if (button.getSelection())
				formInput.setPropertyValue(property, "true"); //$NON-NLS-1$
			else
				formInput.setPropertyValue(property, "false"); //$NON-NLS-1$
		}  
	}

	/**
	 * Shared by both unit combos. refresh maps a unit string back to an index in this same array,
	 * so the combo items must stay in array order.
	 */
	private static String[] unitStrings = ComboConstants.sizeUnits;

	private ColorSelector bkgColor;
	private ComboPartControlManager alignmentManager;
	private TextControlManager firstRowManager;
	private TextControlManager rowsTextManager; 
	private TextControlManager variableNameManager; 
	private TextControlManager bindingManager; 
	private TextControlManager idManager;
	private TextControlManager widthTextManager;
	private TextControlManager heightTextManager;
	private ColorControlManager bkgColorManager;
	private TextControlManager borderSizeTextManager;
	private TextControlManager valueManager;
	private TextControlManager cellSpacingTextManager;
	private TextControlManager cellPaddingTextManager;
	
	private ComboPart heightUnits;
	private ComboPart widthUnits;
	private ElementList parameters;
	
	private Text id;
	private Text binding;
	private Button rendered;
	private Text variableName;
	private ComboPart alignment;  
	private Text firstRow;
	private Text rows;
	private Text width;
	private Text height;
	private Text cellPadding;
	private Text cellSpacing;
	private Text value;
	private Text borderSize;
	private Element theElement;
	
	/**
	 * Lets the dialog and label provider treat an absent attribute as an empty string.
	 */
	private static String notNull(String value) {
		return value == null ? "" : value; //$NON-NLS-1$
	}

	/**
	 * An empty or null value removes the attribute, so clearing a field in the parameter dialog
	 * deletes it instead of writing an empty attribute.
	 */
	private static void setAttributeValue(Element element, String attr, String value) {
		if(Util.isNullOrEmpty(value)) 
			element.removeAttribute(attr);
		else 
			element.setAttribute(attr, value);
		
	}
	
	

    public void createPart(Composite formBody,
            FormToolkit toolkit) {

    	// Every row below fills exactly four cells. For example, the width row is a label, a text
    	// field, a unit combo and an empty label.
    	setupForm(4, formBody, toolkit);
    	
		toolkit.createLabel(formBody, Messages.JSFDataTablePropertiesFormPart_label_value);
		value = toolkit.createText(formBody, ""); //$NON-NLS-1$
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Label plus a field spanning three cells completes the four-column row.
		gd.horizontalSpan = 3;
		value.setLayoutData(gd);
		valueManager = new TextControlManager(value);
	
		toolkit.createLabel(formBody, Messages.JSFDataTablePropertiesFormPart_label_first_visible_row);
		firstRow = toolkit.createText(formBody, ""); //$NON-NLS-1$
		gd = new GridData(GridData.BEGINNING);
		gd.widthHint = 30;
		firstRow.setLayoutData(gd);
		firstRowManager = new TextControlManager(firstRow);
			
		// firstRow takes two cells, and these two empty cells pad the row to four.
		DialogField.createEmptySpace(formBody, 2);
	
		toolkit.createLabel(formBody, Messages.JSFDataTablePropertiesFormPart_label_rows);
		rows = toolkit.createText(formBody, ""); //$NON-NLS-1$
		gd = new GridData(GridData.BEGINNING);
		gd.widthHint = 30;
		rows.setLayoutData(gd);
		rowsTextManager = new TextControlManager(rows);
	
		DialogField.createEmptySpace(formBody, 2);
	
		toolkit.createLabel(formBody, Messages.JSFDataTablePropertiesFormPart_label_variable_name);
		variableName = toolkit.createText(formBody, ""); //$NON-NLS-1$
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		variableName.setLayoutData(gd);
		variableNameManager = new TextControlManager(variableName);
	
		toolkit.createLabel(formBody, Messages.JSFDataTablePropertiesFormPart_label_width);
		width = toolkit.createText(formBody, ""); //$NON-NLS-1$
		gd = new GridData(GridData.BEGINNING);
		gd.widthHint = 30;
		width.setLayoutData(gd);
		widthTextManager = new TextControlManager(width);
		widthUnits = new ComboPart();
		widthUnits.createControl(formBody, toolkit, SWT.READ_ONLY);
		gd = new GridData(GridData.BEGINNING);
		gd.widthHint = 20;
		widthUnits.getControl().setLayoutData(gd);
		for(int i=0; i<unitStrings.length; i++) {
			widthUnits.add(unitStrings[i]);
	    }
		// refresh later binds widthTextManager to an XMLStringComboManipulator over this same
		// combo. That manipulator splits the width attribute into the number shown in the text
		// field and a unit string selected here.
		widthUnits.addSelectionListener(new UnitComboManager(null, widthUnits, width, widthTextManager));
		
		toolkit.createLabel(formBody, ""); //$NON-NLS-1$
	
		toolkit.createLabel(formBody, Messages.JSFDataTablePropertiesFormPart_label_height);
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
		for(int i=0; i<unitStrings.length; i++) {
			heightUnits.add(unitStrings[i]);
	    }
		heightUnits.addSelectionListener(new UnitComboManager(null, heightUnits, height, heightTextManager));
	
		toolkit.createLabel(formBody, ""); //$NON-NLS-1$
		
		toolkit.createLabel(formBody, Messages.JSFDataTablePropertiesFormPart_label_cell_spacing);
		cellSpacing = toolkit.createText(formBody, ""); //$NON-NLS-1$
		gd = new GridData(GridData.BEGINNING);
		gd.widthHint = 30;
		cellSpacing.setLayoutData(gd);
		cellSpacingTextManager = new TextControlManager(cellSpacing);
		toolkit.createLabel(formBody, ""); //$NON-NLS-1$
		toolkit.createLabel(formBody, ""); //$NON-NLS-1$
	
		toolkit.createLabel(formBody, Messages.JSFDataTablePropertiesFormPart_label_cell_padding);
		cellPadding = toolkit.createText(formBody, ""); //$NON-NLS-1$
		gd = new GridData(GridData.BEGINNING);
		gd.widthHint = 30;
		cellPadding.setLayoutData(gd);
		cellPaddingTextManager = new TextControlManager(cellPadding);
		toolkit.createLabel(formBody, ""); //$NON-NLS-1$
		toolkit.createLabel(formBody, ""); //$NON-NLS-1$
	
		toolkit.createLabel(formBody, Messages.JSFDataTablePropertiesFormPart_label_align);
		alignment = new ComboPart();
		alignment.createControl(formBody, toolkit, SWT.READ_ONLY);
		String[] alignmentStrings = ComboConstants.uiTableAlignments;
		for(int i=0; i<alignmentStrings.length; i++) {
			alignment.add(alignmentStrings[i]);
	    }
		// Spans two cells so that, with its label and the trailing empty label, the row still
		// totals four.
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = false;    
		alignment.getControl().setLayoutData(gridData);
		toolkit.createLabel(formBody, ""); //$NON-NLS-1$
		// The combo shows uiTableAlignments while the manager is given htmlTableAlignments, and
		// refresh selects by the index of align in the html array. Both arrays must therefore list
		// the alignments in the same order.
		alignmentManager = new AlignmentComboManager("align", alignment, ComboConstants.htmlTableAlignments); //$NON-NLS-1$
		alignment.addSelectionListener(alignmentManager);

		toolkit.createLabel(formBody, Messages.JSFDataTablePropertiesFormPart_label_border_size);
		borderSize = toolkit.createText(formBody, ""); //$NON-NLS-1$
		gd = new GridData(GridData.BEGINNING);
		gd.widthHint = 30;
		borderSize.setLayoutData(gd);
		borderSizeTextManager = new TextControlManager(borderSize);
		toolkit.createLabel(formBody, ""); //$NON-NLS-1$
		toolkit.createLabel(formBody, ""); //$NON-NLS-1$
	
		toolkit.createLabel(formBody, Messages.JSFDataTablePropertiesFormPart_label_background);
		bkgColor = new ColorSelector(formBody);
		// Bound to the bgColor attribute; refresh reads the current colour back through this
		// manager.
		bkgColorManager = new ColorControlManager("bgColor", bkgColor); //$NON-NLS-1$
		bkgColor.addListener(bkgColorManager);
		GridData buttonData = new GridData(GridData.FILL_HORIZONTAL);
		buttonData.grabExcessHorizontalSpace = false;
		buttonData.horizontalSpan = 2;
		bkgColor.getButton().setLayoutData(buttonData);
		DialogField.createEmptySpace(formBody);
		
		toolkit.createLabel(formBody, Messages.JSFDataTablePropertiesFormPart_label_id);
		id = toolkit.createText(formBody, ""); //$NON-NLS-1$
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		id.setLayoutData(gd);
		idManager = new TextControlManager(id);
	
		toolkit.createLabel(formBody, Messages.JSFDataTablePropertiesFormPart_label_binding);
		binding = toolkit.createText(formBody, ""); //$NON-NLS-1$
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		binding.setLayoutData(gd);
		bindingManager = new TextControlManager(binding);
	
		toolkit.createLabel(formBody, Messages.JSFDataTablePropertiesFormPart_label_rendered);
		rendered = toolkit.createButton(formBody, "", SWT.CHECK); //$NON-NLS-1$
		// The checkbox manager is not kept in a field, because refresh sets the selection directly
		// from the rendered attribute.
		BooleanControlManager manager = new BooleanControlManager("rendered", rendered); //$NON-NLS-1$
		rendered.addSelectionListener(manager);
		DialogField.createEmptySpace(formBody, 2);
	
		toolkit.createLabel(formBody, Messages.JSFDataTablePropertiesFormPart_label_parameters);
		// The label and three empty cells close the row, so the list below can start on a fresh
		// row and span all four columns.
		DialogField.createEmptySpace(formBody, 3);
		final GridData compositeData = new GridData(GridData.FILL_BOTH);
		compositeData.horizontalSpan = 4;
		parameters = new ElementList(
			new String[] {
			    Messages.JSFDataTablePropertiesFormPart_column_name,
				Messages.JSFDataTablePropertiesFormPart_column_value,
		        Messages.JSFDataTablePropertiesFormPart_column_bind_to
		    }, 
		    getParameterTag(), new ParameterAdapter(), new ParameterLabelProvider());		
		parameters.createListControls(formBody, toolkit).setLayoutData(compositeData);
		// The list reads its rows from theElement, which is why setElement has to be called before
		// createPart.
		parameters.setInput(theElement);
		
		toolkit.paintBordersFor(formBody);
    }

	/**
	 * Combines the prefix that the open page uses for the JSF core taglib with param. If the page
	 * binds that URI to f, the tag becomes f:param.
	 */
	private String getParameterTag() {
		return PropertiesUtil.getTaglibPrefixFromCurrentEditor(
				"http://java.sun.com/jsf/core") + ":param";  //$NON-NLS-1$//$NON-NLS-2$
	}	      


	public String getTitle() {
		return Messages.JSFDataTablePropertiesFormPart_title_data_table;
	}

	public void refresh() {
   
  		// getValue fills units with the unit part of the width attribute and returns the rest for
  		// the text field. The unit's position in unitStrings then picks the combo item.
  		XMLStringManipulator manipulator = new XMLStringComboManipulator(
  	      formInput, "width", widthUnits); //$NON-NLS-1$
  		StringBuffer units = new StringBuffer();
  		width.setText(((XMLStringComboManipulator)manipulator).getValue(units));
  		widthTextManager.setXMLStringManipulator(manipulator);
  		int index = PropertiesUtil.getItemIndex(unitStrings, units.toString());
  		widthUnits.select(index);

  		manipulator = new XMLStringComboManipulator(
    	      formInput, "height", heightUnits); //$NON-NLS-1$
    	  		units = new StringBuffer();
    	  		height.setText(((XMLStringComboManipulator)manipulator).getValue(units));
    	  		heightTextManager.setXMLStringManipulator(manipulator);
    	  		index = PropertiesUtil.getItemIndex(unitStrings, units.toString());
    	  		heightUnits.select(index);
    	  		
        // Each remaining field gets the same treatment: its attribute value is shown, and its
        // manager is rebound to a manipulator on the current formInput so that later edits reach
        // the right element.
        manipulator = new XMLStringManipulator(formInput, "cellspacing"); //$NON-NLS-1$
        cellSpacing.setText(manipulator.getValue());
        cellSpacingTextManager.setXMLStringManipulator(manipulator);

        manipulator = new XMLStringManipulator(formInput, "cellpadding"); //$NON-NLS-1$
        cellPadding.setText(manipulator.getValue());
        cellPaddingTextManager.setXMLStringManipulator(manipulator);

        manipulator = new XMLStringManipulator(formInput, "border"); //$NON-NLS-1$
        borderSize.setText(manipulator.getValue());
        borderSizeTextManager.setXMLStringManipulator(manipulator);

        manipulator = new XMLStringManipulator(formInput, "rows"); //$NON-NLS-1$
        rows.setText(manipulator.getValue());
        rowsTextManager.setXMLStringManipulator(manipulator);

        manipulator = new XMLStringManipulator(formInput, "value"); //$NON-NLS-1$
        value.setText(manipulator.getValue());
        valueManager.setXMLStringManipulator(manipulator);

        manipulator = new XMLStringManipulator(formInput, "first"); //$NON-NLS-1$
        firstRow.setText(manipulator.getValue());
        firstRowManager.setXMLStringManipulator(manipulator);

        manipulator = new XMLStringManipulator(formInput, "var"); //$NON-NLS-1$
        variableName.setText(manipulator.getValue());
        variableNameManager.setXMLStringManipulator(manipulator);

        manipulator = new XMLStringManipulator(formInput, "id"); //$NON-NLS-1$
        id.setText(manipulator.getValue());     
        idManager.setXMLStringManipulator(manipulator);

        manipulator = new XMLStringManipulator(formInput, "binding"); //$NON-NLS-1$
        binding.setText(manipulator.getValue());      
        bindingManager.setXMLStringManipulator(manipulator);
        
        manipulator = new XMLStringManipulator(formInput, "rendered"); //$NON-NLS-1$
        // Boolean.valueOf gives true only for "true" in any letter case, so a missing or different
        // rendered value leaves the box unchecked.
        rendered.setSelection(Boolean.valueOf(
				  manipulator.getValue()).booleanValue());            
        // A null colour leaves whatever the selector showed before.
        RGB color = bkgColorManager.getColor();
        if (color != null) {
			bkgColor.setColorValue(color);
        }
		// Selects the combo item whose index matches the align attribute's position in
		// htmlTableAlignments.
		alignmentManager.initialSelect(
			PropertiesUtil.getItemIndex(ComboConstants.htmlTableAlignments, 
				(String)formInput.getPropertyValue("align"))); //$NON-NLS-1$
		// Reloads the parameter rows from theElement, picking up children added or edited through
		// ParameterAdapter.
		parameters.refresh();
  	}


	/**
	 * Must be called before createPart so that the parameter list and ParameterAdapter.add have an
	 * element and document to work on.
	 */
	public void setElement(Element element) {
		this.theElement = element;
	}

	/**
	 * Writes all three parameter fields onto the element, removing any that are empty, so edit and
	 * add share one mapping.
	 */
	public void toXml(Parameter parameter, Element el) {
		setAttributeValue(el, "name", parameter.getName()); //$NON-NLS-1$
		setAttributeValue(el, "value", parameter.getValue()); //$NON-NLS-1$
		setAttributeValue(el, "binding", parameter.getBinding()); //$NON-NLS-1$		
	}

  
}
