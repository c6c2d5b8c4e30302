package com.privavik.eclipse.springframework.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.util.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import com.privavik.eclipse.core.ui.contentassist.JavaCompletionProcessor;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springframework.SpringIDESupport;
import com.privavik.eclipse.springframework.SpringframeworkPlugin;
import com.privavik.eclipse.springframework.outline.SpringTagUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.eval.IEvaluationContext;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.ControlContentAssistHelper;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.VariableNamesProcessor;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.contentassist.SubjectControlContentAssistant;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.contentassist.ContentAssistHandler;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.wst.xml.core.internal.document.TextImpl;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class for all Spring wizard pages
 */
public abstract class NewSpringWizardPage extends NewCoreWizardPage {
    
    /** Default message severity for cnfs */
    private static final int CNF_SEVERITY = IMessageProvider.WARNING;
    
    /** Common buttons for lists: Add, Edit, Remove, Up and Down */
    public static final String[] COMMON_LIST_BUTTONS = new String[] {
        Messages.NewSpringWizardPage_listButton_Add, 
        Messages.NewSpringWizardPage_listButton_Edit, 
        Messages.NewSpringWizardPage_listButton_Remove,
        Messages.NewSpringWizardPage_listButton_Up, 
        Messages.NewSpringWizardPage_listButton_Down
    };

    /**
     * Static, so one value is shared by every page instance, and a change made by one page is seen
     * by all later pages.
     */
    protected static int defaultPropertyFormatSel = 0;

    /** Java project associated with dialog */
    protected IJavaProject javaProject;
        
    /** List of beans in the project */
    protected HashMap beanMap;
    /**
     * Bean ids in config order, then bean order within each config; null until
     * initializeBeansInProject runs. Duplicate ids stay in this array, while beanMap keeps only
     * the last bean stored under that id.
     */
    protected String[] projectBeanArray;
    
    /** Single editable element when in edit mode */
    protected Element editElement;

    /** 
     * Constructor
     * @param pageName Page name specified to eclipse
     * @param pageTitle Title for page
     * @param pageDesc Description of page
     * @param javaProject Java project associated with dialog
     */
    public NewSpringWizardPage(String pageName, String pageTitle, String pageDesc, IJavaProject javaProject) {
        super(pageName);
        setTitle(pageTitle);
        setDescription(pageDesc);
        this.javaProject = javaProject;
    }
    
    /**
     * Returns the java project associated with the dialog
     * @return the java project associated with the dialog
     */
     public IJavaProject getJavaProject() {
        return javaProject;
    }
    
    /**
     * DialogField callback for custom button (Used by StringButtonDialogField)
     * @param field Dialog field
     */
    protected void dialogFieldControlPressed(DialogField field) {
        // Default implementation does nothing
    }
    
    /**
     * DialogField callback for secondary button (Used by ListDialogField)
     * @param field Dialog field
     * @param index Index of button to press
     */
    protected void dialogFieldCustomButtonPressed(DialogField field, final int index) {
        // Default implementation does nothing
    }
    
    /**
     * DialogField callback for field content (Used by StringDialogField)
     * @param field Dialog field
     */
    protected void dialogFieldChanged(DialogField field) {
        // Default implementation does nothing
    }
    
    /**
     * DialogField callback for selection (Used by ListDialogField ,TreeListDialogField)
     * @param field Dialog field
     */
    protected void dialogFieldListSelectionChanged(DialogField field) {
        // Default implementation does nothing
    }
    
    protected void dialogFieldDoubleClicked(DialogField field) {
        // Default implementation does nothing
    }
    
