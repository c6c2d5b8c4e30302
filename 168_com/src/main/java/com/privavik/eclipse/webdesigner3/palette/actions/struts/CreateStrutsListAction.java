/*
 * Defines the palette action for the Struts list wizard. The constructor fixes the id, text and
 * icons and keeps the edit system. createWizard builds a new CreateStrutsListWizard with its flag
 * set to true, which is the only difference from the menu action's wizard construction.
 */
package com.privavik.eclipse.webdesigner3.palette.actions.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.palette.actions.AbstractWizardAction;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.struts.CreateStrutsListWizard;

/**
 * Implements the action the executes the create struts list wizard
 * 
 *  
 */
public class CreateStrutsListAction extends AbstractWizardAction {

	public static final String ID = "com.privavik.eclipse.webdesigner.createstrutslistaction"; //$NON-NLS-1$

	public static final String TEXT = Messages.CreateStrutsListAction_title;

	/**
	 * Read from Messages once at class initialization and used for both the tooltip and the
	 * description.
	 */
	public static final String DESCRIPTION = Messages.CreateStrutsListAction_description;	
  /**
   * Holds the edit system also passed to the base class, and is set only here.
   */
  private DesignEditSystem designEditSystem;  
	/**
	 * Default creator
	 */
	public CreateStrutsListAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.list")); //$NON-NLS-1$
		// The disabled icon appends ".disabled" to "button.list".
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.list.disabled")); //$NON-NLS-1$
		designEditSystem = theDesignEditSystem;
	}

  protected IWebdesignerWizard createWizard() {
    // Passing true here, and false in the menu action, is how the two actions configure the shared
    // wizard differently.
    return new CreateStrutsListWizard(getDesignEditSystem(), true);
  }

  /**
   * @return Returns the designEditSystem.
   */
  public DesignEditSystem getDesignEditSystem() {
    return designEditSystem;
  }
}
