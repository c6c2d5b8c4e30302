/*
 * Palette action that opens the checkbox wizard. Through the inherited run, it inserts the
 * resulting HTML into the design editor when that HTML is not empty. The constructor sets the id,
 * text, tooltip, description, and the enabled and disabled icons from message constants and image
 * keys.
 */
package com.privavik.eclipse.webdesigner3.palette.actions;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.wizard.CreateCheckboxWizard;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;

public class CreateCheckboxAction extends AbstractWizardAction {
	
	public static final String ID = "com.privavik.eclipse.webdesigner.createcheckboxaction";
	public static final String TEXT = Messages.CreateCheckboxAction_title;
	public static final String DESCRIPTION = Messages.CreateCheckboxAction_description;
	
	/**
	 * A separate copy of the edit system, because the base class field is private; it is set at
	 * the end of the constructor and read when a wizard is created.
	 */
	private DesignEditSystem designEditSystem;

	public CreateCheckboxAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.checkbox"));
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.checkbox.disabled"));
		this.designEditSystem = theDesignEditSystem;
	}
	
	protected IWebdesignerWizard createWizard() {
		return new CreateCheckboxWizard( getDesignEditSystem() );
	}
	
	public DesignEditSystem getDesignEditSystem() {
		return this.designEditSystem;
	}
	
}
