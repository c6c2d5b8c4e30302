/*
 * Palette action that opens the table creation wizard. Its constructor fills in the id, the
 * localized label and description, and the two icon keys, then stores the design edit system that
 * each CreateTableWizard is built with.
 */
package com.privavik.eclipse.webdesigner3.palette.actions;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.wizard.CreateTableWizard;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;

public class CreateTableAction extends AbstractWizardAction {
	private DesignEditSystem designEditSystem;

	public static final String ID = "com.privavik.eclipse.webdesigner.createtableaction"; //$NON-NLS-1$
	
	public static final String TEXT = Messages.CreateTableAction_title;
	
	public static final String DESCRIPTION = Messages.CreateTableAction_description;

	public CreateTableAction(DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.table")); //$NON-NLS-1$
		setDisabledImageDescriptor(WebDesignerImages
				.getDescriptor("button.table.disabled")); //$NON-NLS-1$
    // Stored after the superclass call so that getDesignEditSystem can return it to createWizard.
    this.designEditSystem = theDesignEditSystem;
	}

	/**
	 * Each call yields a separate CreateTableWizard; no instance is shared between calls.
	 */
	protected IWebdesignerWizard createWizard() {
		return new CreateTableWizard(getDesignEditSystem());
	}

  public DesignEditSystem getDesignEditSystem()
  {
    return designEditSystem;
  }
  
}
