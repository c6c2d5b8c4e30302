/*
 * Static helpers for the JSF wizards: a separator row, joining segments into a dotted type name,
 * class and package pickers scoped to a Java project, XML node formatting, opening a wizard under
 * a busy cursor, and creating a new faces config file. The pickers and getPackageFragmentRoot use
 * the wizard's Java project, fall back to the workspace's selected one, and give up with null when
 * neither exists. choosePackage lists the packages of the root that getPackageFragmentRoot finds.
 * createFacesConfigFile writes two files: the config and a dot-prefixed flow layout file beside
 * it.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.portability.NewWizardMessages;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFConstants;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.facesmodel.FacesConfig;
import com.privavik.eclipse.jsf.jdom.JDomJSF;
import com.privavik.eclipse.struts.StrutsPlugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.wst.sse.core.internal.format.IStructuredFormatProcessor;
import org.eclipse.wst.xml.core.internal.provisional.format.FormatProcessorXML;
import org.jdom.Document;
import org.w3c.dom.Node;

public class JSFWizardUtil {

	public static void createSeparator(Composite composite, int nColumns) {
		Separator separator = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.doFillIntoGrid(composite, nColumns);
	}

	/**
	 * Trims each segment and skips empty ones; every segment followed by another is lower-cased,
	 * has '/' turned into '.', and gets a trailing '.' if missing, while the last is kept as is.
	 * Example: ["Com/Acme", " ", "MyBean"] gives "com.acme." then "MyBean", so "com.acme.MyBean".
	 * Elements must be Strings or the cast fails.
	 */
	public static String makeFullTypeName(List theList) {
		StringBuffer buf = new StringBuffer();
		Iterator iter = theList.iterator();
		while(iter.hasNext()) {
			String segment = (String)iter.next();
			segment = segment.trim();
			if (segment.length() == 0)continue;
			// hasNext looks at the raw list, so a blank last element still counts: ["pkg", ""]
			// yields "pkg.".
			if (iter.hasNext()) {
				segment = segment.toLowerCase();
				segment = segment.replace('/', '.');
				if (!segment.endsWith(".")){
					segment = segment + ".";
				}
			}	
			buf.append(segment);		
		}	
		return buf.toString();
	}

	/**
	 * Returns the one class the user picks, or null on cancel, on an empty result, with no
	 * project, or after a JavaModelException, which is logged and shown in an error dialog.
	 */
	public static IType  chooseResource( JSFWizard theWizard,
			final String title, final String dialogMsg ) {
		IJavaProject javaPrj = theWizard.getJavaProject();
		javaPrj =( javaPrj == null) ? 
				ProjectEclipseUtils.getSelectedJavaProject() : javaPrj;
		if (javaPrj == null) {
			MessageDialog.openError(null, Messages.JSFWizardUtil_title_error_dialog,
					Messages.JSFWizardUtil_error_search_failed);
			return null;
		}
		
		IJavaElement[] elements = new IJavaElement[] { javaPrj };
		IJavaSearchScope scope = SearchEngine.createJavaSearchScope(elements);
		SelectionDialog dialog = null;
		try {
			// The scope holds only this project; CONSIDER_CLASSES limits the list to classes and
			// false turns off multiple selection, so at most one result comes back.
			dialog = JavaUI.createTypeDialog(theWizard.getShell(), 
					theWizard.getContainer(), 
					scope, IJavaElementSearchConstants.CONSIDER_CLASSES, false);
			
			dialog.setTitle(title);
			dialog.setMessage(dialogMsg);
			if (dialog.open() != Window.OK) {
				return null;
			}
			Object[] results = dialog.getResult();
			return ((results != null) && (results.length > 0)) ? (IType)results[0] : null;
		} catch (JavaModelException e) {
			JavaPlugin.log(e);
			MessageDialog.openError(theWizard.getShell(), Messages.JSFWizardUtil_title_error_dialog,
					Messages.JSFWizardUtil_error_search_failed);
		}
		return null;
	}
	
	/**
	 * Same steps and results as chooseResource.
	 */
	public static IType  chooseType( JSFWizard theWizard,
			final String title, final String dialogMsg ) {
		IJavaProject javaPrj = theWizard.getJavaProject();
		javaPrj =( javaPrj == null) ? ProjectEclipseUtils.getSelectedJavaProject() : javaPrj;
		
		if (javaPrj == null) {
			MessageDialog.openError(null, Messages.JSFWizardUtil_title_error_dialog,
					Messages.JSFWizardUtil_error_search_failed);
			return null;
		}

		IJavaElement[] elements = new IJavaElement[] { javaPrj };
		IJavaSearchScope scope = SearchEngine.createJavaSearchScope(elements);
		SelectionDialog dialog = null;
		try {
			dialog = JavaUI.createTypeDialog(theWizard.getShell(), 
					theWizard.getContainer(), scope, IJavaElementSearchConstants.CONSIDER_CLASSES, false);
			dialog.setTitle(title);
			dialog.setMessage(dialogMsg);
			if (dialog.open() != Window.OK) {
				return null;
			}
			Object[] results = dialog.getResult();
			return ((results != null) && (results.length > 0)) ? (IType)results[0] : null;
		} catch (JavaModelException e) {
			JavaPlugin.log(e);
			MessageDialog.openError(theWizard.getShell(), Messages.JSFWizardUtil_title_error_dialog,
					Messages.JSFWizardUtil_error_search_failed);
		}
		return null;
	}
	
	/**
	 * Returns the package picked from the children of the first source root, or null on cancel.
	 * With no root, or if reading its children fails (logged), the dialog opens on an empty list
	 * and shows its empty-list message.
	 */
	public static IPackageFragment  choosePackage( JSFWizard theWizard ) {
		IPackageFragmentRoot froot = getPackageFragmentRoot(theWizard);
		IJavaElement[] packages = null;
		try {
			if (froot != null) {
				packages = froot.getChildren();
			}
		} catch (JavaModelException e) {
			JavaPlugin.log(e);
		}
		if (packages == null) {
			packages= new IJavaElement[0];
		}

		ElementListSelectionDialog dialog= new ElementListSelectionDialog(theWizard.getShell(), new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT));
		dialog.setIgnoreCase(false);
		dialog.setTitle(NewWizardMessages.NewTypeWizardPage_ChoosePackageDialog_title);
		dialog.setMessage(NewWizardMessages.NewTypeWizardPage_ChoosePackageDialog_description);
		dialog.setEmptyListMessage(NewWizardMessages.NewTypeWizardPage_ChoosePackageDialog_empty);
		dialog.setElements(packages);
		if (dialog.open() == Window.OK) {
			return (IPackageFragment) dialog.getFirstResult();
		}
		return null;		
	}
	
	/**
	 * Returns the first root of kind K_SOURCE in project order, skipping binary roots such as
	 * jars, or null when there is no project, no source root, or the lookup throws (logged through
	 * the Struts plug-in).
	 */
	public static IPackageFragmentRoot getPackageFragmentRoot(JSFWizard theWizard) {
		IPackageFragmentRoot root = null;
		try {
			IJavaProject javaPrj = theWizard.getJavaProject();
			javaPrj = (javaPrj == null) ? ProjectEclipseUtils.getSelectedJavaProject(): javaPrj;
			if (javaPrj == null) return null;
			IPackageFragmentRoot[] roots= javaPrj.getPackageFragmentRoots();
			for (int i =0; i < roots.length; i++) {
				if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE) {
					root = roots[i];
					break;
				}
			}	
		} catch (JavaModelException jmE) {
			StrutsPlugin.getDefault().log(jmE);
		}
		return root;
	}
	
	/**
	 * Any exception from the WST XML formatter is logged as an error and not rethrown, so callers
	 * are not told when formatting fails.
	 */
	public static void format(Node theElement)  {
		try {
		IStructuredFormatProcessor formatProcessor = 
        	new FormatProcessorXML();
		formatProcessor.formatNode(theElement);
		} catch (Exception ex) {
			JSFCore.getDefault().log(ex.getMessage(), ex, IStatus.ERROR);
		}
	}
	
