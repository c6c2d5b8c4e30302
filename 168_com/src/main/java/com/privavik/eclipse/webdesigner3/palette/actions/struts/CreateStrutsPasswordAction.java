/*
 * Palette action whose createWizard hook builds a CreateStrutsTextfieldWizard for the design edit
 * system given at construction, passing true where CreateStrutsTextfieldAction passes false; that
 * flag is the only difference between the two. The constructor sets the id, label, tooltip,
 * description and the enabled and disabled icons.
 */
package com.privavik.eclipse.webdesigner3.palette.actions.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.palette.actions.AbstractWizardAction;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.struts.CreateStrutsTextfieldWizard;

public class CreateStrutsPasswordAction extends AbstractWizardAction {

    public static final String ID = "com.privavik.eclipse.webdesigner.createstrutspasswordaction";
    public static final String TEXT = Messages.CreateStrutsPasswordAction_title;
    public static final String DESCRIPTION = Messages.CreateStrutsPasswordAction_description;
    /**
     * Keeps the same design edit system that is handed to the superclass constructor; createWizard
     * reads it through getDesignEditSystem.
     */
    private DesignEditSystem designEditSystem;

    public CreateStrutsPasswordAction(DesignEditSystem theDesignEditSystem) {
    	super (theDesignEditSystem);
        setId(ID);
        setText(TEXT);
        setToolTipText(DESCRIPTION);
        setDescription(DESCRIPTION);

        setImageDescriptor(WebDesignerImages
                .getDescriptor("button.password"));
        setDisabledImageDescriptor(WebDesignerImages
                .getDescriptor("button.password.disabled"));

        // Set only after super returns, so createWizard must not run during superclass
        // construction, or the wizard would receive null.
        this.designEditSystem = theDesignEditSystem;
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see AbstractWizardAction#createWizard()
     */
    protected IWebdesignerWizard createWizard() {
        // setup and return the wizard
        return new CreateStrutsTextfieldWizard(getDesignEditSystem(), true);
    }

	public DesignEditSystem getDesignEditSystem() {
		return designEditSystem;
	}
}
