/*
 * Opens wizards and type-selection dialogs for the wizard pages. launchWizard shows a blocking
 * WizardDialog under a busy cursor. selectClassOrInterface builds a JDT type dialog and returns
 * the chosen type, or null.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.util.Util;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class WizardUtil {
	/**
	 * Never instantiated, since every member is static.
	 */
	private WizardUtil() {
	}
	
	
	public static void launchWizard(final IWizard wizard) {
		final Runnable longJob = new Runnable() {
			public void run() {
				WizardDialog dialog = new WizardDialog(
						Util.getActiveShell(),
						wizard);
				dialog.open();
			}
		};
		// Display.getCurrent() is only non-null on the UI thread, so callers must run there.
		BusyIndicator.showWhile(Display.getCurrent(), longJob);
	}


	/**
	 * 
	 * @param shell
	 * @param parentInterface
	 * @param title
	 * @param message
	 * @param javaProject
	 * @param selectInterface - if true returns only interfaces, otherwise only classes
	 * @return
	 */
	public static IType selectClassOrInterface(Shell shell, String parentInterface, String title, String message, IJavaProject javaProject, boolean selectInterface) {
		try {
			// A non-null parentInterface limits the search to that type's hierarchy. Otherwise the
			// search covers the project and, because of true, its referenced projects. The false
			// argument makes the dialog single-select, and "*" lists every name.
			SelectionDialog dialog = JavaUI.createTypeDialog(
					shell,
					new ProgressMonitorDialog(shell),
					(parentInterface != null) ?
							SearchEngine.createHierarchyScope(javaProject.findType(parentInterface)) :
								SearchEngine.createJavaSearchScope(new IJavaElement[] {javaProject},
																   true),
					(selectInterface ? IJavaElementSearchConstants.CONSIDER_INTERFACES : IJavaElementSearchConstants.CONSIDER_CLASSES),
					false,
					"*"); //$NON-NLS-1$
		
			dialog.setTitle(title);
			dialog.setMessage(message);
			
			if (dialog.open() == Window.CANCEL) {
				return null;
			}
			Object[] types = dialog.getResult();
			if (types == null || types.length == 0) {
				return null;
			}
			
			// With single selection, the first element is the whole result.
			return (IType) types[0];
		}
		catch(JavaModelException e) {
			// Failures from findType or dialog creation are printed, and the method returns null
			// as on cancel.
			e.printStackTrace();
		}
		
		return null;		
	}


}
