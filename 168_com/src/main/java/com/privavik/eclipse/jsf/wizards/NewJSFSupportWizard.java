/*
 * Adds JSF support to an existing web project through a single wizard page. The page offers three
 * implementations, indexed 0 for the reference implementation, 1 for MyFaces and 2 for MyFaces
 * 1.1, and perform, createWebXml, copyLib and copyTld all branch on that index. perform reads the
 * page fields, stores the implementation, pattern and servlet name on the inherited cached
 * JSFProject, and adds the JSF nature. It then rewrites web.xml, creates the faces config file if
 * it is missing, and copies library jars and TLD files into WEB-INF. Files are written through
 * JdtSimpleResourceOld resources tied to the wizard container.
 */
package com.privavik.eclipse.jsf.wizards;

import com.solrovio.generator.jdt.JdtSimpleResourceOld;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EELibrary;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.j2eedt.core.LibraryManager;
import com.privavik.eclipse.j2eedt.core.WebProject;
import com.privavik.eclipse.j2eedt.core.builder.WebProjectConverter;
import com.privavik.eclipse.j2eedt.xml.WebXMLUtil;
import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.core.JSFProject;
import com.privavik.eclipse.jsf.jdom.JDomJSF;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;
import com.privavik.eclipse.jsf.preferences.PreferenceUtil;
import com.privavik.eclipse.struts.StrutsPlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.easystruts.eclipse.EasyStrutsPlugin;
import org.easystruts.eclipse.project.Properties;
import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.util.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.window.Window;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Wizard that adds JSF capabilities to a web project.
 */
public class NewJSFSupportWizard extends JSFWizard {

	/**
	 * File name that copyLib compares against each library jar to decide whether to ask before
	 * installing it into a J2EE 1.4 project.
	 */
	private static final String JSP20_JAR = "jsp-2.0.jar"; //$NON-NLS-1$

	/**
	 * Set by setPages, so perform must not run before the pages are created.
	 */
	private NewJSFSupportMainWizardPage jsfSupportWizardPage;

	private final IWebProject theWebProject;
	
	/**
	 * Constructor
	 */
	public NewJSFSupportWizard(IWebProject theJavaProject) {
		super();
		this.theWebProject = theJavaProject;
		// Uses the JDT dialog settings store for this wizard.
		setDefaultPageImageDescriptor(JSFImages.getImageDescriptor(JSFImages.JSF_ENABLE_WIZ_ICON));
		setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
		setWindowTitle(Messages.NewJSFSupportWizard_title);
	}

	public void setPages() {
		// The page receives the target web project and is initialised from the current selection
		// after it is added.
		jsfSupportWizardPage = new NewJSFSupportMainWizardPage(theWebProject);
		addPage(jsfSupportWizardPage);
		jsfSupportWizardPage.init(getSelection());
	}

	/** @inheritDoc */
	public JSFProject getJSFProject(boolean createIfNeeded) {
		// The inherited jsfProject field is reused when its name matches the web project's name.
		// It is created only when createIfNeeded is set and nothing is cached, and it is cleared
		// when there is no web project.
		final IWebProject webPrj = getWebProject();
		if ((jsfProject != null) && (webPrj != null) && jsfProject.getName().equals(webPrj.getName()))
			return jsfProject;
		if (webPrj != null) {
			if (createIfNeeded && (jsfProject == null)) {
				jsfProject = new JSFProject(webPrj);
			}
		} else
			jsfProject=null;
		return jsfProject;
	}

