/*
 * Palette action that opens the radio button creation wizard. The constructor sets the action's
 * id, label, tooltip, description and its enabled and disabled icons, then keeps the design edit
 * system that createWizard hands to each new CreateRadioButtonWizard.
 */
package com.privavik.eclipse.webdesigner3.palette.actions;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.wizard.CreateRadioButtonWizard;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;

public class CreateRadioButtonAction extends AbstractWizardAction {
	private DesignEditSystem designEditSystem;

	public static final String ID = "com.privavik.eclipse.webdesigner.createradiobuttonaction"; //$NON-NLS-1$

	public static final String TEXT = Messages.CreateRadioButtonAction_title;

	public static final String DESCRIPTION = Messages.CreateRadioButtonAction_description;

	public CreateRadioButtonAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.radio")); //$NON-NLS-1$
		setDisabledImageDescriptor(WebDesignerImages
				.getDescriptor("button.radio.disabled")); //$NON-NLS-1$
    // Kept here as well as passed to the superclass, so createWizard and the public getter can
    // reach it.
    this.designEditSystem = theDesignEditSystem;
	}

	/**
	 * Builds a new wizard on every call; nothing is reused between runs.
	 */
	protected IWebdesignerWizard createWizard() {
		return new CreateRadioButtonWizard(getDesignEditSystem());
	}

  public DesignEditSystem getDesignEditSystem()
  {
    return designEditSystem;
  }
  
}
