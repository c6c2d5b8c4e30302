/*
 * Defines the palette action for the Struts form wizard. The constructor sets a fixed id, text,
 * tooltip and icons and keeps the edit system. Each createWizard call produces a new
 * CreateStrutsFormWizard bound to that system.
 */
package com.privavik.eclipse.webdesigner3.palette.actions.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.palette.actions.AbstractWizardAction;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.struts.CreateStrutsFormWizard;

/**
 * Implements the action the executes the create struts form wizard
 */
public class CreateStrutsFormAction extends AbstractWizardAction {

	public static final String ID = "com.privavik.eclipse.webdesigner.createstrutsformaction"; //$NON-NLS-1$

	public static final String TEXT = Messages.CreateStrutsFormAction_title;

	/**
	 * TEXT and DESCRIPTION are resolved from Messages when the class initializes, not per
	 * instance.
	 */
	public static final String DESCRIPTION = Messages.CreateStrutsFormAction_description;	
  /**
   * Same reference the constructor hands to the base class, exposed through getDesignEditSystem.
   */
  private DesignEditSystem designEditSystem;
	/**
	 * Default creator
	 */
	public CreateStrutsFormAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.form")); //$NON-NLS-1$
		// The disabled icon key follows the enabled one with a ".disabled" suffix.
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.form.disabled")); //$NON-NLS-1$
		designEditSystem = theDesignEditSystem;
	}

  /**
   * @return Returns the designEditSystem.
   */
  public DesignEditSystem getDesignEditSystem() {
    return designEditSystem;
  }
	protected IWebdesignerWizard createWizard() {
		// A new wizard is created per call, so each run starts without earlier state.
		return new CreateStrutsFormWizard(getDesignEditSystem());
	}
}
