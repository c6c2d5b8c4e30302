/*
 * Defines the palette action for the Struts image wizard. Its constructor fixes the id, text and
 * icons and keeps the edit system. createWizard builds a fresh CreateStrutsImageWizard from that
 * system on each call.
 */
package com.privavik.eclipse.webdesigner3.palette.actions.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.palette.actions.AbstractWizardAction;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.struts.CreateStrutsImageWizard;

/**
 * Implements the action the executes the create struts image wizard
 * 
 *  
 */
public class CreateStrutsImgAction extends AbstractWizardAction {

	public static final String ID = "com.privavik.eclipse.webdesigner.createstrutsimaction"; //$NON-NLS-1$

	public static final String TEXT = Messages.CreateStrutsImgAction_title;

	/**
	 * Resolved from Messages at class initialization and shared by the tooltip and the
	 * description.
	 */
	public static final String DESCRIPTION = Messages.CreateStrutsImgAction_description;	
  /**
   * Mirrors the edit system given to the base class and is assigned only in the constructor.
   */
  private DesignEditSystem designEditSystem;  
  
	/**
	 * Default creator
	 */
	public CreateStrutsImgAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.image")); //$NON-NLS-1$
		// The disabled icon uses "button.image" with a ".disabled" suffix.
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.image.disabled")); //$NON-NLS-1$
		designEditSystem = theDesignEditSystem;
	}

  protected IWebdesignerWizard createWizard() {
    // Each invocation returns a separate wizard instance.
    return new CreateStrutsImageWizard(getDesignEditSystem());
  }

  /**
   * @return Returns the designEditSystem.
   */
  public DesignEditSystem getDesignEditSystem() {
    return designEditSystem;
  }
}
