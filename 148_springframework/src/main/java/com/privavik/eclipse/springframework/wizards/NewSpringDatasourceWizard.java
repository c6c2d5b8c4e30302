/*
 * Builds a single-page wizard that creates a datasource bean or edits an existing one. addPages
 * runs setupEditor and then builds the page either blank or from the reference element, depending
 * on the editor flag. On finish, create mode defers to the superclass. Edit mode does the same
 * when a target element is missing and the page is not multi-element; otherwise it edits the DOM
 * in place, replacing or appending the page's one or two elements under the reference element's
 * parent inside a model recording. Both modes then install JDBC driver libraries if the page asks
 * for it.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.hibernate.ui.DriverDetailsPage;
import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springframework.SpringImages;
import com.privavik.eclipse.springhibernate.wizard.NewSpringDatasourceWizardPage;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.springframework.ide.eclipse.beans.core.internal.model.AbstractBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NewSpringDatasourceWizard extends NewSpringBeanWizard {

    private static final String WINDOW_TITLE = Messages.NewSpringDatasourceWizard_title_Data_Source_Wizard;
    
    private NewSpringDatasourceWizardPage wizardPage;

    public NewSpringDatasourceWizard(AbstractBeansConfig configNode) {        
        super(configNode);
        setWindowTitle(WINDOW_TITLE);
        setDefaultPageImageDescriptor(SpringImages.getImageDescriptor(SpringImages.DATASOURCE_WIZ_ICON));
    }

    public NewSpringDatasourceWizard( IBean beanNode ) {
        super(beanNode);
        setWindowTitle(WINDOW_TITLE);        
    }
    
    /** Use this constructor to create or edit the datasource bean alone (no hibernate SessionFactory help). 
     */
    
    public NewSpringDatasourceWizard( IJavaProject jProject, IDOMModel model, Element refElement ) {
        super(jProject, model, refElement);
        setWindowTitle(WINDOW_TITLE);
        setDefaultPageImageDescriptor(SpringImages.getImageDescriptor(SpringImages.DATASOURCE_WIZ_ICON));
    }
        
    public void addPages() {
        // setupEditor runs first because the editor flag it sets decides which page constructor is
        // used.
        setupEditor();
        if (!editor) {
            wizardPage = new NewSpringDatasourceWizardPage(getJavaProject(), 1);
        } else {
            // In edit mode, the page is filled from the existing reference element.
            wizardPage = new NewSpringDatasourceWizardPage(getJavaProject(), refElement);
        }
        addPage(wizardPage);
    }

    protected boolean isPNamespaceSelection() {
        return false;
    }
    
    protected void finishPage( IProgressMonitor pMon ) throws InterruptedException, CoreException {
        if (! editor){
            super.finishPage(pMon);
        } else {
            Element dsTarget = wizardPage.getDSTarget();
            Element ucDSElement = wizardPage.getUCDSElement();
            // If either old element is missing and the page is not in multi-element mode, the
            // superclass finish is used instead of the in-place edit.
            if ((dsTarget==null || ucDSElement == null) && !wizardPage.isMultiElement()){
                super.finishPage(pMon);
            } else {         
                // If the wizard was built without a model, it is taken from the config file before
                // editing.
                if (model==null){
                    model = configFile.getXMLModel();
                }
                // The DOM changes below are made between beginRecording and endRecording on the
                // same model, with this wizard as the requester.
                model.beginRecording(this);
    
                Document document = model.getDocument();
                Element[] newElements = toXML(document);
                Node parentNode = refElement.getParentNode();
                // The first new element replaces the old datasource element in place when one
                // exists; otherwise it is appended under the reference element's parent.
                if (dsTarget != null){
                    parentNode.replaceChild(newElements[0], dsTarget);
                } else {
                    parentNode.appendChild(newElements[0]);                    
                }                
                format(newElements[0]);
                // A second new element replaces the old second element or is appended. When only
                // one element is produced, the old second element is removed.
                if (newElements.length>1){
                    if (ucDSElement!=null){
                        parentNode.replaceChild(newElements[1], ucDSElement);
                    } else {
                        parentNode.appendChild(newElements[1]);
                    }
                    format(newElements[1]);
                } else {
                    parentNode.removeChild(ucDSElement);
                }
                model.endRecording(this);
            }
        }
        // Driver libraries are installed in create and edit mode alike, after the XML has been
        // written.
        if (wizardPage.copyJdbcDrivers()){
            DriverDetailsPage.installJdbcDriverLibs(getJavaProject().getProject(), wizardPage.getProfile());
        }        
    }
        
    protected Element[] toXML( Document document ) {
        return wizardPage.toXML(document);
    }
    
}
