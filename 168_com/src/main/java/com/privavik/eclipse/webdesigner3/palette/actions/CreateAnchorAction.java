/*
 * Palette action that opens the anchor wizard for the designer's edit system. Unlike the other
 * wizard actions, its run does not insert HTML through the base class. It calls createAnchor on
 * the wizard after the dialog closes, without checking here how the dialog ended. The edit system
 * is kept in a field of this class, because the base class field is private.
 */
package com.privavik.eclipse.webdesigner3.palette.actions;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.wizard.CreateAnchorWizard;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;

/**
 * Defines the action invoking the Anchor Wizard.  
 * 
 */
public class CreateAnchorAction extends AbstractWizardAction {
	
	public static final String ID = "com.privavik.eclipse.webdesigner.createanchoraction";
	public static final String TEXT = Messages.CreateAnchorAction_title;
	public static final String DESCRIPTION = Messages.CreateAnchorAction_description;

	private final DesignEditSystem designEditSystem;
	
	public CreateAnchorAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.anchor"));
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.anchor.disabled"));
		// Assigned last, but createWizard reads it only when the action is run, after construction
		// is complete.
		this.designEditSystem = theDesignEditSystem;
	}
	
	protected IWebdesignerWizard createWizard() {
		return new CreateAnchorWizard( getDesignEditSystem() );
	}

	public void run() {
		// The cast holds because createWizard here always returns a CreateAnchorWizard; a subclass
		// returning another wizard type would make it fail.
		CreateAnchorWizard wizard = (CreateAnchorWizard) invokeWizard();
		wizard.createAnchor();
	}

	public DesignEditSystem getDesignEditSystem() {
		return this.designEditSystem;
	}

}
