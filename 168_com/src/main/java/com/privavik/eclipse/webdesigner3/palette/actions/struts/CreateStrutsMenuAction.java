/*
 * Defines the palette action for the Struts menu wizard. The constructor sets a fixed identity,
 * text and "button.combo" icons and stores the edit system. createWizard reuses
 * CreateStrutsListWizard, passing false where the list action passes true.
 */
package com.privavik.eclipse.webdesigner3.palette.actions.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.palette.actions.AbstractWizardAction;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.struts.CreateStrutsListWizard;

/**
 * Implements the action the executes the create struts menu wizard
 * 
 *  
 */
public class CreateStrutsMenuAction extends AbstractWizardAction {

	public static final String ID = "com.privavik.eclipse.webdesigner.createstrutsmenuaction"; //$NON-NLS-1$

	public static final String TEXT = Messages.CreateStrutsMenuAction_title;

	/**
	 * Messages provides both strings once, at class initialization.
	 */
	public static final String DESCRIPTION = Messages.CreateStrutsMenuAction_description;	
  /**
   * The same edit system the base class receives, returned by getDesignEditSystem.
   */
  private DesignEditSystem designEditSystem;  
	/**
	 * Default creator
	 */
	public CreateStrutsMenuAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.combo")); //$NON-NLS-1$
		// The disabled icon is "button.combo" with ".disabled" appended.
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.combo.disabled")); //$NON-NLS-1$
		designEditSystem = theDesignEditSystem;
	}

  protected IWebdesignerWizard createWizard() {
    // The false flag is the only thing that separates this wizard from the list action's. A new
    // instance is built per call.
    return new CreateStrutsListWizard(getDesignEditSystem(), false);
  }

  /**
   * @return Returns the designEditSystem.
   */
  public DesignEditSystem getDesignEditSystem() {
    return designEditSystem;
  }
}
