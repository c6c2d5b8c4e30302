/*
 * Palette action whose createWizard hook builds a CreateStrutsRadioWizard for the design edit
 * system given at construction. The constructor sets the id, label, tooltip and description from
 * Messages, and the enabled and disabled radio icons.
 */
package com.privavik.eclipse.webdesigner3.palette.actions.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.palette.actions.AbstractWizardAction;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.struts.CreateStrutsRadioWizard;

public class CreateStrutsRadioAction extends AbstractWizardAction {

    public static final String ID = "com.privavik.eclipse.webdesigner.createstrutsradiobuttonaction";
    public static final String TEXT = Messages.CreateStrutsRadioAction_title;
    public static final String DESCRIPTION = Messages.CreateStrutsRadioAction_description;
    /**
     * Keeps the same design edit system that is passed to super; getDesignEditSystem returns it
     * for the wizard.
     */
    private DesignEditSystem designEditSystem;

    public CreateStrutsRadioAction(DesignEditSystem theDesignEditSystem) {
    	super (theDesignEditSystem);
        setId(ID);
        setText(TEXT);
        setToolTipText(DESCRIPTION);
        setDescription(DESCRIPTION);

        setImageDescriptor(WebDesignerImages
                .getDescriptor("button.radio"));
        setDisabledImageDescriptor(WebDesignerImages
                .getDescriptor("button.radio.disabled"));

        // Assigned only after super returns, so any call to createWizard during superclass
        // construction would pass null to the wizard.
        this.designEditSystem = theDesignEditSystem;
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see AbstractWizardAction#createWizard()
     */
    protected IWebdesignerWizard createWizard() {
        // setup and return the wizard
        return new CreateStrutsRadioWizard(getDesignEditSystem());
    }

	public DesignEditSystem getDesignEditSystem() {
		return designEditSystem;
	}
}
