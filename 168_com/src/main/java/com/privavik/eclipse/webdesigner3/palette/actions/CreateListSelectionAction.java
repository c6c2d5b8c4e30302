/*
 * Palette action that opens the list selection wizard. Through the inherited run, it inserts the
 * wizard's HTML into the design editor when that HTML is not empty. The constructor sets the id,
 * text, tooltip, description, and the enabled and disabled icons from message constants and image
 * keys.
 */
package com.privavik.eclipse.webdesigner3.palette.actions;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.wizard.CreateListSelectionWizard;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;

public class CreateListSelectionAction extends AbstractWizardAction {

	public static final String ID = "com.privavik.eclipse.webdesigner.createlistselectionaction";
	public static final String TEXT = Messages.CreateListSelectionAction_title;
	public static final String DESCRIPTION = Messages.CreateListSelectionAction_description;

	/**
	 * A separate copy of the edit system, because the base class field is private; createWizard
	 * reads it through the getter.
	 */
	private DesignEditSystem designEditSystem;
	
	public CreateListSelectionAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.list"));
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.list.disabled"));
		this.designEditSystem = theDesignEditSystem;
	}
	
	protected IWebdesignerWizard createWizard() {
		return new CreateListSelectionWizard( getDesignEditSystem() );
	}
	
	public DesignEditSystem getDesignEditSystem() {
		return this.designEditSystem;
	}
	
}
