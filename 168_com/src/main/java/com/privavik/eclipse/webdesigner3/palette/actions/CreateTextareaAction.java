/*
 * Palette action that opens the textarea creation wizard. The constructor sets the id, label,
 * tooltip, description and icons, and saves the design edit system that every CreateTextareaWizard
 * receives.
 */
package com.privavik.eclipse.webdesigner3.palette.actions;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.wizard.CreateTextareaWizard;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;

public class CreateTextareaAction extends AbstractWizardAction {
	private DesignEditSystem designEditSystem;

	public static final String ID = "com.privavik.eclipse.webdesigner.createtextareaaction"; //$NON-NLS-1$
	
	public static final String TEXT = Messages.CreateTextareaAction_title;
	
	public static final String DESCRIPTION = Messages.CreateTextareaAction_description;

	public CreateTextareaAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.textarea")); //$NON-NLS-1$
		setDisabledImageDescriptor(WebDesignerImages
				.getDescriptor("button.textarea.disabled")); //$NON-NLS-1$
    // This field is read directly by createWizard; unlike its sibling actions, this class offers
    // no getter for it.
    this.designEditSystem = theDesignEditSystem;
	}

	/**
	 * Returns a new wizard each time it is called.
	 */
	protected IWebdesignerWizard createWizard() {
		return new CreateTextareaWizard(designEditSystem);
	}

}
