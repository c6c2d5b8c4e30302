/*
 * Wizard page for a JSF converter, which is keyed either by a converter id or by the class it
 * converts for. One radio group switches a single text field between those two roles. makeIdMode
 * and makeClassMode keep the isIdMode flag, the label, the browse button, content assist and
 * class-entry registration in step, and processFieldChange calls them on radio changes. Validation
 * requires the converter class and the id or for-class value. When getter/setter generation is
 * ticked, validation also checks that the class can take them, and completeCodegeneration adds
 * fields for the listed properties to that class.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.ui.util.MultilineTextDialogField;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.facesmodel.Attribute;
import com.privavik.eclipse.jsf.facesmodel.Converter;
import com.privavik.eclipse.jsf.facesmodel.ModelUtil;
import com.privavik.eclipse.jsf.facesmodel.Property;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.contentassist.ContentAssistHandler;

public final class NewConverterWizardPage extends
        WizardPageWithCodegenSupport {

    /**
     * Java class content assist on the id field, enabled only while that field holds a for-class
     * name.
     */
    private ContentAssistHandler assistHandler;

    private ListDialogField attributes;

    private StringButtonDialogField converterClass;

    private SelectionButtonDialogFieldGroup converterType;

    private MultilineTextDialogField description;

    private SelectionButtonDialogField generateGetterSetter;

    private SelectionButtonDialogField generateSource;

    private StringButtonDialogField id;
    
    /**
     * True when the shared field holds a converter id, false when it holds a for-class name.
     * createFields overwrites the initial true through makeClassMode.
     */
    private boolean isIdMode = true;

    private ListDialogField properties;

    public NewConverterWizardPage() {
        super("CreateConverterWizardPage", //$NON-NLS-1$
                IWizardStrings.PAGE_TITLE_CONVERTER,
                IWizardStrings.PAGE_DESC_CONVERTER, new Converter());
    }

    public NewConverterWizardPage(Converter theConverter) {
        super("CreateConverterWizardPage", //$NON-NLS-1$
                IWizardStrings.PAGE_TITLE_EDITOR_CONVERTER,
                IWizardStrings.PAGE_DESC_EDITOR_CONVERTER, theConverter);
    }

    /**
     * Generation is offered only for the converter class field, and only while the generate
     * checkbox is ticked.
     */
    protected boolean canGenerateClassFor(StringButtonDialogField theField) {
        return theField == converterClass && generateSource.isSelected();
    }

    protected IStatus childValidate() {
        // The three slots hold converter class presence, getter/setter feasibility, and id or
        // for-class presence. getMostSevere returns the worst of them.
        IStatus[] results = new IStatus[3];

        results[0] = JSFPageUtil.testRequiredField(converterClass,
                IWizardStrings.FIELD_CONVERTER_CLASS_NAME);

        // The getter/setter check runs only when a class name is present, because findType needs
        // one.
        if (results[0].getSeverity() == IStatus.OK
                && generateGetterSetter.isSelected()) {
            try {
                results[1] = JSFPageUtil
                        .testGettersSettersCanBeAdded(findType(converterClass
                                .getText().trim()));
            } catch (JavaModelException e) {
                // A Java model failure becomes an error status on the page and is logged instead
                // of being thrown.
                results[1] = new StatusInfo(IStatus.ERROR, e
                        .getLocalizedMessage());
                JSFCore.getDefault().log(e);
            }
        } else
            results[1] = OK_STATUS;

        // The field name in the message follows the current mode, id or for-class.
        results[2] = JSFPageUtil.testRequiredField(id, isIdMode ? IWizardStrings.FIELD_CONVERTER_ID_NAME  : IWizardStrings.FIELD_FOR_CLASS_NAME);
        return StatusUtil.getMostSevere(results);
    }

    /**
     * Returns the converter type as the only changed element when properties were listed. For
     * example, with the box ticked and 2 properties the result is {parent}, and with 0 properties
     * it is the empty set.
     */
    protected Collection completeCodegeneration(IProgressMonitor theMonitor)
            throws CoreException {
        if (generateGetterSetter.isSelected()) {
            List props = properties.getElements();
            IType parent = findType(converterClass.getText().trim());
            JSFPageUtil.createFields(parent, props);
            return props.size() > 0 ? Collections.singleton(parent)
                    : Collections.EMPTY_SET;
        }
        return Collections.EMPTY_SET;
    }

    protected void createFields(Composite parent) {
        // Button 0 means converter id and button 1 means for-class. The page starts with button 1
        // selected, which matches the class mode set below.
        converterType = new SelectionButtonDialogFieldGroup(SWT.RADIO,
                IWizardStrings.BUTTONS_CONVERTER_ID_TYPE, 2);
        converterType.setSelection(0, false);
        converterType.setSelection(1, true);
        converterType.setLabelText(IWizardStrings.PROPERTY_CONVERTER_TYPE);
        converterType.doFillIntoGrid(parent, 3);
        converterType.setDialogFieldListener(getAdapter());

        id = JSFPageUtil.createEditorWithBrowseButton(parent,
                IWizardStrings.PROPERTY_CONVERTER_ID, getAdapter(),
                getAdapter(), convertWidthInCharsToPixels(60));
        Text text = id.getTextControl(parent);
        // The handler must exist before makeClassMode runs, because that method enables it.
        assistHandler = JSFPageUtil.addJavaClassContentAssist(text, contextProvider);
        assistHandler.setEnabled(false);
        
        // Puts the field into for-class mode to match the preselected radio button.
        makeClassMode();

        converterClass = createClassSelection(parent,
                IWizardStrings.PROPERTY_CONVERTER_CLASS,
                javax.faces.convert.Converter.class);

        TabFolder tabs = new TabFolder(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 3;
        tabs.setLayoutData(gd);
        createTabs(tabs);

        // canGenerateClassFor and so class generation depend on this checkbox.
        generateSource = JSFPageUtil.createCheckbox(parent, getAdapter(),
                IWizardStrings.BUTTON_GENERATE_JAVA);
    }

    private void createTabs(TabFolder theTabs) {
        attributes = JSFPageUtil.initAttributesTab(this, theTabs);

        // The checkbox is passed to initPropertiesTab instead of being laid out here.
        // childValidate and completeCodegeneration read its state.
        generateGetterSetter = new SelectionButtonDialogField(SWT.CHECK);
        generateGetterSetter.setDialogFieldListener(getAdapter());

        properties = JSFPageUtil.initPropertiesTab(this, theTabs,
                generateGetterSetter);
        description = JSFPageUtil.initDescriptionTab(theTabs, getAdapter());
    }

    protected void fieldControlPressed(DialogField theField) {
    }

    protected void fillElement(Object theElement) {
        Converter converter = (Converter) theElement;
        
        // Only one of converter id and for-class is set, chosen by the radio button. Unlike the
        // component page, these values are stored untrimmed.
        if (converterType.isSelected(0))
            converter.setConverterId(id.getText());
        else
            converter.setForClass(id.getText());
            
        converter.setConverterClass(converterClass.getText());
        List attrList = attributes.getElements();
        for (Iterator it = attrList.iterator(); it.hasNext();) {
            Attribute attr = (Attribute) it.next();
            converter.addAttribute(attr);
        }

        List propList = properties.getElements();
        for (Iterator it = propList.iterator(); it.hasNext();) {
            Property prop = (Property) it.next();
            converter.addProperty(prop);
        }

        ModelUtil.updateFirstDescription(converter, description.getText());
    }
    
    protected void initializeAsEditor() {
        Converter converter = (Converter) getElement();
        
        String realId = converter.getConverterId();
        // A null or empty converter id means the converter is keyed by class. The page then
        // selects the for-class button and mode and shows the for-class value.
        if (Util.isNullOrEmpty(realId)) {
            converterType.setSelection(0, false);
            converterType.setSelection(1, true);
            id.setText(JSFPageUtil.emptyIfNull(converter.getForClass()));
            makeClassMode();
        } else {
            converterType.setSelection(0, true);
            converterType.setSelection(1, false);
            id.setText(realId);
            makeIdMode();
        }
        
        converterClass.setText(JSFPageUtil.emptyIfNull(converter.getConverterClass()));
        
        attributes.setElements(JSFPageUtil.iteratorToList(converter.getAttributes()));
        properties.setElements(JSFPageUtil.iteratorToList(converter.getProperties()));
        

        // Missing descriptions give an empty string, and an existing one is trimmed before
        // display.
        String desc = ModelUtil.hasDescriptions(converter) ? Util
                .trimString(ModelUtil.getFirstDescription(converter)) : "";
        description.setText(desc);
    }
    
    /**
     * Registers the field as a class entry with java.lang.Object, then enables content assist and
     * the browse button and shows the for-class label.
     */
    private void makeClassMode() {
    	registerClassEntry(id, java.lang.Object.class);
    	isIdMode = false;
    	assistHandler.setEnabled(true);
    	id.setLabelText(IWizardStrings.PROPERTY_CONVERTER_FOR_CLASS);
    	id.enableButton(true);
    }
    
    /**
     * Undoes makeClassMode: deregisters the class entry, turns off assist and the browse button,
     * and shows the id label.
     */
    private void makeIdMode() {
    	deregisterClassEntry(id);
    	isIdMode = true;
    	assistHandler.setEnabled(false);
    	id.setLabelText(IWizardStrings.PROPERTY_CONVERTER_ID);
    	id.enableButton(false);
    }
    
    /**
     * The mode switches only when the radio state differs from isIdMode, so clicking the button
     * that is already selected changes nothing. Every change is still passed on to the base class.
     */
    protected void processFieldChange(DialogField theField) {

        if (theField == converterType) {
            boolean val = converterType.isSelected(0);
            if (val != isIdMode) {
                if (val)
                    makeIdMode();
                else
                    makeClassMode();
                isIdMode = val;
            }
        }
    	super.processFieldChange(theField);
	}

	protected void resetElement(Object theElement) {
        Converter converter = (Converter)theElement;

        // All three keys are nulled because fillElement sets only one of id and for-class.
        // Otherwise a value left in the other could stay in the model.
        converter.setConverterClass(null);
        converter.setConverterId(null);
        converter.setForClass(null);
        
        JSFPageUtil.clearIterator(converter.getProperties());
        JSFPageUtil.clearIterator(converter.getAttributes());
    }
}
