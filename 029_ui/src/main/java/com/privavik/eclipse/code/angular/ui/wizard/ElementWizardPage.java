/*
 * Builds the wizard page that collects the source folder, element type, element name and advanced
 * CLI options for a new Angular CLI element, binding each widget to a data model property through
 * the inherited synch helper. createTopLevelComposite lays out a three-column grid, then calls
 * initialize, which fills the source folder from the workbench selection. When the model carries
 * no element type, the page adds a type combo and a stacked advanced section. The combo's
 * listeners pick which stacked panel is on top, and edits to the source folder add or remove the
 * Application, Library and Web Worker entries according to the project checks. Inner listener
 * classes keep field enablement and text in step with model changes.
 */
package com.privavik.eclipse.code.angular.ui.wizard;

import com.privavik.eclipse.code.core.projects.util.AngularProjectUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionValidator;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.wst.common.frameworks.datamodel.DataModelEvent;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelListener;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;

/**
 * Subclasses override createAdvancedSectionContent to supply their own option panels, and reuse
 * the checkbox, style-group and field-group builders defined here.
 */
@SuppressWarnings("restriction")
public class ElementWizardPage extends DataModelWizardPage implements IElementWizardModelProperties, IElementDelegate{

	/**
	 * Key of the default panel in advancedSectionMap, used for any chosen type that has no panel
	 * of its own.
	 */
	private static final String GENERAL = "general";
	/**
	 * Index 0, "css", is preselected in the style combo.
	 */
	private static final String[] STYLES = {"css" , "scss", "sass", "less", "styl"};
	protected ISelection selection;
	private Text sourceFolderText;
	/**
	 * When non-null, the browse dialog opens at this folder instead of at the workspace root.
	 */
	private IPath validPath;
	/**
	 * Keyed by combo item text and filled only when the page is built without an element type.
	 */
	private Map<String,Control> advancedSectionMap = new HashMap<String, Control>();
	/**
	 * Created only in the untyped case and null otherwise, which is why updateCombo checks for
	 * null.
	 */
	private Combo combo;
	private StackLayout advancedStackedLayout;
	private Composite stackedComposite;

	/**
	 * The title follows the model's element type; for example "Service" gives "Angular CLI
	 * Service" and "Create a New Angular CLI Service".
	 */
	public ElementWizardPage(IDataModel model, String pageName, ISelection selection) {
		super(model, pageName);
		String elementType = model.getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE");
		if(elementType!=null && !elementType.isEmpty()){
			setTitle("Angular CLI " + elementType);
			setDescription("Create a New Angular CLI " + elementType);
		} else {
			setTitle("Angular CLI Element");
			setDescription("Create a New Angular CLI Element");
		}
		this.selection = selection;
	}
	
	@Override
	protected String[] getValidationPropertyNames() {
		return new String[] {"IModernwebDataModelProperties.SOURCE_FOLDER", "IModernwebDataModelProperties.ELEMENT_NAME"};
	}

	@Override
	protected Composite createTopLevelComposite(Composite parent){
		IDataModel dataModel = this.getDataModel();
		String elementType = dataModel.getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE");
		
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        // Setting numColumns after setLayout still takes effect, because the grid reads it at
        // layout time. Each row fills label, field and a third cell in that order.
        layout.numColumns = 3;
        
        createSourceFolder(container, "Source folder:", "IModernwebDataModelProperties.SOURCE_FOLDER");
        
        // The type combo appears only when the model had no element type; otherwise the type is
        // fixed.
        if(elementType == null || elementType.isEmpty()){
        	 Label elementTypeLabel = new Label(container, SWT.NONE);
        	 elementTypeLabel.setText("Element Type:");
        	 createCombo(container, "IModernwebDataModelProperties.ELEMENT_TYPE");
        }
       
        // For example "Pipe" gives "Pipe Name:", and an empty or null type gives "Element Name:".
        String elementLabel = MessageFormat.format("{0} Name:", elementType != null && !elementType.isEmpty() ? elementType : "Element");
		createText(container, elementLabel, "IModernwebDataModelProperties.ELEMENT_NAME");

        createGeneratedClass(container);
        createAdvancedSection(container, "Advanced", elementType);

        new Label(container, SWT.NONE); // for spacing

        // Must run after createSourceFolder, because it writes into sourceFolderText.
        initialize();

        return container;
	}

