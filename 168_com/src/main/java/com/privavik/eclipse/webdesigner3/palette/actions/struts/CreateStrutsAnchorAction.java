/*
 * Defines the palette action for the Struts anchor wizard. The constructor sets a fixed id, text,
 * tooltip and icons, and stores the edit system. createWizard then builds a new
 * CreateStrutsAnchorWizard from that system on each call.
 */
package com.privavik.eclipse.webdesigner3.palette.actions.struts;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.palette.actions.AbstractWizardAction;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.struts.CreateStrutsAnchorWizard;

/**
 * Implements the action the executes the create struts anchor wizard
 * 
 *  
 */
public class CreateStrutsAnchorAction extends AbstractWizardAction {

	/**
	 * Holds the same edit system the constructor passes to the base class, read back through
	 * getDesignEditSystem.
	 */
	private DesignEditSystem designEditSystem;
	
	public static final String ID = "com.privavik.eclipse.webdesigner.createstrutsanchoraction"; //$NON-NLS-1$

	/**
	 * TEXT and DESCRIPTION are read from Messages once, when this class is initialized.
	 */
	public static final String TEXT = Messages.CreateStrutsAnchorAction_title;

	public static final String DESCRIPTION = Messages.CreateStrutsAnchorAction_description;	

	/**
	 * Default creator
	 */
	public CreateStrutsAnchorAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.anchor")); //$NON-NLS-1$
		// The disabled icon key is the enabled key plus a ".disabled" suffix.
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.anchor.disabled")); //$NON-NLS-1$
		designEditSystem = theDesignEditSystem;
	}

  /**
   * @return Returns the designEditSystem.
   */
  public DesignEditSystem getDesignEditSystem() {
    return designEditSystem;
  }
	@Override
	protected IWebdesignerWizard createWizard() {
		// Reads the system through the getter, so a subclass that overrides it changes what the
		// wizard receives.
		return new CreateStrutsAnchorWizard(getDesignEditSystem());
	}

}
