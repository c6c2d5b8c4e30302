/*
 * Defines the palette action for the Struts button wizard. Construction fixes the id, label,
 * tooltip and both icons, and keeps the edit system. Every createWizard call returns a fresh
 * CreateStrutsButtonWizard bound to that system.
 */
package com.privavik.eclipse.webdesigner3.palette.actions.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.palette.actions.AbstractWizardAction;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.struts.CreateStrutsButtonWizard;

/**
 * Implements the action the executes the create struts button wizard
 * 
 *  
 */
public class CreateStrutsButtonAction extends AbstractWizardAction {

	public static final String ID = "com.privavik.eclipse.webdesigner.createstrutsbuttonaction"; //$NON-NLS-1$

	public static final String TEXT = Messages.CreateStrutsButtonAction_title;

	/**
	 * Both strings come from Messages and stay fixed after class initialization.
	 */
	public static final String DESCRIPTION = Messages.CreateStrutsButtonAction_description;	
  /**
   * Copy of the constructor argument, also handed to the base class; it is never reassigned.
   */
  private DesignEditSystem designEditSystem;  
	/**
	 * Default creator
	 */
	public CreateStrutsButtonAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.button")); //$NON-NLS-1$
		// Enabled and disabled icons share the "button.button" key, the latter with ".disabled"
		// appended.
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.button.disabled")); //$NON-NLS-1$
		designEditSystem = theDesignEditSystem;
	}

  /**
   * @return Returns the designEditSystem.
   */
  public DesignEditSystem getDesignEditSystem() {
    return designEditSystem;
  }
	protected IWebdesignerWizard createWizard() {
		// A new wizard per call, so no wizard state carries over between uses.
		return new CreateStrutsButtonWizard(getDesignEditSystem());
	}
}
