package com.privavik.eclipse.struts2.wizard;

import com.privavik.eclipse.struts2.editor.Struts2ConfigEditor;
import com.privavik.eclipse.struts2.editor.Struts2EditorUtils;
import com.privavik.eclipse.struts2.model.commands.Struts2ConnectionCreationCommand;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Element;

/**
 * Opens the wizards that the diagram's creation commands ask for, on the XML model of the active
 * configuration editor. Each returns the finished wizard, or null when it was cancelled.
 */
public class Struts2WizardInvocationHelper {

	private static IDOMModel getModel() {
		Struts2ConfigEditor editor = Struts2EditorUtils.getConfigEditor();
		return editor != null ? editor.getDomModel() : null;
	}

	private static <W extends IWizard> W open(W wizard) {
		WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
		return dialog.open() == Window.OK ? wizard : null;
	}

	/** A new action in the package of the given tag (null: the file's first package). */
	public static NewStruts2ActionWizard invokeActionWizard(Element packageElement) {
		IDOMModel model = getModel();
		return model == null ? null : open(new NewStruts2ActionWizard(model, packageElement, false));
	}

	/** A new package in the file's root tag. */
	public static NewPackageWizard invokePackageWizard() {
		IDOMModel model = getModel();
		return model == null ? null : open(new NewPackageWizard(model, null, null, NewPackageWizard.PKG_WIZ_MODE.newStandalone));
	}

	/** A new result of the action of the given tag (the edge being drawn, if any, then leads from it). */
	public static NewStruts2ResultWizard invokeResultWizard(Element actionElement, Struts2ConnectionCreationCommand edgeCommand) {
		IDOMModel model = getModel();
		return model == null || actionElement == null ? null : open(new NewStruts2ResultWizard(model, actionElement));
	}

	/** A new configuration file beside the edited one, to be included by it. */
	public static Struts2IncludeFileWizard invokeIncludeFileWizard() {
		IFile configFile = Struts2EditorUtils.getInputFile();
		return configFile == null ? null : open(new Struts2IncludeFileWizard(configFile));
	}
}
