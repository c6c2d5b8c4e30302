/*
 * Responds to a dashboard template selection by opening the template project wizard in a resized
 * dialog on the active shell. The template is handed to the wizard before the dialog is built. If
 * a class the wizard needs cannot be loaded, a warning about the missing Java EE features is shown
 * instead of the dialog.
 */
package com.privavik.eclipse.dashboard.wizards;

import com.privavik.eclipse.dashboard.templates.ITemplateSelectionHandler;
import com.privavik.eclipse.dashboard.templates.ITemplateWizard;
import com.privavik.eclipse.dashboard.templates.model.Template;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class OpenWizardTemplateSelectionHandler implements ITemplateSelectionHandler {

	public OpenWizardTemplateSelectionHandler() {
	}

	public void templateSelected(Template template) {
		Shell shell = Display.getDefault().getActiveShell();
		try {
			NewTemplateProjectWizard wizard= new NewTemplateProjectWizard();  
			((ITemplateWizard)wizard).setDashboardTemplate(template);
			final TemplateWizardDialog wd= new TemplateWizardDialog(shell, wizard);  
			// Called before open, so the dialog stores the label and applies it once its buttons
			// are created.
			wd.setNextButtonText(WebclipseTemplateProjectWizardPage.ADVANCED_BTN_TITLE);
			wd.setPageSize(700, 500);
			wd.open();  
		} catch (NoClassDefFoundError e) {
			MessageDialog.openWarning(shell, "Java EE Features Not Installed", //$NON-NLS-1$
					" These templates currently create Java EE projects and require the Webtools Java EE distribution, or the Java EE feature to be installed into your current installation to function. Please correct before proceeding."); //$NON-NLS-1$
		}
	}

}
