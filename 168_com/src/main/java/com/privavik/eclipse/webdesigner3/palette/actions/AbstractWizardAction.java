/*
 * Base for palette actions that show a wizard and insert the HTML it produces into the design
 * editor. Subclasses supply only the wizard through createWizard. invokeWizard creates that
 * wizard, shows it in a modal WizardDialog, and returns it once the dialog closes, so its HTML can
 * be read. run inserts the HTML through the designer's Mozilla editor. getWizardOutput returns the
 * HTML without inserting it.
 */
package com.privavik.eclipse.webdesigner3.palette.actions;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.dnd.IWizardAction;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

/**
 * An abstract action to host IWizardAction extensions
 *
 */
public abstract class AbstractWizardAction extends Action implements
		IWizardAction {
	
	private final DesignEditSystem designSystem;

	public AbstractWizardAction(DesignEditSystem designSystem) {
		super();
		this.designSystem = designSystem;
	}

	public AbstractWizardAction(DesignEditSystem designEditSystem, String text, ImageDescriptor image) {
		super(text, image);
		this.designSystem = designEditSystem;
	}
	
	/**
	 * Each call opens a new wizard dialog and returns whatever HTML that wizard holds when it
	 * closes.
	 */
	public final String getWizardOutput() {
		return invokeWizard().getHtml();
	}
	
	protected abstract IWebdesignerWizard createWizard();

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		IWebdesignerWizard wizard = invokeWizard();
		String html = wizard.getHtml();
		// Null or empty output, as when nothing was produced, inserts nothing. The description is
		// set before insertHTML so that the insert is recorded under the wizard's description.
		if (!Util.isNullOrEmpty(html)) {
			designSystem.getMozillaEditor().setEditActionDescription(wizard.getDescription());
			designSystem.getMozillaEditor().getHtmlEditor().insertHTML(html);
		}
	}
	
	/**
	 * WizardDialog.open blocks until the dialog closes. The wizard is returned whether it finished
	 * or was cancelled, so callers must check its output themselves.
	 */
	protected final IWebdesignerWizard invokeWizard() {
		IWebdesignerWizard wizard = createWizard();
		WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
		dialog.open();
		return wizard;
	}
}
