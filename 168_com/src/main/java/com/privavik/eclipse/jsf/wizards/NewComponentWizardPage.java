/*
 * Builds the wizard page for a JSF component definition. It holds a component type text field, a
 * class selection bound to UIComponent, and a tab folder with attribute, property and description
 * tabs. createFields builds the widgets, and in editor mode initializeAsEditor copies an existing
 * Component into them. resetElement and fillElement write the widgets back into the model object.
 * When resetElement runs before fillElement, the add loops rebuild the property and attribute
 * collections instead of appending to the entries already there.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.ui.util.MultilineTextDialogField;
import com.privavik.eclipse.jsf.facesmodel.Attribute;
import com.privavik.eclipse.jsf.facesmodel.Component;
import com.privavik.eclipse.jsf.facesmodel.ModelUtil;
import com.privavik.eclipse.jsf.facesmodel.Property;

import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;

public final class NewComponentWizardPage extends WizardPageWithCodegenSupport {

    private ListDialogField attributes;

    private StringButtonDialogField componentClass;

    private StringDialogField componentType;

    private MultilineTextDialogField description;

    private ListDialogField properties;

    /**
     * Creation mode: the page edits a new, empty Component.
     */
    public NewComponentWizardPage() {
        super("CreateComponentWizardPage", //$NON-NLS-1$
                IWizardStrings.PAGE_TITLE_COMPONENT,
                IWizardStrings.PAGE_DESC_COMPONENT, new Component());
    }

    /**
     * Editor mode: the given Component is the element the page loads from and writes back to.
     */
    public NewComponentWizardPage(Component theEdited) {
        super("CreateComponentWizardPage", IWizardStrings.PAGE_TITLE_EDITOR_COMPONENT, IWizardStrings.PAGE_DESC_EDITOR_COMPONENT, theEdited); //$NON-NLS-1$
    }

    /**
     * Returning false for every field means source generation is never offered for the component
     * class.
     */
    protected boolean canGenerateClassFor(StringButtonDialogField theField) {
        return false;
    }

    /**
     * Type and class are both required, and getMoreSevere reports the worse of the two. For
     * example, an empty type with a filled class still reports the type's error.
     */
    protected IStatus childValidate() {
        IStatus ctExists = JSFPageUtil.testRequiredField(componentType,
                IWizardStrings.FIELD_COMPONENT_TYPE);
        IStatus ccExists = JSFPageUtil.testRequiredField(componentClass,
                IWizardStrings.FIELD_COMPONENT_CLASS);
        return StatusUtil.getMoreSevere(ctExists, ccExists);
    }

    protected void createFields(Composite parent) {
        componentType = JSFPageUtil.createTextField(parent,
                IWizardStrings.PROPERTY_COMPONENT_TYPE, getAdapter());
        componentClass = createClassSelection(parent,
                IWizardStrings.PROPERTY_COMPONENT_CLASS,
                UIComponent.class);
        // The folder spans all three grid columns of the parent and fills both directions.
        TabFolder tabs = new TabFolder(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 3;
        tabs.setLayoutData(gd);
        createTabs(tabs);
    }

    private void createTabs(TabFolder theTabs) {
        attributes = JSFPageUtil.initAttributesTab(this, theTabs);
        // Passing null instead of a getter/setter checkbox means this properties tab has no
        // generation option.
        properties = JSFPageUtil.initPropertiesTab(this, theTabs, null);
        description = JSFPageUtil.initDescriptionTab(theTabs, getAdapter());
    }

    protected void fieldControlPressed(DialogField theField) {
    }

    protected void initializeAsEditor() {
        Component comp = (Component)getElement();
        
        // emptyIfNull keeps unset model values from reaching the text fields as null.
        componentClass.setText(JSFPageUtil.emptyIfNull(comp.getComponentClass()));
        componentType.setText(JSFPageUtil.emptyIfNull(comp.getComponentType()));
        
        attributes.setElements(JSFPageUtil.iteratorToList(comp.getAttributes()));
        properties.setElements(JSFPageUtil.iteratorToList(comp.getProperties()));
        
        // A component with no descriptions gets an empty string. A null can only come from
        // getFirstDescription, and the check below skips it.
        String desc = ModelUtil.hasDescriptions(comp) ? ModelUtil.getFirstDescription(comp) : "";
        if (desc != null)
            description.setText(desc);
    }
    
    protected void resetElement(Object theElement) {
        Component comp = (Component)theElement;
        
        // Clears both collections in place, so fillElement can add the list contents afresh.
        JSFPageUtil.clearIterator(comp.getProperties());
        JSFPageUtil.clearIterator(comp.getAttributes());
    }
    
    protected void fillElement(Object theElement) {
        Component comp = (Component)theElement;

        // Values are trimmed before storing, so whitespace around typed values never reaches the
        // model.
        comp.setComponentClass(componentClass.getText().trim());
        comp.setComponentType(componentType.getText().trim());

        List attrList = attributes.getElements();
        for (Iterator it = attrList.iterator(); it.hasNext();) {
            Attribute attr = (Attribute) it.next();
            comp.addAttribute(attr);
        }

        List propList = properties.getElements();
        for (Iterator it = propList.iterator(); it.hasNext();) {
            Property prop = (Property) it.next();
            comp.addProperty(prop);
        }

        // The trimmed description text is handed to ModelUtil as the component's first
        // description.
        ModelUtil.updateFirstDescription(comp, description.getText().trim());
    }

}
