package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.ui.util.MultilineTextDialogField;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.ui.contentassist.JavaCompletionProcessor;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.facesmodel.Property;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.ControlContentAssistHelper;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.contentassist.SubjectControlContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contentassist.ContentAssistHandler;

/**
 * This class is a helper class to the begin/end process and the subclasses of
 * the <code>JSFWizardPage</code> classes.
 * 
 */

public class JSFPageUtil {

    private static final IStatus OK_STATUS = StatusInfo.OK_STATUS;

    /**
     * Must stay in ascending alphabetical order, because validatePrimitiveOrArrayEntry looks
     * entries up with Arrays.binarySearch. An entry out of order can make a valid primitive be
     * reported as not found.
     */
    public static final String[] PRIMITIVE_TYPES = { "boolean", "byte", "char",
            "double", "float", "int", "long", "short" };

    /**
     * Adds the auto-completion capability to the text field. It is added to
     * this class to be accessed by the subclasses of the
     * <code>JSFWizardPage</code> classes.
     * 
     * @param textControl
     *            the text field to which the auto-completion is to be attached
     * @param provider
     *            specifies the auto-completion provider to be used.
     */
    public static ContentAssistHandler addJavaClassContentAssist(Text textControl, JavaCompletionProcessor.IContextProvider provider) {
        IContentAssistProcessor validJavaType = new JavaCompletionProcessor(provider);
        SubjectControlContentAssistant contentAssistant = ControlContentAssistHelper.createJavaContentAssistant(validJavaType);
        return ContentAssistHandler.createHandlerForText(textControl, contentAssistant);
    }

    /**
     * Clears an iterator.
     * 
     * @param attributes
     *            iterator to be cleared
     */
    public static void clearIterator(Iterator attributes) {
        // The iterator must support remove(), and next() has to be called before each remove(). An
        // empty iterator leaves this loop at once.
        while (attributes.hasNext()) {
            attributes.next();
            attributes.remove();
        }
    }
    
    /**
     * Creates a checkbox group. This method is used by this class as well as
     * the subclasses of the <code>JSFWizardPage</code> classes.
     * Using this method avoids code duplication.
     * 
     * @param parent
     *            the container widget
     * @param listener
     *            an event listener
     * @param buttonName
     *            name of the checkbox
     */
    public static SelectionButtonDialogField createCheckbox(Composite parent,
            IDialogFieldListener listener, String buttonName) {
        SelectionButtonDialogField checkBox = new SelectionButtonDialogField(SWT.CHECK);
        checkBox.setLabelText(buttonName);
        // The checkbox spans two columns of the parent's grid layout.
        checkBox.doFillIntoGrid(parent, 2);
        checkBox.setDialogFieldListener(listener);
        return checkBox;
    }

    /**
     * Creates an editor with a browse button. This method is used by the
     * subclasses of the <code>JSFWizardPage</code> classes. Using this method
     * avoids code duplication.
     * 
     * @param parent
     *            the container widget
     * @param editFieldName
     *            name of the edit field
     * @param buttonAdapter
     *            listener for the button
     * @param listener
     *            an event listener
     * @param maxFieldWidth
     *            maximum width allotted for the edit field
     */
    public static StringButtonDialogField createEditorWithBrowseButton(
            Composite parent, String editFieldName, IStringButtonAdapter buttonAdapter,
            IDialogFieldListener listener, int maxFieldWidth) {
        StringButtonDialogField dialogField = new StringButtonDialogField(buttonAdapter);
        dialogField.setLabelText(editFieldName);
        dialogField.setButtonLabel(IWizardStrings.BUTTON_BROWSE);
        // Takes three columns of the parent's grid, one each for the label, the text and the
        // Browse button.
        dialogField.doFillIntoGrid(parent, 3);
        LayoutUtil.setHorizontalGrabbing(dialogField.getTextControl(parent));
        // The width hint is in pixels. Callers pass getMaxFieldWidth(), which converts a character
        // count using the page font.
        LayoutUtil.setWidthHint(dialogField.getTextControl(parent),
                maxFieldWidth);
        dialogField.setDialogFieldListener(listener);
        return dialogField;
    }

