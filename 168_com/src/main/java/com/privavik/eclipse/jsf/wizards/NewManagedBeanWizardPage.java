/*
 * Lets the user create or edit a JSF managed bean: its name, class, scope, description and a table
 * of managed properties. createFields builds the controls and the properties tab. The table is
 * filled either one entry at a time through NewManagedPropertiesWizard or in bulk by introspecting
 * the bean class, which merges the class's properties into the existing rows. childValidate checks
 * the bean name and class, and resolving the class enables or disables the add-from-class button.
 * initializeAsEditor loads a ManagedBean into the controls, fillElement writes them back, and
 * completeCodegeneration can add a field to the bean class for each listed property.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.ui.util.MultilineTextDialogField;
import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.core.util.ASTUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.facesmodel.ManagedBean;
import com.privavik.eclipse.jsf.facesmodel.ManagedProperty;
import com.privavik.eclipse.jsf.facesmodel.ModelUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.myfaces.config.impl.digester.elements.ListEntries;
import org.apache.myfaces.config.impl.digester.elements.MapEntries;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * WizardPage for New Managed Bean
 */
public class NewManagedBeanWizardPage extends WizardPageWithCodegenSupport {

	/**
	 * Parallel to BEAN_SCOPES by position: the combo shows these labels, and fillElement stores
	 * BEAN_SCOPES at the selected index, so both arrays must keep the same order and length.
	 */
	private static final String[] UI_SCOPES = { Messages.IWizardStrings_combo_request_scope,
			Messages.IWizardStrings_combo_session_scope,
			Messages.IWizardStrings_combo_application_scope, Messages.IWizardStrings_combo_none_scope };

	private static final String[] BEAN_SCOPES = { "request", "session",
			"application", "none" };

	/**
	 * Button positions in IWizardStrings.BUTTONS_LIST_MANAGED_BEAN_PROPERTIES;
	 * dialogFieldCustomButtonPressed dispatches on them, and DELETE_BUTTON_IDX is handed to
	 * ListDialogField as its remove button.
	 */
	private static final int ADD_BUTTON_IDX = 0;

	private static final int ADD_FROM_CLASS_BUTTON_IDX = 3;

	private static final int DELETE_BUTTON_IDX = 2;

	private static final int EDIT_BUTTON_IDX = 1;

	private StringButtonDialogField beanClass;

	private StringDialogField beanName;

	private ComboDialogField beanScope;

	private MultilineTextDialogField description;

	private SelectionButtonDialogField generateGettersSetters;

	private SelectionButtonDialogField generateSource;

	private ListDialogField propertyList;
	
	/**
	 * Class resolved from the class field by the last checkClassAndProperties call; it is null
	 * when the field is empty or the name did not resolve.
	 */
	private IType type;
	
	/**
	 * Set through setBeanType before the controls exist; createFields then pre-fills the class and
	 * its properties, and doInitialValidate returns true only when it is set.
	 */
	private IType beanType;

	/**
	 * Table Label Provider for the managed properties table
	 */
	private final class ManagedropertyTableLabelProvider extends LabelProvider
			implements ITableLabelProvider {

		/**
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object,
		 *      int)
		 */
		public Image getColumnImage(final Object element, final int columnIndex) {
			return null;
		}

		/**
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
		 *      int)
		 */
		public String getColumnText(final Object element, final int columnIndex) {
			// Column indexes other than 0 to 2 fall through with this empty text.
			String result = ""; //$NON-NLS-1$

			final ManagedProperty property = (ManagedProperty) element;
			// Column 0 shows the property name, 1 its class, 2 a summary of its value.
			switch (columnIndex) {
			case 0:
				result = Util.trimString(property.getPropertyName());
				break;
			case 1:
				result = Util.trimString(property.getPropertyClass());
				break;
			case 2:
				final int propertyType = property.getType();

				// 1 = map, 2 = null, 3 = value, 4 = list
				switch (propertyType) {
				case ManagedProperty.TYPE_MAP:
					result = Messages.NewManagedBeanWizardPage_label_map;
					break;
				case ManagedProperty.TYPE_NULL:
					result = Messages.NewManagedBeanWizardPage_label_null;
					break;
				case ManagedProperty.TYPE_VALUE:
					// Only plain values show their actual text; map, list and null entries show a
					// fixed label instead.
					result = Util.trimString(property.getValue());
					break;
				case ManagedProperty.TYPE_LIST:
					result = Messages.NewManagedBeanWizardPage_label_list;
					break;
				default:
					result = Messages.NewManagedBeanWizardPage_label_unknown;
					break;
				}
				break;
			default:
				break;
			}

			return result;
		}
	}