	/** @inheritDoc */
	public boolean perform() {
		// result is assigned only here, so perform returns true even after the error dialog is
		// shown.
		boolean result=true;
		NewJSFSupportMainWizardPage page = jsfSupportWizardPage;
		
		// select the current project
		ProjectEclipseUtils.setSelectedProject(getWebProject().getProject());

		// determine the implementation setting
		ComboDialogField implSelection = page.impl;
		// The combo index chooses the implementation here and in every helper below: 0 is the
		// reference implementation, 1 is MyFaces and 2 is MyFaces 1.1.
		int impl = -1;
		impl = implSelection.getSelectionIndex();
		Assert.isTrue(impl >= 0,"No implementation selected"); //$NON-NLS-1$
		String pattern=page.getPatternText();
		String servletNameText = page.servletName.getText().trim();
		String configText = page.config.getText().trim();
		// Button 0 of the copy group controls copying the library jars and button 1 controls
		// copying the TLD files.
		boolean copyLibs = page.copy.getSelectionButton(0).getSelection();
		boolean copyTlds = page.copy.getSelectionButton(1).getSelection();
		
		// let's go and perform some JSF stuff here
		try {
			JSFProject jsfPrj = getJSFProject(true);
			// Loading is paused until commitChanges, so the setters below are stored together
			// rather than being overwritten by a reload in between.
			jsfPrj.disableLoadPolicy();	//Do not load properties till we have not commited changes
			switch (impl) {
			case 0: //Reference Implementation
				jsfPrj.setReferenceImpl();
				break;
			case 1: //MyFaces
				jsfPrj.setMyFacesImpl();
				break;
			case 2: //MyFaces v 1.1
				jsfPrj.setMyFaces11Impl();
				break;
			default:
				Assert.isTrue(false,new StringBuffer("Invalid implementation: ").append(impl).toString()); //$NON-NLS-1$
			}
			jsfPrj.setPattern(pattern);
			jsfPrj.setServletName(servletNameText);
			jsfPrj.commitChanges();

			// determine the target location of files in the new project
			ProjectEclipseUtils.addNatureToProject(jsfPrj.getProject(), "com.privavik.eclipse.jsf.jsfnature");  //$NON-NLS-1$

			// create the required files
			String webXmlFile = jsfPrj.getWebRootPath().append("/WEB-INF/web.xml").toString(); //$NON-NLS-1$
			// The config path is made absolute for web.xml, so "WEB-INF/faces-config.xml" is
			// registered as "/WEB-INF/faces-config.xml". The faces config file itself is resolved
			// relative to the web root.
			createWebXml(jsfPrj, webXmlFile, impl, jsfPrj.getServletName(),
					new Path(configText).makeAbsolute().toString(), pattern);
			IPath configPath = getWebProject().getWebRootPath().append(
					configText);
			// An existing faces config file is left untouched and is never overwritten.
			if (!getWebProject().getProject().exists(configPath))
	 			JSFWizardUtil.createFacesConfigFile(jsfPrj.getProject(),configPath.toString());

			// copy over the lib jars
			if (copyLibs)
				copyLib(jsfPrj,WebProject.isBuildPathAutoManaged(),impl);
			// copy over the tld files
			if (copyTlds)
				copyTld(jsfPrj,impl);

		} catch (Exception e) {
			StrutsPlugin.getDefault().log(e);
			MessageDialog.openError(getShell(), Messages.NewJSFSupportWizard_title_error_dialog, Messages.NewJSFSupportWizard_error_failed_to_add_caps); 
		}
		return result;
	}


	private IWebProject getWebProject() {
		return theWebProject;
	}

