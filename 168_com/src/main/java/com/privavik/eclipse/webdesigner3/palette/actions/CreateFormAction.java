/*
 * Palette action that opens the form wizard. Through the inherited run, it inserts the wizard's
 * HTML into the design editor when that HTML is not empty. The constructor sets the id, text,
 * tooltip, description, and the enabled and disabled icons from message constants and image keys.
 */
package com.privavik.eclipse.webdesigner3.palette.actions;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.wizard.CreateFormWizard;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;

public class CreateFormAction extends AbstractWizardAction {

	public static final String ID = "com.privavik.eclipse.webdesigner.createformaction";
	public static final String TEXT = Messages.CreateFormAction_title;
	public static final String DESCRIPTION = Messages.CreateFormAction_description;

	/**
	 * A separate copy of the edit system, because the base class field is private; createWizard
	 * passes it to every new form wizard.
	 */
	private DesignEditSystem designEditSystem;

	public CreateFormAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.form"));
		setDisabledImageDescriptor(WebDesignerImages
				.getDescriptor("button.form.disabled"));
		this.designEditSystem = theDesignEditSystem;
	}

	protected IWebdesignerWizard createWizard() {
		return new CreateFormWizard(getDesignEditSystem());
	}

	public DesignEditSystem getDesignEditSystem() {
		return this.designEditSystem;
	}
}
