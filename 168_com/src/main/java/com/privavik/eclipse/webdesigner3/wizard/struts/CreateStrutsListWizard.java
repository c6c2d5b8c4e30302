/*
 * Builds the markup for a Struts select element from what CreateStrutsListWizardPage collected, as
 * a single-choice menu or, when constructed with list true, a multiple-selection list. addPages
 * creates the page with the same flag, and finishPage then reads it. The select start tag gets
 * name, property and value attributes when they are filled in, plus a multiple flag for lists. It
 * then holds one option or optionsCollection element per entry of the page's options list, in list
 * order. The finished string is kept in result and returned by getHtml, which gives null until
 * finishPage has run.
 */
package com.privavik.eclipse.webdesigner3.wizard.struts;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.DOMCoordinatorUtils;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CreateStrutsListWizard extends NewCoreWizard implements
   IWebdesignerWizard  {

    public static final String WINDOW_TITLE = Messages.CreateStrutsListWizard_0;
    
    private DesignEditSystem designEditSystem;
    private CreateStrutsListWizardPage wizardPage;
    /**
     * True for a multiple-selection list, false for a menu; it selects the page's wording and adds
     * multiple="true" to the tag.
     */
    private boolean list;
    /**
     * Markup produced by finishPage; null until the wizard finishes.
     */
    private String result;

    public CreateStrutsListWizard( DesignEditSystem theDesignEditSystem, boolean list ) {
        this.designEditSystem = theDesignEditSystem;
        this.list = list;
        setWindowTitle(WINDOW_TITLE);
    }

    protected void finishPage(IProgressMonitor monitor)
      throws InterruptedException, CoreException {

        // Every tag name below is built from this prefix, so the select tag and its nested option
        // tags share one taglib prefix.
        String tld = WizardUtil.getStrutsHTMLTLDPrefix( designEditSystem.getWebDesigner() );
        String designTag = DOMCoordinatorUtils.createTagName( tld, "select" ); //$NON-NLS-1$
        StringBuffer selectTag = new StringBuffer("<"); //$NON-NLS-1$
        selectTag.append( DOMCoordinatorUtils.createStartDesignTag( designTag, tld, "select" ) ); //$NON-NLS-1$
        
        String temp = wizardPage.getAttributeName();
        // Null or empty fields are left out instead of being written as empty attributes; the same
        // rule holds for each attribute below.
        if (!Util.isNullOrEmpty(temp)) {
            WizardUtil.addAttribute( selectTag, "name", temp ); //$NON-NLS-1$
        }
        
        temp = wizardPage.getProperty();
        if (!Util.isNullOrEmpty(temp)) {
            WizardUtil.addAttribute( selectTag, "property", temp ); //$NON-NLS-1$
        }
        
        temp = wizardPage.getInitialValue();
        if (!Util.isNullOrEmpty(temp)) {
            WizardUtil.addAttribute( selectTag, "value", temp ); //$NON-NLS-1$
        }
        
        if( list ) {
            WizardUtil.addAttribute( selectTag, "multiple", "true" ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        selectTag.append(">"); //$NON-NLS-1$
        
        // Entries are written in list order, which the page's up and down buttons control;
        // anything that is not an OptionBean is cast to OptionsCollectionBean, so the list must
        // hold only those two kinds or a ClassCastException follows.
        List optionsList = wizardPage.getOptions();
        Iterator iter = optionsList.iterator();
        while( iter.hasNext() ) {
            Object element = iter.next();
            if( element instanceof StrutsOptionsDialog.OptionBean ) {
                createOptionHTML(selectTag, tld, element);
            } else {
                createOptionsCollectionHTML(selectTag, tld, element);
            }
        }
        
        // Closes with the same prefixed design tag name that opened the element.
        selectTag.append( new StringBuffer("</").append( designTag ).append(">").toString() ); //$NON-NLS-1$
        this.result = selectTag.toString();
    }

    /**
     * Writes one optionsCollection element, mapping the bean's label property, attribute name,
     * bean property and value property onto the label, name, property and value attributes.
     */
    private void createOptionsCollectionHTML(StringBuffer html, String tld, Object element) {
        String optionDesignTag = DOMCoordinatorUtils.createTagName( tld, "optionsCollection" ); //$NON-NLS-1$
        html.append('<').append( DOMCoordinatorUtils.createStartDesignTag( optionDesignTag, tld, "optionsCollection" ) ); //$NON-NLS-1$
        String temp = ((StrutsOptionsDialog.OptionsCollectionBean)element).getLabelProperty();
        if (!Util.isNullOrEmpty(temp)) {
            WizardUtil.addAttribute( html, "label", temp ); //$NON-NLS-1$
        }
        
        temp = ((StrutsOptionsDialog.OptionsCollectionBean)element).getAttributeName();
        if (!Util.isNullOrEmpty(temp)) {
            WizardUtil.addAttribute( html, "name", temp ); //$NON-NLS-1$
        }
        
        temp = ((StrutsOptionsDialog.OptionsCollectionBean)element).getBeanProperty();
        if (!Util.isNullOrEmpty(temp)) {
            WizardUtil.addAttribute( html, "property", temp ); //$NON-NLS-1$
        }
        
        temp = ((StrutsOptionsDialog.OptionsCollectionBean)element).getValueProperty();
        if (!Util.isNullOrEmpty(temp)) {
            WizardUtil.addAttribute( html, "value", temp ); //$NON-NLS-1$
        }

        // The element is closed with an explicit end tag rather than self-closed, as with option
        // below.
        html.append("></").append( optionDesignTag ).append('>'); //$NON-NLS-1$
    }

    /**
     * Writes one option element whose key and value attributes come from the bean, each only when
     * non-empty.
     */
    private void createOptionHTML(StringBuffer html, String tld, Object element) {
        String optionDesignTag = DOMCoordinatorUtils.createTagName( tld, "option" ); //$NON-NLS-1$
        html.append('<').append( DOMCoordinatorUtils.createStartDesignTag( optionDesignTag, tld, "option" ) ); //$NON-NLS-1$
        String temp = ((StrutsOptionsDialog.OptionBean)element).getKey();
        if (!Util.isNullOrEmpty(temp)) {
            WizardUtil.addAttribute( html, "key", temp ); //$NON-NLS-1$
        }

        temp = ((StrutsOptionsDialog.OptionBean)element).getValue();
        if (!Util.isNullOrEmpty(temp)) {
            WizardUtil.addAttribute( html, "value", temp ); //$NON-NLS-1$
        }
        
        html.append("></").append( optionDesignTag ).append('>'); //$NON-NLS-1$
    }

    public void addPages() {
        super.addPages();

        // The wizard's list flag is passed on, so the page and its options dialogs use list or
        // menu wording to match the generated tag.
        wizardPage = new CreateStrutsListWizardPage( list );
        addPage( wizardPage );
    }

    public String getDescription() {
        return Messages.CreateStrutsListWizard_description; 
    }

    public String getHtml() {
        return result;
    }

}
