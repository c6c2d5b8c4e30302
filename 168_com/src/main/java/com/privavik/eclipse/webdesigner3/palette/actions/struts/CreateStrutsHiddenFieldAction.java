/*
 * Defines the palette action for the Struts hidden-field wizard. Construction fixes the identity,
 * text and icons and stores the edit system. createWizard returns a fresh
 * CreateStrutsHiddenFieldWizard built from that system on every call.
 */
package com.privavik.eclipse.webdesigner3.palette.actions.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.palette.actions.AbstractWizardAction;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.struts.CreateStrutsHiddenFieldWizard;

/**
 * Implements the action the executes the create struts hidden field wizard
 * 
 *  
 */
public class CreateStrutsHiddenFieldAction extends AbstractWizardAction {

	public static final String ID = "com.privavik.eclipse.webdesigner.createstrutshiddenfieldaction"; //$NON-NLS-1$

	public static final String TEXT = Messages.CreateStrutsHiddenFieldAction_title;

	/**
	 * Read once from Messages at class initialization; the description also fills the tooltip.
	 */
	public static final String DESCRIPTION = Messages.CreateStrutsHiddenFieldAction_description;	
  /**
   * Holds the edit system passed to the base class; it is set only in the constructor.
   */
  private DesignEditSystem designEditSystem;	
	/**
	 * Default creator
	 */
	public CreateStrutsHiddenFieldAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.hidden")); //$NON-NLS-1$
		// The "button.hidden" key serves the enabled icon, and the same key plus ".disabled"
		// serves the disabled one.
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.hidden.disabled")); //$NON-NLS-1$
		designEditSystem = theDesignEditSystem;
	}

  /**
   * @return Returns the designEditSystem.
   */
  public DesignEditSystem getDesignEditSystem() {
    return designEditSystem;
  }
	protected IWebdesignerWizard createWizard() {
		// Obtains the system via the getter, so subclasses can redirect it.
		return new CreateStrutsHiddenFieldWizard(getDesignEditSystem());
	}
}
