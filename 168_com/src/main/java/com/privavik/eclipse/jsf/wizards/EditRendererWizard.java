/*
 * Edits one existing Renderer entry in a single-page wizard, following the same sequence as the
 * property editor but without a default page image. The holder given to the constructor is the
 * edit target. setPages wraps that holder's Renderer in a NewRendererWizardPage. updateConfig
 * stores the page's element back into the holder before element2XML serialises the Renderer.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.facesmodel.ConfigHolder;
import com.privavik.eclipse.jsf.facesmodel.ModelXMLTransformerUtil;
import com.privavik.eclipse.jsf.facesmodel.Renderer;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import org.eclipse.jdt.core.IJavaProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EditRendererWizard extends JSFConfigXMLElementWizard {
    
    private NewRendererWizardPage page;
    
    public EditRendererWizard(ConfigHolder configHolder, IJavaProject javaProject, JSFConfig jsfConfig) {
        super(javaProject, jsfConfig);
        setWindowTitle(Messages.EditRendererWizard_title);
        setIsEditor(true);
        setEditData(configHolder);
    }
    
    protected Element element2XML(Document doc) {
        return ModelXMLTransformerUtil.renderer2XML(getRenderer(), doc);
    }
    
    private Renderer getRenderer() {
        return (Renderer) getConfig(Renderer.class);
    }
    
    /**
     * The page field is set here and must be set before updateConfig runs, or finishing fails on a
     * null page.
     */
    public void setPages() {
            page = new NewRendererWizardPage(getRenderer());
            page.initJSFConfig(getConfig(), getJavaProject());
            addPage(page);
    }

    protected boolean shouldGenerateXML() {
        return true;
    }

    protected void updateConfig() {
        page.updateEditData();
        // The holder is replaced with the page's element after updateEditData, so later XML
        // generation sees the edited renderer.
        getConfigHolder().setConfig(page.getElement());
    }
}