    /**
     * Creates fields in the java source.
     * 
     * @param type
     *            the type for which the fields are to be created
     * @param fields
     *            a list of <code>Property</code>.
     * @throws CoreException
     * @throws JavaModelException
     */
    public static void createFields(IType type, List fields)
            throws CoreException, JavaModelException {
        // A binary type has no source to add fields to, so null and binary types are skipped
        // without any error.
        if (type == null || type.isBinary()) {
            return;
        }
        // Keyed by property name, so fields reach CodegenUtil sorted by name. With duplicate
        // names, only the class of the last property is kept. A null name makes TreeMap throw
        // NullPointerException.
        Map fieldToType = new TreeMap();
        for (Iterator i = fields.iterator(); i.hasNext();) {
            Property element = (Property) i.next();
            fieldToType.put(element.getPropertyName(), element.getPropertyClass());
        }
        CodegenUtil.addFields(type, fieldToType);
    }

    /**
     * Creates a list control. This method is used by the subclasses of the
     * <code>JSFWizardPage</code> classes. Using this method avoids code
     * duplication.
     * 
     * @param parent
     *            the container widget
     * @param adapter
     *            listener to be attached to this control.
     * @param labelProvider
     *            label provider for the content of the control.
     * @param columns
     *            the columns to be used in the table
     */
    public static ListDialogField createListControl(Composite parent,
            IListAdapter adapter, ILabelProvider labelProvider,
            String fieldName, String[] columns) {
        ListDialogField dialogField = new ListDialogField(adapter,
                IWizardStrings.BUTTONS_LIST_EDITING, labelProvider);
        if (fieldName != null) {
            dialogField.setLabelText(fieldName);
        }
        dialogField.setTableColumns(new ListDialogField.ColumnsDescription(
                columns, true));
        dialogField.doFillIntoGrid(parent, 3);
        Control listControl = dialogField.getListControl(parent);
        LayoutUtil.setHorizontalGrabbing(listControl);
        setVerticalGrabbing(listControl);
        // The button at index 2 of BUTTONS_LIST_EDITING, counting from 0, acts as the Remove
        // button.
        dialogField.setRemoveButtonIndex(2);
        dialogField.setElements(new LinkedList()); // empty list.
        // The button at index 1 starts disabled while the list is still empty.
        dialogField.enableButton(1, false);
        return dialogField;
    }

    /**
     * Makes the control grab the excess vertical space of its grid layout.
     */
    public static void setVerticalGrabbing(Control control) {
        // The control's layout data must already be a GridData, as set by doFillIntoGrid. Calling
        // this earlier fails with a NullPointerException or ClassCastException.
        GridData data = (GridData) control.getLayoutData();
        data.grabExcessVerticalSpace = true;
    }

    /**
     * Creates a tab for the wizard's tabbed pane.
     * 
     * @param tabFolder
     *            the tabfolder for the tabbed pane.
     * @param tabLabel
     *            label for the newly created tab.
     * @param nColumns
     *            number of columns in the contents of this tab.
     */

    public static Composite createTab(TabFolder tabFolder, String tabLabel,
            int nColumns) {
        TabItem tabItem;
        Composite tabContents;
        // Each new tab is appended, so tabs appear in the order this method is called.
        tabItem = new TabItem(tabFolder, SWT.NONE);
        // The contents must have the TabFolder itself as parent, otherwise TabItem.setControl
        // rejects them.
        tabContents = new Composite(tabFolder, SWT.NONE);
        GridLayout attributesTabLayout = new GridLayout(nColumns, false);
        tabContents.setLayout(attributesTabLayout);
        tabItem.setText(tabLabel);
        tabItem.setControl(tabContents);
        return tabContents;
    }

