/*
 * Fills the Spring bean wizard with default constructor-argument and property entries for a Java
 * type found in the project, and answers questions about Spring bean configuration models.
 * getConstructorArguments and getExistingProperties both look the type up and ask the ASTUtil
 * helpers for constructor signatures or property types. They hand each type name to
 * createPropertyData, which picks a default value element. Choices go through dialogs opened on
 * the active workbench window's shell. Lookup failures, cancellations and Java model exceptions
 * hand back the caller's existing collection.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.util.ASTUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springframework.SpringframeworkPlugin;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.CollectionData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.ConstructorArgData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.IXMLGenerator;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.NullData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.PropertyData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.ValueData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.springframework.ide.eclipse.beans.core.internal.model.AbstractBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBeansModelElement;
import org.springframework.ide.eclipse.core.model.IModelElement;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

public final class SpringWizardUtils {

    /**
     * Numeric primitives and char default to "0"; boolean is kept out of this list because its
     * default is "false".
     */
    private static final Collection PRIMITIVES = Arrays.asList(new String[] { "byte", "char", "double", "float", "int", "long", "short" });

    /**
     * Chooses a default entry for one declared type name. Primitives become value entries. A
     * resolvable type is classified by its supertype hierarchy, tested against Map first, then
     * Set, then List, so a type implementing both Map and List yields a map. Anything else,
     * including a name the project cannot resolve, gets a null entry. For example, int gives a
     * value of 0 and java.util.ArrayList gives an empty list collection.
     */
    private static IXMLGenerator createPropertyData(String propertyClass, IJavaProject project, IType mapType, IType setType, IType listType) throws JavaModelException {
        IXMLGenerator data;
        if (PRIMITIVES.contains(propertyClass)) {
            data = new ValueData(propertyClass, "0");
        } else if ("boolean".equals(propertyClass)) {
            data = new ValueData(propertyClass, "false");
        } else {
            IType propertyType = project.findType(propertyClass);
            if (propertyType != null) {
                ITypeHierarchy hierarchy = propertyType.newSupertypeHierarchy(null);
                // collection kinds: 6 = map, 5 = set, 4 = list
                if (hierarchy.contains(mapType)) {
                    data = new CollectionData(6, Collections.EMPTY_LIST);
                } else if (hierarchy.contains(setType)) {
                    data = new CollectionData(5, Collections.EMPTY_LIST);
                } else if (hierarchy.contains(listType)) {
                    data = new CollectionData(4, Collections.EMPTY_LIST);
                } else {
                    data = new NullData();
                }
            } else {
                data = new NullData();
            }
        }
        return data;
    }

    /**
     * Returns a fresh argument list for one constructor of the type. existingArgs comes back
     * unchanged when the type is unknown, has no visible constructors, the user cancels the choice
     * or declines the reset, or the Java model throws. Each element of the helper's collection is
     * itself a collection of parameter type names, one per constructor.
     */
    public static Collection getConstructorArguments(String typeName, IJavaProject project, Collection existingArgs) {
        try {
            IType type = project.findType(typeName);
            if (type == null) {
                return existingArgs;
            }
            Collection collection = ASTUtil.findConstructorArguments(type);
            if (collection.isEmpty()) {
                MessageDialog.openInformation(getShell(), Messages.SpringWizardUtils_dialog_No_Constructor_Available,
                        MessageFormat.format(Messages.SpringWizardUtils_message_class_have_not_visible_constructors, typeName));
                return existingArgs;
            }
            final Collection arguments;
            // With a single constructor, no choice dialog is shown.
            if (collection.size() == 1) {
                arguments = (Collection)collection.iterator().next();
            } else {
                arguments = pickConstructor(collection);
            }
            if (arguments == null) {
                return existingArgs;
            }
            // Confirmation is asked only when there is something to overwrite; an empty existing
            // list is replaced without asking.
            if (!existingArgs.isEmpty() && !MessageDialog.openConfirm(getShell(), Messages.SpringWizardUtils_messageDialog_New_Spring_Bean,
                    Messages.SpringWizardUtils_message_Property_list_will_be_reseted_Do_you_want_to_continue)) {
                return existingArgs;
            }
            return createNewCtorArgumentsList(arguments, project);
        } catch (JavaModelException e) {
            SpringframeworkPlugin.getDefault().log(e);
            return existingArgs;
        }
    }

    private static Shell getShell() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    /**
     * Map, Set and List are resolved once here and reused for every argument. Arguments are named
     * by position from zero: parameters (int, java.util.Map) give "0" with value 0 and "1" with an
     * empty map.
     */
    private static Collection createNewCtorArgumentsList(Collection arguments, IJavaProject project) throws JavaModelException {
        Collection newList = new ArrayList(arguments.size());
        IType mapType = project.findType(Map.class.getName());
        IType setType = project.findType(Set.class.getName());
        IType listType = project.findType(List.class.getName());
        int index = 0;
        for (Iterator argIterator = arguments.iterator(); argIterator.hasNext();) {
            String argType = (String)argIterator.next();
            IXMLGenerator propertyData = createPropertyData(argType, project, mapType, setType, listType);
            ConstructorArgData data = new ConstructorArgData(String.valueOf(index++), argType, propertyData);
            newList.add(data);
        }
        return newList;
    }

    /**
     * Shows a constructor as its comma-joined parameter types, e.g. "int, java.lang.String", or
     * shows the no-arguments message for a constructor without parameters.
     */
    private static final class CtorLabelProvider extends LabelProvider {

        public String getText(Object element) {
            if (((Collection)element).isEmpty()) {
                return Messages.SpringWizardUtils_message_No_arguments;
            }
            Iterator i = ((Collection)element).iterator();
            StringBuffer args = new StringBuffer((String)i.next());
            while (i.hasNext()) {
                args.append(", ").append(i.next());
            }
            return args.toString();
        }
    }

    /**
     * Preselects the first constructor. Returns the first selected signature on OK, and null on
     * cancel or close, which the caller treats as keeping the old arguments.
     */
    private static Collection pickConstructor(Collection collection) {
        ListDialog dialog = new ListDialog(getShell());
        dialog.setLabelProvider(new CtorLabelProvider());
        dialog.setContentProvider(new ArrayContentProvider());
        dialog.setInput(collection.toArray());
        dialog.setMessage(Messages.SpringWizardUtils_message_Select_constructor);
        dialog.setTitle(Messages.SpringWizardUtils_title_New_Spring_Bean);
        dialog.setInitialElementSelections(Collections.singletonList(collection.iterator().next()));
        int result = dialog.open();
        if (result == IDialogConstants.OK_ID) {
            return (Collection)dialog.getResult()[0];
        }
        return null;
    }

    /**
     * Appends newly found properties after the existing ones. Names already present are first
     * removed from the found map, so existing entries keep their values and are not duplicated.
     * E.g. existing [name] and found {name: String, age: int} give [name as it was, age with value
     * 0]. A blank type name or a null project returns the list untouched. An empty property map
     * still yields a new copy after the information dialog.
     */
    public static Collection getExistingProperties(String typeName, IJavaProject project, List existingProperties) {
        try {
            if (!Util.isNullOrEmpty(typeName) && project != null) {
                IType type = project.findType(typeName);
                if (type == null) {
                    return existingProperties;
                }
                Map map = ASTUtil.findProperties(type);
                if (map.isEmpty()) {
                    MessageDialog.openInformation(getShell(), Messages.SpringWizardUtils_message_No_Properties_Available,
                            MessageFormat.format(Messages.SpringWizardUtils_message_class_have_not_visible_constructors, typeName));
                }
                for (Iterator i = existingProperties.iterator(); i.hasNext();) {
                    PropertyData property = (PropertyData)i.next();
                    map.remove(property.name);
                }
                IType mapType = project.findType(Map.class.getName());
                IType setType = project.findType(Set.class.getName());
                IType listType = project.findType(List.class.getName());
                Collection properties = new ArrayList(existingProperties.size() + map.size());
                properties.addAll(existingProperties);
                for (Iterator keyIterator = map.keySet().iterator(); keyIterator.hasNext();) {
                    String property = (String)keyIterator.next();
                    String propertyClass = (String)map.get(property);
                    IXMLGenerator data = createPropertyData(propertyClass, project, mapType, setType, listType);
                    properties.add(new PropertyData(property, data));
                }
                return properties;
            }
            return existingProperties;
        } catch (CoreException exception) {
            SpringframeworkPlugin.getDefault().log(exception);
            return existingProperties;
        }
    }

    /**
     * A missing doctype counts as Spring 2 style; only a doctype whose public identifier matches
     * the Spring beans DTD marks the older format.
     */
    public static boolean isSpring2Config(IDOMModel model) {
        IDOMDocument doc = model.getDocument();
        DocumentType dt = doc.getDoctype();
        if (dt != null) {
            return !"-//SPRING//DTD BEAN//EN".equals(dt.getPublicId());
        }
        return true;
    }

    /**
     * Decides by namespace alone, so an element with no namespace URI returns false.
     */
    public static boolean isSpring2Config(Element element) {
        String namespace = element.getNamespaceURI();
        return "http://www.springframework.org/schema/beans".equals(namespace);
    }

    /**
     * Walks up the parent chain to the nearest bean config, and returns null when the chain ends
     * without reaching one.
     */
    public static AbstractBeansConfig getBeansConfig(IBeansModelElement element) {
        IModelElement parent = element.getElementParent();
        while (!(parent instanceof IBeansConfig)) {
            if (parent == null) {
                return null;
            }
            parent = parent.getElementParent();
        }
        return (AbstractBeansConfig)parent;
    }

    /**
     * The private constructor keeps the class from being instantiated; only its static helpers are
     * used.
     */
    private SpringWizardUtils() {
    }

}