/**
 * Returns the dialog's return code, such as Window.OK after Finish. open blocks until the dialog
 * closes, so the busy cursor covers the whole session and getReturnCode is read only afterwards.
 */
public static int launchWizard(final IWizard wizard){
		
		final WizardDialog dialog = new WizardDialog(
				UIUtil.getActiveShell(), wizard);
		Runnable longJob = new Runnable( ) {
			public void run() {
				dialog.open();
			}};
		BusyIndicator.showWhile(Display.getCurrent(), longJob);
		return dialog.getReturnCode();		
	}

/**
 * Returns the new config file. IOException comes from getBytes when the preferred encoding is
 * unsupported; CoreException from folder or file creation.
 */
public static IFile createFacesConfigFile( IProject theProject, 
		String projectRelativeFile) throws IOException, CoreException {
	IPath path = new Path(projectRelativeFile);
	IContainer container = theProject;
	// create necessary parent folders
	for (int i = 1; i < path.segmentCount(); i++) {
		// Only the segments before the file name become folders: for
		// "WEB-INF/conf/faces-config.xml" (3 segments) i runs 1 and 2, creating "WEB-INF" then
		// "WEB-INF/conf" if missing.
		IFolder folder = container.getFolder(path.uptoSegment(i));
		if (!folder.exists())
			folder
					.create(false, true,
							new NullProgressMonitor());
	}

	IFile configFile = theProject.getFile(projectRelativeFile);
	// create the content of the config file
	FacesConfig config = new FacesConfig(null);
	Document document = config.toDocument();
	String encoding = JDomJSF.getXMLEncodingPreference();
	// The text is encoded with the same encoding handed to the printer, so the bytes match what
	// the document was printed for.
	String webXmContent = JDomJSF.printDocument(document, 1, false, encoding);
	InputStream configStream = new java.io.ByteArrayInputStream(webXmContent.getBytes(encoding));
		
	// IFile.create fails if the file already exists, so an existing config is not overwritten, and
	// the layout file below is reached only after this succeeds.
	configFile.create(configStream, false, new NullProgressMonitor());		
	
	/////////////////    Flow editor
	IPath mexPath = new Path(projectRelativeFile);
	// The layout file is "." plus the config's base name with the model extension, in the same
	// folder: "WEB-INF/faces-config.xml" becomes "WEB-INF/.faces-config" followed by "." and
	// JSFConstants.modelExtension.
	IPath mexFilePath = new Path(mexPath.lastSegment());
	mexFilePath = mexFilePath.removeFileExtension().addFileExtension(JSFConstants.modelExtension);
	mexPath =  mexPath.removeLastSegments(1).append("."+mexFilePath.toString());
	
	String mexContent = "<JSFFlowViewLayout version=\"1.0\">\n</JSFFlowViewLayout>";
	IFile mexFile = theProject.getFile(mexPath);
	// An old layout file is deleted so it is replaced by the empty layout; the config file already
	// exists by now and stays if this step fails.
	if (mexFile.exists()) {
		mexFile.delete(true, false, null);
	}
	InputStream mexInputStream = new ByteArrayInputStream(mexContent.getBytes("utf-8")); //$NON-NLS-1$
	mexFile.create(mexInputStream, false, new NullProgressMonitor());
	///////////////  end flow editor 
	
	return configFile;
}

}
