/*
 * Builds a palette action that opens a JSF control wizard whose class the caller picks. The
 * constructor sets the label, images and description, and keeps the class and the designer. Each
 * createWizard call makes a new wizard from that class and hands it the designer.
 */
package com.privavik.eclipse.webdesigner3.palette.actions.jsf;

import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.palette.actions.AbstractWizardAction;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.jsf.AddJsfControlWizard;

import org.eclipse.ui.texteditor.IUpdate;

public final class RunJSFWizardAction
    extends AbstractWizardAction
    implements IUpdate
{
    /**
     * Must be AddJsfControlWizard or a subclass with an accessible no-argument constructor.
     */
    private final Class wizardClass;
    private final WebDesigner3 designer;

    public RunJSFWizardAction( final String id,
                               final String name,
                               final String image,
                               final String disabledImage,
                               final String description,
                               final Class wizardClass,
                               final WebDesigner3 designer )
    {
        // The base class receives the designer's edit system, while the wizard later gets the
        // designer object itself.
        super( designer.getDesignEditSystem(), name, WebDesignerImages.getDescriptor( image ) );

        this.designer = designer;

        setId( id );
        setDescription( description );
        setToolTipText( description );
        setDisabledImageDescriptor( WebDesignerImages.getDescriptor( disabledImage ) );

        this.wizardClass = wizardClass;
    }

    protected IWebdesignerWizard createWizard()
    {
        // The wizard class is supplied by the palette entry and instantiated reflectively
        try
        {
            // A class of another type passes newInstance but then fails this cast with
            // ClassCastException.
            AddJsfControlWizard wizard = (AddJsfControlWizard)wizardClass.newInstance();
            wizard.setDesignEditSystem( designer );
            return wizard;
        }
        catch ( InstantiationException e )
        {
            // Reflection failures are rethrown unchecked, keeping the original cause.
            throw new RuntimeException( e );
        }
        catch ( IllegalAccessException e )
        {
            throw new RuntimeException( e );
        }
    }

    public void update()
    {

    }

}
