/*
 * Lets the user choose a reverse-engineering settings XML file, set default type options and edit
 * a table of custom JDBC-to-Hibernate type mappings. refreshPage copies the project's stored
 * options into the controls when the project changes, then loads the definition. Three fields
 * (reFile, hibernateREFile, reDefinition) cache the file, its opened document wrapper and the DOM
 * model built from it. getRESettingsFile resolves the path from the text field or from the
 * project, creating the file when absent. Table buttons edit reDefinition directly and then
 * refresh the viewer. createControl must run before refreshPage or any getter, because every
 * control is built there.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.util.HibernateREFile;
import com.privavik.eclipse.hibernate.util.HibernateUtils;

import java.io.InputStream;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField.ColumnsDescription;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.hibernate.eclipse.console.model.ITypeMapping;
import org.hibernate.eclipse.console.utils.DialogSelectionHelper;
import org.hibernate.eclipse.console.wizards.NewReverseEngineeringFileWizard;
import org.hibernate.eclipse.console.wizards.TreeToTableComposite.IntegerCellEditor;
import org.hibernate.eclipse.console.wizards.TreeToTableComposite.MultiStateCellEditor;
import org.hibernate.eclipse.console.wizards.TreeToTableComposite.NullableTextCellEditor;
import org.hibernate.eclipse.console.wizards.TypeMappingCellModifier;
import org.hibernate.eclipse.console.wizards.TypeMappingContentProvider;
import org.hibernate.eclipse.console.wizards.TypeMappingLabelProvider;
import org.hibernate.eclipse.mapper.model.DOMReverseEngineeringDefinition;

/**
 * Wizard page for configuring the reverse engineering settings file and
 * type mapping details.
 */
