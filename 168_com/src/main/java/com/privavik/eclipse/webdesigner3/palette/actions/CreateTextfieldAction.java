/*
 * Palette action that opens the text field creation wizard. The constructor sets the id, localized
 * texts and the two icon keys, and stores the design edit system that createWizard passes, through
 * the getter, to each CreateTextfieldWizard.
 */
package com.privavik.eclipse.webdesigner3.palette.actions;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.wizard.CreateTextfieldWizard;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;

public class CreateTextfieldAction extends AbstractWizardAction {
	private DesignEditSystem designEditSystem;

	public static final String ID = "com.privavik.eclipse.webdesigner.createtextfieldaction"; //$NON-NLS-1$
	
	public static final String TEXT = Messages.CreateTextfieldAction_title;
	
	public static final String DESCRIPTION = Messages.CreateTextfieldAction_description;

	public CreateTextfieldAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.textfield")); //$NON-NLS-1$
		setDisabledImageDescriptor(WebDesignerImages
				.getDescriptor("button.textfield.disabled")); //$NON-NLS-1$
    // Saved so the getter, and through it createWizard, can return the same design edit system the
    // superclass received.
    this.designEditSystem = theDesignEditSystem;
	}

	protected IWebdesignerWizard createWizard() {
		// The second constructor argument is fixed at false for every wizard this action opens.
		return new CreateTextfieldWizard(getDesignEditSystem(),false);
	}

  public DesignEditSystem getDesignEditSystem()
  {
    return designEditSystem;
  }
  
}
