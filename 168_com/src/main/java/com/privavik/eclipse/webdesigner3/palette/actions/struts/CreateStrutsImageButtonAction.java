/*
 * Defines the palette action for the Struts image-button wizard. The constructor sets a fixed id,
 * label, tooltip and icons and stores the edit system. Each createWizard call makes a new
 * CreateStrutsImageButtonWizard from that system.
 */
package com.privavik.eclipse.webdesigner3.palette.actions.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.palette.actions.AbstractWizardAction;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.struts.CreateStrutsImageButtonWizard;

/**
 * Implements the action the executes the create struts image button wizard
 * 
 *  
 */
public class CreateStrutsImageButtonAction extends AbstractWizardAction {

	public static final String ID = "com.privavik.eclipse.webdesigner.createstrutsimagebuttonaction"; //$NON-NLS-1$

	public static final String TEXT = Messages.CreateStrutsImageButtonAction_title;

	/**
	 * Messages supplies both strings once, when this class initializes.
	 */
	public static final String DESCRIPTION = Messages.CreateStrutsImageButtonAction_description;	
  /**
   * Same object the base class receives; getDesignEditSystem below returns it unchanged.
   */
  private DesignEditSystem designEditSystem;  
	/**
	 * Default creator
	 */
	public CreateStrutsImageButtonAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.image.button")); //$NON-NLS-1$
		// The disabled key extends "button.image.button" with ".disabled".
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.image.button.disabled")); //$NON-NLS-1$
		designEditSystem = theDesignEditSystem;
	}

  protected IWebdesignerWizard createWizard() {
    // A new wizard per call, built from whatever getDesignEditSystem returns at that moment.
    return new CreateStrutsImageButtonWizard(getDesignEditSystem());
  }

  /**
   * @return Returns the designEditSystem.
   */
  public DesignEditSystem getDesignEditSystem() {
    return designEditSystem;
  }
}