public class NewHibernateRETypeMappingWizardPage extends
		NewHibernateWizardPage {
	/**
	 * Name passed to the superclass constructor to identify this page.
	 */
	protected static final String PAGE_NAME = "NEW_HIBERNATE_RE_TYPE_MAPPING"; //$NON-NLS-1$

	/**
	 * File name appended to the project name to form the default path when the text field is
	 * empty.
	 */
	private static final String DEFAULT_RE_FILE = "hibernate.reveng.xml";
	
	/**
	 * Height hint for the type mapping table.
	 */
	public static final int WIZARD_HEIGHT = 200;

	private ListDialogField typeMappingDF;
	/**
	 * reFile, hibernateREFile and reDefinition are replaced together in updatedDOMREDefinition, so
	 * they always describe the same file once loaded.
	 */
	private IFile reFile;
	private HibernateREFile hibernateREFile;
	private DOMReverseEngineeringDefinition reDefinition;
	private StringButtonDialogField revEngFileDF;
	private SelectionButtonDialogFieldGroup defaultTypesDF;
	private ComboDialogField generatorTypeDF;
	private SelectionButtonDialogField basicTypeDF;
	private SelectionButtonDialogField generateVersionDF;
	/**
	 * Project whose settings were last loaded, compared by identity; getRESettingsFile(true)
	 * updates it, and refreshPage reads it beforehand.
	 */
	private IProject activeProject;

	/**
	 * Default constructor, requires the Hibernate project in question
	 * 
	 * @param theHibProject
	 */
	public NewHibernateRETypeMappingWizardPage(HibernateProject theHibProject) {
		super(PAGE_NAME, theHibProject);
		setTitle(
				Messages.NewHibernateArtifactWizardPage_dialog_title_hibernate_mapping_artifact_generation);
		setDescription(
			Messages.NewHibernateRETypeMappingWizardPage_dialog_description_configure_type_mapping_details);
	}

	/*
	 * @see
	 * org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt
	 * .widgets.Composite)
	 */
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		// Three columns; every dialog field below fills all three.
		GridLayout layout = new GridLayout(3, false);
		GridData gd = new GridData(GridData.FILL_BOTH);
		composite.setLayout(layout);

		// reveng field 
		revEngFileDF = new StringButtonDialogField(getAdapter());  
		revEngFileDF.setLabelText(
			Messages.NewHibernateRETypeMappingWizardPage_label_re_settings_file);
		revEngFileDF.setButtonLabel(
			Messages.NewHibernateRETypeMappingWizardPage_button_setup);
		revEngFileDF.doFillIntoGrid(composite, 3);
		LayoutUtil.setHorizontalGrabbing(revEngFileDF.getTextControl(composite));
		// The path cannot be typed; it changes only through the setup button handler or by code.
		revEngFileDF.getTextControl(composite).setEnabled(false);
		
		// default type mapping
		defaultTypesDF = new SelectionButtonDialogFieldGroup(SWT.RADIO, new String[] { 
				Messages.NewHibernateRETypeMappingWizardPage_radio_java_types,
				Messages.NewHibernateRETypeMappingWizardPage_radio_hibernate_types}, 3);
		defaultTypesDF.setLabelText(
				Messages.NewHibernateRETypeMappingWizardPage_label_type_mapping);
		defaultTypesDF.doFillIntoGrid(composite, 3);
		
		// key generator type
		generatorTypeDF = new ComboDialogField(4);
		generatorTypeDF.setLabelText(
				Messages.NewHibernateRETypeMappingWizardPage_label_id_generator);
		generatorTypeDF.setItems(HibernateUtils.IDENTIFIER_GENERATOR_TYPES);
		generatorTypeDF.doFillIntoGrid(composite, 3);
		generatorTypeDF.setDialogFieldListener(getAdapter());
		
		// basic typed composite ids
		basicTypeDF = new SelectionButtonDialogField(SWT.CHECK);
		basicTypeDF.setLabelText(
				Messages.NewHibernateRETypeMappingWizardPage_check_generate_basic_typed_ids);
		basicTypeDF.doFillIntoGrid(composite, 3);		
		
		generateVersionDF = new SelectionButtonDialogField(SWT.CHECK);
		generateVersionDF.setLabelText(
				Messages.NewHibernateRETypeMappingWizardPage_check_generate_version_and_timestamp);
		generateVersionDF.doFillIntoGrid(composite, 3);

		// create a separator
		Separator sep = new Separator(SWT.HORIZONTAL | SWT.SEPARATOR);
		sep.doFillIntoGrid(composite, 3);

		// create a sub-composite for type mapping
		Composite tComposite = new Composite(composite, SWT.NONE);
		GridLayout gl = new GridLayout(3, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		tComposite.setLayout(gl);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		tComposite.setLayoutData(gd);
		
		Label label = new Label(tComposite, SWT.NULL);
		label.setText(Messages.NewHibernateRETypeMappingWizardPage_label_customized_type_mappings);
		LayoutUtil.setHorizontalSpan(label, 2);

		// select elements dialog field
		typeMappingDF = new ListDialogField(getAdapter(),
				new String[] {
						Messages.NewHibernateRETypeMappingWizardPage_button_add,
						Messages.NewHibernateRETypeMappingWizardPage_button_remove,
						Messages.NewHibernateRETypeMappingWizardPage_button_up,
						Messages.NewHibernateRETypeMappingWizardPage_button_down},
				new TypeMappingLabelProvider()) {
			// Clears the multi-selection flag so only one mapping row can be selected at a time.
			protected int getListStyle() {
				return (super.getListStyle() & ~SWT.MULTI) | SWT.SINGLE;
			}
			
			// Returning false stops the list field from handling any button itself, so each press
			// reaches this page's custom button handling, which edits the reveng model.
			protected boolean managedButtonPressed(int index) {
				return false;
			}		
		};
		ColumnsDescription desc = new ColumnsDescription(
				new String [] {
						Messages.
						  NewHibernateRETypeMappingWizardPage_column_jdbc_type,
						Messages.
						  NewHibernateRETypeMappingWizardPage_column_hibernate_type,
						Messages.
						  NewHibernateRETypeMappingWizardPage_column_length,
						Messages.
						  NewHibernateRETypeMappingWizardPage_column_scale,
						Messages.
						  NewHibernateRETypeMappingWizardPage_column_precision,
						Messages.
						  NewHibernateRETypeMappingWizardPage_column_not_null},
			true);
		typeMappingDF.setTableColumns(desc);
		// These indices follow the order of the button labels (0 add, 1 remove, 2 up, 3 down). The
		// same numbers are the cases in typePageCustomButtonPressed and doForAllSelected.
		typeMappingDF.setRemoveButtonIndex(1);
		typeMappingDF.setUpButtonIndex(2);
		typeMappingDF.setDownButtonIndex(3);
		
		typeMappingDF.doFillIntoGrid(tComposite, 3);
		
		TableViewer tableViewer = typeMappingDF.getTableViewer();
		// The table stays empty until updateFieldsFromDef sets a loaded definition as its input.
		tableViewer.setInput(null);
		// Property names are in the same order as the column titles and the editors array, one
		// editor per column.
		tableViewer.setColumnProperties(new String[]{"jdbctype", "hibernatetype", 
				"length", "scale", "precision", "not-null"});
		tableViewer.setContentProvider(new TypeMappingContentProvider(tableViewer));		
		// Text editors for the two type names, integer editors for length, scale and precision,
		// and a multi-state editor for not-null.
		CellEditor[] editors = new CellEditor[tableViewer.getColumnProperties().length];
		editors[0] = new NullableTextCellEditor(tableViewer.getTable());
		editors[1] = new NullableTextCellEditor(tableViewer.getTable());
		editors[2] = new IntegerCellEditor(tableViewer.getTable());
		editors[3] = new IntegerCellEditor(tableViewer.getTable());
		editors[4] = new IntegerCellEditor(tableViewer.getTable());
		editors[5] = new MultiStateCellEditor(tableViewer.getTable(), 3, 2);
		
		tableViewer.setCellEditors(editors);		
		tableViewer.setCellModifier(new TypeMappingCellModifier(tableViewer));
		
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 300;
		gd.heightHint = WIZARD_HEIGHT;
		gd.horizontalSpan = 2;
		typeMappingDF.getListControl(tComposite).setLayoutData(gd);
		setControl(composite);
	}

	/**
	 * Save changes
	 */
	public void save() {
		// Does nothing if no settings file has been opened yet.
		if (hibernateREFile != null)
			hibernateREFile.save();
	}

	/**
	 * Update fields in sync with existing settings
	 */
	public void refreshPage() {
		HibernateProject hProject = getHibernateProject();
		IProject prj = hProject.getProject();
		// A different project object means the stored options must be reloaded into the controls;
		// on repeat visits for the same project the user's edits are kept.
		if (prj != activeProject) {
			// this is a new project; load the fields freshly
			hProject.enableLoadPolicy();
			setComboText(generatorTypeDF, hProject.getKeyGenerator());
			// load defaults
			boolean useJavaTypes = hProject.isUseJavaTypes();
			defaultTypesDF.setSelection(0, useJavaTypes);
			// Set as a complementary pair so exactly one radio button ends up selected.
			defaultTypesDF.setSelection(1, !useJavaTypes);
			basicTypeDF.setSelection(hProject.getGenBasicCompId());
			generateVersionDF.setSelection(hProject.getGenVersionTag());
		}
		// Must come after the project check, because this call records prj in activeProject
		// through getRESettingsFile; in the other order the options would never load. For an
		// unchanged project it returns the cached definition.
		DOMReverseEngineeringDefinition tReDef = updatedDOMREDefinition(true);
		// Identity check: the table is rebound only when a new definition object was built.
		if (tReDef != reDefinition) {
			reDefinition = tReDef;
			updateFieldsFromDef();
		}
	}

	/**
	 * Sets a field with the specified text, ensuring that the field listener
	 * is not activated as a result.
	 * 
	 * @param field
	 * @param text
	 */
	private void setFieldText(StringDialogField field, String text) {
		// Null becomes an empty string so the field never receives null.
		if (text == null)
			text = ""; //$NON-NLS-1$
		field.setTextWithoutUpdate(text);
	}

	
	/**
	 * Sets a combo field with the specified text, ensuring that the field 
	 * listener is not activated as a result.
	 * 
	 * @param field
	 * @param text
	 */
	private void setComboText(ComboDialogField field, String text) {
		// Null becomes an empty string, as for text fields.
		if (text == null)
			text = ""; //$NON-NLS-1$
		field.setTextWithoutUpdate(text);
	}
	
	/**
	 * Updates custom type mapping fields based on the cached RE definition
	 */
	public void updateFieldsFromDef() {
		// The input may be null when no file is loaded, which leaves the table without a
		// definition.
		typeMappingDF.getTableViewer().setInput(reDefinition);
	}

	/**
	 * Returns the current definition of hibernate.reveng.xml, loading it
	 * if necessary.
	 * 
	 * @return
	 */
	public DOMReverseEngineeringDefinition getDOMReverseEngineeringDefinition() 
	{
		// Passes false so a missing definition is loaded, creating the default file if needed.
		return getDOMReverseEngineeringDefinition(false);
	}
	
	/**
	 * Returns the current definition of hibernate.reveng.xml. If nullOK parameter
	 * is set to true, the cached value is returned as is and may be null.
	 * 
	 * @param nullOK
	 * @return
	 */
	public DOMReverseEngineeringDefinition getDOMReverseEngineeringDefinition(
			boolean nullOK) 
	{
		// Loads lazily from the path in the text field. For example, an empty field in project
		// "shop" makes the file "/shop/hibernate.reveng.xml".
		if (reDefinition == null && !nullOK) {
			reDefinition = updatedDOMREDefinition(false);
			updateFieldsFromDef();
		}
		return reDefinition;
	}
	
	/**
	 * Updates the cached DOM definition in sync with the currently selected RE file
	 * URI.
	 * 
	 * @param fromProject
	 * @return
	 */
	private DOMReverseEngineeringDefinition updatedDOMREDefinition(
			boolean fromProject) 
	{
		IFile file = getRESettingsFile(fromProject);
		if (file == null) {
			reFile = null;
			return null;
		}
		// Same file with a cached model: the model is reused and the document is not reopened.
		if (file.equals(reFile) && reDefinition != null)
			return reDefinition;
		
		// load up relevant fields
		release();
		reFile = file;
		hibernateREFile = new HibernateREFile(reFile);
		IDOMDocument document = hibernateREFile.getXMLDocument();
		// Each load builds a new definition object, which is how refreshPage knows to rebind the
		// table.
		return new DOMReverseEngineeringDefinition(document);
	}

	/**
	 * Disconnects any opened hibernate reverse engineering settings file
	 */
	public void release() {
		if (hibernateREFile != null)
			hibernateREFile.release();
	}
	
	/**
	 * Returns the hibernate reverse settings file reference, dynamically creating
	 * a default settings file under the hibernate project if necessary
	 */
	private IFile getRESettingsFile(boolean fromProject)
	{
		// create the default reverse settings file if necessary
		String reFileString;
		// With fromProject false the user's path in the field wins; otherwise the project's stored
		// setting is used.
		if (!fromProject) 
			reFileString = revEngFileDF.getText().trim();
		else {
			IProject prj = getHibernateProject().getProject();
			// Same project: keep the current file without consulting the field or the project
			// setting again.
			if (prj == activeProject)
				return reFile;
			// Recorded before reading the setting so later calls for this project take the
			// shortcut above.
			activeProject = prj;
			reFileString = getHibernateProject().getRESettingsFile();
		}
		
		// An empty project setting clears the field and yields no file. An empty field instead
		// gets a default path, which is shown to the user.
		if (Util.isNullOrEmpty(reFileString)) {
			if (fromProject) {
				revEngFileDF.setTextWithoutUpdate("");
				return null;
			}
				
			// Workspace-relative path whose first segment is the project. Project "shop" gives
			// "/shop/hibernate.reveng.xml".
			reFileString = new StringBuffer("/")
				  .append(getHibernateProject().getProject().getName())
				  .append("/")
				  .append(DEFAULT_RE_FILE).toString();
			revEngFileDF.setTextWithoutUpdate(reFileString);
		} else if (fromProject)
			revEngFileDF.setTextWithoutUpdate(reFileString);
		
		IFile tFile = null;
		try {
			// If the path cannot name a workspace file, getFile throws; the field is then cleared
			// and no file is returned.
			tFile = Util.getWorkspaceRoot().getFile(new Path(reFileString));
		} catch (IllegalArgumentException e) {
			revEngFileDF.setTextWithoutUpdate("");
			return null;
		}
		// A missing file is created with the template content supplied by the new-reveng-file
		// wizard. Any failure is logged, the field is cleared and null is returned.
		if (tFile == null || !tFile.exists())
			try {
				InputStream inputStream = NewReverseEngineeringFileWizard.openContentStream(null);
				tFile.create(inputStream, true, null);
				inputStream.close();
			} catch (Exception e) {
				HibernateCore.getDefault().log("Cannot create RE settings file", e);
				revEngFileDF.setTextWithoutUpdate("");
				return null;
			}
		return tFile;
	}

	/*
	 * @see
	 * com.privavik.eclipse.hibernate.wizards.NewHibernateWizardPage#typePageChangeControlPressed
	 * (org.eclipse.jdt .internal.ui.wizards.dialogfields.DialogField)
	 */
	public void typePageChangeControlPressed(DialogField field) {
		if (field == revEngFileDF) {
			// The highlighted button is "create new" (0) when no path is set and "use existing"
			// (1) when one is.
			int defaultChoice = 0;
			IPath reverseEngineeringSettingsFile = getReverseEngineeringSettingsFile();
			if (reverseEngineeringSettingsFile == null) {
				defaultChoice = 0;
			} else {
				defaultChoice = 1;
			}
			MessageDialog dialog = new MessageDialog(
				getShell(), 
				Messages.
				  NewHibernateRETypeMappingWizardPage_dialog_title_setup_re, 
				null,
				Messages.
				  NewHibernateRETypeMappingWizardPage_dialog_message_create_new_use_existing, 
				MessageDialog.QUESTION,
				new String[] {
						Messages.
						  NewHibernateRETypeMappingWizardPage_button_create_new,
						Messages.
						  NewHibernateRETypeMappingWizardPage_button_use_existing,
						IDialogConstants.CANCEL_LABEL, }, defaultChoice);
			// The answer is the index of the pressed button; cancel (2) or closing the dialog does
			// nothing.
			int answer = dialog.open();
			if (answer == 0) { // create a new reverse enginering file
				NewReverseEngineeringFileWizard wizard = new NewReverseEngineeringFileWizard();
				wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(
						getHibernateProject().getProject()));
				IWorkbenchWindow win = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow();
				WizardDialog wdialog = new WizardDialog(win.getShell(), wizard);
				wdialog.open();
				IPath createdFilePath = wizard.getCreatedFilePath();
				if (createdFilePath != null) {
					// Clearing reDefinition forces the following call to rebuild the model from
					// the new path, even if the file is unchanged, and rebind the table.
					revEngFileDF.setText(createdFilePath.toString());
					reDefinition = null;
					getDOMReverseEngineeringDefinition();
				}
			} else if (answer == 1) { // select from existing reverse engineering files
				IPath[] paths = DialogSelectionHelper.chooseFileEntries(
						getShell(),
						reverseEngineeringSettingsFile,
						new IPath[0], 
						Messages.
						  NewHibernateRETypeMappingWizardPage_dialog_title_select_re_file,
						Messages.
						  NewHibernateRETypeMappingWizardPage_dialog_message_choose_re_file,
						new String[]{"reveng.xml"},
						false,
						false,
						true
				);
				// Only a single chosen file is accepted; a cancelled dialog or any other count is
				// ignored.
				if (paths != null && paths.length == 1) {
					revEngFileDF.setText(paths[0].toString());
					reDefinition = null;
					getDOMReverseEngineeringDefinition();
				}
			}
		}
	}

	/*
	 * @see
	 * com.privavik.eclipse.hibernate.wizards.NewHibernateWizardPage#typePageDialogFieldChanged
	 * (org.eclipse.jdt .internal.ui.wizards.dialogfields.DialogField)
	 */
	public void typePageDialogFieldChanged(DialogField field) {
	}

	/*
	 * @see
	 * com.privavik.eclipse.hibernate.wizards.NewHibernateWizardPage#typePageCustomButtonPressed
	 * (org.eclipse.jdt .internal.ui.wizards.dialogfields.DialogField, int)
	 */
	public void typePageCustomButtonPressed(DialogField field, int index) {
		// The index follows the button order configured in createControl.
		if (field == typeMappingDF) {
			switch (index) {
			case 0:
				createDefaultTypeMapping();
				break;
			case 1: // remove mapping
			case 2: // up
			case 3: // down
				doForAllSelected(index);
				break;
			}
			// Redraws the table after the model was changed.
			typeMappingDF.refresh();
		}
	}

	/*
	 * @see
	 * com.privavik.eclipse.hibernate.wizards.NewHibernateWizardPage#listAdapterSelectionChanged
	 * (org.eclipse.jdt .internal.ui.wizards.dialogfields.DialogField)
	 */
	public void listAdapterSelectionChanged(DialogField field) {
	}

	/**
	 * @return path of reverse engineering settings file
	 */
	public IPath getReverseEngineeringSettingsFile() {
		// Reads the text field, not the cached reFile; returns null when the field is blank.
		String reFile = revEngFileDF.getText().trim();
		if (Util.isNullOrEmpty(reFile))
			return null;
		return new Path(reFile);
	}

	private void createDefaultTypeMapping() {
		// This local shadows the field. It loads the definition lazily and stops if no file could
		// be obtained.
		DOMReverseEngineeringDefinition reDefinition = getDOMReverseEngineeringDefinition();
		if (reDefinition == null)
			return;
		// Adds a VARCHAR to string row, which the user then edits in the table cells.
		ITypeMapping createTypeMapping = reDefinition.createTypeMapping();
		createTypeMapping.setJDBCType("VARCHAR");
		createTypeMapping.setHibernateType("string");
		reDefinition.addTypeMapping(createTypeMapping);
	}

	/**
	 * The button index uses the same numbering as the list buttons. Rows are ITypeMapping objects,
	 * and single selection means at most one is acted on.
	 */
	private void doForAllSelected(int button) {
		for(Iterator iter = typeMappingDF.getSelectedElements().iterator(); iter.hasNext();) {
			ITypeMapping item = (ITypeMapping) iter.next();
			
			switch (button) {
			case 1: // remove
				reDefinition.removeTypeMapping(item);
				break;
			case 2: // up
				reDefinition.moveTypeMappingUp(item);
				break;
			case 3: // down
				reDefinition.moveTypeMappingDown(item);
				break;
			}
		}

	}

	public boolean useJavaTypes() {
		// True when the Java types radio button is selected.
		return defaultTypesDF.isSelected(0);
	}

	public String getIdGeneratorType() {
		// Trimmed text of the generator combo; it may be empty.
		return generatorTypeDF.getText().trim();
	}

	public boolean getBasicTypeId() {
		return basicTypeDF.isSelected();
	}

	public boolean generateVersionAndTimestamp() {
		return generateVersionDF.isSelected();
	}
}
