/*
 * Menu action that opens a creation wizard for one kind of Struts configuration element, chosen by
 * an integer type code fixed at construction. When run, it reads the Struts version from the
 * active Struts config editor's project, defaulting to 1, and picks the wizard class that matches
 * both type and version. The wizard is then shown in a WizardDialog on the active shell while a
 * busy indicator is displayed. The class also publishes the type codes, short menu labels and
 * formatted dialog titles used to build these actions.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.wizards.NewActionAndFormCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewActionAndFormCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewActionAndFormCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewActionCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewActionCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewActionCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewDatasourceCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewDatasourceCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewDatasourceCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;
import com.privavik.eclipse.struts.wizards.NewExceptionCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewExceptionCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewFormCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewFormCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewFormCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewMessageResourcesCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewMessageResourcesCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewPlugInCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewPlugInCreationWizard1_2;
import com.privavik.struts.easystruts.core.StrutsProject;

import java.text.MessageFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IViewSite;

/**
 * Action that opens the wizard of the given wizard type, chosen according to
 * the Struts version of the active Struts config editor.
 */

public class BasicOpenWizardAction extends Action {


	/* Wizard Types */
	public static final int DATASOURCE_WIZARD = 1;

	/**
	 * The codes run from 1 to 8 and are matched only in runWithEvent; any other value given to a
	 * constructor matches no case there, so no wizard is created.
	 */
	public static final int FORMBEAN_WIZARD = 2;

	public static final int EXCEPTION_WIZARD = 3;

	public static final int FORWARD_WIZARD = 4;

	public static final int ACTION_WIZARD = 5;

	public static final int MSGRESOURCE_WIZARD = 6;

	public static final int PLUGIN_WIZARD = 7;

	public static final int FORM_AND_ACTION_WIZARD = 8;

	/* Static strings that will be used as short names for the menus */
	public static final String SUBMENU_DATASOURCE_WIZARD_TEXT = Messages.BasicOpenWizardAction_label_datasource;

	public static final String SUBMENU_FORMBEAN_WIZARD_TEXT = Messages.BasicOpenWizardAction_label_form;

	public static final String SUBMENU_EXCEPTION_WIZARD_TEXT = Messages.BasicOpenWizardAction_label_exception;

	public static final String SUBMENU_FORWARD_WIZARD_TEXT = Messages.BasicOpenWizardAction_label_forward;

	public static final String SUBMENU_ACTION_WIZARD_TEXT = Messages.BasicOpenWizardAction_label_action;

	public static final String SUBMENU_MSGRESOURCE_WIZARD_TEXT = Messages.BasicOpenWizardAction_label_message_resource;

	public static final String SUBMENU_PLUGIN_WIZARD_TEXT = Messages.BasicOpenWizardAction_label_plugin;

	public static final String SUBMENU_FORM_AND_ACTION_WIZARD_TEXT = Messages.BasicOpenWizardAction_label_form_action_jsp;

	/* Static strings that will be used as text for the wizard's titles */
	public static final String DATASOURCE_WIZARD_TEXT = MessageFormat.format(
			Messages.BasicOpenWizardAction_dialog_title_new,
			new Object[] { SUBMENU_DATASOURCE_WIZARD_TEXT});

	/**
	 * Each title fills the matching menu label into the shared dialog_title_new pattern as
	 * argument 0. This happens once, when the class is initialised, so the constants never change
	 * afterwards.
	 */
	public static final String FORMBEAN_WIZARD_TEXT = MessageFormat.format(
			Messages.BasicOpenWizardAction_dialog_title_new,
			new Object[] { SUBMENU_FORMBEAN_WIZARD_TEXT});

	public static final String EXCEPTION_WIZARD_TEXT = MessageFormat.format(
			Messages.BasicOpenWizardAction_dialog_title_new,
			new Object[] { SUBMENU_EXCEPTION_WIZARD_TEXT});

	public static final String FORWARD_WIZARD_TEXT = MessageFormat.format(
			Messages.BasicOpenWizardAction_dialog_title_new,
			new Object[] { SUBMENU_FORWARD_WIZARD_TEXT});

	public static final String ACTION_WIZARD_TEXT = MessageFormat.format(
			Messages.BasicOpenWizardAction_dialog_title_new,
			new Object[] { SUBMENU_ACTION_WIZARD_TEXT});

	public static final String MSGRESOURCE_WIZARD_TEXT = MessageFormat.format(
			Messages.BasicOpenWizardAction_dialog_title_new,
			new Object[] { SUBMENU_MSGRESOURCE_WIZARD_TEXT});

	public static final String PLUGIN_WIZARD_TEXT = MessageFormat.format(
			Messages.BasicOpenWizardAction_dialog_title_new,
			new Object[] { SUBMENU_PLUGIN_WIZARD_TEXT});

	public static final String FORM_AND_ACTION_WIZARD_TEXT = MessageFormat.format(
			Messages.BasicOpenWizardAction_dialog_title_new,
			new Object[] { SUBMENU_FORM_AND_ACTION_WIZARD_TEXT});