	/**
	 * Creates and returns a Composite with the specified number of
	 * columns.
	 * 
	 * @param parent
	 *            the parent Composite.
	 * @param columnNumber
	 *            the number of columns in the Composite.
	 * @return the new Composite.
	 */
	public static Composite createCompositeWithColumns(
			final Composite parent, final int columnNumber) {
		final Composite composite = new Composite(parent, SWT.NONE);

		composite.setLayout(new GridLayout(columnNumber, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		return composite;
	}

	private static void createTab(final TabFolder tabFolder, final String title,
			final Composite control) {
		final TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(title);
		tabItem.setControl(control);
	}

	/**
	 * Constructor
	 */
	public NewManagedBeanWizardPage() {
		super("CreateManagedBeanWizardPage", //$NON-NLS-1$
				IWizardStrings.PAGE_TITLE_MANAGED_BEAN,
				IWizardStrings.PAGE_DESC_MANAGED_BEAN, new ManagedBean());
	}

	/**
	 * Constructor
	 * 
	 * @param theManagedBean
	 */
	public NewManagedBeanWizardPage(final ManagedBean theManagedBean) {
		super("CreateManagedBeanWizardPage", //$NON-NLS-1$
				IWizardStrings.PAGE_TITLE_EDITOR_MANAGED_BEAN,
				IWizardStrings.PAGE_DESC_EDITOR_MANAGED_BEAN, theManagedBean);

	}

	/**
	 * Merges the class's properties into the table. For example, if the table holds a and b and
	 * the class has b and c, then b gets the class's type, c is appended, and a is dropped only if
	 * removal was agreed to. The removal question is asked only when the table already has
	 * entries; an empty table skips it and counts as agreement.
	 */
	private void addPropertiesFromClass(final IType type) throws JavaModelException {

		final Map classProperties = ASTUtil.findProperties(type);
		final List properties = propertyList.getElements();

		// If we have existing entries, ask the user if they want to remove the
		// not existing properties
		final boolean removeNonExisting = (properties.size() == 0)
				|| MessageDialog.openQuestion(getShell(), getTitle(),
						IWizardStrings.QUESTION_REMOVE_EXISTING);

		Iterator iter = properties.iterator();
		while (iter.hasNext()) {
			final ManagedProperty property = (ManagedProperty) iter.next();
			final String propertyName = property.getPropertyName();
			if (classProperties.containsKey(propertyName)) {
				property.setPropertyClass((String) classProperties
						.get(propertyName));
				// Removing matched names leaves classProperties holding only names that are not
				// yet in the table, which the loop below appends.
				classProperties.remove(propertyName);
			} else {
				if (removeNonExisting)
					iter.remove();
			}
		}

		// Add the remaining properties
		Iterator classPropertyIterator = classProperties.entrySet().iterator();
		while (classPropertyIterator.hasNext()) {
			ManagedProperty managedProperty = createProperty((Map.Entry) classPropertyIterator
					.next());
			properties.add(managedProperty);
		}
		// Pushes the edited list back into the control so the table shows the merge.
		propertyList.setElements(properties);
	}

	private void addProperty() {

		NewManagedPropertiesWizard wizard = new NewManagedPropertiesWizard(
				propertyList.getElements(), getJavaProject(), getJSFConfig());

		WizardUtil.launchWizard(wizard);
		// isDone turns true only in the wizard's perform, so a cancelled wizard adds nothing.
		if (wizard.isDone()) {
			propertyList.addElement(wizard.getManagedProperty());
		}
	}

	/*
	 * @see WizardPageWithCodegenSupport#canGenerateClassFor(StringButtonDialogField)
	 */
	@Override
	protected boolean canGenerateClassFor(
			StringButtonDialogField dialogForAvailability) {
		// Only the bean class field can get a generated class, and only while the generate-source
		// checkbox is selected.
		if (generateSource.isSelected() && dialogForAvailability == beanClass) {
			return true;
		}
		return false;
	}

	/**
	 * Besides returning a status, this caches the resolved class in type and toggles the
	 * add-from-class button. Any resolved class enables the button; an empty or unresolvable name
	 * disables it.
	 */
	private IStatus checkClassAndProperties() {
		try {
			String beanType = beanClass.getText().trim();

			if (!Util.isNullOrEmpty(beanType)) {
				type = findType(beanType);
				if (type != null) {
					propertyList.enableButton(ADD_FROM_CLASS_BUTTON_IDX, true);
					if (generateGettersSetters.isSelected()) {
						// return OK only if getters/setters can be added
						return JSFPageUtil.testGettersSettersCanBeAdded(this.type);
					}
					return OK_STATUS;
				}
			} else {
				type = null;
			}
			// Reached when the name is not empty but findType found no class; the status stays OK,
			// so an unknown class is not an error here.
			propertyList.enableButton(ADD_FROM_CLASS_BUTTON_IDX, false);
		} catch (JavaModelException e) {
			JSFPageUtil.log("Class introspection failed", e);
			propertyList.enableButton(ADD_FROM_CLASS_BUTTON_IDX, false);
			return new StatusInfo(IStatus.ERROR, e.getLocalizedMessage());
		}
		return OK_STATUS;
	}

	@Override
	protected IStatus childValidate() {

		// All three checks run before the most severe result is chosen, so checkClassAndProperties
		// updates the button state even when the name check fails.
		IStatus status[] = new IStatus[] {
				JSFPageUtil.testValidELVariable(beanName),
				JSFPageUtil.testRequiredField(beanClass,
						IWizardStrings.FIELD_CLASS),
				checkClassAndProperties() };

		propertyList.refresh();

		return StatusUtil.getMostSevere(status);
	}
	
	/* 
	 * @see com.privavik.eclipse.jsf.wizards.WizardPageWithCodegenSupport#completeCodegeneration(IProgressMonitor)
	 */
	@Override
	protected Collection completeCodegeneration(IProgressMonitor monitor)
			throws CoreException {
		if (generateGettersSetters.isSelected()) {
			List elements = propertyList.getElements();
			Map propertiesAndTypes = new HashMap();
			// create map of properties and their types for code generation
			Iterator iterator = elements.iterator();
			while (iterator.hasNext()) {
				ManagedProperty property = (ManagedProperty) iterator.next();
				String propertyClass = property.getPropertyClass();
				String propertyName = property.getPropertyName();
				// A property with no class is generated as a String field.
				String type =  propertyClass != null ? propertyClass
						: String.class.getName();
				propertiesAndTypes.put(propertyName, type);
			}
			IType managedBeanClass = findType(beanClass.getText().trim());
			// Fields are added even for an empty list, but the class is reported as changed only
			// when there was at least one property.
			CodegenUtil.addFields(managedBeanClass, propertiesAndTypes);
			if (elements.size() > 0) {
				return Collections.singleton(managedBeanClass);
			}
		}
		return Collections.EMPTY_LIST;
	}

	@Override
	protected boolean doInitialValidate() {
		if (beanType != null)
			return true;
		else
			return false;
	}

	/**
	 * Creates the fields of this page.
	 */
	@Override
	protected void createFields(final Composite parent) {

		beanName = JSFPageUtil.createTextField(parent,
				IWizardStrings.PROPERTY_NAME, getAdapter());

		beanClass = createClassSelection(parent, IWizardStrings.PROPERTY_CLASS, 
				Object.class);

		beanScope = new ComboDialogField(SWT.READ_ONLY);
		beanScope.setLabelText(IWizardStrings.PROPERTY_SCOPE);
		beanScope.setItems(UI_SCOPES);
		beanScope.doFillIntoGrid(parent, 2);
		// Index 0 is request scope, the default for new beans.
		beanScope.selectItem(0);
		beanScope.setDialogFieldListener(getAdapter());
		DialogField.createEmptySpace(parent);

		DialogField.createEmptySpace(parent, 3);

		// Setup tab control
		final TabFolder tabFolder = new TabFolder(parent, SWT.NONE);

		final GridData gridData = new GridData(GridData.FILL_BOTH);
		// Spans five grid columns so the tab folder covers the page width.
		gridData.horizontalSpan = 5;
		gridData.heightHint = 200;
		tabFolder.setLayoutData(gridData);

		// Create the tabs
		createManagedBeanPropertiesTab(tabFolder);

		generateSource = JSFPageUtil.createCheckbox(parent, getAdapter(),
				IWizardStrings.BUTTON_GENERATE_JAVA);
		DialogField.createEmptySpace(parent);
		generateGettersSetters = JSFPageUtil.createCheckbox(parent,
				getAdapter(), IWizardStrings.BUTTON_GENERATE_GETTERSETTER);
		DialogField.createEmptySpace(parent);
		
		// Pre-fill path for a bean type given through setBeanType; the property table is still
		// empty here, so addPropertiesFromClass asks no question.
		if(beanType != null){
			beanClass.setText(this.beanType.getFullyQualifiedName()); 
			try {
				addPropertiesFromClass(beanType);
			} catch (JavaModelException e) {
				JSFCore.getDefault().log(e);
			}
			revalidateDialog();
		}
	}

	private void createManagedBeanPropertiesTab(final TabFolder theParent) {
		// Create properties list
		final Composite propertiesComposite = createCompositeWithColumns(
				theParent, 3);

		propertyList = new ListDialogField(getAdapter(),
				IWizardStrings.BUTTONS_LIST_MANAGED_BEAN_PROPERTIES,
				new ManagedropertyTableLabelProvider());

		// Edit starts disabled and is enabled by dialogFieldListSelectionChanged only when exactly
		// one row is selected.
		propertyList.setRemoveButtonIndex(DELETE_BUTTON_IDX);
		propertyList.enableButton(EDIT_BUTTON_IDX, false);
		propertyList
				.setTableColumns(new ListDialogField.ColumnsDescription(
						IWizardStrings.COLUMNS_MANAGED_PROPERTY, true));
		propertyList.doFillIntoGrid(propertiesComposite, 3);
		propertyList.setDialogFieldListener(getAdapter());

		Control ctrl = propertyList.getListControl(propertiesComposite);
		GridData gd = (GridData) ctrl.getLayoutData();
		gd.grabExcessHorizontalSpace = true;

		createTab(theParent, IWizardStrings.TAB_PROPERTIES, propertiesComposite);

		// Create description tab
		description = JSFPageUtil.initDescriptionTab(theParent, getAdapter());
	}

	private ManagedProperty createProperty(Map.Entry prop)
			throws JavaModelException {
		final ManagedProperty managedProperty = new ManagedProperty();
		managedProperty.setPropertyName((String) prop.getKey());
		managedProperty.setPropertyClass((String) prop.getValue());

		// A property class that does not resolve gets a null value instead of a map or list.
		IType propertyType = findType(managedProperty.getPropertyClass());
		if (propertyType == null) {
			managedProperty.setNullValue();
		} else {
			// The supertype hierarchy also contains the property type itself, so a declared Map or
			// List type matches too. Map is tested first, so a type that is both becomes map
			// entries.
			final ITypeHierarchy hierarchy = propertyType
					.newSupertypeHierarchy(null);

			if (hierarchy.contains(findType(Map.class.getName()))) {
				managedProperty.setMapEntries(new MapEntries());
			} else if (hierarchy.contains(findType(List.class.getName()))) {
				managedProperty.setListEntries(new ListEntries());
			} else {
				managedProperty.setNullValue();
			}
		}
		return managedProperty;
	}

	@Override
	protected void dialogFieldCustomButtonPressed(final DialogField theField,
			final int theIndex) {
		// The delete button has no case because ListDialogField handles it as its remove button.
		switch (theIndex) {
		case ADD_BUTTON_IDX:
			addProperty();
			break;
		case EDIT_BUTTON_IDX:
			editProperty();
			break;
		case ADD_FROM_CLASS_BUTTON_IDX:
			try {
				// Resolves the class again from the current field text instead of using the cached
				// type.
				addPropertiesFromClass(findType(beanClass.getText().trim()));
			} catch (JavaModelException e) {
				JSFPageUtil.log("Class introspection failed", e);
				updateStatus(new StatusInfo(IStatus.ERROR, e
						.getLocalizedMessage()));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void dialogFieldDoubleClicked(final DialogField theField) {
		if (theField == propertyList) {
			editProperty();
		}

	}

	@Override
	protected void dialogFieldListSelectionChanged(final DialogField theField) {
		if (theField == propertyList) {
			propertyList.enableButton(EDIT_BUTTON_IDX, propertyList
					.getSelectedElements().size() == 1);
		}
	}

	private void editProperty() {
		List selectedElements = propertyList.getSelectedElements();
		if (selectedElements.size() == 1) {
			NewManagedPropertiesWizard propertyWizard = new NewManagedPropertiesWizard(
					(ManagedProperty) selectedElements.get(0),
					propertyList.getElements(), getJavaProject(), getJSFConfig());
			WizardUtil.launchWizard(propertyWizard);
			// Refresh and revalidation run whether or not the property wizard was finished.
			propertyList.refresh();
			revalidateDialog();
		}
	}

	@Override
	protected void fieldControlPressed(final DialogField theField) {
		/* do nothing */
	}

	@Override
	protected void fillElement(final Object el) {
		final ManagedBean managedBean = (ManagedBean) el;
		final String value = description.getText();
		// An empty description is stored as null rather than as an empty string.
		ModelUtil.updateFirstDescription(managedBean, Util
				.isNullOrEmpty(value) ? null : value);
		managedBean.setName(beanName.getText());
		managedBean.setBeanClass(beanClass.getText());
		// Maps the combo position to the stored scope string, for example position 1 gives
		// "session".
		managedBean.setScope(BEAN_SCOPES[beanScope.getSelectionIndex()]);

		final Collection properties = propertyList.getElements();
		final Iterator propertyIterator = properties.iterator();
		while (propertyIterator.hasNext()) {
			final ManagedProperty property = (ManagedProperty) propertyIterator.next();
			managedBean.addProperty(property);
		}
	}

	@Override
	protected void initializeAsEditor() {
		final ManagedBean managedBean = (ManagedBean) getElement();
		beanName
				.setText(Util.trimString(managedBean.getManagedBeanName()));
		beanClass.setText(Util.trimString(managedBean
				.getManagedBeanClassName()));
		description.setText(ModelUtil
				.hasDescriptions(managedBean) ? ModelUtil
				.getFirstDescription(managedBean) : ""); //$NON-NLS-1$

		// Sync the scope, if any assigned
		if (!Util.isNullOrEmpty(managedBean.getManagedBeanScope())) {
			final String scope = Util.trimString(managedBean
					.getManagedBeanScope());

			// Scope names match case-insensitively; a stored scope not in BEAN_SCOPES leaves ind
			// at -1, and that value is passed to selectItem.
			int ind = -1;
			for (int i = 0; i < BEAN_SCOPES.length; i++) {
				if (BEAN_SCOPES[i].equalsIgnoreCase(scope)) {
					ind = i;
					break;
				}
			}

			beanScope.selectItem(ind);
		}

		// Setup the properties
		final Iterator managedProperties = managedBean.getManagedProperties();
		// Copies the bean's property iterator into a list, since the table is filled from a List.
		final List properties = new LinkedList();
		while (managedProperties.hasNext()) {
			properties.add(managedProperties.next());
		}

		propertyList.setElements(properties);
	}

	@Override
	protected void resetElement(final Object el) {
		final ManagedBean managedBean = (ManagedBean) el;
		// Empties the bean's managed properties through their iterator. fillElement only appends
		// properties, so clearing here keeps a refilled bean from keeping its old entries.
		JSFPageUtil.clearIterator(managedBean.getManagedProperties());
	}

	/**
	 * Takes effect only if called before createFields, which is where beanType is read.
	 */
	public void setBeanType(IType beanType) {
		this.beanType = beanType;
	}

}
