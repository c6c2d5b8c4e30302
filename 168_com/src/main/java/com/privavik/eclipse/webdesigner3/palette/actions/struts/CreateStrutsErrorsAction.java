/*
 * Defines the palette action for the Struts errors wizard. The constructor fixes the id, text and
 * icons and stores the edit system. createWizard returns a new CreateStrutsErrorsWizard using that
 * system each time it is called.
 */
package com.privavik.eclipse.webdesigner3.palette.actions.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.palette.actions.AbstractWizardAction;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.struts.CreateStrutsErrorsWizard;

/**
 * Implements the action the executes the create struts errors wizard
 * 
 *  
 */
public class CreateStrutsErrorsAction extends AbstractWizardAction {

	public static final String ID = "com.privavik.eclipse.webdesigner.createstrutserrorsaction"; //$NON-NLS-1$

	public static final String TEXT = Messages.CreateStrutsErrorsAction_title;

	/**
	 * The description serves as both tooltip and description, and is read from Messages once at
	 * class initialization.
	 */
	public static final String DESCRIPTION = Messages.CreateStrutsErrorsAction_description;	
  /**
   * Kept alongside the base class's copy and returned as-is by getDesignEditSystem.
   */
  private DesignEditSystem designEditSystem;
	/**
	 * Default creator
	 */
	public CreateStrutsErrorsAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.errors")); //$NON-NLS-1$
		// The disabled icon key is "button.errors" with ".disabled" appended.
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.errors.disabled")); //$NON-NLS-1$
		designEditSystem = theDesignEditSystem;
	}

  /**
   * @return Returns the designEditSystem.
   */
  public DesignEditSystem getDesignEditSystem() {
    return designEditSystem;
  }
	protected IWebdesignerWizard createWizard() {
		// Each call builds a separate wizard instance.
		return new CreateStrutsErrorsWizard(getDesignEditSystem());
	}
}
