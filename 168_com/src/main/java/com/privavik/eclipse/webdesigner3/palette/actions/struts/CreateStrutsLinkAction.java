/*
 * Defines the palette action for the Struts link wizard. The constructor sets a fixed identity,
 * text and icons and stores the edit system. Each createWizard call returns a new
 * CreateStrutsLinkWizard bound to that system.
 */
package com.privavik.eclipse.webdesigner3.palette.actions.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.palette.actions.AbstractWizardAction;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.struts.CreateStrutsLinkWizard;

/**
 * Implements the action the executes the create struts link wizard
 * 
 *  
 */
public class CreateStrutsLinkAction extends AbstractWizardAction {

	public static final String ID = "com.privavik.eclipse.webdesigner.createstrutslinkaction"; //$NON-NLS-1$

	public static final String TEXT = Messages.CreateStrutsLinkAction_title;

	/**
	 * Both strings are taken from Messages once, when this class initializes.
	 */
	public static final String DESCRIPTION = Messages.CreateStrutsLinkAction_description;	
  /**
   * Same reference handed to the base class, returned unchanged by getDesignEditSystem.
   */
  private DesignEditSystem designEditSystem;  
	/**
	 * Default creator
	 */
	public CreateStrutsLinkAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.link")); //$NON-NLS-1$
		// The disabled icon key is "button.link" plus ".disabled".
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.link.disabled")); //$NON-NLS-1$
		designEditSystem = theDesignEditSystem;
	}

  protected IWebdesignerWizard createWizard() {
    // A fresh wizard is built on each call, from the value the getter returns at that moment.
    return new CreateStrutsLinkWizard(getDesignEditSystem());
  }

  /**
   * @return Returns the designEditSystem.
   */
  public DesignEditSystem getDesignEditSystem() {
    return designEditSystem;
  }
}
