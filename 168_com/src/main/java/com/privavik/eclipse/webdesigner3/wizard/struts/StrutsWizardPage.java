/*
 * Base for Struts wizard pages whose one shared rule is that the property field must not be blank.
 * Subclasses build their controls, including property, in createControl. Each dialog field change
 * reruns validate and passes its status to updateStatus, while the other field events do nothing.
 * getProperty returns the field's current text.
 */
package com.privavik.eclipse.webdesigner3.wizard.struts;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.widgets.Composite;

public abstract class StrutsWizardPage extends NewCoreWizardPage {
    protected StringDialogField property;
    
    public StrutsWizardPage( String pageName, String pageTitle, String pageDescription, String imageDescriptor )
    {
        super( pageName );
        setTitle( pageTitle );
        setDescription( pageDescription );
        // The last constructor argument is a key looked up through WebDesignerImages, not a
        // ready-made descriptor.
        setImageDescriptor( WebDesignerImages.getDescriptor( imageDescriptor ));
    }
    
    protected void dialogFieldControlPressed( DialogField dialogField )
    {
    }

    protected void dialogFieldCustomButtonPressed( DialogField dialogField, int index )
    {
    }

    protected void dialogFieldChanged( DialogField dialogField )
    {
        // Every field change revalidates the whole page, so subclasses extend the checks by
        // overriding validate rather than this method.
        updateStatus( validate());
    }
    
    protected void dialogFieldListSelectionChanged( DialogField dialogField )
    {
    }
    
    protected void dialogFieldDoubleClicked( DialogField dialogField )
    {
    }
    
    public abstract void createControl(Composite parent);
    
    protected void initializeDefaults()
    {
    }
    
    /**
     * Returns OK_STATUS when property has text and an error status when it is null or empty; it
     * reads property, so a subclass must create that field before any field change reaches this
     * method.
     */
    protected IStatus validate()
    {
        IStatus status = OK_STATUS;
        if ( Util.isNullOrEmpty( property.getText()))
            status = new StatusInfo( IStatus.ERROR, Messages.StrutsWizardPage_error_property_is_blank ); 
        return status;
    }
    
    public String getProperty()
    {
        return property.getText();
    }
}
