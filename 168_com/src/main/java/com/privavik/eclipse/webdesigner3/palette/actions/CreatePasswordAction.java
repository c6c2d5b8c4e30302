/*
 * Palette action for password fields. It has no wizard of its own and reuses the text field
 * wizard, passing true as that wizard's second argument. Through the inherited run, it inserts the
 * resulting HTML into the design editor when that HTML is not empty. The constructor sets the id,
 * text, tooltip, description and the icons.
 */
package com.privavik.eclipse.webdesigner3.palette.actions;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.wizard.CreateTextfieldWizard;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;

public class CreatePasswordAction extends AbstractWizardAction {
	
	public static final String ID = "com.privavik.eclipse.webdesigner.createpasswordaction";
	public static final String TEXT = Messages.CreatePasswordAction_title;
	public static final String DESCRIPTION = Messages.CreatePasswordAction_description;
	
	private DesignEditSystem designEditSystem;
	
	public CreatePasswordAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.password"));
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.password.disabled"));
		this.designEditSystem = theDesignEditSystem;
	}
	
	protected IWebdesignerWizard createWizard() {
		// The true flag is the only difference from how the text field wizard is created here; it
		// selects the wizard's variant for this action.
		return new CreateTextfieldWizard( getDesignEditSystem(), true );
	}
	
	public DesignEditSystem getDesignEditSystem() {
		return this.designEditSystem;
	}
}
