/*
 * Builds a preference page for the visual editor's settings: edit mode, node title color and font,
 * connection width, color and font, and grid spacing, color, visibility and snapping, all kept in
 * the JSFCore preference store. createFieldEditors builds one group per topic, each with an inner
 * composite that has its own GridLayout, and registers every editor with addField so the base
 * class loads, resets and stores it. createContents runs the base class first and then calls
 * fillIntoGrid again on most editors so their column spans fit their own inner composite. Three
 * static helpers pull a changed value out of a PropertyChangeEvent, falling back when the new
 * value has another type.
 */
package com.privavik.eclipse.jsf.preferences;

import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.modeling.ui.SingleLineRadioGroupFieldEditor;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FontFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class JSFEditorPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	  /**
	   * Editors are kept in fields, not only passed to addField, because createContents must call
	   * fillIntoGrid on them after the base class has built the page.
	   */
	  private FontFieldEditor titleFont;
	  private FontFieldEditor connectionFont;
	  private ColorFieldEditor titleColor;
	  private ColorFieldEditor connectionColor;
	  private ColorFieldEditor gridColor;
	  private ComboFieldEditor connectionWidthPref;
	  
	  /**
	   * Each inner composite is the parent its editors were created in; createContents passes the
	   * same composite back to fillIntoGrid, which needs a parent with a GridLayout.
	   */
	  private Composite fontGroupContent;
	  private Composite colorGroupContent;
	  private Composite connectionGroupContent;
	  private Composite gridGroupContent;
	  private IntegerFieldEditor gridSpacing;
	  private BooleanFieldEditor disableDesigner;
	  private BooleanFieldEditor gridVisible;
	  private BooleanFieldEditor snapOn;
	  /**
	   * A second one-column composite inside the grid group that holds the two grid checkboxes
	   * below the spacing and color row.
	   */
	  private Composite gridGroupContent2;
      private RadioGroupFieldEditor startMode;
      /**
       * createContents does not re-lay the editors in this composite, so disableDesigner and
       * startMode keep the spans the base class gave them.
       */
      private Composite editModeGroupContent;

	/**
	 * GRID style makes the base class lay out editors in columns; the store is set here, before
	 * createFieldEditors runs, so every editor added with addField loads from the JSFCore store.
	 */
	public JSFEditorPreferencePage() {
		super(GRID);
		IPreferenceStore store = JSFCore.getDefault().getPreferenceStore();
		setPreferenceStore(store);
	}
	/**
	 * Creates the field editors. Field editors are abstractions of
	 * the common GUI blocks needed to manipulate various types
	 * of preferences. Each field editor knows how to save and
	 * restore itself.
	 */
	protected void createFieldEditors() {

		// One outer composite stacks all groups in a single column (a default GridLayout) and
		// fills the field editor parent.
		Composite parent = new Composite(getFieldEditorParent(), SWT.NONE);
		parent.setLayout( new GridLayout() );
		parent.setLayoutData( new GridData(GridData.FILL_BOTH) );
		
		Group editModeGroup = new Group(parent, SWT.NONE );
		editModeGroup.setText( Messages.JSFEditorPreferencePage_groupbox_edit_modes );
		editModeGroup.setLayout( new GridLayout() );
		editModeGroup.setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );
		
        editModeGroupContent = new Composite(editModeGroup, SWT.NONE);
        // Three columns of unequal width, so the checkbox and the start-mode radio row can sit
        // side by side.
        editModeGroupContent.setLayout(new GridLayout(3, false));
        editModeGroupContent.setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );      
        
        // The key is the literal "Disable Designer", spaces included; any code that reads this
        // setting must use exactly the same string.
        disableDesigner = new BooleanFieldEditor( "Disable Designer",
        		Messages.JSFEditorPreferencePage_check_disable_design,
                -1, editModeGroupContent);            
        addField(disableDesigner);
        
        // Stores "design" or "source" under the key "startmode"; the radio buttons are laid out in
        // three columns.
        startMode = new SingleLineRadioGroupFieldEditor( "startmode", Messages.JSFEditorPreferencePage_label_start_mode, 3,
                new String[][] { { Messages.JSFEditorPreferencePage_radio_design, "design" },
                		{ Messages.JSFEditorPreferencePage_radio_source, "source" } }, editModeGroupContent);
        addField(startMode);        
		
		Group fontGroup = new Group(parent, SWT.NONE);
		fontGroup.setText(Messages.JSFEditorPreferencePage_groupbox_nodes);
		fontGroup.setLayout(new GridLayout());
		fontGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
	    fontGroupContent = new Composite(fontGroup, SWT.NONE);
	    // Three equal columns: the color editor takes two cells (label and button) and the spacer
	    // fills the third, then the font editor's three controls fill the next row.
	    fontGroupContent .setLayout(new GridLayout(3, true));
	    fontGroupContent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));				
		
	    titleColor = new ColorFieldEditor("Title Color", 
	    		Messages.JSFEditorPreferencePage_label_node_color, fontGroupContent);	    
		addField(titleColor);
		// An empty label used only to pad the row so the next editor starts in column one.
		Label spacer = new Label(fontGroupContent, SWT.NONE);
		spacer.setText(""); //$NON-NLS-1$
		spacer.setLayoutData(new GridData());
		titleFont = new FontFieldEditor("Title Font", 
				Messages.JSFEditorPreferencePage_label_node_font, fontGroupContent);
		addField(titleFont);
		
		Group connectionGroup = new Group(parent, SWT.NONE);
		connectionGroup.setText(Messages.JSFEditorPreferencePage_groupbox_connections);
		connectionGroup.setLayout(new GridLayout());
		connectionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		connectionGroupContent = new Composite(connectionGroup, SWT.NONE);
		connectionGroupContent.setLayout(new GridLayout(3, true));
		connectionGroupContent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		
		
	    // Each entry is {label, value}, so the store receives the string "1", "2" or "3".
	    String[][] connectionWidth = {{"1", "1"}, {"2", "2"}, {"3", "3"}};	    
	    connectionWidthPref = new ComboFieldEditor(
	    		"Connection Width", 
	    		Messages.JSFEditorPreferencePage_label_width,
	    		connectionWidth,
	    		connectionGroupContent);
		addField(connectionWidthPref);	    
	    // Spacer after the two-cell combo completes the three-column row.
	    spacer = new Label(connectionGroupContent, SWT.NONE);
		spacer.setText(""); //$NON-NLS-1$
		spacer.setLayoutData(new GridData());
	    connectionColor = new ColorFieldEditor(
	    		"Connection Color",
	    		Messages.JSFEditorPreferencePage_label_color,
	            connectionGroupContent);
		addField(connectionColor);	    
		// Same padding after the two-cell color editor, leaving a full row for the three-control
		// font editor.
		spacer = new Label(connectionGroupContent, SWT.NONE);
		spacer.setText(""); //$NON-NLS-1$
		spacer.setLayoutData(new GridData());
		connectionFont = new FontFieldEditor(
				"Connection Font", 
	    		Messages.JSFEditorPreferencePage_label_font,
	            connectionGroupContent);
		addField(connectionFont);
			
		Group gridGroup = new Group(parent, SWT.NONE );
		gridGroup.setText(  Messages.JSFEditorPreferencePage_groupbox_grid );
		gridGroup.setLayout(new GridLayout());
		gridGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
	    gridGroupContent = new Composite(gridGroup, SWT.NONE);
	    // Two equal columns: spacing label and text field on one row, grid color label and button
	    // on the next.
	    gridGroupContent.setLayout(new GridLayout(2, true));
	    gridGroupContent.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );				
	    
	    gridSpacing= new IntegerFieldEditor("Grid Spacing", 
		    		Messages.JSFEditorPreferencePage_label_grid_spacing, gridGroupContent );
	    addField(gridSpacing);
	    
	    gridColor = new ColorFieldEditor( "Grid Color", 
	    		Messages.JSFEditorPreferencePage_label_grid_color, gridGroupContent );	    
	    addField(gridColor);
	    
        // gridGroup has a one-column layout, so this composite sits below gridGroupContent rather
        // than beside it.
        gridGroupContent2 = new Composite(gridGroup, SWT.NONE);
        gridGroupContent2.setLayout(new GridLayout(1, true));
        gridGroupContent2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    
	    gridVisible = new BooleanFieldEditor( "Grid Visible", 
	    		Messages.JSFEditorPreferencePage_check_show_grid,
	            -1, gridGroupContent2 );
	    addField(gridVisible);
	    
	    snapOn= new BooleanFieldEditor( "Snap On",
	    		Messages.JSFEditorPreferencePage_check_snap_to_grid,
	            -1, gridGroupContent2 );
	    addField(snapOn);
	}
	/**
	 * Returns the control to use for the FieldEditorPreferencePage's Control.
	 */
	protected Control createContents(Composite parent) {
		// The base class calls createFieldEditors inside this call, so the editor and composite
		// fields are only non-null after it returns.
		Control fieldEditorParent = super.createContents(parent);
		// Spans match each composite: two for color and combo editors (label plus control), three
		// for font editors (label, preview, button).
		titleColor.fillIntoGrid(fontGroupContent, 2);
		titleFont.fillIntoGrid(fontGroupContent, 3);
		connectionWidthPref.fillIntoGrid(connectionGroupContent, 2);
		connectionColor.fillIntoGrid(connectionGroupContent, 2);
		connectionFont.fillIntoGrid(connectionGroupContent, 3);
		gridSpacing.fillIntoGrid(gridGroupContent, 2 );
	    gridColor.fillIntoGrid(gridGroupContent, 2 );
	    
	    // The checkboxes each fill the single column, so they stack one per row.
	    gridVisible.fillIntoGrid(gridGroupContent2, 1 );
	    snapOn.fillIntoGrid(gridGroupContent2, 1 );
	    return fieldEditorParent;
	}
	/**
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}
	/**
	 * Gets the color from the preference store if required
	 */
	public static RGB getColor(PropertyChangeEvent event,
				IPreferenceStore preferenceStore,
				String colorName) {
		// If the event carries an RGB it is returned as is; any other non-null type throws
		// ClassCastException and the color is read from the store under colorName instead; a null
		// new value casts without error and null is returned.
		RGB color=null;
		try {
			color=(RGB)event.getNewValue();
		} catch (ClassCastException e) {
			color=PreferenceConverter.getColor(preferenceStore,colorName);
		}
		return color;
	}
	/**
	 * Gets the font from the preference store if required
	 */
	public static FontData getFontData(PropertyChangeEvent event,
				IPreferenceStore preferenceStore,
				String fontName) {
		FontData fontData=null;
		try {
			// Only the first FontData of the array is used; a null or empty array throws an
			// exception that is not caught here, and a value of another type makes the method read
			// the font from the store under fontName.
			fontData=((FontData[])event.getNewValue())[0];
		} catch (ClassCastException e) {
			fontData=PreferenceConverter.getFontData(preferenceStore,fontName);
		}
		return fontData;
	}
	/**
	 * Gets the boolean value from the preference store if required
	 */		
	public static boolean getBooleanValue(PropertyChangeEvent event) {
		boolean value;
		try {
			// A Boolean is used directly; a String is parsed with Boolean.valueOf, so "true" in
			// any case gives true and every other string gives false; a null new value throws a
			// NullPointerException that is not caught.
			value=((Boolean)event.getNewValue()).booleanValue();
		} catch (ClassCastException e) {
			value=Boolean.valueOf((String)event.getNewValue()).booleanValue();
		}
		return value;
	}	
}
