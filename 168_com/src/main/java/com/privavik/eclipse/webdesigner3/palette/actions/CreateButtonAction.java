/*
 * Palette action that opens the button wizard for the designer's edit system. Through the
 * inherited run, it inserts the wizard's HTML into the design editor when that HTML is not empty.
 * The constructor sets the id, the text, the tooltip and description from messages, and the
 * enabled and disabled icons by image key.
 */
package com.privavik.eclipse.webdesigner3.palette.actions;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.wizard.CreateButtonWizard;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;

public class CreateButtonAction extends AbstractWizardAction {
	
	public static final String ID = "com.privavik.eclipse.webdesigner.createbuttonaction";
	public static final String TEXT = Messages.CreateButtonAction_title;
	public static final String DESCRIPTION = Messages.CreateButtonAction_description;

	/**
	 * A separate copy of the edit system, because the base class field is private; createWizard
	 * reads it through the getter.
	 */
	private DesignEditSystem designEditSystem;

	public CreateButtonAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.button"));
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.button.disabled"));
		this.designEditSystem = theDesignEditSystem;
	}
	
	protected IWebdesignerWizard createWizard() {
		return new CreateButtonWizard( getDesignEditSystem() );
	}
	
	public DesignEditSystem getDesignEditSystem() {
		return this.designEditSystem;
	}

}
