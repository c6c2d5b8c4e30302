/*
 * Defines the palette action for the Struts messages wizard. The constructor fixes the id, text,
 * tooltip and icons and stores the edit system. Each createWizard call returns a new
 * CreateStrutsMessagesWizard built from that system.
 */
package com.privavik.eclipse.webdesigner3.palette.actions.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.palette.actions.AbstractWizardAction;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.struts.CreateStrutsMessagesWizard;

/**
 * Implements the action the executes the create struts messages wizard
 * 
 *  
 */
public class CreateStrutsMessagesAction extends AbstractWizardAction {

	public static final String ID = "com.privavik.eclipse.webdesigner.createstrutsmessagesaction"; //$NON-NLS-1$

	public static final String TEXT = Messages.CreateStrutsMessagesAction_title;

	/**
	 * Resolved from Messages when the class initializes; the description also serves as the
	 * tooltip.
	 */
	public static final String DESCRIPTION = Messages.CreateStrutsMessagesAction_description;	
  /**
   * Reference to the edit system the base class also holds, set only in the constructor.
   */
  private DesignEditSystem designEditSystem;  
	/**
	 * Default creator
	 */
	public CreateStrutsMessagesAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.messages")); //$NON-NLS-1$
		// The disabled icon key is "button.messages" plus a ".disabled" suffix.
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.messages.disabled")); //$NON-NLS-1$
		designEditSystem = theDesignEditSystem;
	}

  protected IWebdesignerWizard createWizard() {
    // Each call yields a separate wizard, built through the overridable getter.
    return new CreateStrutsMessagesWizard(getDesignEditSystem());
  }

  /**
   * @return Returns the designEditSystem.
   */
  public DesignEditSystem getDesignEditSystem() {
    return designEditSystem;
  }
}
