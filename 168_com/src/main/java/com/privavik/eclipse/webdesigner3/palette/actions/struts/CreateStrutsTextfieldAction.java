/*
 * Palette action whose createWizard hook builds a CreateStrutsTextfieldWizard with its flag set to
 * false for the design edit system given at construction. CreateStrutsPasswordAction builds the
 * same wizard with true. The constructor sets the id, text, tooltip, description and both icons.
 */
package com.privavik.eclipse.webdesigner3.palette.actions.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.palette.actions.AbstractWizardAction;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.struts.CreateStrutsTextfieldWizard;

public class CreateStrutsTextfieldAction extends AbstractWizardAction {

    public static final String ID = "com.privavik.eclipse.webdesigner.createstrutstextfieldaction";
    public static final String TEXT = Messages.CreateStrutsTextfieldAction_title;
    public static final String DESCRIPTION = Messages.CreateStrutsTextfieldAction_description;
    /**
     * Keeps the same design edit system that is passed to super, read back through
     * getDesignEditSystem when the wizard is built.
     */
    private DesignEditSystem designEditSystem;

    public CreateStrutsTextfieldAction(DesignEditSystem theDesignEditSystem) {
    	super (theDesignEditSystem);
        setId(ID);
        setText(TEXT);
        setToolTipText(DESCRIPTION);
        setDescription(DESCRIPTION);

        setImageDescriptor(WebDesignerImages
                .getDescriptor("button.textfield"));
        setDisabledImageDescriptor(WebDesignerImages
                .getDescriptor("button.textfield.disabled"));

        // Set only after super returns, so a createWizard call made during superclass construction
        // would give the wizard a null system.
        this.designEditSystem = theDesignEditSystem;
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see AbstractWizardAction#createWizard()
     */
    protected IWebdesignerWizard createWizard() {
        // setup and return the wizard
        return new CreateStrutsTextfieldWizard(getDesignEditSystem(), false);
    }

	public DesignEditSystem getDesignEditSystem() {
		return designEditSystem;
	}
}
