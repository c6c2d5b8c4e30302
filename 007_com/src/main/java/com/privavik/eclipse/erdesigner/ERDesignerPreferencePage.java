/*
 * Builds the ER designer preference page, whose color, font, connection-width, grid-spacing and
 * grid-color editors read and write the SQL Explorer plugin's preference store. createFieldEditors
 * places every editor inside one of three titled groups, each with its own grid composite, and
 * keeps those composites and editors in fields. createContents runs the inherited page setup first
 * and then re-fits each editor into its own composite with its own column span, because the
 * inherited layout pass sizes all editors to one page-wide column count.
 */
package com.privavik.eclipse.erdesigner;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FontFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ERDesignerPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage
{
	/**
	 * Editors are kept as fields so createContents can re-grid them; the first constructor
	 * argument of each is its preference key, which any other reader of the store must match
	 * exactly.
	 */
	private FontFieldEditor titleFont;
	private FontFieldEditor detailFont;
	private FontFieldEditor connectionFont;
	private ColorFieldEditor titleColor;
	private ColorFieldEditor detailColor;
	private ColorFieldEditor connectionColor;
	private ColorFieldEditor gridColor;
	private ComboFieldEditor connectionWidthPref;
	
	/**
	 * Per-group grid composites whose column counts (3, 3 and 2) bound the spans that
	 * createContents passes to fillIntoGrid.
	 */
	private Composite fontGroupContent;
	private Composite colorGroupContent;
	private Composite connectionGroupContent;
	private Composite gridGroupContent;
	
	private IntegerFieldEditor gridSpacing;
	private Composite shit;

	public ERDesignerPreferencePage()
	{
		// The store is set here, before the contents exist, so the editors can load their values
		// from it when the page is created.
		super(GRID);
		IPreferenceStore store = SQLExplorerPlugin.getDefault().getPreferenceStore();
		setPreferenceStore(store);
	}

	protected void createFieldEditors()
	{
		// An extra composite between the field editor parent and the groups lets the groups stack
		// in one column and fill the page.
		Composite parent = new Composite(getFieldEditorParent(), SWT.NONE);
		parent.setLayout(new GridLayout());
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// create the font group
		Group fontGroup = new Group(parent, SWT.NONE);
		fontGroup.setText(Messages.ERDesignerPreferencePage_group_nodes);
		fontGroup.setLayout(new GridLayout());
		fontGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fontGroupContent = new Composite(fontGroup, SWT.NONE);
		// Three equal columns: a color editor takes two and the empty label after it takes the
		// third, so each color gets its own row, while each font editor spans all three.
		fontGroupContent.setLayout(new GridLayout(3, true));
		fontGroupContent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label spacer;
		titleColor = new ColorFieldEditor("Title Color",
				Messages.ERDesignerPreferencePage_color_header,
				fontGroupContent);
		addField(titleColor);
		spacer = new Label(fontGroupContent, SWT.NONE);
		spacer.setText("");
		spacer.setLayoutData(new GridData());
		detailColor = new ColorFieldEditor("Detail Color",
				Messages.ERDesignerPreferencePage_color_body,
				fontGroupContent);
		addField(detailColor);
		spacer = new Label(fontGroupContent, SWT.NONE);
		spacer.setText("");
		spacer.setLayoutData(new GridData());
		titleFont = new FontFieldEditor("Title Font",
				Messages.ERDesignerPreferencePage_font_header,
				fontGroupContent);
		addField(titleFont);
		detailFont = new FontFieldEditor("Detail Font",
				Messages.ERDesignerPreferencePage_font_body,
				fontGroupContent);
		addField(detailFont);
		
		// create the connection group
		Group connectionGroup = new Group(parent, SWT.NONE);
		connectionGroup.setText(Messages.ERDesignerPreferencePage_group_connections);
		connectionGroup.setLayout(new GridLayout());
		connectionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		connectionGroupContent = new Composite(connectionGroup, SWT.NONE );
		connectionGroupContent.setLayout(new GridLayout(3, true));
		connectionGroupContent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Rows of shown label and stored value; the combo saves the value string, so picking the
		// second row stores "2".
		String[][] connectionWidth = new String[3][2];
		connectionWidth[0][0] = Messages.ERDesignerPreferencePage_width_1;
		connectionWidth[0][1] = "1";
		connectionWidth[1][0] = Messages.ERDesignerPreferencePage_width_2;
		connectionWidth[1][1] = "2";
		connectionWidth[2][0] = Messages.ERDesignerPreferencePage_width_3;
		connectionWidth[2][1] = "3";
		connectionWidthPref = new ComboFieldEditor("Connection Width",
				Messages.ERDesignerPreferencePage_combo_width,
				connectionWidth , connectionGroupContent);
		addField(connectionWidthPref);
		spacer = new Label(connectionGroupContent, SWT.NONE);
		spacer.setText("");
		spacer.setLayoutData(new GridData());
		connectionColor = new ColorFieldEditor("Connection Color",
				Messages.ERDesignerPreferencePage_color_color,
				connectionGroupContent);
		addField(connectionColor);
		spacer = new Label(connectionGroupContent, SWT.NONE);
		spacer.setText("");
		spacer.setLayoutData(new GridData());
		connectionFont = new FontFieldEditor("Connection Font",
				Messages.ERDesignerPreferencePage_font_font,
				connectionGroupContent);
		addField(connectionFont);
		
		// create the grid group
		Group gridGroup = new Group(parent, SWT.NONE);
		gridGroup.setText(Messages.ERDesignerPreferencePage_group_grid);
		gridGroup.setLayout(new GridLayout());
		gridGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		gridGroupContent = new Composite(gridGroup, SWT.NONE );
		// Two columns: the integer editor and the color editor each span both, so each takes a
		// full row.
		gridGroupContent.setLayout(new GridLayout(2, true));
		gridGroupContent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		gridSpacing = new IntegerFieldEditor("Grid Spacing",
				Messages.ERDesignerPreferencePage_integer_grid_spacing,
				gridGroupContent);
		addField(gridSpacing);
		gridColor = new ColorFieldEditor("Grid Color", 
				Messages.ERDesignerPreferencePage_color_grid,
				gridGroupContent);
		addField(gridColor);
	}
	
	@Override
	protected Control createContents(Composite parent)
	{
		// The inherited call creates the editors through createFieldEditors, loads their values
		// and adjusts them to the page-wide column count; the fillIntoGrid calls below must come
		// after it to set each group's own span.
		Control fieldEditorParent = super.createContents(parent);
		//	Grid the items together.
		//	Use the content group for the grid grouping 
		titleColor.fillIntoGrid(fontGroupContent, 2);
		detailColor.fillIntoGrid(fontGroupContent, 2);
		titleFont.fillIntoGrid(fontGroupContent, 3);
		detailFont.fillIntoGrid(fontGroupContent, 3);
		connectionWidthPref.fillIntoGrid(connectionGroupContent, 2);
		connectionColor.fillIntoGrid(connectionGroupContent, 2);
		connectionFont.fillIntoGrid(connectionGroupContent, 3);
		gridSpacing.fillIntoGrid(gridGroupContent, 2);
		gridColor.fillIntoGrid(gridGroupContent, 2);
		
	    return fieldEditorParent;
	}

	/**
	 * The store is already set in the constructor, so nothing is done with the workbench here.
	 */
	public void init(IWorkbench workbench)
	{
	}
}