    /**
     * Creates the tab folder for the wizard's tabbed pane. The wizard pane
     * manager expects a "grid" layout.
     * 
     * @param parent
     *            the parent widget for the tab folder widget.
     */
    public static TabFolder createTabFolder(Composite parent) {
        TabFolder tabFolder = new TabFolder(parent, SWT.NONE);
        // FILL_BOTH already covers horizontal fill. The span of 3 assumes the parent uses a
        // three-column grid.
        GridData tabFolderLayoutData = new GridData(GridData.FILL_HORIZONTAL
                | GridData.FILL_BOTH);
        tabFolderLayoutData.horizontalSpan = 3;
        tabFolder.setLayoutData(tabFolderLayoutData);
        return tabFolder;
    }

    /**
     * Creates a text field. This method is used by the subclasses of the
     * <code>JSFWizardPage</code> classes to avoid code duplication. Does not
     * use a height hint, it gives 3 columns.
     * 
     * @param parent
     *            The container in which the field is to be created.
     * @param fieldName
     *            name of the text field.
     * @param listener
     *            event listener for this field.
     */
    public static StringDialogField createTextField(Composite parent,
            String fieldName, IDialogFieldListener listener) {
        StringDialogField newField = new StringDialogField();
        newField.setLabelText(fieldName);
        // The label and the text take two columns. The empty space added below fills the third, so
        // the next field starts on a new row of a three-column grid.
        newField.doFillIntoGrid(parent, 2);
        newField.setDialogFieldListener(listener);
        LayoutUtil.setHorizontalGrabbing(newField.getTextControl(parent));
        DialogField.createEmptySpace(parent); // fills the third column.
        return newField;
    }

    /**
     * Returns an empty string if the input is null or blank; otherwise returns
     * the input.
     */
    public static String emptyIfNull(String string) {
        // Whitespace-only input also maps to "". Any other input is returned untrimmed, so " a "
        // stays " a ".
        if (string == null || string.trim().length() == 0) {
            return "";
        }
        return string;
    }

    /**
     * A utility routine which formats the input pattern with substitution
     * values specified in the array.
     * 
     * @param pattern
     *            with substitution holes to be filled
     * @param property
     *            inserted in the substitution holes.
     * 
     * @return String returns the formatted string.
     */
    public static String format(String pattern, String property) {
        // Replaces {0} with property, e.g. "Missing {0}" with "Name" gives "Missing Name". Single
        // quotes in the pattern are MessageFormat escapes.
        return MessageFormat.format(pattern,
                new String[] { property });
    }

    /**
     * A utility routine which formats the input pattern with substitution
     * values specified in the array.
     * 
     * @param pattern
     *            with substitution holes to be filled
     * @param property1
     *            inserted in the substitution holes.
     * @param property2
     *            inserted in the substitution holes.
     * 
     * @return String returns the formatted string.
     */
    private static String format(String pattern, String property1,
            String property2) {
        // property1 fills {0} and property2 fills {1}.
        return MessageFormat.format(pattern, new String[] { property1,
                property2 });
    }

    private static Shell getWorkbenchShell() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    /**
     * This method creates controls for the Attributes tab of a
     * <code>JSFWizardPage</code>.
     * 
     * @param tabFolder
     *            the tabfolder for the tab pane
     * @param pageInstance
     *            the host page for this tab
     * @return Attributes list dialog field
     */

    public static ListDialogField initAttributesTab(JSFWizardPage pageInstance, TabFolder tabFolder) {
        Composite attributesTabContents;
        ListDialogField attributes;
        attributesTabContents = createTab(
                tabFolder, IWizardStrings.TAB_ATTRIBUTES, 3);
        attributesTabContents.setLayout(new GridLayout(3, false));
        AttributeListAdapter adapter = new AttributeListAdapter(pageInstance);
        attributes = createListControl(attributesTabContents, adapter,
                new AttributeLabelProvider(), null,
                IWizardStrings.COLUMNS);
        // The same adapter serves as both the list adapter and the field listener.
        attributes.setDialogFieldListener(adapter);
        return attributes;
    }

    /**
     * This method creates controls for the Description tab of a
     * <code>JSFWizardPage</code>.
     * 
     * @param tabFolder
     *            the tabfolder for the tab pane
     * @param listener
     *            event listener for the description field
     * @return Description text dialog field
     */

