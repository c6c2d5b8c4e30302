/*
 * Defines the palette action for the Struts checkbox wizard. Its constructor sets fixed identity,
 * text and icons and stores the edit system. createWizard then builds a fresh
 * CreateStrutsCheckboxWizard from that system on each call.
 */
package com.privavik.eclipse.webdesigner3.palette.actions.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.palette.actions.AbstractWizardAction;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.struts.CreateStrutsCheckboxWizard;

/**
 * Implements the action the executes the create struts checkbox wizard
 * 
 *  
 */
public class CreateStrutsCheckboxAction extends AbstractWizardAction {

	public static final String ID = "com.privavik.eclipse.webdesigner.createstrutscheckboxaction"; //$NON-NLS-1$

	public static final String TEXT = Messages.CreateStrutsCheckboxAction_title;

	/**
	 * Taken from Messages once at class initialization and used for both tooltip and description.
	 */
	public static final String DESCRIPTION = Messages.CreateStrutsCheckboxAction_description;	
  /**
   * Same object given to the base class; getDesignEditSystem returns it unchanged.
   */
  private DesignEditSystem designEditSystem;  
	/**
	 * Default creator
	 */
	public CreateStrutsCheckboxAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.checkbox")); //$NON-NLS-1$
		// The disabled variant reuses the "button.checkbox" key with a ".disabled" suffix.
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.checkbox.disabled")); //$NON-NLS-1$
		designEditSystem = theDesignEditSystem;
	}

  /**
   * @return Returns the designEditSystem.
   */
  public DesignEditSystem getDesignEditSystem() {
    return designEditSystem;
  }
	protected IWebdesignerWizard createWizard() {
		// Because the getter is public and non-final, a subclass override would change the system
		// passed here.
		return new CreateStrutsCheckboxWizard(getDesignEditSystem());
	}
}
