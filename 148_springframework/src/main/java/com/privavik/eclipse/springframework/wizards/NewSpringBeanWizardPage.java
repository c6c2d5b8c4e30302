package com.privavik.eclipse.springframework.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springframework.SpringImages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The first page of the bean wizard: the bean's id, class, parent, scope, flags, life-cycle
 * methods, constructor arguments and properties. toXML writes the &lt;bean&gt; element; the
 * advanced page adds its children after.
 */
public class NewSpringBeanWizardPage extends NewSpringWizardPage {

    private static final String PAGE_NAME = "NewSpringBeanWizardPage"; //$NON-NLS-1$

    /** The scopes of a Spring 2 bean; the first is the default. */
    static final String[] SCOPES = { "singleton", "prototype", "request", "session" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    /** lazy-init values; the first writes no attribute. */
    static final String[] LAZY_INIT = { "default", "true", "false" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /** Pick Constructor and Add Class Properties follow the common list buttons. */
    private static final String[] CTOR_BUTTONS = { COMMON_LIST_BUTTONS[0], COMMON_LIST_BUTTONS[1], COMMON_LIST_BUTTONS[2],
            COMMON_LIST_BUTTONS[3], COMMON_LIST_BUTTONS[4], Messages.NewSpringBeanWizardPage_listItem_Pick_Constructor };
    private static final String[] PROPERTY_BUTTONS = { COMMON_LIST_BUTTONS[0], COMMON_LIST_BUTTONS[1], COMMON_LIST_BUTTONS[2],
            COMMON_LIST_BUTTONS[3], COMMON_LIST_BUTTONS[4], Messages.NewSpringBeanWizardPage_listItem_Add_Class_Properties };

    private final boolean spring2Config;

    private StringDialogField idDF;
    private StringButtonDialogField classDF;
    private StringDialogField parentDF;
    private ComboDialogField scopeDF;
    private SelectionButtonDialogField singletonDF;
    private SelectionButtonDialogField abstractDF;
    private ComboDialogField lazyInitDF;
    private StringDialogField initMethodDF;
    private StringDialogField destroyMethodDF;
    private ListDialogField ctorArgsDF;
    private ListDialogField propertiesDF;

    public NewSpringBeanWizardPage(IJavaProject project, Element editElement, boolean spring2Config) {
        super(PAGE_NAME, editElement == null ? Messages.NewSpringBeanWizardPage_title_New_Spring_Bean
                : Messages.NewSpringBeanWizardPage_title_edit_spring_bean, editElement == null
                ? Messages.NewSpringBeanWizardPage_description_Create_Spring_Bean : Messages.NewSpringBeanWizardPage_description_edit_existing_bean,
                project);
        this.editElement = editElement;
        this.spring2Config = spring2Config;
        setImageDescriptor(SpringImages.getImageDescriptor(SpringImages.BEAN_WIZ_ICON));
    }

    public void createControl(Composite parent) {
        final Composite composite = getDialogControl(parent, 3);
        initializeBeansInProject();
        idDF = getStringDialogField(composite, Messages.NewSpringBeanWizardPage_dialogField_Bean_Id, 3);
        idDF.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(idDF.getTextControl(composite));
        classDF = createClassSelection(composite, Messages.NewSpringBeanWizardPage_dialogField_Bean_class, 3);
        classDF.setDialogFieldListener(getAdapter());
        parentDF = getStringDialogField(composite, Messages.NewSpringBeanWizardPage_dialogField_Parent_bean_id, 3);
        parentDF.setDialogFieldListener(getAdapter());
        if (spring2Config) {
            scopeDF = getComboDialogField(composite, Messages.NewSpringBeanWizardPage_combo_scope, SWT.DROP_DOWN | SWT.READ_ONLY, SCOPES, 3);
            scopeDF.selectItem(0);
        } else {
            singletonDF = getSelectionButtonDialogField(composite, Messages.NewSpringBeanWizardPage_button_Singleton, SWT.CHECK, 3);
            singletonDF.setSelection(true);
        }
        abstractDF = getSelectionButtonDialogField(composite, Messages.NewSpringBeanWizardPage_button_Abstract, SWT.CHECK, 3);
        lazyInitDF = getComboDialogField(composite, Messages.NewSpringBeanWizardPage_combo_Lazy_init, SWT.DROP_DOWN | SWT.READ_ONLY, LAZY_INIT, 3);
        lazyInitDF.selectItem(0);
        initMethodDF = getStringDialogField(composite, Messages.NewSpringBeanWizardPage_dialogField_Init_method, 3);
        setupMethodContentAssist(initMethodDF);
        destroyMethodDF = getStringDialogField(composite, Messages.NewSpringBeanWizardPage_dialogField_Destroy_method, 3);
        setupMethodContentAssist(destroyMethodDF);
        ctorArgsDF = getListDialogField(composite, Messages.NewSpringBeanWizardPage_list_Arguments, new ConstructorArgLabelProvider(), 3,
                getAdapter(), CTOR_BUTTONS, new ListDialogField.ColumnsDescription(new String[] {
                        Messages.NewSpringBeanWizardPage_columnDescription_Index_Class, Messages.NewSpringBeanWizardPage_columnDescription_Spring_type,
                        Messages.NewSpringBeanWizardPage_columnDescription_Value }, true));
        propertiesDF = getListDialogField(composite, Messages.NewSpringBeanWizardPage_list_Properties, new PropertiesLabelProvider(), 3,
                getAdapter(), PROPERTY_BUTTONS, new ListDialogField.ColumnsDescription(new String[] {
                        Messages.NewSpringBeanWizardPage_columnDescription_Name, Messages.NewSpringBeanWizardPage_columnDescription_Spring_type,
                        Messages.NewSpringBeanWizardPage_columnDescription_Value }, true));
        initData();
        setControl(composite);
        dialogFieldChanged(classDF);
    }

    private void initData() {
        if (editElement == null) {
            return;
        }
        initStringDF(idDF, editElement, "id"); //$NON-NLS-1$
        initStringDF(classDF, editElement, "class"); //$NON-NLS-1$
        initStringDF(parentDF, editElement, "parent"); //$NON-NLS-1$
        if (scopeDF != null && editElement.hasAttribute("scope")) { //$NON-NLS-1$
            initStringDF(scopeDF, editElement, "scope"); //$NON-NLS-1$
        }
        if (singletonDF != null) {
            initCheckboxDF(singletonDF, editElement, "singleton", true); //$NON-NLS-1$
        }
        initCheckboxDF(abstractDF, editElement, "abstract", false); //$NON-NLS-1$
        if (editElement.hasAttribute("lazy-init")) { //$NON-NLS-1$
            initStringDF(lazyInitDF, editElement, "lazy-init"); //$NON-NLS-1$
        }
        initStringDF(initMethodDF, editElement, "init-method"); //$NON-NLS-1$
        initStringDF(destroyMethodDF, editElement, "destroy-method"); //$NON-NLS-1$
        initList(editElement, "constructor-arg", ctorArgsDF); //$NON-NLS-1$
        initList(editElement, "property", propertiesDF); //$NON-NLS-1$
    }

    protected void dialogFieldControlPressed(DialogField field) {
        if (field == classDF) {
            selectClass(classDF, Messages.NewSpringBeanWizardPage_button_Bean_Class_Selection, Messages.NewSpringBeanWizardPage_button_Select_bean_class);
        }
    }

    /** Add (0) and Edit (1) open the value wizard; 5 picks a constructor or adds the class's properties. */
    protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
        final boolean ctor = field == ctorArgsDF;
        final ListDialogField list = (ListDialogField) field;
        if (index == 5) {
            if (ctor) {
                ctorArgsDF.setElements(SpringWizardUtils.getConstructorArguments(getBeanClass(), getJavaProject(), ctorArgsDF.getElements()));
            } else {
                propertiesDF.setElements(SpringWizardUtils.getExistingProperties(getBeanClass(), getJavaProject(), propertiesDF.getElements()));
            }
        } else if (index <= 1) {
            final Object selected = index == 1 ? getSelectedElement(list) : null;
            if (index == 1 && (selected == null || !isEditableData(selected))) {
                return;
            }
            final NestedSpringPropertiesWizard wizard = new NestedSpringPropertiesWizard(getJavaProject(),
                    ctor ? (index == 1 ? Messages.NewSpringBeanWizardPage_listItem_Edit_Constructor_Argument
                            : Messages.NewSpringBeanWizardPage_listItem_New_Constructor_Argument)
                            : (index == 1 ? Messages.NewSpringBeanWizardPage_listItem_Edit_Property : Messages.NewSpringBeanWizardPage_listItem_New_Property),
                    ctor ? Messages.NewSpringBeanWizardPage_listItem_Constructor_Argument_Wizard : Messages.NewSpringBeanWizardPage_listItem_Property_Wizard,
                    ctor ? Messages.NewSpringBeanWizardPage_listItem_Add_a_New_Constructor_Argument : Messages.NewSpringBeanWizardPage_listItem_Add_a_New_Property,
                    selected, ctor ? SpringPropertiesDialog.TYPE_CONSTRUCTOR_ARG : SpringPropertiesDialog.TYPE_PROPERTY);
            WizardUtil.launchWizard(wizard);
            final Object data = wizard.getData();
            if (data != null) {
                if (selected != null) {
                    list.replaceElement(selected, data);
                } else {
                    list.addElement(data);
                }
            }
        }
        updateStatus(validate());
    }

    /** A changed class points the init and destroy method assist (no-argument methods) at it. */
    protected void dialogFieldChanged(DialogField field) {
        if (field == classDF && initMethodDF != null) {
            updateMethodContentAssist(getBeanClass(), 0, 0, initMethodDF.getTextControl(null));
            updateMethodContentAssist(getBeanClass(), 0, 0, destroyMethodDF.getTextControl(null));
        }
        updateStatus(validate());
    }

    protected void dialogFieldDoubleClicked(DialogField field) {
        dialogFieldCustomButtonPressed(field, 1);
    }

    /**
     * An empty id, or one another bean of the project has, is an error (an edited bean may keep
     * its own id); an empty class gives a warning, as does a class the project does not hold.
     */
    protected IStatus validate() {
        final String id = idDF.getText().trim();
        if (Util.isNullOrEmpty(id)) {
            return new StatusInfo(IStatus.ERROR, Messages.NewSpringBeanWizardPage_error_Bean_id_is_empty);
        }
        final String editedId = editElement == null ? null : editElement.getAttribute("id"); //$NON-NLS-1$
        if (beanMap != null && beanMap.containsKey(id) && !id.equals(editedId)) {
            return new StatusInfo(IStatus.ERROR, Messages.NewSpringBeanWizardPage_error_id_exists);
        }
        if (Util.isNullOrEmpty(classDF.getText().trim())) {
            return new StatusInfo(IStatus.WARNING, Messages.NewSpringBeanWizardPage_warning_Bean_class_is_empty_generated_bean_will_be_implicity_abstract);
        }
        return validateClass(classDF, true, OK_STATUS);
    }

    public String getBeanClass() {
        return classDF.getText().trim();
    }

    public void setBeanClass(IType beanClass) {
        if (classDF != null && beanClass != null) {
            classDF.setText(beanClass.getFullyQualifiedName());
        }
    }

    /** Whether a property of the bean is written in the p-namespace form. */
    public boolean isPNamespaceSelection() {
        if (!spring2Config || propertiesDF == null) {
            return false;
        }
        for (Iterator i = propertiesDF.getElements().iterator(); i.hasNext();) {
            final Object data = i.next();
            if (data instanceof SpringPropertiesDialog.PropertyData && ((SpringPropertiesDialog.PropertyData) data).isPNamespace()) {
                return true;
            }
        }
        return false;
    }

    /** The &lt;bean&gt; element with its attributes, constructor arguments and properties. */
    public Element toXML(Document document) {
        final Element bean = document.createElement("bean"); //$NON-NLS-1$
        addAttribute(bean, "id", idDF.getText().trim()); //$NON-NLS-1$
        addAttribute(bean, "class", getBeanClass()); //$NON-NLS-1$
        addAttribute(bean, "parent", parentDF.getText().trim()); //$NON-NLS-1$
        if (scopeDF != null && scopeDF.getSelectionIndex() > 0) {
            addAttribute(bean, "scope", scopeDF.getText()); //$NON-NLS-1$
        }
        if (singletonDF != null && !singletonDF.isSelected()) {
            addAttribute(bean, "singleton", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (abstractDF.isSelected()) {
            addAttribute(bean, "abstract", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (lazyInitDF.getSelectionIndex() > 0) {
            addAttribute(bean, "lazy-init", lazyInitDF.getText()); //$NON-NLS-1$
        }
        addAttribute(bean, "init-method", initMethodDF.getText().trim()); //$NON-NLS-1$
        addAttribute(bean, "destroy-method", destroyMethodDF.getText().trim()); //$NON-NLS-1$
        generateListXML(document, bean, ctorArgsDF);
        final List properties = new ArrayList(propertiesDF.getElements());
        for (Iterator i = properties.iterator(); i.hasNext();) {
            final Object data = i.next();
            if (data instanceof SpringPropertiesDialog.PropertyData) {
                ((SpringPropertiesDialog.PropertyData) data).isSpring2Config(spring2Config);
            }
            final Element child = ((SpringPropertiesDialog.IXMLGenerator) data).toXML(document, bean);
            if (child != null && child != bean) {
                bean.appendChild(child);
            }
        }
        return bean;
    }
}