    public static MultilineTextDialogField initDescriptionTab(TabFolder tabFolder,
			IDialogFieldListener listener) {

        Composite descriptionTabContents;
        MultilineTextDialogField description;
        descriptionTabContents = createTab(
                tabFolder, IWizardStrings.TAB_DESCRIPTION, 1);
        description = new MultilineTextDialogField(listener);
        description.setLabelText(IWizardStrings.TAB_DESCRIPTION + ':');
        description.doFillIntoGrid(descriptionTabContents, 2);
        Text textControl = description
                .getTextControl(descriptionTabContents);
        LayoutUtil.setHorizontalGrabbing(textControl);
        setVerticalGrabbing(textControl);
        return description;
    }

    /**
     * This method creates controls for the Properties tab of a
     * <code>JSFWizardPage</code>.
     * 
     * @param tabFolder
     *            the tabfolder for the tab pane
     * @param pageInstance
     *            the host page for this tab
     * @return Properties list dialog field
     */
    public static ListDialogField initPropertiesTab(JSFWizardPage pageInstance, TabFolder tabFolder,
            SelectionButtonDialogField generateGettersSetters) {
        Composite propertiesTabContents;
        ListDialogField properties;
        propertiesTabContents = createTab(
                tabFolder, IWizardStrings.TAB_PROPERTIES, 3);
        PropertyListAdapter adapter = new PropertyListAdapter(pageInstance);
        properties = createListControl(propertiesTabContents, adapter,
                new PropertyLabelProvider(), null,
                IWizardStrings.COLUMNS);
        properties.setDialogFieldListener(adapter);
        // The getter/setter checkbox is optional. When given, it goes below the list across all
        // three columns.
        if (generateGettersSetters != null) {
            generateGettersSetters
                    .setLabelText(IWizardStrings.BUTTON_GENERATE_GETTERSETTER);
            generateGettersSetters.doFillIntoGrid(propertiesTabContents, 3);
        }
        return properties;
    }

    /**
     * Converts an iterator to a <code>java.util.List</code>.
     * 
     * @param iterator
     */
    public static List iteratorToList(Iterator iterator) {
        // Returns a new list and leaves the iterator exhausted.
        List elements = new LinkedList();
        for (; iterator.hasNext();) {
            elements.add(iterator.next());
        }
        return elements;
    }

    /**
     * Provides logging functionality to the subclasses of
     * <code>JSFWizardPage</code>.
     */

    protected static void log(String message, Exception exception) {
        JSFCore.getDefault().log(message, exception);
    }

    public static IFile pickFile(final IContainer rootContainer,
            final List currentSelection, final ViewerFilter filter) {
    	return UIUtil.pickFile(rootContainer, currentSelection, filter);
    }

    /**
     * Tests whether the specified class extends/implements a specified base
     * class.
     * 
     * @param currClass
     *            the class to be tested.
     * @param superClass
     *            the base class specified by the user.
     */
    public static IStatus testConcreteClassExtending(IType currClass,
            IType superClass) throws JavaModelException {
        // once the type and the superType are found, it is time to compare
        // them
        ITypeHierarchy superClasses = currClass.newSupertypeHierarchy(null);
        if (superClasses == null) {
            return new StatusInfo(
                    IStatus.ERROR,
                    format(
                            IWizardStrings.ERROR_CANNOT_BUILD_HIERARCHY,
                            currClass.getFullyQualifiedName()));
        }
        // A supertype hierarchy also contains its focus type, so a class tested against itself
        // passes. The message names "implement" for an interface and "extend" for a class.
        if (!superClasses.contains(superClass)) {
            if (superClass.isInterface()) {
                return new StatusInfo(IStatus.ERROR, format(
                        IWizardStrings.ERROR_DOES_NOT_IMPLEMENT, currClass
                                .getFullyQualifiedName(), superClass
                                .getFullyQualifiedName()));
            }
            return new StatusInfo(IStatus.ERROR, format(
                    IWizardStrings.ERROR_DOES_NOT_EXTEND, currClass
                            .getFullyQualifiedName(), superClass
                            .getFullyQualifiedName()));
        }
        return OK_STATUS;
    }