    /**
     * Shows a Java type selection dialog to select from classes in the hierarchy
     * of an interface if specified, otherwise from the whole Java project. This
     * dialog is modal over the specified shell.
     * @param shell Parent shell of dialog
     * @param interfaceName Fully qualified interface name to search for
     * @param title Title of type dialog
     * @param message Message describing purpose of dialog
     * @return Class type selected or null if nothing is selected
     */
    protected IType selectImplementationClass(Shell shell, String interfaceName,
            String title, String message) {
        try {
            // With an interface name, the scope is that type's hierarchy. Without one, it is the
            // whole project including referenced projects. The "*" filter lists every type at
            // open, and single selection means only the first result is used.
            final SelectionDialog dialog = JavaUI.createTypeDialog(
                    shell, new ProgressMonitorDialog(shell),
                    interfaceName != null ? 
                            SearchEngine.createHierarchyScope(javaProject.findType(interfaceName)) 
                            : SearchEngine.createJavaSearchScope(new IJavaElement[]{javaProject}, true), 
                            2,
                    false, "*"); //$NON-NLS-1$ 
            dialog.setTitle(title);
            dialog.setMessage(message);
            // Cancel, an empty result and a JavaModelException all give null, so callers cannot
            // tell them apart.
            if (dialog.open() == Window.CANCEL) {
                return null;
            }
            final Object[] types = dialog.getResult();
            if ((types == null) || (types.length == 0)) {
                return null;
            }
            return (IType)types[0];
        } catch (JavaModelException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Selects class for a StringButtonDialogField
     * @param field Associated StringButtonDialogField
     * @param title Title of class selection dialog
     * @param message Message describing purpose of dialog
     * @see #selectImplementationClass(Shell, String, String, String)
     */
    protected void selectClass(StringButtonDialogField field, String title, String message) {
        // A null interface name searches the whole project rather than a hierarchy.
        final IType type = selectImplementationClass(getShell(), null, title, message);
        if (type != null) {
            field.setText(type.getFullyQualifiedName());
        }
    }
    
    /**
     * Validate a Class signature specified in a StringButtonDialogField. If a class
     * is specified it must be resolvable through the current Java project. Any other
     * validation error would be caused by invalid java model state.
     * @param classField StringButtonDialogField to validate
     * @param allowEmpty If true, no error will be posted when the field is empty
     * @param existingStatus Status returned when no problem is found
     * @return A status describing the problem, or the existing status
     */
    protected IStatus validateClass(StringButtonDialogField classField, boolean allowEmpty, IStatus existingStatus) {
        return validateClass(classField, allowEmpty, existingStatus, CNF_SEVERITY);
    }

    /**
     * Validate a Class signature specified in a StringButtonDialogField. If a class
     * is specified it must be resolvable through the current Java project. Any other
     * validation error would be caused by invalid java model state.
     * @param classField StringButtonDialogField to validate
     * @param allowEmpty If true, no error will be posted when the field is empty
     * @param existingStatus Status returned when no problem is found
     * @param cnfSeverity If class not found this severity will be used
     * @return A status describing the problem, or the existing status
     */
    protected IStatus validateClass(StringButtonDialogField classField, boolean allowEmpty, IStatus existingStatus, int cnfSeverity) {
        // Trimmed first, so a field holding only spaces counts as empty. That triggers the
        // allowEmpty rule, not a class lookup.
        final String clazz = classField.getText().trim();
        if (!Util.isNullOrEmpty(clazz)) {
            try {
                final IType type = javaProject.findType(clazz);
                // A missing class uses the caller's severity, WARNING by default, so it does not
                // have to block completion the way an empty required field does.
                if (type == null) {
                    // Provide warning for classes that cannot be located.
                    return new StatusInfo(cnfSeverity, MessageFormat.format(
                            Messages.NewSpringWizardPage_message_Class_could_not_be_located, 
                            new Object[]{clazz}));
                }
            } catch (JavaModelException ex) {
                // Weird case. Shouldn't ever get here except with misconfiguration
                SpringframeworkPlugin.getDefault().log(ex);
            }
        } else if (!allowEmpty) {
            // Provide error for empty class fields that are invalid
            return new StatusInfo(IStatus.ERROR, Messages.NewSpringWizardPage_error_Class_not_specified);
        }
        // Returning the caller's status unchanged lets several checks be chained, each passing on
        // the previous result.
        return existingStatus;
    }

    /**
     * Reads all beans from all config files in project and populates
     * the map of bean ids to beans so that we can populate the
     * list in the editor.
     */
    protected void initializeBeansInProject() {
        // beanMap is replaced, not cleared, on every call, so a reference to the old map taken
        // earlier keeps the old contents.
        final List beans = new ArrayList();
        beanMap = new HashMap();
        final IBeansProject project = getBeansProject();
        // With no Spring beans project, both the map and the array end up empty rather than null.
        if (project != null) {
            for (IBeansConfig config : project.getConfigs()) {
                for (IBean bean : SpringIDESupport.getBeans(config, false)) {
                    String beanId = bean.getElementName();
                    beans.add(beanId);
                    beanMap.put(beanId, bean);
                }
            }
        }
        // The array is pre-sized, so toArray fills and returns that same array.
        projectBeanArray = new String[beans.size()];
        projectBeanArray = (String[])beans.toArray(projectBeanArray);
    }

    /**
     * Returns the bean id from the bean
     * @param bean Bean
     * @return The bean id
     */
    protected String getBeanId(IBean bean) {
        return bean.getElementName();
    }

    /**
     * Returns the BeansProject
     * @return The BeansProject (or null if none exists)
     */
    public IBeansProject getBeansProject() {
        // The lookup is keyed by the underlying workspace project of javaProject, so javaProject
        // must be non-null here.
        return BeansCorePlugin.getModel().getProject(javaProject.getProject());
    }
    
    /**
     * Creates a content assistent for completing Spring bean references
     * @param comboControl Control to attach content assist to
     * @param proposals Fixed proposal strings
     */
    protected void setupBeanIdContentAssist(Combo comboControl, String[] proposals) {
        // The proposals are fixed when this runs; bean ids found later are not offered unless this
        // is called again.
        final VariableNamesProcessor processor= new VariableNamesProcessor(proposals);
        final SubjectControlContentAssistant contentAssistant = ControlContentAssistHelper.
            createJavaContentAssistant(processor);
        ContentAssistHandler.createHandlerForCombo(comboControl, contentAssistant);
    }
    
    protected void setupMethodContentAssist(StringDialogField stringDF) {
        final Text textControl = stringDF.getTextControl(null);
        final SpringMethodContentAssistProcessor processor = new SpringMethodContentAssistProcessor();
        final SubjectControlContentAssistant contentAssistant = ControlContentAssistHelper.
            createJavaContentAssistant(processor);
        final ContentAssistHandler caHandler = ContentAssistHandler.createHandlerForText(
            textControl, contentAssistant);
        // Both objects are stored on the Text under their class names. updateMethodContentAssist
        // reads them back by the same keys, so this must run on the same control first, or the
        // processor lookup there is null.
        textControl.setData(SpringMethodContentAssistProcessor.class.toString(), processor);
        textControl.setData(ContentAssistHandler.class.toString(), caHandler);
    }
    
    /**
     * The type found for fqn, possibly null when not found, is handed to the processor. Only a
     * JavaModelException changes the page status.
     */
    protected void updateMethodContentAssist(String fqn, int flags, int maxParams, Text textControl) {
        try {
            final IType type = getJavaProject().findType(fqn);
            final ContentAssistHandler data = (ContentAssistHandler)textControl.getData(ContentAssistHandler.class.toString());
            final SpringMethodContentAssistProcessor processor = (SpringMethodContentAssistProcessor)
                textControl.getData(SpringMethodContentAssistProcessor.class.toString());
            processor.setParameters(type, flags, maxParams);
        } catch (JavaModelException ex) {
            updateStatus(new StatusInfo(IStatus.ERROR, Messages.NewSpringWizardPage_error_content_assist_failed));
        }
    }
    
    protected void generateListXML(final Document document, final Element element, 
            ListDialogField listDF) {
        // Every element must be an IXMLGenerator or the cast fails. Children are appended in list
        // order, and a generator returning null adds nothing.
        if (listDF.getElements().size() == 0) {
            return;
        }
        final Iterator iter = listDF.getElements().iterator();
        while (iter.hasNext()) {
            SpringPropertiesDialog.IXMLGenerator generator = (SpringPropertiesDialog.IXMLGenerator)iter.next();
            Element cElement = generator.toXML(document, element);
            if (cElement != null) {
                element.appendChild(cElement);
            }
        }
    }
    
    /**
     * Creates the dialog control area
     * @param parent The parent composite
     * @param nColumns Number of columns in layout
     * @return Dialog control
     */
    protected Composite getDialogControl(Composite parent, int nColumns) {
        // Dialog units are initialised from the parent's font before the layout is built. The grid
        // has nColumns columns of unequal width, and the composite fills both directions.
        initializeDialogUnits(parent);
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(nColumns, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        return composite;
    }
    
    /**
     * Returns the first selected element
     * @param field ListDialogField
     * @return First selection of field
     */
    protected static Object getSelectedElement(ListDialogField field) {
        // Returns only the first selection, or null when nothing is selected; multiple selections
        // are ignored.
        Object selectedElement = null;
        final List selectedElements = field.getSelectedElements();
        if (selectedElements.size() > 0) {
            selectedElement = selectedElements.get(0);
        }
        return selectedElement;
    }
    
    protected StringDialogField getStringDialogField(Composite parent, 
            String label, int nColumns) {
        final StringDialogField dialogField = new StringDialogField();
        dialogField.setLabelText(label);
        dialogField.doFillIntoGrid(parent, nColumns);
        return dialogField;
    }

    protected StringButtonDialogField getStringButtonDialogField(Composite parent, 
            String label, String buttonLabel, int nColumns) {
        final StringButtonDialogField dialogField = new StringButtonDialogField(getAdapter());
        dialogField.setLabelText(label);
        dialogField.setButtonLabel(buttonLabel);
        dialogField.doFillIntoGrid(parent, nColumns);
        return dialogField;
    }
    
    protected final StringButtonDialogField createClassSelection(Composite composite, String label, 
            int nColumns) {
        final StringButtonDialogField dialogField = getStringButtonDialogField(composite, label, 
                Messages.NewSpringWizardPage_button_Browse, nColumns);
        // A content-assist failure is reported as an error status, but the field is still returned
        // and usable without assist.
        final ContentAssistHandler assistHandler = addJavaClassContentAssist(
            dialogField.getTextControl(composite), contextProvider);
        if (assistHandler == null) {
            updateStatus(new StatusInfo(IStatus.ERROR, Messages.NewSpringWizardPage_error_content_assist_failed));
        }
        return dialogField;
    }
    
    /**
     * This context provider will be used by all subclasses to provide content
     * assist
     */
    protected final JavaCompletionProcessor.IContextProvider contextProvider= new JavaCompletionProcessor.IContextProvider() {
        // Assumes a Java project is present; hasContext is the check for that, and without a
        // project this call fails.
        public IEvaluationContext getContext() {
            return getJavaProject().newEvaluationContext();
        }

        public boolean hasContext() {
            return getJavaProject() != null;
        }
    };

    public static ContentAssistHandler addJavaClassContentAssist(Text textControl,
            JavaCompletionProcessor.IContextProvider contextProvider) {
        final IContentAssistProcessor processor = new JavaCompletionProcessor(contextProvider);
        final SubjectControlContentAssistant contentAssistant = ControlContentAssistHelper.
            createJavaContentAssistant(processor);
        return ContentAssistHandler.createHandlerForText(textControl, contentAssistant);
    }

    protected ListDialogField getListDialogField(Composite parent, String label, 
            LabelProvider lProvider, int nColumns) {
        return getListDialogField(parent, label, lProvider, nColumns, 
                getAdapter());
    }

    protected ListDialogField getListDialogField(Composite parent, String label, 
            LabelProvider lProvider, int nColumns, IListAdapter listAdapter) {
        return getListDialogField(parent, label, lProvider, nColumns, 
                listAdapter, COMMON_LIST_BUTTONS);
    }
    
    protected ListDialogField getListDialogField(Composite parent, String label, 
            LabelProvider lProvider, int nColumns, IListAdapter listAdapter, String[] buttons) {
        return getListDialogField(parent, label, lProvider, nColumns, 
                listAdapter, buttons, null);
    }
    
    protected ListDialogField getListDialogField(Composite parent, String label, 
            LabelProvider lProvider, int nColumns, IListAdapter listAdapter, String[] buttons,
            ListDialogField.ColumnsDescription columnsDescription) {
        final ListDialogField listDF = new ListDialogField(listAdapter, buttons, lProvider);
        if (columnsDescription != null) {
            listDF.setTableColumns(columnsDescription);
        }
        // Remove is fixed at index 2, and Up and Down at 3 and 4 only when at least five buttons
        // exist. A custom button array must keep this order, the same as COMMON_LIST_BUTTONS, or
        // the wrong buttons get these roles.
        listDF.setRemoveButtonIndex(2);
        if (buttons.length >= 5) {
            listDF.setUpButtonIndex(3);
            listDF.setDownButtonIndex(4);
        }
        listDF.setLabelText(label);
        listDF.doFillIntoGrid(parent, nColumns);
        return listDF;
    }

    protected ComboDialogField getComboDialogField(Composite parent, String label, 
            int flags, String [] items, int nColumns) {
        final ComboDialogField comboDF = new ComboDialogField(flags);
        comboDF.setLabelText(label);
        comboDF.setItems(items);
        comboDF.doFillIntoGrid(parent, nColumns);
        return comboDF;
    }
    
    protected SelectionButtonDialogField getSelectionButtonDialogField(Composite parent, 
            String label, int flags, int nColumns) {
        final SelectionButtonDialogField selDF = new SelectionButtonDialogField(flags);
        // The label is a separate widget in the first column, so the button takes nColumns - 1
        // columns to keep the row nColumns wide; the field's own label text is not set.
        final Label labelW = new Label(parent, SWT.NONE);
        labelW.setText(label);
        selDF.doFillIntoGrid(parent, nColumns - 1);
        return selDF;
    }

    protected SelectionButtonDialogFieldGroup getSelectionButtonDialogFieldGroup(Composite parent, 
            String label, String[] items, int flags, int nColumns) {
        final SelectionButtonDialogFieldGroup selDF = new SelectionButtonDialogFieldGroup(flags,
                items, nColumns);
        selDF.setLabelText(label);
        selDF.doFillIntoGrid(parent, nColumns);
        return selDF;
    }
    
    /**
     * Add attribute to specified element
     * @param element Element to add attribute to
     * @param name Name of attribute
     * @param value Value of attribute
     */
    protected static void addAttribute(Element element, String name, String value) {
        // Null or empty values add no attribute, so an empty string can never be written out as a
        // value.
        if (Util.isNullOrEmpty(value)) {
            return;
        }
        element.setAttribute(name, value);
    }
    
    /**
     * Add simple property element to parent element
     * @param document XML document being populated
     * @param element Element to add property to
     * @param name Name of property
     * @param value Value of property
     */
    protected void addProperty(Document document, Element element, String name, String value) {
        // Null or empty values produce no property element at all.
        if (Util.isNullOrEmpty(value)) {
            return;
        }
        final Element pElement = getPropertyElement(document, name, value, false);
        element.appendChild(pElement);
    }
    
    /**
     * Only the name is set; the caller must add the ref, value or other child element.
     */
    protected Element getPropertyElement(Document document, String name) {
        final Element pElement = document.createElement("property"); //$NON-NLS-1$
        pElement.setAttribute("name", name); //$NON-NLS-1$
        return pElement;
    }

    /**
     * Retrun property element
     * @param document XML document being populated
     * @param name Name of property
     * @param value Value of property
     * @param refValue If true, value is a bean reference
     */
    protected Element getPropertyElement(Document document, String name, String value, 
            boolean refValue) {
        final Element pElement = document.createElement("property"); //$NON-NLS-1$
        pElement.setAttribute("name", name); //$NON-NLS-1$
        // A reference is written as <property name="x"><ref bean="value"/></property>. A literal
        // becomes <property name="x"><value>value</value></property>, with the value as a text
        // node.
        if (refValue) {
            final Element rElement = document.createElement("ref"); //$NON-NLS-1$
            rElement.setAttribute("bean", value); //$NON-NLS-1$
            pElement.appendChild(rElement);
        } else {
            final Element vElement = document.createElement("value"); //$NON-NLS-1$
            vElement.appendChild(document.createTextNode(value));
            pElement.appendChild(vElement);
        }
        return pElement;
    }

    /**
     * Initializes a checkbox dialog field from an xml attribute (Here for code reuse)
     * @param field Checkbox field to initialize
     * @param element Element being edited
     * @param attribute Attribute for boolean value
     * @param defVal Default value for attribute
     */
    protected static void initCheckboxDF(SelectionButtonDialogField field, Element element,
            String attribute, boolean defVal) {
        // A missing attribute counts as empty and gets defVal. Otherwise Boolean.valueOf gives
        // true only for "true" in any case, so "yes" or "1" gives false.
        final String value = element.getAttribute(attribute);
        boolean enable;
        if (Util.isNullOrEmpty(value)) {
            enable = defVal;
        } else {
            enable = Boolean.valueOf(value).booleanValue();
        }
        field.setSelection(enable);
    }
    
    /**
     * Initializes a string dialog field from a literal value
     * @param field String field to initialize
     * @param value Literal value
     */
    protected static void initStringDF(StringDialogField field, String value) {
        // Null leaves the field's current text unchanged rather than clearing it.
        if (value != null) {
            field.setTextWithoutUpdate(value);
        }
    }
    
    /**
     * Initializes a string dialog field from an xml attribute
     * @param field String field to initialize
     * @param element Element to read from
     * @param attribute Attribute to read value from
     */
    protected static void initStringDF(StringDialogField field, Element element,
            String attribute) {
        final String val = element.getAttribute(attribute);
        if (val != null) {
            field.setTextWithoutUpdate(val);
        }
    }
    
    /**
     * Initializes a string dialog field from a literal value
     * @param field String field to initialize
     * @param value Literal value
     */
    protected static void initStringDF(ComboDialogField field, String value) {
        if (value != null) {
            field.setTextWithoutUpdate(value);
        }
    }
    
    /**
     * Initializes a string dialog field from an xml attribute
     * @param field String field to initialize
     * @param element Element to read from
     * @param attribute Attribute to read value from
     */
    protected static void initStringDF(ComboDialogField field, Element element,
            String attribute) {
        final String val = element.getAttribute(attribute);
        if (val != null) {
            field.setTextWithoutUpdate(element.getAttribute(attribute));
        }
    }
    
    /**
     * Returns string attribute value (not null)
     * @param element Element to get attribute from
     * @param attribute Attribute name
     * @return String value or "" if none
     */
    protected static String getStringAttribute(Element element, String attribute) {
        final String value = element.getAttribute(attribute);
        // Never returns null, so callers can use the result without a check.
        return (value != null) ? value : ""; //$NON-NLS-1$
    }
    
    /**
     * Initializes a ListDialogField with persisted data
     * @param beanElement Element to read values from
     * @param name Name of list element
     * @param field ListDialogField to initialize
     */
    protected void initList(Element beanElement, String name, ListDialogField field) {
        // Child elements are converted in document order and appended, so the field should be
        // empty beforehand or entries are duplicated.
        final List list = SpringTagUtils.getChildElementsByTagName(beanElement, name);
        for (int i = 0; i < list.size(); i++) {
            final Element pElement = (Element)list.get(i);
            field.addElement(SpringObjectFactory.getDialogEditableObject(pElement));
        }
    }
    
    public static String getStringValue(Element element) {
        // Only a first child that is a WST text node counts. If the first child is anything else,
        // such as a comment or element, the result is "" even when text follows.
        final Object child = element.getFirstChild();
        if (!(child instanceof TextImpl)) {
            return ""; //$NON-NLS-1$
        }
        final String value = ((TextImpl)child).getNodeValue();
        // Trimmed, so "  abc \n" gives "abc".
        return value != null ? value.trim() : ""; //$NON-NLS-1$
    }
    
    /**
     * Unwraps one level of ConstructorArgData or PropertyData before checking. Inner beans and
     * unknown data are the only kinds reported as not editable.
     */
    public static boolean isEditableData(Object data) {
        if (data instanceof SpringPropertiesDialog.ConstructorArgData) {
            data = ((SpringPropertiesDialog.ConstructorArgData)data).data;
         } else if (data instanceof SpringPropertiesDialog.PropertyData) {
            data = ((SpringPropertiesDialog.PropertyData)data).data;
        }
        return !(data instanceof SpringPropertiesDialog.InnerBeanData || data instanceof SpringPropertiesDialog.UnknownData);
    }
    
}