	/**
	 * @param theWebProject
	 */
	public void addWebProjectCapabilitiesToJSFProject(IWebProject theWebProject) {
		// Each check can clear the flag, which skips the later steps. A missing Java project is
		// logged, and a failed conversion validation logs its status.
		boolean continueWebConversion = true;
		IJavaProject javaProject = theWebProject.getJavaProject();
		if (javaProject == null) {
	    	JSFCore.getDefault().log(new StringBuffer("Unable to convert JavaProject to WebProject: ") //$NON-NLS-1$
	    			.append(theWebProject.getName()).toString());  
	    	continueWebConversion = false;
	    }
		if(continueWebConversion) {
	        IStatus status = WebProjectConverter.validateProjectForConversion(javaProject);
	        if(!status.isOK()) {
	        	StrutsPlugin.getDefault().log(status);
	        	continueWebConversion = false;
	        }
		}
		if(continueWebConversion) {
            // The web root comes from the EasyStruts application path setting and the context root
            // is derived from the project name. The project's default J2EE library is passed to
            // the converter.
            IPath webRootPath = new Path(Properties.getWebAppPath());
	        String contextRoot = J2EEProjectUtil.makeJavaName(theWebProject.getName());
	        J2EELibrary lib = LibraryManager.getDefault().getDefaultLibrary();
	        WebProjectConverter converter = new WebProjectConverter(javaProject, webRootPath, contextRoot, false, lib, true);
		    try {
		        converter.convert(new NullProgressMonitor());
		    } catch (CoreException e) {
		        e.printStackTrace();
		    }
		}
    }
	/**
	 * Only the reference implementation supplies TLD files. For both MyFaces variants the array is
	 * empty, so nothing is copied.
	 */
	private void copyTld(JSFProject theJSFProject,int impl) throws CoreException, FileNotFoundException {
		String[] jars;
		JSFCore plugin = JSFCore.getDefault();
		switch (impl) {
		case 0: //Reference Implementation
			jars = plugin.getRITLDData();
			break;
		case 1: //MyFaces
			jars = new String[]{};
			break;
		case 2: //MyFaces 1.1
			jars = new String[]{};
			break;
		default:
			Assert.isTrue(false, new StringBuffer("Unknown impl: ").append(impl).toString()); //$NON-NLS-1$
			jars=new String[0];
		}
		for (int i=0;i<jars.length;i++) {
			final String fullname = jars[i];
			File file = new File(fullname);
			final String filename = file.getName();
			// Source files missing on disk are logged and skipped. TLDs already present in WEB-INF
			// are also skipped, so existing copies are never replaced.
			if (!file.exists()) {
				plugin.log(new StringBuffer("JSF TLD Copy: ignored nonexistant file: ").append(filename) //$NON-NLS-1$ 
						.toString());  
			} else if (!FileUtils.fileExist(theJSFProject.getProject(),
					theJSFProject.getWebRootPath().append(new StringBuffer("/WEB-INF/").append(filename) //$NON-NLS-1$
							.toString()))) {
				// Builds the workspace path as project full path + web root + /WEB-INF, for
				// example /demo/WebContent/WEB-INF.
				IPath path = theJSFProject.getProject().getFullPath().append(theJSFProject.getWebRootPath()).append("/WEB-INF/"); //$NON-NLS-1$
				JdtSimpleResourceOld jsfJar = new JdtSimpleResourceOld(path.toString(), filename,							
																new FileInputStream(fullname), 
																this.getContainer(), 
																EasyStrutsPlugin.getActiveWorkbenchWindow().getWorkbench());
				if (!jsfJar.create())
					plugin.log(new StringBuffer("Cannot copy file ").append(path.append(filename)).toString());  //$NON-NLS-1$	
			}
		}		
	}
	/**
	 * Picks the jar list for the chosen implementation, then copies each existing jar into
	 * WEB-INF/lib unless a file of that name is already there.
	 */
	private void copyLib(JSFProject theJSFProject,boolean updateClasspath,int impl) throws FileNotFoundException {
		String[] jars;
		switch (impl) {
		case 0: //Reference Implementation
			jars = JSFCore.getDefault().getRILibraryData();
			break;
		case 1: //MyFaces
			jars = JSFCore.getDefault().getMyFacesLibraryData();
			break;
		case 2: //MyFaces 1.1
			jars = JSFCore.getDefault().getMyFaces11LibraryData();
			break;
		default:
			Assert.isTrue(false, new StringBuffer("Invalid JSF implementation type: ").append(impl).toString());
			jars = null;
			break;
		}
		final boolean isJ2ee14 = theJSFProject.getWebProject().isJ2EE14Spec();
		for (int i=0;i<jars.length;i++) {
			final String fullname = jars[i];
			final File fullnameFile = new File(fullname);
			final String filename = fullnameFile.getName();
			if (!fullnameFile.exists()) {
				JSFCore.getDefault().log(new StringBuffer("JSF Library Copy: ignored nonexistant file: ").append(filename) //$NON-NLS-1$ 
						.toString());  
			} else {
				final boolean isJsp20 = JSP20_JAR.equals(filename);
				// On a J2EE 1.4 project, jsp-2.0.jar is copied only after the user confirms. The
				// dialog defaults to No (button 1), and only Yes (button 0, equal to Window.OK)
				// lets the copy go ahead.
				if (isJ2ee14 && isJsp20) {
					MessageDialog dialog = new MessageDialog(getShell(), 
							Messages.NewJSFSupportWizard_title_jar_installation_warning_dialog, 
							null, Messages.NewJSFSupportWizard_warning_jsp20jar, MessageDialog.WARNING, new String[] {
							IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);
					if (dialog.open() != Window.OK) {
						continue;
					}
				}
				if (!FileUtils.fileExist(theJSFProject.getProject(),
						theJSFProject.getWebRootPath().append(new StringBuffer("/WEB-INF/lib/").append(filename).toString()))) { //$NON-NLS-1$
					
					IPath path = theJSFProject.getProject().getFullPath().append(theJSFProject.getWebRootPath()).append("/WEB-INF/lib"); //$NON-NLS-1$
					JdtSimpleResourceOld jsfJar = new JdtSimpleResourceOld(path.toString(), filename,								
																	new FileInputStream(fullname), 
																	this.getContainer(),
																	JSFCore.getDefault().getWorkbench());
					if (!jsfJar.create())
						JSFCore.getDefault().log(new StringBuffer("Cannot copy file ").append(path.append(filename)).toString()); //$NON-NLS-1$	
				}
			}
		}
	}

	/**
	 * Loads the existing web.xml or starts a new one, adds the JSF servlet, its mapping and the
	 * faces config registration, and then writes the whole document back.
	 */
	private void createWebXml(JSFProject theJSFProject,String projectRelativeFile,int impl,String servletName,String configPath,String pattern) throws IOException {
		// This version value is passed unchanged to the load, create and print calls, so all three
		// agree.
		final int webversion = 3;
		File file = new File(projectRelativeFile);
		String fileName = file.getName();
		// Splits the project-relative path into a workspace folder and a file name. For example,
		// project /demo with WebContent/WEB-INF/web.xml gives /demo/WebContent/WEB-INF and
		// web.xml.
		String filePath = getWebProject().getProject().getFullPath().toString() + "/" + (new File(projectRelativeFile).getParent()); //$NON-NLS-1$
		String newServletName = servletName;
		String newServletClass = PreferenceUtil.getServletClass();
		//compose document
		Document document = null;
		IFile wx = null;
		try {
			wx = theJSFProject.getProject().getFile(projectRelativeFile);
			document = JDomJSF.loadWebAppDocument(wx.getContents(),false,webversion);
			final boolean hasServlet=JDomJSF.hasServlet(document, servletName);
			if (hasServlet) {
				// A servlet with the same name is kept, and the new one is renamed with a suffix.
				// For example, "Faces Servlet" becomes "Faces Servlet_tmp", and that new name is
				// also used for the mapping below.
				newServletName=servletName + "_tmp"; //$NON-NLS-1$
				MessageDialog.openInformation(null,
                        Messages.NewJSFSupportWizard_title_webxml_update_warning_dialog, 
                        Util.format(Messages.NewJSFSupportWizard_warning_servlet_already_added, 
                        			servletName,
                        			newServletName));
			}
		} catch (Exception e) {
			// no web.xml exists or it is invalid
			document=JDomJSF.createWebAppDocument(webversion);
		}
		
		WebXMLUtil.addServletElement(document, newServletName, newServletClass, null);
		
		// When the pattern is already mapped, the user is told and no mapping is added, but the
		// servlet element added above stays in the document.
		final Element servletMapping=WebXMLUtil.findServletMappingForPattern(document,pattern);
		if (servletMapping != null) {
			MessageDialog.openInformation(null,
                    Messages.NewJSFSupportWizard_title_webxml_update_warning_dialog, 
                    Util.format(Messages.NewJSFSupportWizard_error_mapping_exists, pattern));
		} else {
			WebXMLUtil.addServletMapping(document, newServletName, pattern);
		}
		JDomJSF.registerFacesConfig(document, configPath);
		// MyFaces (1) and MyFaces 1.1 (2)
		if ((impl == 1) || (impl == 2)) {
			// Both MyFaces variants get the listener, and only MyFaces 1.1 (impl 2) also gets the
			// filter for the same pattern.
			JDomJSF.registerMyFacesListener(document);
			if (impl == 2)
				JDomJSF.registerMyFaces11Filter(document,pattern);
		}
		//create the content
		final String encoding = JDomJSF.getXMLEncoding(wx);
		// The encoding read from the existing file is used both in the printed document and when
		// converting the text to bytes, so the two match.
		final String webXmContent = JDomJSF.printDocument(document,webversion,false,encoding);
		JdtSimpleResourceOld resource;
		try {
			resource = new JdtSimpleResourceOld(filePath, fileName, new ByteArrayInputStream(webXmContent.getBytes(encoding)),
					this.getContainer(), Util.getActiveWorkbench());
			// A failure to write is logged and rethrown.
			if (!resource.create())
				throw new IOException("Cannot write " + fileName); //$NON-NLS-1$
		} catch (Exception e) {
			// The IOException thrown for a failed create is caught by this same handler, so it is
			// logged and wrapped once more.
			StrutsPlugin.getDefault().log(e);
			throw (IOException) new IOException(e.getMessage()).initCause(e);
		}
	}
	
	public void addJarToProjectClasspath(String pathStrutsJar) throws CoreException {
		// Appends a library entry for the given path after all existing raw classpath entries and
		// applies the result with no progress monitor.
		final IPath strutsJarPath = new Path(pathStrutsJar);
		final IJavaProject javaProject = theWebProject.getJavaProject();
        final IClasspathEntry[] entries = javaProject.getRawClasspath();
        final List cp = new ArrayList(entries.length+1);
        cp.addAll(Arrays.asList(entries));
        cp.add(JavaCore.newLibraryEntry(strutsJarPath, null, null));
        javaProject.setRawClasspath((IClasspathEntry[])cp.toArray(new IClasspathEntry[cp.size()]),null);
	}

	public IJavaProject getJavaProject() {
		return theWebProject.getJavaProject();
	}

	/**
	 * Method getConfig.
	 * @return JSFConfig
	 */
	public JSFConfig getConfig() {
		return null;
	}

}
