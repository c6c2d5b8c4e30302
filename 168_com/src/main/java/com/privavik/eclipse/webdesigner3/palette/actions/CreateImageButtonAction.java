/*
 * Palette action that opens the image button wizard. Through the inherited run, it inserts the
 * resulting HTML into the design editor when that HTML is not empty. Unlike its siblings, it also
 * keeps the editor input and passes it to the wizard together with the edit system. It has no
 * getter and reads both fields directly.
 */
package com.privavik.eclipse.webdesigner3.palette.actions;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.wizard.CreateImageButtonWizard;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;

import org.eclipse.ui.IEditorInput;

public class CreateImageButtonAction extends AbstractWizardAction {
	
	public static final String ID = "com.privavik.eclipse.webdesigner.createimagebuttonaction";
	public static final String TEXT = Messages.CreateImageButtonAction_title;
	public static final String DESCRIPTION = Messages.CreateImageButtonAction_description;
	/**
	 * The editor input is stored at construction and handed unchanged to every wizard this action
	 * creates.
	 */
	private IEditorInput editorInput;
	private DesignEditSystem designEditSystem;
	
	public CreateImageButtonAction(IEditorInput input, DesignEditSystem theDesignEditSystem) {
		super(theDesignEditSystem);
		setId(ID);
		setText(TEXT);
		setToolTipText(DESCRIPTION);
		setDescription(DESCRIPTION);
		setImageDescriptor(WebDesignerImages.getDescriptor("button.image.button"));
		setDisabledImageDescriptor(WebDesignerImages.getDescriptor("button.image.button.disabled"));
		editorInput = input;
		this.designEditSystem = theDesignEditSystem;
	}
	
	protected IWebdesignerWizard createWizard() {
		return new CreateImageButtonWizard(editorInput, designEditSystem);
	}
	
}
