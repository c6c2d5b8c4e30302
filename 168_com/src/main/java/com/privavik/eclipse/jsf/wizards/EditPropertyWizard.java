/*
 * Edits one existing Property entry of the JSF config in a single-page wizard. The constructor
 * puts the wizard in edit mode and stores the ConfigHolder being edited. setPages builds a
 * NewPropertyWizardPage from the holder's Property. On finish, updateConfig copies the page's
 * result back into the holder, and then the inherited perform turns it into XML through
 * element2XML.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.facesmodel.ConfigHolder;
import com.privavik.eclipse.jsf.facesmodel.ModelXMLTransformerUtil;
import com.privavik.eclipse.jsf.facesmodel.Property;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import java.util.Collections;

import org.eclipse.jdt.core.IJavaProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EditPropertyWizard extends JSFConfigXMLElementWizard {
    
    private NewPropertyWizardPage page;
    
    public EditPropertyWizard(ConfigHolder configHolder, IJavaProject javaProject, JSFConfig jsfConfig) {
        super(javaProject, jsfConfig);
        setWindowTitle(Messages.EditPropertyWizard_title);
        setDefaultPageImageDescriptor(JSFImages.getImageDescriptor(JSFImages.PROPERTY_WIZ_ICON));
        // Edit mode makes the inherited updateJSFConfig replace the holder's existing node rather
        // than append a new element.
        setIsEditor(true);
        setEditData(configHolder);
    }
    
    protected Element element2XML(Document doc) {
        return ModelXMLTransformerUtil.property2XML(getPropery(), doc);
    }
    
    private Property getPropery() {
        return (Property) getConfig(Property.class);
    }
    
    public void setPages() {
            // The page starts with an empty list as its second argument; setPages must run before
            // perform, because updateConfig dereferences this field.
            page = new NewPropertyWizardPage(getPropery(), Collections.EMPTY_LIST);
            page.initJSFConfig(getConfig(), getJavaProject());
            addPage(page);
    }

    protected boolean shouldGenerateXML() {
        // Always true, so every finish goes on to rewrite the XML.
        return true;
    }

    protected void updateConfig() {
        // The page first writes its fields into the edit data, so the element it hands back
        // reflects the user's changes.
        page.updateEditData();
        getConfigHolder().setConfig(page.getElement());
    }
}
