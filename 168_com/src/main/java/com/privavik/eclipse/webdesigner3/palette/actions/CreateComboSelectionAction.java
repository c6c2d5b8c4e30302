/*
 * Palette action that opens the combo selection wizard. Through the inherited run, it inserts the
 * wizard's HTML into the design editor when that HTML is not empty. The constructor sets the id,
 * text, tooltip, description, and the enabled and disabled icons from message constants and image
 * keys.
 */
package com.privavik.eclipse.webdesigner3.palette.actions;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.wizard.CreateComboSelectionWizard;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;

public class CreateComboSelectionAction extends AbstractWizardAction {

	public static final String ID = "com.privavik.eclipse.webdesigner.createcomboselectionaction";
	public static final String TEXT = Messages.CreateComboSelectionAction_title;
	public static final String DESCRIPTION = Messages.CreateComboSelectionAction_description;

	/**
	 * A separate copy of the edit system, because the base class field is private; each new wizard
	 * receives it through the getter.
	 */
	private DesignEditSystem designEditSystem;
	
	public CreateComboSelectionAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.combo"));
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.combo.disabled"));
		this.designEditSystem = theDesignEditSystem;
	}
	
	protected IWebdesignerWizard createWizard() {
		return new CreateComboSelectionWizard( getDesignEditSystem() );
	}
	
	public DesignEditSystem getDesignEditSystem() {
		return this.designEditSystem;
	}
	
}
