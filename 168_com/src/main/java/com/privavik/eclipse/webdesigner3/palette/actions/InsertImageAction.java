/*
 * Palette action that opens the image insertion wizard. Unlike the other wizard actions, it also
 * receives the editor input at construction and passes it, together with the design edit system,
 * to each InsertImageWizard it creates.
 */
package com.privavik.eclipse.webdesigner3.palette.actions;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.InsertImageWizard;

import org.eclipse.ui.IEditorInput;

public class InsertImageAction extends AbstractWizardAction {

	public static final String ID = "com.privavik.eclipse.webdesigner.insertimageaction"; //$NON-NLS-1$

	public static final String TEXT = Messages.InsertImageAction_title;

	public static final String DESCRIPTION = Messages.InsertImageAction_description;

	/**
	 * Editor input supplied by the constructor; nothing here reassigns it, and it is handed
	 * unchanged to every wizard.
	 */
	private IEditorInput editorInput;

	private DesignEditSystem designEditSystem;

	public InsertImageAction(IEditorInput input, DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.image")); //$NON-NLS-1$
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.image.disabled")); //$NON-NLS-1$

		this.editorInput = input;
		this.designEditSystem = theDesignEditSystem;

	}

	/**
	 * Returns a new wizard on each call, built from the two references the constructor saved.
	 */
	protected IWebdesignerWizard createWizard() {
		return new InsertImageWizard(editorInput, designEditSystem);
	}

}
