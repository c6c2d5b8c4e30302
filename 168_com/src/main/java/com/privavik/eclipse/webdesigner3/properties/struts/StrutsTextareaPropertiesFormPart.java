/*
 * Builds and fills the property form for a Struts textarea tag, showing five attributes: name,
 * property, value, rows and cols. createPart lays out a label and a text field for each attribute
 * in a two-column grid and wraps each field in a TextControlManager. refresh pushes the current
 * attribute values into the fields through refreshText, keyed by attribute name. The managers are
 * only assigned in createPart, so refresh relies on createPart having run first.
 */
package com.privavik.eclipse.webdesigner3.properties.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.properties.GenericPropertiesFormPart;
import com.privavik.eclipse.webdesigner3.properties.WebdesignerFormPart.TextControlManager;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StrutsTextareaPropertiesFormPart extends GenericPropertiesFormPart {
	
	/**
	 * Each Text field is paired with the TextControlManager built over it in createPart, and
	 * refresh reaches the fields only through these managers.
	 */
	private Text attributeName;
	private TextControlManager attributeNameTextManager;
	private Text property;
	private TextControlManager propertyTextManager;
	private Text initialValue;
	private TextControlManager initialValueTextManager;
	private Text rows;
	private TextControlManager rowsTextManager;
	private Text cols;
	private TextControlManager colsTextManager;

	public String getTitle() {
		return Messages.StrutsTextareaPropertiesFormPart_title;
	}

	public void createPart(Composite formBody, FormToolkit toolkit) {
		// Two unequal columns give one row per attribute, with the label on the left and its field
		// on the right.
		GridLayout layout = new GridLayout( 2, false );
		layout.verticalSpacing = 10;
		formBody.setLayout( layout );
		
		// The thin separator spans both columns so it sits as a single 3-pixel rule above all the
		// rows.
		Composite sep = toolkit.createCompositeSeparator( formBody );
		GridData gd = new GridData( GridData.FILL_HORIZONTAL );
		gd.horizontalSpan = 2;
		gd.heightHint = 3;
		sep.setLayoutData( gd );
		
		toolkit.createLabel( formBody, Messages.StrutsTextareaPropertiesFormPart_label_attribute_name);
		attributeName = toolkit.createText( formBody, "" ); //$NON-NLS-1$
		attributeName.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ));
		attributeNameTextManager = new TextControlManager( attributeName );

		toolkit.createLabel( formBody, Messages.StrutsTextareaPropertiesFormPart_label_property );
		property = toolkit.createText( formBody, "" ); //$NON-NLS-1$
		property.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ));
		propertyTextManager = new TextControlManager( property );
		
		toolkit.createLabel( formBody, Messages.StrutsTextareaPropertiesFormPart_label_initial_value );
		initialValue = toolkit.createText( formBody, "" ); //$NON-NLS-1$
		initialValue.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ));
		initialValueTextManager = new TextControlManager( initialValue );
		
		toolkit.createLabel( formBody, Messages.StrutsTextareaPropertiesFormPart_label_rows );
		rows = toolkit.createText( formBody, "" ); //$NON-NLS-1$
		// Rows and cols are left-aligned with a 30-pixel width hint, so they stay narrow instead
		// of stretching like the string fields above.
		gd = new GridData( GridData.HORIZONTAL_ALIGN_BEGINNING );
		gd.widthHint = 30;
		rows.setLayoutData( gd );
		rowsTextManager = new TextControlManager( rows );
		
		toolkit.createLabel( formBody, Messages.StrutsTextareaPropertiesFormPart_label_cols );
		cols = toolkit.createText( formBody, "" ); //$NON-NLS-1$
		gd = new GridData( GridData.HORIZONTAL_ALIGN_BEGINNING );
		gd.widthHint = 30;
		cols.setLayoutData( gd );
		colsTextManager = new TextControlManager( cols );
		
		// Runs after all fields exist so the toolkit's borders are drawn around every text control
		// in the form body.
		toolkit.paintBordersFor( formBody );
	}

	public void refresh() {
		// The keys are the tag's attribute names; the "value" attribute is what the initial value
		// field shows.
		refreshText( "name", attributeNameTextManager ); //$NON-NLS-1$
		refreshText( "property", propertyTextManager ); //$NON-NLS-1$
		refreshText( "value", initialValueTextManager ); //$NON-NLS-1$
		refreshText( "rows", rowsTextManager ); //$NON-NLS-1$
		refreshText( "cols", colsTextManager ); //$NON-NLS-1$
	}

}