	/**
	 * Adds a "Class:" label and a second label, spanning two columns, that mirrors the
	 * generated-class property, so it updates as the name changes.
	 */
	private void createGeneratedClass(Composite container) {
		Label classLabel = new Label(container, SWT.NONE);
		Label generatedClassLabel = new Label(container, SWT.NONE);
		classLabel.setText("Class: ");
		
		synchHelper.synchLabel(generatedClassLabel, "IModernwebDataModelProperties.GENERATED_CLASS", null);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		generatedClassLabel.setLayoutData(gd);
	}

	private void createText(Composite container, String label, String propertyName) {
		Label targetLabel = new Label(container, SWT.NONE);
        targetLabel.setText(label);
        Text text = new Text(container, SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        text.setLayoutData(gd);
        text.addVerifyListener(new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				// Lowercases every typed or pasted fragment before it reaches the field, so
				// "MyPipe" is stored in the model as "mypipe".
				e.text = e.text.toLowerCase();
			}
		});
		// Puts the cursor in the name field when the page opens.
		text.setFocus();
		synchHelper.synchText(text, propertyName, null);
	}

	private void createCombo(Composite container, String propertyName) {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		 // Read-only, so a value can only be picked from the list.
		 combo = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
		 combo.setLayoutData(gd);
		 synchHelper.synchCombo(combo, propertyName, null);

		 combo.add("Component");
		 // Selects "Component" as soon as it is added, so the combo never starts blank.
		 combo.select(0);
		 combo.add("Pipe");
		 combo.add("Service");
		 combo.add("Directive");
		 combo.add("Guard");
		 combo.add("Module");
		 // One listener serves both selection and verify events, so either path updates the
		 // stacked advanced panel.
		 ComboElementSelectionListener listener = new ComboElementSelectionListener();
		 combo.addSelectionListener(listener);
		 combo.addVerifyListener(listener);
	}

	/**
	 * The checkbox is bound to a boolean model property through the synch helper.
	 */
	protected void createChekBox(Composite container, String label, String property){
		GridData gdGroup = new GridData(GridData.FILL_HORIZONTAL);
		gdGroup.grabExcessHorizontalSpace = true;
		Button parameter = new Button(container, SWT.CHECK);
		parameter.setText(label);
		parameter.setLayoutData(gdGroup);
		synchHelper.synchCheckbox(parameter, property, null);
	}

	protected void createRadioButton(Composite container, String label, String property) {
		GridData gdGroup = new GridData(GridData.FILL_HORIZONTAL);
		gdGroup.grabExcessHorizontalSpace = true;
		Button parameter = new Button(container, SWT.RADIO);
		parameter.setText(label);
		parameter.setLayoutData(gdGroup);
		synchHelper.synchRadio(parameter, property, null);
	}
	
	public Control createAdvancedSection(Composite container, String label, String elementType) {
		ExpandableComposite dropDown = new ExpandableComposite(container, ExpandableComposite.TWISTIE);
		dropDown.addExpansionListener(new ExpansionAdapter() {
			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				// Repacks the shell when the section opens or closes but keeps the old width. For
				// example, a 600-wide shell stays 600 wide and takes only the packed height.
				Point currentSize = getShell().getSize();
				getShell().pack(true);
				Point newSize = getShell().getSize();
				getShell().setSize(currentSize.x, newSize.y);
			}
		});
		
		dropDown.setText(label);
		
		if(elementType != null && !elementType.isEmpty()){
			// With a known type, the section holds a single panel from this class or the subclass
			// override.
			Control advancedSettingsGroup = createAdvancedSectionContent(dropDown);
			dropDown.setClient(advancedSettingsGroup);
		} else {
			
			stackedComposite = new Composite(dropDown, SWT.NONE);
			advancedStackedLayout = new StackLayout();
			stackedComposite.setLayout(advancedStackedLayout);
			GridDataFactory.fillDefaults().grab(true, false).span(3, 0).applyTo(stackedComposite);
			/*
			 * Create all the advanced sections
			 */
			
			advancedSectionMap.put(GENERAL, createAdvancedSectionContent(stackedComposite));
			// Temporary pages are built only to produce their panels inside the shared stack. Each
			// is given this page's model, so their widgets bind to the same properties.
			advancedSectionMap.put("Application", new ApplicationWizardPage(model,"",null).createAdvancedSectionContent(stackedComposite));
			advancedSectionMap.put("Library", new LibraryWizardPage(model,"",null).createAdvancedSectionContent(stackedComposite));
			advancedSectionMap.put("Web Worker", new WebWorkerWizardPage(model,"",null).createAdvancedSectionContent(stackedComposite));

			// General starts on top, matching the preselected "Component".
			advancedStackedLayout.topControl = advancedSectionMap.get(GENERAL);
			
			dropDown.setClient(stackedComposite);
		}
		GridData g = new GridData(SWT.FILL, SWT.FILL, true, true);
		g.horizontalSpan = 3;
		dropDown.setLayoutData(g);
		return dropDown;	
	}
	
	@Override
	public Control createAdvancedSectionContent(Composite container){
		Composite advancedSettingsGroup = new Composite(container, SWT.NONE);
		GridLayout groupLayout = new GridLayout();
		advancedSettingsGroup.setLayout(groupLayout);
		advancedSettingsGroup.setLayoutData(
				GridDataFactory.fillDefaults().grab(true, true).create()
		);			
		createChekBox(advancedSettingsGroup, "Do not create the code in its own directory (--flat)", "IModernwebDataModelProperties.ADVANCED_FLAT");	
		createChekBox(advancedSettingsGroup, "Create the template in same file of component (--inline-template, -it)", "IModernwebDataModelProperties.ADVANCED_TEMPLATE");
		createChekBox(advancedSettingsGroup, "Create style in same file of component (--inline-style, -is)", "IModernwebDataModelProperties.ADVANCED_STYLE");	
		createChekBox(advancedSettingsGroup, "Generate component using the prefix location (--prefix)", "IModernwebDataModelProperties.PREFIX_PARAMETER");
		createChekBox(advancedSettingsGroup, "Create component with Unit Test (--spec)", "IModernwebDataModelProperties.ADVANCED_NOSPEC");
		return advancedSettingsGroup;	
	}
	
	/**
	 * Builds a checkbox plus an indented label and text field. The default is written to the model
	 * before the listener is created, so the initial sync has a value to show.
	 */
	protected void createFieldGroup(Composite container, String property, String userProperty, String defaultProperty, String defaultValue, String checkboxLegend, String fieldLegend){
		GridData gdGroup = new GridData(GridData.FILL_HORIZONTAL);
		gdGroup.grabExcessHorizontalSpace = true;
		 createChekBox(container, checkboxLegend, property);
		 
		 Composite prefixGroup = new Composite(container, SWT.NONE);
		 GridLayoutFactory.fillDefaults()
			 .numColumns(2)
			 .applyTo(prefixGroup);
		 GridDataFactory.fillDefaults()
			 .grab(true, false)
			 .applyTo(prefixGroup);	 
		 Label fieldLabel = new Label(prefixGroup, SWT.NONE);
		 fieldLabel.setText(fieldLegend);
		 GridDataFactory.fillDefaults().indent(30, -1).applyTo(fieldLabel);
		 
		 Text fieldText = new Text(prefixGroup, SWT.BORDER);
		 GridDataFactory.fillDefaults().grab(true, false).applyTo(fieldText);
		 
		 model.setProperty(defaultProperty,defaultValue);
		 
		 FieldListener listener = new FieldListener(model, property, userProperty, defaultProperty, fieldLabel, fieldText);
		 // Sends a synthetic change of the checkbox property so enablement and text are set before
		 // any real event arrives.
		 listener.propertyChanged(new DataModelEvent(model, property, DataModelEvent.VALUE_CHG));
		 fieldText.addModifyListener(listener);
		 model.addListener(listener);
	}
	
	/**
	 * Keeps a text field and the model in step in both directions. The typing flag stops the model
	 * change caused by the user's own keystrokes from being written back into the same field
	 * mid-edit.
	 */
	class FieldListener implements ModifyListener, IDataModelListener{
		private boolean typing = false;
		private IDataModel localModel;
		private String property;
		private String userProperty;
		private String defaultProperty;
		private Label fieldLabel;
		private Text fieldText;

		public FieldListener(IDataModel model, String property, String userProperty, String defaultProperty, Label fieldLabel, Text fieldText) {
			this.localModel = model;
			this.property = property;
			this.userProperty = userProperty;
			this.defaultProperty = defaultProperty;
			this.fieldLabel = fieldLabel;
			this.fieldText = fieldText;
		}

		@Override
		public void modifyText(ModifyEvent e) {
			// Edits are stored in the user property only while the checkbox is on; otherwise the
			// field shows the default and edits are not saved.
			if(localModel.getBooleanProperty(property)){
				try {
					this.typing  = true;
					localModel.setProperty(userProperty, this.fieldText.getText());
				} finally{
					this.typing = false;
				}
			}
		}

		@Override
		public void propertyChanged(DataModelEvent event) {
			// The checkbox being off means the default value is shown.
			boolean useDefault = !localModel.getBooleanProperty(property);
			// The checkbox was toggled, so enablement is switched and the shown value swapped. For
			// example, with the box on and user prefix "abc", the field is enabled and shows
			// "abc"; with it off, the field is disabled and shows "app".
			if(property.equals(event.getPropertyName())){
				fieldLabel.setEnabled(!useDefault);
				fieldText.setEnabled(!useDefault);
				if(useDefault){
					fieldText.setText(localModel.getStringProperty(defaultProperty)); 
				} else {
					fieldText.setText(localModel.getStringProperty(userProperty)); 
				}
			}else if (!typing && (useDefault && defaultProperty.equals(event.getPropertyName()) || !useDefault && userProperty.equals(event.getPropertyName()))) {
				fieldText.setText((String) event.getProperty());
			}

		}
	}
	
	/**
	 * A checkbox controls whether the style combo is enabled. The combo is bound to the user
	 * extension-style property and starts on "css".
	 */
	protected void createStylesGroup(Composite container){
		 createChekBox(container, "Select file extension or preprocessor to use for style files (--style)", "IModernwebDataModelProperties.ADVANCED_EXTENSION_STYLE");
		 
		 Composite styleGroup = new Composite(container, SWT.NONE);
		 GridLayoutFactory.fillDefaults()
			 .numColumns(2)
			 .applyTo(styleGroup);
		 GridDataFactory.fillDefaults()
			 .grab(true, false)
			 .applyTo(styleGroup);	 
		 Label styleLabel = new Label(styleGroup, SWT.NONE);
		 styleLabel.setText("Style extension files: ");
		 GridDataFactory.fillDefaults().indent(30, -1).applyTo(styleLabel);
		 
		 Combo styleCombo = new Combo(styleGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		 styleCombo.setItems(STYLES);
		 styleCombo.select(0);
		 
		 GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(styleCombo);
		 synchHelper.synchCombo(styleCombo, "IModernwebDataModelProperties.USER_EXTENSION_STYLE", null);
		 
		 StyleListener listener = new StyleListener(model, styleCombo, styleLabel);
		 listener.propertyChanged(new DataModelEvent(model, "IModernwebDataModelProperties.ADVANCED_EXTENSION_STYLE", DataModelEvent.VALUE_CHG));
		 model.addListener(listener);
	}
	
	/**
	 * Changes only enablement; the combo's value is left as it is when the checkbox toggles.
	 */
	class StyleListener implements IDataModelListener{

		private IDataModel localModel;
		private Combo styleCombo;
		private Label styleLabel;

		public StyleListener(IDataModel model, Combo styleCombo, Label styleLabel) {
			localModel = model;
			this.styleCombo = styleCombo;
			this.styleLabel = styleLabel;
		}

		public void propertyChanged(DataModelEvent event) {
			boolean useDefault = !localModel.getBooleanProperty("IModernwebDataModelProperties.ADVANCED_EXTENSION_STYLE");
			if("IModernwebDataModelProperties.ADVANCED_EXTENSION_STYLE".equals(event.getPropertyName())){
				styleLabel.setEnabled(!useDefault);
				styleCombo.setEnabled(!useDefault);
			}
		}

	}

	/**
	 * Fills one grid row: label, text field and "Browse..." button. Edits to the text also refresh
	 * which element types the combo offers.
	 */
	public void createSourceFolder(final Composite container, String label, String property) {
		GridData gd = new GridData();
		Label directoryLabel = new Label(container, SWT.NONE);
		directoryLabel.setText(label);
		directoryLabel.setLayoutData(gd);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		sourceFolderText = new Text(container, SWT.BORDER);
		sourceFolderText.setLayoutData(gd);
		synchHelper.synchText(sourceFolderText, property, null);
		sourceFolderText.addModifyListener(new SourceFolderModifyListener());

		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		Button browseButton = new Button(container, SWT.PUSH);
		browseButton.setText("Browse...");
		browseButton.setLayoutData(gd);
		browseButton.addSelectionListener(new ButtonSelectionAdapter());
	}
	
	/**
	 * Opens a container dialog whose validator rejects a path whose first segment names a project
	 * that fails the Angular CLI project check. Choosing a project root puts the result of
	 * findValidPath for the current element type into the field; a deeper folder is used as
	 * picked.
	 */
	private final class ButtonSelectionAdapter extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			ContainerSelectionDialog dialog;
			if(validPath != null){
				dialog = new ContainerSelectionDialog(getShell(), ResourcesPlugin.getWorkspace().getRoot().getFolder(validPath), true, "Select a source folder:");
			} else {
				dialog = new ContainerSelectionDialog(getShell(), ResourcesPlugin.getWorkspace().getRoot(), true, "Select a source folder:");	
			}
			dialog.setValidator(new ISelectionValidator() {
				
				@Override
				public String isValid(Object selection) {
					if(selection instanceof IPath){
						IPath path = (IPath) selection;
						// segment(0) of a workspace path is the project name, for example "myapp"
						// for "/myapp/src".
						IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0));
						if(!AngularProjectUtil.isAngularCLIProject(project)){
							return "Selected project is not a valid angular cli project";
						}
					}
					return null;
				}
			});
			
			
			if(dialog.open() == Window.OK){
				Object[] result = dialog.getResult();
				// Only a single chosen container is used.
				if(result.length == 1){
					if(result[0] instanceof IPath){
						IPath path = (IPath) result[0];
						IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0));
						// The chosen path equals the project's full path only when the project
						// itself, not a folder inside it, was picked.
						if(project.getFullPath().equals(path)){
							sourceFolderText.setText(NewElementDataModelProvider.findValidPath(project, model.getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE")).toString());
						} else {
							sourceFolderText.setText(result[0].toString());
						}
					}
				}
			}
		}
	}
	
	private final class SourceFolderModifyListener implements ModifyListener {
		@Override
		public void modifyText(ModifyEvent e) {
			Text text = (Text) e.widget;
			String path = text.getText();
			// For "myapp/src/app" the project is "myapp". Blank text or a project that does not
			// exist leaves the combo unchanged.
			if(path != null && !path.isEmpty() && new Path(path).segmentCount() > 0){
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(new Path(path).segment(0));
				if(project.exists()){
					updateCombo(AngularProjectUtil.isAngularCLIProject7(project), AngularProjectUtil.isAngularCLIProject8(project));
				}
			}
			
		}
	}
	
	private final class ComboElementSelectionListener extends SelectionAdapter implements VerifyListener {
		@Override
		public void widgetSelected(SelectionEvent e) {
			String item = ((Combo)e.widget).getText();
			updateAdvancedSection(item);
		}
	
		private void updateAdvancedSection(String item) {
			// Only these three items have their own panels; every other item falls back to the
			// general panel.
			if("Library".equals(item) || "Application".equals(item) || "Web Worker".equals(item) ){
				advancedStackedLayout.topControl = advancedSectionMap.get(item);
			} else {
				advancedStackedLayout.topControl = advancedSectionMap.get(GENERAL);
			}
			// Re-layout is needed for the StackLayout to show the new top control.
			stackedComposite.layout();
		}
	
		@Override
		public void verifyText(VerifyEvent e) {
			String oldText = combo.getText();
			// Computes the text the combo will hold after the edit, replacing the range start to
			// end of the old text with the new fragment. For example, old "Pipe" with start 0, end
			// 4 and text "Library" gives "Library".
			updateAdvancedSection(oldText.substring(0, e.start) + e.text + oldText.substring(e.end));
		}
	}
	
	
	private void initialize() {
		// Returns early for a null, empty or non-structured selection, leaving the source folder
		// untouched.
		if (selection == null || selection.isEmpty() || !(selection instanceof IStructuredSelection)) {
			return;
		}

		IContainer container = getSelectedProject();
		if (container != null) {
			sourceFolderText.setText( NewElementDataModelProvider.findValidPath(container, model.getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE")).toString());
		}
	}

	/**
	 * Returns null for a multi-selection. A non-resource element is adapted to a resource, and a
	 * file yields its parent folder. The caller must ensure the selection is structured, because
	 * of the cast below.
	 */
	protected IContainer getSelectedProject() {
		IStructuredSelection ssel = (IStructuredSelection)selection;
		IResource r = null;
		IContainer container = null;
		if (ssel.size() > 1) {
			return container;
		}

		Object obj = ssel.getFirstElement();
		if (obj instanceof IAdaptable && !(obj instanceof IResource)) {
			obj = ((IAdaptable) obj).getAdapter(IResource.class);
		}

		if (obj instanceof IResource) {
			r = (IResource) obj;
			if (r instanceof IContainer) {
				container = (IContainer) r;
			} else {
				container = r.getParent();
			}
		}

		return container;
	}
	
	/**
	 * Application and Library follow the first flag, and Web Worker follows the second. Each is
	 * added only if absent and removed only if present. After a removal, a selection event is
	 * fired so the stacked panel is recomputed from the combo's current text. For example, with
	 * the flags true and false, Application and Library are added if missing and Web Worker is
	 * removed.
	 */
	private void updateCombo(boolean isAng7, boolean isAng8){
		if(combo == null){
			return;
		}
		int idx = combo.indexOf("Application");
		if(isAng7 && idx == -1){
			combo.add("Application");
			combo.add("Library");
		} else if (!isAng7 && idx > -1){
			combo.remove("Application");
			combo.remove("Library");
			combo.notifyListeners(SWT.Selection, new Event());
		}
		
		idx = combo.indexOf("Web Worker");
		if(isAng8 && idx == -1){
			combo.add("Web Worker");
		} else if (!isAng8 && idx > -1){
			combo.remove("Web Worker");
			combo.notifyListeners(SWT.Selection, new Event());
		}
	}
	
}
