package com.privavik.eclipse.j2eedt.ui.wizard;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.wst.common.componentcore.ModuleCoreNature;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.j2eedt.core.JEEProjectUtil;
import com.privavik.eclipse.j2eedt.core.Messages;

/**
 * Creates a web project: a Java project with the module core nature, the Java and web facets of the
 * chosen specification level, a WebRoot with WEB-INF/web.xml, sources compiled to
 * WebRoot/WEB-INF/classes, and the libraries the wizard's pages chose.
 */
public class NewWebProjectWizard extends Wizard implements INewWizard {

	public static final String WEB_ROOT = "WebRoot"; //$NON-NLS-1$

	protected NewWebProjectWizardPage newProjectPage;
	protected IWorkbench workbench;
	protected IStructuredSelection selection;
	private IWizardPage mavenPage;
	private boolean jstlOptionAvail = true;
	private IWebProject webProject;

	public NewWebProjectWizard() {
		setWindowTitle(Messages.NewWebProjectWizard_window_title);
		setNeedsProgressMonitor(true);
		initializeDefaultPageImageDescriptor();
	}

	protected void initializeDefaultPageImageDescriptor() {
	}

	public void init(IWorkbench theWorkbench, IStructuredSelection theSelection) {
		this.workbench = theWorkbench;
		this.selection = theSelection;
	}

	@Override
	public void addPages() {
		newProjectPage = new NewWebProjectWizardPage("MainPage", isJSTLOptionAvail()); //$NON-NLS-1$
		addPage(newProjectPage);
		createMavenPage();
	}

	public NewWebProjectWizardPage getWizardPage() {
		return newProjectPage;
	}

	/** No Maven page: the main page offers no Maven layout (NewWebProjectWizardPage.isMavenProject). */
	protected void createMavenPage() {
	}

	public IWizardPage getMavenPage() {
		return mavenPage;
	}

	public void setJSTLOptionAvail(boolean avail) {
		this.jstlOptionAvail = avail;
	}

	public boolean isJSTLOptionAvail() {
		return jstlOptionAvail;
	}

	/** The web project that Finish created, or null before. */
	public IWebProject getWebProject() {
		return webProject;
	}

	@Override
	public boolean performFinish() {
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			@Override
			protected void execute(IProgressMonitor monitor) throws CoreException, InterruptedException {
				finishPage(monitor);
			}
		};
		try {
			getContainer().run(true, false, op);
			return true;
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			Throwable cause = e.getTargetException();
			MessageDialog.openError(getShell(), Messages.NewWebProjectWizard_dialog_createerror_title,
					Messages.NewWebProjectWizard_dialog_createerror_message + "\n" + cause.getMessage()); //$NON-NLS-1$
			return false;
		}
	}

	protected void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException {
		finishPage(monitor, null);
	}

	/** Creates the project that the main page describes and installs the libraries of libList (may be null). */
	protected void finishPage(IProgressMonitor monitor, List libList) throws InterruptedException, CoreException {
		webProject = createWebProject(newProjectPage.getProjectName(), newProjectPage.getContextRoot(),
				newProjectPage.getWebVersion(), monitor);
		if (libList != null && !libList.isEmpty()) {
			JEEProjectUtil.installLibraryContainers(webProject.getJavaProject(), libList, monitor);
		}
	}

	/** Creates a web project with the web facet of the version (3.0, 2.5, 2.4 or 2.3). */
	public static IWebProject createWebProject(String name, String contextRoot, String webVersion, IProgressMonitor monitor)
			throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(monitor);
		project.open(monitor);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID, ModuleCoreNature.MODULE_NATURE_ID });
		project.setDescription(description, monitor);

		IFolder src = project.getFolder("src"); //$NON-NLS-1$
		src.create(true, true, monitor);
		IFolder webInf = project.getFolder(WEB_ROOT + "/WEB-INF"); //$NON-NLS-1$
		project.getFolder(WEB_ROOT).create(true, true, monitor);
		webInf.create(true, true, monitor);
		webInf.getFolder("lib").create(true, true, monitor); //$NON-NLS-1$
		IJavaProject javaProject = JavaCore.create(project);
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()),
				JavaRuntime.getDefaultJREContainerEntry() }, webInf.getFolder("classes").getFullPath(), monitor); //$NON-NLS-1$

		String root = contextRoot.startsWith("/") ? contextRoot.substring(1) : contextRoot; //$NON-NLS-1$
		write(project.getFile(".settings/org.eclipse.wst.common.component"), //$NON-NLS-1$
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project-modules id=\"moduleCoreId\" project-version=\"1.5.0\">\n" //$NON-NLS-1$
						+ "    <wb-module deploy-name=\"" + xmlEscape(name) + "\">\n" //$NON-NLS-1$ //$NON-NLS-2$
						+ "        <wb-resource deploy-path=\"/\" source-path=\"/" + WEB_ROOT + "\"/>\n" //$NON-NLS-1$ //$NON-NLS-2$
						+ "        <wb-resource deploy-path=\"/WEB-INF/classes\" source-path=\"/src\"/>\n" //$NON-NLS-1$
						+ "        <property name=\"context-root\" value=\"" + xmlEscape(root) + "\"/>\n" //$NON-NLS-1$ //$NON-NLS-2$
						+ "    </wb-module>\n</project-modules>\n", monitor); //$NON-NLS-1$
		write(webInf.getFile("web.xml"), webXml(name, webVersion), monitor); //$NON-NLS-1$

		IFacetedProject faceted = ProjectFacetsManager.create(project, true, monitor);
		faceted.installProjectFacet(ProjectFacetsManager.getProjectFacet("java").getVersion( //$NON-NLS-1$
				"3.0".equals(webVersion) ? "6.0" : "2.5".equals(webVersion) ? "5.0" : "1.4"), null, monitor); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		faceted.installProjectFacet(ProjectFacetsManager.getProjectFacet("jst.web").getVersion(webVersion), null, monitor); //$NON-NLS-1$
		return JEEProjectManager.createWebProject(project);
	}

	/** The deployment descriptor of the web version: a DTD up to 2.3, a schema from 2.4 on. */
	static String webXml(String displayName, String webVersion) {
		String head;
		if ("2.3".equals(webVersion)) { //$NON-NLS-1$
			head = "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n<web-app>\n"; //$NON-NLS-1$
		} else {
			String ns = "2.4".equals(webVersion) ? "http://java.sun.com/xml/ns/j2ee" : "http://java.sun.com/xml/ns/javaee"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			head = "<web-app version=\"" + webVersion + "\" xmlns=\"" + ns //$NON-NLS-1$ //$NON-NLS-2$
					+ "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"" + ns + " " + ns //$NON-NLS-1$ //$NON-NLS-2$
					+ "/web-app_" + webVersion.replace('.', '_') + ".xsd\">\n"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + head + "  <display-name>" + xmlEscape(displayName) //$NON-NLS-1$ //$NON-NLS-2$
				+ "</display-name>\n  <welcome-file-list>\n    <welcome-file>index.jsp</welcome-file>\n  </welcome-file-list>\n</web-app>\n"; //$NON-NLS-1$
	}

	private static String xmlEscape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				.replace("\"", "&quot;").replace("'", "&apos;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private static void write(IFile file, String content, IProgressMonitor monitor) throws CoreException {
		IFolder parent = file.getParent() instanceof IFolder ? (IFolder) file.getParent() : null;
		if (parent != null && !parent.exists()) {
			parent.create(true, true, monitor);
		}
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(in, true, false, monitor);
		} else {
			file.create(in, true, monitor);
		}
	}
}
