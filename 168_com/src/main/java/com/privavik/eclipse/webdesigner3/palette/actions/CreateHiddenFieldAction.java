/*
 * Palette action that opens the hidden field wizard. Through the inherited run, it inserts the
 * wizard's HTML into the design editor when that HTML is not empty. The constructor sets the id,
 * text, tooltip, description, and the enabled and disabled icons from message constants and image
 * keys.
 */
package com.privavik.eclipse.webdesigner3.palette.actions;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.wizard.CreateHiddenFieldWizard;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;

public class CreateHiddenFieldAction extends AbstractWizardAction {
	
	public static final String ID = "com.privavik.eclipse.webdesigner.createhiddenfieldaction";
	public static final String TEXT = Messages.CreateHiddenFieldAction_title;
	public static final String DESCRIPTION = Messages.CreateHiddenFieldAction_description;
	
	/**
	 * A separate copy of the edit system, because the base class field is private; it is set last
	 * in the constructor and read when the action runs.
	 */
	private DesignEditSystem designEditSystem;
	
	public CreateHiddenFieldAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.hidden"));
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.hidden.disabled"));		
		this.designEditSystem = theDesignEditSystem;
	}
	
	protected IWebdesignerWizard createWizard() {
		return new CreateHiddenFieldWizard( getDesignEditSystem() );
	}
	
	public DesignEditSystem getDesignEditSystem() {
		return this.designEditSystem;
	}
}