	private IViewSite site;

	/**
	 * Selects the wizard family in runWithEvent; it is set only by the constructors.
	 */
	private int wizardType;

	private int strutsVersion;

	/**
	 * Basic constructor for use when icons are not used in menus
	 */
	public BasicOpenWizardAction(String text, int wizardType) {
		// Passes a null image, so the action shows only its text.
		this(text, wizardType, null);
	}

	/**
	 * Enhanced constructor for use when icons are used in menus
	 */
	public BasicOpenWizardAction(String text, int wizardType, ImageDescriptor image) {
		super(text, image);
		this.wizardType = wizardType;
	}

	/**
	 * Implementation of the action that is triggered normally when menu events
	 * occur
	 */
	public void runWithEvent(Event theEvent) {
		// Runs before the version lookup on every invocation, with the dialog flag set.
		isLicenseValid(true);
		// Stays 1 when there is no active Struts config editor or its project is null; otherwise
		// the project's version replaces it.
		int version = 1;// default Struts version
		StrutsConfigEditor strutsEditor = StrutsConfigEditor.getActiveStrutsConfigEditor();
		if (strutsEditor != null) {
			StrutsProject strutsProject = strutsEditor.getStrutsProject();
			if (strutsProject != null)
				version = strutsProject.getStrutsVersion();
		}
	
		NewEasyStrutsWizard wizard = null;
		// Version 2 maps to the 1_2 wizards, version 1 to the 1_1 wizards and any other value to
		// 1_0; e.g. FORMBEAN_WIZARD with version 0 creates NewFormCreationWizard1_0.
		switch (wizardType) {
			case DATASOURCE_WIZARD :
				if (version == 2)
					wizard = new NewDatasourceCreationWizard1_2();
				else if (version == 1)
					wizard = new NewDatasourceCreationWizard1_1();
				else
					wizard = new NewDatasourceCreationWizard1_0();
				break;
	
			case FORMBEAN_WIZARD :
				if(version==2)
					wizard = new NewFormCreationWizard1_2();
				else if (version == 1)
					wizard = new NewFormCreationWizard1_1();
				else
					wizard = new NewFormCreationWizard1_0();
				break;
	
			// The exception, message-resources and plug-in cases have only 1_1 and 1_2 variants,
			// so for any version other than 1 or 2 wizard stays null and null is what reaches
			// launchWizard.
			case EXCEPTION_WIZARD :
				if (version == 2)
					wizard = new NewExceptionCreationWizard1_2();
				else if (version == 1)
					wizard = new NewExceptionCreationWizard1_1();
				break;
	
			case FORWARD_WIZARD :
				if (version == 2)
					wizard = new NewForwardCreationWizard1_2(false);
				else if (version == 1)
					wizard = new NewForwardCreationWizard1_1(false);
				else
					wizard = new NewForwardCreationWizard1_0(false);
				break;
	
			case ACTION_WIZARD :
				if (version == 2)
					wizard = new NewActionCreationWizard1_2();
				else if (version == 1)
					wizard = new NewActionCreationWizard1_1();
				else
					wizard = new NewActionCreationWizard1_0();
				break;
	
			case MSGRESOURCE_WIZARD :
				if (version == 2)
					wizard = new NewMessageResourcesCreationWizard1_2();
				else if (version == 1)
					wizard = new NewMessageResourcesCreationWizard1_1();
				break;
	
			case PLUGIN_WIZARD :
				if (version == 2)
					wizard = new NewPlugInCreationWizard1_2();
				else if (version == 1)
					wizard = new NewPlugInCreationWizard1_1();
				break;

			case FORM_AND_ACTION_WIZARD :
				if (version == 2)
					wizard = new NewActionAndFormCreationWizard1_2();
				else if(version==1)
					wizard = new NewActionAndFormCreationWizard1_1();
				else
					wizard = new NewActionAndFormCreationWizard1_0();
				break;
		}
		
		launchWizard(wizard);
	}
	
	/**
	 * Method that takes a wizard instance in and opens that wizard
	 * */
	public void launchWizard(final IWizard wizard) {
		// The dialog is built and opened inside the runnable, so BusyIndicator.showWhile shows the
		// busy cursor on the current display while that happens; this relies on Display.getCurrent
		// and therefore on the UI thread.
		Runnable longJob = new Runnable() {
			public void run() {
				// The parent shell comes from Util.getActiveShell, not from the unset view site.
				WizardDialog dialog = new WizardDialog(Util.getActiveShell(), wizard);
				dialog.open();
			}
		};
		BusyIndicator.showWhile(Display.getCurrent(), longJob);
	}
	
	/**
	 * Passes the dialog flag on to vU.A__111164asdfae2342fa and returns its result unchanged.
	 */
	final boolean isLicenseValid(boolean shouldShowDialog){
		return vU.A__111164asdfae2342fa(shouldShowDialog);
	}
}