    /**
     * Tests if an action specified by user can modify the java class file.
     * Requires that the type is not a read-only or binary (from jar file), and
     * should have no unsaved changes.
     */
    public static IStatus testGettersSettersCanBeAdded(IType type) {
        try {
            if (type.isBinary() || type.isReadOnly()) {
                return new StatusInfo(IStatus.ERROR,
                        IWizardStrings.ERROR_CLASS_IS_NOT_EDITABLE);
            }
            // IType.getCompilationUnit() is null for binary types, so the binary check above must
            // come first. Only a saved, writable source type passes.
            if (!type.getCompilationUnit().hasUnsavedChanges()) {
            	return OK_STATUS;
            }

            return new StatusInfo(IStatus.ERROR,
                    IWizardStrings.ERROR_TYPE_IS_EDITED);
        } catch (JavaModelException exception) {
            // Model failures are logged and returned as an ERROR status, so callers never receive
            // the exception.
            JSFCore.getDefault().log(exception);
            return new StatusInfo(IStatus.ERROR,
                    exception.getLocalizedMessage());
        }
    }

    public static IStatus testJavaAttribute(StringDialogField field,
            String fieldName) {
        // The required check runs first, so an empty field gets the missing-value message rather
        // than the JavaConventions one. The name is trimmed before validation.
        IStatus status = testRequiredField(field, fieldName);
        if (status.getSeverity() == IStatus.OK) {
            String attributeName = field.getText().trim();
            return JavaConventions.validateFieldName(attributeName);
        }
        return status;
    }

    /**
     * Tests if the field is empty.
     *  
     */
    public static IStatus testRequiredField(StringDialogField requiredField,
            String fieldName) {
        // Whitespace-only text counts as missing.
        if (requiredField.getText().trim().length() == 0) {
            return new StatusInfo(IStatus.ERROR, format(IWizardStrings.ERROR_MISSING_VALUE, fieldName));
        }
        return OK_STATUS;
    }

    /**
     * Tests if the specified class is a concrete class extending the
     * specified base class.
     * 
     * @param superClass
     *            the class to be tested.
     * @param superDefault
     *            the base class the tested class must extend.
     * @param javaProject
     *            the project in which the base class is looked up.
     * @return IStatus the status of the test.
     */
    public static IStatus testTypeExtends(IType superClass, Class superDefault, IJavaProject javaProject){
            try {
                IType compareSuperType = javaProject
                        .findType(superDefault.getName());
                // With no class selected, the result is OK.
                if (superClass != null) {
                    // The tested class must be concrete, so interfaces and abstract classes are
                    // rejected before any hierarchy is built.
                    if (superClass.isInterface()
                            || (Flags.isAbstract(superClass.getFlags()))) {
                        return new StatusInfo(
                                IStatus.ERROR,
                                format(
                                        IWizardStrings.ERROR_NOT_A_CONCRETE_CLASS,
                                        superClass.getFullyQualifiedName()));
                    }

                    // Object's class is cached in a static field on first use.
                    if (objectClass==null) {
                		try {
 	                       Class clazz = Class.forName("java.lang.Object");
		                    objectClass =clazz;
 						} catch (ClassNotFoundException e) {
                			throw new NoClassDefFoundError(e.getMessage());
						}  
                    }

                    // When the required base is Object, every concrete class passes and no
                    // hierarchy is built. The concrete-class check above still applies.
                    if (objectClass.equals(superDefault))
                        return OK_STATUS;
                    if (compareSuperType == null) {
                        return new StatusInfo(IStatus.ERROR, format(
                                IWizardStrings.ERROR_DOES_NOT_EXIST, superDefault.getName()));
                    }
                    IStatus status = testConcreteClassExtending(superClass,
                            compareSuperType);
                    if (status != null) {
                        return status;
                    }
                }
                return OK_STATUS;
            } catch (JavaModelException exception) { // this is caused due to a
                                                     // broken
                // AST. Let the user fix it and
                // return the message.
                JSFPageUtil
                        .log(IWizardStrings.ERROR_BROKEN_AST, exception);
                return new StatusInfo(IStatus.ERROR, exception
                        .getLocalizedMessage());
            }
    }

    /**
     * Tests if the qualified name specified by the parameter is a valid java
     * qualified class name.
     * 
     * @param packageDotClass
     *            the fully qualified Name to be tested.
     */
    public static IStatus validateNewClassName(String packageDotClass) {
        // Splits at the last dot, e.g. "com.acme.Foo" gives package "com.acme" and class "Foo". A
        // name without a dot gets a default-package warning instead of package validation.
        int lastIndex = packageDotClass.lastIndexOf('.');
        String packageName;
        String className;
        IStatus status;
        if (lastIndex < 0) {
            className = packageDotClass; // save the last token after '.'
            status = new StatusInfo(IStatus.WARNING, format(
                    IWizardStrings.WARNING_DEFAULT_PACKAGE, className));
        } else { // full name is specified.
            packageName = packageDotClass.substring(0, lastIndex);
            status = JavaConventions.validatePackageName(packageName);
            className = packageDotClass.substring(lastIndex + 1);
        }
        IStatus classStatus = JavaConventions.validateJavaTypeName(className);
        // The result is the worse of the package and class statuses.
        return StatusUtil.getMoreSevere(status, classStatus);
    }

    /**
     * Tests if string specified by the user is a Java primitive type or an
     * array of a primitive or existing type. Returns null for any other entry.
     * 
     * @param entry
     *            a specification for bundle entry.
     */
    public static IStatus validatePrimitiveOrArrayEntry(String entry,
            IJavaProject javaProject) {
        // process all the variable elements that can be of primitive types
        // or arrays.
        if (entry.endsWith("[]")) { // test for the arrayness rest is
                                    // considered as a type.
            String arrayBase = entry.substring(0, entry.length() - 2).trim();
            // Whitespace before "[]" is trimmed, so "int []" matches "int". The lookup relies on
            // PRIMITIVE_TYPES being sorted.
            if (Arrays.binarySearch(PRIMITIVE_TYPES, arrayBase) >= 0) {
                return OK_STATUS;
            } else { // investigate for the base type
                try {
                    // A non-primitive base must be a type that findType resolves on the project's
                    // classpath.
                    if (javaProject.findType(arrayBase) == null) {
                        return new StatusInfo(IStatus.ERROR, format(
                                IWizardStrings.ERROR_DOES_NOT_EXIST, arrayBase));
                    }
                	return OK_STATUS;
                } catch (JavaModelException exception) {
                    JSFCore.getDefault().log(exception);
                    return new StatusInfo(IStatus.ERROR, exception
                            .getLocalizedMessage());
                }
            }
        }
        // Non-array entries are matched exactly without trimming, so " int" falls through to null.
        if (Arrays.binarySearch(PRIMITIVE_TYPES, entry) >= 0) {
        	return OK_STATUS;
        }
        // Null means the entry is neither a primitive nor an array, and the caller must check it
        // some other way.
        return null;
    }

    /**
     * Hide constructor in utility class
     * 
     *  
     */
    private JSFPageUtil() {
        super();
    }

	public static IStatus testValidELVariable(StringDialogField beanName) {
		IStatus status = JSFPageUtil.testRequiredField(beanName, IWizardStrings.FIELD_NAME);
		if (status.isOK()) {
			// Only ERROR from JavaConventions is turned into the EL message. A WARNING, e.g. a
			// discouraged name, still returns OK.
			status = JSFPageUtil.testJavaAttribute(beanName, IWizardStrings.FIELD_NAME);
			if (status.getSeverity() == IStatus.ERROR) {
				return new StatusInfo(IStatus.ERROR,
						format(IWizardStrings.ERROR_INVALID_EL_NAME, beanName.getText().trim()) );
			}
			return OK_STATUS;
		}
		return status;
	}
	
	/**
	 * Filled lazily by testTypeExtends.
	 */
	static Class objectClass;
}
